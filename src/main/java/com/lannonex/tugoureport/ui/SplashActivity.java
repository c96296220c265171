/*
 * Shows the splash layout for three seconds while asking the server for the latest version, then
 * routes the user onward. On the first launch it opens the guide; afterwards it opens the main
 * screen when the stored logged-in flag is "true", and the login screen otherwise. If the server's
 * version code is higher than the installed one, a non-cancelable dialog appears: "later" follows
 * the same routing, "update now" starts a download of the returned path. versionCode is written by
 * the update callback and read when the animation ends, so the outcome depends on which of the two
 * happens first.
 */
package com.lannonex.tugoureport.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.utils.TGmd5;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.SystemUtils;
import com.xdroid.functions.update.UpdateController;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始启动页面
 */
public class SplashActivity extends BaseActivity {
    @ViewInject(R.id.ll_splash)
    private LinearLayout ll_splash;     //启动页布局

    /**
     * Stays 0 until a successful update response sets it, so the routing check treats an
     * unanswered request as "no newer version".
     */
    private int versionCode;           //版本号

    private String download_path;         //下载路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);
        // The sign is the MD5 of the type and apptype values joined, "1" + "1".
        String sign = TGmd5.getMD5("11");
        // The update request is sent before the animation starts, so its response can arrive
        // before or after the three-second delay.
        checkUpdate("1", "1", sign);
        init();
    }
    /**
     * 启动动画结束后跳转页面
     */
    public void init() {
        // Going from full opacity to full opacity gives no visible fade, so the animation serves
        // only as a three-second delay before onAnimationEnd.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
        alphaAnimation.setDuration(3000);
        ll_splash.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // A missing key defaults to true, so a fresh install counts as a first launch. The
                // flag is written false after opening the guide, so later launches skip it.
                Boolean isFirstLunch = PreferenceHelper.readBoolean(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, true);
                //是否是首次登陆，每个程序只有第一次启动才为true、其他情况均为false
                if (isFirstLunch) {
                    openActivity(GuideActivity.class);
                    finish();
                    PreferenceHelper.write(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
                }else {
                    if (!isFirstLunch) {
                        int currentVersionCode = SystemUtils.getAppVersionCode(SplashActivity.this);   //获取版本号
                        // When the server's version is newer, this branch does nothing and the
                        // update dialog's buttons handle navigation. If no response has arrived
                        // yet, versionCode is still 0, so routing goes ahead.
                        if (versionCode <= currentVersionCode) {
                            //如果是之后登陆，也就是false，而且版本号已经更新
                            String isFirstLogin = PreferenceHelper.readString(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, "false");
                            if (isFirstLogin.equals("true")) {
                                openActivity(MainActivity.class);
                                finish();
                            }else {
                                openActivity(LoginActivity.class);
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * 检查更新请求
     */
    private void checkUpdate(String type, String apptype, String sign) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("type", type);
        maps.put("apptype", apptype);
        maps.put("sign", sign);
        RequestTask.getInstance().doUpdate(this, maps, new OnUpdateRequestListener());
    }
    /**
     * 是否版本更新请求回调
     */
    private class OnUpdateRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }
        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    String result = jsonObject.getString("result");
                    JSONArray jsonArray = new JSONArray(result);//对result里面数据的处理
                    String firstItem = jsonArray.get(0).toString();   //item对resuslt进行处理
                    JSONObject itemObject = new JSONObject(firstItem);  // item进行处理再次变成json对象
                    // The server's version code and download path arrive in the generic fields
                    // Int4 and String3 of the first result entry.
                    versionCode = itemObject.getInt("Int4");
                    download_path = itemObject.getString("String3");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when status is not "1" or parsing failed; versionCode then keeps its
            // previous value (0 at first), so no dialog appears.
            int currentVersionCode = SystemUtils.getAppVersionCode(SplashActivity.this);
            // isFinishing() is true once the animation's routing has called finish(), so a late
            // response after navigation shows no dialog.
            if (versionCode > currentVersionCode && !isFinishing()) {
                //如果当前版本号小于服务器上的版本号、启动页还在则弹出提示窗口是否更新
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("更新提示");
                builder.setMessage("检测到有更新,是否立刻更新？");
                builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Boolean isFirstLunch = PreferenceHelper.readBoolean(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, true);
                        //是否是首次登陆，每个程序只有第一次启动才为true、其他情况均为false
                        if (isFirstLunch) {
                            openActivity(GuideActivity.class);
                            finish();
                            PreferenceHelper.write(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
                        }else {
                            if (!isFirstLunch) {
                                String isFirstLogin = PreferenceHelper.readString(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, "false");
                                if (isFirstLogin.equals("false")) {
                                    openActivity(LoginActivity.class);
                                    finish();
                                    PreferenceHelper.write(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, "false");
                                }else if (isFirstLogin.equals("true")) {
                                    openActivity(MainActivity.class);
                                    finish();
                                }
                            }
                        }
                    }
                });
                builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateController controller = UpdateController.getInstance();
                        controller.setNotificationView(R.layout.view_update_notify,
                                R.id.update_notification_layout, R.id.update_notification_icon,
                                R.id.update_notification_text, R.id.update_notification_progress);
                        controller.init(SplashActivity.this, R.mipmap.logo);
                        String header = "http://";
                        if (!download_path.startsWith(header)) {//如果不是以http://开头那就拼接上
                            download_path = header + download_path;
                        }
                        controller.beginDownLoad(download_path);
                    }
                });
                // The user must pick a button. "Update now" starts the download but opens no other
                // screen, so the splash stays in front.
                builder.setCancelable(false); // 点击屏幕不会取消
                builder.create().show();
            }
        }
    }
}
