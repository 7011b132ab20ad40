/*
 * Shows a web page under a title bar, both taken from the starting Intent's "title" and "url"
 * extras. Links followed inside the page load in the same WebView. The back button closes the
 * screen instead of stepping back through page history.
 */
package com.altenor.mobile.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altenor.mobile.mall.R;

/**
 * 网页界面：显示 "title"，在 WebView 中打开 "url"
 */
public class WebActivity extends BaseActivity {

    private ImageButton mBackButton;
    private TextView mTitleView;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.web_title_text_view);
        mWebView = (WebView) findViewById(R.id.web_view);

        // If the "title" extra is missing, getStringExtra gives null and the title shows as empty
        // text.
        mTitleView.setText(getIntent().getStringExtra("title"));
        // links open in this WebView, not in a browser
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells WebView that the app has handled the URL itself.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
