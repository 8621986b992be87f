/*
 * Sends a DELETE for the href of each given Link in order, on the task's background thread. Each
 * reply overwrites the task's stored representation and response code, so only the last request's
 * outcome is kept.
 */
package fi.lanrovia.hbx.api.hal.tasks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.hal.HalReader;

/**
 * Async task for deleting HAL content and retrieving possible updated HAL.
 */
public class AsyncDeleteHALContentTask extends AsyncHALContentTaskBase<Link> {
    public static final String TAG = "AsyncDeleteHALContentTask";

    public AsyncDeleteHALContentTask(@NonNull Context context, int taskID) {
        super(context, taskID);
    }

    public AsyncDeleteHALContentTask(@NonNull AsyncHALContentTaskBaseCallbacks callbacks, int taskID) {
        super(callbacks, taskID);
    }

    @Override
    public Void doInBackground(Link... params) {
        // A new HalReader is created for every run.
        setMHalReader(new HalReader(getContext(), "xrtv"));

        if(isCancelled()) return null;

        for (Link user : params) {
            setTaskRR(getMHalReader().getHal(HalReader.RequestMethod.DELETE, user.getHref()));
            setLastResponseCode(getMHalReader().getResponseCode());

            // break loop if process is cancelled
            if (isCancelled()) { break; }
        }

        return null;
    }
}
