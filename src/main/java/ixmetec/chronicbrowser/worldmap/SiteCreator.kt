/*
 * Builds Site objects from raw field values. The symbol and the label-position code become enum
 * values, and the importance is derived from the site type. The title is measured in pixels with a
 * Paint sized from the site_default_text_size dimension resource. That Paint is created once in
 * init, so every createSite call reuses the same text size.
 */
package ixmetec.chronicbrowser.worldmap

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import ixmetec.chronicbrowser.R

class SiteCreator(resources: Resources) {

    private var measureSiteTextPaint: Paint? = null

    init {
        initSiteTextMeasure(resources)
    }

    fun createSite(
        sName: String,
        iYearfrom: Int,
        iYearto: Int,
        symbol: String,
        flong: Float,
        flat: Float,
        pointpixel: MapPoint,
        visibility: Float,
        sHistoryName: String,
        labelPos: String,
        wikiId: String
    ): Site {
        val site = Site()
        site.siteName = sName
        site.flat = flat
        site.flong = flong
        site.siteType = SiteType.getSiteType(symbol)
        site.yearFrom = iYearfrom
        site.yearTo = iYearto
        site.visibilityScale = visibility
        site.setMapPoint(pointpixel.x, pointpixel.y)
        // historycName must be set before createTextSizePixel, because the measurement uses
        // getTitle, which prefers this name.
        site.historycName = sHistoryName
        site.labelPosType = LabelPosType.getLabelPosType(labelPos)
        site.textSizePixel = createTextSizePixel(site)
        // Importance is derived from the already converted siteType, so an unknown symbol gives
        // importance 0.
        site.importance = getImportance(site.siteType)
        site.setWikiId(wikiId)

        return site
    }

    /**
     * getTextBounds fills the tight pixel box around the title's glyphs at the configured text
     * size, and its width and height are copied as floats.
     */
    private fun createTextSizePixel(site: Site): TextSizePixel {
        val bounds: Rect = Rect()
        val name = site.getTitle()
        measureSiteTextPaint!!.getTextBounds(name, 0, name.length, bounds)

        return TextSizePixel(bounds.width().toFloat(), bounds.height().toFloat())
    }

    /**
     * Capital scores 10, the listed fortified or special types 4, City 3, and any other or null
     * type 0. Under Site.compare, cities therefore sort below forts.
     */
    private fun getImportance(siteType: SiteType?): Int {
        return when (siteType) {
            SiteType.Capital -> 10
            SiteType.City -> 3
            SiteType.Fort, SiteType.Cave, SiteType.Tomb, SiteType.Castle, SiteType.Kz -> 4
            else -> 0
        }
    }

    private fun initSiteTextMeasure(resources: Resources) {
        measureSiteTextPaint = Paint()

        val textSize = resources.getDimension(R.dimen.site_default_text_size)
        measureSiteTextPaint!!.textSize = textSize
    }
}
