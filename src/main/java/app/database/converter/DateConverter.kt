/*
 * Room type converter that stores dates as yyyy-MM-dd HH:mm:ss text, written and read in the IST
 * zone.
 */
package app.database.converter

import androidx.room.TypeConverter

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DateConverter {
    
    val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    
    @TypeConverter
    fun formatDate(date: Date?): String? {
        dateFormat.timeZone = TimeZone.getTimeZone("IST")
        return date?.let { dateFormat.format(it) }
    }
    
    @TypeConverter
    fun parseDate(date: String?): Date? {
        try {
            // An unparsable string prints the exception and returns null instead of throwing. A
            // null input also gives null.
            dateFormat.timeZone = TimeZone.getTimeZone("IST")
            return date?.let { dateFormat.parse(it) }
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }
    }
}
