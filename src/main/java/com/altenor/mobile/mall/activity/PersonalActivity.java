/*
 * Member-center screen. It shows the member level, the recharge and given balances, and the U-bit
 * totals and expiry dates, and links to orders, addresses, the update check, logout and the
 * bottom-bar tabs. onCreate builds the helpers, binds the views and wires the listeners, then
 * either sends the user to login or calls initData. initData fires three separate requests, and
 * each listener fills only its own views. onRestart repeats initData once the user is logged in.
 * An update-result receiver is created in onCreate, registered in onResume and unregistered in
 * onPause, with the registered flag keeping those calls paired.
 */
package com.altenor.mobile.mall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.activity.address.AddressManageActivity;
import com.altenor.mobile.mall.common.PackInfo;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.request.data.entity.UserBalanceEntity;
import com.altenor.mobile.mall.request.data.ota.entity.OTAEntity;
import com.altenor.mobile.mall.request.item.MemberInfoRequest;
import com.altenor.mobile.mall.service.MallService;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.CustomDialog;
import com.altenor.mobile.mall.view.RechargeUBitDialog;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the request tag that onDestroy cancels.
     */
    public static String TAG = "PersonalActivity";

    /**
     * 是否注册监听器
     */
    private boolean registered;

    /**
     * Request codes for startActivityForResult. Only REQUEST_CODE_MEMBER is handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_MANAGER_ADDRESS = 112;
    private static final int REQUEST_CODE_ORDER_LIST = 113;
    /**
     * The login screen opened after a successful logout is started with this code, so a RESULT_OK
     * from it reloads all data through onActivityResult.
     */
    private static final int REQUEST_CODE_MEMBER = 114;

    /**成员**/
    private Context context;
    private BusinessRequest mBusinessRequest;

    /**
     * Stays null until initReceiver runs at the end of onCreate, and registerReceiver skips
     * registration while it is null.
     */
    private BroadcastReceiver updateReceiver;
    private OTAEntity otaEntity;

    /**控件**/
    private RelativeLayout myOrdersLayout;
    private RelativeLayout myAddressesLayout;
    private RelativeLayout helpOpinionLayout;
    private RelativeLayout loginOutLayout;
    /**
     * One wait dialog is shared by the member-info request and the update check. requestMemberInfo
     * installs a dismiss listener on it, so any later dismiss, including the update receiver's,
     * cancels the most recent member-info request.
     */
    private WaitProgressDialog wait;
    private Button mUBitRechargeButton;

    /**头部**/
    private ImageView personIconImageView;
    private ImageView backImageView;

    /**个人信息**/
    private ImageView vipImageView;
    private TextView vipLevelTextView;
    private TextView vipLevelRemarkTextView;
    private TextView vipLevelDateView;
    private TextView rechargeBalanceTextView;
    private TextView givenBalanceTextView;
    private TextView scoreTextView;
    private TextView uBitDateView;
    private TextView uBitFrozenView;
    private TextView versionText;

    /**底部**/
    private RelativeLayout barLayout;
    private TextView mainView;
    private TextView mallView;
    private TextView uBitView;
    private TextView cartView;
    /**
     * Refreshed in each onResume from CartGoodsMap, so cart changes made on other screens show on
     * return.
     */
    private TextView cartCount;
    private TextView memberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        // The order matters: initParameter creates wait and the request object used by initData,
        // and initView must bind the views before initListener attaches handlers to them.
        initParameter();
        initView();
        initListener();
        // When logged out, no data loads; the update receiver is needed either way, since onRestart
        // loads the data once the user has logged in.
        if (!UserInfo.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else{
            initData();
        }
        // Runs before the first onResume, so registerReceiver already finds a non-null receiver.
        initReceiver();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Covers the return from LoginActivity: after a successful login, the data is fetched on
        // the way back.
        if (UserInfo.getInstance().isLogin()) {
            initData();
        }
    }

    @Override
    protected void onResume() {
        // Registration is tied to the foreground, so update broadcasts are handled only while this
        // screen is resumed.
        registerReceiver();
        super.onResume();
        cartCount.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    /**
     * 初始化参数
     */
    private void initParameter(){
        // Kept for the toasts in requestError and for building the recharge dialog.
        context = this;
        //实例化网络请求
        mBusinessRequest = BusinessRequest.getInstance();

        /** 实例化进度条  */
        wait = new WaitProgressDialog(PersonalActivity.this);
    }

    /**
     * 初始化视图
     */
    private void initView(){

        /**头部**/
        backImageView = (ImageView)findViewById(R.id.back_image);
        personIconImageView = (ImageView)findViewById(R.id.person_icon);

        /**个人信息**/
        vipImageView = (ImageView)findViewById(R.id.vip_image);
        vipLevelTextView = (TextView)findViewById(R.id.vip_level);
        vipLevelRemarkTextView = (TextView)findViewById(R.id.vip_level_remark);
        vipLevelDateView = (TextView) findViewById(R.id.vip_level_date_view);
        scoreTextView = (TextView)findViewById(R.id.uBit);
        rechargeBalanceTextView = (TextView)findViewById(R.id.recharge_balance);
        givenBalanceTextView = (TextView)findViewById(R.id.given_balance);
        uBitDateView = (TextView) findViewById(R.id.uBit_date_view);
        uBitFrozenView = (TextView)findViewById(R.id.uBit_frozen_view);
        mUBitRechargeButton= (Button) findViewById(R.id.ubit_recharge_button);

        /**列表**/
        myOrdersLayout = (RelativeLayout)findViewById(R.id.my_orders_layout);
        myAddressesLayout = (RelativeLayout)findViewById(R.id.my_addresses_layout);
        helpOpinionLayout = (RelativeLayout)findViewById(R.id.help_opinion_layout);
        versionText = (TextView)findViewById(R.id.help_opinion_info);

        /**退出区**/
        loginOutLayout = (RelativeLayout)findViewById(R.id.login_out_layout);

        /**底部**/
        barLayout = (RelativeLayout)findViewById(R.id.home_bottom_bar);
        // The bar views are looked up inside the included bottom-bar layout, not in the whole
        // window.
        mainView = (TextView)barLayout.findViewById(R.id.bar_main_view) ;
        mallView = (TextView)barLayout.findViewById(R.id.bar_mall_view);
        uBitView = (TextView)barLayout.findViewById(R.id.bar_uBit_view);
        cartView = (TextView)barLayout.findViewById(R.id.bar_cart_view) ;
        cartCount = (TextView)barLayout.findViewById(R.id.bar_cart_goods_count_view);
        memberView = (TextView)barLayout.findViewById(R.id.bar_member_view) ;
    }

    /**
     * 初始化监听器
     */
    private void initListener(){
        // These six views share this class's onClick switch, while the bottom-bar tabs get their
        // own anonymous listeners.
        backImageView.setOnClickListener(this);

        personIconImageView.setOnClickListener(this);

        myOrdersLayout.setOnClickListener(this);
        myAddressesLayout.setOnClickListener(this);
        helpOpinionLayout.setOnClickListener(this);
        loginOutLayout.setOnClickListener(this);

        //底部
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });

        mallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this,HomePageActivity.class);
                startActivity(intent);
            }
        });

        uBitView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this,UBitActivity.class);
                // UBitActivity receives its title text under the "uBitName" extra.
                intent.putExtra("uBitName",getString(R.string.score_exchange));
                startActivity(intent);
            }
        });

        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this,ShoppingCartActivity.class);
                startActivity(intent);
            }
        });

        // The recharge button is forced visible whatever its layout visibility is.
        mUBitRechargeButton.setVisibility(View.VISIBLE);
        mUBitRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeUBitDialog rechargeDialog=new RechargeUBitDialog(context);
                // After a successful recharge, only the U-bit account is fetched again; the member
                // info and recharge balance are not refreshed.
                rechargeDialog.setOnRechargeListener(new RechargeUBitDialog.onRechargeListener() {
                    @Override
                    public void onSuccess() {
                        requestUbitAccount();
                    }
                });
                rechargeDialog.show();
            }
        });

    }

    /**
     * 初始化网络请求
     */
    private void initData(){

        /**获取个人接口接口*/
        requestMemberInfo();

        /**获取UBit账户余额**/
        requestUbitAccount();

        /**获取充值余额接口**/
        requestBalance();

        /**显示版本号接口**/
        versionText.setText(String.format("V%s",PackInfo.getInstance().versionName));

    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        // Handles one action, whose result travels in an extra under the same key. NO_NEW_VERSION
        // closes the wait dialog and shows a "latest version" dialog, and NEW_VERSION only closes
        // the wait dialog. Any other value, or a missing extra, leaves the wait dialog showing.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.altenor.tv.mall.APP_NO_NEW".equals(intent.getAction())) {
                    String newVersion = intent.getStringExtra("com.altenor.tv.mall.APP_NO_NEW");
                    Log.d(TAG, "service update:" + newVersion);
                    if ("NO_NEW_VERSION".equals(newVersion)) {
                        wait.dismiss();

                        final CustomDialog dialog = new CustomDialog(PersonalActivity.this);
                        dialog.setLayoutRes(R.layout.dialog_update);
                        dialog.setTitle(R.string.latest_version);
                        dialog.setPositiveButtonListener(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if ("NEW_VERSION".equals(newVersion)) {
                        wait.dismiss();
                    }
                }
            }
        };
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // The flag stops a second registration of the same receiver, for example when onResume
        // runs again before onPause.
        if(!registered && updateReceiver != null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.altenor.tv.mall.APP_NO_NEW");
            registerReceiver(updateReceiver, intentFilter);
            registered = true;
        }
    }

    /**
     * 注销广播监听器
     */
    private void unregisterReceiver() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so the flag makes this call safe to repeat.
        if (registered) {
            unregisterReceiver(updateReceiver);
            registered = false;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id. An id that is not listed falls through with no action.
        switch (v.getId()){
            case R.id.back_image:
                back();
                break;
            case R.id.person_icon:
                changePersonIcon();
                break;
            case R.id.my_orders_layout:
                manageMyOrders();
                break;
            case R.id.my_addresses_layout:
                manageMyAddresses();
                break;
            case R.id.login_out_layout:
                loginOut();
                break;
            case R.id.help_opinion_layout:
                manageHelpOpinion();
                break;
        }
    }

    /**
     * 后退
     */
    private void back(){
        finish();
    }

    /**
     * 更改用户头像
     */
    private void changePersonIcon(){

    }

    /**
     * 管理我的订单
     */
    private void manageMyOrders(){
        // Orders need a login and show the login screen otherwise, while addresses open without a
        // login check.
        if(UserInfo.getInstance().isLogin()){
            Intent intent = new Intent(this,OrderListActivity.class);
            // No result case handles REQUEST_CODE_ORDER_LIST.
            startActivityForResult(intent,REQUEST_CODE_ORDER_LIST);
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 管理我的地址
     */
    private void manageMyAddresses(){
        Intent intent = new Intent(this,AddressManageActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MANAGER_ADDRESS);
    }

    /**
     * Starts the update check. The wait dialog stays up until MallService broadcasts a result that
     * updateReceiver turns into a dismiss.
     */
    private void manageHelpOpinion(){
        // 显示等待窗口
        wait.show();

        Intent intent = new Intent(this, MallService.class);
        intent.setAction("com.altenor.tv.mall.START_SERVICE_UPDATE");
        startService(intent);
    }

    /**
     * 退出登录
     */
    private void loginOut(){
        // When the user is already logged out, the logout row opens the login screen instead of
        // asking for confirmation.
        if (!UserInfo.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.logout_hint);
            dialog.setMessage(R.string.logout_sure_hint);
            dialog.setNegativeButtonListener(R.string.back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButtonListener(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // logout only sends the request, and the dialog closes at once without waiting
                    // for the server's answer.
                    logout();
                    dialog.dismiss(); // 关闭对话框
                }
            });
            dialog.show(); // 显示对话框
        }
    }

    /**
     * 注销
     */
    private void logout(){
        // On STATUS_SUCCESS, the user is marked logged out locally and login opens with
        // REQUEST_CODE_MEMBER. Any other status code leaves the login state unchanged and shows
        // nothing.
        SofaRequest.SofaResponseListener<HeadResponse> listener = new SofaRequest.SofaResponseListener<HeadResponse>() {
            @Override
            public void onResponse(HeadResponse response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    UserInfo.getInstance().setLogin(false);
                    Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MEMBER);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                requestError(error);
            }
        };
        // Sends the stored phone and token, with null as the second argument.
        mBusinessRequest.requestUserLogout(UserInfo.getInstance().getPhone(), null, UserInfo.getInstance().getToken(), listener);
    }

    /** 设置用户等级和可用充值余额*/
    private void setMemberLevelAndDiscountBalance(int userLevel , String givenAmount) {
        // Only level 2 has its own text, so every other value, for example 0 or 3, shows the level
        // 1 name and remark.
        int nameResId = R.string.vip_level_1;
        int remarkResId = R.string.vip_level_1_remark;
        if (userLevel==2) {
            nameResId = R.string.vip_level_2;
            remarkResId = R.string.vip_level_2_remark;
        }
        vipLevelTextView.setText(nameResId);
        vipLevelRemarkTextView.setText(remarkResId);
        givenBalanceTextView.setText(givenAmount);
    }

    /** 设置U币*/
    private void setScore(double score) {
        // The score goes through ToolUtils.formatInt and is placed into the R.string.score
        // template.
        scoreTextView.setText(getString(R.string.score, ToolUtils.formatInt(score)));
    }

    /** 设置可用充值余额*/
    private void setBalance(String rechargeBalance) {
        rechargeBalanceTextView.setText(rechargeBalance);
    }

    /**
     * 获取个人信息
     */
    public void requestMemberInfo() {
        // Shows the wait dialog before the request starts. The dismiss listener set below then
        // calls cancel on this request whenever the dialog closes for any reason.
        wait.show(); // 显示等待窗口
        // 初始化个人信息监听器
        SofaRequest.SofaResponseListener<MemberInfoEntity> memberListener = new SofaRequest.SofaResponseListener<MemberInfoEntity>() {
            @Override
            public void onResponse(MemberInfoEntity response) {
                // The dialog is dismissed before the status check, so it closes on every response,
                // successful or not.
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {

                    // 把用户信息放入"单例"
                    UserInfo.getInstance().setInfo(response);

                    // The discount balance is formatted with formatMoney, so 1234.5 shows as
                    // "1,234.50".
                    setMemberLevelAndDiscountBalance(response.getMemberLevel(),formatMoney(response.getDiscountBalance()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                wait.dismiss();
                requestError(error);
            }
        };
        // 初始化请求
        final MemberInfoRequest request = mBusinessRequest.requestMemberInfo(memberListener);
        // The tag lets onDestroy cancel this request through mBusinessRequest.cancel(TAG).
        request.setTag(TAG); // 为请求设置标签
        // 等待取消监听器
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });
    }

    /**
     * 获取U点和U币
     */
    public void requestUbitAccount() {
        // U-bit amounts arrive in hundredths and are divided by 100f. For example, a frozen value
        // of 2500 becomes 25.0 before ToolUtils.formatInt.
        SofaRequest.SofaResponseListener<UbitAccountResponse> UbitListener = new SofaRequest.SofaResponseListener<UbitAccountResponse>() {
            @Override
            public void onResponse(UbitAccountResponse response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // 设置用户U币
                    setScore(ToolUtils.formatDouble(response.getUbitTotal() / 100f));
                    // The account expiry date goes through ToolUtils.formatDate before it fills
                    // the user_level_valid_date string.
                    vipLevelDateView.setText(getResources().getString(R.string.user_level_valid_date, ToolUtils.formatDate(response.getAccountExpiryDate())));
                    uBitFrozenView.setText(getResources().getString(R.string.user_ubit_frozen, ToolUtils.formatInt(response.getUbitFrozen() / 100f)));
                    // U-bit amounts come in hundredths, scaled and rounded like the total above
                    uBitDateView.setText(getString(R.string.user_ubit_valid_date, ToolUtils.formatInt(response.getUbitAvailable() / 100f), ToolUtils.formatDate(response.getUbitExpiryDate())));
                } else {
                    // A non-success status shows a score of 0 but leaves the date and frozen texts
                    // as they were.
                    setScore(0.0d);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                requestError(error);
            }
        };
        // This request carries no tag, so the cancel(TAG) in onDestroy does not reach it.
        mBusinessRequest.requestUbitAccount(UbitListener);
    }

    private void requestBalance() {

        SofaRequest.SofaResponseListener<UserBalanceEntity> balanceListener = new SofaRequest.SofaResponseListener<UserBalanceEntity>() {
            @Override
            public void onResponse(UserBalanceEntity response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // The balance and the bind balance are added as BigDecimal values and
                    // converted to float only for formatting. When they are doubles, 0.1 and 0.2
                    // sum to exactly 0.3 instead of 0.30000000000000004.
                    BigDecimal balance = BigDecimal.valueOf(response.getBalance());
                    BigDecimal bindBalance = BigDecimal.valueOf(response.getBindBalance());
                    setBalance(formatMoney(balance.add(bindBalance).floatValue()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                requestError(error);
            }
        };
        mBusinessRequest.requestBalance(balanceListener);
    }

    /**
     * 请求错误处理.
     * @param error 错误信息
     */
    private void requestError(VolleyError error) {
        // Maps Volley error types to toasts: parse failure, no connection, timeout, and a generic
        // message for anything else, such as server or auth errors.
        if (error instanceof ParseError) {
            CustomToast.makeText(context, R.string.network_data_parse_error).show();
        } else if (error instanceof NoConnectionError) {
            CustomToast.makeText(context, R.string.network_no).show();
        } else if (error instanceof TimeoutError) {
            CustomToast.makeText(context, R.string.network_timeout_to_wait).show();
        } else {
            CustomToast.makeText(context, R.string.network_error).show();
        }
    }

    /** 格式化钱 */
    private String formatMoney(float price) {
        // "#,##0.00" always gives two decimals with grouping: 1234.5 becomes "1,234.50" and 0
        // becomes "0.00". DecimalFormat rounds half-even, and the separators follow the default
        // locale.
        DecimalFormat formater = new DecimalFormat("#,##0.00");
        return formater.format(price);
    }

    /** 格式化钱 */
    private String formatMoney(double price) {
        // The same pattern for double arguments; Java picks the overload from the argument's
        // static type.
        DecimalFormat formater = new DecimalFormat("#,##0.00");
        return formater.format(price);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE_MEMBER with RESULT_OK reloads the data. A cancelled login, or results
        // from the orders and addresses screens, leave the screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MEMBER: // 注销
                    initData();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with TAG, which here is only the member-info request.
        mBusinessRequest.cancel(TAG);
    }

}
