/*
 * Formats a date-time as its weekday date, a comma, and then the time in the user's 12/24 hour
 * format.
 */
@file:JvmName("DateFormatHelperKt")

package fi.lanrovia.hbx.api.client.util

import android.content.Context
import org.joda.time.DateTime

fun DateTime.getAiredString(context: Context): String {
    return """${this.toString(DateFormatHelper.getDateTimeFormatter(context))}, ${this.toString(DateFormatHelper.getTimeFormat(context))}"""
}
