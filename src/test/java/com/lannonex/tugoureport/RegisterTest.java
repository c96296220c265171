/*
 * Tests registration and the region picker: the code request, the form's checks in their order, a
 * full registration followed by a login with the new account, and the picker filling the two
 * region rows of the search form. The picker writes its choice into Constants statics, which
 * AppTestBase clears before each test.
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.ui.LoginActivity;
import com.lannonex.tugoureport.ui.MainActivity;
import com.lannonex.tugoureport.ui.RegisterActivity;
import com.lannonex.tugoureport.ui.ReportSearchActivity;
import com.lannonex.tugoureport.ui.SelectProvinceActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RegisterTest extends AppTestBase {

    /** Picks a province and then one of its cities in the city picker on top. */
    private void pickCity(int province, int city) {
        assertEquals(SelectProvinceActivity.class, host.current().getClass());
        ListView list = host.current().findViewById(R.id.lv_list);
        // The same list first shows provinces; clicking a province position refills it with that
        // province's cities, the title tells the two apart, and the city click ends the picker, so
        // positions 3 and 0 give "51|5101|".
        list.performItemClick(null, province, 0);
        assertEquals("选择城市", text(R.id.tv_title));
        list.performItemClick(null, city, 0);
        // settle lets the picker close and its result reach the screen below.
        host.settle();
    }

    @Test
    public void sendingACodeChecksThePhoneAndShowsARefusal() {
        open(RegisterActivity.class);
        // Eleven digits, yet refused, so the check looks beyond the length.
        type(R.id.et_phone, "23800000001");
        click(R.id.tv_code);
        assertToast("手机号不合法");

        type(R.id.et_phone, "13800000001");
        click(R.id.tv_code);
        assertToast("该手机号已注册");
        // After a refusal the button keeps its label and stays clickable for another try.
        assertEquals("获取验证码", text(R.id.tv_code));
        assertTrue(host.current().findViewById(R.id.tv_code).isClickable());

        type(R.id.et_phone, "13900000099");
        click(R.id.tv_code);
        assertToast("发送成功！");
        assertFalse(host.current().findViewById(R.id.tv_code).isClickable());
        assertTrue(text(R.id.tv_code).startsWith("正在获取 ("));
        // The screen keeps the sent code in result_code, six characters long.
        assertEquals(6, ReflectionHelpers.<String>getField(host.current(), "result_code").length());
    }

    @Test
    public void formIsCheckedInOrder() {
        open(RegisterActivity.class);
        String[][] steps = {
                {"", "请输入店铺名称"}, {"shop", "请选择城市"}, {"city", "请输入详细地址"}, {"address", "请输入姓名"},
                {"name", "请输入手机号码"}, {"phone", "手机号不合法"}, {"phone2", "请输入验证码"},
                {"code", "验证码不正确"}, {"code2", "请输入密码"}, {"pwd", "密码由6-16个数字、字母组成"}};
        // Each step fills one more field and submits; the toast names the next unmet check, so the
        // list also fixes the check order. The first step submits the empty form.
        for (String[] step : steps) {
            switch (step[0]) {
                case "shop": type(R.id.et_shop_name, "望江楼特产店"); break;
                // The city check reads CITY_PATH, so setting the static skips the picker.
                case "city": Constants.CITY_PATH = "51|5101|"; break;
                case "address": type(R.id.et_detial_address, "望江路1号"); break;
                case "name": type(R.id.et_name, "钱店长"); break;
                case "phone": type(R.id.et_phone, "123"); break;
                case "phone2": type(R.id.et_phone, "13900000099"); break;
                case "code": type(R.id.et_code, "000000"); break;
                // Matching result_code to the typed "000000" passes the code check, leaving the
                // password as the next one; five characters are too short.
                case "code2": ReflectionHelpers.setField(host.current(), "result_code", "000000"); break;
                case "pwd": type(R.id.et_pwd, "12345"); break;
                default:
            }
            click(R.id.btn_login);
            assertToast(step[1]);
        }
    }

    @Test
    public void registeredAccountCanLogIn() {
        open(LoginActivity.class);
        click(R.id.tv_register);
        click(R.id.rl_select_city);
        pickCity(3, 0);
        assertEquals("四川省成都市", text(R.id.et_address));
        assertEquals("51|5101|", Constants.CITY_PATH);
        type(R.id.et_shop_name, "望江楼特产店");
        type(R.id.et_detial_address, "望江路1号");
        type(R.id.et_name, "钱店长");
        type(R.id.et_phone, "13900000099");
        type(R.id.et_pwd, "abc12345");
        click(R.id.tv_code);
        // The code is typed back from the screen's own result_code field.
        type(R.id.et_code, ReflectionHelpers.<String>getField(host.current(), "result_code"));
        assertEquals(LoginActivity.class, click(R.id.btn_login).getClass());
        assertToast("注册成功");

        assertEquals(MainActivity.class, login("13900000099", "abc12345").getClass());
        assertEquals("望江楼特产店", text(R.id.tv_name));
    }

    @Test
    public void cityPickerFillsTheSearchRegions() {
        open(ReportSearchActivity.class);
        click(R.id.rl_custom_source);
        pickCity(1, 0);
        assertEquals("33|3301|", Constants.CUSTOM_SOURCE_PATH);
        assertEquals("浙江省杭州市", text(R.id.tv_custom_source));
        click(R.id.rl_guider_source);
        pickCity(2, 1);
        assertEquals("44|4403|", Constants.GUIDER_SOURCE_PATH);
        assertEquals("广东省深圳市", text(R.id.tv_guider_source));
        // The search rows write CUSTOM_SOURCE_PATH and GUIDER_SOURCE_PATH and leave CITY_PATH at
        // the empty value AppTestBase set.
        assertEquals("", Constants.CITY_PATH);
    }
}
