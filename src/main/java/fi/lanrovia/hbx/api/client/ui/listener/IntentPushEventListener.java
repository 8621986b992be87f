/*
 * Drop listener whose push posts a request to the href of the given link. The request runs as a
 * session task with the push-to-device task id, and its result is delivered to the activity as the
 * task callback.
 */
package fi.lanrovia.hbx.api.client.ui.listener;

import android.os.AsyncTask;

import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

/**
 * {@link android.view.View.OnDragListener} used to push Intent to the device.
 *
 */
public class IntentPushEventListener extends AbstractPushEventListener {
    public final Link link;

    public IntentPushEventListener(DataAccessActivity activity, Link link) {
        super(activity);
        this.link = link;
    }

    @Override
    public void onPush() {
        SessionCreateAsyncHALContentTask task = new SessionCreateAsyncHALContentTask(
                (AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks) getContext(), R.id.async_task_push_to_device);
        task.setJsonData("");
        // With a null link no request is sent, though the base class has already marked the
        // listener as pushed.
        if (link != null) {
            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{
                            link.getHref()
                    });
        }
    }
}
