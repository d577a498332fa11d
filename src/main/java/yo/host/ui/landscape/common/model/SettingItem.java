package yo.host.ui.landscape.common.model;

/**
 * One row of a settings screen: shown or hidden, an id the screen reports back on click, a title,
 * and whether the row is locked (visible but not usable until something else changes).
 */
public class SettingItem {
    public boolean visible;
    /**
     * -1 for rows that report no id.
     */
    public int id = -1;
    public String title;
    public boolean locked;

    /**
     * Leaves id at -1 and the title null.
     */
    public SettingItem(boolean visible) {
        this.visible = visible;
    }

    public SettingItem(boolean visible, int id, String title) {
        this.visible = visible;
        this.id = id;
        this.title = title;
    }
}
