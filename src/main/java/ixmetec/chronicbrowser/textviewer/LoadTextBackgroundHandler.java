/*
 * Single-method callback through which an implementer receives a WikiText.
 */
package ixmetec.chronicbrowser.textviewer;

public interface LoadTextBackgroundHandler {
    public void update(WikiText wikiText);
}
