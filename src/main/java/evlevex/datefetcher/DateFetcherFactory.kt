/*
 * Builds a date recogniser for each supported wiki language. Each recogniser is a DateFetcher
 * holding an ordered list of DateFinder entries, and each entry pairs a regex assembled from
 * shared building blocks with a lambda. The lambda gets a year argument and the list of captured
 * group strings, and returns a HistoryDate(year, month, day), where 0 stands for an unknown month
 * or day. getDateFetcher first fills the shared month-pattern fields and only then calls one of
 * the private builder extensions on a MonthFetcher, because the builders read those fields. Years
 * marked as before the common era are stored as negative numbers.
 */
package evlevex.datefetcher

import evlevex.datefetcher.WikifetchRegexPatterns.DAY_ISOLATE
import evlevex.datefetcher.WikifetchRegexPatterns.DAY_ISOLATE_LEFT
import evlevex.datefetcher.WikifetchRegexPatterns.DAY_ISOLATE_RIGHT
import evlevex.datefetcher.WikifetchRegexPatterns.PALEO_YEAR_ISOLATE
import evlevex.datefetcher.WikifetchRegexPatterns.SPECIAL_ENGLISH_DATE_SINCE_2023
import evlevex.datefetcher.WikifetchRegexPatterns.YEAR_ISOLATE
import evlevex.datefetcher.WikifetchRegexPatterns.YEAR_ISOLATE_LEFT
import evlevex.datefetcher.WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT
import main.java.wikifetching.MonthFetcher
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.wikifetching.WikiFunctions

/**
 * A single shared instance: the month patterns and helpers below are set by getDateFetcher and
 * read by every builder, so they reflect the language of the most recent call while it builds.
 */
object DateFetcherFactory {

    /**
     * Matches one optional literal dot. The builders place it between a month name and a colon, so
     * both "November:" and "Nov.:" fit.
     */
    val ONECHAR_OR_SPACE = "\\.?"
    /**
     * These lateinit fields are assigned only in getDateFetcher. Reading them before the first
     * call throws UninitializedPropertyAccessException, which is why the builders are private and
     * are reached only through that method.
     */
    private lateinit var MONTH_ISOLATED: String
    private lateinit var MONTH_ISOLATED_LEFT: String
    private lateinit var MONTH_ISOLATED_RIGHT: String

    /**
     * A new WikiFunctions for the requested language code replaces this on every getDateFetcher
     * call.
     */
    private lateinit var wikifunctions: WikiFunctions

    /**
     * German patterns. BC forms ending in "v. Chr." come first in the list, ahead of the bare
     * day-month and year-range forms that appear inside them. Lambdas written with _ ignore the
     * passed year, because the matched text carries its own.
     */
    private fun MonthFetcher.dateFetcherDe(): DateFetcher {
        // The lambdas that use this read group 1 as the day and group 2 as the month, so "8.
        // April" gives day 8 once getPositiv strips the dot.
        val dayMonth = WikifetchRegexPatterns.isolate(WikifetchRegexPatterns.DAY_ISOLATE + " " + MONTH_ISOLATED)
        val yearBc = YEAR_ISOLATE + " v\\. Chr\\."
        val yearRange = WikifetchRegexPatterns.YEAR_ISOLATE + " (?:und|bis) " + YEAR_ISOLATE
        // The empty last alternative lets a range with no leading word match as well, for example
        // "2455 und 2389 v. Chr.".
        val yearRangeBc = "(?:Zwischen\\s|zwischen\\s|Zeitraum\\s|bis\\s|)$yearRange v\\. Chr\\."
        // Uses an en dash (–), not a hyphen, as in "2455–2389 v. Chr.".
        val yearRangeBcDash = YEAR_ISOLATE_LEFT + "–" + YEAR_ISOLATE_RIGHT + " v\\. Chr\\."
        // Groups are day 1, month 2, year 3. "8. April 220 v. Chr." becomes HistoryDate(-220,
        // month of April, 8).
        val dayMonthYearBc = dayMonth + " " + yearBc
        // The range finders keep only the first year. "Zwischen 2455 und 2389 v. Chr." gives
        // HistoryDate(-2455, 0, 0), and the second year is never read.
        return DateFetcher(
            listOf(
                //Zwischen 2455 und 2389 v. Chr.
                DateFinder(yearRangeBc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //Zwischen 2455–2389 v. Chr.
                DateFinder(yearRangeBcDash, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //8. April 220 v. Chr.
                DateFinder(
                    dayMonthYearBc, { _, matches ->
                        HistoryDate(negativYear(matches, 3), getMonth(matches, 2), getPositiv(matches, 1))
                    }),

                DateFinder(
                    dayMonth + " " + YEAR_ISOLATE + " v\\. Chr\\.",
                    { _, matches ->
                        HistoryDate(negativYear(matches, 3), getMonth(matches, 2), getPositiv(matches, 1))
                    }),

                //220 v. Chr.
                DateFinder(yearBc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //November/Dezember:
                DateFinder(
                    "$MONTH_ISOLATED\\/$MONTH_ISOLATED$ONECHAR_OR_SPACE\\:",
                    { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),

                //September–Dezember:
                DateFinder(
                    "$MONTH_ISOLATED–$MONTH_ISOLATED$ONECHAR_OR_SPACE\\:",
                    { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),

                //'''November:'''
                DateFinder(
                    WikifetchRegexPatterns.STARTS_WITH + MONTH_ISOLATED + ONECHAR_OR_SPACE + "\\:",
                    { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),

                //November:'''
                DateFinder(
                    WikifetchRegexPatterns.STARTS_WITH + MONTH_ISOLATED + ONECHAR_OR_SPACE + "\\:",
                    { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),
                //1. Mai
                DateFinder(
                    dayMonth,
                    { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) },
                    "day_dot_month"
                ),
                //720 bis 710
                DateFinder(yearRange, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
            )
        )
    }

    /**
     * Spanish patterns. The block comment lists the kinds of text these finders target, including
     * the "a. C." suffix with and without spaces, and ranges joined by words or hyphens.
     */
    private fun MonthFetcher.dateFetcherES(): DateFetcher {
        /*
1700 a. C.
[[Año 356 a. C.|356 a. C.]]
1092-c. 819 a. C.
<small>(c. 437 a. C.)</small>
1042 a. C. y 1020, 1000, 980, 960, 940, 920, 900, 880, 860, 840, 820.
430-420 a. C.
('''Año 884 a. C.''')
<small>(603-590 a. C.)</small>
alrededor de 1400 a.C.
'''731 a. C.'''
16 de junio de 1203
1975 a. C.
('''760-756 a. C.''')
        * 951: La construcción del nuevo templo queda terminada y tiene lugar la consagración
        */
        val paleoYearRange = PALEO_YEAR_ISOLATE + "( y el | al | y | a |-)" + PALEO_YEAR_ISOLATE
        // Each space is optional (" ?"), so both "720 a. C." and "alrededor de 1400 a.C." match.
        val yearAc = YEAR_ISOLATE + " ?a\\. ?C\\."
        // The separator alternation is a capturing group, unlike the (?:...) groups in the other
        // builders, so any group after it shifts by one. The lambda here reads only group 1, the
        // first year.
        val yearRangeAc = YEAR_ISOLATE_LEFT + "( y el | al | y | a |-)" + YEAR_ISOLATE_RIGHT + " ?a\\. ?C\\."
        // Matches "3 de agosto". Group 1 is the day and group 2 the month, while the year comes
        // from the caller.
        val dayDeMonth = WikifetchRegexPatterns.DAY_ISOLATE + " de " + MONTH_ISOLATED

        // A month name at the start of the text, with no colon required, unlike the German and
        // French start-of-text forms.
        val startsWithMonth = WikifetchRegexPatterns.STARTS_WITH + MONTH_ISOLATED

        return DateFetcher(
            listOf(
                //1092-c. 819 a. C.
                DateFinder(paleoYearRange, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //3 de agosto de 2012
                DateFinder(
                    dayDeMonth,
                    { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) },
                ),
                //720-710 a. C.
                DateFinder(yearRangeAc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //720 a. C.
                DateFinder(yearAc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //''div Innenteil 2-Englisch       November:
                DateFinder(startsWithMonth, { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),
            )
        )
    }


    /**
     * English patterns. Every finder gets a name as a third argument. The finders that include
     * "BC" are listed around the bare month-day and day-month forms they contain.
     */
    private fun MonthFetcher.dateFetcherEn(): DateFetcher {
        // October 6 2024
        //‹October 6› ‹2024›
        //November 2023
        //'''March 20, 2024'''

        val bc = WikifetchRegexPatterns.isolate("BC")
        // Matches "313 BC" and gives HistoryDate(-313, 0, 0).
        val yearBc = WikifetchRegexPatterns.YEAR_ISOLATE + " " + bc

        val year = WikifetchRegexPatterns.YEAR_ISOLATE
        // Groups are month 1, day 2, year 3. "March 15 44 BC" becomes HistoryDate(-44, month of
        // March, 15).
        val monthDayYearBc = MONTH_ISOLATED + " " + DAY_ISOLATE + " " + YEAR_ISOLATE + " " + bc
        val monthDayBc = MONTH_ISOLATED + " " + DAY_ISOLATE + " " + bc
        // US order (month then day). dayMonth below covers day then month, as in "6 October".
        val monthDay = MONTH_ISOLATED + " " + DAY_ISOLATE
        val dayMonth = DAY_ISOLATE + " " + MONTH_ISOLATED
        //313-309 BC
        val yearRangeBc = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT + "(?:-|–)" + WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT+ " " + bc
        // Both yearRangeBc and yearBc negate group 1. In "313-309 BC" the range finder reads 313,
        // giving -313.
        return DateFetcher(
            listOf(
                DateFinder(
                    monthDayYearBc,
                    { _, matches ->
                        HistoryDate(negativYear(matches, 3), getMonth(matches, 1), getPositiv(matches, 2))
                    },
                    "month_day_year_bc"
                ),
                DateFinder(
                    monthDayBc,
                    { year, matches ->
                        HistoryDate(year, getMonth(matches, 1), getPositiv(matches, 2))
                    },
                    "month_day_bc"
                ),
                DateFinder(
                    monthDay,
                    { year, matches -> HistoryDate(year, getMonth(matches, 1), getPositiv(matches, 2)) },
                    "month_day"
                ),
                DateFinder(
                    dayMonth,
                    { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) },
                    "day_month"
                ),
                DateFinder(
                    yearRangeBc,
                    { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) },
                    "yearRange1BC"
                ),
                DateFinder(
                    yearBc,
                    { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) },
                    "year_bc"
                ),
                DateFinder(
                    SPECIAL_ENGLISH_DATE_SINCE_2023,
                    { year, matches ->
                        val day = getPositiv(matches, 3)

                        // Group 3 is the day and group 2 the month. Group 1 of
                        // SPECIAL_ENGLISH_DATE_SINCE_2023 is not read here.
                        HistoryDate(year, getMonth(matches, 2), day)

                    },
                    "month_day_special"
                )
            )
        )
    }

    /**
     * French patterns. BC is written either as "av. J.-C." or with the {{avjc}} template.
     * Month-year and year-only forms take the year from the text, while day-month forms take it
     * from the caller.
     */
    private fun MonthFetcher.dateFetcherFR(): DateFetcher {
        // Matches "749 av. J.-C.", which gives HistoryDate(-749, 0, 0).
        val yearAvJc = YEAR_ISOLATE + " av\\. J\\.-C\\."
        val dayMonth = DAY_ISOLATE + " " + MONTH_ISOLATED
        // Two full day-month pairs joined by a hyphen, slash, " à " or " et ". The lambda keeps
        // only the first pair, as groups 1 and 2.
        val dayMonthRange = dayMonth + "(?:-|\\/| à | et |-)" + dayMonth
        val monthYear = MONTH_ISOLATED + " " + YEAR_ISOLATE
        val startsWithMonth = WikifetchRegexPatterns.STARTS_WITH + MONTH_ISOLATED + ONECHAR_OR_SPACE + "\\:"
        // Matches the wiki template form "281 {{avjc}}". The braces are escaped so they are read
        // as literal characters.
        val yearAvJcTemplate = YEAR_ISOLATE + " \\{\\{avjc\\}\\}"
        val yearRangeAvJcTemplate =
            YEAR_ISOLATE + "(?:-|\\/| à | et |-)" + YEAR_ISOLATE + " \\{\\{avjc\\}\\}"
        //3 septembre -561
        val monthDayYearSeason = MONTH_ISOLATED + " " + DAY_ISOLATE + " " + YEAR_ISOLATE + " " + yearAvJc

        // The season name becomes group 1, and getMonthNumberFromSeason turns it into a month
        // number. The day stays 0.
        val seasonPattern = WikifetchRegexPatterns.isolate(WikifetchRegexPatterns.getSeasonPattern("fr"))

        // The LEFT/RIGHT year variants are used where two years stand next to each other in one
        // pattern. Only the first year is read, and it is negated.
        val yearRangeAvJc = YEAR_ISOLATE_LEFT + "(?:-|\\/| à | et |-)" + YEAR_ISOLATE_RIGHT + " av\\. J\\.-C\\."
        // A slash pair such as "218/217 av. J.-C." gives -218.
        val yearSlashYearAvJc = YEAR_ISOLATE + "/" + YEAR_ISOLATE + " av\\. J\\.-C\\."
        //5 et le 15 juin
        val dayEtLeMonth = DAY_ISOLATE + " (?:et le) " + dayMonth
        // The pipe is escaped, so it matches a literal "|". Group 2 is the year and group 1 the
        // first month, so "avril 2012|juin" gives HistoryDate(2012, month of avril, 0).
        val monthYearPipeMonth = MONTH_ISOLATED + " " + YEAR_ISOLATE + "\\|" + MONTH_ISOLATED
        // Allows a space before the colon, as in "octobre :". The start-of-text form above needs
        // the colon directly after the month or the optional dot.
        val monthColon = MONTH_ISOLATED + " :"
        // Has no BC marker, so the first year stays positive: "1914-1918" gives HistoryDate(1914,
        // 0, 0).
        val yearRange = YEAR_ISOLATE_LEFT + "(?:-|\\/| à | et |-)" + YEAR_ISOLATE_RIGHT
        // Case-sensitive "Vers", so "Vers 930" gives HistoryDate(930, 0, 0).
        val versYear = "Vers " + YEAR_ISOLATE
        val yearQuotesColon = YEAR_ISOLATE + " ''' :"
        // Requires two spaces before "ou" and a space after the closing quotes. The first of the
        // two years is kept.
        val yearOrYear = "'''" + YEAR_ISOLATE + "  ou " + YEAR_ISOLATE + "''' "
        // The start-of-month heading comes first, and the bare year forms come last.
        return DateFetcher(
            listOf(
                //'''mars :'''
                DateFinder(startsWithMonth, { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),
                //3 septembre -701 avant J.-C
                DateFinder(monthDayYearSeason, { _, matches ->
                    HistoryDate(
                        negativYear(matches, 3),
                        getMonth(matches, 1),
                        getPositiv(matches, 2)
                    )
                }),
                //281–362 {{avjc}}
                DateFinder(
                    yearRangeAvJcTemplate,
                    { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //281 {{avjc}}
                DateFinder(yearAvJcTemplate, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //280-273 av. J.-C.
                DateFinder(yearRangeAvJc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //218/217 av. J.-C.
                DateFinder(yearSlashYearAvJc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //'''2012 avril|juin'''
                DateFinder(
                    monthYearPipeMonth,
                    { _, matches -> HistoryDate(getPositiv(matches, 2), getMonth(matches, 1), 0) }),
                //6 et le 16 juillet
                DateFinder(
                    dayEtLeMonth,
                    { year, matches -> HistoryDate(year, getMonth(matches, 3), getPositiv(matches, 1)) }),
                //1-3 avril
                DateFinder(
                    dayMonthRange,
                    { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) }),
                //30 novembre
                DateFinder(
                    dayMonth,
                    { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) }),
                //749 av. J.-C.
                DateFinder(yearAvJc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //Automne (fr):
                DateFinder(
                    seasonPattern,
                    { year, matches ->
                        HistoryDate(
                            year, WikifetchRegexPatterns.getMonthNumberFromSeason(
                                matches[1]
                            ), 0
                        )
                    }),
                //octobre :
                DateFinder(
                    monthColon,
                    { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),
                //janvier 2004
                DateFinder(monthYear, { _, matches -> HistoryDate(getPositiv(matches, 2), getMonth(matches, 1), 0) }),
                DateFinder(yearRange, { _, matches -> HistoryDate(getPositiv(matches, 1), 0, 0) }),
                //Vers 930
                DateFinder(versYear, { _, matches -> HistoryDate(getPositiv(matches, 1), 0, 0) }),
                //'''1815  ou 1820'''
                DateFinder(yearOrYear, { _, matches -> HistoryDate(getPositiv(matches, 1), 0, 0) }),
                //'''2004 :'''
                DateFinder(yearQuotesColon, { _, matches -> HistoryDate(getPositiv(matches, 1), 0, 0) }),
            )
        )
    }

    /**
     * Italian patterns. Group numbers follow the order in which the pieces appear in each pattern,
     * so the forms that start with a year read the day from group 2 and the month from group 3.
     */
    private fun MonthFetcher.dateFetcherIT(): DateFetcher {
        val yearAc = "$YEAR_ISOLATE a\\.C\\."
        // Both years use plain YEAR_ISOLATE. The lambda negates only group 1, so "720-710 a.C."
        // gives -720.
        val yearRangeAc = "$YEAR_ISOLATE-$YEAR_ISOLATE a\\.C\\."
        val dayMonth = "$DAY_ISOLATE $MONTH_ISOLATED"

        // A BC year followed by a day and month in literal parentheses, as in "367 a.C. (7
        // agosto)". This gives HistoryDate(-367, month of agosto, 7).
        val yearAcParen = "$YEAR_ISOLATE a\\.C\\. \\($dayMonth\\)"
    //367 a.C. - Il 10 febbraio
        val yearAcIl = "$YEAR_ISOLATE a\\.C\\. - Il $dayMonth"

        // The "|" here is not escaped, so it acts as regex alternation: the whole pattern matches
        // either "day month" or the LEFT/RIGHT form. The lambda reads only groups 1 and 2.
        val dayMonthPipe = "$DAY_ISOLATE $MONTH_ISOLATED_LEFT|$DAY_ISOLATE_LEFT $MONTH_ISOLATED_RIGHT"
        // Matches a day range such as "13-14 Marzo". The lambda takes the first day from group 1
        // and the month from group 3.
        val dayRangeMonth = "$DAY_ISOLATE_LEFT-$DAY_ISOLATE_RIGHT $MONTH_ISOLATED_LEFT"
        // A month name at the start of the text, with no colon required.
        val startsWithMonth = WikifetchRegexPatterns.STARTS_WITH + MONTH_ISOLATED

        // The specific BC forms with a day come first, then the bare day-month forms, then the
        // year-only forms.
        return DateFetcher(
            listOf(
                //367 a.C. - Il 10 febbraio
                DateFinder(yearAcIl, { _, matches -> HistoryDate(negativYear(matches, 1), getMonth(matches, 3), getPositiv(matches, 2)) }),
                //367 a.C. (7 agosto)
                DateFinder(yearAcParen, { _, matches -> HistoryDate(negativYear(matches, 1), getMonth(matches, 3), getPositiv(matches, 2)) }),
                //8 aprile
                DateFinder("$DAY_ISOLATE $MONTH_ISOLATED", { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) }),
                //7 Agosto|Agosto 22
                DateFinder(dayMonthPipe, { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) }),
                //13-14 Marzo
                DateFinder(dayRangeMonth, { year, matches -> HistoryDate(year, getMonth(matches, 3), getPositiv(matches, 1)) }),
                //720-710 a.C.
                DateFinder(yearRangeAc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //720 a.C.
                DateFinder(yearAc, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //''div Innenteil 2-Italien       November:
                DateFinder(startsWithMonth, { year, matches -> HistoryDate(year, getMonth(matches, 1), 0) }),

                )
        )
    }

    /**
     * Russian patterns. Day-month is listed first, and every year-only form is negated.
     */
    private fun MonthFetcher.dateFetcherRU(): DateFetcher {
        val year = WikifetchRegexPatterns.YEAR_ISOLATE
        val yearDoNs = year + " до н\\. э\\."
        // The genitive "года" form with non-breaking spaces, as in "6 года до н. э.".
        val yearGodaDo = year + " года до\u00A0н\\.\u00A0э\\."
        val yearLetDo = year + " лет до\u00A0н\\.\u00A0э\\."
        val yearDoNashey = year + " до нашей эры"
        val yearDo = year + " до\u00A0н\\.\u00A0э\\."
        val yearGodDo = year + " год до\u00A0н\\.\u00A0э\\."
        // Joined by an em dash (—). Only the first year is read, and it is negated: "206—997"
        // gives -206.
        val yearRangeEm = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT + "—" + WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT
        // A hyphen range with ordinary spaces: "313-309 до н. э." gives -313.
        val yearDashYearDo = year + "-" + year + " до н\\. э\\."
        // Day then month, with the year supplied by the caller.
        val dayMonth = DAY_ISOLATE + " " + MONTH_ISOLATED
        // The list order puts dayMonth first, followed by the range form and then the single-year
        // suffix variants.
        return DateFetcher(
            listOf(
                DateFinder(dayMonth, { year, matches -> HistoryDate(year, getMonth(matches, 2), getPositiv(matches, 1)) }),

                //313-309 до н. э.
                DateFinder(yearDashYearDo, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //20 до н. э.
                DateFinder(yearDoNs, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //6 года до н. э.
                DateFinder(yearGodaDo, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //6 лет до н. э.
                DateFinder(yearLetDo, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //20 до нашей эры
                DateFinder(yearDoNashey, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //20 до н. э.
                DateFinder(yearDo, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),
                //20 год до н. э.
                DateFinder(yearGodDo, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),

                //206—997
                DateFinder(yearRangeEm, { _, matches -> HistoryDate(negativYear(matches, 1), 0, 0) }),

                )
        )
    }

    /**
     * Recomputes the shared month patterns and wikifunctions for this language, then builds a new
     * fetcher on a month fetcher of its own. The returned patterns are strings fixed at build time,
     * and its getMonth lambdas keep that month fetcher, so a later call for another language leaves
     * them as they are. Callers must not build fetchers for different languages concurrently.
     */
    @JvmStatic
    fun getDateFetcher(language: ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE): DateFetcher? {
        // The lowercased string form of the enum is the single key used for the month pattern,
        // WikiFunctions and MonthFetcher, so all three are built for the same language.
        val langCode = language.toString().lowercase()
        val monthPattern = WikifetchRegexPatterns.getMonthPattern(langCode)
        // The plain, left and right variants are all built from one month pattern. They are
        // reassigned before a builder runs, and a builder copies them into its regex strings right
        // away.
        MONTH_ISOLATED = WikifetchRegexPatterns.isolate(monthPattern)
        MONTH_ISOLATED_LEFT = WikifetchRegexPatterns.isolateLeft(monthPattern)
        MONTH_ISOLATED_RIGHT = WikifetchRegexPatterns.isolateRight(monthPattern)
        wikifunctions = WikiFunctions(langCode)
        // A new MonthFetcher is made on every call, and the builder's getMonth lambdas keep it.
        val monthFetcher = MonthFetcher(langCode)


        // The when expression must cover every LANGUAGE constant, so adding a constant needs a
        // branch here. For ALL the shared fields are still reassigned before null is returned.
        return when (language) {
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.ALL -> null
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.EN -> monthFetcher.dateFetcherEn()
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.DE -> monthFetcher.dateFetcherDe()
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.FR -> monthFetcher.dateFetcherFR()
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.ES -> monthFetcher.dateFetcherES()
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.IT -> monthFetcher.dateFetcherIT()
            ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE.RU -> monthFetcher.dateFetcherRU()
        }
    }

    /**
     * Converts the month name in the given group to its number, using the month fetcher that the
     * builder was called on.
     */
    private fun MonthFetcher.getMonth(matches: List<String>, group: Int) = getMonthasNumber(matches[group])
    /**
     * Strips dots, apostrophes and commas before parsing. "8." gives 8 and "1,200" gives 1200.
     * Text with no digits left, including an empty string, throws NumberFormatException, as does a
     * value too large for Int.
     */
    private fun getPositiv(matches: List<String>, group: Int) = matches[group].replace(".", "").replace("'", "")
        .replace(",", "").toInt()
    /**
     * Makes a year before the common era negative, so the captured "220" becomes -220.
     */
    private fun negativYear(matches: List<String>, group: Int) = -getPositiv(matches, group)
}
