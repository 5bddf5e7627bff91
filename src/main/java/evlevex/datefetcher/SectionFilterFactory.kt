/*
 * Builds per-language predicates that pick which wiki sections to keep. getFilter fetches the
 * language's excluder once and captures it in the returned lambda, which passes each section and
 * Int to one of two private checks. English uses a check with a special case for 2020, and every
 * other language uses the default check.
 */
package evlevex.datefetcher

import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.wikifetching.Wikisection

object SectionFilterFactory {
    /**
     * Predicate that answers false for every string.
     */
    val falseAnyway: (String)->Boolean={false}
    @JvmStatic
    fun getFilter(language: LANGUAGE): (Wikisection, Int) -> Boolean {
        // Fetched once per getFilter call and shared by every call of the returned lambda.
        val excludedSections = SectionExcluderFactory.getExcluder(language)
        return when (language) {
            LANGUAGE.EN -> { wikiSection, i ->
                getSectionFilterEN(wikiSection, i, excludedSections)
            }
            LANGUAGE.DE, LANGUAGE.FR -> { wikiSection, i ->
                getSectionFilterDefault(wikiSection, i, excludedSections)
            }
            LANGUAGE.IT -> { wikiSection, i ->
                getSectionFilterDefault(wikiSection, i, excludedSections)
            }
            LANGUAGE.RU -> { wikiSection, i ->
                getSectionFilterDefault(wikiSection, i, excludedSections)
            }
            LANGUAGE.ES -> { wikiSection, i ->
                getSectionFilterDefault(wikiSection, i, excludedSections)
            }
            else -> { wikiSection, i ->
                getSectionFilterDefault(wikiSection, i, excludedSections)
            }
        }
    }

    private fun getSectionFilterDefault(wikiSection: Wikisection, year: Int, excludedSections: (String) -> Boolean): Boolean {

        // Sections at other levels never reach the excluder because && short-circuits; a level-2
        // section with a null title makes the !! throw.
        return wikiSection.level == 2 &&
            !excludedSections(wikiSection.title!!)
    }
    private fun getSectionFilterEN(wikiSection: Wikisection, year: Int, excludedSections: (String) -> Boolean): Boolean {
        // The 2020 page is matched by section number and its titles are renamed
        if (year==2020) {
            val sectionNumber = wikiSection.sectionNumber
            // Ranges are inclusive, so section 3 is renamed "Events", 20 "Deaths" and 27 "Nobel
            // Prizes", and numbers 13, 14, 0 and anything above 27 return false. The new title is
            // written into the passed section itself, so callers see it after filtering.
            val isDeath = sectionNumber in 15..26
            val isNobel = sectionNumber == 27
            val isEvent = sectionNumber in 1..12
            if (isEvent) {
                wikiSection.title = "Events"
                return true
            }
            if (isDeath) {
                wikiSection.title = "Deaths"
                return true
            }
            if (isNobel) {
                wikiSection.title = "Nobel Prizes"
                return true
            }
            return isEvent || isDeath || isNobel
        }
        return wikiSection.level == 2 &&
            !excludedSections(wikiSection.title!!)
    }

}
