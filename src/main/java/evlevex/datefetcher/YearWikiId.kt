/*
 * Turns a year into a wiki id string using the ordered template configs that WikiRanges builds for
 * the language. Configs are tried in list order and the first fitting one wins. getYearRange
 * checks only the inclusive range, while getCorrectWikiid also needs the year to be a multiple of
 * the config's modulo; both return null when nothing fits.
 */
package evlevex.datefetcher

import java.io.UnsupportedEncodingException
import kotlin.math.abs

import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig

class YearWikiId(language : LANGUAGE) {

    class FromToYear(val from: Int, val to: Int)

    val wikiRanges = WikiRanges(language)

    private fun getCorrectWikiId(year: Int, templateConfigs : List<YearWikiTemplateConfig>): String? {
        templateConfigs.forEach { wikifilter ->
            val fromYear = wikifilter.fromYear
            val toYear = wikifilter.toYear
            if (year <= toYear && fromYear <= year) {
                // A config whose range holds the year but whose modulo does not divide it is
                // skipped, and later configs are tried: with modulo 10, 1955 falls through while
                // 1950 is converted.
                if (year % wikifilter.modulo == 0) {
                    val result = wikifilter.yearConverter.invoke(wikifilter.pattern, year,  wikifilter.modulo)
                    val replacer = wikifilter.replacer
                    if (replacer != null) {
                        // The replacer gets abs(year) / modulo, so 1950 and -1950 with modulo 10
                        // both pass 195.
                        return replacer.invoke(abs(year) / wikifilter.modulo, result)
                    }
                    return result
                }
            }
        }
        return null
    }

    @Throws(UnsupportedEncodingException::class)
    fun getCorrectWikiid(year: Int): String? {
        return getCorrectWikiId(year, wikiRanges.range)
    }

    fun getYearRange(year: Int):  YearWikiTemplateConfig? {
        wikiRanges.range.forEach { wikifilter ->
            val fromYear = wikifilter.fromYear
            val toYear = wikifilter.toYear
            if (year <= toYear && fromYear <= year) {
                return wikifilter
            }
        }
        return null
    }
}
