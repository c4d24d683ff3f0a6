package com.zalviren.goods;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.module.gods.HomeFragment;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.main.bean.UploadBean;
import com.zalviren.goods.module.mine.MineFragment;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void appStartsAndLauncherShowsTheBottomBar() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(RuntimeEnvironment.getApplication(), MainApplication.getAppContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout bar = activity.findViewById(R.id.ll_tab_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5, bar.getChildCount());

        // each tab's fragment is added once; a tab click shows its own and hides the others
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof HomeFragment && tabs.get(4) instanceof MineFragment);
        assertTrue(tabs.get(0).isVisible());
        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.get(4).isVisible());
        assertFalse(tabs.get(0).isVisible());
        assertTrue(bar.getChildAt(4).isSelected());

        // the upload token is stored at start, before a chat or a page first reads it
        waitFor(() -> GsonUtils.jsonToBean(Settings.getString("uploadBean", ""), UploadBean.class) != null);
    }
}
