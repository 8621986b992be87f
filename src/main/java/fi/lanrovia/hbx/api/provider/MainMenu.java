/*
 * Holds the fixed main-menu entries. Each entry pairs a label string resource, an icon address, a
 * menu type, a flag and the class name of the activity it opens.
 */
package fi.lanrovia.hbx.api.provider;

import fi.lanrovia.hbx.api.client.ui.HomeActivity;
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceActivity;
import fi.lanrovia.naszawizja.R;

public class MainMenu {

    public static HbxMenuItem[] staticMainMenu = {
            new HbxMenuItem(R.string.menu_home, "http://menu-icons.example/dlx/resources/app/assets/drawables/customer-icon.png", HbxMenuItem.MainMenuType.MENU_HOME, true, HomeActivity.class.getName()),
            new HbxMenuItem(R.string.menu_settings, "http://menu-icons.example/dlx/resources/app/assets/drawables/settings-icon.png", HbxMenuItem.MainMenuType.MENU_SETTINGS, true, SettingsPreferenceActivity.class.getName())
    };

}
