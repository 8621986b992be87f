package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object AndroidUtil {

    /**
     * True when the app holds the permission; false without a context.
     */
    @JvmStatic
    fun hasPermission(context: Context?, permission: String): Boolean {
        return context != null &&
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
