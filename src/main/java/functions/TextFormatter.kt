package functions

import com.google.common.base.Function
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

/**
 * Text of a date card: a DateTime as short weekday and short date in the default locale ("Mon
 * 3/4/24"); any other item by toString.
 */
class TextFormatter : Function<Any, String> {
    override fun apply(input: Any?): String = when (input) {
        is DateTime -> FORMATTER.print(input)
        else -> input.toString()
    }

    companion object {
        private val FORMATTER: DateTimeFormatter = DateTimeFormatterBuilder()
            .appendDayOfWeekShortText()
            .appendLiteral(' ')
            .append(DateTimeFormat.shortDate())
            .toFormatter()
    }
}
