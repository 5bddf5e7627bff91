/*
 * Generates repeatable placeholder text made of question-mark words. It is seeded from a day id,
 * or from an entity's date and title, so the same input always yields the same text. Words become
 * sentences, sentences become paragraphs closed by "<br><br>", and paragraphs become summaries or
 * the sections of a demo WikiText. Every helper draws from one shared Random, so the order of
 * calls fixes the output: reordering or adding a draw changes all text after it.
 */
package ixmetec.chronicbrowser.textviewer

import java.util.Random

import kotlin.jvm.JvmStatic

import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.HistoryEntity

object FakeTextCreator {

    /**
     * nextInt excludes its bound but the loop includes it, so this writes 1 to countSentenceMax
     * sentences. With a bound of 4, a draw of 3 gives four sentences, followed by a paragraph
     * break.
     */
    private fun createAbschnitt(random: Random, stringBuilder: StringBuilder, countSentenceMax: Int) {
        val line = random.nextInt(countSentenceMax)
        for (i in 0 .. line){
            createSentence(random, stringBuilder)
        }
        stringBuilder.append("<br><br>")
    }

    /**
     * Builds a label of 1 to 3 words, each at least four characters long; trim drops the trailing
     * space.
     */
    private fun createSectionText(random: Random): String {
        val line = random.nextInt(3)
        val sb = StringBuilder()
        for (i in 0 .. line) {
            sb.append(createWord(random, 4))
            sb.append(" ")
        }
        return sb.toString().trim()
    }

    /**
     * A draw of 3..17 plus the inclusive loop gives 4 to 18 words, separated by spaces except
     * after the last.
     */
    private fun createSentence(random: Random, stringBuilder: StringBuilder) {
        val maxWords = random.nextInt(15) + 3
        for (a in 0..maxWords) {
            stringBuilder.append(createWord(random))
            if (maxWords != a) stringBuilder.append(" ")
        }
        stringBuilder.append(". ")
    }

    /**
     * Writes 1 to 6 paragraphs of up to 10 sentences each.
     */
    private fun createText(random: Random, stringBuilder: StringBuilder) {
        val line = random.nextInt(6)
        for (i in 0 .. line) {
            createAbschnitt(random, stringBuilder, 10)
        }
    }

    /**
     * Short words have 2 to 6 characters (bound 5 plus minlength 2) and long ones 2 to 13. Only
     * long words can become a link-style "[[x|x]]" (1 in 30) or bold (1 in 16, when not a link).
     */
    private fun createWord(random: Random, minlength: Int = 2): String {
        val maxChars = if (random.nextInt(2) == 1) 12 else 5
        // The random draws always happen, so the seeded sequence does not depend on the word length
        val src = random.nextInt(30) == 15 && maxChars >= 8
        val head = random.nextInt(16) == 10 && maxChars >= 8
        val anzahl = random.nextInt(maxChars) + minlength
        var retChars = "?".repeat(anzahl)
        retChars = if (src) {
            "[[$retChars|$retChars]]"
        } else if (head) {
            "<b>$retChars</b>"
        } else retChars

        return retChars

    }

    @JvmStatic
    fun getSummaryEventText(historyDate: HistoryDate): String {
        // Seeding by dayId makes the text repeat for the same day; the result is one paragraph of
        // 1 to 4 sentences.
        val seed = historyDate.dayId
        val random = Random(seed.toLong())
        val stringBuilder = StringBuilder()
        createAbschnitt(random, stringBuilder, 4)
        return stringBuilder.toString()
    }

    @JvmStatic
    fun getSummaryText(historyDate: HistoryDate): String {
        val seed = historyDate.dayId
        val random = Random(seed.toLong())
        val stringBuilder = StringBuilder()
        // Gives 1 to 20 paragraphs, each of 1 to 4 sentences.
        val sentences = random.nextInt(20)
        for (i in 0..sentences) {
            createAbschnitt(random, stringBuilder, 4)
        }
        return stringBuilder.toString()
    }

    @JvmStatic
    fun getWikiText(historyEntity: HistoryEntity): WikiText {
        val wikiText = WikiText(historyEntity)
        wikiText.title = replaceCharsWithQuestionmark(historyEntity.title)

        // The seed mixes the date, the section count of the newly built WikiText and the title
        // length.
        val seed = historyEntity.date.dayId * wikiText.wikisections.size + historyEntity.title.length
        val random = Random(seed.toLong())
        // The draw of 1 to 4 plus the inclusive loop gives 2 to 5 sections; the first gets 0 as
        // its fifth constructor argument and the rest get 2.
        val anzSections = random.nextInt(4) + 1
        var title: String
        var html: String
        var sector: String
        for (i in 0..anzSections) {
            val testTitle = if ( i == 0 ) 0 else 2
            // For each section the body is drawn before the label, so the seeded sequence
            // alternates between them.
            html = fakeText(random)
            title = ""
            sector = createSectionText(random)
            wikiText.addSection(
                WikiSection(
                    historyEntity.wikiId,
                    html,
                    title,
                    sector,
                    testTitle,
                    i
                )
            )

        }
        // Marks the result as demo text and selects the first section.
        wikiText.selectedSectionIndex = 0
        wikiText.demoText = true
        return wikiText
    }

    @JvmStatic
    fun replaceCharsWithQuestionmark(inputText: String): String {
        // Keeps spaces and turns every other char into "?", so length and word breaks survive: "Ab
        // cd" becomes "?? ??".
        val stringBuilder = StringBuilder()
        for (i in inputText.indices) {
            if (inputText[i] == ' ') {
                stringBuilder.append(" ")
            } else stringBuilder.append("?")
        }
        return stringBuilder.toString()
    }

    fun fakeText(random: Random): String {
        val stringBuilder = StringBuilder()
        createText(random, stringBuilder)
        return stringBuilder.toString()
    }
}
