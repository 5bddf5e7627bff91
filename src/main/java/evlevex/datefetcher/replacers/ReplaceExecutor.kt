/*
 * Applies a mutable, ordered chain of Replacers to a line, each taking the previous one's output;
 * with an empty chain the line comes back unchanged.
 */
package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class ReplaceExecutor() {

    constructor(defaultPreReplacers: List<Replacer>) : this() {
        replacers.addAll( defaultPreReplacers)
}

    var replacers = mutableListOf<Replacer>()
    fun doReplace(line: String): String{
        var result = line
        replacers.forEach {
            result = it.replace(result)
        }
        return result
    }
}
