/*
 * Splits a list into consecutive sublists of at most size elements; size must be positive.
 */
package ixmetec.chronicbrowser.helpers

import kotlin.jvm.JvmStatic

class ListSplitter
{
    companion object
    {
        @JvmStatic
        fun split(orig: List<String?>, size: Int): List<List<String?>>
        {
            return orig.chunked(size)
        }
    }
}
