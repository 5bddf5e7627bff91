/*
 * Rewrites a line by putting a format string in place of each regex match, after filling its $1,
 * $2 placeholders from the match's capture groups; the whole pass can be repeated a set number of
 * times.
 */
package evlevex.datefetcher.replacers

import java.util.regex.Pattern

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class RegexReplacer @JvmOverloads constructor(var pattern : String,  var replaceStringFormat : String, val repeat : Int=1) : Replacer{
    private fun replaceOnce(line: String): String {
        val p = Pattern.compile(pattern)
        val m = p.matcher(line)
        var result = line
        while (m.find()) {
            val findString = m.group(0)
            var replaceString = replaceStringFormat
            for (i: Int in 0..m.groupCount()) {
                // Groups that took no part in the match are null, so their placeholder stays in
                // the output.
                if (i>0 && m.group(i) != null){
                    replaceString = replaceParameter(replaceString, i, m.group(i))
                }
            }
            // Literal replace over the whole current result swaps every occurrence of the matched
            // text, while matching keeps scanning the original line.
            result = result.replace(findString, replaceString)
        }
        return result
    }

    override fun replace(line: String): String {
        if (repeat == 1){
            return replaceOnce(line)
        }else{
            var result = line
            // A repeat below 1 runs no pass and returns the line unchanged.
            for (i : Int in 0 until  repeat){
                result =  replaceOnce(result)
            }
            return result
        }
    }

    fun replaceParameter(replaceStringFormat: String, i : Int, toReplace: String) : String{
        return replaceStringFormat.replace("$"+i,toReplace)
    }
}
