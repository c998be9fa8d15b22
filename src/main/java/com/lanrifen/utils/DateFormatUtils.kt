package com.lanrifen.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFormatUtils {
    companion object {
        // The first pattern is the form the birth date is shown and sent in; the others are the
        // forms an OCR date may come in.
        private val patterns = listOf("yyyy-MM-dd", "yyyy/MM/dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd MMM yyyy", "yyyyMMdd")

        // UTC, the zone the date picker's fields are set in.
        private fun dateFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
            isLenient = false
        }

        fun formatDate(date: Date): String = dateFormat(patterns[0]).format(date)

        /**
         * An OCR date in any of the patterns, rewritten as formatDate writes it. Text none of them
         * reads whole, such as "null", gives "".
         */
        fun convertDateFormat(date: String): String {
            val text = date.trim()
            for (pattern in patterns) {
                val position = ParsePosition(0)
                val parsed = dateFormat(pattern).parse(text, position)
                if (parsed != null && position.index == text.length) return formatDate(parsed)
            }
            return ""
        }
    }
}
