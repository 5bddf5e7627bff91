package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;

/**
 * Controller for showing an as reading marked view differently.
 */
public class ChronologyItemMarker {

    private Context context;

    public ChronologyItemMarker(Context context) {
        this.context = context;
    }

    /**
     * Get the card view of the row item
     *
     * @param resourceID the id of the resource (to check if it is a normal or summary card)
     * @param view       the view, to get the card.
     * @return MaterialCardView to place it in different color.
     */
    private MaterialCardView getCard(String resourceID, View view) {
        // A row without a recognisable child id yields no card, and markCard then does nothing.
        if (resourceID == null)
            return null;
        // Resource names have the form package:type/name, so the check uses contains instead of
        // comparing the whole name.
        if (resourceID.contains("chronology_summary_card")) {
            return view.findViewById(R.id.chronology_summary_card);
        }
        if (resourceID.contains("chronology_card")) {
            return view.findViewById(R.id.chronology_card);
        }
        return null;
    }

    /**
     * Returns the first child of the LinearLayout beeing used by the chronology item in showing an event.
     *
     * @param view to get the child inside of
     * @return the first child or null
     */
    private View getChild(View view) {
        if (view instanceof LinearLayout) {
            // Only the first child is inspected, so the card must be the first child of the row's
            // LinearLayout.
            return ((LinearLayout) view).getChildAt(0);
        }
        return null;
    }

    /**
     * Returns the resource name of the item's child (if it is a summary or an event card).
     *
     * @param view is the view in the specific row of the chronology.
     * @return the resource name or null
     */
    private String getId(View view) {
        View child = getChild(view);
        if (child == null)
            return null;
        int id = child.getId();
        // -1 is View.NO_ID. getResourceName would throw for it, so rows without an id are skipped.
        if (id == -1)
            return null;
        return (context.getResources().getResourceName(id));
    }

    /**
     * Marks an item in a chronology row by setting the stroke color of its card.
     *
     * @param chronologyView the view containing all rows.
     * @param row            the row to be marked
     * @param isRead         true to mark with the text color, false to use the background color.
     */
    public void markCard(CenteringRecyclerView chronologyView, int row, boolean isRead) {
        RecyclerView.LayoutManager layoutManager = chronologyView.getLayoutManager();
        // This is null for rows that are not laid out (for example row -1 or a row off screen).
        // getChild then returns null, so such rows are ignored.
        View rowView = layoutManager.findViewByPosition(row);

        MaterialCardView materialCardView = getCard(getId(rowView), rowView);

        if (materialCardView == null)
            return;

        if (materialCardView != null) {
            // A read card gets a stroke in the text color. Otherwise the stroke takes the
            // background color, so it does not stand out.
            if (isRead) {
                materialCardView.setStrokeColor(TextViewerHelper.getTextColor(context, ChronicaApplication.getOptionHandler().getTextviewerOptions().getTextColorType()));
            } else {
                materialCardView.setStrokeColor(TextViewerHelper.getBackgroundColor(context, ChronicaApplication.getOptionHandler().getTextviewerOptions().getTextColorType()));
            }
        }
    }
}
