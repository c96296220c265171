/*
 * Logs in with phone and password. onCreate fills both fields from the user cache if a previous
 * login stored one. A click checks the input in a fixed order and sends mobile, password and a
 * signature through RequestTask. The inner listener then reads the reply: on status "1" it stores
 * the user fields in preferences, saves the response cookie and the credentials to the disk cache,
 * and opens MainActivity. Any other status shows the server's message and leaves the user on this
 * screen.
 */
package com.lannonex.tugoureport.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.cache.CacheKey;
import com.lannonex.tugoureport.cache.DiskCacheReadTask;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.utils.TGmd5;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.DiskCacheManager;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.request.extension.interfaces.OnCacheDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        /* 上次登录的账号密码 */
        DiskCacheReadTask.getInstance().readUserInfo(this, CacheKey.KEY_FOR_USER_CACHE, new OnCacheDataListener<HashMap<String, Object>>() {
            @Override
            public void onFinishGetDataFromCache(HashMap<String, Object> data) {
                // data is null when nothing has been cached yet, and the fields then stay empty.
                if (data != null) {
                    // Reads the same keys, CacheKey.PHONE and CacheKey.PASSWORD, that a successful
                    // login writes under KEY_FOR_USER_CACHE.
                    et_phone.setText((String) data.get(CacheKey.PHONE));
                    et_pwd.setText((String) data.get(CacheKey.PASSWORD));
                }
            }
        });
    }

    @OnClick({R.id.btn_login, R.id.tv_register})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The phone is trimmed, but the password is kept exactly as typed, spaces
                // included, and that raw value is both sent and signed.
                String phone = et_phone.getText().toString().trim();
                String pwd = et_pwd.getText().toString();
                // Only the first failed check shows a toast: empty phone, then a malformed phone,
                // then an empty password, then no network. checkNet shows its own toast.
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入手机号");
                } else if (!StringUtils.isPhone(phone)) {
                    ToastUtils.show(this, "手机号不合法");
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.show(this, "请输入密码");
                } else if (checkNet()) {
                    // The signature is TGmd5 of the phone followed by the password, for example
                    // "13800000000" + "abc" hashed as "13800000000abc" with TGmd5's suffix. The
                    // server gets both the values and their signature.
                    login(phone, pwd, TGmd5.getMD5(phone + pwd));
                }
                break;
            case R.id.tv_register:
                openActivity(RegisterActivity.class);
                break;
        }
    }

    public void login(String mobile, String password, String sign) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("mobile", mobile);
        maps.put("password", password);
        maps.put("sign", sign);
        // The listener captures what was sent, so a successful reply stores those values even if
        // the fields have changed since.
        RequestTask.getInstance().doLogin(this, maps, new OnLoginRequestListener(mobile, password));
    }

    /**
     * Shows the progress dialog when the request is prepared and dismisses it on finish or
     * failure; onDone handles the body.
     */
    private class OnLoginRequestListener extends OnRequestListenerAdapter<Object> {
        private final String mobile;
        private final String password;

        OnLoginRequestListener(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
        }

        @Override
        public void onRequestPrepare() {
            showProgressDialog("登录中...");
        }

        @Override
        public void onRequestFinish(String data) {
            dismissProgressDialog();
        }

        @Override
        public void onRequestFailed(String error) {
            dismissProgressDialog();
        }

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            // A missing field or malformed body ends in the catch block. Preferences already
            // written before that point stay written, and the screen does not move on.
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Success is only the string "1". The value is compared as text, so any other
                // status, including a numeric 1 that reads back differently, counts as failure.
                if (!jsonObject.getString("status").equals("1")) {
                    ToastUtils.show(LoginActivity.this, jsonObject.getString("message"));
                    return;
                }
                // "result" holds a JSON array as text; only its first element is used as the
                // logged-in user.
                JSONObject user = new JSONArray(jsonObject.getString("result")).getJSONObject(0);
                String file = SPConstants.SHARED_PREFERENCE_NAME;
                // The flag is stored as the text "true"; SettingActivity's logout writes "false"
                // under the same key.
                PreferenceHelper.write(LoginActivity.this, file, SPConstants.HAS_LOGGED, "true");
                PreferenceHelper.write(LoginActivity.this, file, SPConstants.USER_ID, user.getString("UserID"));
                PreferenceHelper.write(LoginActivity.this, file, SPConstants.LOGIN_USERID, user.getString("SellerID"));
                PreferenceHelper.write(LoginActivity.this, file, SPConstants.REAL_NAME, user.getString("RealName"));
                PreferenceHelper.write(LoginActivity.this, file, SPConstants.ACCOUNT, mobile);
                PreferenceHelper.write(LoginActivity.this, file, SPConstants.PWD, password);
                DiskCacheManager<HashMap<String, Object>> cache = new DiskCacheManager<>(LoginActivity.this);
                HashMap<String, Object> cookie = new HashMap<String, Object>();
                // Stores the cookie returned by this login response under CacheKey.COOKIE in the
                // disk cache.
                cookie.put(CacheKey.COOKIE_MAP_KEY, request.getResponseCookie());
                cache.setDataToDiskCache(CacheKey.COOKIE, cookie);
                HashMap<String, Object> userCache = new HashMap<String, Object>();
                userCache.put(CacheKey.PHONE, mobile);
                userCache.put(CacheKey.PASSWORD, password);
                // The save time is stored next to the credentials; this screen reads back only the
                // phone and password.
                userCache.put(CacheKey.TIEM, System.currentTimeMillis());
                cache.setDataToDiskCache(CacheKey.KEY_FOR_USER_CACHE, userCache);
                openActivity(MainActivity.class);
                // Finishing removes the login screen, so back from MainActivity does not return to
                // it.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
