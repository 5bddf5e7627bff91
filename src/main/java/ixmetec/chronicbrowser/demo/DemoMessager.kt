/*
 * In demo builds, shows a red, long-lasting Snackbar warning when the browsed history date or
 * selection lies outside what the demo covers. The Snackbar is built once at construction, with
 * its text looked up by a resource name that ends in the app language, and its action opens the
 * Google Play app. showDemoMessageIfNeeded reads HistoryState. With nothing current or selected it
 * tests the year of HistoryState's date; otherwise it tests the current-or-selected value itself.
 * showDemoMessage then shows the shared Snackbar.
 */
package ixmetec.chronicbrowser.demo

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.helpers.GooglePlayCaller
import ixmetec.chronicbrowser.helpers.ResourceHelper
import ixmetec.chronicbrowser.historydate.HistoryState
import ixmetec.chronicbrowser.version.VersionService

class DemoMessager(
    context: Context,
    private val coordinatorLayout: CoordinatorLayout,
    private val appProperties: AppProperties
) {


    /**
     * Duration in milliseconds given to Snackbar.make, so 7000 keeps both the demo warning and the
     * Google Play failure message up for seven seconds.
     */
    private val veryLongTime = 7000

    /**
     * Built once per instance and reused, so repeated checks show the same Snackbar instead of
     * stacking new ones; with appLanguage "de" the looked-up resource name is
     * "onlydemocontent_de".
     */
    private var mySnackbar: Snackbar =
            Snackbar.make(
                    coordinatorLayout, // Parent view
                    ResourceHelper.getStringResourceByName(
                            context,
                            "onlydemocontent" + "_" + appProperties.appLanguage
                    ),
                    // Message to show
                    veryLongTime  // How long to display the message.
            )

    init {

        // In test builds, drops "_test" from the package name, so "a.b_test" becomes "a.b".
        fun getFullPackageName(): String {

            val packageName = appProperties.sPackageName

            return if (VersionService.isTestVersion()) packageName.replace("_test", "") else packageName
        }

        mySnackbar.view.setBackgroundColor(Color.RED)
        mySnackbar.setActionTextColor(Color.WHITE)
        mySnackbar.setAction("GOOGLE PLAY") {
            try {
                // Any exception from launching Google Play is caught here and reported with a
                // separate Snackbar on the same layout, so it does not escape the click handler.
                GooglePlayCaller.callGoogleplayApp(context, VersionService.getAppType(), false)
            } catch (e: Exception) {
                Snackbar.make(
                        coordinatorLayout,
                        "Could not connect Google Play!",
                        veryLongTime   // How long to display the message.
                ).show()

            }
        }


        val textView =
            mySnackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        // Lets the demo text wrap to up to five lines instead of being cut short.
        textView.maxLines = 5
    }

    private fun showDemoMessage() {
        // A message already on screen is not shown again.
        if (!mySnackbar.isShown)
            mySnackbar.show()

    }

    /**
     * Does nothing outside demo builds. A missing date or a year of 0 also shows nothing.
     */
    fun showDemoMessageIfNeeded() {

        val currentOrSelected = HistoryState.getCurrentOrSelected()
        if (currentOrSelected == null) {
            val date = HistoryState.getDate()
            if (date != null) {
                val year = date.year
                if (year != 0) {
                    if (VersionService.isDemoVersion()) {
                        if (!VersionService.isYearInDemoRange(year)) {

                            showDemoMessage()
                        }


                    }

                }
            }


        } else {
            // With something current or selected, the date's year is ignored and VersionService
            // judges that value directly.
            if (VersionService.isDemoVersion()) {

                if (!VersionService.isInDemoRange(currentOrSelected)) {

                    showDemoMessage()
                }


            }

        }


    }

}
