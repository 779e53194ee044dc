package infogeonserver;

/**
 * Part of the stand-in for the company server (see StubServer): accounts, the account profile
 * fields ([{id,att_name,is_options,status,weight,values:[{op_id,op_value}]}]), their values per
 * account ([{eaid,eaoid,entity_id,guid,attribute_value,status}]) and the taxonomy terms
 * ([{tid,pid,vid,item_name,voc_name}]), each honouring the last pulled time.
 */
final class AccountsRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.pulledList("/infocapture/accounts", "accounts");
        server.pulledList("/infocapture/account_profile_fields", "account_profile_fields");
        server.pulledList("/infocapture/account_profile_field_data", "account_profile_field_data");
        server.pulledList("/infocapture/taxonomy_terms", "taxonomy_terms");
    }
}
