/*
 * Finds regions of text bounded by a start tag and an end tag, including nested ones.
 * getStringWithTags escapes both tags through escapeRegexChars, merges their matches sorted by
 * position and pairs each end tag with the latest unclosed start tag, as a stack would. Regions
 * come back in the order of their start tags, so an outer region comes before those nested inside
 * it. The escape list is mutable shared state: replacing it through the setter changes how all
 * later calls escape tags.
 */
package evlevex.datefetcher.replacers

class WikiParserUtils {
    companion object {

        private var REGEX_CHARACTERS = ".,+,*,?,^,\$,(,),[,],{,},|".split(",").toList()

        fun getREGEX_CHARACTERS(): List<String> {
            return REGEX_CHARACTERS
        }
        fun setREGEX_CHARACTERS(l: List<String>) {
            REGEX_CHARACTERS = l
        }

        fun escapeRegexChars(value: String): String {
            var result = value
            REGEX_CHARACTERS.forEach {
                result = result.replace(it,"\\$it")
            }
            return result
        }

        fun getStringWithTags(
            text: String,
            tagStart: String,
            tagEnd: String
        ): List<String> {
            val positions = mutableListOf<StartEndIndex>()
            val regexStart = escapeRegexChars(tagStart).toRegex()
            val regexEnd = escapeRegexChars(tagEnd).toRegex()
            var idx = 0
            val indPositions = mutableListOf<Int>()
            val sequenceTagsStart =
                regexStart.findAll( text)
                    .plus(regexEnd.findAll( text))
            // For "[[a [[b]] c]]" the starts at 0 and 4 are followed by the end at 7, which closes
            // 4 with end 8, and the end at 11, which closes 0 with end 12, giving "[[a [[b]] c]]"
            // and "[[b]]".
            val sortedSequence = sequenceTagsStart.sortedBy { it.range.first }
            sortedSequence.forEach { innerMatchResults ->
                val tag = innerMatchResults.value
                if (tag == tagStart) {
                    positions.add(
                        StartEndIndex(
                            innerMatchResults.range.first,
                            0
                        )
                    )
                    indPositions.add(idx)
                    idx += 1
                } else {
                    // An end tag with no open start tag is ignored.
                    if (tag == tagEnd && indPositions.isNotEmpty()) {
                        val newInx = indPositions.last()
                        indPositions.removeAt(indPositions.size - 1)
                        // end holds the index of the closing tag's last character, so the
                        // substring below, which runs to end + 1, includes the whole closing tag.
                        if (innerMatchResults.range.last > positions[newInx].start) {
                            positions[newInx].end = innerMatchResults.range.last
                        } else {
                            // an end tag not after its start tag leaves an empty range
                            positions[newInx].end = positions[newInx].start
                        }
                    }
                }
            }
            val result = mutableListOf<String>()

            positions.forEach {
                // Start tags never closed keep end 0 and are dropped here, as are empty ranges.
                if (it.start < it.end) {
                    val s = text.substring(it.start, it.end + 1)
                    result.add(s)
                }
            }
            return result
        }
    }

    class StartEndIndex(var start: Int, var end: Int)
}
