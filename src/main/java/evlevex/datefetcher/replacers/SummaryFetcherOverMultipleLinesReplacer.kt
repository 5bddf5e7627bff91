/*
 * Cleans multi-line wiki text by running a fixed chain of replacers in list order: bullet spacing,
 * removal of HTML comments, galleries and ref tags, then removal of prefixed bracket blocks and
 * templates.
 */
package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class SummaryFetcherOverMultipleLinesReplacer {
    /**
     * The first entry turns "\n*Foo" into "\n* Foo" but leaves "\n* Foo" and "\n**" alone, because
     * the character after the asterisk must not be an asterisk, a caret or whitespace.
     */
    val regexReplacers = listOf<Replacer>(
        RegexReplacer( "\\n\\*([^*^\\s])",  "\n* $1"),
        RegexReplacer("<!--[\\s\\S]*?-->","",),
        RegexReplacer("<!--[\\s\\S]*?-->","",),
        RegexReplacer("<gallery>(?s).*?<\\/gallery>","",), //allways after comments!
        RegexReplacer("<ref((?!\\<).)*\\/>","",), //allways after comments!
        RegexReplacer("\\<ref(?s).*?ef\\>","",), //allways after comments!
        WikiBrackedReplacer(),
        WikiSchleifenReplacer()
    )

    fun replace(text: String): String {
        var result = text
        regexReplacers.forEach {
            result = it.replace(result)
        }
        return result
    }

}
