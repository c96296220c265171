/*
 * Tests the dashboard reached after login: the shop name, address and eight figures loaded for the
 * logged-in shop, switching shops through the popup list, the return to login without a session,
 * the end of pull-to-refresh on a failed or unsent request, logout, and the double-back exit.
 * Every test runs on the fresh host and preferences prepared by AppTestBase.
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.start.AppHost;
import com.lannonex.tugoureport.ui.LoginActivity;
import com.lannonex.tugoureport.ui.MainActivity;
import com.lannonex.tugoureport.ui.ReportCentralActivity;
import com.lannonex.tugoureport.ui.SettingActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class DashboardTest extends AppTestBase {

    /**
     * Joins the four report counts (tv_today_num, tv_yestoday_num, tv_seven_num, tv_thirty_num)
     * and then the four player counts in the same order, so "2,1,5,7,40,30,118,156" means 2
     * reports for today up to 7 over thirty days, then 40 players up to 156.
     */
    private String figures() {
        return text(R.id.tv_today_num) + "," + text(R.id.tv_yestoday_num) + "," + text(R.id.tv_seven_num) + ","
                + text(R.id.tv_thirty_num) + "," + text(R.id.tv_today_players_num) + ","
                + text(R.id.tv_yestoday_players_num) + "," + text(R.id.tv_seven_players_num) + ","
                + text(R.id.tv_thirty_players_num);
    }

    @Test
    public void showsTheShopsFiguresAndOpensTheList() {
        login("13800000001", "123456");
        assertEquals("锦里旅游购物店", text(R.id.tv_name));
        assertEquals("成都市武侯区锦里古街8号", text(R.id.tv_address));
        // stubs/data: today reports 1 and 12, yesterday 4, then 5 and 7, then 8 and 9
        assertEquals("2,1,5,7,40,30,118,156", figures());
        assertEquals("1", pref(SPConstants.TEACHER_STATE));
        assertEquals(ReportCentralActivity.class, click(R.id.rl_go).getClass());
    }

    @Test
    public void switchingShopsReloadsTheFiguresAndKeepsTheShop() {
        MainActivity main = (MainActivity) login("13800000001", "123456");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_select_shop).getVisibility());
        click(R.id.rl_select_shop);
        // The shop list sits in a PopupWindow outside the activity's views, so its private field
        // is read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(main, "popupwindow");
        ListView shops = popup.getContentView().findViewById(R.id.lv_first_classifying);
        // Rows built with a null convertView show the selection mark only on position 0, the shop
        // in use.
        View current = shops.getAdapter().getView(0, null, shops);
        View other = shops.getAdapter().getView(1, null, shops);
        assertEquals(View.VISIBLE, current.findViewById(R.id.img_selected).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.img_selected).getVisibility());

        // A click on the built row runs the adapter's listener; settle then waits for the second
        // shop's figures.
        other.findViewById(R.id.rl_item).performClick();
        host.settle();
        assertEquals("宽窄巷旅游购物店", text(R.id.tv_name));
        assertEquals("1,0,2,2,9,0,15,15", figures());
        assertEquals("2", pref(SPConstants.LOGIN_USERID));
    }

    @Test
    public void withoutASessionTheDashboardAsksForLogin() {
        // These prefs claim a login, but no login request runs in this test, so no session exists
        // and the dashboard's request sends the app back to the login screen.
        writePref(SPConstants.HAS_LOGGED, "true");
        writePref(SPConstants.USER_ID, "100");
        writePref(SPConstants.LOGIN_USERID, "1");
        assertEquals(LoginActivity.class, open(MainActivity.class).getClass());
        assertToast("请登录");
    }

    @Test
    public void refreshEndsWhenTheRequestFailsOrIsNotSentOffline() {
        writePref(SPConstants.HAS_LOGGED, "true");
        writePref(SPConstants.USER_ID, "100");
        writePref(SPConstants.LOGIN_USERID, "1");
        // Requests go through the proxy on http.proxyPort; port 1 makes them fail, and the refresh
        // must still end.
        System.setProperty("http.proxyPort", "1");
        PtrFrameLayout refresh = open(MainActivity.class).findViewById(R.id.ptr_view);
        assertFalse(refresh.isRefreshing());

        host.current().finish();
        host.settle();
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the app shows its network toast and starts no refresh.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        refresh = open(MainActivity.class).findViewById(R.id.ptr_view);
        assertToast("网络不可用，请检查网络设置");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void loggingOutLeavesOnlyTheLogin() {
        login("13800000001", "123456");
        click(R.id.img_setting);
        assertEquals(SettingActivity.class, host.current().getClass());
        assertEquals(LoginActivity.class, click(R.id.btn_logout).getClass());
        assertEquals("false", pref(SPConstants.HAS_LOGGED));
        // settle returns null when no activity is left, so nothing stayed below the login screen
        // after logout.
        host.current().finish();
        assertEquals(null, host.settle());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        login("13800000001", "123456");
        // Only the first back warns; the second closes all screens and kills the process.
        host.current().onBackPressed();
        assertToast("再按一次退出应用！");
        host.current().onBackPressed();
        assertEquals(null, host.settle());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
