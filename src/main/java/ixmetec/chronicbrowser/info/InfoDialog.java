/*
 * Shows the about dialog with the edition name, version and source type, a website link and a
 * privacy policy link, plus full-version store links for the demo edition only. The themed
 * constructor sets no content. The other constructor fills every view and throws
 * NameNotFoundException if the package info lookup fails.
 */
package ixmetec.chronicbrowser.info;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

public class InfoDialog extends Dialog {


    /**
     * Passes only the theme to Dialog; no layout or text is set here.
     */
    public InfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Views are filled in the order the layout is used. The throws clause covers getPackageInfo
     * when the package name is not found.
     */
    public InfoDialog(Context context, AppProperties appProperties) throws PackageManager.NameNotFoundException {
        super(context);
        setContentView(R.layout.about);
        setTitle("Title");

        String sversionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        // Refresh app type infos
        TextView ttype = (TextView) findViewById(R.id.about_apptype);
        // The resource name is the app type's translation prefix followed by the language code.
        ttype.setText(ResourceHelper.getStringResourceByName(context, VersionService.getAppType().getTranslationResource() + appProperties.getAppLanguage()));

        TextView tv = (TextView) findViewById(R.id.about_version);
        tv.setText("Version: " + sversionName + " (" + appProperties.getSourceType() + ")");

        tv = (TextView) findViewById(R.id.about_website);
        tv.setClickable(true);
        // LinkMovementMethod makes the anchors parsed by Html.fromHtml respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(context.getResources().getString(R.string.history4geeks_link)));

        tv = (TextView) findViewById(R.id.about_privacy_policy);
        tv.setClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(context.getResources().getString(R.string.policy_link)));

        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tfulltimeline = (TextView) findViewById(R.id.fullversion_timeline);
        TextView tfullmap = (TextView) findViewById(R.id.fullversion_map);

        tfulltimeline.setClickable(true);
        tfullmap.setClickable(true);
        tfulltimeline.setMovementMethod(LinkMovementMethod.getInstance());
        tfullmap.setMovementMethod(LinkMovementMethod.getInstance());

        String linktimeline = context.getResources().getString(R.string.playstore_timeline);
        String linkmap = context.getResources().getString(R.string.playstore_map);

        // The demo edition gets two anchors built from the store link string resources. Every
        // other edition hides both views with GONE, so they take up no space.
        if (VersionService.isDemoVersion()) {

            String sl = "<a href=\"" + linktimeline + "\">";
            String sltl = sl + ResourceHelper.getStringResourceByName(context, "infolinklabel_fullverion_" + appProperties.getAppLanguage()) + "</a>";
            String slml = "<a href=\"" + linkmap + "\">" + ResourceHelper.getStringResourceByName(context, "infolinklabel_fullMapverion_" + appProperties.getAppLanguage()) + "</a>";

            tfulltimeline.setText(Html.fromHtml(sltl));
            tfullmap.setText(Html.fromHtml(slml));
        }
        else
        {
            tfulltimeline.setVisibility(View.GONE);
            tfullmap.setVisibility(View.GONE);
        }


    }

}
