/*
 * Extracts a date from one line: a regex collects match groups, a converter turns them and the
 * default year into a HistoryDate, and the result is kept only if its year lies in a window next
 * to the default year. For negative default years, a check on absolute values, a window widened by
 * modulo and a retry with the found year's sign flipped give a match further chances.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import java.util.regex.Pattern
import kotlin.math.abs
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.summaryeventsfetcher.DateFinderPattern
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig

class DateFinder @JvmOverloads constructor(val regex:String, val  converter: BiFunction<Int,List<String>,HistoryDate>, val id:String = "") {
    private fun dateAllowed(defaultYear: Int, yearWikiTemplateConfig: YearWikiTemplateConfig, foundDate: HistoryDate):Boolean{
        val allowedYearAbsoluteRange = getAllowedYearAbsoluteRange(defaultYear,yearWikiTemplateConfig)
        if (foundDate.year >= allowedYearAbsoluteRange.from && foundDate.year <= allowedYearAbsoluteRange.to){
            return true
        }
        //BC Date
        if(defaultYear < 0){
            val maxYearAbs = abs(allowedYearAbsoluteRange.from)
            val minYearAbs = abs(allowedYearAbsoluteRange.to)
            val foundDateAbs = abs(foundDate.year)
            if(foundDateAbs >= maxYearAbs && foundDateAbs <= minYearAbs){
                return true
            }
        }
        // With modulo 100, the window -500..-400 widens to -600..-300.
        if(defaultYear < 0 && yearWikiTemplateConfig.modulo >= 10){
            val min = allowedYearAbsoluteRange.from - yearWikiTemplateConfig.modulo
            val max = allowedYearAbsoluteRange.to + yearWikiTemplateConfig.modulo
            if(foundDate.year in min..max){
                return true
            }
        }
        return false
    }
    /**
     * For defaultYear 1900 and modulo 10 the window is 1890..1900; for -500 and modulo 100 it is
     * -500..-400.
     */
    private fun getAllowedYearAbsoluteRange(defaultYear: Int, yearWikiTemplateConfig: YearWikiTemplateConfig) :YearWikiId.FromToYear{
        return if(defaultYear < 0) {
            YearWikiId.FromToYear(defaultYear,defaultYear + yearWikiTemplateConfig.modulo)
        }else {
            YearWikiId.FromToYear(defaultYear - yearWikiTemplateConfig.modulo,defaultYear)
        }
    }
    private fun getMatches(regex:String,line:String):List<String>{
        val r = Pattern.compile(regex)
        val m = r.matcher(line)
        val matches = ArrayList<String>()
        while (m.find()) {
            // Group 0 is the whole match, so matches[0] is the first full match text; groups that
            // did not take part are skipped, so list positions can shift.
            for (i in 0..m.groupCount()) {
                m.group(i)?.let { matches.add(it) }
            }
        }
        return matches
    }

    fun fetchDate(defaultYear: Int, yearWikiTemplateConfig: YearWikiTemplateConfig, line: String): DateFinderPattern? {
        val matches = getMatches(regex,line)
        return if (matches.isEmpty()){
            null
        } else {
            // The converter receives every group of every match in order, not just those of the
            // first match.
            val foundDate = converter.apply(defaultYear, matches)
            if (dateAllowed(defaultYear,yearWikiTemplateConfig,foundDate)){
                DateFinderPattern(foundDate,matches[0],true,regex)
            } else {
                // Retry with the found year taken as BC
                if(defaultYear < 0 && foundDate.year > 0) {
                    val positiveYear = HistoryDate(foundDate)
                    positiveYear.year = -positiveYear.year
                    if (dateAllowed(defaultYear,yearWikiTemplateConfig,positiveYear)){
                        return DateFinderPattern(positiveYear,matches[0],true,regex)
                    }
                }
                return null
            }
        }
    }
}
