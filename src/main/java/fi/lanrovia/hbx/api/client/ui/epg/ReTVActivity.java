/*
 * Catchup screen that switches its channel mode to RETV right after the parent's onCreate.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import android.os.Bundle;

import fi.lanrovia.hbx.api.hal.data.ChannelMode;

/**
 * Show state of ReTV live stream/replay.
 *
 */
public class ReTVActivity extends CatchupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMMode(ChannelMode.RETV);
    }
}
