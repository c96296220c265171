/*
 * Tests the booking list reached from the dashboard and the search results screen: row order,
 * labels and colours, the upcoming-only filter, paging by pull-up and reset by pull-down, retry of
 * a failed page, the docent's own view, search filters, the empty result and failed or offline
 * requests. Helpers read the list through the pull-to-refresh view, whose data rows sit behind a
 * header adapter, and fire its refresh callbacks directly.
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannonex.tugoureport.entity.ReportCentralEntity;
import com.lannonex.tugoureport.start.AppHost;
import com.lannonex.tugoureport.ui.ReportCentralActivity;
import com.lannonex.tugoureport.ui.ReportDetialActivity;
import com.lannonex.tugoureport.ui.ReportSearchActivity;
import com.lannonex.tugoureport.ui.ReportSearchResultActivity;
import com.lannonex.tugoureport.ui.SelectProvinceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportListTest extends AppTestBase {

    private PullToRefreshListView pullList() {
        return host.current().findViewById(R.id.pull_refresh_list);
    }

    private ListAdapter rows() {
        // Unwrapping the HeaderViewListAdapter drops the header and footer views, so positions and
        // counts cover bookings only.
        return ((HeaderViewListAdapter) pullList().getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        ListView list = pullList().getRefreshableView();
        return rows().getView(position, null, list);
    }

    /**
     * Joins the booking ids of all rows with commas, giving strings like "13,11,3" in row order.
     */
    private String ids() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows().getCount(); i++) {
            ids.append(ids.length() > 0 ? "," : "").append(((ReportCentralEntity) rows().getItem(i)).getId());
        }
        return ids.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pull(boolean up) {
        // The gesture is skipped: the listener is read from the private mOnRefreshListener2 field
        // and its pull-up or pull-down callback called, then settle waits for the page.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(pullList(), "mOnRefreshListener2");
        if (up) {
            listener.onPullUpToRefresh(pullList());
        } else {
            listener.onPullDownToRefresh(pullList());
        }
        host.settle();
    }

    private ReportCentralActivity openList() {
        login("13800000001", "123456");
        return (ReportCentralActivity) click(R.id.rl_go);
    }

    @Test
    public void listShowsTheShopsBookingsWithLabelsAndOpensOne() {
        openList();
        // stubs/data, shop 1, latest arrival first
        assertEquals("13,11,3,2,6,12,1,4,5,7", ids());
        // Time labels use words for near days and an MM月dd日 date for later ones, so the expected
        // text for day three is built from the current date and the test holds on any day.
        View twoHours = row(2);
        assertEquals("孙丽", text(twoHours, R.id.tv_name));
        assertEquals(View.GONE, twoHours.findViewById(R.id.tv_name_one).getVisibility());
        assertEquals("后天 09:00-11:30", text(twoHours, R.id.tv_time));
        assertEquals("待确认", text(twoHours, R.id.tv_state));
        // Pending bookings show their state in 0xFFF25A29, an opaque ARGB colour.
        assertEquals(0xFFF25A29, ((TextView) twoHours.findViewById(R.id.tv_state)).getCurrentTextColor());
        assertEquals("30人", text(twoHours, R.id.tv_people_num));
        String third = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(addDays(3));
        assertEquals("明天  09:00 至 " + third + " 17:00", text(row(4), R.id.tv_time));
        View today = row(6);
        assertEquals("今天 10:00", text(today, R.id.tv_time));
        assertEquals("已确认", text(today, R.id.tv_state));
        // Confirmed rows fill tv_name_one with the guide in brackets, hidden on the pending row
        // above.
        assertEquals("【陈导】", text(today, R.id.tv_name_one));
        assertEquals("客源地: 成都市", text(today, R.id.tv_team_name));
        assertEquals("已取消", text(row(8), R.id.tv_state));

        today.findViewById(R.id.ll_item).performClick();
        assertEquals(ReportDetialActivity.class, host.settle().getClass());
        // The row passes its booking id to the detail as a String extra.
        assertEquals("1", host.current().getIntent().getStringExtra("id"));
    }

    private static Date addDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    @Test
    public void filterShowsOnlyBookingsStillAhead() {
        ReportCentralActivity list = openList();
        click(R.id.img_yet);
        // The button's background switches to the all_blue image while the filter is on, and back
        // to baobei_weida when tapped again.
        assertEquals(R.mipmap.all_blue, shadowOf(list.findViewById(R.id.img_yet).getBackground()).getCreatedFromResId());
        assertTrue(ids().startsWith("13,11,3,2,6"));
        for (int i = 0; i < rows().getCount(); i++) {
            // The first 19 characters are a fixed-width yyyy-MM-dd'T'HH:mm:ss time, so comparing
            // strings orders times, and each row must be later than now.
            String time = ((ReportCentralEntity) rows().getItem(i)).getTime().substring(0, 19);
            assertTrue(time.compareTo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date())) > 0);
        }
        click(R.id.img_yet);
        assertEquals(R.mipmap.baobei_weida, shadowOf(list.findViewById(R.id.img_yet).getBackground()).getCreatedFromResId());
        assertEquals(10, rows().getCount());
    }

    @Test
    public void pagingLoadsTheNextPageUntilTheLast() {
        openList();
        // Page one holds 10 rows; a pull-up appends page two's 3, the next pull-up finds no more
        // and keeps 13, and a pull-down reloads page one alone.
        pull(true);
        assertEquals("13,11,3,2,6,12,1,4,5,7,8,9,10", ids());
        pull(true);
        assertToast("没有更多数据");
        assertEquals(13, rows().getCount());
        pull(false);
        assertEquals(10, rows().getCount());
    }

    @Test
    public void aFailedPullUpAsksForTheSamePageAgain() {
        openList();
        // The host's server is reached through http.proxyPort, so pointing it at port 1 fails one
        // pull and restoring it lets the next succeed.
        String standIn = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        pull(true);
        System.setProperty("http.proxyPort", standIn);
        pull(true);
        // The retry brings exactly page two, 13 rows, so the failed pull did not advance the page.
        assertEquals(13, rows().getCount());

        click(R.id.rl_search);
        assertEquals(ReportSearchResultActivity.class, click(R.id.btn_search).getClass());
        assertEquals(10, rows().getCount());
        System.setProperty("http.proxyPort", "1");
        pull(true);
        System.setProperty("http.proxyPort", standIn);
        // Search results page the same way after a failure.
        pull(true);
        assertEquals(13, rows().getCount());
    }

    @Test
    public void docentSeesOnlyTheirOwnBookings() {
        login("13800000002", "123456");
        click(R.id.rl_go);
        // This account sees only its own four bookings, in the same order as the shop's list.
        assertEquals("6,1,7,10", ids());
    }

    @Test
    public void searchFormNarrowsTheResults() {
        openList();
        assertEquals(ReportSearchActivity.class, click(R.id.rl_search).getClass());
        type(R.id.et_key, "康辉");
        type(R.id.et_start_time, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        type(R.id.et_start_people, "20");
        click(R.id.cb_picture);
        click(R.id.rl_custom_source);
        assertEquals(SelectProvinceActivity.class, host.current().getClass());
        ListView regions = host.current().findViewById(R.id.lv_list);
        // Positions 1 and 0 pick the second province and its first city, as in the register tests.
        regions.performItemClick(null, 1, 0);
        regions.performItemClick(null, 0, 0);
        host.settle();
        assertEquals(ReportSearchResultActivity.class, click(R.id.btn_search).getClass());
        assertEquals("搜索结果", text(R.id.tv_title));
        // Two bookings match; the header counts them and their 40 players, and rows show a report
        // count instead of a state.
        assertEquals("2,12", ids());
        assertEquals("2", text(R.id.tv_baobei_num));
        assertEquals("40", text(R.id.tv_player_num));
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_state).getVisibility());
        assertEquals("报备2次", text(row(0), R.id.tv_baobei_num));

        row(1).findViewById(R.id.ll_item).performClick();
        assertEquals(ReportDetialActivity.class, host.settle().getClass());
        assertEquals("12", host.current().getIntent().getStringExtra("id"));
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyPanel() {
        openList();
        click(R.id.rl_search);
        type(R.id.et_key, "没有这个团");
        click(R.id.btn_search);
        assertEquals("0", text(R.id.tv_baobei_num));
        // No match shows rl_none and hides ll_visibilty.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.rl_none).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.ll_visibilty).getVisibility());
    }

    @Test
    public void failedRequestClosesTheProgressAndOfflineSendsNone() {
        login("13800000001", "123456");
        System.setProperty("http.proxyPort", "1");
        click(R.id.rl_go);
        // On a failed request the progress dialog closes and the list stays empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows().getCount());

        host.current().finish();
        host.settle();
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, no request is sent; only the network toast appears.
        click(R.id.rl_go);
        assertToast("网络不可用，请检查网络设置");
        assertEquals(0, rows().getCount());
    }
}
