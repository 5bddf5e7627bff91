/*
 * Turns a WikiText into displayable HTML for either the full or the quick text viewer.
 * loadWikiText picks the path by text type: event, phase, map and online texts go through
 * getWikiText, which fills empty sections from the online service, the database or, in the demo
 * case, FakeTextCreator, and then formats the selected section. Summaries get a section with
 * ready-made HTML instead. Formatted HTML is cached in the selected section's formattedText, and
 * formatting is skipped when that is already set. Image sizes depend on viewerType and on the
 * configured text size.
 */
package ixmetec.chronicbrowser.textviewer

import android.content.res.Resources
import android.util.Log

import kotlin.math.max
import kotlin.math.min

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.SourceType
import ixmetec.chronicbrowser.database.DatabaseFunctions
import ixmetec.chronicbrowser.database.DatabaseService
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.images.ImageFetcher
import ixmetec.chronicbrowser.images.WebImageType
import ixmetec.chronicbrowser.model.SummaryEvent
import ixmetec.chronicbrowser.options.TextViewerOptions
import ixmetec.chronicbrowser.update.OnlineChecker
import ixmetec.chronicbrowser.version.VersionService
import ixmetec.library.Layouts

class WikiTextLoader(
    private var appProperties: AppProperties,
    private var databaseFunctions: DatabaseFunctions,
    private var viewerType: ViewerType,
    private var resources: Resources,
    private var textViewerOptions: TextViewerOptions
) {

    enum class ViewerType {
        TEXTVIEWER, QUICKTEXTVIEWER
    }

    /**
     * Checked once when the loader is created, so later connectivity changes are not seen by this
     * instance.
     */
    private var isOnline = OnlineChecker.isOnline()
    private var sourceType: SourceType = appProperties.sourceType
    private val wikiTextCreatorForOnline = WikiTextForOnlineService(appProperties.appLanguage)
    private val wikiTextFunctions = WikiTextFunctions()
    /**
     * Halves the pixel sizes used in the quick viewer.
     */
    private val magicFactor = 2

    private val TAG = "WikiTextLoader"

    /**
     * Text size in pixels; it is the base for normal-viewer image sizes.
     */
    private val defaultTextSize = resources.getDimension(R.dimen.textviewer_textsize)


    /**
     * Formats only the selected section, and only when it has no cached HTML.
     */
    private fun formatIfNeeded(wikiText: WikiText) {
        val sectionIndex = wikiText.selectedSectionIndex
        if (!isTextAlreadyFormatted(wikiText, sectionIndex)) {
            formatText(wikiText.wikiId, wikiText, sectionIndex)
        }
    }


    private fun formatText(wikiId: String, wikiText: WikiText, selectedIndex: Int) {

        val webImageLoader = ImageFetcher.getInstance()

        val picturePath =
            webImageLoader.getPicturePathForHTML(wikiId, false, WebImageType.NORMAL)
        // The page starts with the meta tag and the entity's main picture, laid out differently
        // for the quick viewer.
        var firstPicturePart = HtmlManipulator.getMetaTag()
        firstPicturePart += if (viewerType == ViewerType.QUICKTEXTVIEWER) {
            HtmlManipulator
                .getFirstPictureInQuickTextViewerasHtml(
                    picturePath,
                    getMainImageSize()
                )

        } else {
            HtmlManipulator
                .getFirstPictureasHtml(
                    picturePath,
                    getMainImageSize()
                )

        }

        // Empty when the selected index is past the last section.
        val text = getSectionText(wikiText, selectedIndex)

        HtmlManipulator.modifyWikiSectionNames(wikiText)
        val htmlString: String
        // Old-style wiki tags need the wikiId and the section index for conversion; newer texts
        // need only the language.
        if (wikiText.textVersionType == WikiTextVersionType.OLD_WIKITAGS) {
            val modifiedText =
                wikiTextFunctions.modifyWikiText(wikiId, text, TextType.EVENTTEXT, selectedIndex.toString(), appProperties.appLanguage)
            htmlString =
                HtmlManipulator.generatePicturesAndLinks(modifiedText, appProperties, getImageSize())
        } else {
            val modifiedText =
                wikiTextFunctions.modifyWikiTextNewWikiTags(text, appProperties.appLanguage)
            htmlString = HtmlManipulator.generatePicturesAndLinks(modifiedText, appProperties, getImageSize())
        }

        // Bold conversion runs over the picture prefix as well as the body.
        val htmlStringWithBoldText =
            WikiTextFunctions.replaceWikiTagsToBoldText(
                firstPicturePart + htmlString
            )

        val wikiSection = wikiText.getSection(selectedIndex)


        // Without body text no HTML is stored, not even the picture, so the section stays
        // unformatted and formatIfNeeded will try again on the next load.
        if (htmlString.isEmpty()) wikiSection.formattedText = ""
        else wikiSection.formattedText = htmlStringWithBoldText


    }

    private fun getImageMainSize(): Int {
        // A 20 px text size gives 90 px, which is then scaled by the user's text size factor (a
        // factor of 1.5 gives 135).
        return ((defaultTextSize * 4.5).toInt() * textViewerOptions.textSize.sizeFactor).toInt()
    }

    /**
     * The quick viewer uses half a centimetre (160 px/cm gives 80); otherwise the size is 3.5 text
     * heights (20 px gives 70).
     */
    private fun getImageSize(): Int =

        if (viewerType == ViewerType.QUICKTEXTVIEWER) Layouts.getPixelPerCm() / magicFactor
        else (defaultTextSize * 3.5).toInt()


    private fun getMainImageSize(): Int {

        return if (viewerType == ViewerType.QUICKTEXTVIEWER) {
            // With 160 px/cm and a 1080 px screen, the bounds are 160 and 240 and a third of the
            // width halved is 180. That value is clamped to 180 and halved again to 90.
            val lowerTreshold = Layouts.getPixelPerCm() * 2 / magicFactor
            val higherTreshold = Layouts.getPixelPerCm() * 3 / magicFactor
            val iScreenThirdWidth = Layouts.getiScreenWidth() / 3 / magicFactor
            val highestPicturePixels = min(iScreenThirdWidth, higherTreshold)
            val imageWidth = max(highestPicturePixels, lowerTreshold)

            imageWidth / magicFactor
        } else getImageMainSize()
    }

    private fun getSectionText(wikiText: WikiText, section: Int): String {


        var text = ""
        if (wikiText.wikisections.size > section) text =
            wikiText.getSection(section).wikitext

        return text

    }


    /**
     * In the demo case a new fake WikiText replaces the given one and is not formatted here.
     * Otherwise a section with ready HTML is appended, so no formatting step is needed.
     */
    private fun getSummaryText(wikiText: WikiText, year: String, month: String): WikiText {
        return if (isDemoCase(wikiText)) {
            val historyEntity = wikiText.historyEntity
            FakeTextCreator.getWikiText(historyEntity)
        } else {
            val summarySection = WikiSection()
            summarySection.formattedText = wikiTextFunctions
                .getSummaryHtml(year, month, appProperties, getImageSize())
            wikiText.addSection(summarySection)

            wikiText
        }
    }


    private fun getWikiText(
        wikiText: WikiText,
        fetchOnline: Boolean
    ): WikiText {


        // Sections are loaded only when none exist; a WikiText that already has sections is
        // reused.
        if (wikiText.wikisections.size == 0) {
            if (isDemoCase(wikiText)) {
                val historyEntity = wikiText.historyEntity
                val demoWikiText = FakeTextCreator.getWikiText(historyEntity)
                formatIfNeeded(demoWikiText)
                return demoWikiText

            }

            // Both sources add their sections to wikiText itself.
            if (fetchOnline)
                wikiTextCreatorForOnline.getSectionsForWikiText(wikiText)
            else databaseFunctions.loadWikiTexts(wikiText)
        }

        if (wikiText.wikisections.size > 0) {
            // Online sections can arrive without text, so the selected one is fetched on demand.
            if (fetchOnline) {
                val wikitext =
                    wikiText.getSection(wikiText.selectedSectionIndex).wikitext
                if (wikitext.isEmpty()) wikiTextCreatorForOnline.fetchWikiTextForSelectedSection(
                    wikiText
                )
            }
            formatIfNeeded(wikiText)
        }
        Log.i(TAG, "getWikiText end: ")
        return wikiText
    }

    private fun isDemoCase(wikiText: WikiText): Boolean {
        // True only for the demo version when the entity lies outside the range the demo may show.
        return VersionService.isDemoVersion() && !VersionService.isInDemoRange(wikiText.historyEntity)
    }

    private fun isTextAlreadyFormatted(wikiText: WikiText, selectedSection: Int): Boolean {
        return wikiText.getSection(selectedSection).formattedText.isNotEmpty()
    }

    fun loadWikiText(wikiText: WikiText): WikiText? {
        // Online loading needs both the online source setting and a connection;
        // WIKIPEDIAONLINETEXT below ignores the setting and needs only a connection.
        val useOnline = sourceType == SourceType.ONLINE && isOnline

        return when (wikiText.textType) {
            TextType.EVENTTEXT -> {
                getWikiText(wikiText, useOnline)
            }
            TextType.PHASETEXT -> getWikiText(wikiText, useOnline)
            TextType.WIKIPEDIAONLINETEXT -> getWikiText(wikiText, isOnline)
            TextType.SUMMARY -> {
                // Without the summaryevents table no summary can be built, so null is returned.
                if (DatabaseFunctions.tableexists("summaryevents", DatabaseService.getConnectionRead())) {
                    val date: HistoryDate = wikiText.historyEntity.date
                    getSummaryText(wikiText, date.year.toString(), date.month.toString())
                } else null

            }
            TextType.SUMMARYEVENT -> {
                val historyEntity = wikiText.historyEntity

                // The event's own text becomes the single section's wiki text and its title the
                // section label; any other entity type gives null.
                if (historyEntity is SummaryEvent) {
                    val summaryEvent = historyEntity
                    wikiText.addSection(
                        WikiSection(
                            summaryEvent.wikiId,
                            summaryEvent.text,
                            "",
                            summaryEvent.title,
                            0,
                            0
                        )
                    )

                    formatIfNeeded(wikiText)

                    wikiText
                }
                else null
            }

            TextType.MAPTHEME -> getWikiText(wikiText, useOnline)
            // Unknown types load nothing.
            TextType.UNKNOWN -> null
        }


    }


}
