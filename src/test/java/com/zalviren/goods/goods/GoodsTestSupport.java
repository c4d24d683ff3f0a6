package com.zalviren.goods.goods;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the goods tests share: list rows, pulls. */
final class GoodsTestSupport {
    private GoodsTestSupport() {
    }

    /** Runs frames of the screen for a while (drawing it lets animations such as the drawer's settle). */
    static void frames(View screen) {
        // A 1x1 bitmap is enough, because nothing drawn is looked at. draw() only has to run so
        // that running animations step each frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms move the main looper's clock 640 ms. That is past the lists' 500 ms
        // header close.
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            screen.draw(canvas);
        }
    }

    /** Lays the screen out at 1080 x 1920 (pagers make their pages when laid out). */
    static void layout(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper's clock run on (delayed posts such as the lists' 500 ms header close). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    static List<View> rows(RecyclerView list) {
        // At 40000 px tall every row is bound at once, so the returned list holds all rows rather
        // than only those that fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The text of view id in each row. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps view id of a row (0: the row itself). */
    static void click(RecyclerView list, int row, int id) {
        View view = rows(list).get(row);
        (id == 0 ? view : view.findViewById(id)).performClick();
    }

    /** Drags the refresh layout's content 400 px down (refresh) or up (load more, once the list is laid out whole). */
    static void pull(TwinklingRefreshLayout layout, boolean up) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        // Child 1 is the content. Child 0 is the header and child 2 the footer, which
        // HomeSelectTabsTest.closed() reads.
        View content = layout.getChildAt(1);
        // Laid out whole, the list stands at its end, which the upward drag needs in order to load
        // more.
        if (up && content instanceof RecyclerView) {
            rows((RecyclerView) content);
        }
        // Refresh drags from y 300 down to 700, and load more drags from y 1500 up to 1100. Both
        // stay inside the 1920 px layout.
        float from = up ? 1500 : 300;
        float to = up ? from - 400 : from + 400;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, from, 0));
        // The 400 px go in two moves of 200 px, 10 ms apart, before the up at the end point.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 500, (from + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 500, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 500, to, 0));
    }
}
