/*
 * Holds one drawer entry: a display name and the drawable resource id of its icon.
 */
package app.adapter;

/**
 * Represents Drawer menu item
 */
public class DrawerItem {
    public String name="";
    public int iconRes;

    public DrawerItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

}
