package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.GridView;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** M31: the account's set-top boxes are listed; picking one asks for speech and sends what was said to that box. */
public class VoiceControlActivityTest extends StandInServerTest {

    @Test
    public void whatIsSaidIsSentToThePickedSetTopBox() throws Exception {
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null); // else recreated when the server strings arrive
        VoiceControlActivity voice = Robolectric.buildActivity(VoiceControlActivity.class,
                new Intent(app, VoiceControlActivity.class).putExtra(VoiceControlActivity.ARG_SHOW_UI, true)).setup().get();
        GridView boxes = voice.findViewById(R.id.device_grid);
        waitFor(() -> boxes.getAdapter() != null && boxes.getAdapter().getCount() == 1); // only boxes with "STB" in their title
        boxes.getAdapter().getView(0, null, boxes).findViewById(R.id.container).performClick();

        // The host's speech recognizer answers the request with what was heard.
        ShadowActivity.IntentForResult ask = shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("avaa uutiskanava"));
        shadowOf(voice).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        waitFor(() -> sent().size() == 1);
        assertEquals("voice-command", sent().get(0).path("type").asText());
        assertEquals("avaa uutiskanava", sent().get(0).path("data").asText());
    }

    private com.fasterxml.jackson.databind.JsonNode sent() {
        try { return call("GET", "/hbx/api/xrtv/media/hacks/intent/command/stb-2", null).path("commands"); }
        catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }
}
