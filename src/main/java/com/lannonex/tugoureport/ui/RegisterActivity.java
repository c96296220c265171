/*
 * Runs the shop registration form: the user asks for an SMS code, fills in the fields and submits.
 * Asking for a code disables the code button and starts a Timer that posts one countdown message
 * per second to a main-thread Handler. closeTimer stops it, resets the count to 120 and restores
 * the button. The code returned by the server is kept in result_code, and checkForm compares the
 * typed code against it. The city is read from static Constants fields set by the province picker,
 * and a successful registration clears them.
 */
package com.lannonex.tugoureport.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.utils.TGmd5;
import com.umeng.analytics.MobclickAgent;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	/**
	 * Reuses two shared constant values as message ids; they are used as case labels in one
	 * switch, so they must differ.
	 */
	private static final int MSG_SHOW_COUNT_DOWN = Constants.EXECUTE_LOADING;
	private static final int MSG_SHOW_COUNT_DOWN_ERROR = Constants.EXECUTE_FINISH;

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.rl_select_city)
	private RelativeLayout rl_select;
	@ViewInject(R.id.et_shop_name)
	private EditText et_shop_name;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.et_address)
	private TextView tv_city;
	@ViewInject(R.id.et_detial_address)
	private EditText et_detial_address;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	/**
	 * The timer and task are non-null only while a countdown runs; the task being null is the
	 * guard against a second timer.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * The code from the last successful code request; empty until then.
	 */
	private String result_code = "";
	/**
	 * Seconds left in the countdown; the first tick posts 119.
	 */
	private int mTimerId = 120;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(RegisterActivity.this);
	}

	@OnClick({ R.id.rl_back, R.id.btn_login, R.id.rl_select_city, R.id.tv_code })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_code:
			// 验证电话号码
			String phone = et_phone.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				ToastUtils.show(RegisterActivity.this, "请输入手机号");
			} else if (!StringUtils.isPhone(phone)) {
				ToastUtils.show(RegisterActivity.this, "手机号不合法");
			} else {
				// The button is disabled before the request goes out, so repeated taps during the
				// countdown do nothing.
				tv_code.setClickable(false);// 设置不可点击
				startTimer();
				// The code request is signed with the MD5 of the phone number alone.
				String sign = TGmd5.getMD5(phone);
				getCode(phone, sign);
			}

			break;
		case R.id.btn_login:
			// The shop name and detail address are used untrimmed here, while name and phone are
			// trimmed.
			String shop_name = et_shop_name.getText().toString();
			String phone_ = et_phone.getText().toString().trim();
			String city = Constants.CITY_PATH;
			String name = et_name.getText().toString().trim();
			String address_detial = et_detial_address.getText().toString();
			String pwd = et_pwd.getText().toString();
			// The sign is the MD5 of shop name, name, phone, password, city path and detail
			// address joined in that order; it must match the order the server expects.
			String sign = TGmd5.getMD5(shop_name + name + phone_ + pwd + city + address_detial);
			// The form and the network are checked after the sign is built; nothing is sent if
			// either check fails.
			if (checkForm() && checkNet()) {
				register(shop_name, name, phone_, pwd, city, address_detial, sign);
			}

			break;
		case R.id.rl_select_city:
			Bundle bundle = new Bundle();
			// Passes index "0" to the province picker; the chosen address comes back through the
			// Constants fields read in onResume.
			bundle.putString("index", "0");
			openActivity(SelectProvinceActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOW_COUNT_DOWN:
				tv_code.setText("正在获取 (" + msg.arg1 + ")");
				// At 0 the label shows "(0)" briefly; closeTimer then posts the restore message,
				// which resets the text and makes the button clickable again.
				if (msg.arg1 == 0) {
					closeTimer();// 关闭定时器
					tv_code.setClickable(true);// 设置可点击
				}
				break;
			case MSG_SHOW_COUNT_DOWN_ERROR:
				tv_code.setClickable(true);// 设置可点击
				tv_code.setText("获取验证码");// 获取验证码
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on each return from the province picker, showing the placeholder in gray when no
		// address is set and the address in dark text otherwise.
		if (Constants.TOTAL_ADDRESS.equals("")) {
			tv_city.setText("请选择城市");
			tv_city.setTextColor(getResources().getColor(R.color.bg_login_edit_gray));
		} else {
			tv_city.setText(Constants.TOTAL_ADDRESS);
			tv_city.setTextColor(getResources().getColor(R.color.bg_text_black_four));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// closeTimer posts a restore message; clearing the handler afterwards drops it, along with
		// any pending countdown messages, so none reach views after destruction.
		closeTimer();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 验证表单
	 * 
	 * @return 表单是否有效
	 */
	public boolean checkForm() {
		// Checks run in order (shop name, city, detail address, name, phone, phone format, code,
		// code match, password, length) and stop at the first failure, so only one toast shows.
		// Each text field except the shop name and phone is read untrimmed.
		String shop_name = et_shop_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String city = Constants.CITY_PATH;
		String name = et_name.getText().toString().trim();
		String address_detial = et_detial_address.getText().toString();
		String pwd = et_pwd.getText().toString();
		String code = et_code.getText().toString();
		if (StringUtils.isEmpty(shop_name)) {
			ToastUtils.show(RegisterActivity.this, "请输入店铺名称");
			et_shop_name.requestFocus();
			return false;
		} else if (StringUtils.isEmpty(city)) {
			ToastUtils.show(RegisterActivity.this, "请选择城市");
			return false;
		} else if (StringUtils.isEmpty(address_detial)) {
			ToastUtils.show(RegisterActivity.this, "请输入详细地址");
			return false;
		} else if (StringUtils.isEmpty(name)) {
			ToastUtils.show(RegisterActivity.this, "请输入姓名");
			et_name.requestFocus();
			return false;
		} else if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(RegisterActivity.this, "请输入手机号码");
			et_phone.requestFocus();
			return false;
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(RegisterActivity.this, "手机号不合法");
			return false;
		} else if (StringUtils.isEmpty(code)) {
			ToastUtils.show(RegisterActivity.this, "请输入验证码");
			et_code.requestFocus();
		   return false;
		} else if (!code.equals(result_code)) {
			ToastUtils.show(RegisterActivity.this, "验证码不正确");
		  return false;
		} else if (StringUtils.isEmpty(pwd)) {
			ToastUtils.show(RegisterActivity.this, "请输入密码");
			et_pwd.requestFocus();
			return false;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			ToastUtils.show(RegisterActivity.this, "密码由6-16个数字、字母组成");
			return false;
		}

		return true;
	}

	public void getCode(String phone, String sign) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("mobile", phone);
		maps.put("sign", sign);
		// The reply is handled by OnRequestListener, which stores the code or stops the countdown.
		RequestTask.getInstance().doRegisterCode(RegisterActivity.this, maps, new OnRequestListener());
	}

	public void register(String shopname, String linkname, String mobile, String password, String countrypath,
			String adderss, String sign) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("shopname", shopname);
		maps.put("linkname", linkname);
		maps.put("mobile", mobile);
		maps.put("password", password);
		maps.put("countrypath", countrypath);
		maps.put("adderss", adderss);
		// The code is read from the field again here, not passed in, and it is not part of the
		// sign.
		maps.put("code", et_code.getText().toString());
		maps.put("sign", sign);
		RequestTask.getInstance().doRegister(RegisterActivity.this, maps, new OnRegisterRequestListener());

	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// 请求成功之后的处理
			try {
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				// Status "0" stops the countdown, which restores the button text, and shows the
				// server's message.
				if (status.equals("0")) {
					closeTimer();
					ToastUtils.show(RegisterActivity.this, jsonObject.getString("message"));
					tv_code.setClickable(true);
				} else if (status.equals("1")) {
					ToastUtils.show(RegisterActivity.this, "发送成功！");
					String result = jsonObject.getString("result");
					JSONArray array = new JSONArray(result);
					if (array != null && array.length() > 0) {
						// Only the first element of result is kept as the expected code.
						result_code = array.get(0).toString();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


	private class OnRegisterRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			try {
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				if (status.equals("1")) {
					// Clears the shared address fields so a later registration starts with the
					// city placeholder.
					Constants.COUNTRYPATH = "";
					Constants.TOTAL_ADDRESS = "";
					ToastUtils.show(RegisterActivity.this, "注册成功");
					finish();
				} else if (status.equals("0")) {
					ToastUtils.show(RegisterActivity.this, "注册失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	

	private void startTimer() {
		// Skipped while a countdown runs, so only one timer exists at a time.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = MSG_SHOW_COUNT_DOWN;
					// Pre-decrement, so from 120 the ticks post 119, 118 and so on down to 0.
					msg.arg1 = --mTimerId;
					handler.sendMessage(msg);
				}
			};

			timer = new Timer();
			// The first tick comes after 100 ms and the rest every 1000 ms, so 0 is posted about
			// 118.1 s after the start.
			timer.schedule(timerTask, 100, 1000);
		}
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask = null;
		}

		// Reset so the next countdown starts again from 120.
		mTimerId = 120;

		// Sent through the handler so the label and button are restored on the main thread even
		// when this runs from another path.
		handler.sendEmptyMessage(MSG_SHOW_COUNT_DOWN_ERROR);
	}

}
