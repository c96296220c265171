/*
 * Shows one shop's report: its name, address, four visit counts and four player counts, filled
 * from an index request made on pull-to-refresh. Each refresh reads the seller and user IDs from
 * shared preferences, signs their concatenation with MD5 and sends them through getData.
 * OnRequestListener.onDone reads the reply's positional result array into the views, the
 * shop-switch list adapter and one preference value. Picking a shop in the popup saves its ID as
 * the seller ID and requests again. The popup, the adapter and the two ID fields are shared by
 * these paths.
 */
package com.lannonex.tugoureport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.entity.ClassifyEntity;
import com.lannonex.tugoureport.holder.ClassifyViewHolder;
import com.lannonex.tugoureport.inter.OnClassifyPostionClickListener;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.utils.TGmd5;
import com.lannonex.tugoureport.view.PtrHeader;
import com.umeng.analytics.MobclickAgent;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.utils.AppManager;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the item-click callback so rows in the shop popup can report the chosen
 * ClassifyEntity back to this screen.
 */
public class MainActivity extends BaseActivity implements OnClassifyPostionClickListener<ClassifyEntity> {

	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;
	@ViewInject(R.id.img_setting)
	private ImageView img_setting;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_today_num)
	private TextView tv_today_num;
	@ViewInject(R.id.tv_yestoday_num)
	private TextView tv_yestoday_num;
	@ViewInject(R.id.tv_seven_num)
	private TextView tv_seven_num;
	@ViewInject(R.id.tv_thirty_num)
	private TextView tv_thirty_num;
	@ViewInject(R.id.tv_today_players_num)
	private TextView tv_today_players_num;
	@ViewInject(R.id.tv_yestoday_players_num)
	private TextView tv_yestoday_players_num;
	@ViewInject(R.id.tv_seven_players_num)
	private TextView tv_seven_players_num;
	@ViewInject(R.id.tv_thirty_players_num)
	private TextView tv_thirty_players_num;
	@ViewInject(R.id.rl_go)
	private RelativeLayout rl_go;
	@ViewInject(R.id.rl_select_shop)
	private RelativeLayout rl_select_shop;
	private PtrHeader ptrHeader;
	/**
	 * Built anew by initmPopupWindowView each time the selector opens, and set to null by its own
	 * touch listener after it is dismissed.
	 */
	private PopupWindow popupwindow;
	private ListView lv_clasifylistview;
	/**
	 * Outlives each popup: it is filled by onDone and attached to every new popup's list, so the
	 * rows persist between openings.
	 */
	private ListViewDataAdapter<ClassifyEntity> shopListViewDataAdapter;
	/**
	 * Both IDs are reloaded from preferences on each refresh; onClassifyPostionClick reuses the
	 * user_id from the last refresh.
	 */
	private String sellerID = "";
	private String user_id = "";
	/**
	 * Time in ms of the last back press, starting at 0, so the first press never exits.
	 */
	long back_pressed;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// Must run after setContentView so the annotated fields resolve, and before initPtr, which
		// dereferences ptr_view.
		ViewUtils.inject(this);
		initViewHolder();
		initPtr();

	}

	@OnClick({ R.id.rl_select_shop, R.id.img_setting, R.id.rl_go })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.rl_select_shop:
			// Tapping the selector toggles the popup: it hides a showing one, or otherwise builds
			// a fresh one and drops it 5 px below the tapped view.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(view, 0, 5);
			}
			break;
		case R.id.rl_go:
			openActivity(ReportCentralActivity.class);
			break;
		case R.id.img_setting:
			openActivity(SettingActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initPtr() {
		ptrHeader = new PtrHeader(this);
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		// Keeps horizontal swipes from starting a pull-to-refresh.
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				// Refresh is allowed only when the content cannot scroll further up, so a pull
				// inside a scrolled list scrolls the list instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// 延时
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Runs 500 ms after the pull starts; the IDs are read here rather than in
						// onCreate so a shop saved by onClassifyPostionClick is used on the next
						// pull.
						sellerID = PreferenceHelper.readString(MainActivity.this, SPConstants.SHARED_PREFERENCE_NAME,
								SPConstants.LOGIN_USERID);
						user_id = PreferenceHelper.readString(MainActivity.this, SPConstants.SHARED_PREFERENCE_NAME,
								SPConstants.USER_ID);
						// The sign is the MD5 of the plain concatenation, seller ID first, then
						// user ID.
						String sign = TGmd5.getMD5(sellerID + user_id);
						if (checkNet()) {
							getData(sellerID, user_id, sign);
						} else {
							// With no network nothing is requested, so the header must be released
							// here or it would stay in the refreshing state.
							frame.refreshComplete();
						}
					}
				}, 500);

			}
		});
		// Starts the first load 100 ms after setup by triggering the same refresh path a manual
		// pull uses.
		ptr_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	public void initViewHolder() {
		shopListViewDataAdapter = new ListViewDataAdapter<ClassifyEntity>();
		shopListViewDataAdapter.setViewHolderClass(MainActivity.this, ClassifyViewHolder.class);
		// Registers this activity through a static setter on the holder class, so row clicks reach
		// onClassifyPostionClick.
		ClassifyViewHolder.setClassifyEntityOnClassifyPostionClickListener(MainActivity.this);
	}

	private void initmPopupWindowView() {

		// 获取自定义布局文件popwindow.xml的视图
		View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow, null, false);
		// 创建PopupWindow实例,宽度和高度均为MATCH_PARENT
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Overrides the focusable true passed to the constructor just above.
		popupwindow.setFocusable(false);

		// 自定义view添加触摸事件
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root view closes it and clears the field; returning
				// false leaves the event unconsumed so it can still pass to child views such as
				// the list.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		lv_clasifylistview = customView.findViewById(R.id.lv_first_classifying);
		// Attaches the shared adapter, so the list shows whatever the last onDone loaded.
		lv_clasifylistview.setAdapter(shopListViewDataAdapter);
		LinearLayout linearLayout = customView.findViewById(R.id.ll_list);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		linearLayout.startAnimation(animation);
	}

	public void getData(String sellerID, String user_id, String sign) {
		// Key names are sent as written, including the capital U in UserID.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("sellerID", sellerID);
		maps.put("UserID", user_id);
		maps.put("sign", sign);
		RequestTask.getInstance().getIndex(MainActivity.this, maps, new OnRequestListener());

	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFinish(String data) {
			super.onRequestFinish(data);
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// Releases the refresh header on failure so the user can pull again.
			ptr_view.refreshComplete();
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// The header is released before parsing, so it stops even if parsing throws below.
			ptr_view.refreshComplete();
			// 请求成功之后的处理
			try {
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				// Only status "1" is treated as success; any other value shows the server's
				// message.
				if (status.equals("1")) {

					String result = jsonObject.getString("result");
					JSONArray array = new JSONArray(result);
					// The result array is positional: 0 is the shop object, 1 to 4 are the visit
					// counts (today, yesterday, 7 days, 30 days), 5 to 8 the matching player
					// counts, 9 the selector flag, 10 the shop list and 11 a value saved to
					// preferences. If it holds fewer than 12 entries, array.get throws a
					// JSONException that is only logged, and views set before that index keep
					// their new values.
					if (array != null && array.length() > 0) {
						String data = array.get(0).toString();
						JSONObject shopObject = new JSONObject(data);
						// Stores the current shop's ID in a static field so other screens can read
						// it.
						Constants.SELECTE_POSITION01 = shopObject.getString("ID");
						String ShopName = shopObject.getString("ShopName");
						String address = shopObject.getString("Adderss");
						String today_num = array.get(1).toString();
						String yestoday_num = array.get(2).toString();
						String seven_num = array.get(3).toString();
						String thirty_num = array.get(4).toString();
						String today_players_num = array.get(5).toString();
						String yestoday_players_num = array.get(6).toString();
						String seven_players_num = array.get(7).toString();
						String thirty_players_num = array.get(8).toString();
						String show_or_none = array.get(9).toString();
						// "1" shows the shop selector and "2" hides it; any other value leaves its
						// visibility as it was.
						if (show_or_none.equals("1")) {
							rl_select_shop.setVisibility(View.VISIBLE);

						} else if (show_or_none.equals("2")) {
							rl_select_shop.setVisibility(View.GONE);
						}
						tv_name.setText(ShopName);
						tv_address.setText(address);
						tv_today_num.setText(today_num);
						tv_yestoday_num.setText(yestoday_num);
						tv_seven_num.setText(seven_num);
						tv_thirty_num.setText(thirty_num);
						tv_today_players_num.setText(today_players_num);
						tv_yestoday_players_num.setText(yestoday_players_num);
						tv_seven_players_num.setText(seven_players_num);
						tv_thirty_players_num.setText(thirty_players_num);
						// Clears the old shops before the new list is appended, so repeated
						// refreshes do not duplicate rows.
						shopListViewDataAdapter.removeAll();
						String shop_list = array.get(10).toString();
						// Written to preferences under TEACHER_STATE as the raw string from index
						// 11, before the shop list is parsed.
						String jiangjieyuan = array.get(11).toString();
						PreferenceHelper.write(MainActivity.this, SPConstants.SHARED_PREFERENCE_NAME,
								SPConstants.TEACHER_STATE, jiangjieyuan);
						JSONArray jsonArray = new JSONArray(shop_list);
						// Each entry needs ShopID and ShopName; a missing key throws, ending the
						// loop with only the earlier shops appended.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonshop = jsonArray.getJSONObject(i);
								String id = jsonshop.getString("ShopID");
								String name = jsonshop.getString("ShopName");
								ClassifyEntity classifyEntity = new ClassifyEntity(id, name, "");
								shopListViewDataAdapter.append(classifyEntity);
							}
						}

					}
				} else {
					ToastUtils.show(MainActivity.this, jsonObject.getString("message"));
					// When the message matches the login-prompt text exactly, this screen sends
					// the user to login and closes itself.
					if (jsonObject.getString("message").equals("请登录")) {
						openActivity(LoginActivity.class);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Exits only if the previous press was under 2000 ms ago: a press at 10,000 then one at
		// 11,500 gives 12,000 > 11,500, so the app exits; a second press at 12,500 would just show
		// the hint again.
		if (back_pressed + 2000 > System.currentTimeMillis())
			AppManager.getInstance().AppExit(getApplicationContext());
		else
			ToastUtils.show(this, "再按一次退出应用！");
		// Recorded on every press, so each press starts a new two-second window.
		back_pressed = System.currentTimeMillis();
	}

	@Override
	public void onClassifyPostionClick(ClassifyEntity itemData, int postion) {
		popupwindow.dismiss();
		// Saving the chosen ID as LOGIN_USERID makes later pull-to-refresh loads use the new shop
		// too.
		PreferenceHelper.write(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.LOGIN_USERID, itemData.getId());
		// Signed the same way as a refresh, using the user_id from the last refresh.
		String sign = TGmd5.getMD5(itemData.getId() + user_id);
		getData(itemData.getId(), user_id, sign);
	}

}
