/*
 * Groups a pattern, a modulo and a fromYear to toYear range with an optional replacer and a
 * required yearConverter callback.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher

class YearWikiTemplateConfig(
    var pattern: String,
    var modulo: Int,
    var fromYear: Int,
    var toYear: Int,
    val replacer: ((Int, String) -> String)? = null,
    val yearConverter: (String, Int, Int) -> String
)
