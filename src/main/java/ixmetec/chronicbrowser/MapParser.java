/*
 * Turns map vector data in an SVG-like markup into Cpath, Ctext and Cmobject structures. There are
 * two routes. The DOM readers parse a file or string, walk the children of the first svg element
 * and recurse through g elements via read_g_node and read_path_node__________. The string scanners
 * find self-closing <path .../> and <text .../> tags by index and read their attributes with
 * getAttribute. Both routes end in processPath__________, which either draws a CustomPath directly
 * or records action objects. The instance scale fvergroesserung applies only to the string path
 * scanner; DOM paths scale by 2 and text paths by 1.
 */
package ixmetec.chronicbrowser;

import android.graphics.Color;
import android.graphics.Path;
import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MapParser {

	/**
	 * Scale factor that only getPathfromString__________ passes to processPath__________; it
	 * starts at 1, so coordinates stay unscaled until setFvergroesserung changes it.
	 */
	float fvergroesserung = 1;

	/**
	 * Parses a six-digit hex colour with no leading '#', two digits per channel: "ff8000" gives
	 * rgb(255, 128, 0). A shorter string or non-hex digits throw inside the try, and the catch
	 * returns the dark grey rgb(10, 10, 10) instead of failing.
	 */
	private static int hex2Rgb(String colorStr) {
		try {
			int ret = 	 Color.rgb(Integer.valueOf(colorStr.substring(0, 2),16),
					 Integer.valueOf( colorStr.substring(2,4),16 ),
					 Integer.valueOf( colorStr.substring(4, 6),16));
			Log.v("DEBUG hex2Rgb "," RUCK");
			return ret;
		} catch (Exception e) {
			Log.v("DEBUG hex2Rgb "," FEHLER");
			e.printStackTrace();
			Color col = new Color();
			return Color.rgb(10, 10, 10);
		}

	}
	
	/**
	 * Reports whether Float.parseFloat accepts str. An empty string or null throws and gives
	 * false, so getPathfromString__________ leaves the text offset unset when the attribute is
	 * missing.
	 */
	public static boolean isNumeric(String str)  
	{  
	  try  
	  {  
	    @SuppressWarnings("unused")
		float d = Float.parseFloat(str);  
	  }  
	  catch(Exception nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}

	/**
	 * Builds the factory used by both DOM entry points, loadXMLFromString and getobject__________.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities and DTDs are not loaded from the parsed map data
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is switched off on its own, so a parser that lacks one still gets the
		// others disabled.
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
		return factory;
	}
	
	/**
	 * Parse and configuration errors are thrown to the caller; getobject_from_string__________
	 * catches them.
	 */
	public static Document loadXMLFromString(String xml) throws Exception
    {
        DocumentBuilderFactory factory = newDocumentBuilderFactory();
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        return builder.parse(is);
    } 

	/**
	 * Turns space-separated path data into a CustomPath in one pass over the tokens, keeping the
	 * current point in fMx/fMy. The command tokens m, l, c and z may stand alone or carry the
	 * first number glued on, as in "m10". Coordinates come either as x,y pairs or as separate
	 * numbers, and every number is multiplied by verg. With bActions the steps are stored as
	 * ActionMove, ActionLine, ActionCube and ActionClose in path.actions instead of being drawn.
	 * The even-odd fill type is set on the Android path either way.
	 */
	public static Cpath processPath__________(String pathtext, float verg,
			boolean bActions)
			{
		//erstmal space aus koordinaten
		pathtext = pathtext.replace(", ", ",");
		// The two replacements together turn "10 , 20" into "10,20", so a pair stays a single
		// token for the tokenizer.
		pathtext = pathtext.replace(" ,", ",");
		
		float fMx = 0;
		float fMy = 0;
		float fLx = 0;
		float fLy = 0;
		float fCpx1 = 0;
		float fCpy1 = 0;
		float fCpx2 = 0;
		float fCpy2 = 0;
		float fDx = 0;
		float fDy = 0;

		Cpath retPath = new Cpath();
		CustomPath path = new CustomPath();
		

		// Tokens are split on single spaces only, so tabs or newlines stay inside tokens.
		StringTokenizer st = new StringTokenizer(pathtext, " ");
		// befehl holds the last command letter, which stays in force for the coordinate tokens
		// that follow. sDxy buffers a number whose partner has not been read yet.
		String befehl = "";
		String sDxy = "";
		while (st.hasMoreElements()) {
			
			String el = st.nextToken();
			
			if (el.equalsIgnoreCase("m") || el.equalsIgnoreCase("l")
					|| el.equalsIgnoreCase("c") || el.equalsIgnoreCase("z")) {
				
				// Only lowercase z closes the path and sets the closed flag; Z is merely stored as
				// the command.
				if (el.equals("z")) {
					retPath.setBclosed(true);
					if (bActions)
						path.actions.add(new ActionClose());
					else
					path.close();
				}
				
				befehl = el;
			} else if (el.toLowerCase().startsWith("m")
					|| el.toLowerCase().startsWith("l")
					|| el.toLowerCase().startsWith("c")
					|| el.toLowerCase().startsWith("z")) {
				
				// A glued token such as "m10" splits into command "m" and pending number "10",
				// which the next separate number completes.
				befehl = el.substring(0, 1);
				sDxy = el.substring(1, el.length());

				if (befehl.equals("z")) {
					retPath.setBclosed(true);
					if (bActions)
						path.actions.add(new ActionClose());
					else
					path.close();
				}

			} else {
				
				// bRelative is true for uppercase commands. Lowercase commands add the current
				// point fMx/fMy to every coordinate, while uppercase ones use the scaled values as
				// given. Example with verg 2: "m 10,20" from (0,0) moves to (20,40), then "l 5,5"
				// lines to (10+20, 10+40) = (30,50).
				boolean bRelative = !befehl.equals(befehl.toLowerCase());
				if (el.contains(",")) {

					int ipos = el.indexOf(",");

					// A comma at position 0 means there is no x value, so such a token is skipped
					// entirely.
					if (ipos > 0) {
						String sdx = "";
						String sdy = "";

						if (befehl.equalsIgnoreCase("l")) {
							sdx = el.substring(0, ipos);
							sdy = el.substring(ipos + 1, el.length());
						

							fDx = Float.valueOf(sdx);
							fDy = Float.valueOf(sdy);

							fDx *= verg;
							fDy *= verg;

							if (!bRelative) {
								fDx += fMx;
								fDy += fMy;
							}

							fLx = fDx;
							fLy = fDy;

							if (bActions)
								path.actions.add(new ActionLine(fLx, fLy));
							else
							path.lineTo(fLx, fLy);
							sDxy = "";
						} else if (befehl.equalsIgnoreCase("m")) {
							sdx = el.substring(0, ipos);
							sdy = el.substring(ipos + 1, el.length());

							fDx = Float.valueOf(sdx) * verg;
							fDy = Float.valueOf(sdy) * verg;
							
							

							if (!bRelative) {
								fDx += fMx;
								fDy += fMy;
							}

							fMx = fDx;
							fMy = fDy;

							if (bActions)
								path.actions.add(new ActionMove(fMx, fMy));
							else
							path.moveTo(fMx, fMy);

							sDxy = "";
						} else if (befehl.equalsIgnoreCase("c")) {
							sdx = el.substring(0, ipos);
							sdy = el.substring(ipos + 1, el.length());

							fCpx1 = Float.valueOf(sdx) * verg;
							fCpy1 = Float.valueOf(sdy) * verg;

							// A cubic needs two more pair tokens. If the data ends early,
							// nextToken throws NoSuchElementException, which this method does not
							// catch.
							sdx = st.nextToken();

							ipos = sdx.indexOf(",");

							fCpx2 = Float.valueOf(sdx.substring(0, ipos))
									* verg;
							fCpy2 = Float.valueOf(
									sdx.substring(ipos + 1, sdx.length()))
									* verg;

							sdx = st.nextToken();

							ipos = sdx.indexOf(",");
							fDx = Float.valueOf(sdx.substring(0, ipos))
									* verg;
							fDy = Float.valueOf(
									sdx.substring(ipos + 1, sdx.length()))
									* verg;

							// Both control points and the end point are offset by the same base,
							// which is the current point before this segment.
							if (!bRelative) {
								fCpx1 += fMx;
								fCpy1 += fMy;
								fCpx2 += fMx;
								fCpy2 += fMy;

								fDx += fMx;
								fDy += fMy;
							}

							if (bActions)
								path.actions.add(new ActionCube(fCpx1, fCpy1,
										fCpx2, fCpy2, fDx, fDy));
							else
							path.cubicTo(fCpx1, fCpy1, fCpx2, fCpy2, fDx, fDy);
						}

						// The segment end becomes the current point for the next lowercase step;
						// for m it was already set above.
						fMx = fDx;
						fMy = fDy;
					}
				} else {// also nix mit, discretes x,y

				
				
				
				// Separate numbers for l arrive in two tokens: the first is parked in sDxy, and
				// the segment is drawn when the second arrives.
				if (befehl.equalsIgnoreCase("l")) {
					if (sDxy.equals("")) {
						sDxy = el;
					} else {

						fDx = Float.valueOf(sDxy) * verg;
						fDy = Float.valueOf(el) * verg;

						if (!bRelative) {
							fDx += fMx;
							fDy += fMy;
						}

						fLx = fDx;
						fLy = fDy;

						if (bActions)
							path.actions.add(new ActionLine(fLx, fLy));
						else
						path.lineTo(fLx, fLy);

						fMx = fDx;
						fMy = fDy;

						sDxy = "";
					}
				} else if (befehl.equalsIgnoreCase("m")) {

					// m expects its x in sDxy, normally the number glued to the command token, as
					// in "m10 20".
					fDx = Float.valueOf(sDxy) * verg;
					fDy = Float.valueOf(el) * verg;

					if (!bRelative) {
						fDx += fMx;
						fDy += fMy;
					}

					fMx = fDx;
					fMy = fDy;

					if (bActions)
						path.actions.add(new ActionMove(fMx, fMy));
					else
					path.moveTo(fMx, fMy);
					
					sDxy = "";
				} else if (befehl.equalsIgnoreCase("c")) {
					
					// first coordinate was a separate token
					if (sDxy.equals("")) {
						sDxy = el;
						el = st.nextToken();
					}
					// Six numbers are consumed in order: the first control point, the second
					// control point, then the end point.
					fCpx1 = Float.valueOf(sDxy) * verg;
					fCpy1 = Float.valueOf(el) * verg;
					el = st.nextToken();
					fCpx2 = Float.valueOf(el) * verg;
					el = st.nextToken();
					fCpy2 = Float.valueOf(el) * verg;

					el = st.nextToken();
					fDx = Float.valueOf(el) * verg;
					el = st.nextToken();
					fDy = Float.valueOf(el) * verg;

					if (!bRelative) {
						fCpx1 += fMx;
						fCpy1 += fMy;
						fCpx2 += fMx;
						fCpy2 += fMy;

						fDx += fMx;
						fDy += fMy;
					}

					if (bActions)
						path.actions.add(new ActionCube(fCpx1, fCpy1, fCpx2,
								fCpy2, fDx, fDy));
					else
					path.cubicTo(fCpx1, fCpy1, fCpx2, fCpy2, fDx, fDy);

					fMx = fDx;
					fMy = fDy;

					sDxy = "";
				}
				}
			}
		}
		
		 ((Path) path.androidpath).setFillType(Path.FillType.EVEN_ODD);

		// The returned Cpath wraps the CustomPath; its closed flag was already set above if a
		// lowercase z was seen.
		retPath.setPath(path);
		return retPath;
	}

	/**
	 * Recursively collects path and nested g children into a Cgroup, ignoring text nodes and other
	 * elements. The id attribute, when present, becomes SID.
	 */
	public static Cgroup read_g_node(Node node) {

		NodeList nodelist = node.getChildNodes();
		Cgroup group = new Cgroup();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node childNode = nodelist.item(i);

			String sNodeName = childNode.getNodeName();

			if (sNodeName.equalsIgnoreCase("path")) {
				
				group.alpathes.add(read_path_node__________(childNode));
			} else if (sNodeName.equalsIgnoreCase("g")) {
				group.algroups.add(read_g_node(childNode));
			}

		}
		if (node.getAttributes().getNamedItem("id") != null) {
			group.SID = node.getAttributes().getNamedItem("id").getNodeValue();
		}

		return group;

	}

	/**
	 * Reads one DOM path element. The d attribute is required: without it getNamedItem returns
	 * null and the call throws NullPointerException. Path data is scaled by a fixed 2.
	 */
	public static Cpath read_path_node__________(Node node) {

		Cpath retPath = new Cpath();
		
		String sData = node.getAttributes().getNamedItem("d").getNodeValue();

		String sID = "";
		if (node.getAttributes().getNamedItem("id") != null) {
			sID = node.getAttributes().getNamedItem("id").getNodeValue();
		}

		if (sID.equals("af")) {
			System.out.println("pathID : " + sID);
		}

		retPath = processPath__________(sData,2f,false);
		retPath.SID = sID;

		if (node.getAttributes().getNamedItem("style") != null){
			String sStyle = node.getAttributes().getNamedItem("style").getNodeValue();

			if (sStyle != null) {
				retPath.sStyle = sStyle;
			}

			// Each style value is cut from after the property name up to the next ';'. The extra
			// +1 skips the character after the colon, so "fill:#ff0000;" gives "ff0000".
			int pos = sStyle.indexOf("fill:");
			if (pos >= 0) {
				retPath.sFill = sStyle.substring(pos + 5 + 1,
						sStyle.indexOf(";", pos));
			}

			pos = sStyle.indexOf("stroke:");
			if (pos >= 0) {
				retPath.sStroke = sStyle.substring(pos + 7 + 1,
						sStyle.indexOf(";", pos));
			}

			// stroke-width keeps the whole value after the colon, so "stroke-width:1.5;" gives
			// "1.5".
			pos = sStyle.indexOf("stroke-width:");
			if (pos >= 0) {
				retPath.sStrokewidth = sStyle.substring(pos + 13,
						sStyle.indexOf(";", pos));
			}
		}
		return retPath;
	}

	/**
	 * Returns the quoted value of attribute param, or an empty string when it is absent. A space
	 * is prefixed to both text and marker so that only whole names match: in ` id="a" d="M 0,0"`
	 * the marker ` d="` skips the d inside id. The value runs to the next double quote, with no
	 * handling of escapes.
	 */
	public String getAttribute(String text, String param) {

		String smarker = " " + param + "=\"";
		text = " " + text;
		
		int p = text.indexOf(smarker, 0);
		String s = "";

		if (p == -1) {
			s = "";
		} else {
			p = p + smarker.length();
			s = text.substring(p, text.indexOf("\"", p));
		}
		return s;

	}

	public float getFvergroesserung() {
		return fvergroesserung;
	}

	/**
	 * Scans strDataIn from startIndex for the next self-closing <path ... /> tag, reads its
	 * attributes into retPath and returns the index just past "/>". It returns -1 when no further
	 * <path exists, and callers loop by feeding the returned index back in. A tag without "/>"
	 * makes substring throw. Coordinates are scaled by fvergroesserung.
	 */
	public int getPathfromString__________(String strDataIn, int startIndex,
			Cpath retPath, boolean bActions) {

		int iStartPath = 0;
		int iEndPath = 0;
		String sPath = "";
		String sD = "";
		String sId = "";
		String sStyle = "";
		String sStroke = "";
		String sFill = "";
		String sFadein = "";
		String sFadeout = "";
		String sBlur = "";
		String sText = "";
		String sTextOffset = "";
		String sOpa = "";
		String sPattern = "";
		
		int pos = 0;

		iStartPath = strDataIn.indexOf("<path", startIndex);
		
		if (iStartPath != -1) {
			iEndPath = strDataIn.indexOf("/>", iStartPath);
			sPath = strDataIn.substring(iStartPath + "<path".length(),
					iEndPath);

			sId = getAttribute(sPath, "id");
			sPattern = getAttribute(sPath, "pattern");
			sStyle = getAttribute(sPath, "style");
			sStroke = getAttribute(sPath, "stroke");
			sD = getAttribute(sPath, "d");
			sFadein = getAttribute(sPath, "fadein");
			sFadeout = getAttribute(sPath, "fadeout");
			sBlur = getAttribute(sPath, "blur");
			sText = getAttribute(sPath, "text");
			getAttribute(sPath, "shader");
			sTextOffset = getAttribute(sPath, "textoffset");
			sOpa = getAttribute(sPath, "opa");

			// Only the CustomPath and the closed flag are copied from the parsed Cpath; the other
			// attributes are set on retPath below.
			Cpath path = processPath__________(sD, fvergroesserung,bActions);
			
			retPath.setPath(path.path);
			retPath.setBclosed(path.isBclosed());

			retPath.setSID(sId);
			retPath.setsStyle(sStyle);
			retPath.setsText(sText);
			retPath.setsFadein(sFadein);
			retPath.setsFadeout(sFadeout);
			retPath.setsBlur(sBlur);
			retPath.setsPattern(sPattern);
			
			if (isNumeric(sTextOffset))
			{
				retPath.setiTextoffset((int) Float.parseFloat(sTextOffset));
			}
			
			// Unlike read_path_node__________, fill and stroke are cut from right after the colon
			// with any '#' removed. Both need a closing ';', while stroke-width may run to the end
			// of the style.
			pos = sStyle.indexOf("fill:");
			if (pos >= 0) {
				sFill = sStyle.substring(pos + 5, sStyle.indexOf(";", pos))
						.replace("#", "");
				retPath.setsFill(sFill);

			}
			pos = sStyle.indexOf("stroke:");
			if (pos >= 0) {
				sStroke = sStyle.substring(pos + 7, sStyle.indexOf(";", pos))
						.replace("#", "");
				retPath.setsStroke(sStroke);
			}

			pos = sStyle.indexOf("stroke-width:");
			if (pos >= 0) {
				retPath.setsStrokewidth(sStyle.substring(pos + 13,
						sStyle.indexOf(";", pos) == -1 ? sStyle.length() : sStyle.indexOf(";", pos)));
			}

			// Skips the two characters of "/>" so the next scan starts after this tag.
			startIndex = iEndPath + 2;

		}else {
			startIndex = -1;
		}
		return startIndex;
	}

	/**
	 * Reads the first self-closing <text ... /> tag in the string into a Ctext; without one, a
	 * fresh Ctext is returned unchanged. fontsize is required: an empty value makes Float.valueOf
	 * throw NumberFormatException, which is not caught here.
	 */
	public Ctext getTextfromString__________(
			String sTextfromstring) {

		/*
		<text id="sourceLabel" x="30" y="40" color="000000" text="ozeansnamen-ui" fontsize="32" 
		anchor="middle" fadein="108.7" fadeout="9999" />
		*/

		Ctext retText = new Ctext();

		int iStartPath = 0;
		int iEndPath = 0;
		String sText = "";
		String sId = "";
		String sTextid = "";
		String sX = "";
		String sY = "";
		String sOpa = "";
		String sD = "";
		String sFadein = "";
		String sFadeout = "";
		String sColor = "";
		String sTextsize = "";
		String sFs = "";// fontstyle

		iStartPath = sTextfromstring.indexOf("<text", 0);

		if (iStartPath != -1) {
			iEndPath = sTextfromstring.indexOf("/>", iStartPath);
			sText = sTextfromstring.substring(
					iStartPath + "<text".length(), iEndPath);

			sId = getAttribute(sText, "id");
			sTextid = getAttribute(sText, "text");
			sTextsize = getAttribute(sText, "fontsize");
			sX = getAttribute(sText, "x");
			sY = getAttribute(sText, "y");
			sD = getAttribute(sText, "d");
			sOpa = getAttribute(sText, "opa");
			sFadein = getAttribute(sText, "fadein");
			sFadeout = getAttribute(sText, "fadeout");
			sColor = getAttribute(sText, "color");
			sFs = getAttribute(sText, "fs");

			retText.setsID(sId);
			retText.setsText(sTextid);
			retText.setsFadein(sFadein);
			retText.setsFadeout(sFadeout);

			// A missing color gives black; a present one goes through hex2Rgb, which expects six
			// hex digits without '#'.
			if (sColor.equals("") == false)
				retText.setiColor(hex2Rgb(sColor));
			else
				retText.setiColor(android.graphics.Color.BLACK);

			retText.setsFontStyle(sFs);

			// opa is a fraction scaled to percent, so 0.5 becomes 50.
			if (sOpa.equals("") == false)
				retText.setiOpacity((int) (Float.valueOf(sOpa) * 100f));

			if (sX.equals("") == false)
				retText.setX(Float.valueOf(sX));
			if (sY.equals("") == false)
				retText.setY(Float.valueOf(sY));

			if (sD.equals("") == false) {
				if (sId.contains("text10997_")) {
					System.out.println("text10997_");
				}
				// Text paths use scale 1, unlike the fixed 2 of the DOM readers and the
				// fvergroesserung of the string path scanner.
				Cpath path = processPath__________(sD, 1,false);
				retText.setPath(path.path);
			}
			retText.setfTextsize(Float.valueOf(sTextsize));

		}

		return retText;
	}

	/**
	 * Parses an XML file and reads the direct children of the first svg element: g goes into
	 * algroups, path into alpathes, and anything else is ignored. Any exception, including a
	 * missing svg element, is printed, and the objects gathered so far are returned.
	 */
	public Cmobject getobject__________(String sstrFile) {
		Document doc;
		Cmobject retObject = new Cmobject();
		try {

			File fXmlFile = new File(sstrFile);
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("svg");
			nodeList = nodeList.item(0).getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node nNode = nodeList.item(i);
				if (nNode.getNodeName().equals("g")) {
					retObject.algroups.add(read_g_node(nNode));
				} else {

					if (nNode.getNodeName().equals("path")) {
						retObject.alpathes.add(read_path_node__________(nNode));
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retObject;
	}

	/**
	 * Same as getobject__________ but reads from a string, with newline characters removed before
	 * parsing.
	 */
	public Cmobject getobject_from_string__________(String strData) {
		Document doc;
		Cmobject retObject = new Cmobject();
		try {

			String strDataNokl = strData.replace("\n", "");

			doc = loadXMLFromString(strDataNokl);

			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("svg");
			nodeList = nodeList.item(0).getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node nNode = nodeList.item(i);
				if (nNode.getNodeName().equals("g")) {
					retObject.algroups.add(read_g_node(nNode));
				} else {
					if (nNode.getNodeName().equals("path")) {
						retObject.alpathes.add(read_path_node__________(nNode));
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retObject;
	}

	/**
	 * Collects every self-closing <path .../> tag through repeated getPathfromString__________
	 * calls, using the instance scale. The final call returns -1, and its Cpath is not added. An
	 * exception stops the loop and keeps the paths read so far.
	 */
	public Cmobject getobject_from_string_noDomparsing__________(String strData) {

		Cmobject retObject = new Cmobject();

		try {

			String strDataNokl = strData.replace("\n", "");
			int iStartIndex = 0;

			while (iStartIndex != -1) {
				Cpath cp = new Cpath();
				iStartIndex = getPathfromString__________(strDataNokl,
						iStartIndex, cp, false);

				if (cp.SID.equals("inseln/Greece_001_0689")) {
					System.out.println();
				}

				if (iStartIndex != -1) {
					retObject.alpathes.add(cp);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retObject;
	}

	/**
	 * Reads only the first <path .../> tag into the returned Cpath and ignores the next-index
	 * result. Without a path tag, the Cpath stays freshly constructed.
	 */
	public Cpath getpath_from_string__________(String strData, boolean bActions) {
		Cpath retPath = new Cpath();

		try {

			String strDataNokl = strData.replace("\n", "");
			int iStartIndex = 0;

			getPathfromString__________(strDataNokl, iStartIndex, retPath,bActions);

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retPath;

	}

	public void setFvergroesserung(float fvergroesserung) {
		this.fvergroesserung = fvergroesserung;
	}

}
