/*
 * Builds locale-aware Joda formatters and readable strings for dates, times and durations.
 * Formatters take their locale from the context's resource configuration. The time format follows
 * the system 12/24 hour setting. Period strings use plural resources so that each count reads
 * correctly. getDateString replaces dates that fall yesterday, today or tomorrow with localized
 * words. Nothing is cached, so every call builds a new formatter.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.text.format.DateFormat
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService
import kotlin.jvm.JvmStatic
import net.danlew.android.joda.DateUtils
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Duration
import org.joda.time.Interval
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

object DateFormatHelper {
    /**
     * Returns short date format by current local.
     */
    val dateFormat: DateTimeFormatter
        @JvmStatic get() = DateTimeFormat.shortDate()

    /**
     * Returns day time format by current local.
     * Format: Mon 3.3.2012
     */
    @JvmStatic
    fun getDateTimeFormatter(context: Context): DateTimeFormatter {
        // The day and month use a minimum of one digit and the year exactly four digits. For
        // example, 3 March 2012 prints as "Mon 3.3.2012".
        return DateTimeFormatterBuilder()
                .appendDayOfWeekShortText()
                .appendLiteral(' ')
                .appendDayOfMonth(1).appendLiteral('.')
                .appendMonthOfYear(1).appendLiteral('.')
                .appendYear(4, 4)
                .toFormatter()
                .withLocale(context.resources.configuration.locale)
    }

    /**
     * Returns day time format by current local.
     * Format: Mon 3 Mar
     */
    @JvmStatic
    fun getDateTimeFormatterShort(context: Context): DateTimeFormatter {
        return DateTimeFormatterBuilder()
                .appendDayOfWeekShortText()
                .appendLiteral(' ')
                .appendDayOfMonth(1).appendLiteral(' ')
                .appendMonthOfYearShortText()
                .toFormatter()
                .withLocale(context.resources.configuration.locale)
    }

    /**
     * Returns period string represent by given period and current local.
     */
    @JvmStatic
    fun getPeriodString(context: Context, period: Period): String {
        // Only the hours and minutes fields are read, and the period is not normalized, so days or
        // seconds are ignored. The hours part appears only when it is positive, while minutes are
        // always printed, even when zero.
        val sb = StringBuilder()
        if (period.hours > 0) {
            sb.append(context.resources.getQuantityString(R.plurals.android_hours, period.hours, period.hours))
            sb.append(" ")
        }
        sb.append(context.resources.getQuantityString(R.plurals.android_minutes, period.minutes, period.minutes))

        return sb.toString()
    }

    /**
     * Returns time format matching the user's 12/24 hour setting.
     */
    @JvmStatic
    fun getTimeFormat(context: Context?): DateTimeFormatter {
        // "hh" gives a zero-padded 12-hour value with an AM/PM marker, for example "09:05 AM". "H"
        // gives an unpadded 24-hour value, for example "9:05".
        return if (is24HourFormat(context).not()) {
            DateTimeFormat.forPattern("hh:mm aa")
        } else {
            DateTimeFormat.forPattern("H:mm")
        }
    }

    /**
     * Returns `true` if user has set 24 hour time format, `false` otherwise.
     */
    @JvmStatic
    fun is24HourFormat(context: Context?): Boolean {
        return DateFormat.is24HourFormat(context)
    }

    /**
     * JvmOverloads lets Java callers omit the flags argument.
     */
    @JvmOverloads
    fun getDateString(context: Context, dateTime: DateTime, fl: Int = 163866): String {
        // Each interval starts at local midnight and covers one day. Joda's contains includes the
        // start and excludes the end, so exactly midnight counts as the new day.
        val yesterday: Interval = Interval(DateTime.now().withTimeAtStartOfDay().minusDays(1), Days.ONE)
        val today: Interval = Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE)
        val tomorrow: Interval = Interval(DateTime.now().withTimeAtStartOfDay().plusDays(1), Days.ONE)

        return if (yesterday.contains(dateTime.millis)) {
            StringService.getText(context, R.string.time_yesterday)
        } else if (today.contains(dateTime.millis)) {
            StringService.getText(context, R.string.time_today)
        } else if (tomorrow.contains(dateTime.millis)) {
            StringService.getText(context, R.string.time_tomorrow)
        } else {
            // Any date outside those three days is formatted by the Joda Android DateUtils with
            // the given flags.
            DateUtils.formatDateTime(context, dateTime, fl)
        }
    }

    /**
     * Days and hours each appear only when positive. trim removes the trailing space left when
     * hours are zero, and a period with both fields zero yields an empty string.
     */
    fun getPeriodDayString(context: Context, period: Period): String {
        val sb = StringBuilder()
        if (period.days > 0) {
            sb.append(context.resources.getQuantityString(R.plurals.android_days, period.days, period.days))
            sb.append(" ")
        }
        if (period.hours > 0) {
            sb.append(context.resources.getQuantityString(R.plurals.android_hours, period.hours, period.hours))
        }
        return sb.toString().trim()
    }

    fun getPeriodShortStringFormatter(context: Context): PeriodFormatter {
        // By default, Joda omits zero fields except as the last resort. So 1 hour 30 minutes
        // prints as "1 h 30 min", 30 minutes prints as "30 min", and a zero period prints as "0
        // min".
        return PeriodFormatterBuilder()
                .appendHours()
                .appendSuffix(" h ")
                .appendMinutes()
                .appendSuffix(" min")
                .toFormatter()
                .withLocale(context.resources.configuration.locale)
    }

    fun msDurationFormatter(aDuration: Long): String {
        // printZeroAlways keeps every field, and the two-digit minimum applies only to minutes and
        // seconds. For example, 3,725,000 ms becomes a period of 1 h 2 min 5 s and prints as
        // "1:02:05". Hours are not wrapped into days, and milliseconds are dropped.
        return PeriodFormatterBuilder()
                .printZeroAlways()
                .appendHours()
                .appendSeparator(":")
                .minimumPrintedDigits(2)
                .appendMinutes()
                .appendSeparator(":")
                .appendSeconds()
                .appendSeparator(":")
                .toFormatter()
                .print(Duration(aDuration).toPeriod())
    }
}
