/*
 * Plain holder for a form name and its initial, with a package-private constructor and getters and
 * setters for the two fields.
 */
package garmevo.infogeonlib.Activity;

public class FormsList {
    String form_name,form_name_initial;

    FormsList(){}

    public String getForm_name() {
        return form_name;
    }

    public void setForm_name(String form_name) {
        this.form_name = form_name;
    }

    public String getForm_name_initial() {
        return form_name_initial;
    }

    public void setForm_name_initial(String form_name_initial) {
        this.form_name_initial = form_name_initial;
    }
}
