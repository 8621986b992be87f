/*
 * Shows up to five device drop targets for a media item, each forwarding drag events to a push
 * listener bound to that device's push link. setMedia must be called before the view is created,
 * because onCreateView reads the stored media only once. With no media or no devices, the root
 * stays invisible.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.IntentPushEventListener
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class PushIntentFragment: Fragment() {
    private var media: Media? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_push_intent, container, false)
        val view = root.findViewById<LinearLayout>(R.id.drop_targets)
        media?.let {
            root.visibility = View.VISIBLE
            // For example, a media with 8 devices shows only the first 5.
            val deviceList = it.deviceList.take(5)       //limit to max 5
            // Sets the weight sum to the child count; with each child weighted 1, three devices
            // each get one third of the width.
            view.weightSum = deviceList.size.toFloat()
            deviceList.forEach {
                val dropTarget = inflater.inflate(R.layout.device_drop_target, view, false)
                val tvDeviceName = dropTarget.findViewById<TextView>(R.id.tv_device_name)
                tvDeviceName.text = it.getName()
                dropTarget.setOnDragListener(IntentPushEventListener(activity as DataAccessActivity, it.pushLink))
                view.addView(dropTarget,
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F))
            }
        }
        // Covers both a null media and an empty device list, so an empty strip takes its space
        // without being drawn.
        if(view.childCount==0){
            root.visibility = View.INVISIBLE
        }
        return root
    }

    fun setMedia(media: Media) {
        this.media = media
    }

    companion object
}
