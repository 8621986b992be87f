package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.hal.ui.LoginActivity;
import fi.lanrovia.hbx.api.hal.ui.LoginActivityTest;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** T1: on a television the leanback launcher asks for a sign-in (a wrong password shows the server's message), then browses the server menu's rows. */
@Config(qualifiers = "television")
public class TVActivityTest extends StandInServerTest {

    @Test
    public void tvStartSignsInThenShowsTheMenuRows() throws Exception {
        // The TV keeps its own logged-in flag, which is unset here (the base stored demo's token).
        ActivityController<TVActivity> tv = Robolectric.buildActivity(TVActivity.class).setup();
        Intent login = shadowOf(tv.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LoginActivityTest.signIn(signIn, "demo", "wrong");
        assertEquals("Invalid username or password", String.valueOf(((EditText) signIn.findViewById(R.id.password)).getError()));
        LoginActivityTest.signIn(signIn, "anna", "anna"); // profile language en
        tv.pause().stop();
        tv.restart();
        shadowOf(tv.get()).receiveResult(login, shadowOf(signIn).getResultCode(), null);
        tv.resume();

        MainFragment rows = (MainFragment) tv.get().getSupportFragmentManager().findFragmentById(R.id.main_frame);
        List<String> headers = new ArrayList<>();
        for (long until = System.currentTimeMillis() + 20_000; headers.size() < 4 && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            headers.clear();
            ObjectAdapter a = rows.getAdapter();
            for (int i = 0; a != null && i < a.size(); i++) headers.add(((ListRow) a.get(i)).getHeaderItem().getName());
        }
        assertEquals("TV", headers.stream().findFirst().orElse(null)); // the data file's TV menu in English
        assertTrue(headers.toString(), headers.contains("Movies"));
    }
}
