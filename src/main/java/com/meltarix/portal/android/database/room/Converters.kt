package com.meltarix.portal.android.database.room

import androidx.room.TypeConverter
import java.util.Date
import org.json.JSONArray

/** Column forms of the list and date fields: a JSON array of strings, epoch milliseconds. */
object Converters {
    @JvmStatic
    @TypeConverter
    fun fromList(list: List<String>): String = JSONArray(list).toString()

    @JvmStatic
    @TypeConverter
    fun toList(json: String): List<String> = JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }

    @JvmStatic
    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time

    @JvmStatic
    @TypeConverter
    fun toDate(millis: Long?): Date? = millis?.let { Date(it) }
}
