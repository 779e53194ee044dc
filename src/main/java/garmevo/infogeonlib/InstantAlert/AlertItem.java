/*
 * Holds one name string, set at construction and only read afterwards.
 */
package garmevo.infogeonlib.InstantAlert;

public class AlertItem {
    private String mName;
    public AlertItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
