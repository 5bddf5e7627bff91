/*
 * Keeps app-wide static map sizing values and provides map-to-screen conversion and a
 * scale-dependent label size. The sizes come from the display's pixel density and screen-size
 * class, as read through the Layouts singleton. setFpixelperinch must run before
 * setminimalSizesinPixel, because the pixel minimum there is a multiple of iPixelperCm, which
 * stays 0 until then. The getters and getSiteTextSize read the static fields, so they return the
 * defaults until both setters have run.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.library.Layouts;
import ixmetec.library.MobileSize;

public class WorldMapHelperNew {


	// neue Minimalgrößen für Texte und Bilder, noch konfigurierbar,bei Bedarf

	private static float minimalTextSizeinPixel = 10f; // das ist die Minimalschriftgröße für Ländernamen bei Verkleinerung
	private static float minimalTextSizeEventTextinCM = 0.15f;
	private static float minimalPictureSizeEventinCM = 0.5f;
	private static float minimalTextSizeCountrylabelsinCM = 0.3f;
	private static float minimalTextSizeRoutelabelsinCM = 0.1f;
	/**
	 * Pixels per centimetre, rounded to a whole number. It stays 0 until setFpixelperinch runs,
	 * and every pixel size derived from it is 0 until then.
	 */
	private static int iPixelperCm = 0;
	private static float finchpercm = 0;
	private static float fpixelperinch=0f;
	private static int iBreitekleinesDatumoben=0;
	private static float fTextsizeDatumanzeigeganzoben=0;

	private WorldMapHelperNew() {
	}


	public static int getiBreitekleinesDatumoben() {
		return iBreitekleinesDatumoben;
	}

	public static float getMinimalTextSizeCountrylabelsinCM() {
		return minimalTextSizeCountrylabelsinCM;
	}

	public static float getMinimalTextSizeRoutelabelsinCM() {
		return minimalTextSizeRoutelabelsinCM;
	}

	/**
	 * Converts density dpi to pixels per cm using 0.393700787 inches per cm. Adding 0.5 before the
	 * int cast rounds to the nearest pixel, e.g. 420 dpi gives 165.35, so 165.
	 */
	public static void setFpixelperinch() {

		Layouts.getInstance();

		fpixelperinch = Layouts.getfDensityDpi();
		finchpercm = (float) 0.393700787;
		double ddDpi = finchpercm * fpixelperinch;
		iPixelperCm = (int) (ddDpi + 0.5);

	}

	public static int getiPixelperCm() {
		return iPixelperCm;
	}



	public static float getMinimalTextSizeinPixel() {
		return minimalTextSizeinPixel;
	}

	public static void setAllSiteLabels() {
	}



	public static float getFinchpercm() {
		return finchpercm;
	}

	/**
	 * Picks minimum sizes for the device's screen-size class. Only minimalTextSizeinPixel is
	 * turned into pixels, as a fraction of iPixelperCm; the other values stay in centimetres. For
	 * example, at 165 px/cm a device in the last branch gets 165 * 0.16 = 26.4 px.
	 */
	public static void setminimalSizesinPixel() {

		Layouts.getInstance();
		Log.v("CheckValue", "screenInches : " + Layouts.getScreenInches());
		MobileSize msize = Layouts.getMobileSize();


		if (msize==MobileSize.INCH_5_SMALLER) {

			minimalTextSizeinPixel = iPixelperCm * 0.15f;
			minimalTextSizeCountrylabelsinCM = 0.17f;
			minimalTextSizeEventTextinCM = 0.1f;
			minimalPictureSizeEventinCM = 1.2f;
		} else if (msize==MobileSize.INCH_7_SMALLER) {

			minimalTextSizeinPixel = iPixelperCm * 0.12f;
			minimalTextSizeCountrylabelsinCM = 0.18f;
			minimalTextSizeEventTextinCM = 0.12f;
			minimalPictureSizeEventinCM = 1.7f;
		} else {

			minimalTextSizeinPixel = iPixelperCm * 0.16f;
			minimalTextSizeCountrylabelsinCM = 0.26f;
			minimalTextSizeEventTextinCM = 0.15f;
			minimalPictureSizeEventinCM = 2f;
		}

		Log.v("DEBUG PictureSize", "fminimalPictureSizeEventinCM : " + minimalPictureSizeEventinCM);

		// The top date text is 0.4 cm high, e.g. 66 px at 165 px/cm. Its measured width is kept
		// for getiBreitekleinesDatumoben.
		fTextsizeDatumanzeigeganzoben=(float)(iPixelperCm*0.4);

		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTextSize(fTextsizeDatumanzeigeganzoben);
		String sText="- XX-XX-XXXX -";
		// gemessen werden nur die ersten 12 Zeichen
		paint.getTextBounds(sText, 0, 12, bounds);
		iBreitekleinesDatumoben= bounds.width();
	}

	/**
	 * Rejects only the exact pairs (0,0) and (99999,99999). A point with just one coordinate equal
	 * to 0 counts as valid.
	 */
	public static boolean isValidLocation(float lat, float lng) {

        if (lat == 0 && lng == 0)
            return false;
        if (lat == 99999 && lng == 99999)
            return false;

        return true;
    }

	/**
	 * Takes the offset of the point from the map centre in map units, scales it, and places the
	 * result relative to the middle of the view. Example: centre X 100, point X 110, scale 2 and
	 * view width 800 give 400 - (-10 * 2) = 420.
	 */
	public static FloatPoint getScreenPos(MapPoint mapPoint, MapPosition mapPosition, ViewSize viewSize) {

		float middleXTile = mapPosition.getCenterX() - mapPoint.getX();
		float middleYTile = mapPosition.getCenterY() - mapPoint.getY();

		float xT = middleXTile * mapPosition.getScale();
		float yT = middleYTile * mapPosition.getScale();

		float xP = viewSize.getWidth() / 2 - xT;
		float yP = viewSize.getHeight() / 2 - yT;
		return new FloatPoint(xP, yP);
	}


	/**
	 * For fFontSizelocal above 1 the result is base * (1 + (fFontSizelocal - 1) * share), where
	 * base = minimalTextSizeinPixel / (fFontSizelocal * 1.1). Example: minimum 22 and font size 2
	 * give base 10, so 10.5 below scale 5.5 and 11.5 from scale 5.5 upward.
	 */
	public static float getSiteTextSize(double lScale,float fFontSizelocal) {

		float fReturnSize=0f;// veränderliche Fontsize in Abhängigkeit von Scale

		float fVarableFontSizeCountrylables=0f;

		float fVarableFontSizeStartType=0f;
		float fVarableFontSizeAnteilGermany=0f;

		// Font sizes of 1 or less skip the formula and return the pixel minimum unchanged.
		if (!(fFontSizelocal <= 1)) {
				fVarableFontSizeStartType = fFontSizelocal;
				fVarableFontSizeAnteilGermany = 0.05f;


			fVarableFontSizeCountrylables =
					(minimalTextSizeinPixel / (fVarableFontSizeStartType * 1.1f)) +
							((fFontSizelocal - 1f) * (minimalTextSizeinPixel / (fVarableFontSizeStartType * 1.1f)) * fVarableFontSizeAnteilGermany)
			;

			// ab Scale 5.5 wächst die Schrift mit einem größeren Anteil
			if (!(lScale < 5.5)) {
				// From scale 5.5 on, the share rises from 0.05 to 0.15 and the value computed
				// above is replaced.
				fVarableFontSizeAnteilGermany = 0.15f;
				fVarableFontSizeCountrylables =
						(minimalTextSizeinPixel / (fVarableFontSizeStartType * 1.1f)) +
								((fFontSizelocal - 1f) * (minimalTextSizeinPixel / (fVarableFontSizeStartType * 1.1f)) * fVarableFontSizeAnteilGermany)
				;
			}

			fReturnSize = fVarableFontSizeCountrylables;
		} else
			fReturnSize = minimalTextSizeinPixel;

	return fReturnSize;
	}
}
