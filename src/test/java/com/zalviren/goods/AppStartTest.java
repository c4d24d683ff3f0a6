/*
 * Checks the app under Robolectric, each test with a fresh API server from ServerRule: the
 * launcher's tab bar and its fragment switching, the density SettingActivity sets while the
 * default locale writes decimals with a comma, and FlowLayout's tag placement and selection. Tests
 * build their own activity or view; only the default locale is shared, and the density test
 * restores it.
 */
package com.zalviren.goods;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.module.gods.HomeFragment;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.main.bean.UploadBean;
import com.zalviren.goods.module.mine.MineFragment;
import com.zalviren.goods.module.mine.SettingActivity;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.widget.tag.FlowLayout;
import com.zalviren.goods.widget.tag.TagTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void appStartsAndLauncherShowsTheBottomBar() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(RuntimeEnvironment.getApplication(), MainApplication.getAppContext());

        // setup() runs create, start and resume, so the bar and the tab fragments exist before
        // anything is asserted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout bar = activity.findViewById(R.id.ll_tab_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5, bar.getChildCount());

        // each tab's fragment is added once; a tab click shows its own and hides the others
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof HomeFragment && tabs.get(4) instanceof MineFragment);
        assertTrue(tabs.get(0).isVisible());
        activity.findViewById(R.id.tab_mine).performClick();
        // The tab click's fragment transaction is posted; idling the main looper commits it before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.get(4).isVisible());
        assertFalse(tabs.get(0).isVisible());
        assertTrue(bar.getChildAt(4).isSelected());

        // the upload token is stored at start, before a chat or a page first reads it
        waitFor(() -> GsonUtils.jsonToBean(Settings.getString("uploadBean", ""), UploadBean.class) != null);
    }

    @Test
    public void densityIsSetWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            activity.setCustomDensity("width");
            // Expected density is width / 375 rounded to two decimals: a 1080 px width gives 1080
            // / 3.75 = 288, so 2.88, which German formatting would write as 2,88.
            assertEquals(Math.round(width / 3.75f) / 100f, activity.getResources().getDisplayMetrics().density, 0.001f);
        } finally {
            // Restored in finally, as every later test in the same JVM sees the default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void flowLayoutPlacesTagsInItsOwnBoundsAndForgetsTheSelectionOfReplacedTags() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        flow.setDatas(tags("a", "b", "c"));
        // Right of and below other views, two 100 px tags a row: in its own bounds, 10 px apart.
        flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), 0);
        // Offset to 30, 50 in the parent; child positions are relative to the layout, so the first
        // tag still sits at 0, 0.
        flow.layout(30, 50, 280, 50 + flow.getMeasuredHeight());
        View first = flow.getChildAt(0);
        assertEquals(0, first.getLeft() + first.getTop());
        assertEquals(first.getRight() + 10, flow.getChildAt(1).getLeft());
        // Three tags in a row would need 100 + 10 + 100 + 10 + 100 = 320 px, over 250, so the
        // third wraps to the left edge.
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(first.getBottom() + 10, flow.getChildAt(2).getTop());
        // Two 40 px rows plus the 10 px gap make the measured height 90.
        assertEquals(flow.getChildAt(2).getBottom(), flow.getMeasuredHeight());

        String[] radio = {null};
        flow.setTagSelectModel(FlowLayout.TagSelectModel.RADIO_SELECT_MODEL, Color.RED, new ColorDrawable(Color.BLUE), Color.BLACK, null);
        flow.setOnTagRadioSelectListener((tag, key, value, view) -> radio[0] = key);
        flow.getChildAt(2).performClick();
        // Replaced while c, the third tag, is selected; the next click on d must still report d.
        flow.setDatas(tags("d", "e"));
        flow.getChildAt(0).performClick();
        assertEquals("d", radio[0]);

        Map<String, String> multi = new HashMap<>();
        flow.setTagSelectModel(FlowLayout.TagSelectModel.MULTI_SELECT_MODEL, Color.RED, new ColorDrawable(Color.BLUE), Color.BLACK, null);
        flow.setOnTagMultiSelectListener((tag, map, view) -> multi.putAll(map));
        flow.getChildAt(0).performClick();
        flow.setDatas(tags("d", "f"));
        multi.clear();
        // The new d view replaces a selected d; clicking it must put d into the selection map
        // rather than carry over the old state.
        flow.getChildAt(0).performClick();
        assertEquals("d", multi.get("d"));
    }

    /**
     * Tags with equal key and value, fixed at 100 x 40 px for the arithmetic above.
     */
    private static List<TagTextView> tags(String... keys) {
        List<TagTextView> tags = new ArrayList<>();
        for (String key : keys) {
            TagTextView tag = new TagTextView(RuntimeEnvironment.getApplication(), key, key);
            tag.setWidth(100);
            tag.setHeight(40);
            tags.add(tag);
        }
        return tags;
    }
}
