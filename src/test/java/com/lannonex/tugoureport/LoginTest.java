/*
 * Tests the guide and login screens through the host: the guide's start button, the order of the
 * form's local checks, a refused login, and a successful one that stores the account, the user
 * ids, the password and a session cookie, then prefills the next login.
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannonex.tugoureport.cache.CacheKey;
import com.lannonex.tugoureport.cache.DiskCacheReadTask;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.start.AppHost;
import com.lannonex.tugoureport.ui.GuideActivity;
import com.lannonex.tugoureport.ui.LoginActivity;
import com.lannonex.tugoureport.ui.MainActivity;
import com.lannonex.tugoureport.ui.RegisterActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void guideOpensLoginAndCloses() {
        open(GuideActivity.class);
        // Finishing the login screen opened from the guide leaves no activity, so the guide closed
        // itself.
        assertEquals(LoginActivity.class, click(R.id.btn_start).getClass());
        host.current().finish();
        assertEquals(null, host.settle());
    }

    @Test
    public void formIsCheckedBeforeAnyRequest() {
        open(LoginActivity.class);
        // Checks run in order, empty phone, then a ten-digit number, then missing password, each
        // answered by a toast.
        click(R.id.btn_login);
        assertToast("请输入手机号");
        type(R.id.et_phone, "1380000000");
        click(R.id.btn_login);
        assertToast("手机号不合法");
        type(R.id.et_phone, "13800000001");
        click(R.id.btn_login);
        assertToast("请输入密码");
        assertEquals(RegisterActivity.class, click(R.id.tv_register).getClass());
    }

    @Test
    public void refusalShowsItsMessage() {
        assertEquals(LoginActivity.class, login("13800000001", "654321").getClass());
        assertToast("账号或密码错误");
        // A refusal writes nothing, so HAS_LOGGED stays unset.
        assertEquals(null, pref(SPConstants.HAS_LOGGED));
    }

    @Test
    public void successStoresTheAccountAndPrefillsTheNextLogin() {
        assertEquals(MainActivity.class, login("13800000001", "123456").getClass());
        assertEquals("true", pref(SPConstants.HAS_LOGGED));
        assertEquals("100", pref(SPConstants.USER_ID));
        assertEquals("1", pref(SPConstants.LOGIN_USERID));
        assertEquals("王店长", pref(SPConstants.REAL_NAME));
        assertEquals("13800000001", pref(SPConstants.ACCOUNT));
        assertEquals("123456", pref(SPConstants.PWD));
        // The cookie is read back through the same DiskCacheReadTask that AppTestBase resets
        // between tests.
        assertTrue(DiskCacheReadTask.getInstance().readCookie(AppHost.app()).startsWith("session="));

        open(LoginActivity.class);
        assertEquals("13800000001", text(R.id.et_phone));
        assertEquals("123456", text(R.id.et_pwd));
    }
}
