/*
 * Eight directions for placing a site label beside its point. Each direction has a horizontal and
 * a vertical step of -1, 0 or 1, where negative vertical means upward. Each also has one or two
 * short codes that select it from text.
 */
package ixmetec.chronicbrowser.worldmap

enum class LabelPosType(val width: Int, val height: Int, vararg val positionAsString: String) {
    Top(0, -1, "o" ), TopRight(1, -1, "ro", "or"), Right(1, 0,  "mr", "r"), BottomRight(1, 1, "ru", "ur"),
    Bottom(0, 1,"u"), BottomLeft(-1, 1, "lu", "ul"), Left(-1, 0, "l", "ml"), TopLeft(-1, -1, "lo", "ol");

    companion object {
        fun getLabelPosType(value: String?): LabelPosType? {
            // Null, empty and the literal text "null" give null, as does any code that no entry
            // lists; for example "or" and "ro" both resolve to TopRight.
            if (!value.isNullOrEmpty() && value != "null")
                for (labelPosType in values()) {
                    if (labelPosType.positionAsString.contains(value))
                        return labelPosType
                }
            return null

        }

        fun getNextLabelPosType(labelPosType: LabelPosType): LabelPosType {
            return when (labelPosType) {
                Top -> TopRight
                TopRight -> Right
                Right -> BottomRight
                BottomRight -> Bottom
                Bottom -> BottomLeft
                BottomLeft -> Left
                // TopLeft falls to the else branch and yields Right, so repeated calls starting at
                // Top cycle clockwise through Left and back to Top.
                Left -> Top
                else -> Right
    }   }   }   }
