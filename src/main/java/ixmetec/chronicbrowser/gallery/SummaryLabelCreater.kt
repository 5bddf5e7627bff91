/*
 * Builds short two-part labels for OVERVIEW events from the event's wiki id, year and month, using
 * rules chosen per language. createLabel returns null for other event types. getmod dispatches on
 * the language code and throws for anything outside en, es, fr, it, de and ru. Each language
 * method tests wiki-id substrings in a fixed order, so the first match wins. Without a match,
 * years after 1888 get a short month name and earlier years go to getYearStringWithBc. Numbers are
 * shown unsigned through positiv, with the era carried in the label text.
 */
package ixmetec.chronicbrowser.gallery

import kotlin.math.abs

import ixmetec.chronicbrowser.database.DatabaseFunctions
import ixmetec.chronicbrowser.historydate.DateFormatterService
import ixmetec.chronicbrowser.model.Event
import ixmetec.chronicbrowser.model.EventType

class SummaryLabelCreater(
    val databaseFunctions: DatabaseFunctions,
    val language: String,
    val dateFormatterService: DateFormatterService
) {


    /**
     * -44 gives "44" with the bc text, 0 also gets the bc text, 150 gives "150" with the ad text,
     * and 300 or later gets an empty sub label, so onlyYear is true.
     */
    private fun getYearStringWithBc(year: Int): SummaryLabel {
        return if (year < 0) {
            SummaryLabel(abs(year).toString(), dateFormatterService.bc, true)
        } else if (year == 0) {
            SummaryLabel(abs(year).toString(), dateFormatterService.bc, true)
        } else if (year < 300) {
            SummaryLabel(year.toString(), dateFormatterService.ad, true)
        } else {
            SummaryLabel(
                year.toString(),
                "",
                true
            )
        }
    }

    /**
     * Only OVERVIEW events get a label; the class's language field picks the rule set.
     */
    fun createLabel(event: Event): SummaryLabel? {

        if (event.eventType == EventType.OVERVIEW) {

            val year = event.year

            val wikiId = event.wikiId

            return getmod(wikiId, year, event.month, language)

        }



        return null
    }

    /**
     * The language argument, not the field, selects the rules; an unlisted code throws
     * IllegalStateException.
     */
    fun getmod(wikiid: String, year: Int, month: Int, language: String): SummaryLabel? {
        return when (language) {
            "en" -> {
                getmodEN(wikiid, year, month)
            }

            "es" -> {
                getmodES(wikiid, year, month)
            }

            "fr" -> {
                getmodFR(wikiid, year, month)
            }

            "it" -> {
                getmodIT(wikiid, year, month)
            }

            "de" -> {
                getmodDE(wikiid, year, month)
            }

            "ru" -> {
                getmodRU(wikiid, year, month)
            }

            else -> {
                throw IllegalStateException("Language not found!")
            }
        }


    }

    /**
     * Integer division truncates toward zero, so year -2500 becomes -2 and then "2". The
     * millennium test runs before the century test.
     */
    fun getmodDE(wikiId: String, year: Int, month: Int): SummaryLabel {

        return when {
            wikiId.contains("Jahrtausend_v._Chr.") -> {
                SummaryLabel(positiv(year / 1000),"Jahrt. v. Chr." ,true)

            }
            wikiId.contains("Jahrhundert_v._Chr.") ->
                SummaryLabel(positiv(year / 100),"Jahrh. v. Chr." ,true)
            // Example: 1914 gives main label "1914" and the short name dateFormatterService
            // returns for the month as sub label.
            year > 1888 -> {
                SummaryLabel(positiv(year)
                    ,dateFormatterService.getMonthShort(month) ,true )
            }
            else -> {
                getYearStringWithBc(year)
            }

        }


    }

    fun getmodEN(wikiId: String, year: Int, month: Int): SummaryLabel {

        return when {
            wikiId.contains("_millennium_BC") -> {
                SummaryLabel(positiv(year / 1000),"Millennium BC" ,true)
            }
            wikiId.contains("_century_BC") ->
                SummaryLabel(positiv(year / 100),"Century BC" ,true)
            // Decade ids put the whole text in the main label, so -450 gives "450s BC" with an
            // empty sub label.
            wikiId.contains("s_BC") -> {
                SummaryLabel(positiv(year)+"s BC"
                    ,"",true )
            }
            year > 1888 -> {
                SummaryLabel(positiv(year)
                    ,dateFormatterService.getMonthShort(month) ,true )
            }
            else -> {
                getYearStringWithBc(year)
            }

        }


    }

    /**
     * "Siglo" and "Años" labels swap the parts: the word goes first and the number second, with
     * firstBig false. A year of 1500 with a "Siglo_" id gives "Siglo" and "15".
     */
    fun getmodES(wikiId: String, year: Int, month: Int): SummaryLabel {

        return when {
            wikiId.contains("milenio_a._C.") -> {
                SummaryLabel(positiv(year / 1000),"Milenio a. C." ,true)
            }
            wikiId.contains("Siglo_") ->
                SummaryLabel("Siglo", positiv(year / 100),false)
            wikiId.contains("Años_") ->
                SummaryLabel("Años", positiv(year),false)
            year > 1888 -> {
                SummaryLabel(positiv(year)
                    ,dateFormatterService.getMonthShort(month) ,true )
            }
            else -> {
                getYearStringWithBc(year)
            }

        }


    }

    fun getmodFR(wikiId: String, year: Int, month: Int): SummaryLabel {

        return when {
            wikiId.contains("_millénaire_av._J.-C.") -> {
                SummaryLabel(positiv(year / 1000),"Millénaire av. J.-C." ,true)
            }
            wikiId.contains("_siècle_av._J.-C.") ->
                SummaryLabel(positiv(year / 100)," Siècle av. J.-C." ,true)
            // Unlike the Italian decade rule, the full year is kept here, so 1960 stays "1960".
            wikiId.contains("Années_") ->
                SummaryLabel("Années", positiv(year),false)
            year > 1888 -> {
                SummaryLabel(positiv(year)
                    ,dateFormatterService.getMonthShort(month) ,true )
            }
            else -> {
                getYearStringWithBc(year)
            }

        }


    }

    /**
     * Maps a wiki id to 1000 for millennium ids, 10 for "Anni_" ids and 1 for anything else.
     */
    fun getmodIT(wikiId: String):Int{

        return when {
            wikiId.contains("_millennio_a.C.") -> {
                1000
            }
            wikiId.contains("Anni_"
            ) -> {
                10
            }
            else -> {
                1
            }

        }

    }

    fun getmodIT(wikiId: String, year: Int, month: Int): SummaryLabel {

        return when {
            wikiId.contains("_millennio_a.C.") -> {
                SummaryLabel(positiv(year / 1000),"Millennio a.C." ,true)
            }
            // The BC century test has to come first, because "_secolo" also matches BC ids.
            wikiId.contains("_secolo_a.C.") ->
                SummaryLabel(positiv(year / 100)," secolo a.C." ,true)
            wikiId.contains("_secolo") ->
                SummaryLabel("Secolo", positiv(year / 100),false)
            // Decade years are divided by 10, so 1960 gives "196" after "Anni".
            wikiId.contains("Anni_") ->
                SummaryLabel("Anni", positiv(year / 10),false)
            year > 1888 -> {
                SummaryLabel(positiv(year)
                    ,dateFormatterService.getMonthShort(month) ,true )
            }
            else -> {
                getYearStringWithBc(year)
            }

        }


    }

    /**
     * The only language method that can return null: it does so when no id matches and the year is
     * 1888 or earlier.
     */
    fun getmodRU(wikiId: String, year: Int, month : Int): SummaryLabel? {

        return when {
            wikiId.contains("-е_тысячелетие_до_н._э.") -> {
                SummaryLabel(positiv(year / 1000),"-е тыс. до н. э." ,true)
            }
            wikiId.contains("_век_до_н._э.") ->
                SummaryLabel(positiv(year / 100),"век до н. э." ,true)
            wikiId.contains("-е_годы_до_н._э.") ->
                SummaryLabel(positiv(year),"-е годы до н. э." ,true)
            // Both BC ids contain "_год", so these tests must come before the plain "_год" ones.
            // Example: 150 with a "_год" id gives "150" and " н. э.", while 1500 gives "1500" and
            // an empty sub label.
            wikiId.contains("_год_до_н._э.") ->
                SummaryLabel(positiv(year),"год до н. э." ,true)
            wikiId.contains("_год") && year < 300 ->
                SummaryLabel(positiv(year / 1),
                    " н. э." ,true)
            wikiId.contains("_год") && year <= 1888 ->
                SummaryLabel(positiv(year / 1),
                    "" ,true)
            year > 1888 -> {
                SummaryLabel(positiv(year)
                    ,dateFormatterService.getMonthShort(month) ,true )
            }
            else -> {
                null
            }

        }


    }

    /**
     * Drops the sign, so -44 becomes "44"; the era comes from the sub label text.
     */
    fun positiv(year: Int): String {
        return abs(year).toString()
    }
}
