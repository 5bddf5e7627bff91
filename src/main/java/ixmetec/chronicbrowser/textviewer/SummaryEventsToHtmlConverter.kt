/*
 * Renders summary events as HTML grouped by category, each category getting an H3 heading followed
 * by its events' texts, one per line. The whole string is then passed through HtmlManipulator to
 * insert pictures and links at imageSizeInText.
 */
package ixmetec.chronicbrowser.textviewer

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.model.SummaryEvent

class SummaryEventsToHtmlConverter(
    var appProperties: AppProperties,
    var imageSizeInText: Int
) {

    private fun createCategory(cat: String, list: List<SummaryEvent>): String {
        var html = "<H3>$cat</H3><br>"
        for (i in list) {
            html += i.text + "<br>"
        }
        return html
    }


    fun convert(summaryEvents: List<SummaryEvent>): String {
        val retStringBuilder = StringBuilder()
        // mutableMapOf keeps insertion order, so categories appear in order of first occurrence:
        // events A(x), B(y), C(x) render as x: A, C and then y: B.
        val categories = mutableMapOf<String, MutableList<SummaryEvent>>()
        for (summaryEvent in summaryEvents) {
            val cat = summaryEvent.category
            var catList = categories[cat]
            if (catList == null) {
                catList = ArrayList()
                categories[cat] = catList!!
            }
            catList!!.add(summaryEvent)
        }

        for (cat in categories)
            retStringBuilder.append(
                createCategory(
                    cat.key,
                    cat.value
                )
            )

        // An empty list still goes through generatePicturesAndLinks, as an empty string.
        val retString = retStringBuilder.toString()
        return HtmlManipulator.generatePicturesAndLinks(retString, appProperties, imageSizeInText)
    }
}
