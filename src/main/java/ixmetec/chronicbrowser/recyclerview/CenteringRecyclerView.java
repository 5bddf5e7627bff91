package ixmetec.chronicbrowser.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A RecyclerView that can put an item in its middle. It works with a LinearLayoutManager or a
 * StaggeredGridLayoutManager. A horizontal one that draws into its padding (clipToPadding false)
 * keeps room at both ends, half the view less half an item, so that its first and last items can
 * come to the middle too.
 */
public class CenteringRecyclerView extends RecyclerView {

    public static final int ALIGN_START = 0;
    public static final int ALIGN_END = 1;
    public static final int ALIGN_CENTER = 2;

    public CenteringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls so that the item at the position sits in the middle of the view.
     */
    public void center(int position) {
        setSelection(position, ALIGN_CENTER);
    }

    /**
     * Scrolls to the item at the position, aligned to the start, the end or the middle of the
     * view. Positions outside the list are moved to its first or last item.
     */
    public void setSelection(int position, int alignment) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0)
            return;
        position = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
        boolean horizontal = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        int viewSize = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int itemSize = getItemSize(horizontal);
        int offset = 0;
        if (alignment == ALIGN_CENTER)
            offset = (viewSize - itemSize) / 2;
        else if (alignment == ALIGN_END)
            offset = viewSize - itemSize;
        scrollToPositionWithOffset(position, Math.max(0, offset));
        // Before the first layout the sizes are unknown: the offset is set again once laid out.
        if (viewSize == 0 || itemSize == 0) {
            final int laidOutPosition = position;
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    removeOnLayoutChangeListener(this);
                    // only once, and only with the sizes known, so that it cannot repeat itself
                    if ((horizontal ? getWidth() : getHeight()) > 0 && getItemSize(horizontal) > 0)
                        setSelection(laidOutPosition, alignment);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int itemSize = getItemSize(true);
        int room = Math.max(0, (r - l - itemSize) / 2);
        boolean horizontal = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        if (horizontal && !getClipToPadding() && itemSize > 0 && room != getPaddingLeft())
            setPadding(room, getPaddingTop(), room, getPaddingBottom());
    }

    /**
     * Size of a shown item along the scroll direction, 0 while none is shown.
     */
    private int getItemSize(boolean horizontal) {
        if (getChildCount() == 0)
            return 0;
        View child = getChildAt(0);
        return horizontal ? child.getWidth() : child.getHeight();
    }

    private void scrollToPositionWithOffset(int position, int offset) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        else if (layoutManager instanceof StaggeredGridLayoutManager)
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        else
            scrollToPosition(position);
    }

    /**
     * Adapter position of the first item that is at least partly visible, -1 if none.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (layoutManager instanceof StaggeredGridLayoutManager)
            return lowest(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        return -1;
    }

    /**
     * Adapter position of the first item that is completely visible, -1 if none.
     */
    public int getFirstCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        if (layoutManager instanceof StaggeredGridLayoutManager)
            return lowest(((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null));
        return -1;
    }

    /**
     * The lowest position over the spans of a staggered grid; spans without one give -1.
     */
    private static int lowest(int[] positions) {
        int lowest = -1;
        for (int position : positions) {
            if (position >= 0 && (lowest < 0 || position < lowest))
                lowest = position;
        }
        return lowest;
    }
}
