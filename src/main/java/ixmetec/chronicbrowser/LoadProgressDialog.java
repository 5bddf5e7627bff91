package ixmetec.chronicbrowser;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog shown while content is downloaded, unzipped or loaded: a title, a status line and a
 * small text over a background image (the drawables progress__N). Cancelling it (back key) ends the
 * transfer: isBtransef() then answers false and the workers stop.
 */
public class LoadProgressDialog extends Dialog {

    private final LinearLayout layout;
    private final TextView titleView;
    private final TextView textView;
    private final TextView smallTextView;
    private volatile boolean btransef = true;

    public LoadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setMinimumHeight(400);
        layout.setPadding(32, 32, 32, 32);
        titleView = addText(context, 20);
        textView = addText(context, 16);
        smallTextView = addText(context, 12);
        setContentView(layout);
        setOnCancelListener(dialog -> btransef = false);
    }

    private TextView addText(Context context, int size) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setShadowLayer(3, 1, 1, 0xFF000000);
        view.setTextColor(0xFFFFFFFF);
        layout.addView(view);
        return view;
    }

    /**
     * Shows the drawable of that name as background; an unknown name keeps the current one.
     */
    public void setImage(String imageName) {
        int id = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        if (id != 0) {
            layout.setBackgroundResource(id);
        }
    }

    public void setTitelText(Spanned text) {
        titleView.setText(text);
    }

    public void setText(Spanned text) {
        textView.setText(text);
    }

    public void setSmallText(Spanned text) {
        smallTextView.setText(text);
    }

    public boolean isBtransef() {
        return btransef;
    }
}
