/*
 * Shows HTML text in which each URL link becomes a clickable span. A click strips the scheme
 * prefix from the link, decodes it, looks up the matching history entity and passes it to the
 * activity's quick-search click handler. Links are drawn in the app's link colour without an
 * underline. setInteractActivityNew must be called before any link is tapped.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;

public class TextViewerWithLinks extends AppCompatTextView {
    private InteractActivityNew interactActivityNew;
    private Context context;


    public TextViewerWithLinks(Context context) {
        super(context);
        this.context = context;

    }

    public TextViewerWithLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public TextViewerWithLinks(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    /**
     * The replacement span copies the original's start, end and flags, and the URL span is then
     * removed so only the custom click handling remains.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String id = span.getURL();
                // Both prefixes are removed and the rest is URL-decoded, so
                // "chronica:Roman%20Empire" is looked up as "Roman Empire".
                id = id.replace("chronica:", "").replace("wikipedia:", "");
                id = URLDecoder.decode(id);
                HistoryEntity historyEntity = HistoryData.getHistoryEntity(id);
                interactActivityNew.quickSearchItemClicked(historyEntity);
            }

            public void updateDrawState(TextPaint ds) { // override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                // Colour comes from the text_link_color resource.
                ds.setColor(context.getResources().getColor(R.color.text_link_color));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }


    public void setInteractActivityNew(InteractActivityNew interactActivityNew) {
        this.interactActivityNew = interactActivityNew;
    }

    /**
     * Overload for String input: it parses HTML, converts each URL span, then passes the builder
     * to TextView's CharSequence setText, so it does not call itself.
     */
    public void setText(String text) {
        CharSequence sequence = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        setText(strBuilder);
        // Without LinkMovementMethod, taps would not reach the clickable spans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}
