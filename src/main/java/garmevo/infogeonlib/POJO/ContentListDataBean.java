/*
 * Plain mutable holder of four String properties, each with a getter and setter: the same id, name
 * and image as Channels, but without modules or percent.
 */
package garmevo.infogeonlib.POJO;

public class ContentListDataBean {

    private String chid;
    private String channel_name;
    /**
     * Named channel_desc here, where Channels uses ch_desc.
     */
    private String channel_desc;
    private String channel_image;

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

    public String getChannel_desc() {
        return channel_desc;
    }

    public void setChannel_desc(String channel_desc) {
        this.channel_desc = channel_desc;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

}
