package ixmetec.chronicbrowser.bookmark

object SummaryEventTitleCreator {

    @JvmStatic
    fun createTitle(title: String, limit: Int): String {
        // Splitting is on single spaces, so doubled spaces yield empty words that count toward
        // limit.
        val split = title.split(" ").take(limit)
        return split.joinToString(" ") { it }.let {
            // The ellipsis is added only when exactly ten words were kept; limit itself plays no
            // part.
            if (split.size == 10) "$it ..." else it
        }
    }
}
