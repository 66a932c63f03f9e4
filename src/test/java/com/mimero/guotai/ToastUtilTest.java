/*
 * Checks ToastUtil against the activity list of AppManagerUtil. With no top activity nothing is
 * shown. With one, the same toast is reused and moved between bottom and top as each variant is
 * called. The xxhdpi qualifier fixes the screen density, so the bottom offset can be checked in
 * pixels.
 */
package com.mimero.guotai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.mimero.guotai.download.AppManagerUtil;
import com.mimero.guotai.download.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ToastUtilTest {

    @Test
    public void noToastWithoutTopActivity() throws Exception {
        // AppManagerUtil keeps every activity of earlier tests in this JVM.
        Field activities = AppManagerUtil.class.getDeclaredField("activities");
        // Reflection is the only way in, because AppManagerUtil has no method that removes
        // activities.
        activities.setAccessible(true);
        ((List<?>) activities.get(AppManagerUtil.getInstance())).clear();
        ToastUtil.showShortToast("不显示");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void oneToastMovesWithEachVariant() {
        // The list is filled again here, so this test does not depend on what earlier tests left
        // in it.
        AppManagerUtil.getInstance().addActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ToastUtil.showShortToast("下载失败！");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals(192, toast.getYOffset()); // 64dp at xxhdpi's density 3

        ToastUtil.showLongToastTop("已开始下载");
        // assertSame shows that the second call changes the toast already shown instead of making
        // a new one.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
    }
}
