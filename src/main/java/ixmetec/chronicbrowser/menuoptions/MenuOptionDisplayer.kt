/*
 * Sets the app-bar titles for the settings, info and contact items from string resources named by
 * a prefix plus the current app language. In the demo version the info item shows the info and buy
 * texts joined by a slash, so that one item stands for both.
 */
package ixmetec.chronicbrowser.menuoptions

import android.content.Context
import android.view.Menu
import kotlin.jvm.JvmStatic
import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.helpers.ResourceHelper
import ixmetec.chronicbrowser.version.VersionService

object MenuOptionDisplayer
{
    @JvmStatic
    fun setTitles(context: Context?, menu: Menu, appProperties: AppProperties)
    {
        // The resource name is the prefix followed by the language from appProperties, so each
        // language needs its own entry per option.
        val textOptionsMenu = ResourceHelper.getStringResourceByName(context, "option_settings_" + appProperties.getAppLanguage())
        val textBuyMenu = ResourceHelper.getStringResourceByName(context, "option_buy_" + appProperties.getAppLanguage())
        val textContactMenu = ResourceHelper.getStringResourceByName(context, "option_contact_" + appProperties.getAppLanguage())
        val textInfoMenu = ResourceHelper.getStringResourceByName(context, "option_info_" + appProperties.getAppLanguage())
        // If the menu lacks one of these ids, findItem gives null and the title assignments below
        // throw.
        val menuitemSettings = menu.findItem(R.id.app_bar_menuitem_settings)
        val menuitemInfo = menu.findItem(R.id.app_bar_menuitem_info)
        val menuitemContact = menu.findItem(R.id.app_bar_menuitem_contact)
        menuitemSettings.title = textOptionsMenu
        menuitemInfo.title = textInfoMenu
        menuitemContact.title = textContactMenu
        if (VersionService.isDemoVersion())
        {
            menuitemInfo.title = "$textInfoMenu/$textBuyMenu"
        } else
        {
            menuitemInfo.title = textInfoMenu
        }
    }
}
