/*
 * Holds one report code line as seven Strings: code, volume, revenue, comment, discount, final
 * revenue and barcode.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportCodeBean {

    private String code;
    private String volume;
    /**
     * revenue, discount and final_revenue are independent text values; final_revenue is not
     * computed from the other two here, so callers must keep them consistent.
     */
    private String revenue;
    private String comment;
    private String discount;
    private String final_revenue;
    /**
     * The barcode is stored as text with no format check.
     */
    private String barcode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFinal_revenue() {
        return final_revenue;
    }

    public void setFinal_revenue(String final_revenue) {
        this.final_revenue = final_revenue;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

}
