/*
 * Manual entry point that builds a WikiFunctions for French, fetches the HTML texts for one
 * history page, then prints two entries of the month array for 1888.
 */
package ixmetec.chronicbrowser.wikifetching;

public class WikiFunctionsTester {
	public static void main(String[] args) throws Exception {
		WikiFunctions js = new WikiFunctions("fr");
		js.getAllWikitextsHTML("Histoire_de_France");
		// Printing indices 1 and 2 requires the returned array to have at least three entries.
		String[] monthesHtml=js.getMonthesHtml("1888");
		System.out.println(monthesHtml[1]);
		System.out.println(monthesHtml[2]);
		testString();
	}
	
	public static void testString() throws Exception {
	}
}
