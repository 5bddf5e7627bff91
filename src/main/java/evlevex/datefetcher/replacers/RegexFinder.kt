/*
 * Collects every substring of a line that matches the given regex, in match order, and returns an
 * empty list when nothing matches; the pattern is compiled again on each call.
 */
package evlevex.datefetcher.replacers

import java.util.regex.Pattern

class RegexFinder(val pattern : String) {

    private fun replaceOnce(line: String): List<String> {
        val resultList  = mutableListOf<String>()
        val p = Pattern.compile(pattern)
        val m = p.matcher(line)
        while (m.find()) {
            val findString = m.group(0)
            resultList.add( findString)
        }
        return resultList
    }

    fun find(line: String): List<String> {
            return replaceOnce(line)
    }
}
