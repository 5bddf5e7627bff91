/*
 * Maps a language to an ordered list of YearWikiTemplateConfig entries. Each entry pairs a
 * page-title pattern with a divider, two year bounds, an optional suffix rewriter and one of three
 * calculators that fill the pattern from a year. range selects the list by language and returns an
 * empty list for ALL. Each list getter builds new lists and lambdas on every access, so nothing is
 * cached between calls.
 */
package evlevex.datefetcher

import java.io.UnsupportedEncodingException
import kotlin.math.abs

import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig
import ixmetec.chronicbrowser.wikifetching.WikiFunctions

class WikiRanges(private val language: LANGUAGE) {
    /**
     * Fills %s with the absolute year divided by the divider using integer division. For example,
     * year -450 with "%s._Jahrhundert_v._Chr." and divider 100 gives "4._Jahrhundert_v._Chr.".
     */
    val numberCalculatorWithDivider: (String, Int, Int) -> String = { pat, year, divider -> String.format(pat, abs(year) / divider) }
    /**
     * Ignores the divider and inserts the absolute year, so -450 with "%s_v._Chr." gives
     * "450_v._Chr.".
     */
    val numberCalculator: (String, Int,Int) -> String = {pat, year,divider -> String.format(pat, abs(year)) }
    /**
     * Divides the same way as numberCalculatorWithDivider, then inserts whatever
     * WikiFunctions.romanNumerals returns for that quotient.
     */
    val romanCalculator: (String, Int,Int) -> String = {pat, year,divider ->
        String.format(
            pat,
            WikiFunctions.romanNumerals(abs(year)/divider)
        )
    }

    private val wikiRangesDE: List<YearWikiTemplateConfig>
        get() = listOf(
                YearWikiTemplateConfig(
                    "%s._Jahrtausend_v._Chr.", 1000, -1000000, -5200, null,numberCalculatorWithDivider),
                YearWikiTemplateConfig("%s._Jahrhundert_v._Chr.", 100, -5200, -400, null,numberCalculatorWithDivider),
                YearWikiTemplateConfig("%s_v._Chr.", 1, -400, 0, null,numberCalculator),
                YearWikiTemplateConfig("%s", 1, 0, 3000, null,numberCalculator)
        )
	
	private val wikiRangesEN: List<YearWikiTemplateConfig>
		get() {
			
			// Replaces the placeholder with the English ordinal suffix of the number
			val conjugator:(Int,String)-> String = {year:Int,origString:String ->
				
				val last=if (abs(year) % 100 in 11..13) 0 else year.toString().takeLast(1).toInt()
				origString.replace("_conjugator_",
						when(last){
							1->"st"
							2->"nd"
							3->"rd"
							else->"th"
						})
				
			}
			// Only the millennium and century entries carry the conjugator, matching the two
			// patterns that contain the _conjugator_ placeholder; the other entries pass null.
			return listOf(
					YearWikiTemplateConfig("%s_conjugator__millennium_BC", 1000, -1000000, -4000, conjugator,numberCalculatorWithDivider),
					YearWikiTemplateConfig("%s_conjugator__century_BC", 100, -4000, -1790, conjugator,numberCalculatorWithDivider),
					YearWikiTemplateConfig("%ss_BC", 10, -1790, -678, null,numberCalculator),
					YearWikiTemplateConfig("%s_BC", 1, -678, 0, null,numberCalculator),
					YearWikiTemplateConfig("AD_%s", 1, 0, 99, null,numberCalculator),
					YearWikiTemplateConfig("%s", 1, 99, 3000, null,numberCalculator)
			)
		}
	
    private val wikiRangesES: List<YearWikiTemplateConfig>
        get() = listOf(
                YearWikiTemplateConfig("%s_milenio_a._C.", 1000, -10000000, -3100, null,romanCalculator),
                YearWikiTemplateConfig("Siglo_%s_a._C.", 100, -3100, -770, null,romanCalculator),
                YearWikiTemplateConfig("Años_%s_a._C.", 10, -770, -400, null,numberCalculator),
                YearWikiTemplateConfig("%s_a._C.", 1, -400, 0, null,numberCalculator),
                YearWikiTemplateConfig("%s", 1, 0, 3000, null,numberCalculator)
        )

    private val wikiRangesFR: List<YearWikiTemplateConfig>
        get() = listOf(
                YearWikiTemplateConfig("%se_millénaire_av._J.-C.", 1000, -1000000, -3000, null,romanCalculator),
                YearWikiTemplateConfig("%se_siècle_av._J.-C.", 100, -3000, -2070, null,romanCalculator),
                YearWikiTemplateConfig("Années_%s_av._J.-C.", 10, -2070, -500, null,numberCalculator),
                YearWikiTemplateConfig("%s_av._J.-C.", 1, -500, 0, null,numberCalculator),
                YearWikiTemplateConfig("%s", 1, 0, 3000, null,numberCalculator)
        )

    /**
     * Around -800 the Italian list is split into short year and decade entries, including a decade
     * entry whose two bounds are both -800.
     */
    private val wikiRangesIT: List<YearWikiTemplateConfig>

        get() = listOf(
                YearWikiTemplateConfig("%s_millennio_a.C.", 1000, -1000000, -4000, null,romanCalculator),
                YearWikiTemplateConfig("%s_secolo_a.C.", 100, -4000, -930, null,romanCalculator),
                YearWikiTemplateConfig("Anni_%s_a.C.", 10, -930, -895, null,numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -895, -805, null,numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -803, -801, null,numberCalculator),
                YearWikiTemplateConfig("Anni_%s_a.C.", 10, -800, -800, null,numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -795, -636, null,numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -634, 0, null,numberCalculator),
                YearWikiTemplateConfig("%s", 1, 0, 3000, null,numberCalculator)
        )

    private val wikiRangesRU: List<YearWikiTemplateConfig>
        get() =
            listOf(
            YearWikiTemplateConfig("%s-е_тысячелетие_до_н._э.", 1000, -1000000, -4001, null,numberCalculatorWithDivider),
            YearWikiTemplateConfig("%s_век_до_н._э.", 100, -4000, -1220, null,romanCalculator),
            YearWikiTemplateConfig("%s-е_годы_до_н._э.", 10, -1220, -887, null,numberCalculator),
            YearWikiTemplateConfig("%s_год_до_н._э.", 1, -887, 0, null,numberCalculator),
            YearWikiTemplateConfig("%s_год", 1, 0, 3000, null,numberCalculator))
    /**
     * The when has no else branch, so it compiles only while every LANGUAGE constant is listed,
     * and a new constant needs its own branch here.
     */
    val range: List<YearWikiTemplateConfig>
        @Throws(UnsupportedEncodingException::class)
        get() = when (language) {
            LANGUAGE.DE -> wikiRangesDE
            LANGUAGE.EN -> wikiRangesEN
            LANGUAGE.ES -> wikiRangesES
            LANGUAGE.FR -> wikiRangesFR
            LANGUAGE.IT -> wikiRangesIT
            LANGUAGE.RU -> wikiRangesRU
            LANGUAGE.ALL -> emptyList()
        }
}
