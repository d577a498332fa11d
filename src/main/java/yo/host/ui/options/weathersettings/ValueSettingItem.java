/*
 * A setting row that also carries a text value, which starts as an empty string and is shown next
 * to its title.
 */
package yo.host.ui.options.weathersettings;

import yo.host.ui.landscape.common.model.SettingItem;

public final class ValueSettingItem extends SettingItem {

    public String value = "";

    public ValueSettingItem(boolean visible) {
        super(visible);
    }

    public ValueSettingItem(boolean visible, int id, String title) {
        super(visible, id, title);
    }
}
