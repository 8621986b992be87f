/*
 * Once the parent fetch has run, copies every link under mDataAdapterRel from taskRR into
 * mDataList and appends them to mDataAdapter if one is set. A null context throws through !! at
 * construction.
 */
package fi.lanrovia.hbx.api.hal.tasks

import android.content.Context
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.hal.LinkArrayAdapter

open class LinkArrayAsyncHalContentTask<T: LinkArrayAdapter>(context: Context?, var mLayoutResourceID: Int, val mDataAdapterRel: String?, taskID: Int)
    : AsyncHALContentTask(context!!, taskID) {

    var mDataAdapter: T? = null
    var mDataList: List<Link> = listOf()

    override fun doInBackground(vararg params: String): Void? {
        super.doInBackground(*params)
        // After cancellation the links are neither collected nor added.
        if (isCancelled) {
            return null
        }

        // A null rel leaves mDataList empty.
        if (mDataAdapterRel != null) {
            taskRR?.let {
                val result = it.getLinksByRel(mDataAdapterRel)
                mDataList = result
                mDataAdapter?.addAll(result)
            }
        }

        return null
    }
}
