package ixmetec.chronicbrowser.worldmap

import android.graphics.RectF

class SiteLabelPosition(var site: Site, var mapPoint : MapPoint, var spaceUsed : RectF) {


    /**
     * Checks if another label is already there
     * If yes return true, if no return false
     */
    fun spaceAlreadyUsed(siteLabelPosition: SiteLabelPosition): Boolean {
        val otherSpaceUsed = siteLabelPosition.spaceUsed

        // Rectangles that only share an edge do not count as overlapping.
        val test = RectF.intersects(otherSpaceUsed, spaceUsed) ||
                otherSpaceUsed.contains(spaceUsed) ||
                spaceUsed.contains(otherSpaceUsed)
        return test
    }
}
