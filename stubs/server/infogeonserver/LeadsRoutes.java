package infogeonserver;

/**
 * Part of the stand-in for the company server (see StubServer): the lead lists, each honouring
 * the last pulled time, in the shapes DownloadLeadService reads: lead_config
 * [{lead_configid,lead_config_type,lead_default_type,lead_config_weight,lead_config_name,...}],
 * lead attribute fields [{id,att_name,is_options,status,weight,values:[{op_id,op_value}]}], their
 * values [{eaid,eaoid,entity_id,lead_m_guid,attribute_value,status}], leads [{lead_cid,...}] and
 * lead actions [{lead_act_name,lead_act_text,lead_act_type,lead_act_setvalue,lead_guid,lead_act_created}].
 */
final class LeadsRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.pulledList("/infocapture/lead_config", "lead_config");
        server.pulledList("/infocapture/lead_attribute_fields", "lead_attribute_fields");
        server.pulledList("/infocapture/lead_attribute_field_data", "lead_attribute_field_data");
        server.pulledList("/infocapture/leads", "leads");
        server.pulledList("/infocapture/lead_actions", "lead_actions");
    }
}
