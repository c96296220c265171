/*
 * Tests the booking detail screen opened by id: its fields, the bottom button for each booking
 * state, assigning and changing a docent through the picker, calls to a docent from the detail and
 * from the picker, the picture pager, and an account with no docents. Every test logs in first,
 * and the detail is opened directly with the booking id as a String extra named "id".
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonex.tugoureport.showimage.ImagePagerActivity;
import com.lannonex.tugoureport.start.AppHost;
import com.lannonex.tugoureport.ui.ReportDetialActivity;
import com.lannonex.tugoureport.ui.TeacherSelectActivity;
import com.lannonex.tugoureport.view.MyGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReportDetailTest extends AppTestBase {

    private ReportDetialActivity openDetail(String account, String id) {
        login(account, "123456");
        return (ReportDetialActivity) host.open(new Intent(AppHost.app(), ReportDetialActivity.class).putExtra("id", id));
    }

    /** Taps the row's part (rl_item or rl_call) of the docent at position in the picker on top. */
    private void tapDocent(int position, int part) {
        ListView list = host.current().findViewById(R.id.lv_list);
        // A row built by the adapter carries the listeners of the real rows, so clicking part,
        // rl_item to select or rl_call to phone, acts like a tap on the list.
        list.getAdapter().getView(position, null, list).findViewById(part).performClick();
        host.settle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void confirmCall(String number) {
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        host.settle();
        // Confirming starts an outside dialer, which the host records in host.external; the newest
        // entry must be an ACTION_DIAL for the tel: number.
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());
    }

    @Test
    public void detailShowsTheBookingsFields() {
        openDetail("13800000001", "2");
        assertEquals("预约详情", text(R.id.tv_title));
        assertEquals("锦里旅游购物店", text(R.id.tv_shop_name));
        assertEquals("四川康辉旅行社", text(R.id.tv_travl_name));
        assertEquals("吴导", text(R.id.tv_guider_name));
        assertEquals("13900000012", text(R.id.tv_phone));
        assertEquals("川A22345", text(R.id.tv_car_num));
        assertEquals("大人15 孩童5", text(R.id.tv_people_num));
        assertEquals("明天 14:00", text(R.id.tv_time));
        assertEquals("杭州市", text(R.id.tv_source));
        // Booking 2 shows the shop-count row and one picture; with no docent yet the call row is
        // hidden and the button offers assignment.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.rl_shop_count).getVisibility());
        assertEquals("上午已到锦绣丝绸店", text(R.id.tv_serious_foround));
        assertEquals("亲子团", text(R.id.tv_team_anylze));
        assertEquals(1, ((MyGridView) host.current().findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.GONE, host.current().findViewById(R.id.rl_call_phone).getVisibility());
        assertEquals("分配讲解员", text(R.id.tv_bottom_state));
    }

    @Test
    public void bottomButtonFollowsStateAndTime() {
        openDetail("13800000001", "3");
        // Booking 3 gives counts by gender and a time range, and hides both the shop-count row and
        // the pictures label.
        assertEquals("男12 女18", text(R.id.tv_people_num));
        assertEquals("后天09:00 至 后天11:30", text(R.id.tv_time));
        assertEquals(View.GONE, host.current().findViewById(R.id.rl_shop_count).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.tv_tupian).getVisibility());
        host.current().finish();
        host.open(new Intent(AppHost.app(), ReportDetialActivity.class).putExtra("id", "4"));
        assertEquals("已确认", text(R.id.tv_bottom_state));
        // Booking 4 is confirmed: the button shows its state and is disabled, while booking 5
        // hides it altogether.
        assertFalse(host.current().findViewById(R.id.rl_bottom).isEnabled());
        host.current().finish();
        host.open(new Intent(AppHost.app(), ReportDetialActivity.class).putExtra("id", "5"));
        assertEquals(View.GONE, host.current().findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void assigningThroughThePicker() {
        openDetail("13800000001", "2");
        assertEquals(TeacherSelectActivity.class, click(R.id.rl_bottom).getClass());
        assertEquals("分配讲解员", text(R.id.tv_title));
        assertEquals(2, ((ListView) host.current().findViewById(R.id.lv_list)).getAdapter().getCount());
        // Confirming with no docent selected only toasts and keeps the picker open.
        click(R.id.rl_sure);
        assertToast("请选择讲解员");
        tapDocent(1, R.id.rl_item);
        // After a selection, confirming returns to the detail, which then shows the docent name,
        // the changed button label and the call row.
        assertEquals(ReportDetialActivity.class, click(R.id.rl_sure).getClass());
        assertToast("分配成功");
        assertEquals("张讲解", text(R.id.tv_teacher_name));
        assertEquals("更换讲解员", text(R.id.tv_bottom_state));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.rl_call_phone).getVisibility());
    }

    @Test
    public void changingTheDocent() {
        openDetail("13800000001", "6");
        assertEquals("更换讲解员", text(R.id.tv_bottom_state));
        click(R.id.rl_bottom);
        // For a booking that has a docent the picker title changes and position 0 carries the
        // selection mark.
        assertEquals("选择讲解员", text(R.id.tv_title));
        ListView list = host.current().findViewById(R.id.lv_list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_selected).getVisibility());
        tapDocent(1, R.id.rl_item);
        click(R.id.rl_sure);
        assertToast("更换成功");
        assertEquals("张讲解", text(R.id.tv_teacher_name));
        host.current().finish();
        // Reopening booking 6 still shows the new docent, so the change reached the server rather
        // than only the screen.
        host.open(new Intent(AppHost.app(), ReportDetialActivity.class).putExtra("id", "6"));
        assertEquals("张讲解", text(R.id.tv_teacher_name));
    }

    @Test
    public void callingTheDocent() {
        openDetail("13800000001", "6");
        click(R.id.rl_call_phone);
        // The confirm dialog splits the docent's name and number over tv_content and tv_phone.
        assertEquals("确定拨打李讲解", dialogText(R.id.tv_content));
        assertEquals("电话13800000002吗？", dialogText(R.id.tv_phone));
        confirmCall("13800000002");

        click(R.id.rl_bottom);
        // rl_call on picker row 1 dials that row's docent, whose number differs from the detail's.
        tapDocent(1, R.id.rl_call);
        assertEquals("确定拨打张讲解", dialogText(R.id.tv_content));
        confirmCall("13800000003");
    }

    @Test
    public void picturesOpenInThePagerOnTheTappedOne() {
        openDetail("13800000001", "1");
        MyGridView grid = host.current().findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping position 1 opens the pager on item 1 of all three pictures.
        grid.performItemClick(null, 1, 1);
        assertEquals(ImagePagerActivity.class, host.settle().getClass());
        ViewPager pager = host.current().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = (ImageView) pager.getChildAt(1);
        // The shown page no longer holds the default_bg placeholder, so the picture was loaded
        // into it.
        assertNotEquals(R.mipmap.default_bg, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutDocentsTheAccountIsAssignedAndARefusalIsShown() {
        openDetail("13800000004", "17");
        // A second detail for booking 17 goes on top of the first one.
        host.open(new Intent(AppHost.app(), ReportDetialActivity.class).putExtra("id", "17"));
        // With no docents for this shop, the button assigns the logged-in account itself without
        // opening the picker.
        click(R.id.rl_bottom);
        assertToast("分配成功");
        assertEquals("赵店长", text(R.id.tv_teacher_name));
        host.current().finish();
        host.settle();
        // Finishing the top screen reveals the first detail, still showing the old state; its
        // request is refused because the booking now has a docent.
        assertEquals("分配讲解员", text(R.id.tv_bottom_state));
        click(R.id.rl_bottom);
        assertToast("该报备已分配讲解员");
    }
}
