package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.viewstate.ViewType;

/** The app started with the served content present: every view is filled from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        standIns.install();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** Starts MainActivity as the launcher does and waits until its views are built. */
    static MainActivity startWithContent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 60_000;
        while (activity.findViewById(R.id.history_view_flipper) == null && System.currentTimeMillis() < end)
            StandIns.idleFor(50);
        assertNotNull("the views were not built", activity.findViewById(R.id.history_view_flipper));
        StandIns.idleFor(200);
        return activity;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }

    @Test
    public void opensOnTheTimelineAndFillsGalleryChronologyAndTextFromTheContent() {
        MainActivity activity = startWithContent();
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        assertEquals(ViewType.TIMELINE.ordinal(), flipper.getDisplayedChild());
        assertTrue(HistoryData.getEventsIntimeline().size() > 20);

        RecyclerView gallery = activity.findViewById(R.id.recyclerview);
        // the timeline's events, with the summary labels between them
        assertTrue(gallery.getAdapter().getItemCount() >= HistoryData.getEventsIntimeline().size());
        assertTrue(texts(gallery).contains("Ninety-five Theses"));

        activity.switchTo(ViewType.CHRONOLOGY);
        StandIns.idleFor(300);
        assertEquals(ViewType.CHRONOLOGY.ordinal(), flipper.getDisplayedChild());
        RecyclerView chronology = activity.findViewById(R.id.chronologyview);
        assertEquals(HistoryData.getChronologyEvents().size(), chronology.getAdapter().getItemCount());
        assertTrue(chronology.getChildCount() > 0);

        activity.setCurrentHistoryEntity(HistoryData.getEvent("First Moon landing"));
        activity.switchTo(ViewType.TEXTVIEWER);
        StandIns.idleFor(1000);
        assertEquals(ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
        WebView text = findWebView(flipper.getChildAt(ViewType.TEXTVIEWER.ordinal()));
        String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Moon"));
    }
}
