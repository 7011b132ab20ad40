/*
 * Shows the home screen. On creation it loads a layout page whose first two items fill two rounded
 * images, and while a user is logged in it shows the U-bit balance. onResume and a successful
 * login result both draw the balance from mUBitTotal right away, then request the account, whose
 * response updates the total and redraws it. The back key needs a second press within 2 seconds
 * before the activity finishes and calls System.exit. Layout and account requests are tagged with
 * TAG and cancelled in onDestroy. The file also holds helpers that launch another app by package
 * or download and install it.
 */
package com.altenor.mobile.mall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.ItemType;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.util.AppLoader;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.CustomDialog;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.List;

public class MainActivity extends BaseActivity{

	// -----------------------------------Constants-----------------------------------

	private static final String TAG = "MainActivity";
	/**
	 * The request code used to start LoginActivity. onActivityResult refreshes the balance only
	 * when this code comes back with RESULT_OK.
	 */
	private static final int MAIN_LOGIN_REQUEST_CODE = 0;
	private static final int DEFAULT_PAGE_SIZE = 30;

	// -----------------------------------Fields-----------------------------------
	private Context mContext;

	//VIEW
	private Button mLoginButton;

	private ImageView mMallImage;
	private ImageView mUbitImage;
	private TextView mUbitText;

	/**
	 * The balance in hundredths, as received; setUbit divides it by 100 for display. onPause
	 * resets it to 0, so after a resume the balance shows 0 until the account response arrives.
	 */
	private int mUBitTotal;
	// -----------------------------------Instances-----------------------------------
	private static boolean isExit = false;
	private Handler mHandler;

	private WaitProgressDialog mLoading;
	private BusinessRequest mBusinessRequest;
	private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mItemListener;
	private SofaRequest.SofaResponseListener<UbitAccountResponse> mUBitListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setStatusBarColor();
		mContext = this;
		mBusinessRequest = BusinessRequest.getInstance();
		mLoading = new WaitProgressDialog(mContext);
		// Any message clears isExit, and exit() posts the only one, with a 2,000 ms delay.
		// Returning false lets the Handler's own handleMessage run as well, and by default that
		// does nothing.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				isExit = false;
				return false;
			}
		});
		initView();
		// initData must run before onResume, because it creates mUBitListener, which onResume
		// passes to the account request. It also sends the layout request.
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Login state is read from the UserInfo singleton on every resume, so a login or password
		// reset done in another screen shows up on return.
		if (UserInfo.getInstance().isLogin()) {
			//登录状态
            setUbit();
            mBusinessRequest
                    .requestUbitAccount(mUBitListener)
                    .setTag(TAG);
		} else {
			//未登录状态
			mUbitText.setVisibility(View.GONE);
			mLoginButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUBitTotal = 0;
	}

	// -----------------------------------Protect Methods-----------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // setUbit first draws the current total, which may be 0 after onPause, and the account
        // response then replaces it.
        if (requestCode == MAIN_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            setUbit();
            mBusinessRequest
                    .requestUbitAccount(mUBitListener)
                    .setTag(TAG);
        }
    }

	// -----------------------------------Private Methods-----------------------------------

	/**
	 * 初始化VIEW
	 */
	private void initView() {
		mLoginButton = (Button) findViewById(R.id.main_login_button);
		mUbitText = (TextView) findViewById(R.id.main_ubit_text_view);
		mMallImage = (ImageView) findViewById(R.id.main_mall_image);
		mUbitImage = (ImageView) findViewById(R.id.main_ubit_image);
	}

	// -------------------data------------------

	private void initData() {
		// Kept in a field so that the timeout path can send the same request again with this same
		// listener.
		mItemListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
			@Override
			public void onResponse(PageEntity<LayoutViewItem> response) {
				mLoading.dismiss();
				if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<LayoutViewItem> items = response.getPageData();
					setItemData(items);
				} else {
					CustomToast.makeText(mContext, response.getStatusMessage()).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoading.dismiss();

				// A timeout shows the loading dialog again and repeats the layout request with the
				// same arguments and listener, so each timeout starts another attempt. Other
				// errors only show a message.
				if (error instanceof TimeoutError) {
					mLoading.show();
					BusinessRequest.getInstance()
							.requestLayoutPage("phonelayout", 1, 2, mItemListener)
							.setTag(TAG);
				} else {
					if (error instanceof ParseError) {
						CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
					} else if (error instanceof NoConnectionError) {
						CustomToast.makeText(mContext, R.string.network_no).show();
					} else {
						CustomToast.makeText(mContext, R.string.network_error).show();
					}
				}
			}
		};
		mLoading.show();
		// setItemData uses only the first two items of the returned page.
		mBusinessRequest
				.requestLayoutPage("phonelayout", 1, 2, mItemListener)
				.setTag(TAG);

		//UBit账户响应
        mUBitListener = new SofaRequest.SofaResponseListener<UbitAccountResponse>() {

            @Override
            public void onResponse(UbitAccountResponse response) {
                //根据获取到的响应代码显示不同的用户信息
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // On a non-success status the previous total is kept, and setUbit still
                    // redraws it.
                    mUBitTotal = response.getUbitTotal();
                }
                setUbit();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                //按错误类型给出不同提示
                if (error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if (error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if (error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        };
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		//登录事件
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, MAIN_LOGIN_REQUEST_CODE);
			}
		});
	}

	/**
	 * 设置U币样式
	 */
	private void setUbit() {
		//显示U币值
		mUbitText.setVisibility(View.VISIBLE);
		mLoginButton.setVisibility(View.GONE);

		//格式化U币，设置颜色及字号
		String ubitString = getString(R.string.user_ubit_text, String.valueOf(ToolUtils.formatInt((float) mUBitTotal / 100)));
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(ubitString);
		// Both spans start at character 5 and run to the end, so the first five characters of the
		// resource text keep the view's default colour and size, and only the rest is restyled.
		stringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)), 5, ubitString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		stringBuilder.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.sp_40)), 5, ubitString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		mUbitText.setText(stringBuilder);
    }

	/**
	 * 设置详情数据
	 */
	private void setItemData(List<LayoutViewItem> itemData){
		// When the list is null or has fewer than two items, the images and their click listeners
		// stay unset.
		if(null != itemData && itemData.size() >= 2){
            final LayoutViewItem mallItem = itemData.get(0);
            final LayoutViewItem ubitItem = itemData.get(1);
			final int corner = getResources().getDimensionPixelSize(R.dimen.dp_10);

			mMallImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mUbitImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // On completion the loaded bitmap is replaced by a RoundedDrawable with a corner
            // radius of dp_10 in pixels and no margin. A failed or cancelled load leaves the view
            // as ImageLoader left it.
            ImageLoader.getInstance().displayImage(mallItem.getImgUrl(), mMallImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mMallImage.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(loadedImage, corner, 0));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            ImageLoader.getInstance().displayImage(ubitItem.getImgUrl(), mUbitImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mUbitImage.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(loadedImage, corner, 0));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

			// The first item's image always opens HomePageActivity, whatever its type. The second
			// item is routed by type through toIntent.
			mMallImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, HomePageActivity.class);
					startActivity(intent);
				}
			});

			mUbitImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toIntent(ubitItem);
				}
			});
		}
	}
    /**
     * Opens a screen chosen by item type, and a type that matches none of the four branches does
     * nothing. The category id is cast to int, while product and channel ids are passed as
     * getFromId returns them.
     */
    private void toIntent(LayoutViewItem topData){
		if (topData.getItemType() == ItemType.PRODUCT_TYPE) {
			//商品详情
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("id", topData.getFromId());
			intent.putExtra("from", topData.getFromPartner());
			startActivity(intent);
		} else if(topData.getItemType() == ItemType.CHANNEL_TYPE){
			//专题商品列表
			Intent intent = new Intent(this, TopicProductsActivity.class);
			intent.putExtra("topicName", topData.getTitle());
			intent.putExtra("topicId", topData.getFromId());
			startActivity(intent);
		}else if(topData.getItemType() == ItemType.CATEGORY_TYPE){
			//分类商品列表
			Intent intent = new Intent(this, CategoryProductsActivity.class);
			intent.putExtra("categoryName", topData.getTitle());
			intent.putExtra("categoryId", (int) topData.getFromId());
			startActivity(intent);
		} else if(topData.getItemType() == ItemType.UBIT_TYPE){
			//U币
			Intent intent = new Intent(this, UBitActivity.class);
			intent.putExtra("uBitName", topData.getTitle());
			startActivity(intent);
		}
    }

	/**
	 * 转跳APP提示
	 */
	private void setIntenAppHint(String intentPkg, String downloadUrl){
		final CustomDialog dialog = new CustomDialog(mContext);
		// Shows a dialog titled intent_app_hint with a single close button that dismisses it.
		dialog.setTitle(R.string.intent_app_hint);
		dialog.setPositiveButtonListener(R.string.close, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * app转跳并接收信息
	 */
	private void setIntentApp(String intentPkg, final String downloadUrl){
		// getLaunchIntentForPackage returns null when the package has no launchable activity
		// installed, and that null selects the download prompt.
		Intent intent = getPackageManager().getLaunchIntentForPackage(intentPkg);

		if (null != intent) {
			//APP存在时直接进行转跳
			startActivity(intent);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.intent_app_null);
			dialog.setMessage(R.string.intent_app_load);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Confirming creates a new progress dialog and downloads through AppLoader.
					// The dialog is shown on start and dismissed on failure or completion, while
					// cancel and progress leave it as it is.
					final WaitProgressDialog dialog = new WaitProgressDialog(mContext);
					AppLoader.getInstance().init(mContext, null);
					AppLoader.getInstance().load(downloadUrl, new AppLoader.AppLoaderListener() {
						@Override
						public void onLoadingStart(String url) {
							dialog.show();
							CustomToast.makeText(mContext, getString(R.string.loading)).show();
						}

						@Override
						public void onLoadingFailed(String url, String reason) {
							dialog.dismiss();
							CustomToast.makeText(mContext, getString(R.string.load_fail)).show();

						}

						@Override
						public void onLoadingCancel(String url) {
						}

						@Override
						public void onLoadingProgress(String url, long loaded, long total) {
						}

						@Override
						public void onLoadingComplete(String url, AppLoader.AppInfo appInfo) {
							dialog.dismiss();
							CustomToast.makeText(mContext, getString(R.string.load_success)).show();

							// Opens the downloaded file with ACTION_VIEW and the APK MIME type,
							// which hands it to the system package installer.
							// FLAG_ACTIVITY_NEW_TASK launches the installer as a new task.
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(appInfo.file), "application/vnd.android.package-archive");
							startActivity(intent);
						}
					});
				}
			});
			dialog.show();
		}
	}

	/**
	 * 对返回键操作进行定义：如果第一次点击进行判断，第二次点击直接退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown, so the default back behaviour does not run and
		// exit() decides what happens. Every other key goes to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exit();
				return false;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断是否退出
	 */
	private void exit() {
		// On the first press it sets the flag, shows a hint and posts the reset 2,000 ms later. A
		// second press before that message is handled finishes the activity and ends the process
		// with System.exit(0).
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.back_exit), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 设置状态栏颜色
	 */
	private void setStatusBarColor() {
		// Window.setStatusBarColor exists only from API 21 (Lollipop), so earlier versions keep
		// the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.gray_more_light));
		}
	}
	// -----------------------------------Override Methods-----------------------------------

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the layout and account requests tagged with TAG, so their listeners never touch
		// a destroyed activity.
		mBusinessRequest.cancel(TAG);
	}

}
