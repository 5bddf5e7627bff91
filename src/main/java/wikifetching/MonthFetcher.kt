package main.java.wikifetching

import java.text.DateFormatSymbols
import java.util.Locale

class MonthFetcher(private val language: String) {
    // Returns the 1-based position of the first entry contained in item, or null if none matches
    fun findIndex(arr: List<String>, item: String): Int? {
        var i = 0
        for (s in arr) {
            i++
            if (item.lowercase(Locale.getDefault()).contains(s.lowercase(Locale.getDefault()))) {
                return i
            }
        }
        return null
    }

    /**
     * Months are tried January first and the first name contained in sLine wins, giving 1 to 12;
     * 13 means no month matched.
     */
    fun getMonthasNumber(sLine: String): Int {
        val months = DateFormatSymbols(Locale(language)).months
        val integer = findIndex(months.toList(), sLine)
        return integer ?: 13

    }

}
