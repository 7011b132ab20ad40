/*
 * Runs the payment screen for one order: it shows the total, lets the user apply a free balance
 * and a recharge balance by checkbox, shows the amount still due, and then offers either a finish
 * button or AliPay and WeChat buttons. Toggling a checkbox sends the combined pay type to the
 * server, and a successful reply replaces the held order and redraws the screen through initData.
 * When nothing is left to pay, the finish button settles the order directly. Otherwise a channel
 * payment starts a single-thread scheduler that posts to a main-thread Handler every five seconds
 * to ask the server whether the order is paid. A confirmed success records a result with
 * setStatus, opens PayDoneActivity and closes this screen, and onDestroy stops the polling and
 * cancels requests tagged with TAG.
 */
package com.altenor.mobile.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.pay.ali.AliPay;
import com.altenor.mobile.mall.pay.ali.PayResult;
import com.altenor.mobile.mall.pay.wx.WXPay;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.PayCallBackEntity;
import com.altenor.mobile.mall.request.data.entity.WXprepayIdEntity;
import com.altenor.mobile.mall.request.item.OrderSetStatusRequest;
import com.altenor.mobile.mall.request.item.PayTypeChangeRequest;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 支付界面
 * <p/>
 */
public class PayActivity extends BaseActivity {

    /**
     * Serves as the log tag and also as the tag on every request sent here, so onDestroy can
     * cancel all of this screen's pending requests with one call.
     */
    private static final String TAG = "PayActivity";

    private ImageButton mBackButton; //返回按钮

    private TextView mTotalPaySum; //总支付额文本
    private RelativeLayout mFreeBalanceLayout; //免费余额布局
    private CheckBox mFreeBalanceButton; //免费余额选择按钮
    private TextView mFreeBalanceText; //免费余额文本
    private TextView mFreeBalanceHint; //免费余额提示文本
    private View mPayLine; //分隔线
    private RelativeLayout mRechargeBalanceLayout; //充值余额布局
    private CheckBox mRechargeBalanceButton; //充值余额选择按钮
    /**
     * Both listeners are kept in fields so initData can take them off while it sets the checked
     * state from server data and then put the same instances back.
     */
    private CompoundButton.OnCheckedChangeListener mFreeBalanceListener, mRechargeBalanceListener; //勾选监听
    private TextView mRechargeBalanceText; //充值余额文本
    private TextView mRechargeBalanceHint; //充值余额提示文本
    private TextView mLeavePaySum; //待支付金额文本

    private Button mFinishPayButton; //ok啦按钮

    private LinearLayout mPaySelectLayout; //支付选择布局
    private Button mAliPayButton; //支付宝按钮
    private Button mWechatPayButton; //微信支付按钮

    /**
     * Read from the "order" extra in onCreate. Each successful pay-type change replaces it with
     * the server's reply, so later taps and redraws always read the latest amounts.
     */
    private OrderEntity orderEntity;

    /**
     * Taken from the caller's "position" extra, or -1 when that extra is absent. It is handed back
     * unchanged in setStatus so the caller can tell which of its entries was paid.
     */
    private int position;

    private Context mContext;
    private BusinessRequest mBusinessRequest;

    /**
     * Its single background thread only posts messages to mHandler. The network queries themselves
     * start from handleMessage, not on this thread.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Each flag is true while a payment-status query for its channel is in flight. It is set in
     * handleMessage and cleared in both response callbacks, so a tick that arrives while a query
     * is pending is dropped instead of starting a second, overlapping query.
     */
    private boolean aliRunning;
    private boolean weiRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        mContext = this;
        // The request helper and the scheduler are created before the early return below because
        // onDestroy uses both without a null check, and onDestroy still runs after finish().
        mBusinessRequest = BusinessRequest.getInstance();

        mScheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or a missing "order" extra leaves orderEntity null, which the next
            // check turns into an immediate finish.
            orderEntity = (OrderEntity) intent.getSerializableExtra("order");
            position = intent.getIntExtra("position", -1);
        }
        if (orderEntity == null) {
            finish();
            // Returning here skips the Handler and all view setup, so mHandler stays null;
            // onDestroy's null check on it covers this path.
            return;
        }

        // A Handler built without a Looper argument binds to the looper of the thread running
        // onCreate. As a result, ticks posted from the scheduler thread are handled here on the UI
        // thread, and the running flags and views are touched only from that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // WeChat poll, sent with channel code 3. A status code of 0 completes the
                    // payment. Status 3 passes silently, and any other non-zero status is shown as
                    // a toast. In every non-zero case the periodic task keeps posting, so the same
                    // query repeats on the next tick.
                    case MESS_WEI_CALLBACK:
                        if (!weiRunning) {
                            weiRunning = true;
                            mBusinessRequest
                                    .requestPayCallBack(
                                            orderEntity.getOrderId(),
                                            3,
                                            new SofaRequest.SofaResponseListener<PayCallBackEntity>() {
                                                @Override
                                                public void onResponse(
                                                        PayCallBackEntity payCallBackEntity) {
                                                    weiRunning = false;
                                                    // On success the result is recorded before finish()
                                                    // so the caller receives position and status 1, and
                                                    // the server's web_url is passed on for
                                                    // PayDoneActivity to show.
                                                    if (payCallBackEntity
                                                            .getStatusCode() == 0) {
                                                        // 支付成功
                                                        setStatus(1);

                                                        Intent intent = new Intent(
                                                                PayActivity.this,
                                                                PayDoneActivity.class
                                                        );
                                                        intent.putExtra(
                                                                "web_url",
                                                                payCallBackEntity
                                                                        .getWebUrl()
                                                        );
                                                        startActivity(intent);
                                                        // Finishing leads to onDestroy, which shuts down the
                                                        // scheduler and clears queued ticks; without that
                                                        // the polling would keep running after this screen
                                                        // closes.
                                                        finish();
                                                    } else if (payCallBackEntity
                                                            .getStatusCode() != 3) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        payCallBackEntity
                                                                                .getStatusMessage()
                                                                )
                                                                .show();
                                                    }
                                                }

                                                @Override
                                                public void onErrorResponse(
                                                        VolleyError volleyError) {
                                                    // The flag is also cleared on failure. Otherwise one
                                                    // network error would leave it true, and every later
                                                    // tick would be skipped, so polling would silently
                                                    // stop.
                                                    weiRunning = false;

                                                    // The more specific Volley error types are tested
                                                    // before the generic fallback, so each gets its own
                                                    // message. The same four-way mapping is repeated in
                                                    // every error callback in this class.
                                                    if (volleyError instanceof ParseError) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_data_parse_error
                                                                )
                                                                .show();
                                                    } else if (volleyError instanceof NoConnectionError) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_no
                                                                )
                                                                .show();
                                                    } else if (volleyError instanceof TimeoutError) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_timeout_to_wait
                                                                )
                                                                .show();
                                                    } else {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_error
                                                                )
                                                                .show();
                                                    }
                                                }
                                            }
                                    )
                                    .setTag(TAG);
                        }
                        break;
                    // AliPay poll, with channel code 2 and its own flag, so a pending query on one
                    // channel never blocks ticks for the other. It handles replies exactly as the
                    // WeChat branch does.
                    case MESS_ALI_CALLBACK:
                        if (!aliRunning) {
                            aliRunning = true;
                            mBusinessRequest
                                    .requestPayCallBack(
                                            orderEntity.getOrderId(),
                                            2,
                                            new SofaRequest.SofaResponseListener<PayCallBackEntity>() {
                                                @Override
                                                public void onResponse(
                                                        PayCallBackEntity payCallBackEntity) {
                                                    aliRunning = false;
                                                    if (payCallBackEntity
                                                            .getStatusCode() == 0) {
                                                        // 支付成功
                                                        setStatus(1);

                                                        Intent intent = new Intent(
                                                                PayActivity.this,
                                                                PayDoneActivity.class
                                                        );
                                                        intent.putExtra(
                                                                "web_url",
                                                                payCallBackEntity
                                                                        .getWebUrl()
                                                        );
                                                        startActivity(intent);
                                                        finish();
                                                    } else if (payCallBackEntity
                                                            .getStatusCode() != 3) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        payCallBackEntity
                                                                                .getStatusMessage()
                                                                )
                                                                .show();
                                                    }
                                                }

                                                @Override
                                                public void onErrorResponse(
                                                        VolleyError volleyError) {
                                                    aliRunning = false;

                                                    if (volleyError instanceof ParseError) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_data_parse_error
                                                                )
                                                                .show();
                                                    } else if (volleyError instanceof NoConnectionError) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_no
                                                                )
                                                                .show();
                                                    } else if (volleyError instanceof TimeoutError) {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_timeout_to_wait
                                                                )
                                                                .show();
                                                    } else {
                                                        CustomToast
                                                                .makeText(
                                                                        mContext,
                                                                        R.string.network_error
                                                                )
                                                                .show();
                                                    }
                                                }
                                            }
                                    )
                                    .setTag(TAG);
                        }

                        break;
                }
                // Returning false means the message is not treated as consumed, so the Handler's
                // own handleMessage runs afterwards; it does nothing here because this plain
                // Handler is not subclassed.
                return false;
            }
        });

        // The order matters. initEvent must run before initData, because initData puts back
        // mFreeBalanceListener and mRechargeBalanceListener, which are assigned only in initEvent;
        // reversed, both checkboxes would end up with null listeners and stop reacting to taps.
        initView();
        initEvent();
        initData();
    }

    /**
     * Looks up every view once. The later methods use these fields without null checks, so this
     * must run first.
     */
    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.pay_back_button); //返回按钮

        mTotalPaySum = (TextView) findViewById(R.id.activity_pay_total_sum_text_view);

        mFreeBalanceLayout = (RelativeLayout) findViewById(R.id.free_balance_lay);
        mFreeBalanceButton = (CheckBox) findViewById(R.id.pay_way_free_balance_select_button);
        mFreeBalanceText = (TextView) findViewById(R.id.pay_way_free_balance_text_view);
        mFreeBalanceHint = (TextView) findViewById(R.id.pay_way_free_balance_text_hint);

        mPayLine = findViewById(R.id.pay_line);

        mRechargeBalanceLayout = (RelativeLayout) findViewById(R.id.recharge_balance_lay);
        mRechargeBalanceButton = (CheckBox) findViewById(R.id.pay_way_recharge_balance_select_button);
        mRechargeBalanceText = (TextView) findViewById(R.id.pay_way_recharge_balance_text_view);
        mRechargeBalanceHint = (TextView) findViewById(R.id.pay_way_recharge_balance_text_hint);

        mLeavePaySum = (TextView) findViewById(R.id.activity_leave_pay_sum_text_view);

        mFinishPayButton = (Button) findViewById(R.id.finish_pay_button);

        mPaySelectLayout = (LinearLayout) findViewById(R.id.pay_select_lay);
        mAliPayButton = (Button) findViewById(R.id.pay_way_by_ali);
        mWechatPayButton = (Button) findViewById(R.id.pay_way_by_weChat);
        // The WeChat button is made visible in code, whatever visibility the layout gives it.
        mWechatPayButton.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化界面
     */
    private void initData() {
        // The total goes through ToolUtils.formatDouble before it is put into the
        // pay_order_total_sum string.
        mTotalPaySum.setText(getString(
                R.string.pay_order_total_sum,
                ToolUtils.formatDouble(orderEntity.getTotalAmount())
        ));

        double discountBalance = orderEntity.getDiscountBalance(); //赠送金额
        // Double.compare against 0 hides the section for zero and for negative values, including
        // -0.0, which compares below 0.0. Example: discountBalance 0.0 gives 0, so the
        // free-balance row and the divider are hidden.
        if (Double.compare(discountBalance, 0) <= 0) {
            mFreeBalanceLayout.setVisibility(View.GONE);
            mPayLine.setVisibility(View.GONE);
        } else {
            mFreeBalanceLayout.setVisibility(View.VISIBLE);
            mPayLine.setVisibility(View.VISIBLE);

            double useBalance = orderEntity.getUseBalance(); //使用的赠送金额
            // The checked state mirrors whether the server applied any free balance to this
            // order. The check-change listener is taken off meanwhile, so it is not triggered here.
            mFreeBalanceButton.setOnCheckedChangeListener(null);
            if (Double.compare(useBalance, 0) > 0) {
                mFreeBalanceButton.setChecked(true);
            } else {
                mFreeBalanceButton.setChecked(false);
            }
            mFreeBalanceButton.setOnCheckedChangeListener(mFreeBalanceListener);
            // The applied amount goes straight into the format string without formatDouble, so its
            // look depends only on the pay_order_balance resource.
            mFreeBalanceText.setText(getString(
                    R.string.pay_order_balance,
                    useBalance
            ));
            // The main text shows how much free balance is applied to this order, and the hint
            // shows how much is available. For example, with 10 available and 4 applied, the text
            // shows 4 and the hint shows 10.
            mFreeBalanceHint.setText(getString(
                    R.string.pay_order_free_balance_hint,
                    discountBalance
            ));
        }

        // useable is the recharge balance on offer, and needPay is what remains after the server
        // applies the current pay type. Both come from the latest orderEntity.
        double useable = orderEntity.getUseable(); //可使用余额
        double needPay = orderEntity.getNeedPay(); //需要支付额

        // A recharge balance of zero or less hides its row and the divider. Because the
        // free-balance branch above can only show the divider, it stays visible only when both
        // balances are positive.
        if (Double.compare(useable, 0) <= 0) {
            mRechargeBalanceLayout.setVisibility(View.GONE);
            mPayLine.setVisibility(View.GONE);
        } else {
            mRechargeBalanceLayout.setVisibility(View.VISIBLE);

            double use = orderEntity.getUse(); //使用金额
            // The same detach pattern as for the free balance. setChecked fires the listener,
            // which would send another pay-type change, and that reply would call initData again
            // in a loop of requests.
            mRechargeBalanceButton.setOnCheckedChangeListener(null);
            if (Double.compare(use, 0) > 0) {
                mRechargeBalanceButton.setChecked(true);
            } else {
                mRechargeBalanceButton.setChecked(false);
            }
            mRechargeBalanceButton.setOnCheckedChangeListener(mRechargeBalanceListener);
            mRechargeBalanceText.setText(getString(
                    R.string.pay_order_balance,
                    use
            ));
            // The hint shows the available recharge balance, useable, while the text above shows
            // the applied amount, use.
            mRechargeBalanceHint.setText(getString(
                    R.string.pay_order_recharge_balance_hint,
                    useable
            ));
        }

                // 金额部分（从第 9 个字符起）红色、加大、加粗显示
                String str = mContext.getString(R.string.pay_order_leave_pay_sum, ToolUtils.formatDouble(needPay));
                // All three spans start at index 9 and run to the end of the formatted string. The
                // string must therefore be at least 9 characters long, or setSpan throws
                // IndexOutOfBoundsException.
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 9, str.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.sp_20)), 9,
                        str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 9, str.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mLeavePaySum.setText(style);

        // If anything is left to pay, the channel buttons are shown and the finish button is
        // hidden; otherwise the reverse. Example: needPay 0.0 compares as 0, so the finish button
        // appears and the AliPay and WeChat buttons are hidden.
        if (Double.compare(needPay, 0) > 0) {
            mFinishPayButton.setVisibility(View.GONE);
            mPaySelectLayout.setVisibility(View.VISIBLE);
        } else {
            mFinishPayButton.setVisibility(View.VISIBLE);
            mPaySelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the new pay type for this order behind a wait dialog. Callers pass the code that
     * initEvent derives from both checkboxes, where -1 means no balance is used. On success the
     * whole screen is redrawn from the server's updated order.
     */
    private void payTypeChange(int payType) {
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();
        final PayTypeChangeRequest request =
        mBusinessRequest
                .requestPayTypeChange(
                        orderEntity.getOrderId(),
                        payType,
                        new SofaRequest.SofaResponseListener<OrderEntity>() {
                            @Override
                            public void onResponse(
                                    OrderEntity response
                            ) {
                                wait.dismiss();

                                // Only a zero status replaces orderEntity. initData then resets
                                // both checkboxes from the new use amounts with their listeners
                                // detached, so the redraw does not send another change.
                                if (response.getStatusCode() == 0) {
                                    orderEntity = response;
                                    initData();
                                } else {
                                    CustomToast
                                            .makeText(
                                                    mContext,
                                                    response.getStatusMessage()
                                            )
                                            .show();
                                }
                            }

                            @Override
                            public void onErrorResponse(
                                    VolleyError volleyError
                            ) {
                                wait.dismiss();

                                if (volleyError instanceof ParseError) {
                                    CustomToast.makeText(
                                            mContext,
                                            R.string.network_data_parse_error
                                    ).show();
                                } else if (volleyError instanceof NoConnectionError) {
                                    CustomToast
                                            .makeText(
                                                    mContext,
                                                    R.string.network_no
                                            )
                                            .show();
                                } else if (volleyError instanceof TimeoutError) {
                                    CustomToast
                                            .makeText(
                                                    mContext,
                                                    R.string.network_timeout_to_wait
                                            )
                                            .show();
                                } else {
                                    CustomToast.makeText(
                                            mContext,
                                            R.string.network_error
                                    ).show();
                                }
                            }
                        }
                );
                request.setTag(TAG);
        // Any dismissal of the dialog cancels the request, including the dismiss calls in both
        // callbacks, so cancel also runs after every reply.
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                request.cancel();
            }
        });
    }

    /**
     * Wires every control. It must run before initData, because the two checkbox listeners are
     * stored here in the fields that initData puts back.
     */
    private void initEvent() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFreeBalanceButton
                .setOnCheckedChangeListener(mFreeBalanceListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton compoundButton,
                            boolean isChecked) {
                        // The pay type is derived from the pair of boxes after this change: both
                        // checked gives 6, free only gives 5, recharge only gives 4, and neither
                        // gives -1. Example: the user checks free while recharge is already
                        // checked, so 6 is sent.
                        int payType = -1;
                        if (isChecked) {
                            if (mRechargeBalanceButton.isChecked()) {
                                payType = 6;
                            } else {
                                payType = 5;
                            }
                        } else {
                            if (mRechargeBalanceButton.isChecked()) {
                                payType = 4;
                            } else {
                                payType = -1;
                            }
                        }

                        // A change is sent for every user toggle, including -1 when both boxes end
                        // up unchecked.
                        payTypeChange(payType);
                    }
                });

        mRechargeBalanceButton
                .setOnCheckedChangeListener(mRechargeBalanceListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton compoundButton,
                            boolean isChecked) {
                        // Checking recharge gives 6 with free balance checked, or 4 without it.
                        // Unchecking recharge gives 5 with free balance checked, or -1 without it.
                        int payType = -1;
                        if (isChecked) {
                            if (mFreeBalanceButton.isChecked()) {
                                payType = 6;
                            } else {
                                payType = 4;
                            }
                        } else {
                            if (mFreeBalanceButton.isChecked()) {
                                payType = 5;
                            } else {
                                payType = -1;
                            }
                        }

                        payTypeChange(payType);
                    }
                });

        // Settles an order that the applied balances fully cover. This button is visible only when
        // needPay is not above zero.
        mFinishPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final WaitProgressDialog wait = new WaitProgressDialog(mContext);
                wait.show();
                int payType = -1;
                // The same mapping the checkbox listeners use, read from the current box states.
                // Example: only free checked gives 5, and no box checked keeps -1.
                if (mFreeBalanceButton.isChecked() || mRechargeBalanceButton.isChecked()) {
                    if (mFreeBalanceButton.isChecked()
                            && mRechargeBalanceButton.isChecked()) {
                        payType = 6;
                    } else if (mFreeBalanceButton.isChecked()) {
                        payType = 5;
                    } else {
                        payType = 4;
                    }
                }
                // Sends status 1 together with the derived pay type and the phone number from the
                // UserInfo singleton.
                final OrderSetStatusRequest request = mBusinessRequest.requestOrderSetStatus(
                        orderEntity.getOrderId(),
                        1,
                        payType,
                        UserInfo.getInstance().getPhone(),
                        new SofaRequest.SofaResponseListener<PayCallBackEntity>() {
                            @Override
                            public void onResponse(
                                    PayCallBackEntity callBackEntity) {
                                wait.dismiss();
                                // Unlike the polling callbacks, every non-zero status here is
                                // shown to the user, and nothing is retried.
                                if (callBackEntity.getStatusCode() == 0) {
                                    setStatus(1);
                                    Intent intent = new Intent(PayActivity.this,
                                            PayDoneActivity.class);
                                    intent.putExtra("web_url", callBackEntity.getWebUrl());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    CustomToast.makeText(mContext, callBackEntity.getStatusMessage())
                                            .show();
                                }
                            }

                            @Override
                            public void onErrorResponse(
                                    VolleyError volleyError) {
                                wait.dismiss();

                                if (volleyError instanceof ParseError) {
                                    CustomToast.makeText(
                                            mContext,
                                            R.string.network_data_parse_error
                                    ).show();
                                } else if (volleyError instanceof NoConnectionError) {
                                    CustomToast
                                            .makeText(
                                                    mContext,
                                                    R.string.network_no
                                            )
                                            .show();
                                } else if (volleyError instanceof TimeoutError) {
                                    CustomToast
                                            .makeText(
                                                    mContext,
                                                    R.string.network_timeout_to_wait
                                            )
                                            .show();
                                } else {
                                    CustomToast.makeText(
                                            mContext,
                                            R.string.network_error
                                    ).show();
                                }
                            }
                        });
                request.setTag(TAG);
                wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        request.cancel();
                    }
                });
            }
        });

        mAliPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AliPay helper is created on the first tap and reused on later ones for the
                // life of this activity.
                if (aliPay == null) {
                    aliPay = new AliPay(PayActivity.this);
                }
                final WaitProgressDialog wait = new WaitProgressDialog(mContext);
                wait.show();
                // The arguments are the order type, the order id, a subject built from pay_subject
                // with the order id, the order id again, and needPay formatted by formatDouble and
                // then turned into a string.
                aliPay.pay(
                        orderEntity.getOrderType(),
                        orderEntity.getOrderId(),
                        mContext.getString(
                                R.string.pay_subject,
                                orderEntity.getOrderId()
                        ),
                        orderEntity.getOrderId(),
                        String.valueOf(ToolUtils.formatDouble(orderEntity.getNeedPay()))
                );
                // The wait dialog stays up until this listener reports a result, and only that
                // result decides whether polling starts.
                aliPay.setOnPayResultListener(new AliPay.OnPayResultListener() {
                    @Override
                    public void onPayResult(PayResult payResult) {
                        wait.dismiss();
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // Only the result status is logged, not the full result.
                        Log.d(TAG, "pay result:" + resultStatus);
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            CustomToast.makeText(mContext, R.string.pay_success).show();
                            // An initial delay of 0 means the first server check is posted at
                            // once, followed by one every 5000 ms until onDestroy. Each successful
                            // AliPay result schedules one more periodic task, and aliRunning keeps
                            // their queries from overlapping.
                            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.sendEmptyMessage(MESS_ALI_CALLBACK);
                                }
                            }, 0, CALLBACK_INTERVAL, TimeUnit.MILLISECONDS);

                            //轮询服务器之前，认为是支付成功了
                            setStatus(1);
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果确认中
                            CustomToast.makeText(mContext, R.string.pay_checking).show();
                        } else {
                            // Any other status only shows the failure toast. No polling starts,
                            // and the user can tap again.
                            CustomToast.makeText(mContext, R.string.pay_failed).show();
                        }
                    }
                });
            }
        });

        // WeChat first needs a prepay id from the server. Only with a zero status is the WeChat
        // payment launched, and in this class the outcome is learned solely by polling.
        mWechatPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final WaitProgressDialog wait = new WaitProgressDialog(mContext);
                wait.show();
                mBusinessRequest
                        .requestWXPrepayId(
                                orderEntity.getOrderId(),
                                new SofaRequest.SofaResponseListener<WXprepayIdEntity>() {
                                    @Override
                                    public void onResponse(
                                            WXprepayIdEntity wXprepayIdEntity) {
                                        wait.dismiss();
                                        if (wXprepayIdEntity.getStatusCode()
                                                == 0) {
                                            // The WXPay helper is created once and reused on later
                                            // taps.
                                            if (wxPay == null) {
                                                wxPay = new WXPay(mContext);
                                            }
                                            wxPay.pay(wXprepayIdEntity.getPrepayId());
                                            // Polling starts as soon as the WeChat payment is
                                            // launched, without waiting for any result from the
                                            // WeChat app. It ticks at once and then every 5000 ms
                                            // until onDestroy.
                                            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mHandler.sendEmptyMessage(MESS_WEI_CALLBACK);
                                                }
                                            }, 0, CALLBACK_INTERVAL, TimeUnit.MILLISECONDS);
                                        } else {
                                            CustomToast
                                                    .makeText(
                                                            mContext,
                                                            wXprepayIdEntity
                                                                    .getStatusMessage()
                                                    )
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(
                                            VolleyError volleyError) {
                                        wait.dismiss();
                                        if (volleyError instanceof ParseError) {
                                            CustomToast
                                                    .makeText(
                                                            mContext,
                                                            R.string.network_data_parse_error
                                                    )
                                                    .show();
                                        } else if (volleyError instanceof NoConnectionError) {
                                            CustomToast
                                                    .makeText(
                                                            mContext,
                                                            R.string.network_no
                                                    )
                                                    .show();
                                        } else if (volleyError instanceof TimeoutError) {
                                            CustomToast
                                                    .makeText(
                                                            mContext,
                                                            R.string.network_timeout_to_wait
                                                    )
                                                    .show();
                                        } else {
                                            CustomToast.makeText(
                                                    mContext,
                                                    R.string.network_error
                                            ).show();
                                        }
                                    }
                                }
                        ).setTag(TAG);
            }
        });
    }

    /**
     * Stores the result that the caller gets when this screen finishes: the caller's position and
     * the given status, with RESULT_OK. It can run more than once, for example after an AliPay
     * result and again after a successful poll, and the last call before finish() is the one
     * delivered.
     */
    private void setStatus(int status) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("status", status);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Message codes that the scheduled ticks post and that handleMessage switches on, one per
     * payment channel.
     */
    private static final int MESS_WEI_CALLBACK = 0;
    private static final int MESS_ALI_CALLBACK = 1;
    /**
     * The polling period in milliseconds: 5 * 1000 = 5000, so one status query per channel every
     * five seconds.
     */
    private static final int CALLBACK_INTERVAL = 5 * 1000;
    /**
     * Assigned in onCreate only after the order check passes, so it is still null if the activity
     * finished early.
     */
    private Handler mHandler;


    /**
     * Both payment helpers start as null and are created on the first tap of their buttons.
     */
    private WXPay wxPay;
    private AliPay aliPay;

    @Override
    protected void onDestroy() {
        // With ScheduledThreadPoolExecutor's default policy, shutdown() cancels the periodic
        // polling tasks, so no new ticks are posted after this.
        if (!mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService.shutdown();
        }
        if (mHandler != null) {
            // Ticks posted before shutdown may still be waiting in the queue. Clearing them keeps
            // handleMessage from starting a status query after this screen is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Asks BusinessRequest to cancel requests tagged TAG that are still pending, covering
        // pay-type changes, order status, prepay id and polling queries, so their callbacks do not
        // reach a destroyed screen.
        mBusinessRequest.cancel(TAG);
        super.onDestroy();
    }
}
