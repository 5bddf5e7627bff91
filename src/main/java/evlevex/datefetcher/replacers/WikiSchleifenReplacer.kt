package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class WikiSchleifenReplacer : Replacer {


    var exceptionsNotReplace = listOf<String>("date", "formatnum")

    /**
     * Matches a "{{...}}" with no braces inside, unless its name begins with "date" or
     * "formatnum". Three passes remove nesting up to three levels deep.
     */
    var regex = "\\{\\{(?!(?:" + exceptionsNotReplace.joinToString("|") + "))((?!(\\}|\\{))(?s).)*\\}\\}"

    var regexFinder = RegexFinder(regex)

    var regexReplacer = RegexReplacer(regex, "")

    /**
     * Templates starting with these names are turned into "[[...]]" instead of removed, so their
     * text survives.
     */
    private val replaceWithBrackets = listOf<String>("souverain2", "souverain", "1er" ).map {
        "{{$it"
    }

    //exceptional case like {{souverain
    private fun replaceSchleifen(foundStrings: String): String {
        return foundStrings.replace("{{", "[[").replace("}}", "]]")
    }

    override fun replace(line: String): String {
        var result = line
        // Rewriting runs before each removal pass so these templates are not deleted, also once
        // the pass before has removed a template inside them.
        repeat(3) {
            regexFinder.find(result).forEach { findResult ->
                replaceWithBrackets.forEach {
                    if (findResult.startsWith(it)) {
                        result = result.replace(findResult, replaceSchleifen(findResult))
                    }
                }
            }
            result = regexReplacer.replace(result)
        }
        regexFinder.find(line)
        return result
    }

}
