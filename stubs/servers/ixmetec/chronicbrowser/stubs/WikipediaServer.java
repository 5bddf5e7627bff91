/*
 * Answers Wikipedia API requests on the loopback address from wikitext files read off disk. Each
 * request goes through handle to answer, which reads the page and builds query or parse JSON. The
 * real API instead reads stored revisions and renders them with the full parser.
 */
package ixmetec.chronicbrowser.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Wikipedia API (api.php of each language's Wikipedia), which the app reads for
 * online article texts (textviewer.WikiTextForOnlineService) and for the summary events of the
 * current year (wikifetching.WikiFunctions through SummaryEventFetcher). It serves wikitext pages
 * stored as files, {@code FOLDER/<lang>/<Title>.wiki} (spaces in titles as "_"), on localhost
 * under {@code /<lang>/w/api.php}, and answers the calls the app makes, as JSON:
 * action=query&amp;prop=revisions (content, optionally rvsection=N), action=query&amp;prop=extracts
 * (the page as simple HTML), action=parse&amp;prop=wikitext&amp;section=N and
 * action=parse&amp;prop=sections. Sections are computed from the page's "== Heading ==" lines.
 *
 * <pre>
 *   WikipediaServer server = WikipediaServer.start(folder, 0);   // 0 = any free port
 *   System.setProperty(WikiFunctions.API_URL_PROPERTY, server.getApiUrl());
 *   server.stop();
 * </pre>
 * or from a shell: {@code java -cp target/test-classes:... ixmetec.chronicbrowser.stubs.WikipediaServer [FOLDER] [PORT]}
 * (FOLDER defaults to {@link #PAGES}).
 */
public class WikipediaServer {

    public static final String PAGES = "stubs/servers/ixmetec/chronicbrowser/stubs/wikipedia";
    private static final Pattern HEADING = Pattern.compile("(?m)^(={2,6})\\s*(.+?)\\s*\\1\\s*$");
    private static final Pattern PATH = Pattern.compile("/([a-z]+)/w/api\\.php");

    private final HttpServer server;
    private final File root;

    private WikipediaServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WikipediaServer start(File root, int port) throws IOException {
        return new WikipediaServer(root, port);
    }

    public static void main(String[] args) throws IOException {
        WikipediaServer server = start(new File(args.length > 0 ? args[0] : PAGES), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Wikipedia stand-in: " + server.getApiUrl());
    }

    /** The API address with "%s" for the language, as the setting WikiFunctions.API_URL_PROPERTY takes it. */
    public String getApiUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/%s/w/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    private static class Section {
        int level;
        String line;
        int start;
        int end;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!path.matches()) {
                send(exchange, 404, "{}");
                return;
            }
            String title = query.containsKey("page") ? query.get("page") : query.getOrDefault("titles", "");
            send(exchange, 200, answer(path.group(1), query, title).toString());
        } catch (RuntimeException e) {
            // Malformed input, such as a non-numeric section, gives an empty object with status
            // 500 here, whereas the real API reports errors as JSON error objects.
            send(exchange, 500, "{}");
        }
    }

    private JsonObject answer(String lang, Map<String, String> query, String title) throws IOException {
        String text = readPage(lang, title);
        JsonObject result = new JsonObject();
        if ("parse".equals(query.get("action"))) {
            if (text == null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "missingtitle");
                error.addProperty("info", "The page you specified doesn't exist.");
                result.add("error", error);
                return result;
            }
            JsonObject parse = new JsonObject();
            parse.addProperty("title", title);
            parse.addProperty("pageid", pageId(title));
            if ("sections".equals(query.get("prop"))) {
                parse.add("sections", sectionsJson(title, sections(text)));
            } else {
                JsonObject wikitext = new JsonObject();
                wikitext.addProperty("*", sectionText(text, query.get("section")));
                parse.add("wikitext", wikitext);
            }
            result.add("parse", parse);
            return result;
        }
        // Any action other than parse is answered as a query; the real API answers an unknown
        // action with an error.
        JsonObject page = new JsonObject();
        page.addProperty("ns", 0);
        page.addProperty("title", title);
        if (text == null) {
            page.addProperty("missing", "");
        } else if ("extracts".equals(query.get("prop"))) {
            page.addProperty("pageid", pageId(title));
            page.addProperty("extract", toHtml(text));
        } else {
            page.addProperty("pageid", pageId(title));
            JsonObject revision = new JsonObject();
            revision.addProperty("contentformat", "text/x-wiki");
            revision.addProperty("contentmodel", "wikitext");
            revision.addProperty("*", sectionText(text, query.get("rvsection")));
            JsonArray revisions = new JsonArray();
            revisions.add(revision);
            page.add("revisions", revisions);
        }
        JsonObject pages = new JsonObject();
        pages.add(text == null ? "-1" : String.valueOf(pageId(title)), page);
        JsonObject queryResult = new JsonObject();
        queryResult.add("pages", pages);
        result.add("query", queryResult);
        return result;
    }

    private String readPage(String lang, String title) throws IOException {
        String name = title.trim().replace(' ', '_');
        if (name.isEmpty())
            return null;
        name = name.substring(0, 1).toUpperCase() + name.substring(1);
        File file = new File(new File(root, lang), name + ".wiki").getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile())
            return null;
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static int pageId(String title) {
        // Page ids come from a title hash, not from stored ids as on Wikipedia, so distinct titles
        // can share an id.
        return (title.replace(' ', '_').hashCode() & 0xffffff) + 1;
    }

    /** The headings in page order; a section runs to the next heading of its level or a higher one. */
    private static List<Section> sections(String text) {
        List<Section> sections = new ArrayList<>();
        Matcher matcher = HEADING.matcher(text);
        while (matcher.find()) {
            Section section = new Section();
            section.level = matcher.group(1).length();
            section.line = matcher.group(2);
            section.start = matcher.start();
            sections.add(section);
        }
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            section.end = text.length();
            for (int j = i + 1; j < sections.size() && section.end == text.length(); j++)
                if (sections.get(j).level <= section.level)
                    section.end = sections.get(j).start;
        }
        return sections;
    }

    /** Section 0 is the text before the first heading; no section number gives the whole page. */
    private static String sectionText(String text, String section) {
        if (section == null)
            return text;
        int number = Integer.parseInt(section);
        List<Section> sections = sections(text);
        if (number == 0)
            return (sections.isEmpty() ? text : text.substring(0, sections.get(0).start)).trim();
        // A section number past the last heading yields empty text here, where the real API
        // returns a no-such-section error.
        if (number > sections.size())
            return "";
        Section s = sections.get(number - 1);
        return text.substring(s.start, s.end).trim();
    }

    private static JsonArray sectionsJson(String title, List<Section> sections) {
        JsonArray array = new JsonArray();
        List<Integer> openLevels = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            while (!openLevels.isEmpty() && openLevels.get(openLevels.size() - 1) >= section.level) {
                openLevels.remove(openLevels.size() - 1);
            }
            openLevels.add(section.level);
            int tocLevel = openLevels.size();
            while (numbers.size() > tocLevel)
                numbers.remove(numbers.size() - 1);
            if (numbers.size() < tocLevel)
                numbers.add(0);
            numbers.set(tocLevel - 1, numbers.get(tocLevel - 1) + 1);
            StringBuilder number = new StringBuilder();
            for (Integer n : numbers)
                number.append(number.length() == 0 ? "" : ".").append(n);
            String anchor = section.line.replace(' ', '_');
            JsonObject json = new JsonObject();
            json.addProperty("toclevel", tocLevel);
            json.addProperty("level", String.valueOf(section.level));
            json.addProperty("line", section.line);
            json.addProperty("number", number.toString());
            json.addProperty("index", String.valueOf(i + 1));
            json.addProperty("fromtitle", title.replace(' ', '_'));
            // This offset counts characters, while the real byteoffset counts UTF-8 bytes, so the
            // two differ after non-ASCII text.
            json.addProperty("byteoffset", section.start);
            json.addProperty("anchor", anchor);
            json.addProperty("linkAnchor", anchor);
            array.add(json);
        }
        return array;
    }

    /** The page as the plain HTML of an extract: headings, paragraphs, list items, bold, italic. */
    private static String toHtml(String text) {
        // Only links, bold, italic, headings, bullet lists and paragraphs are converted;
        // templates, tables and references stay as raw wikitext, unlike the real extract, which is
        // rendered by the parser.
        String html = text.replaceAll("\\[\\[(?:[^\\]|]*\\|)?([^\\]]*)\\]\\]", "$1")
                .replaceAll("'''(.+?)'''", "<b>$1</b>").replaceAll("''(.+?)''", "<i>$1</i>");
        StringBuilder out = new StringBuilder();
        String open = "";
        for (String line : html.split("\\n")) {
            Matcher heading = HEADING.matcher(line);
            String kind = heading.matches() || line.trim().isEmpty() ? "" : line.startsWith("*") ? "ul" : "p";
            if (!open.equals(kind) && !open.isEmpty())
                out.append("</").append(open).append(">");
            if (!open.equals(kind) && !kind.isEmpty())
                out.append("<").append(kind).append(">");
            open = kind;
            if (heading.matches()) {
                int level = heading.group(1).length();
                out.append("<h").append(level).append("><span id=\"").append(heading.group(2).replace(' ', '_'))
                        .append("\">").append(heading.group(2)).append("</span></h").append(level).append(">");
            } else if (kind.equals("ul")) {
                out.append("<li>").append(line.replaceFirst("^\\*+\\s*", "")).append("</li>");
            } else if (kind.equals("p")) {
                out.append(line).append(" ");
            }
        }
        return out.append(open.isEmpty() ? "" : "</" + open + ">").toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8.name());
            query.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8.name()));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
