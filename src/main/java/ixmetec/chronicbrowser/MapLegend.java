package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the country names shown on the map, drawn one per line from x/y down. Each frame
 * clears it and adds the names it draws.
 */
public class MapLegend {
	private final int x, y;
	private final Paint paint;
	private float fTextSize = 10f;
	private final List<String> labels = new ArrayList<String>();
	private final List<Integer> alphas = new ArrayList<Integer>();

	public MapLegend(int x, int y, Paint paint) {
		this.x = x;
		this.y = y;
		this.paint = paint;
	}

	public void setfTextSize(float fTextSize) {
		this.fTextSize = fTextSize;
	}

	/**
	 * A name already listed is not added again.
	 */
	public void addLabel(String text, int alpha) {
		if (!labels.contains(text)) {
			labels.add(text);
			alphas.add(alpha);
		}
	}

	public void clear() {
		labels.clear();
		alphas.clear();
	}

	public void draw(Canvas canvas) {
		paint.setTextSize(fTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		float lineY = y;
		for (int i = 0; i < labels.size(); i++) {
			paint.setAlpha(alphas.get(i));
			canvas.drawText(labels.get(i), x, lineY, paint);
			lineY += fTextSize * 1.2f;
		}
	}
}
