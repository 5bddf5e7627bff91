/*
 * Two-part text label; onlyYear is true exactly when subLabel is empty.
 */
package ixmetec.chronicbrowser.gallery

class SummaryLabel(var mainLabel: String, var subLabel: String, var firstBig: Boolean) {
    fun onlyYear(): Boolean {
        return subLabel.isEmpty()
    }
}
