package com.zalviren.goods.widget.bardage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 弹幕: each barrage of the list that has not been shown yet (a higher index than the last one
 * shown) runs once from the right edge to the left, in rows from the top, and is removed when it
 * has left the view.
 */
public class BarrageView extends FrameLayout {
    /**
     * Time a line takes to cross the view.
     */
    private static final long DURATION = 8000;
    private static final int ROW_HEIGHT_DP = 30;

    /**
     * Highest index shown so far; 0 at start, so index 1 is the first shown. It only grows: a list
     * that starts again at 1 shows nothing until it passes this value.
     */
    private int shownIndex;

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the barrages of the list that are new since the last call.
     */
    public void setDateList(ArrayList<Barrage> list) {
        for (Barrage barrage : list) {
            // A lower index after a higher one in the same list is skipped, so the list must be in
            // ascending index order.
            if (barrage.getIndex() > shownIndex) {
                shownIndex = barrage.getIndex();
                show(barrage);
            }
        }
    }

    private void show(Barrage barrage) {
        final TextView textView = new TextView(getContext());
        textView.setText(barrage.getContent());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(barrage.getColor() == 0 ? Color.WHITE : barrage.getColor());
        textView.setSingleLine(true);

        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                getResources().getDisplayMetrics());
        // Rows that fit in the view height. Before layout the height is 0, so every line goes to
        // the top row. Example: 10 rows, so index 12 goes to row 1.
        int rows = Math.max(1, getHeight() / rowHeight);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
        params.topMargin = ((barrage.getIndex() - 1) % rows) * rowHeight;
        addView(textView, params);

        // measure(0, 0) is UNSPECIFIED, giving the full one-line width used as the end offset.
        textView.measure(0, 0);
        // Starts just past the right edge and ends at minus its width, so the text has fully left
        // on the left.
        textView.setTranslationX(getWidth());
        textView.animate()
                .translationX(-textView.getMeasuredWidth())
                .setDuration(DURATION)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removed when done so finished lines do not pile up as children.
                        removeView(textView);
                    }
                });
    }
}
