/*
 * Maps a LANGUAGE to a predicate on section titles that returns true for sections to skip, while
 * ALL gets a predicate that never excludes. Most languages exclude a title that contains any
 * string from a fixed list, DE ignoring case.
 */
package evlevex.datefetcher

import kotlin.jvm.JvmStatic
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE

object SectionExcluderFactory {
    @JvmStatic
    fun getExcluder(language: LANGUAGE): (String) -> Boolean {
        return when(language){
            LANGUAGE.EN -> ::getENExcluder
            LANGUAGE.DE -> ::getDEExcluder
            LANGUAGE.FR -> ::getFRExcluder
            // Spanish excludes only the exact title Contexto, plus any title containing externos.
            LANGUAGE.ES -> { sectionTitle -> sectionTitle == "Contexto" || sectionTitle.contains("externos")}
            LANGUAGE.IT -> ::getITExcluder
            LANGUAGE.RU -> ::getRUExcluder
            LANGUAGE.ALL -> falseAnyway
        }
    }
    /**
     * Initialized when the object is created, so the ALL branch gets it even though it is declared
     * after getExcluder.
     */
    val falseAnyway = { _: String -> false }
    private fun getRUExcluder(sectionTitle: String): Boolean {
        val excludedTitles = arrayOf("??????????")
        return excludedTitles.filter { ex -> sectionTitle.contains(ex) }.isNotEmpty()
    }

    private fun getITExcluder(sectionTitle: String): Boolean {
        // Morti and Nati are matched as whole titles by array contains, so a longer title such as
        // Morti e nati is not caught here.
        val startsWith = arrayOf("Morti","Nati")
        return if(startsWith.contains(sectionTitle)){
            true
        } else {
            val excludedTitles = arrayOf("Calendario")
            excludedTitles.filter { ex -> sectionTitle.contains(ex) }.isNotEmpty()
        }
    }

    private fun getFRExcluder(sectionTitle: String): Boolean {
        val excludedTitles = arrayOf("utres calendriers","Voir aussi","Références","Lien externe","Liens","Notes et références")
        return excludedTitles.filter { ex -> sectionTitle.contains(ex) }.isNotEmpty()
    }

    internal fun getDEExcluder(sectionTitle: String): Boolean {
        val excludedTitles = arrayOf("Weblinks","Siehe auch")
        // Both sides are lowercased, so titles such as SIEHE AUCH or weblinks also match.
        return excludedTitles.filter { ex -> sectionTitle.toLowerCase().contains(ex.toLowerCase()) }.isNotEmpty()
    }
    internal fun getENExcluder(sectionTitle: String): Boolean {
        val excludedTitles = arrayOf("Bibliography","Decades and years","See also","Centuries")
        return excludedTitles.filter { ex -> sectionTitle.contains(ex) }.isNotEmpty()
    }
}
