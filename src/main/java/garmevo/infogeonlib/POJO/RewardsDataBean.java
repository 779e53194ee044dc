/*
 * Holds one reward as nine Strings: id, title, description, sender name, amount, currency option,
 * creation value, a checked marker and a viewed time. No field is parsed, formatted or derived
 * from another.
 */
package garmevo.infogeonlib.POJO;

/**
 * One reward.
 */
public class RewardsDataBean {

    private String rwdid;
    private String title;
    private String description;
    private String from_name;
    /**
     * amount and currency_option are stored separately as text, and this class does no money
     * formatting or conversion.
     */
    private String amount;
    private String currency_option;
    private String created_on;
    /**
     * reward_checked is a String rather than a boolean, so its meaning comes from the text value
     * the caller stores.
     */
    private String reward_checked;
    /**
     * viewed_time is independent of created_on, and nothing here updates it automatically.
     */
    private String viewed_time;

    public String getRwdid() {
        return rwdid;
    }

    public void setRwdid(String rwdid) {
        this.rwdid = rwdid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency_option() {
        return currency_option;
    }

    public void setCurrency_option(String currency_option) {
        this.currency_option = currency_option;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getReward_checked() {
        return reward_checked;
    }

    public void setReward_checked(String reward_checked) {
        this.reward_checked = reward_checked;
    }

    public String getViewed_time() {
        return viewed_time;
    }

    public void setViewed_time(String viewed_time) {
        this.viewed_time = viewed_time;
    }

}
