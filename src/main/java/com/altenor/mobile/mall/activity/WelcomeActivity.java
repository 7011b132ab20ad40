/*
 * Shows a splash screen with the app version and a cached welcome image, then runs a chain of
 * network requests before opening MainActivity. A Handler built in onCreate drives the chain: the
 * server-time result sends the message that requests the interface URL list, that result starts
 * auto-login and the ads request, and the login result requests home info. Cart initialisation
 * runs on its own thread from a separate message. On a home-info response, MainActivity opens no
 * sooner than PAUSE_MAX_TIME milliseconds after onCreate. Every request carries TAG so onDestroy
 * can cancel them together.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.PackInfo;
import com.altenor.mobile.mall.common.ServerTime;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.data.InterfaceMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.entity.AdsEntity;
import com.altenor.mobile.mall.request.data.entity.HomeInfoEntity;
import com.altenor.mobile.mall.request.data.entity.InterfaceConfigListEntity;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.data.entity.TimeEntity;
import com.altenor.mobile.mall.service.MallService;
import com.altenor.mobile.mall.util.HideBarUtil;
import com.altenor.mobile.mall.view.common.CustomToast;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = "WelcomeActivity";

	/**
	 * Message codes the Handler maps to the next step; each is named for the step whose completion
	 * sends it, except MESS_START_INIT, which only starts cart initialisation.
	 */
	private static final int MESS_SYSTEM_TIME_DONE = 0;
	private static final int MESS_INTER_URL_DONE = 1;
	private static final int MESS_AUTO_LOGIN_DONE = 2;
	private static final int MESS_START_INIT = 3;

	/**
	 * Minimum splash duration in milliseconds, counted from onCreate.
	 */
	private static final int PAUSE_MAX_TIME = 3000;

	private Context mContext;
	private BusinessRequest mBusinessRequest;
	private Handler mHandler;
	private ImageView welcomeImage;
	private TextView welcomeVersion;
	/**
	 * Holds the elapsedRealtime timestamp from onCreate until requestInfo overwrites it with the
	 * elapsed duration, so it means one thing before the home-info response and another after.
	 */
	private long useTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		HideBarUtil.setStatusBarTran(getWindow());
		mContext = this;
		mBusinessRequest = BusinessRequest.getInstance();
		// elapsedRealtime keeps counting during sleep and is not moved by wall-clock changes, so
		// the measured splash duration cannot jump.
		this.useTime = SystemClock.elapsedRealtime();

		// The Handler must exist before init and initData run, because both post messages to it.
		processHandler();

		init();

		initView();

		initData();
	}

	private void processHandler() {
		// Created in onCreate on the main thread with the default Looper, so every chain step,
		// toast and the delayed launch run on the UI thread.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Startup runs as a chain: server time, then the interface URL list, then
				// auto-login together with ads, then home info. Each step posts the next message
				// from onResponse and onErrorResponse alike, so a network error shows its toast
				// and the chain goes on, as it does on a non-zero status.
				switch (msg.what) {
				case MESS_SYSTEM_TIME_DONE:
					requestUrl();
					break;
				case MESS_INTER_URL_DONE:
					autoLogin();
					requestAds();
					break;
				case MESS_AUTO_LOGIN_DONE:
					requestInfo();
					break;
				case MESS_START_INIT:
					startInit();
					break;
				default:
					break;
				}
				// Returning false means the message is not marked handled here, so Handler also
				// calls its own handleMessage.
				return false;
			}
		});
	}

	private void init() {
		// Queued rather than called directly, so the cart thread starts only after onCreate
		// returns.
		Message m = mHandler.obtainMessage(MESS_START_INIT);
		mHandler.sendMessage(m);
	}

	private void initView() {
		welcomeImage = (ImageView) findViewById(R.id.welcome_image);
		welcomeVersion = (TextView) findViewById(R.id.welcome_version);
	}

	private void initData() {
		// show version
		welcomeVersion.setText(String.format("V%s", PackInfo.getInstance().versionName));

		// show image
		String welcomeUrl = UserInfo.getInstance().getWelcomeUrl();
		// With no cached URL the layout's own image stays; requestAds may still supply one later.
		if (!TextUtils.isEmpty(welcomeUrl)) {
			ImageLoader.getInstance().displayImage(welcomeUrl, welcomeImage);
		}

		// get server time
		mBusinessRequest.requestServerTime(new SofaRequest.SofaResponseListener<TimeEntity>() {
			@Override
			public void onResponse(TimeEntity timeEntity) {
				if (StatusCode.STATUS_SUCCESS == timeEntity.getStatusCode()) {
					ServerTime.getInstance().syncTime(timeEntity.getSystemTime());
				} else {
					CustomToast.makeText(mContext, timeEntity.getStatusMessage()).show();
				}
				Message m = mHandler.obtainMessage(MESS_SYSTEM_TIME_DONE);
				mHandler.sendMessage(m);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof ParseError)
					CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
				else if (error instanceof NoConnectionError)
					CustomToast.makeText(mContext, R.string.network_no).show();
				else if (error instanceof TimeoutError)
					CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
				else
					CustomToast.makeText(mContext, R.string.network_error).show();
				// The chain continues even when the server time could not be synced.
				mHandler.sendMessage(mHandler.obtainMessage(MESS_SYSTEM_TIME_DONE));
			}
		}).setTag(TAG);

		//启动 MallService
		Intent intent = new Intent(WelcomeActivity.this, MallService.class);
		intent.setAction("com.altenor.tv.mall.START_SERVICE_APP");
		startService(intent);
	}

	private void requestUrl() {
		mBusinessRequest.requestURLList(null, new SofaRequest.SofaResponseListener<InterfaceConfigListEntity>() {
			@Override
			public void onResponse(InterfaceConfigListEntity urlListEntity) {
				if (StatusCode.STATUS_SUCCESS == urlListEntity.getStatusCode()) {
					// Only a success replaces the interface map; otherwise the later requests use
					// whatever InterfaceMap already holds.
					InterfaceMap.getInstance().setInterfaceMap(urlListEntity.getInterList());
				} else {
					CustomToast.makeText(mContext, urlListEntity.getStatusMessage()).show();
				}
				Message m = mHandler.obtainMessage(MESS_INTER_URL_DONE);
				mHandler.sendMessage(m);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof ParseError)
					CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
				else if (error instanceof NoConnectionError)
					CustomToast.makeText(mContext, R.string.network_no).show();
				else if (error instanceof TimeoutError)
					CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
				else
					CustomToast.makeText(mContext, R.string.network_error).show();
				mHandler.sendMessage(mHandler.obtainMessage(MESS_INTER_URL_DONE));
			}
		}).setTag(TAG);
	}

	private void requestAds() {
		mBusinessRequest.requestAds(new SofaRequest.SofaResponseListener<AdsEntity>() {
			@Override
			public void onResponse(AdsEntity adsEntity) {
				if (StatusCode.STATUS_SUCCESS == adsEntity.getStatusCode()) {
					String url = adsEntity.getBigImgUrl();
					// An ad image equal to the cached welcome URL is already on screen, so nothing
					// changes; a new URL is cached for the next launch and displayed at once.
					if (UserInfo.getInstance().getWelcomeUrl().equals(url))
						return;
					UserInfo.getInstance().setWelcomeUrl(url);
					ImageLoader.getInstance().displayImage(url, welcomeImage);
				}
			}

			// Ad failures are silent and send no message, because the ads request is not part of
			// the chain and nothing waits for it.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}).setTag(TAG);
	}

	private void autoLogin() {
		// Auto-login sends only the stored token, with null for the first two arguments.
		mBusinessRequest.requestUserLogin(null, null, UserInfo.getInstance().getToken(), new SofaRequest.SofaResponseListener<MemberInfoEntity>() {
			@Override
			public void onResponse(MemberInfoEntity memberInfoEntity) {
				if (StatusCode.STATUS_SUCCESS == memberInfoEntity.getStatusCode()) {
					UserInfo.getInstance().setLogin(true);
					UserInfo.getInstance().setMemberInfo(memberInfoEntity);
				} else {
					// On a failed login the user is marked logged out, yet the ubit rate from the
					// response is still stored.
					UserInfo.getInstance().setLogin(false);
					UserInfo.getInstance().setUbitRate(memberInfoEntity.getUbitRate());
				}
				Message m = mHandler.obtainMessage(MESS_AUTO_LOGIN_DONE);
				mHandler.sendMessage(m);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof ParseError)
					CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
				else if (error instanceof NoConnectionError)
					CustomToast.makeText(mContext, R.string.network_no).show();
				else if (error instanceof TimeoutError)
					CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
				else
					CustomToast.makeText(mContext, R.string.network_error).show();
				// On a network error the login flag is left as it was, and home info is still
				// requested.
				mHandler.sendMessage(mHandler.obtainMessage(MESS_AUTO_LOGIN_DONE));
			}
		}).setTag(TAG);
	}

	/**
	 * 获取主页信息
	 */
	private void requestInfo() {
		mBusinessRequest.requestHomeInfo(new SofaRequest.SofaResponseListener<HomeInfoEntity>() {
			@Override
			public void onResponse(HomeInfoEntity homeInfoEntity) {
				if (StatusCode.STATUS_SUCCESS == homeInfoEntity.getStatusCode()) {
					UserInfo.getInstance().setHomeInfo(homeInfoEntity);
				} else {
					CustomToast.makeText(mContext, homeInfoEntity.getStatusMessage()).show();
				}
				// Example: onCreate at 10,000 ms and a response at 11,200 ms give useTime 1,200,
				// so the launch is delayed by 1,800 ms; a response at 13,500 ms gives 3,500, which
				// is at least 3,000, so MainActivity opens at once.
				useTime = SystemClock.elapsedRealtime() - useTime;
				if (useTime >= PAUSE_MAX_TIME) {
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					// finish removes the splash, so pressing Back in MainActivity does not return
					// to it.
					finish();
				} else {
					// Posted on mHandler rather than another Handler, so it still runs on the UI
					// thread.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}, PAUSE_MAX_TIME - useTime);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof ParseError)
					CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
				else if (error instanceof NoConnectionError)
					CustomToast.makeText(mContext, R.string.network_no).show();
				else if (error instanceof TimeoutError)
					CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
				else
					CustomToast.makeText(mContext, R.string.network_error).show();
				// Without home info MainActivity opens at once.
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				finish();
			}
		}).setTag(TAG);
	}

	private void startInit() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a plain background thread outside the request chain; nothing waits for
				// it and onDestroy does not stop it.
				CartGoodsMap.getInstance().initCart();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged TAG so that no callback touches this Activity once it is
		// destroyed, and drops a pending postDelayed launch and chain messages.
		mBusinessRequest.cancel(TAG);
		mHandler.removeCallbacksAndMessages(null);
	}
}
