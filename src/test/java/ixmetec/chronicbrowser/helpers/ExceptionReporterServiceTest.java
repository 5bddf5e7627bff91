/*
 * Builds the uncaught-exception handler from ExceptionReporterService for a bare activity and
 * passes it an exception. The activity must then start ErrorActivity with the error text in the
 * "error" extra and finish itself. That started intent then launches ErrorActivity, whose web view
 * must have been loaded with the message.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.error.ErrorActivity;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/** A crash opens ErrorActivity, which shows the error so that it can be sent. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReporterServiceTest {

    @Test
    public void anUncaughtExceptionOpensTheErrorActivityWithTheError() {
        AppProperties appProperties = AppProperties.getInstance();
        // Resetting to the map app in English gives the handler a known app type and language,
        // whatever earlier tests set.
        appProperties.resetProperties(AppType.MAP, "en");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread.UncaughtExceptionHandler handler = new ExceptionReporterService().getError(activity, appProperties, null,
                ChronicaApplication.getInstance().getGoogleanalyticstracker(), new VersionService());

        // Calling the handler directly on the current thread acts as a crash without throwing
        // anything.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("no map data"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), started.getComponent().getClassName());
        // The extra holds the exception class name followed by its message.
        assertTrue(started.getStringExtra("error").contains("IllegalStateException: no map data"));
        assertTrue(activity.isFinishing());

        ErrorActivity errorActivity = Robolectric.buildActivity(ErrorActivity.class, started).setup().get();
        WebView errorView = errorActivity.findViewById(R.id.ErrorWebView);
        // getLastLoadData gives what the shadow web view last received through loadData.
        assertTrue(shadowOf(errorView).getLastLoadData().data.contains("no map data"));
    }
}
