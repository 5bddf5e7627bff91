/*
 * Loads one Theme's map definitions from the database and finds the one with the earliest
 * dateFrom. One method returns that MapDef; the other turns it into the centre point of its
 * bounds. Both methods repeat the same lookup and read only the first loaded ThemeObjects entry.
 * An empty load or an empty map list yields null.
 */
package ixmetec.chronicbrowser.helpers

import java.util.Arrays
import ixmetec.chronicbrowser.ChronicaApplication
import ixmetec.chronicbrowser.MapDef
import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.ThemeObjects
import ixmetec.chronicbrowser.model.Theme

class MapdefFunctions(val chronicaApplication: ChronicaApplication)
{

    fun getEarliestMapPosition(clickedEntity: Theme): MapPosition?
    {
        val alThemeObjects: List<ThemeObjects> = chronicaApplication.databaseFunctions.loadThemeObjects(Arrays.asList(clickedEntity))

        if (alThemeObjects.isEmpty())
        {
            return null;
        }
        println("Executing from inside a static object")
        val alMaps: List<MapDef> = alThemeObjects.first().alMapDefs
        // Every MapDef and its dateFrom must be non-null, or the !! operators throw.
        val mapDefEventDateComparator = Comparator<MapDef?> { o1, o2 -> o1!!.dateFrom!!.compareTo(o2!!.dateFrom) }
        // An empty alMapDefs list makes min empty, so orElse gives null.
        val earliestMapDef = alMaps.stream().min(mapDefEventDateComparator).orElse(null)

        return earliestMapDef?.let {
            // The centre is truncated toward zero: fxmin 10 and fxmax 15 give 12.5, which becomes
            // 12.
            MapPosition(
                ((it.fxmax + it.fxmin) / 2f).toInt(), ((it.fymax + it.fymin) / 2f).toInt(), null)
        }
    }

    fun getFirstMapDef(clickedEntity: Theme): MapDef?
    {
        val alThemeObjects: List<ThemeObjects> = chronicaApplication.databaseFunctions.loadThemeObjects(Arrays.asList(clickedEntity))

        if (alThemeObjects.isEmpty())
        {
            return null;
        }
        println("Executing from inside a static object")
        val alMaps: List<MapDef> = alThemeObjects.first().alMapDefs
        val mapDefEventDateComparator = Comparator<MapDef?> { o1, o2 -> o1!!.dateFrom!!.compareTo(o2!!.dateFrom) }
        return alMaps.stream().min(mapDefEventDateComparator).orElse(null)
    }

}
