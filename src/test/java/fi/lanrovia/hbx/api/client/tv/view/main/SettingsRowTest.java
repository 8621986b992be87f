/*
 * Works through the two settings cards of the main screen. About, card 1, opens a system-info
 * dialog in the main fragment's child manager, whose account and server fields fill from the
 * server. Log out, card 0, opens a yes/no guided step, and the step's result is handed back to the
 * TV activity. After Yes, the test checks several things: the launcher restarts, the logged-in
 * flag and the stored token are gone, and the device call no longer has a firmware field. It also
 * checks that no toast was shown.
 */
package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.client.tv.view.step.GuidedStepActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** T15: the settings row's About shows the app, server and account; Log out, once confirmed, unassigns the device, signs out and restarts the launcher. */
public class SettingsRowTest extends TVScreenTest {

    @Test
    public void aboutShowsTheAccountAndLogOutSignsOut() throws Exception {
        TVActivity tv = startTV();
        ListRow settings = mainRow(tv, "Settings");
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);

        // Positions are fixed, with Log out at card 0 and About at card 1, and each is checked by
        // its type.
        TVLink about = (TVLink) settings.getAdapter().get(1);
        assertEquals(TVLink.Type.SYSTEM_INFO, about.getType());
        click(tv, main.getOnItemViewClickedListener(), about, settings);
        // The dialog is added to the main fragment's child fragment manager, so that is where the
        // tag is looked up.
        DialogFragment dialog = await(() -> (DialogFragment) main.getChildFragmentManager().findFragmentByTag("system_info_dialog"));
        assertNotNull(dialog);
        TextView user = dialog.requireView().findViewById(R.id.system_account_username);
        assertNotNull(await(() -> user.getText().length() > 0));
        assertEquals("demo", user.getText().toString());
        assertEquals("Demo User", ((TextView) dialog.requireView().findViewById(R.id.system_account_full_name)).getText().toString());
        assertTrue(((TextView) dialog.requireView().findViewById(R.id.system_server)).getText().toString().startsWith(base)); // the service URL
        dialog.dismiss();

        assertTrue(call("GET", "/hbx/api/device", null).has("firmware")); // registered by the app at its start
        TVLink logout = (TVLink) settings.getAdapter().get(0);
        assertEquals(TVLink.Type.LOGOUT, logout.getType());
        Intent confirm = click(tv, main.getOnItemViewClickedListener(), logout, settings);
        ActivityController<GuidedStepActivity> step = Robolectric.buildActivity(GuidedStepActivity.class, confirm).setup();
        GuidedStepSupportFragment yesNo = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(step.get().getSupportFragmentManager());
        yesNo.onGuidedActionClicked(yesNo.getActions().get(0)); // Yes
        // The guided step reports its answer as the activity result, so RESULT_OK stands for a
        // confirmed logout.
        assertEquals(Activity.RESULT_OK, shadowOf(step.get()).getResultCode());
        // Robolectric does not pass results between the two activities, so the step's result is
        // handed to the TV activity as the answer to the confirm intent; this is what starts the
        // sign-out.
        shadowOf(tv).receiveResult(confirm, Activity.RESULT_OK, shadowOf(step.get()).getResultIntent());

        // The sign-out ends by starting TVActivity anew, and the wait covers the server calls that
        // come before it.
        Intent relaunch = await(() -> shadowOf(tv).getNextStartedActivity());
        assertEquals(TVActivity.class.getName(), relaunch.getComponent().getClassName());
        // The default of true makes a missing flag fail the check, so the flag must be stored as
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("LOGGED_IN_VALUE", true));
        assertFalse(call("GET", "/hbx/api/device", null).has("firmware")); // the device was unassigned
        assertFalse(app.getSharedPreferences("HalReader", 0).contains("HBX-TOKEN-127.0.0.1")); // the token dropped
        assertNull(ShadowToast.getTextOfLatestToast()); // and no error shown on the way
    }
}
