/*
 * Deletes [[...]] blocks that open with a run of Latin or Cyrillic letters followed by a colon,
 * such as [[Category:X]], while keeping plain links and blocks that start with [[re:; null input
 * returns null.
 */
package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class WikiBrackedReplacer() : Replacer {

    override fun replace(line: String?): String? {
        if (line != null) {
            var result: String = line
            val brackets = WikiParserUtils.getStringWithTags(line,"[[","]]")

            val regex = "\\[\\[(?:[a-zA-Z]|\\p{InCyrillic})*:".toRegex()
            brackets.forEach {
                val result1 = regex.find(it)
                if (!it.startsWith("[[re:")) {
                    if (result1 != null) {
                        // find can hit a nested prefixed block further inside, so only a match at
                        // the very start removes this block.
                        if ( it.startsWith( result1.value )) {
                            result = result.replace(it, "")
                        }
                    }
                }
            }
            return result
        }
        return null
    }
}
