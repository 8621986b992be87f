/*
 * Loads the device list from the service, keeps only set-top-box links and then either shows them
 * in a grid for the user to pick or picks one by itself, after which it starts the speech
 * recognizer for that device. The recognized phrase comes back in onActivityResult and is posted
 * as a JSON voice-command to a per-device URL built from the selected device's name. A phrase
 * starting with "password" opens a numeric dialog instead, and the digits are sent the same way.
 * The showDeviceSelector flag, selectedDevice and savedDeviceName are shared by these paths, and
 * the device name is kept across recreation so commands can still be addressed while the list
 * reloads.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.common.collect.ImmutableMap;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.util.HttpClientHelper;
import fi.lanrovia.hbx.api.hal.LinkArrayAdapter;
import fi.lanrovia.hbx.api.hal.data.StringService;
import fi.lanrovia.hbx.api.hal.loader.HalResponse;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

/**
 * Voice control
 */
public class VoiceControlActivity extends DataAccessActivity implements LinkArrayAdapter.DeviceAdapterCallbacks {
    /**
     * Intent extra read in onCreate, defaulting to true; false gives a translucent, layout-less
     * activity that picks a device by itself and closes after one command.
     */
    public static final String ARG_SHOW_UI = "show_device_selector_ui";
    /**
     * Read before super.onCreate so the theme can still be changed; later it decides between
     * showing the grid, auto-selecting and finishing.
     */
    public boolean showDeviceSelector;

    /**
     * Activity-private preferences holding the href of the last clicked device under
     * "selected_voice_control_device".
     */
    public SharedPreferences prefs;

    public GridView deviceGrid;
    public LinkArrayAdapter deviceAdapter;
    public ArrayAdapter<String> voiceLogAdapter;
    /**
     * Stays null until the list loads or the user clicks a device; startVoiceRecognition reads its
     * title, so it must be set before that call.
     */
    public Link selectedDevice = null;
    public String password = "";
    /**
     * Name restored from saved state, used by selectedDeviceName while selectedDevice is still
     * null after recreation.
     */
    private String savedDeviceName = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) { // Voice control
            if(resultCode == RESULT_OK) {
                // The recognizer returns a list of candidate phrases and only the first one is
                // used.
                ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String matchString = textMatchList.get(0);
                Toast toast = Toast.makeText(VoiceControlActivity.this, matchString, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // Matches phrases whose lowercase form begins with "password", e.g. "Password
                // 1234"; the return skips the finish check so the dialog stays on screen even in
                // no-UI mode.
                if (matchString.toLowerCase().indexOf("password") == 0) {
                    showNumberDialog();
                    return;
                } else {
                    String logEntry = "Sent command" + (selectedDevice == null ? "Tv" : (" to " + selectedDevice.getTitle())) + ": " + matchString;
                    voiceLogAdapter.add(logEntry);
                    // Off the main thread this blocks until the device list task (id 1) is no
                    // longer running; here the restored device name covers a list still loading.
                    waitForDeviceTask();

                    // Task id 0 keeps command replies apart from the device list task, which uses
                    // id 1.
                    SessionCreateAsyncHALContentTask sessionTask = new SessionCreateAsyncHALContentTask(this, 0);
                    // The device segment comes from selectedDeviceName, so after recreation it may
                    // be the restored name rather than a loaded link.
                    String url = HttpClientHelper.getServiceUrl(this) + "/xrtv/media/hacks/intent/command/" + selectedDeviceName();
                    // JSONObject.quote escapes and wraps the phrase, so saying play news yields
                    // {"type":"voice-command","data":"play news"}.
                    sessionTask.setJsonData("{\"type\":\"voice-command\",\"data\":" + JSONObject.quote(matchString) + "}");
                    sessionTask.execute(
                            url
                    );
                }
            }
        } else if(requestCode == 1) { // Language information
            if(resultCode == RESULT_OK) {
                ArrayList<String> availableLanguages = data.getStringArrayListExtra(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
                for (String lang : availableLanguages) {
                }
                // A successful language reply returns before the finish check, so it never closes
                // the activity.
                return;
            }
        }
        // Reached after a command is sent or when recognition is cancelled; in no-UI mode that
        // closes the activity, while in selector mode the grid stays for another pick.
        if(!showDeviceSelector) {
            finish();
        }

    }

    /**
     * Call this to start voice recognition for the selected device.
     */
    public final void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, StringService.Companion.getText(this, R.string.send_voice_command_to_device_prompt) + selectedDevice.getTitle());
        // Request code 0 routes the recognizer's reply to the voice branch of onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Polls every 100 ms while task 1 is RUNNING and returns at once when no such task exists. The
     * calling thread is held for the whole wait. On the main thread it returns at once, since the
     * task can only finish there.
     */
    public final void waitForDeviceTask() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        // Id 1 is the one getDeviceData gives the list task; an interrupt is only logged and the
        // polling goes on.
        AsyncHALContentTask asyncTask = (AsyncHALContentTask) getTaskObjectForId(1);
        while(asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void getDeviceData() {
        // Id 1 links this load to the id == 1 branch of onAsyncHALContentTaskDone and to
        // waitForDeviceTask.
        AsyncHALContentTask task = new AsyncHALContentTask((Context) this, 1);
        // The thread pool executor lets this load run alongside other tasks; the arguments are the
        // service base URL and the devices path resource.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] {
                HttpClientHelper.getServiceUrl(this),
                getString(R.string.hal_devices)
        });
    }

    @Override
    public void initData() {
        getDeviceData();
    }

    /**
     * A cancel of any task id closes the activity, since there is nothing to show without the
     * data.
     */
    @Override
    public void onAsyncHALContentTaskCanceled(int id) {
        super.onAsyncHALContentTaskCanceled(id);
        finish();
    }

    @Override
    public boolean onAsyncHALContentTaskDone(int id, ReadableRepresentationAdapter representation, HalResponse<? extends ReadableRepresentation> data) {
        super.onAsyncHALContentTaskDone(id, representation, data);
        if(isFinishing()) {
            return false;
        }
        ReadableRepresentation block = data.getBody();
        if(block == null) {
            return false;
        }

        if(id == 1) { // all devices List<Link>
            List<Link> deviceLinks = block.getLinksByRel("xrtv:device");
            for (Link link : deviceLinks) {
                // skip all titles without STB
                String title = link.getTitle();
                // The check is case-sensitive, so a title containing "stb" is skipped.
                if(!title.contains("STB")) {
                    continue;
                }
                deviceAdapter.add(link);
            }
            deviceAdapter.notifyDataSetChanged();
            // if ui is skipped, set automatically selected device
            if(!showDeviceSelector && deviceAdapter.getCount() > 0) {

                String preferredDevice = prefs.getString("selected_voice_control_device", "");
                selectedDevice = (Link) deviceAdapter.getItem(0); // first by default
                // The loop does not break, so if several hrefs equal the stored one the last wins;
                // with no match the first device stays selected.
                for (Link link: deviceAdapter.getLinks()) {
                    if(link.getHref().compareTo(preferredDevice) == 0) {
                        selectedDevice = link;
                    }
                }
            }
            // In selector mode the user picks from the grid; otherwise an empty list closes the
            // activity and a selected device goes straight to recognition.
            if(showDeviceSelector) {
                deviceGrid.setAdapter(deviceAdapter);
            } else if(selectedDevice == null) {
                finish();
            } else {
                startVoiceRecognition();
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent arg = getIntent();
        showDeviceSelector = arg.getBooleanExtra(ARG_SHOW_UI, true);
        if(!showDeviceSelector) {
            // Set before super.onCreate so the translucent theme applies to the window.
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            savedDeviceName = savedInstanceState.getString("selected_device_name");
        }
        // Without the layout the views below are absent, which is why the log list is null-checked
        // and the grid is only used in selector mode.
        if(showDeviceSelector) {
            setContentView(R.layout.voice_control);
        }
        prefs = this.getPreferences(Context.MODE_PRIVATE);

        voiceLogAdapter = new ArrayAdapter<String>(this, R.layout.text_view_setting);
        ListView lvVoiceLog = (ListView) findViewById(R.id.lv_voice_log);
        if(lvVoiceLog != null) {
            lvVoiceLog.setAdapter(voiceLogAdapter);
        }
        deviceGrid = (GridView) findViewById(R.id.device_grid);
        // The map pairs one device profile URL with the box_item layout for the adapter.
        deviceAdapter = new LinkArrayAdapter(
                this,
                (ImmutableMap.<String, Integer>of("http://api.hbx.fi/a/xrtv/profiles/device/tv/", R.layout.box_item))
        );

        // The device list is loaded by initData, which DataAccessActivity.onPostCreate calls once
        // logged in, after deviceAdapter exists.
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(selectedDevice != null) {
            // Only the name is saved, since that is all the command URL needs.
            outState.putString("selected_device_name", selectedDevice.getName());
        }
    }

    private String selectedDeviceName() {
        // Prefers the live selection and falls back to the name restored in onCreate, which may be
        // null.
        return selectedDevice != null ? selectedDevice.getName() : savedDeviceName;
    }

    @Override
    public void onDeviceClick(Link link) {
        // The href is stored so a later no-UI launch can choose this device again; apply writes it
        // in the background.
        selectedDevice = link;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("selected_voice_control_device", selectedDevice.getHref());
        editor.apply();
        startVoiceRecognition();
    }

    public void showNumberDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter password");

        // Create a numeric password EditText
        final EditText input = new EditText(builder.getContext());
        // Number input with the password variation masks the digits as they are typed.
        input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                password = input.getText().toString();
                SessionCreateAsyncHALContentTask sessionTask = new SessionCreateAsyncHALContentTask(VoiceControlActivity.this, 0);
                // The click runs on the main thread, so this returns at once.
                waitForDeviceTask();
                String url = HttpClientHelper.getServiceUrl(VoiceControlActivity.this) + "/xrtv/media/hacks/intent/command/" + selectedDeviceName();
                // The digits are prefixed with "password ", e.g. 1234 is sent as "password 1234".
                sessionTask.setJsonData("{\"type\":\"voice-command\",\"data\":" + JSONObject.quote("password " + password) + "}");
                sessionTask.execute(
                        url
                );

                // Closes the no-UI activity that stayed open for the dialog; in selector mode the
                // screen remains.
                if (!showDeviceSelector) {
                    finish();
                }
            }
        });

        // Cancel only closes the dialog; nothing is sent, and in no-UI mode the translucent
        // activity stays open.
        builder.setNegativeButton("Cancel", new DialogCancelListener());

        builder.show();
    }
}
