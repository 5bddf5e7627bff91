package evlevex.datefetcher

import java.text.DateFormatSymbols
import java.util.Locale

/**
 * Regex parts the date finders are built from. Each *_ISOLATE* pattern and each result of
 * isolate(), getMonthPattern() and getSeasonPattern() holds exactly one capturing group (the
 * number or the name); isolate() itself adds none, so DateFinder's group numbers follow the order
 * of the parts. ISOLATE means no letter or digit may touch the match; _LEFT and _RIGHT bound only
 * that side.
 */
object WikifetchRegexPatterns {
    private const val NOT_BEFORE = "(?<![\\p{L}\\d])"
    private const val NOT_AFTER = "(?![\\p{L}\\d])"

    /** A bare year of up to four digits, without a group. */
    const val YEAR = "\\d{1,4}"
    const val YEAR_ISOLATE = "$NOT_BEFORE($YEAR)$NOT_AFTER"
    const val YEAR_ISOLATE_LEFT = "$NOT_BEFORE($YEAR)"
    const val YEAR_ISOLATE_RIGHT = "($YEAR)$NOT_AFTER"
    /** A day, with the dot of the German "8." form. */
    const val DAY_ISOLATE = "$NOT_BEFORE(\\d{1,2}\\.?)$NOT_AFTER"
    const val DAY_ISOLATE_LEFT = "$NOT_BEFORE(\\d{1,2}\\.?)"
    const val DAY_ISOLATE_RIGHT = "(\\d{1,2}\\.?)$NOT_AFTER"
    /** Large years with thousands separators, such as "1,000" or "12,500". */
    const val PALEO_YEAR_ISOLATE = "$NOT_BEFORE(\\d{1,3}(?:,\\d{3})+|\\d{1,6})$NOT_AFTER"
    /** The start of a line: optional bullets, colons or blanks, then optional bold quotes. */
    const val STARTS_WITH = "^[\\s*:#]*(?:''')?"
    private const val ENGLISH_MONTHS =
        "January|February|March|April|May|June|July|August|September|October|November|December"
    /** "Month Day" as the English year pages write it, also with a non-breaking space: group 1
     * the whole, group 2 the month, group 3 the day. */
    const val SPECIAL_ENGLISH_DATE_SINCE_2023 =
        "$NOT_BEFORE(($ENGLISH_MONTHS)(?:\\s|&nbsp;|\u00A0)+(\\d{1,2}))$NOT_AFTER"

    private val seasons = mapOf(
        "fr" to listOf("printemps" to 3, "été" to 6, "automne" to 9, "hiver" to 12),
        "en" to listOf("spring" to 3, "summer" to 6, "autumn" to 9, "winter" to 12)
    )

    fun isolate(pattern: String) = NOT_BEFORE + pattern + NOT_AFTER

    fun isolateLeft(pattern: String) = NOT_BEFORE + pattern

    fun isolateRight(pattern: String) = pattern + NOT_AFTER

    /**
     * The full month names of the language (all six for "all"), as MonthFetcher reads them back,
     * in one group and ignoring case.
     */
    fun getMonthPattern(langCode: String): String {
        val languages = if (langCode == "all") listOf("en", "de", "fr", "es", "it", "ru") else listOf(langCode)
        val names = languages.flatMap { DateFormatSymbols(Locale(it)).months.filter { m -> m.isNotEmpty() } }
            .distinct().sortedByDescending { it.length }
        return "((?iu:" + names.joinToString("|") { Regex.escape(it) } + "))"
    }

    fun getSeasonPattern(langCode: String): String =
        "((?iu:" + (seasons[langCode] ?: seasons.getValue("en")).joinToString("|") { it.first } + "))"

    /** The month a season begins in; 0 for no season. */
    fun getMonthNumberFromSeason(season: String): Int =
        seasons.values.flatten().firstOrNull { it.first.equals(season, ignoreCase = true) }?.second ?: 0
}
