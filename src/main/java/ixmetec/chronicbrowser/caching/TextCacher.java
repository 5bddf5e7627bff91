package ixmetec.chronicbrowser.caching;

/**
 * The shared cache of prepared texts, keyed by a prefix and a key.
 */
public class TextCacher {

    private static TextCacher instance;

    private final TextCache textCache = new TextCache(CACHECONTENT.TEXTS, CACHETYPE.BYBYTES, 2000000);

    public static synchronized TextCacher getInstance() {
        if (instance == null)
            instance = new TextCacher();
        return instance;
    }

    public String get(String prefix, String key) {
        return textCache.get(prefix + key);
    }

    public void addText(String prefix, String key, String text) {
        textCache.add(prefix + key, text);
    }
}
