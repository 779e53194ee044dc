/*
 * A plain holder for one module entry: channel and module names, image, description, creation and
 * completion dates, an id, and progress both as a String and as an int. Each field has a getter
 * and setter that store or return it without checks.
 */
package garmevo.infogeonlib.Activity;

public class Modules {

    private String channel_name;
    private String module_name;
    private String module_image;
    private String percent_completed;
    private String completed_date;

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    /**
     * These fields are package-private, unlike the private ones above, so code in the same package
     * can read them directly.
     */
    String mod_desc ,mod_created_on;
    String mid;

    public String getMod_desc() {
        return mod_desc;
    }

    public void setMod_desc(String mod_desc) {
        this.mod_desc = mod_desc;
    }

    public String getMod_created_on() {
        return mod_created_on;
    }

    public void setMod_created_on(String mod_created_on) {
        this.mod_created_on = mod_created_on;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * This int defaults to 0 when never set, while the String fields default to null.
     */
    int module_percent_view;

    public int getModule_percent_view() {
        return module_percent_view;
    }

    public void setModule_percent_view(int module_percent_view) {
        this.module_percent_view = module_percent_view;
    }



    public String getModule_image() {
        return module_image;
    }

    public void setModule_image(String module_image) {
        this.module_image = module_image;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getPercent_completed() {
        return percent_completed;
    }

    public void setPercent_completed(String percent_completed) {
        this.percent_completed = percent_completed;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }
}
