/*
 * App Startup initializer that sets up Joda-Time when the app starts. It names a custom time zone
 * provider, initialises JodaTimeAndroid, then registers a converter so Integer values are accepted
 * wherever Joda takes an instant object.
 */
package fi.lanrovia.hbx.api.app.initializers

import android.content.Context
import androidx.startup.Initializer
import net.danlew.android.joda.JodaTimeAndroid
import org.joda.time.Chronology
import org.joda.time.DateTimeZone
import org.joda.time.chrono.ISOChronology
import org.joda.time.convert.ConverterManager
import org.joda.time.convert.InstantConverter

class DateTimeZoneInitializer : Initializer<Unit> {
  override fun create(context: Context) {
    // Joda reads this system property when it first loads its zone provider, so it is set before
    // the init call below.
    System.setProperty(
      "org.joda.time.DateTimeZone.Provider",
      "fi.lanrovia.hbx.api.client.util.FastDateTimeZoneProvider"
    )

    JodaTimeAndroid.init(context)

    ConverterManager.getInstance().addInstantConverter(
      object : InstantConverter {
        override fun getChronology(aValue: Any?, chrono: Chronology?): Chronology {
          return chrono ?: ISOChronology.getInstance()
        }

        override fun getChronology(aValue: Any?, zone: DateTimeZone?): Chronology {
          return ISOChronology.getInstance().withZone(zone)
        }

        override fun getInstantMillis(aValue: Any?, chrono: Chronology?): Long {
          // An Int is read as milliseconds since the epoch, so 1000 becomes one second past
          // 1970-01-01T00:00Z; any other value gives 0.
          return if (aValue is Int) aValue.toLong() else 0L
        }

        override fun getSupportedType(): Class<Int> {
          return Int::class.javaObjectType
        }

      }
    )
  }

  /**
   * The list is empty, so this initializer does not wait for any other initializer.
   */
  override fun dependencies() = ArrayList<Class<out Initializer<*>>>()

}
