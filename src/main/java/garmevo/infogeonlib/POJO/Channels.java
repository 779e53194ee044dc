/*
 * Plain mutable holder of six String properties of a channel entry, each with a getter and setter
 * and no logic.
 */
package garmevo.infogeonlib.POJO;

public class Channels {

    /**
     * The id is held as text; nothing here parses or checks it.
     */
    private String chid;
    private String channel_name;
    /**
     * ContentListDataBean names its description field channel_desc where this class uses ch_desc,
     * so copies between the two cannot match by name.
     */
    private String ch_desc;
    private String channel_image;
    /**
     * Modules and percent are free text; nothing here parses them or bounds the percent.
     */
    private String channel_modules;
    private String channel_percent;

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getCh_desc() {
        return ch_desc;
    }

    public void setCh_desc(String ch_desc) {
        this.ch_desc = ch_desc;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public String getChannel_modules() {
        return channel_modules;
    }

    public void setChannel_modules(String channel_modules) {
        this.channel_modules = channel_modules;
    }

    public String getChannel_percent() {
        return channel_percent;
    }

    public void setChannel_percent(String channel_percent) {
        this.channel_percent = channel_percent;
    }

}
