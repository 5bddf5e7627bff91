/*
 * Tries each DateFinder in list order against a line and returns the first non-null match, or null
 * when none matches or the list is empty.
 */
package evlevex.datefetcher

import ixmetec.chronicbrowser.summaryeventsfetcher.DateFinderPattern
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig

class DateFetcher(var dateFinders : List<DateFinder>){
    fun findDate(year:Int,yearWikiTemplateConfig: YearWikiTemplateConfig,line:String):DateFinderPattern?{
        dateFinders.forEach {
            val fetchedDate = it.fetchDate(year,yearWikiTemplateConfig,line)
            if(fetchedDate != null){
                return fetchedDate
            }
        }
        return null
    }
}
