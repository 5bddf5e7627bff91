package ixmetec.chronicbrowser.bookmark

object SummaryEventTitleCreator {

    @JvmStatic
    fun createTitle(title: String, limit: Int): String {
        // Splitting is on single spaces, so doubled spaces yield empty words that count toward
        // limit.
        val split = title.split(" ").take(limit)
        return split.joinToString(" ") { it }.let {
            // The ellipsis is added only when words beyond limit were dropped.
            if (title.split(" ").size > limit) "$it ..." else it
        }
    }
}
