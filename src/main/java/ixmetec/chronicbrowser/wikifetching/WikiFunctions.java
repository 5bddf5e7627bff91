/*
 * Fetches articles from Wikipedia through the MediaWiki web API and reshapes the returned HTML
 * extract into text for each section or each month. The static fields language and sWikiurl are
 * written by the constructor and read by the static request helpers, so the wiki a call reaches
 * depends on the last WikiFunctions constructed, and is English before any is built.
 * getArticleHTML runs the extract through string repairs and JDOM passes so that it parses as XML.
 * getAllWikitextsHTML then cuts it at top-level headings found by getSectionPosition, while
 * getMonthesHtml hands it to createMonth, which parses it and deletes the parts that first mention
 * other months. getLinks and replaceLinks take links from the raw wikitext and put them back into
 * the HTML as [[...]] markup.
 */
package ixmetec.chronicbrowser.wikifetching;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import ixmetec.chronicbrowser.textviewer.WikiSection;

public class WikiFunctions {
    private static final String TAG = "WikiFunctions";
	private static int hilfsIndex = -1;
    /**
     * Shared by every instance and static method; the constructor overwrites it, and
     * getEncodedWikiid, getExcludeSectionsYearSummary, getMonthesHtml and getYearSummaryHTML
     * branch on it.
     */
    private static String language = "";
    /**
     * Base API address for every request; it is set to English when the class loads and replaced
     * by each constructor call, so the most recently constructed instance chooses the wiki for all
     * callers.
     */
    private static String sWikiurl = getApiUrl("en");
    /** The Wikipedia API address, "%s" standing for the language; the system property points it elsewhere. */
    public static final String API_URL_PROPERTY = "chronica.wikipedia.api";

    /**
     * Filled by init_unloesbarefaelle with fixed pairs: heading text as it appears in rendered
     * HTML, inline markup included, mapped to a regex with lazy groups that matches the
     * corresponding =-delimited wikitext heading line. Each construction puts the same keys again,
     * so building more objects adds no entries.
     */
    private static HashMap<String, String> hmunloesbareFaelleFuerGettextWithRegex = new HashMap<String, String>();

    // Externe Entitaeten werden beim Parsen nicht aufgeloest
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Handing back an empty source makes every external DTD or entity resolve to nothing,
            // so the SAX and DOM parsers that install this resolver read no files or URLs named in
            // the input.
            return new InputSource(new StringReader(""));
        }
    };

	/**
	 * Sets the shared static language and API address and registers the fixed heading cases; every
	 * object created replaces these values for all other objects, including static callers.
	 */
	public WikiFunctions(String language) {
		this.language = language;
		sWikiurl = getApiUrl(language);
		init_unloesbarefaelle();
	}

    /**
     * The pattern comes from the system property named by API_URL_PROPERTY and falls back to the
     * public Wikipedia endpoint; its single %s receives the lowercased language, so "DE" and "de"
     * reach the same wiki.
     */
    public static String getApiUrl(String language) {
        return String.format(System.getProperty(API_URL_PROPERTY, "https://%s.wikipedia.org/w/api.php"), language.toLowerCase());
    }

    public static String addRootElement(String xml_without_parent)
    {
        return "<root>" + xml_without_parent + "</root>";
    }

    /**
     * Deletes one unclosed break tag form and the clear:both style attributes before XML parsing;
     * an unclosed br would make the extract not well-formed. replaceAll treats the first three
     * patterns as regexes, but they hold no metacharacters.
     */
    public static String correctBR(String xml_wrong) {
        // Dubioser Mist von Wiki
        String sContent = xml_wrong.replaceAll("<br clear=\"all\">", "");
        sContent = sContent.replaceAll(" style=\"clear:both;\"", "");
        sContent = sContent.replaceAll(" style=\"clear:both\"", "");
        sContent = sContent.replace("", "");
        return sContent;
    }

    /**
     * Makes the extract parseable, then uses the one-argument processElement to copy an attribute
     * between paired span children of certain elements. The result is the re-serialized markup, or
     * the string-corrected text if the input is empty or parsing fails.
     */
    public static String correctHeaders(String sContentRaw) {
        String itemFixed = correctWrongContent(sContentRaw);

        if (!itemFixed.isEmpty())
            try {
                String close = "";
                String open = "";
                String k = open + itemFixed+close;
                // Java's UTF-16 encoder writes a byte-order mark, and SAXBuilder detects the
                // encoding from it, so non-ASCII text survives the byte round trip.
                InputStream xml = new ByteArrayInputStream(k.getBytes(StandardCharsets.UTF_16.name()));
                SAXBuilder builder = new SAXBuilder();
                builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                org.jdom2.Document docXML = builder.build(xml);
                Element rootNode = docXML.getRootElement();

                processElement(rootNode);

                String sContent = (new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true))).outputString(rootNode);

                // The serialized root loses three characters at the front and four at the end,
                // which removes exactly its own tags only when the root's name is one character
                // long.
                return sContent.substring(3, sContent.length() - 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return itemFixed;
    }

    public static String correctLI(String sContent) {
        sContent = sContent.replace("","");
        return sContent.replace("","");
    }

    /**
     * Closes the first <link> tag when the text contains no </link> at all. For <link
     * title="Jugumir" /> the "/>" is found one character before the next ">", so it becomes <link
     * title="Jugumir" ></link>; an open tag <link ...> simply gets </link> after it. Later link
     * tags stay as they are.
     */
    private String correctLink(String sContent) {
        if(sContent.contains("<link ") && !sContent.contains("</link>")) {
            // <link title="Jugumir" />
            int index = sContent.indexOf("<link ");
            int index1 = sContent.indexOf(">", index + 1);
            int indexempty = sContent.indexOf("/>", index + 1);
            if (indexempty + 1 == index1) {
                sContent = sContent.substring(0, index) + sContent.substring(index, indexempty) + "></link>" +
                        sContent.substring(index1 + 1);

            } else
                sContent = sContent.substring(0, index) + sContent.substring(index, index1 + 1) + "</link>" +
                        sContent.substring(index1 + 1);
        }
        return sContent;
    }

    /**
     * Confirms that a quote found at index belongs to a heading of the form <h2><span id="...">.
     * The 12-character prefix plus "=" sit right before the quote, so iStart is index - 13; for
     * <h2><span id="Doctrine"> with the quote at 13 it returns 0, otherwise -1.
     */
    private int correctSectionFound(int index, String sContentRaw,String sAnchorName) {
        // <h2><span id="Doctrine"></span>Doctrine</h2>
        String sAnchor = "<h2><span id";
        // Der Index zeigt auf das Anfuehrungszeichen nach "<h2><span id="
        int iStart = index - (sAnchor.length() + 1);
        // index must be at least 13, or substring gets a negative start and throws; the end bound
        // uses the anchor's length even when the caller matched a title variant.
        String teilstring = sContentRaw.substring(iStart, index + sAnchorName.length());
        if(teilstring.startsWith(sAnchor))
            return iStart;
        else
            return -1;
    }

    public static String correctWrongContent(String sItem) {
        String itemFixed = sItem.replace("","");
        String open = "";
        if(itemFixed.startsWith(open)&&(!itemFixed.endsWith(""))) {
            itemFixed = itemFixed.substring(4);
        }

        itemFixed = itemFixed.replace("","");

        return itemFixed;
    }

	/**
	 * Keeps one 1-based month by calling removeMonth for each of the other eleven months in turn.
	 * Each call parses and re-serializes the whole text, so the twelve calls from getMonthesHtml
	 * parse it 12 × 11 = 132 times.
	 */
	public static String createMonth(String sContent, String language, int month)
            throws Exception {
        if(month > 2)
            System.out.println("stop !");

		for (int i = 1; i < 13; i++) {
			if (i != month)
				sContent = removeMonth(sContent,i,language);
		}
		return sContent;
	}

    /**
     * Builds a WikiSection for getWikiSections, copying the page id, section number, name and
     * level.
     */
    private WikiSection createWikiSection(String wikiid, String sectionName, int level, int sectionNumbner, int tocLevel,String sAnchor) {
        WikiSection section = new WikiSection();
        section.setsWikiid(wikiid);
        section.setSectionNumber(sectionNumbner);
        section.setSectionName(sectionName);
        section.setLevel( level);
        return section;
    }

    /**
     * Fetches the raw wikitext of one numbered section through action=query with rvsection,
     * following redirects; section 0 is the lead. If several pages or revisions arrive, only a
     * warning is printed and the last revision's text is kept.
     */
    public static String getArticle(String sWikiid, int section) {
        String encodedWikiid = getEncodedWikiid(sWikiid);
        String sContent = "";
        String urlText = sWikiurl + "?action=query&prop=revisions&rvlimit=1&titles="+encodedWikiid+"&redirects&rvprop=content&rvsection="+section+"&format=json";
        try {
            URL url = new URL(urlText);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    url.openStream(), "UTF-8"));

            String textFromWiki = "";
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                textFromWiki += inputLine;

            JSONObject jsonobject = (JSONObject) new JSONObject(
                    textFromWiki).get("query");
            JSONObject pages = (JSONObject) jsonobject.get("pages");

            Iterator<String> keys = pages.keys();
            int index = 0;
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (index > 0) {
                    System.out.println("Zuviele Pages");
                }

                index = index + 1;
                JSONObject titel_information = pages.getJSONObject(key);

                JSONArray revisions = titel_information.getJSONArray("revisions");
                int counter = 0;
                for (int pos = 0; pos < revisions.length(); pos++) {
                    if (counter > 0) {
                        System.out.println("Zuviele Revisions");
                    }
                    counter = counter + 1;
                    JSONObject revision = (JSONObject) revisions
                            .get(pos);
                    // In the API's legacy JSON format the revision text is stored under the key
                    // "*".
                    sContent = revision.getString("*");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return sContent;
    }

    /**
     * Fetches the full current wikitext of a page, following redirects. Only the first entry of
     * query.pages is read, and a page marked missing or any error yields an empty string.
     */
    private static String getArticleWikiTags(String sWikiid) {
        String sContent = getEncodedWikiid(sWikiid);
        String urlText = sWikiurl + "?action=query&prop=revisions&titles="+sContent+"&rvprop=content&format=json&redirects";

        try {
            URL url = new URL(urlText);
            JSONObject pages = getPageAsJson(sWikiid, url);

            Iterator<String> keys = pages.keys();
            if (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject titel_information = pages.getJSONObject(key);
                boolean missing = titel_information.has("missing");
                return getWikiText(titel_information, missing);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Form-encodes the title as UTF-8 for the query string, so spaces become '+' and other
     * characters that are not letters or digits become percent escapes.
     */
    private static String getEncodedWikiid(String sWikiid) {
        String encodedWikiid = "";
        try {
            if (language.equals(""))
                encodedWikiid = URLEncoder.encode(sWikiid, "UTF-8");
            else
                encodedWikiid = URLEncoder.encode(sWikiid, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedWikiid;
    }

    /**
     * Section titles, in German and English, for references, notes, links and literature that
     * getAllWikitextsHTML leaves out; the caller tests exact equality with contains, so repeated
     * entries change nothing.
     */
    private List<String> getExcludeSections() {
        List<String> excludeList = new ArrayList<>();
        excludeList.add("Einzelnachweise");
        excludeList.add("Anmerkungen");
        excludeList.add("Einzelnachweise");
        excludeList.add("Weblinks");
        excludeList.add("Quellen");
        excludeList.add("Literatur");
        excludeList.add("Siehe auch");
        excludeList.add("");
        excludeList.add("References");
        excludeList.add("External links");
        excludeList.add("See also");
        excludeList.add("Notes");
        excludeList.add("Sources");
        excludeList.add("Bibliography");
        excludeList.add("References and notes");
        excludeList.add("Footnotes");
        excludeList.add("Citations");
        excludeList.add("Note");
        return excludeList;
    }

    /**
     * Section names dropped from year summaries. The list is filled only when the shared language
     * passes the check; otherwise it is empty and getYearSummaryHTML removes nothing.
     */
    private List<String> getExcludeSectionsYearSummary(String language) {
        List<String> excludeList = new ArrayList<>();
        if(language.equals("")){
            excludeList.add("Altri_progetti");
            excludeList.add("Morti");
            excludeList.add("Nati");
            excludeList.add("Calendario");
        }
        return excludeList;
    }

    /**
     * Downloads urlText and parses the whole body as one JSON object; the finally block closes the
     * reader even when reading fails.
     */
    private static JSONObject getJsonObject(String urlText) throws IOException, JSONException {
        URL url = new URL(urlText);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(url.openStream(), "UTF-8"));

        String textFromWiki = "";
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null)
                textFromWiki += inputLine;
        } finally {
            in.close();
        }

        return new JSONObject(textFromWiki);
    }

    /**
     * Returns the full month name for a 1-based month in the given locale, so 1 gives "January"
     * for Locale.ENGLISH; values below 1 or above 13 throw ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int i, Locale local) {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(local);
        String[] months = dfs.getMonths();
        return months[i - 1].trim();
    }

    /**
     * Lowercased month names of the locale in calendar order. For the Gregorian calendar
     * DateFormatSymbols returns thirteen slots, the last one empty, and the filter drops it, so
     * index 0 is January and index 11 is December.
     */
    public static String[] getMonths(Locale local) {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(local);
        String[] months = dfs.getMonths();

        List<String> listMonth = Arrays.asList(DateFormatSymbols.getInstance(local).getMonths());

        List<String> monthsList2 = new ArrayList<String>();
        for (String month :  listMonth)
            if ( (month!=null) && (!month.isEmpty()))
                monthsList2.add(month.toLowerCase());
        String[] monthesLower = new String[monthsList2.size()];
        monthesLower = monthsList2.toArray(monthesLower);
        return monthesLower;

    }

    /**
     * Builds a section from the year's births or deaths list page. Wikitext lines that start with
     * asterisks become entries and are joined after a heading whose span id is the category. A
     * page without such lines returns null, so getYearSummaryHTML adds nothing for it.
     */
    private WikiContent getNatiMortiItaly(String year, String category) {
        WikiContent natiMorti = new WikiContent();
        String sFirstPart = "<noinclude>(.+)<\\/noinclude>";
        // Positive years use one title form, while zero and negative years use the "_nell'" form;
        // a year string that is not an integer makes Integer.valueOf throw NumberFormatException.
        String sSearched = Integer.valueOf(year) > 0 ? (category + "" + year) : (category+"_nell'" + year + "");
        String sMainContent = getArticleWikiTags(sSearched);

        // Drops the text of the first <noinclude>...</noinclude> match. Because '.' stops at line
        // ends, the match must lie on one line.
        sMainContent = removeWithRegex(sFirstPart, sMainContent);
        List<String> liste = new ArrayList<>();
        Scanner s = new Scanner(sMainContent);
        while(s.hasNextLine()){
            String line = s.nextLine();
            // Lines starting with "**" are tested first, so the single-asterisk branch never sees
            // them; replace strips every such occurrence in the line, not only the leading one.
            if(line.startsWith("**"))
                liste.add(line.replace("**","")+"");
            else if(line.startsWith("*"))
                liste.add(line.replace("*","")+"");
        }

        s.close();

        if (liste.size() > 0) {
            String sContentNati = "<h2><span id=\""+category+"\">"+category+"";
            for (String content : liste)
            sContentNati += content;
            sContentNati+="";
            sContentNati = makeXmlConform(sContentNati);
            natiMorti.setWikiText( sContentNati);
            natiMorti.setSectionText(category);
            natiMorti.setWikiText(sContentNati);
            return natiMorti;
        }
        return null;
    }

    /**
     * Reads the reply of a query URL and returns its query.pages object, whose keys are page ids;
     * sWikiid is used only in the log line.
     */
    private static JSONObject getPageAsJson(String sWikiid, URL url) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(url.openStream(), "UTF-8"));
        String textFromWiki = "";
        String inputLine;
        System.out.println("Hole Text " + sWikiid);
        while ((inputLine = in.readLine()) != null)
            textFromWiki += inputLine;

        JSONObject jsonobject = (JSONObject) new JSONObject(textFromWiki).get("query");
        return (JSONObject) jsonobject.get("pages");
    }

    /**
     * Returns the text between the first "[[" and the first "]]", so "#REDIRECT [[Rome]]" gives
     * "Rome".
     */
    private String getRedirect(String sWikitext) {
        int index = sWikitext.indexOf("[[") + 2;
        int index1 = sWikitext.indexOf("]]");
        return sWikitext.substring(index, index1);
    }

    /**
     * Serializes a DOM document with its implementation's LSSerializer. By default the output
     * begins with an XML declaration, which remove_headertags_with_content cuts off by searching
     * for <root>.
     */
    public static String getStringFromDoc(Document doc)
    {
        DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
        LSSerializer lsSerializer = domImplementation.createLSSerializer();
        String xmlString = lsSerializer.writeToString(doc);
        return xmlString;
    }

	/**
	 * Cuts subject at the heading positions of two sections. With only sectionB it returns the
	 * lead before that heading, with only sectionA everything from its heading to the end, and
	 * with both the span from A's heading up to B's. A heading that is not found, or A lying after
	 * B, yields an empty string; two nulls throw.
	 */
	private String getSubtextFromWikiHtml(String subject, Wikisection sectionA,
                                          Wikisection sectionB) throws Exception {
		int index1;
		int index2;
		int len;
		String sContent = "";

        // Fuer die Einleitung
		if ((sectionA == null) && (sectionB != null)) {
			index2 = getSectionPosition(subject, sectionB);
			if (index2 != -1) {
				sContent = subject.substring(0, index2);
			}

        // Letzte Sektion bis zum Ende
		} else if ((sectionA != null) && (sectionB == null)) {
			len = subject.length();
			index1 = getSectionPosition(subject, sectionA);
			if (index1 != -1) {
				sContent = subject.substring(index1, len);
			}

		} else if ((sectionA != null ) &&(sectionB != null)) {
			index1 = getSectionPosition(subject,sectionA);
			index2 = getSectionPosition(subject,sectionB);
			if ((index1 != -1) && (index2 != -1)) {
				if (index1 <= index2) {
                    sContent = subject.substring(index1, index2);
                }
			}
		} else
			throw new Exception("Fehler in getSubtextFromWikiHtml");

            return sContent;
	}

    /**
     * Returns the text of the last revision in the page object, or an empty string when the page
     * is flagged missing; a page without a revisions array throws JSONException to the caller.
     */
    private static String getWikiText(JSONObject titel_information,boolean bMissing) throws JSONException {
        String sContent="";
        if (!bMissing) {
            JSONArray revisions = titel_information.getJSONArray("revisions");
            int counter = 0;
            for (int pos = 0; pos < revisions.length(); pos++) {
                if (counter > 0) {
                    System.out.println("Zuviele Revisions");
                }
                counter = counter + 1;
                JSONObject revision = (JSONObject) revisions.get(pos);
                sContent = revision.getString("*");
                System.out.println("sWikitext : " + sContent);
            }
        }
        return sContent;
    }

    public static boolean hasRootElement(String sContent)
    {
        return sContent.startsWith("<root>") && sContent.endsWith("</root>");
    }

	/**
	 * Registers headings that cannot be matched directly, pairing their rendered text with a
	 * wikitext heading regex; keys and values are used exactly as written, character escapes
	 * included.
	 */
	private void init_unloesbarefaelle() {
		hmunloesbareFaelleFuerGettextWithRegex
				.put("France (De Grasse)<sup><span>[</span>4<span>]</span></sup>",
						"=== France \\((.*?)\\)(.*?)fond Marine(.*?) ===");
		hmunloesbareFaelleFuerGettextWithRegex
				.put("Alcuin, auteur du <i><span>Capitulaire De Villis</span></i> ?",
						"==(.*?)Alcuin(.*?), auteur du(.*?)\\? ==");
		hmunloesbareFaelleFuerGettextWithRegex
				.put("L'\u00c2\u00ab archer de Stonehenge \u00c2\u00bb <i>(Stonehenge Archer<sup><span>(en)</span></sup>)</i>",
						"=====(.*?)L'\u00c2\u00ab archer de Stonehenge \u00c2\u00bb (.*?)Stonehenge Archer(.*?)=====");
		hmunloesbareFaelleFuerGettextWithRegex
				.put("La premi\u00c3\u00a8re guerre entre diadoques (322-319 av. J.-C.) et la r\u00c3\u00a9gence d'Antipater",
						"===(.*?)La premi\u00c3\u00a8re guerre entre diadoques(.*?)322(.*?)319(.*?)et la r\u00c3\u00a9gence d'Antipater(.*?)===");
	}

    /**
     * True only when the element's name, its parent's name and its grandparent's name all
     * lowercase to the same compared literal, that is, an element nested two levels deep in
     * elements of its own kind.
     */
    public static boolean isListElementinList(Element thiselement) {
        boolean bIsLiInsideLi = false;
        boolean isLI = thiselement.getName().toLowerCase().equals("");
        if (!isLI)
            return false;

        Element parent = thiselement.getParentElement();
        Element grandparent = parent.getParentElement();

        boolean parentIsLI = parent.getName().toLowerCase().equals("");
        boolean grandparentIsLI = grandparent.getName().toLowerCase().equals("");

        bIsLiInsideLi= isLI&&parentIsLI&&grandparentIsLI;

        return bIsLiInsideLi;
    }

    /**
     * Runs the string repairs in a fixed order before XML parsing: list-item fixes, one further
     * replacement, break and clear-style cleanup, and finally removal of gallery lists.
     */
    public static String makeXmlConform(String sContent) {
        sContent = correctLI(sContent);
        sContent = sContent.replaceAll("", "");
        sContent = correctBR(sContent);
        sContent = removeGalleryTags(sContent);
        return sContent;
    }

    /**
     * True only when the element's text mentions the month at iMonth and no other month name
     * occurs earlier in that text. For "2 march, then 9 april" with iMonth 3 (april), april is
     * present but march sits at index 2, so the result is false; with iMonth 2 it is true.
     */
    public static boolean monthFirstOccurance(Element elem,  String[] sMonthesLower, int iMonth) {
        int indexmonat = -1;
        String sContent = elem.getText();
        int sMonatIndex =-1;
        int iIndexMinWhere = -1;
        String sMonthesLowercase = sContent.toLowerCase();

        // iMonth must be a valid index into sMonthesLower. getText reads only the text directly
        // inside elem, not its descendants, and matching is by substring, so a name inside a
        // longer word also counts.
        boolean monthFound = sMonthesLowercase.contains(sMonthesLower[iMonth]);
        if (!monthFound)
            return false;
        // Pruefen, ob der gefundene Monat der erste im Text ist
        for (int iPos = 0; iPos < sMonthesLower.length; iPos++) {
            indexmonat = sMonthesLowercase.indexOf(sMonthesLower[iPos]);
            if (indexmonat != -1)
                if ((iIndexMinWhere == -1) || (indexmonat < iIndexMinWhere)) {
                    iIndexMinWhere = indexmonat;
                    sMonatIndex = iPos;
                }
        }
        if (sMonatIndex!=-1)
            if ((sMonatIndex==iMonth))
                return true;

        return false;

    }

    /**
     * An empty string or a non-numeric index maps to -1, which getWikiSections treats as a section
     * to skip.
     */
    private int parseIndex(String sInput) {
            int int_index = -1;

            try {
                int_index= Integer.parseInt(sInput.isEmpty() ? "-1" :sInput);
            } catch (Exception e) {
                return -1;
            }
            return int_index;
    }

    /**
     * Walks the tree depth-first. Children with any of the three compared names are not descended
     * into; when such a child has exactly two span children, the first span receives an attribute
     * copied from the second.
     */
    public static void processElement(Element thiselement) {
        List<Element> allChildren = thiselement.getChildren();
        List<Element> liste;
        for (Element elem : allChildren) {
            if ( (elem.getName().toLowerCase().equals(""))||(elem.getName().toLowerCase().equals("")) ||
                    (elem.getName().toLowerCase().equals("")))
            {
                liste = elem.getChildren();
                if ((liste.size()==2) && (liste.get(0).getName().toLowerCase().equals("span")) && (liste.get(1).getName().toLowerCase().equals("span")))
                {
                    liste.get(0).setAttribute("",liste.get(1).getAttributeValue(""));
                }
            }
            else
                processElement(elem);
        }
    }

    /**
     * Recursively deletes the elements that belong to month iMonth, a 0-based index into sMonates,
     * and tells its caller whether elem itself became empty. One TagHierarchy is passed down
     * through the whole walk and records visited elements in document order, so what containsMonth
     * reports depends on what was visited before.
     */
    public static boolean processElement(Element elem,
                                         String[] sMonates, int iMonth,
                                         TagHierarchy tagHierarchy) {
        String sName;
        String[] PropEntities = { "", "", ""};
        Iterator<Element> itElem= elem.getChildren().iterator();
        // An element that had no children never reports itself as emptied, so leaf elements are
        // removed only through the month tests.
        boolean firstElementDeletethis = elem.getChildren().size()>0;
        boolean foundempty = false;
        while (itElem.hasNext()) {
            Element thiselement = itElem.next();
            sName = thiselement.getName().toLowerCase();
            boolean isListElementinList = isListElementinList(thiselement);
            if ((!sName.equals("")) || (!isListElementinList))
                tagHierarchy.setTagHierarchy(thiselement);
            // After a removed element whose name is one of PropEntities, following siblings with
            // the compared name are removed as well, until a sibling with a different name ends
            // the run; that sibling is then processed normally.
            if (foundempty) {
                if (!thiselement.getName().toLowerCase().equals(""))
                    foundempty = false;
                else
                    itElem.remove();
            }

            if (!foundempty) {

                boolean bFirstsection = (iMonth == 0);
                boolean bMonatgefunden = !tagHierarchy.containsMonth(sMonates);
                boolean bIsLI = thiselement.getName().toLowerCase().equals("");
                // Only while handling the first month: an element with the compared name that is
                // not nested two levels deep is also dropped when containsMonth finds no month in
                // the hierarchy recorded so far.
                boolean bRemoveElement = bFirstsection && bMonatgefunden && bIsLI && !isListElementinList(thiselement);

                // Removal goes through the iterator, so the walk over the live JDOM child list
                // continues without a ConcurrentModificationException; a removed element is not
                // descended into.
                if (monthFirstOccurance(thiselement,sMonates,iMonth) || bRemoveElement) {
                    itElem.remove();
                    for (int iPos = 0; iPos < PropEntities.length; iPos++) {
                        String sProp = PropEntities[iPos];
                        if (thiselement.getName().toLowerCase().equals(sProp)) {
                            foundempty = true;
                            break;
                        }
                    }
                }
                else if (bRemoveElement)
                {
                    itElem.remove();
                }
                else if (processElement(thiselement, sMonates,iMonth,tagHierarchy)) {
                    itElem.remove();
                }
            }
            if ((sName.contains("")) ) {
                System.out.println(thiselement.getValue());
                System.out.println(thiselement.getValue());
            }
        }

        // Ergebnis wird nicht verwendet
        if (iMonth > 1)
            tagHierarchy.containsMonth(sMonates);

            // True when elem started with children and all of them were removed; removeMonth
            // ignores this result for the root.
            return firstElementDeletethis && (elem.getChildren().size()==0);
    }


    // Search empty h2 after h2.
    public static void processElementforH2(Element elem, Stack<Element> deletableElement) {
        String sName;
        // Pushes each element with the compared name and pops the top of the stack when the next
        // sibling has another name, then recurses. For siblings [A, B, p] where A and B match,
        // both are pushed and p pops B, so A stays marked; a matching last child also stays
        // marked. The pop takes whatever was pushed last, which can be an element found while
        // recursing into the previous sibling.
        Iterator<Element> itElem= elem.getChildren().iterator();
        boolean foundempty = false;
        while (itElem.hasNext()) {
            Element thiselement = itElem.next();
            sName = thiselement.getName().toLowerCase();

            if (sName.equals(""))
            {
                deletableElement.add(thiselement);
                foundempty = true;
            }
            else {
                if (foundempty) {
                    deletableElement.pop();
                    foundempty =false;
                }
            }
            processElementforH2(thiselement, deletableElement);
        }
    }


    /**
     * Parses the fragment, marks elements with processElementforH2, detaches them and
     * re-serializes the result. Empty input, and any parse error, return the input unchanged.
     */
    public static String removeEmptyH2(String xml_conform) {
        try {
            if (!xml_conform.isEmpty())
            {
                InputStream xml = new ByteArrayInputStream(("" + xml_conform+"").getBytes(StandardCharsets.UTF_16.name()));
                SAXBuilder builder = new SAXBuilder();
                builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                org.jdom2.Document docXML = builder.build(xml);
                Element rootNode = docXML.getRootElement();

                Stack<Element> deletableElement = new Stack<Element>();
                WikiFunctions.processElementforH2(rootNode,deletableElement);
                // Elements are detached only after the walk, because detaching them during it
                // would change the child lists being iterated.
                for (int iPos=0;iPos < deletableElement.size();iPos++) {
                    deletableElement.get(iPos).detach();
                }

                String sContent = (new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true))).outputString(rootNode);
                // Same trimming as in correctHeaders: three characters from the front and four
                // from the end of the serialized root.
                return sContent.substring(3, sContent.length() - 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return xml_conform;
        }
    return xml_conform;
    }

    /**
     * Collects every list that starts with the gallery class marker, from its start up to five
     * characters past the end index found after it, then deletes each collected string wherever it
     * occurs. The search stops when no marker is found, when a marker sits at position 0, or when
     * the end search does not move past the start.
     */
    public static String removeGalleryTags(String sContent) {
        int index;
        int start = 0;
        boolean bFound = true;
        List<String> galeries = new ArrayList<String>();
        while (bFound) {
            index = sContent.indexOf("<ul class=\"gallery mw",start);
            bFound = index > 0;
            if (bFound) {
                int indexGaleries = sContent.indexOf("",index+1);
                if (indexGaleries <= index) {
                    bFound = false;
                } else {
                    galeries.add(sContent.substring(index, indexGaleries+5));
                    start = indexGaleries;
                }
            }
        }
        // Removal waits until collection is done so the indices used in the search stay valid;
        // replace deletes every identical copy, not only the one found.
        for (String galleri : galeries)
            sContent = sContent.replace(galleri,"");

        return sContent;
    }

    /**
     * Deletes from subject what belongs to the 1-based month iMonth. Month names come from the
     * language's locale, the wrapped text is parsed as UTF-8 XML, and the four-argument
     * processElement removes the matching parts. Parse errors propagate as exceptions to
     * createMonth and its callers.
     */
    public static String removeMonth(String subject, int iMonth,String language) throws Exception {
        String[] sMonates = getMonths(new Locale(language));
        String sRootElement = "" + subject+"";

        InputStream xml = new ByteArrayInputStream(sRootElement.getBytes(StandardCharsets.UTF_8.name()));
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
        org.jdom2.Document docXML = builder.build(xml);
        Element rootNode = docXML.getRootElement(); //Get root Element

        // processElement indexes the month array from 0, so month 1 becomes index 0.
        WikiFunctions.processElement(rootNode, sMonates, iMonth - 1, new TagHierarchy());
        String sContent = (new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true))).outputString(rootNode);
        sContent = sContent.substring(3, sContent.length() - 4);

        return sContent;
    }

    /**
     * Removes node with all its descendants, deepest first, then also removes every text node left
     * directly under the former parent. Removing one element therefore also strips the text and
     * whitespace between its siblings.
     */
    public static void removeNode(Node node) {
        if (node == null) {
            return;
        }

        // recurse the children
        while (node.hasChildNodes()) {
            // recurse each child
            removeNode(node.getFirstChild());
        }

        // once the children are all removed, then remove the current node
        Node parent = node.getParentNode();
        if (parent != null) {
            // remove the current node
            parent.removeChild(node);

            NodeList lChildren = parent.getChildNodes();
            if (lChildren.getLength() > 0) {
                // getChildNodes returns a live list, so the children are copied before text nodes
                // are removed; removing while indexing the live list would skip entries.
                List<Node> children = new ArrayList<>(lChildren.getLength());
                // create separate container for the child nodes
                for (int i = 0; i < lChildren.getLength(); i++) {
                    children.add(lChildren.item(i));
                }

                for (Node child : children) {
                    short type = child.getNodeType();

                    if (type == Node.TEXT_NODE)
                        removeNode(child);
                }
            }
        }
    }

    /**
     * Deletes every <root> and </root> tag in the string, not only the outer pair.
     */
    public static String removeRootElement(String sContent) {
        return sContent.replace("<root>","").replace("</root>","");
    }

	/**
	 * Finds the first match of sRegex, then deletes every literal occurrence of that matched text;
	 * other matches with different text stay.
	 */
	private static String removeWithRegex(String sRegex, String content) {
		Pattern pattern2 = Pattern.compile(sRegex);
		Matcher matcher2 = pattern2.matcher(content);
		if (matcher2.find()) {
			content = content.replace(matcher2.group(), "");
		}
		return content;
	}

	/**
	 * Removes from an HTML fragment every subsection element whose text contains seealsoonly, with
	 * its descendants and the text siblings that removeNode strips, and returns the remaining
	 * markup without declaration or root wrapper. Elements are collected before removal because
	 * getElementsByTagName returns a live list that would shrink during deletion.
	 */
	public static String remove_headertags_with_content(String subject,String subsection,String seealsoonly) throws Exception
	{
        List<org.w3c.dom.Node> nodes2delete = new ArrayList<>();
		if(!hasRootElement(subject))
		    subject = addRootElement(subject);

		String newhtml = subject;

		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		org.w3c.dom.Document doc2 = documentBuilder.parse(new java.io.ByteArrayInputStream(newhtml.getBytes(StandardCharsets.UTF_8.name())));

		NodeList all = doc2.getElementsByTagName(subsection);
		int size = all.getLength();
		for(int subnodes=0;subnodes<size;subnodes++){
			if(all.item(subnodes)!=null){
				org.w3c.dom.Element e = (org.w3c.dom.Element) all.item(subnodes);
				if(e.getTextContent()!=null&&e.getTextContent().contains(seealsoonly)){
					nodes2delete.add(e);
				}

			}
		}
		for(Node no : nodes2delete){
			removeNode(no);
        }
        String s = getStringFromDoc(doc2);

		// Starting the cut at <root> drops the XML declaration that the serializer writes first.
		s = removeRootElement(s.substring(s.indexOf("<root>"), s.length()));

		return s;
	}

	/**
	 * Returns str repeated times times; a count of zero or less gives an empty string, and a null
	 * str gives null.
	 */
	private static String repeat(String str, int times) {
		if (str == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < times; i++) {
			ret.append(str);
		}
		return ret.toString();
	}

	/**
	 * Normalizes section titles from the API before they are stored, among other replacements
	 * turning the German sharp s into "ss"; getSections and getWikiSections apply it to every
	 * title.
	 */
	public static String replacechars(String text) {
		return text.replace("","").replace("","").replace("\u00df","ss")
				.replace("","").replace("","").replace("","")
				.replace("","");
	}

	/**
	 * Greedy conversion: for each entry in insertion order, the current number is divided by the
	 * entry's value, the key is appended that many times, and the remainder carries on. The
	 * LinkedHashMap keeps the descending insertion order that the greedy steps rely on.
	 */
	public static String romanNumerals(int num) {
		LinkedHashMap<String, Integer> linhashmap = new LinkedHashMap<String, Integer>();
		linhashmap.put("", 1000);
		linhashmap.put("", 900);
		linhashmap.put("", 500);
		linhashmap.put("", 400);
		linhashmap.put("", 100);
		linhashmap.put("", 90);
		linhashmap.put("", 50);
		linhashmap.put("", 40);
		linhashmap.put("", 10);
		linhashmap.put("", 9);
		linhashmap.put("", 5);
		linhashmap.put("", 4);
		linhashmap.put("", 1);
		String result = "";
		for (Map.Entry<String, Integer> linhashmap_entry : linhashmap.entrySet()) {
			int i = num / linhashmap_entry.getValue();
			result += repeat(linhashmap_entry.getKey(), i);
			num = num % linhashmap_entry.getValue();
		}
		return result;
	}

    /**
     * Splits the article's cleaned HTML into WikiContent pieces at its top-level section headings,
     * using the section list, the raw wikitext for links and the HTML extract. An empty extract
     * gives an empty list; with no usable sections the whole article becomes a single lead entry.
     */
    public List<WikiContent> getAllWikitextsHTML(String sWikiid) throws Exception {
        List<String> exceptions = getExcludeSections();
        List<WikiContent> contentList = new ArrayList<>();
        WikiContent wikicontent = null;
        int newSectionNumber;
        List<Wikisection> sections = null;
		System.out.println("Hole Sektionen fuer " + sWikiid);
		sections = getSections(sWikiid);
        if (sections.size() == 0)
            System.out.println("ERROR : "+ sWikiid + " There are no sections !!!!");

        String sWikitext = getArticleWikiTags(sWikiid);
        String sHtmlMainPage = getArticleHTML(sWikiid);
        if (sHtmlMainPage.isEmpty())
            return contentList;

        // Present sections
        List<Wikisection> existingSections = new ArrayList<>();

        // A section is kept only if it is top-level, its title is not excluded and its heading can
        // be located in the HTML, so every kept section has a cut position.
        for (Wikisection section:sections) {
            if (section.getTocLevel()==1)
                if (!exceptions.contains(section.getTitle()))
                    if (getSectionPosition(sHtmlMainPage, section) != -1)
                        existingSections.add(section);
        }

        String publishableArticle = sHtmlMainPage;

        HashMap<String, String> links = getLinks(sWikitext);

        // Links are inserted before cutting, so each piece already carries its [[...]] markup.
        publishableArticle = replaceLinks(publishableArticle, links);

        if (existingSections.size() > 0) {
            Wikisection uSection = null;

            Wikisection oSection = null;
            newSectionNumber = 0;
            for (Wikisection thisSection : existingSections) {
                int iIndex = existingSections.indexOf(thisSection);

                // Each piece runs from the previous kept heading to the current one and is
                // labelled with the previous section's anchor. With kept sections A, B and C this
                // gives the lead (start to A) as 0, A as 1 and B as 2, and the code after the loop
                // adds C to the end as 3.
                oSection = uSection;
                boolean isFirstSection = iIndex==0;
                uSection = thisSection;
                wikicontent = new WikiContent();
                wikicontent.setWikiId(sWikiid);
                String currentText;
                if (isFirstSection) {
                	currentText = getSubtextFromWikiHtml(publishableArticle, null, uSection);
                    wikicontent.setSectionText("Einleitung");
                }
                else {
                    currentText = getSubtextFromWikiHtml(publishableArticle, oSection, uSection);

                    if (!currentText.startsWith("") &&
                            (!currentText.equals(""))) {
                        currentText = "" + currentText;
                    }
                    wikicontent.setSectionText(oSection.getsAnchor());
                }
                wikicontent.setWikiText(currentText);
                wikicontent.setiSektion(newSectionNumber);
                // Empty pieces are skipped, but the counter still advances, so section numbers can
                // have gaps.
                if (!wikicontent.getWikiText().equals("")) {
                    contentList.add(wikicontent);
                }
                newSectionNumber++;

            }

            // After the loop uSection is the last kept section, and its text runs to the end of
            // the article.
            wikicontent = new WikiContent();

            wikicontent.setWikiId(sWikiid);
            wikicontent.setSectionText(uSection.getsAnchor());

            String sSktionsText = getSubtextFromWikiHtml(publishableArticle, uSection,null);

            if (!sSktionsText.startsWith(""))
                sSktionsText = ""+sSktionsText;

            wikicontent.setWikiText(sSktionsText);

            wikicontent.setiSektion(newSectionNumber);
            if (!wikicontent.getWikiText().equals(""))
                contentList.add(wikicontent);
        }
        else
            {
			wikicontent = new WikiContent();
			wikicontent.setWikiId(sWikiid);
            wikicontent.setSectionText("Einleitung");
			wikicontent.setWikiText(publishableArticle);
			wikicontent.setiSektion(0);
            if (!wikicontent.getWikiText().equals(""))
            	contentList.add(wikicontent);

        }
		return contentList;
	}

	/*
	 * Returns the article with every section.
	 */
	public List<WikiContent> getArticle(String sArticleIn) {
		// Builds the article from raw wikitext section by section: the lead from section 0, then
		// each top-level section fetched by its API number, one request per section.
		List<WikiContent> contentList = new ArrayList<>();
		WikiContent wikicontent;

		List<Wikisection> sections = getSections(sArticleIn);
		String sWikitext = getArticle(sArticleIn,0);
		wikicontent = new WikiContent();
		wikicontent.setWikiText(sWikitext);
		wikicontent.setiSektion(0);
		wikicontent.setSectionText("Einleitung");
        wikicontent.setbBlatt(true);
		contentList.add(wikicontent);

		for(int i=0;i<sections.size();i++) {
			Wikisection section = sections.get(i);
			String name = section.getTitle();
			// A section whose title contains one of the listed words is skipped together with the
			// section right after it, because i is advanced once more before continuing.
			if(name.contains("Einzelnachweise")||name.contains("Anmerkungen")||name.contains("Einzelnachweise")||
					name.contains("Weblinks")||name.contains("Quellen")|| name.contains("Literatur")
                    ||name.contains("Siehe auch")||name.contains("")||
                    name.contains("References")||name.contains("External links")||
                    name.contains("See also")||name.contains("Notes")||
                    name.contains("Sources")||name.contains("Bibliography")||
                    name.contains("References and notes")||name.contains("Footnotes")||
                    name.contains("Citations")
                    ) {
				// Die folgende Sektion wird ebenfalls uebersprungen
				i++;
				continue;
			}
			int newSectionNumber = section.getSectionNumber();
			wikicontent = new WikiContent();
			sWikitext = getArticle(sArticleIn, newSectionNumber);
			wikicontent.setWikiText(sWikitext);
			wikicontent.setiSektion(newSectionNumber);
			wikicontent.setSectionText(name);
            wikicontent.setbBlatt(section.isbBlatt());
            wikicontent.setiLevel(section.getLevel());
            wikicontent.setAnchor(section.getsAnchor());
			contentList.add(wikicontent);
		}
		return contentList;
	}

    /**
     * Fetches the page's HTML extract via prop=extracts and repairs it for XML parsing: first the
     * unclosed link tag, then the string fixes, then header processing and removal of marked
     * headings. The string fixes come first because correctHeaders and removeEmptyH2 parse the
     * text and fall back to their input when parsing fails. A missing page or network error leaves
     * an empty string, which still passes through the same steps.
     */
    public String getArticleHTML(String sWikiid)
        throws Exception {
        String urlText = "";
        String sArticleHTMLToOnlyWeb = "";
        String encodedWikiid = getEncodedWikiid(sWikiid);
        String sArticleHTML = "";
        urlText = sWikiurl + "?action=query&format=json&titles="+encodedWikiid+"&prop=extracts&redirects";

        try {
            URL url = new URL(urlText);
            JSONObject pages = getPageAsJson(sWikiid, url);
            Iterator<String> keys = pages.keys();
            int index = 0;
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (index > 0)
                    System.out.println("Zuviele Pages");

                index = index + 1;
                JSONObject titel_information = pages.getJSONObject(key);

                if (titel_information.has("missing"))
                    System.out.println("Missing : " + sWikiid + " (" + url+")");
                else
                    sArticleHTMLToOnlyWeb = titel_information.getString("extract");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        sArticleHTMLToOnlyWeb = correctLink(sArticleHTMLToOnlyWeb);
        sArticleHTMLToOnlyWeb = makeXmlConform(sArticleHTMLToOnlyWeb);
        sArticleHTMLToOnlyWeb  = correctHeaders(sArticleHTMLToOnlyWeb);

        sArticleHTMLToOnlyWeb = removeEmptyH2(sArticleHTMLToOnlyWeb);

        sArticleHTML = sArticleHTMLToOnlyWeb;
        return sArticleHTML;

	}

/**
 * Collects link targets and labels from wikitext. Group 1 of each match is split at "|", so
 * "Paris|the capital" maps Paris to "the capital" and a bare "Paris" maps to itself. Targets
 * containing a colon, such as namespaced links, are skipped, and a target linked twice keeps its
 * last label.
 */
public HashMap<String, String> getLinks(String sMainContent) {
    Pattern pattern = Pattern.compile("");
    Matcher matcher = pattern.matcher(sMainContent);
    HashMap<String, String> links = new HashMap<>();

    while (matcher.find()) {
        String link = matcher.group(1);
        if (link.contains(":"))
            continue;

        String[] allLinks = link.split("\\|");
        if (allLinks.length == 1)
            links.put(link, link);
        else
            links.put(allLinks[0], allLinks[1]);
    }
    return links;
}

    /**
     * Returns a 13-slot array where slot i holds the text for month i from 1 to 12, and slot 0
     * stays null. The source is either the repaired article HTML or, on the other language branch,
     * the joined year-summary pieces with link brackets stripped. Each month then keeps only its
     * own parts through createMonth and gets its links reinserted.
     */
    public String[] getMonthesHtml(String sWikiid) throws Exception {
        int beginningMonthIndex = 1;
        int totalMonthNumber = 12;
        int totalMonthsIncl0 = totalMonthNumber+1;
        String[] monthesHtml = new String[totalMonthsIncl0];
        String subject = "";
        String sWikitext = WikiFunctions.getArticleWikiTags(sWikiid);

        if (!WikiFunctions.language.equalsIgnoreCase("")) {
            subject = this.getArticleHTML(sWikiid);
        } else {
            List<WikiContent> yearSummaryList = this.getYearSummaryHTML(sWikiid, sWikiid);
            for (WikiContent wikiContent : yearSummaryList)
                subject += wikiContent.getWikiText().replace("[[", "").replace("]]", "");
        }

        final String subjectHtmlFinal = correctLink(subject);

        final HashMap<String, String> links =  getLinks(sWikitext);

        // An empty source gives empty strings for all twelve months without any parsing; otherwise
        // a parse error from createMonth propagates out of this method.
        for(int i=beginningMonthIndex;i<totalMonthsIncl0;i++){
            if(subject.isEmpty())
                monthesHtml[i] = "";
            else {
                String monthHTML = WikiFunctions.createMonth(subjectHtmlFinal, WikiFunctions.language,i);

                monthHTML = this.replaceLinks(monthHTML, links);

                monthesHtml[i] = monthHTML;
            }
        }
        return monthesHtml;

    }

    /**
     * Finds where a section's heading starts in the HTML. Anchor and title are normalized (&#91;
     * and &#93; to brackets, spaces to underscores), and eight quoted variants are tried in order:
     * anchor, then title, each in double quotes, in single quotes, with quotes as &quot; and with
     * commas removed. Each variant is searched occurrence by occurrence until correctSectionFound
     * confirms the heading prefix.
     */
    public int getSectionPosition(String subject, Wikisection oSection) {
        List<String> sectionSearchitems = new ArrayList<String>();
        String sAnchor= oSection.getsAnchor();
        String sTitle = oSection.getTitle();
        sAnchor = sAnchor.replace("","");
        sTitle = sTitle.replace("","");
        sAnchor = sAnchor.replace("","");
        sTitle = sTitle.replace("","");
        sAnchor = sAnchor.replace("","");
        sTitle = sTitle.replace("","");
        sAnchor = sAnchor.replace("","");
        sTitle = sTitle.replace("","");
        sAnchor = sAnchor.replace("&#91;","[");
        sTitle = sTitle.replace("&#91;","[");
        sAnchor = sAnchor.replace("&#93;","]");
        sTitle = sTitle.replace("&#93;", "]").replace(" ","_");
        sAnchor = sAnchor.replace(" ", "_");

        int index = -1;
        int indexgefunden = -1;
        sectionSearchitems.add("\"" + sAnchor + "\"");
        sectionSearchitems.add("'" + sAnchor + "'");
        sectionSearchitems.add("\"" + sAnchor.replace("\"", "&quot;")+ "\"");
        sectionSearchitems.add("\"" + sAnchor.replace(",", "")+ "\"");
        sectionSearchitems.add("\"" + sTitle + "\"");
        sectionSearchitems.add("'" + sTitle + "'");
        sectionSearchitems.add("\"" + sTitle.replace("\"", "&quot;")+ "\"");
        sectionSearchitems.add("\"" + sTitle.replace(",", "")+ "\"");
        
        boolean gefunden = false;
        for(int i=0;i<sectionSearchitems.size();i++){
            if(gefunden)
                continue;
            boolean finished = false;
            index = -1;
            while(!finished) {
                index = index + 1;
                String sSearchItem = sectionSearchitems.get(i);
                index = subject.indexOf(sSearchItem, index);
                if (index != -1) {
                    // A rejected occurrence loops back and searches again one character further
                    // on; once a position is confirmed, the remaining variants are skipped.
                    indexgefunden = correctSectionFound(index, subject, sAnchor);
                    if (indexgefunden != -1)
                        gefunden = true;
                    else //Go on searching
                        continue;
                }
                finished = true;
            }
        }

        // index stays -1 only when the last variant tried was not found, and that case prints the
        // diagnostic dump before -1 is returned.
        if(index == -1) {
        	System.out.println("------------------------------------------");
        	System.out.println(subject);
        	System.out.println("------------------------------------------");
        	System.out.println("Index for section not found ! -> " + sAnchor);
        }
        return indexgefunden;
    }


    /**
     * Fetches the raw wikitext of one section through action=parse. A reply without parse.wikitext
     * gives an empty string, while network errors and malformed JSON propagate to the caller.
     */
    public String getSectionWikiText(String sWikiid, int sectionNumber) throws IOException, JSONException {
        String encodedWikiid = URLEncoder.encode(sWikiid,"utf-8");
        JSONObject jObject  = getJsonObject(sWikiurl + "?action=parse&format=json&page=" + encodedWikiid + "&prop=wikitext&redirects&disabletoc=1&section=" + sectionNumber);
        try {
            JSONObject parse = (JSONObject) jObject.get("parse");
            JSONObject wikitext = (JSONObject) parse.get("wikitext");
            return wikitext.get("*").toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Lists the top-level sections (toclevel 1) with API number, title, heading level, anchor and
     * toc level. The connection allows 1 second to connect and 2 seconds to read; a timeout or
     * other error is printed, and the sections collected so far, possibly none, are returned.
     */
    public List<Wikisection> getSections(String sWikiid) {
        List<Wikisection> sections = new ArrayList<>();

        String encodedWikiid = getEncodedWikiid(sWikiid);
        String urlText = sWikiurl + "?action=parse&page=" + encodedWikiid + "&prop=sections&redirects&format=json";

            try {
                URL url = new URL(urlText);
                URLConnection uc = url.openConnection();
                uc.setConnectTimeout(1000);
                uc.setReadTimeout(2000);
                InputStream con = uc.getInputStream();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con, "UTF-8"));
                String textFromWiki = "";
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    textFromWiki += inputLine;


                try {
                    JSONObject jsonobject = new JSONObject(textFromWiki);

                    jsonobject = (JSONObject) jsonobject.get("parse");
                    JSONArray allSections = jsonobject.getJSONArray("sections");
                    for (int i = 0; i < allSections.length(); i++) {
                        JSONObject oSectionJSON = allSections.getJSONObject(i);
                        String title = oSectionJSON.getString("line");
                        title = replacechars(title);
                        // The API sends level as a string, so it is parsed here; a non-numeric
                        // level throws NumberFormatException out of the method.
                        int level = Integer.parseInt(oSectionJSON.getString("level"));
                        int tocLevel = oSectionJSON.getInt("toclevel");
                        int number = oSectionJSON.getInt("index");
                   		String sAnchor = oSectionJSON.getString("anchor");
                        
                        // Nur top-level Sektionen
                        if (tocLevel == 1) {
		                    Wikisection section = new Wikisection();
		                    section.setSectionNumber(number);
		                    section.setTitle(title);
		                    section.setLevel(level);
	                        section.setbBlatt(true);
                          	section.setsAnchor(sAnchor);
	                        section.setTocLevel(tocLevel);
		                    sections.add(section);
		                }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return sections;
    }

    /**
     * Like getSections, but keeps sections of every level as WikiSection objects; sections whose
     * index string is empty or not a number are left out via parseIndex.
     */
    public List<WikiSection> getWikiSections(String sWikiid) {
        List<WikiSection> sections = new ArrayList<>();

        String encodedWikiid = getEncodedWikiid(sWikiid);
        String urlText = sWikiurl + "?action=parse&page=" + encodedWikiid + "&prop=sections&format=json&redirects";
        try {
            URL url = new URL(urlText);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream(), "UTF-8"));
            String textFromWiki = "";
            String inputLine;
            try {
                while ((inputLine = in.readLine()) != null)
                    textFromWiki += inputLine;
            } finally {
                in.close();
            }

            try {
                JSONObject jsonobject = new JSONObject(textFromWiki);
                jsonobject = (JSONObject) jsonobject.get("parse");
                JSONArray allSections = jsonobject.getJSONArray("sections");

                for (int i = 0; i < allSections.length(); i++) {
                    JSONObject oSection = allSections.getJSONObject(i);
                    String title = oSection.getString("line");
                    title = replacechars(title);
                    int level = Integer.parseInt(oSection.getString("level"));
                    int number = parseIndex(oSection.getString("index"));
                    int tocLevel = oSection.getInt("toclevel");
                    String sAnchor =  oSection.getString("anchor");
                    if (number != -1)
                        sections.add(createWikiSection(sWikiid, title, level, number, tocLevel,sAnchor));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * Builds a year page: it takes all section pieces, drops those whose label is on the
     * year-summary exclude list, and on the matching language branch appends births and deaths
     * sections from separate list pages when those pages have entries.
     */
    public List<WikiContent> getYearSummaryHTML(String sWikiid, String sCurrentYear) throws Exception {
        List<WikiContent> contentList = getAllWikitextsHTML(sWikiid);
        List<WikiContent> removeList = new ArrayList<WikiContent>();
        for (WikiContent content : contentList)
            if (getExcludeSectionsYearSummary(language).contains(content.getSectionText()))
                removeList.add(content);

        // Removal runs in a second loop, because removing from contentList while iterating over it
        // would throw ConcurrentModificationException.
        for (WikiContent content : removeList)
            contentList.remove(content);

        if (language.equals("")) {
            WikiContent natiContent = getNatiMortiItaly(sCurrentYear, "Nati");
            WikiContent mortiContent = getNatiMortiItaly(sCurrentYear, "Morti");
            if (natiContent != null)
                contentList.add(natiContent);
            if (mortiContent != null)
                contentList.add(mortiContent);

        }

        return contentList;
    }

    /**
     * Turns plain occurrences of each link label in the HTML into wiki link markup, then applies
     * makeXmlConform. The first replacement matches only labels with a space on both sides, so "
     * the capital " becomes " [[Paris|the capital]] ", and an equal label and target gives "
     * [[Paris]] ". Entries run in HashMap order, so with overlapping labels the result depends on
     * that order.
     */
    public String replaceLinks(String htmlString, HashMap<String, String> hashmap) {

        for (HashMap.Entry<String, String> entry : hashmap.entrySet()) {
            String sValue = entry.getValue();
            String sKey = entry.getKey();
            if (sValue.contains("Charles VIII")) {
                System.out.println("stop !");
            } else if (sKey.contains("Charles VIII")) {
                System.out.println("stop !");
            }

            if (sValue.equals(sKey))
                htmlString = htmlString.replace(" " + sValue + " ", " [["+sValue+"]] ");
            else {
                // For a piped link, an existing [[label]] is also rewritten into [[target|label]]
                // with a space on each side.
                htmlString = htmlString.replace(" " + sValue + " ", " [["+sKey+"|"+sValue+"]] ")
                        .replace(" " + sValue + "", " [["+sKey+"|"+sValue+"]] ")
                        .replace("[["+sValue+"]]", " [["+sKey+"|"+sValue+"]] ");
            }
        }
        htmlString = makeXmlConform(htmlString);
        return htmlString;
    }

}
