/*
 * Formats the current time as text in a few fixed patterns and parses such text back, so dates can
 * be kept as strings and compared later. Every call builds its own SimpleDateFormat, so no
 * formatter instance is shared between threads.
 */
package com.lormeren.analyticsbroker.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    private const val pattern = "yyyy-MM-dd'T'HH:mm:ss"
    private const val patternDate = "yyyy-MM-dd"


    @SuppressLint("SimpleDateFormat")
    fun registerTimeStamp(): String {
        return  SimpleDateFormat(pattern, Locale.US).format(Date())
    }

    /**
     * Parses both yyyy-MM-dd strings and returns true only when dateSave is a strictly later day
     * than dateAction. Equal days give false, and text in any other shape throws ParseException.
     */
    fun updateDateCount(dateAction: String, dateSave: String): Boolean {
        val sdf = SimpleDateFormat(patternDate, Locale.getDefault())
        val calendar = Calendar.getInstance()
        val otherCalendar = Calendar.getInstance()

        val date = sdf.parse(dateAction)
        val other = sdf.parse(dateSave)

        calendar.time = date
        otherCalendar.time = other
        return otherCalendar.after(calendar)
    }

    @SuppressLint("SimpleDateFormat")
    fun dateNowAction(): String{
        return SimpleDateFormat(patternDate, Locale.getDefault()).format(Date())
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateNowParam(): String{
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()).replace("-0300","").replace("T"," ")
    }

    @SuppressLint("SimpleDateFormat")
    fun getConvertStringDateSessionDate(value:String): Date{
        // Expects the "yyyy-MM-dd HH:mm:ss" shape that getDateNowParam produces; any other shape
        // throws ParseException.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value)
    }




}
