/*
 * Common parent of the screens. It registers each instance with AppManager for its whole life,
 * opens screens with optional extras, reads string extras with "" in place of null, checks
 * connectivity, and owns one lazily created progress dialog per screen that is dismissed before
 * the screen is destroyed.
 */
package com.lannonex.tugoureport.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lannonex.tugoureport.view.CustomProgressDialog;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.utils.AppManager;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created on the first showProgressDialog call and reused afterwards, so repeated calls change
     * the message rather than stacking dialogs.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so AppManager holds only screens that have not
        // been destroyed.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction, because a dialog still showing on a destroyed activity
        // leaks its window.
        dismissProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // Without a bundle, the intent carries no extras, and getTextFromBundle on the new screen
        // returns "" for every key.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 取Intent中的字符串，没有时为""
     */
    public String getTextFromBundle(String key) {
        String text = getIntent().getStringExtra(key);
        return text == null ? "" : text;
    }

    /**
     * 检查网络，不可用时提示并返回false
     */
    public boolean checkNet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as unavailable; only then does
        // the method show the toast.
        if (info != null && info.isConnected()) {
            return true;
        }
        ToastUtils.show(this, "网络不可用，请检查网络设置");
        return false;
    }

    public void showProgressDialog(String text) {
        // The dialog is bound to this activity as its context, which is why each screen keeps its
        // own.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
