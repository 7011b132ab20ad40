/*
 * Shows the payment-completed screen. A WebView loads the URL passed in the launching intent, and
 * a U-bit account request fills in the user's U-bit total. onCreate reads the URL extra and gets
 * the shared request object before initView binds the views, initData starts the page load and the
 * request, and initEvent wires the two buttons. Both buttons open another screen and finish this
 * one. onDestroy cancels every request tagged with TAG, which includes the account request.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.util.ToolUtils;

/**
 * 支付完成页面
 */
public class PayDoneActivity extends BaseActivity {
    public static final String TAG = "PayDoneActivity";

    /**
     * Key of the intent extra that holds the page URL. Callers must set it, because onCreate reads
     * it without a fallback value and passes it straight to loadUrl.
     */
    public static final String WEB_URL = "web_url";

    /**
     * WebView
     */
    private WebView mWebView;
    private Button mPayDoneButton;

    /**
     * UBit Products
     */
    private TextView mUBitTextView;
    private Button mUseUBitButton;
    private ListView mUBitCardListView;
    private LinearLayout mUBitOrderLayout;
    private TextView mUBitHintView;

    private Context mContext;
    private BusinessRequest mBusinessRequest;
    private SofaRequest.SofaResponseListener<UbitAccountResponse> mUBitListener;

    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_done);

        // Read before initData runs, because initData passes it to loadUrl.
        webUrl = getIntent().getStringExtra(WEB_URL);

        mBusinessRequest = BusinessRequest.getInstance();

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mWebView = (WebView)findViewById(R.id.pay_done_web_view);
        mPayDoneButton = (Button)findViewById(R.id.pay_done_button);
        mUBitTextView = (TextView)findViewById(R.id.pay_done_ubit_text_view);
        mUseUBitButton = (Button)findViewById(R.id.pay_done_use_ubit_button);
        mUBitOrderLayout = (LinearLayout)findViewById(R.id.ubit_card_layout);
        mUBitCardListView = (ListView)findViewById(R.id.ubit_card_list_view);
        mUBitHintView = (TextView)findViewById(R.id.ubit_card_hint_view);
    }

    private void initData() {
        Log.d(TAG, "WEB URL:" + webUrl);
        mWebView.loadUrl(webUrl);
        // The client is set after loadUrl and applies to the navigations that follow. Each link
        // the page opens is loaded again inside this same WebView, and returning true marks the
        // URL as handled by the app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        /**
         * 获取UBit账户信息，并显示UBit总额
         */
        mUBitListener = new SofaRequest.SofaResponseListener<UbitAccountResponse>() {
            @Override
            public void onResponse(UbitAccountResponse response) {
                // The total arrives in hundredths. For example, 12345 becomes 123.45f before
                // ToolUtils.formatInt formats it into the pay_done_ubit string.
                mUBitTextView.setText(getString(R.string.pay_done_ubit, ToolUtils.formatInt(response.getUbitTotal() / 100f)));
            }

            // Errors are ignored, so the text view keeps whatever the layout gave it.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // The TAG lets onDestroy cancel this request if the screen closes before the response
        // arrives.
        mBusinessRequest.requestUbitAccount(mUBitListener).setTag(TAG);
    }


    private void initEvent() {
        mPayDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayDoneActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish removes the pay-done screen from the back stack, so Back from the home
                // screen does not return here.
                finish();
            }
        });

        mUseUBitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayDoneActivity.this, UBitProductsActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBusinessRequest.cancel(TAG);
    }
}
