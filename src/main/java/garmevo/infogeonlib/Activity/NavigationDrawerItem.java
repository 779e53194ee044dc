/*
 * Holds one navigation drawer entry: its label and two image resource ids, set through the
 * constructor or the setters.
 */
package garmevo.infogeonlib.Activity;

public class NavigationDrawerItem {

    private String ItemName;
    /**
     * Resource ids for the entry's normal and blue images, stored as plain ints with no check that
     * they point to a resource.
     */
    int imgResID, imgBlueResID;
    public int getImgBlueResID() {
        return imgBlueResID;
    }

    public void setImgBlueResID(int imgBlueResID) {
        this.imgBlueResID = imgBlueResID;
    }
    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }
    public NavigationDrawerItem( String ItemName,int imgResID,int imgBlueResID) {

        this.ItemName = ItemName;
        this.imgResID = imgResID;
        this.imgBlueResID = imgBlueResID;

    }

}
