/*
 * Shows a sheet anchored to the bottom of the screen for redeeming a product partly with uBit. It
 * displays the product image, the uBit needed, the cash-plus-uBit cost and the sales count, then
 * fetches the user's uBit account. Views are built in onCreate, so nothing is looked up or
 * requested until the dialog is first shown; the constructor only stores the product, the count
 * and the shared BusinessRequest. The pay button gets a click handler only when the account
 * response reports success and the balance covers count times the product's uBit. That handler
 * opens OrderConfirmActivity with an OrderDetail and closes the dialog.
 */
package com.altenor.mobile.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.activity.OrderConfirmActivity;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.ProductInfo;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.common.CustomToast;

/**
 * uBit优惠兑换对话框
 */
public class UBitExchangeDialog extends Dialog {
    private Context mContext;
    private ImageView mGoodsImage;
    private TextView mLevelText, needUBit, hasUBit, payCost, payHint, exchangeNumber;
    private Button  goPayButton;
    private ProductInfo info;
    private BusinessRequest mBusinessRequest;
    /**
     * Number of items being redeemed. Every displayed amount and the balance check are multiplied
     * by it, and it is copied into the order.
     */
    private int count;

    public UBitExchangeDialog(Context context , ProductInfo info,int count) {
        this(context, R.style.UBitExchangeDialog,info,count);
    }

    public UBitExchangeDialog(Context context, int theme, ProductInfo info,int count) {
        super(context, theme);
        this.mContext = context;
        this.info = info;
        this.count = count;
        mBusinessRequest = BusinessRequest.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ubit_exchange_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mGoodsImage = (ImageView) findViewById(R.id.exchange_goods_image_view);
        mLevelText = (TextView) findViewById(R.id.member_level_text);
        needUBit = (TextView) findViewById(R.id.uBit_exchange_need_text_view);
        hasUBit = (TextView) findViewById(R.id.uBit_have_text_view);
        payCost = (TextView) findViewById(R.id.uBit_exchange_pay_cost_view);
        payHint = (TextView) findViewById(R.id.uBit_exchange_pay_cost_hint);
        goPayButton = (Button) findViewById(R.id.uBit_exchange_pay_button);
        exchangeNumber = (TextView) findViewById(R.id.uBit_exchange_number_view);
    }

    private void initData() {
        mBusinessRequest.requestUbitAccount(new SofaRequest.SofaResponseListener<UbitAccountResponse>() {
            @Override
            public void onResponse(UbitAccountResponse response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // uBit values are kept in hundredths, so a total of 1250 is divided to 12.5
                    // before ToolUtils formats it for display.
                    hasUBit.setText(mContext.getString(R.string.has_uBit_text, ToolUtils.formatInt(response.getUbitTotal() / 100F)));
                    // The balance must cover the uBit for all count items.
                    if (response.getUbitTotal() >= count * info.getUseUbit()) {
                        // Example: a total of 1200, a product uBit of 500 and a count of 2 give
                        // 1200 >= 1000, so the handler is attached and a tap places the order.
                        goPayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toOrder(info, OrderConfirmActivity.SCORE_TO_EXCHANGE);
                                dismiss();
                            }
                        });
                    } else {
                        // When the balance is too small, this code attaches no click handler; the
                        // button only gets the default background, and a toast reports the
                        // shortfall. A response whose status is not success changes nothing on
                        // screen.
                        goPayButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_default_bg));
                        CustomToast.makeText(mContext, R.string.exchange_score_not_enough).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same error mapping as the recharge dialog, except that the dialog stays open
                // here.
                if (volleyError instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if (volleyError instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if (volleyError instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        });

        // Everything from here uses only the product and the count, so it is filled in at once
        // while the account request is still pending.
        ImageLoader.getInstance().displayImage(info.getImagePath(), mGoodsImage);
        mLevelText.setText(mContext.getString(R.string.regular_members) + mContext.getString(R.string.regular_members_need_pay));
        setCost(count * ToolUtils.formatInt(info.getUseUbit() / 100F));
        double uBitNumber = count * ToolUtils.formatDouble(info.getUseUbit() / 100F);
        // The price is in whole units and the uBit is in hundredths, so the price is scaled by 100
        // before subtracting. For example, price 10, uBit 500 and count 2 give (1000 - 500) / 100
        // = 5 per item, or 10 in all.
        double payNumber = count * ToolUtils.formatDouble((info.getPrice() * 100.0 - info.getUseUbit()) / 100.0);
        // Keeps the cash part on its own, because payNumber is later raised by the uBit share and
        // this copy decides which hint is shown.
        double priceNumber = payNumber;
        String cost = mContext.getString(R.string.cost, payNumber);

        // The hint adds 15 percent of the product's uBit as an extra amount. With uBit 500 and
        // count 2 that is 500 * 0.15 / 100 = 0.75 per item, or 1.5 in total, so the value passed
        // to setUbit becomes 10 + 1.5 = 11.5 in the example above.
        String uBitCost = mContext.getString(R.string.uBit) + "15" + "%" + mContext.getString(R.string.uBit_cost_text,
                count * ToolUtils.formatDouble(info.getUseUbit() * 0.15 / 100));
        uBitNumber = count * ToolUtils.formatDouble(info.getUseUbit() * 0.15 / 100);
        payNumber += uBitNumber;
        setUbit(payNumber);

        // When the cash part is zero or below, the hint shows only the uBit share.
        if (Double.compare(priceNumber ,0) > 0) {
            payHint.setText("（" + cost + "+" + uBitCost + "）");
        } else {
            payHint.setText("（" + uBitCost + "）");
        }
        exchangeNumber.setText(mContext.getString(R.string.exchange_number_text, info.getSales()));
    }

    /**
     * Colours and enlarges the formatted text from character index 3 to the end, leaving the first
     * three characters in the view's normal style. The formatted string must have at least three
     * characters, or setSpan throws.
     */
    private void setCost(int cost) {
        String temp = mContext.getString(R.string.exchange_uBit_text, cost);
        SpannableStringBuilder sb = new SpannableStringBuilder(temp);
        ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red));
        sb.setSpan(fcs, 3, temp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.sp_18));
        sb.setSpan(sizeSpan, 3, temp.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        needUBit.setText(sb);
    }

    /**
     * Same styling as setCost, applied to the combined amount in the pay cost view.
     */
    private void setUbit(double cost) {
        String temp = mContext.getString(R.string.exchange_cost_text, cost);
        SpannableStringBuilder sb = new SpannableStringBuilder(temp);
        ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red));
        sb.setSpan(fcs, 3, temp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.sp_18));
        sb.setSpan(sizeSpan, 3, temp.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        payCost.setText(sb);
    }

    private void initEvent() {
    }


    /**
     * Packs the product into an OrderDetail that carries the same count. The product id fills both
     * the SKU id and the id, and needAddress is true only when the product's receipt way is 0.
     */
    private void toOrder(ProductInfo info, int mode) {
        Intent intent = new Intent(mContext, OrderConfirmActivity.class);
        intent.putExtra("mode", mode);
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setCount(count);
        orderDetail.setSkuId(info.getId());
        orderDetail.setFromPartner(info.getFromPartner());
        orderDetail.setId(info.getId());
        orderDetail.setPrice(info.getPrice());
        orderDetail.setImgPath(info.getImagePath());
        orderDetail.setName(info.getName());
        orderDetail.setUseUbit(info.getUseUbit());
        intent.putExtra("orderDetail", orderDetail);
        intent.putExtra("needAddress", info.getReceiptWay() == 0);
        mContext.startActivity(intent);
    }
}
