package com.google.android.displaybitmaps.util

import android.os.Build

object Utils {
    /**
     * Check if OS version has Nougat.
     */
    fun hasN(): Boolean {
        // True on API level 24 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }
}
