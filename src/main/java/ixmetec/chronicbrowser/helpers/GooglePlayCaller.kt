/*
 * Opens a store listing with an ACTION_VIEW intent, built either from a given URL or from a market
 * URL that uses an AppType's package suffix. The AppType overload uses the full-version type when
 * one exists. When killApp is true, the caller is finished and its process killed right after the
 * intent starts.
 */
package ixmetec.chronicbrowser.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import kotlin.jvm.JvmStatic
import ixmetec.chronicbrowser.version.AppType

object GooglePlayCaller
{
    private fun callGooglePlayApp(context: Context, sURL: String?)
    {
        val marketIntent = Intent(Intent.ACTION_VIEW)
        marketIntent.data = Uri.parse(sURL)
        context.startActivity(marketIntent)
    }

    @JvmStatic
    fun callGoogleplayApp(context: Context, sURL: String?, killApp: Boolean)
    {
        callGooglePlayApp(context, sURL)
        if (killApp)
        {
            (context as Activity).finish()
            Process.killProcess(Process.myPid())
        }
    }

    @JvmStatic
    fun callGoogleplayApp(context: Context, appType: AppType, killApp: Boolean)
    {
        callGoogleplayApp(context, "market://details?id=ixmetec." + (appType.getFullVersionAppType() ?: appType).packagesSuffix, killApp)
    }

    fun callGoogleplayApp(context: Context, appType: AppType)
    {
        callGoogleplayApp(context, appType, false)
    }
}
