/*
 * Builds and rewrites HTML for the text viewer: it wraps text in a styled page, swaps link spans
 * found by WikiTextFunctions for anchors, bold text or floated images, and converts between
 * characters and HTML entity names. A static initializer parses the entity table once into two
 * maps, which quoteHtml and replaceHtmlEntities share read-only. generateLinks and
 * generatePicturesAndLinks both walk the TextLink list in order, copying the text between spans
 * and putting markup in place of each span. Anchors use a "wikipedia:" or "chronica:" scheme,
 * chosen by the source type or by whether an article exists.
 */
package ixmetec.chronicbrowser.textviewer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.HistoryData;

public final class HtmlManipulator
{

	/**
	 * The static block reads this as whitespace-separated triples, so the token count must stay a
	 * multiple of three or the loop indexes past the end of the array.
	 */
	private static final String RAW_HTML_ENTITY_TABLE = "nbsp   #160 00A0   iexcl  #161 00A1   cent   #162 00A2   pound  #163 00A3   curren #164 00A4   yen    #165 00A5 brvbar #166 00A6   sect   #167 00A7   uml    #168 00A8   copy   #169 00A9   ordf   #170 00AA   laquo  #171 00AB not    #172 00AC   shy    #173 00AD   reg    #174 00AE   macr   #175 00AF   deg    #176 00B0   plusmn #177 00B1 sup2   #178 00B2   sup3   #179 00B3   acute  #180 00B4   micro  #181 00B5   para   #182 00B6   middot #183 00B7 cedil  #184 00B8   sup1   #185 00B9   ordm   #186 00BA   raquo  #187 00BB   frac14 #188 00BC   frac12 #189 00BD frac34 #190 00BE   iquest #191 00BF   Agrave #192 00C0   Aacute #193 00C1   Acirc  #194 00C2   Atilde #195 00C3 Auml   #196 00C4   Aring  #197 00C5   AElig  #198 00C6   Ccedil #199 00C7   Egrave #200 00C8   Eacute #201 00C9 Ecirc  #202 00CA   Euml   #203 00CB   Igrave #204 00CC   Iacute #205 00CD   Icirc  #206 00CE   Iuml   #207 00CF ETH    #208 00D0   Ntilde #209 00D1   Ograve #210 00D2   Oacute #211 00D3   Ocirc  #212 00D4   Otilde #213 00D5 Ouml   #214 00D6   times  #215 00D7   Oslash #216 00D8   Ugrave #217 00D9   Uacute #218 00DA   Ucirc  #219 00DB Uuml   #220 00DC   Yacute #221 00DD   THORN  #222 00DE   szlig  #223 00DF   agrave #224 00E0   aacute #225 00E1 acirc  #226 00E2   atilde #227 00E3   auml   #228 00E4   aring  #229 00E5   aelig  #230 00E6   ccedil #231 00E7 egrave #232 00E8   eacute #233 00E9   ecirc  #234 00EA   euml   #235 00EB   igrave #236 00EC   iacute #237 00ED icirc  #238 00EE   iuml   #239 00EF   eth    #240 00F0   ntilde #241 00F1   ograve #242 00F2   oacute #243 00F3 ocirc  #244 00F4   otilde #245 00F5   ouml   #246 00F6   divide #247 00F7   oslash #248 00F8   ugrave #249 00F9 uacute #250 00FA   ucirc  #251 00FB   uuml   #252 00FC   yacute #253 00FD   thorn  #254 00FE   yuml   #255 00FF fnof     #402 0192   Alpha    #913 0391   Beta     #914 0392   Gamma    #915 0393   Delta    #916 0394   Epsilon  #917 0395 Zeta     #918 0396   Eta      #919 0397   Theta    #920 0398   Iota     #921 0399   Kappa    #922 039A   Lambda   #923 039B Mu       #924 039C   Nu       #925 039D   Xi       #926 039E   Omicron  #927 039F   Pi       #928 03A0   Rho      #929 03A1 Sigma    #931 03A3   Tau      #932 03A4   Upsilon  #933 03A5   Phi      #934 03A6   Chi      #935 03A7   Psi      #936 03A8 Omega    #937 03A9   alpha    #945 03B1   beta     #946 03B2   gamma    #947 03B3   delta    #948 03B4   epsilon  #949 03B5 zeta     #950 03B6   eta      #951 03B7   theta    #952 03B8   iota     #953 03B9   kappa    #954 03BA   lambda   #955 03BB mu       #956 03BC   nu       #957 03BD   xi       #958 03BE   omicron  #959 03BF   pi       #960 03C0   rho      #961 03C1 sigmaf   #962 03C2   sigma    #963 03C3   tau      #964 03C4   upsilon  #965 03C5   phi      #966 03C6   chi      #967 03C7 psi      #968 03C8   omega    #969 03C9   thetasym #977 03D1   upsih    #978 03D2   piv      #982 03D6   bull     #8226 2022 hellip   #8230 2026   prime    #8242 2032   Prime    #8243 2033   oline    #8254 203E   frasl    #8260 2044   weierp   #8472 2118 image    #8465 2111   real     #8476 211C   trade    #8482 2122   alefsym  #8501 2135   larr     #8592 2190   uarr     #8593 2191 rarr     #8594 2192   darr     #8595 2193   harr     #8596 2194   crarr    #8629 21B5   lArr     #8656 21D0   uArr     #8657 21D1 rArr     #8658 21D2   dArr     #8659 21D3   hArr     #8660 21D4   forall   #8704 2200   part     #8706 2202   exist    #8707 2203 empty    #8709 2205   nabla    #8711 2207   isin     #8712 2208   notin    #8713 2209   ni       #8715 220B   prod     #8719 220F sum      #8721 2211   minus    #8722 2212   lowast   #8727 2217   radic    #8730 221A   prop     #8733 221D   infin    #8734 221E ang      #8736 2220   and      #8743 2227   or       #8744 2228   cap      #8745 2229   cup      #8746 222A   int      #8747 222B there4   #8756 2234   sim      #8764 223C   cong     #8773 2245   asymp    #8776 2248   ne       #8800 2260   equiv    #8801 2261 le       #8804 2264   ge       #8805 2265   sub      #8834 2282   sup      #8835 2283   nsub     #8836 2284   sube     #8838 2286 supe     #8839 2287   oplus    #8853 2295   otimes   #8855 2297   perp     #8869 22A5   sdot     #8901 22C5   lceil    #8968 2308 rceil    #8969 2309   lfloor   #8970 230A   rfloor   #8971 230B   lang     #9001 2329   rang     #9002 232A   loz      #9674 25CA spades   #9824 2660   clubs    #9827 2663   hearts   #9829 2665   diams    #9830 2666 quot    #34   0022   amp     #38   0026   lt      #60   003C   gt      #62   003E   OElig   #338  0152   oelig   #339  0153 Scaron  #352  0160   Yuml    #376  0178   circ    #710  02C6   tilde   #732  02DC   ensp    #8194 2002   emsp    #8195 2003 thinsp  #8201 2009   zwnj    #8204 200C   zwj     #8205 200D   lrm     #8206 200E   rlm     #8207 200F   ndash   #8211 2013 mdash   #8212 2014   lsquo   #8216 2018   rsquo   #8217 2019   sbquo   #8218 201A   ldquo   #8220 201C   rdquo   #8221 201D bdquo   #8222 201E   dagger  #8224 2020   Dagger  #8225 2021   permil  #8240 2030   lsaquo  #8249 2039   rsaquo  #8250 203A euro    #8364 20AC";
	private static final int RAW_HTML_ENTITY_TABLE_HASHCODE = -301953893;

	/**
	 * Keyed both by entity name and by "#" plus decimal number, so one lookup serves named and
	 * numeric references.
	 */
	private static final Map<String, Character> HTML_ENTITY_TO_UNICODE_MAP;
	/**
	 * Holds names only; if two rows shared a code point, the later row would win here.
	 */
	private static final Map<Character, String> UNICODE_TO_HTML_ENTITY_MAP;

	static
	{
		HTML_ENTITY_TO_UNICODE_MAP = new HashMap<String, Character>();
		UNICODE_TO_HTML_ENTITY_MAP = new HashMap<Character, String>();
		// table rows are: entity name, decimal reference, hex code point
		String[] entries = RAW_HTML_ENTITY_TABLE.split("[\\s]++");
		// Steps three tokens at a time, one row per pass.
		for (int i = 0; i < entries.length; i += 3)
		{
			// The third column is hex, e.g. "0041" parses to 65.
			final char c = (char) Integer.parseInt(entries[i + 2], 16);
			HTML_ENTITY_TO_UNICODE_MAP.put(entries[i], c);
			// Decimal keys keep their "#", so "&#160;" resolves through the same lookup as
			// "&nbsp;".
			HTML_ENTITY_TO_UNICODE_MAP.put(entries[i + 1], c);
			// Because this map stores names, quoteHtml emits named entities such as "&amp;" and
			// never numeric ones.
			UNICODE_TO_HTML_ENTITY_MAP.put(c, entries[i]);
		}
	}

	public static final String IMAGE_ROUNDED_STYLE="border-radius: 12%;";
	
	public HtmlManipulator()
	{
	}

	/**
	 * Returns a full HTML document with text placed unescaped inside body; font is a file name
	 * under the app's assets fonts folder, loaded as MyFont, and both colors are pasted verbatim
	 * into the CSS, so they must be valid CSS color values.
	 */
	public static String addGlobalStyling(String text, String font, String textColor, String linkColor )
	{
		String retValue = "<html><head><style type=\"text/css\">@font-face"
				+ " {"
				+ "    font-family: MyFont;"
				+ "    src: url(\"file:///android_asset/fonts/"
				+ font + "\")}"				
				+ "body {"
				+ "    font-family: MyFont;"
				+ "    font-size: medium;"
				+ "    color: "+ textColor+";"
				+ "    text-align: justify;}"
				+ "a {"
				+ "    color:"+linkColor+";"
				+ "    text-decoration:none;"
				+ "}"
				+ "</style></head><body>";
		retValue +=
				text +
						"</body></html>";

		return retValue;
	}

	/**
	 * ONLINE sources get a "wikipedia:" anchor; every other source type gets a "chronica:" anchor.
	 */
	private static String createLinkHtml(SourceType sourceType, String displayText, String linkvalue)
	{
		return sourceType == SourceType.ONLINE ? getLinkOnline(displayText, linkvalue) : getChronicaLinkTag(displayText, linkvalue);
	}

	/**
	 * Turns double-escaped numeric references back into single ones before unescaping, so
	 * "&amp;#039;" becomes "'" rather than the literal text "&#039;".
	 */
	public static String escapeHTMLChars(String inTxt)
	{
		String outTxt = inTxt.replace("&amp;#", "&#");
		outTxt = StringEscapeUtils.unescapeHtml4(outTxt);
		
		return outTxt;
	}

	/**
	 * Replaces each link span with markup: existing articles become anchors, the rest bold text.
	 * Spans must come in ascending, non-overlapping order, or substring throws.
	 */
	public static String generateLinks(String content, SourceType sourceType)
	{
		List<TextLink> links = getTextLinks(content);
		StringBuffer sumText = new StringBuffer();

		int anfangLetzterAusschnitt = 0;

		for (int intCount = 0; intCount < links.size(); intCount++)
		{
			TextLink textLink = links.get(intCount);
			String linkAnzeige = textLink.getLinkAnzeige();
			String linkValue = textLink.getLinkValue();
			int ausschnittAnfang = textLink.getAuschnittanfang();
			int ausschnittEnde = textLink.getAusschnittende();
			boolean bChronicaLinkVorhanden = textLink.isbChronicaArticelvorhanden();
			String link = "";

			if (bChronicaLinkVorhanden)
			{
				link = createLinkHtml(sourceType, linkAnzeige, linkValue);
			}
			else if (!bChronicaLinkVorhanden)
			{
				link = "<b>" + linkAnzeige + "</b>";
			}

			// Copies the plain text between the previous span and this one.
			sumText.append(content.substring(anfangLetzterAusschnitt, ausschnittAnfang));
			sumText.append(link);
			// Two characters past the end index are skipped along with the span: a span from 2 to
			// 5 makes the next copy start at 7.
			anfangLetzterAusschnitt = ausschnittEnde + 2;
		}
		// Appends the tail; with no links the content comes back unchanged.
		sumText.append(content.substring(anfangLetzterAusschnitt));

		return sumText.toString();
	}

	/**
	 * Takes the Wikipedia-link setting from the properties.
	 */
	public static String generatePicturesAndLinks(String content, AppProperties loc_AppProperties, int imgSize)
	{
		return generatePicturesAndLinks(content, loc_AppProperties,imgSize, loc_AppProperties.isAllowWikipediaLinks()); 
	}

	/**
	 * Same span walk as generateLinks, but links without an article become Wikipedia anchors when
	 * allowed, and articles with an image id also get a floated square image.
	 */
	public static String generatePicturesAndLinks(String content, AppProperties loc_AppProperties, int imgSize, boolean allowWikipederLinks)
	{
		List<TextLink> links = WikiTextFunctions.getLinksFromText(content, HistoryData.getIndexEvents());
		StringBuffer sumtext = new StringBuffer();

		int anfangLetzterAusschnitt = 0;
		// The first image floats right; each placed image flips the side for the next one.
		boolean isRightImg = true;
		SourceType sourceType = loc_AppProperties.getSourceType();

		for (int intCount = 0; intCount < links.size(); intCount++)
		{
			TextLink tl = links.get(intCount);

			String anzeigetext = tl.getLinkAnzeige();
			String linkValue = tl.getLinkValue();
			String imageId = tl.getImageWikiId();
			int ausschnittanfang = tl.getAuschnittanfang();
			int ausschnittende = tl.getAusschnittende();
			boolean chronicaArticleExists = tl.isbChronicaArticelvorhanden();

			String imgTag = "";
			String betreffZeile = "";

			// Null becomes empty so the isEmpty checks below cannot throw.
			if (imageId == null)
				imageId = "";

			if (!chronicaArticleExists)
			{
				betreffZeile = allowWikipederLinks? getLinkOnline(anzeigetext,linkValue) : "<b>" + anzeigetext + "</b>";
			}
			else if (chronicaArticleExists&& imageId.isEmpty())
			{
				betreffZeile = createLinkHtml(sourceType, anzeigetext, linkValue);
			}
			else if (chronicaArticleExists && !imageId.isEmpty())
			{
				// The image is looked up by link value; the image id only decides whether to try.
				String imageFormattedPath = getImagePath(loc_AppProperties, linkValue);

				// Integer division: imgSize 150 gives 15px, anything under 10 gives 0px.
				int marginPx = imgSize / 10;
				String imgmargin = marginPx + "px";

				betreffZeile = createLinkHtml(sourceType, anzeigetext, linkValue);

				// If no path is found, only the anchor is written.
				if (!imageFormattedPath.isEmpty())
				{
					String align = "";
					String margin = "";

					// images alternate between the right and the left side
					if (isRightImg)
					{
						align = "float:right;clear:right;";

						// Order is top, right, bottom, left, so a right-floated image has no gap
						// on the page edge; the trailing quote closes the style attribute opened
						// below.
						margin = "margin:" + imgmargin + " 0 " + imgmargin + " " + imgmargin + ";" + IMAGE_ROUNDED_STYLE +"\"";
						isRightImg = false;
					}
					else
					{
						align = "float:left;clear:left;";

						// Mirror of the right-side case: no margin on the left edge.
						margin = "margin:" + imgmargin + " " + imgmargin + " " + imgmargin + " 0;"+IMAGE_ROUNDED_STYLE+"\"";
						isRightImg = true;
					}

					// Starts the style attribute that the margin string closes.
					String image = " style=\"" + align + margin;
					// Width and height are both imgSize, so the image is drawn square.
					imgTag = "<img width=\"" + imgSize + "\" height=\"" + imgSize + "\"  src=\"" + imageFormattedPath + "\" " + image + ">";

					betreffZeile += imgTag;
				}
			}
			sumtext.append(content.substring(anfangLetzterAusschnitt, ausschnittanfang));
			sumtext.append(betreffZeile);
			// Same two-character skip as in generateLinks.
			anfangLetzterAusschnitt = ausschnittende + 2;
		}
		sumtext.append(content.substring(anfangLetzterAusschnitt));

		return sumtext.toString();
	}

	/**
	 * Link value and display text go into the tag unescaped.
	 */
	private static String getChronicaLinkTag(String anzeigetext, String linkValue)
	{
		return "<a href=\"chronica:" + linkValue + "\">" + anzeigetext + "</a>";
	}

	/**
	 * Returns an empty string for an empty path; otherwise a square left-floated image with
	 * imgSize/10 margin on all four sides. A null img throws.
	 */
	public static String getFirstPictureInQuickTextViewerasHtml(String img, int imgSize)
	{
		String imgTag = "";

		if (!img.equals(""))
		{
			int marginPx = imgSize / 10;
			String imgmargin = marginPx + "px";
			String image = "";

			image = " style=\"float:left;margin:" + imgmargin + " " + imgmargin + " " + imgmargin + " " + imgmargin + ";\"";

			imgTag = "<img width=\"" + imgSize + "\" height=\"" + imgSize + "\"  src=\"" + img + "\" " + image + ">";
		}

		return imgTag;
	}

	public static String getFirstPictureasHtml(String img, int imgSize)
	{
		String imgTag = "";

		if (!img.equals(""))
		{
			// Scaled by 1.2 and truncated, capped at 200: imgSize 100 gives 120, imgSize 180 gives
			// 216, which is capped to 200.
			int targetImgSize = (int)(1.2*imgSize);
					
			if (targetImgSize > 200)
				targetImgSize = 200;
			
			String image = "style=\"float:left;margin:0 5px 0 0;"+IMAGE_ROUNDED_STYLE +"\"";
			imgTag = "<img width=\"" + targetImgSize + "\" height=\"" + targetImgSize + "\"  src=\"" + img + "\" " + image + ">";
		}

		return imgTag;
	}

	/**
	 * Asks the ImageFetcher singleton for the path; only ONLINE sources are rewritten, and other
	 * types or an empty path come back as returned.
	 */
	private static String getImagePath(AppProperties loc_AppProperties, String linkValue)
	{
		ImageFetcher imgFetcher = ImageFetcher.getInstance(loc_AppProperties);
		String imageFormattedPath = imgFetcher.getPicturePathForHTML(linkValue, false, WebImageType.NORMAL);

		if (loc_AppProperties.getSourceType() == SourceType.ONLINE && !imageFormattedPath.isEmpty())
		{
			// Removes the local images path, leaving the rest of the fetcher's path.
			imageFormattedPath = imageFormattedPath.replace(loc_AppProperties.getImagesPath(), "");

			if (imageFormattedPath.contains("#"))
				imageFormattedPath = imageFormattedPath.replace("#", URLEncoder.encode("#"));
		}
		return imageFormattedPath;
	}

	private static String getLinkOnline(String betreff, String linkValue)
	{
		return "<a href=\"wikipedia:" + linkValue + "\">" + betreff + "</a>";
	}

	public static String getMetaTag()
	{
		String format = "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />";

		return format;
	}

	/**
	 * Uses the same link detection as generatePicturesAndLinks, against HistoryData's index
	 * events.
	 */
	public static List<TextLink> getTextLinks(String text)
	{
		List<TextLink> listTextLinks = WikiTextFunctions.getLinksFromText(text, HistoryData.getIndexEvents());
		return listTextLinks;
	}

	/**
	 * Rewrites each section's name in place; every list element is cast to WikiSection.
	 */
	public static void modifyWikiSectionNames(WikiText loc_wikiText)
	{
		for (int i = 0; i < loc_wikiText.sectionSize(); i++)
		{
			String sectionName = ((WikiSection) loc_wikiText.getWikisections().get(i)).getSectionName();

			// Order matters. The longer "&amp;amp;..." forms must go before "&amp;amp;" and then
			// "&amp;". Otherwise "&amp;amp;ndash;" would be left as "&ndash;" instead of "-".
			String changedName = sectionName.replace("&amp;amp;ndash;", "-").
					replace("&amp;amp;mdash;", "-").
					replace("&amp;#039;", "'").
					replace("&amp;quot;" , "&quot;").
					replace("&amp;amp;nbsp;", " ").
					replace("&amp;amp;", "&").
					replace("&amp;", "&").
					replace("_", " ")
					;

			((WikiSection) loc_wikiText.getWikisections().get(i)).setSectionName(changedName);

		}
	}

	/**
	 * Quotes HTML-specific characters into their HTML entities
	 **/
	public static String quoteHtml(String text)
	{
		String entity;
		final StringBuilder html = new StringBuilder();
		// Each char in the reverse map becomes "&name;"; e.g. "&" becomes "&amp;", and characters
		// with no entry are copied as they are.
		for (char c : text.toCharArray())
		{
			entity = UNICODE_TO_HTML_ENTITY_MAP.get(c);
			if (entity == null)
			{
				html.append(c);
			} else
			{
				html.append('&').append(entity).append(';');
			}

		}
		return html.toString();
	}

	/**
	 * Replaces HTML entities with unquoted characters
	 **/
	public static String replaceHtmlEntities(String html)
	{
		final StringBuilder text = new StringBuilder();

		Character chr;
		String entity;
		// At each "&", the text up to the next ";" is looked up; on a hit the char is appended and
		// scanning resumes after the ";". On a miss only the "&" is copied, so unknown names, hex
		// references like "&#xA0;" and a stray "&" stay literal.
		for (int beginIndex = 0, endIndex, len = html.length(); beginIndex < len; beginIndex++)
		{
			char ch = html.charAt(beginIndex);
			if (ch == '&' && (endIndex = html.indexOf(';', beginIndex)) >= 0
					&& (chr = HTML_ENTITY_TO_UNICODE_MAP.get(
					(entity = html.substring(beginIndex + 1, endIndex)))) != null)
			{
				text.append((char) chr);
				beginIndex = endIndex;
			} else
			{
				text.append(ch);
			}
		}
		return text.toString();
	}
}
