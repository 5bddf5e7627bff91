/*
 * Makes a handler for uncaught exceptions that logs the throwable and sends its class and message
 * to the analytics tracker. It passes the report from getReport to ErrorActivity through an intent
 * extra, finishes the activity and kills the process.
 */
package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.error.ErrorActivity;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Makes the handler for uncaught exceptions: it opens ErrorActivity with a report of the error,
 * from which the user can send it, and ends the crashed process.
 */
public class ExceptionReporterService {

    /**
     * Key under which the intent to ErrorActivity carries the report string.
     */
    public static final String EXTRA_ERROR = "error";

    public Thread.UncaughtExceptionHandler getError(Activity activity, AppProperties appProperties, DialogService dialogService,
                                                    Tracker tracker, VersionService versionService) {
        return (thread, throwable) -> {
            Log.e("ExceptionReporter", "uncaught exception", throwable);
            String report = getReport(activity, appProperties, versionService, throwable);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Exception")
                    .setAction(throwable.getClass().getName())
                    .setLabel(String.valueOf(throwable.getMessage()))
                    .build());
            Intent intent = new Intent(activity, ErrorActivity.class);
            intent.putExtra(EXTRA_ERROR, report);
            // Clears the current task so ErrorActivity starts as the root of a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            // Comes last, after ErrorActivity has been started and the activity finished.
            android.os.Process.killProcess(android.os.Process.myPid());
        };
    }

    /**
     * The report as HTML lines: app type, version and language, then the error and its stack.
     */
    static String getReport(Activity activity, AppProperties appProperties, VersionService versionService, Throwable throwable) {
        StringBuilder report = new StringBuilder();
        report.append("App: ").append(VersionService.getAppType().getBuildType())
                .append(" ").append(versionService.getVersionCode(activity))
                .append(" ").append(appProperties.getAppLanguage()).append("<br>");
        report.append("Android: ").append(android.os.Build.VERSION.SDK_INT).append("<br>");
        // Walks the cause chain: a wrapped exception gives two blocks, each its toString line
        // followed by its stack frames.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            report.append(cause).append("<br>");
            for (StackTraceElement element : cause.getStackTrace()) {
                // The non-breaking space indents each frame when the report is shown as HTML.
                report.append("&nbsp;at ").append(element).append("<br>");
            }
        }
        return report.toString();
    }
}
