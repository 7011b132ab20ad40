/*
 * Shows one product's details and lets the user pick a quantity, then either add it to the cart or
 * exchange it through UBitExchangeDialog. onCreate reads the product id and source from the Intent
 * and binds the views; initData then requests the product detail behind a wait dialog and passes
 * the first product of a successful reply to freshInfo. freshInfo fills the views and wires the
 * buttons, choosing a cash layout when useUbit is zero or below and an exchange layout otherwise.
 * The quantity text view holds the chosen count, and every buy path parses it back into an int.
 * Pending requests tagged with TAG are cancelled in onDestroy.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.data.StoreMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.ProductInfo;
import com.altenor.mobile.mall.request.data.StoreInfo;
import com.altenor.mobile.mall.request.data.entity.ProductInfoListEntity;
import com.altenor.mobile.mall.request.data.entity.StoreInfoListEntity;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.altenor.mobile.mall.request.item.ProductDetailRequest;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.UBitExchangeDialog;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.List;

public class ProductDetailActivity extends BaseActivity {

    private static final String TAG = "ProductDetailActivity";

    /**
     * Request code for LoginActivity, which is started from both the exchange button and
     * mProductBuy1 when the user is not logged in.
     */
    private static final int PRODUCT_DETAIL_LOGIN_REQUEST_CODE = 1;

    private ImageView mBackImage;
    private ImageView mProductImage;
    private TextView mProductShopName;
    private TextView mProductName;
    private TextView mProductPrice;
    private TextView mProductMarketPrice;
    private TextView mProductSales;
    private TextView mProductCost;

    private LinearLayout mDiscountLayout;
    private WebView mProductDetail;

    private Button mProductReduce;
    private TextView mProductNumber;
    private Button mProductIncreas;
    private Button mProductBuy;
    private Button mProductBuy1;

    private FrameLayout mProductCartButton;
    private TextView mShoppingCartNumber;


    /**
     * Sent with id to requestProductDetail, and reused for requestStoreInfo when the shop name is
     * not cached.
     */
    private String from = "1";
    /**
     * Falls back to -1 when the Intent has no "id" extra.
     */
    private long id;

    /**
     * Set to this in onCreate so that anonymous listeners, where this is the listener, can still
     * build toasts, dialogs and strings.
     */
    private Context mContext;

    private BusinessRequest mBusinessRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Intent intent = getIntent();
        if(intent != null){
            id = intent.getLongExtra("id", -1);
            from = intent.getStringExtra("from");
        }

        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        // initView must run before initData, because the response callbacks write into the views
        // it binds.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the activity returns to the front, so cart changes made in
        // ShoppingCartActivity show here.
        mShoppingCartNumber.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));
    }

    private void initView(){

        mBackImage = (ImageView)findViewById(R.id.back_image);

        mProductImage = (ImageView)findViewById(R.id.product_detail_title_image);
        mProductShopName = (TextView)findViewById(R.id.product_detail_shop_title);
        mProductName = (TextView)findViewById(R.id.product_detail_product_title);
        mProductPrice = (TextView)findViewById(R.id.product_detail_product_price);
        mProductMarketPrice = (TextView)findViewById(R.id.product_detail_product_market_price);
        mProductSales = (TextView)findViewById(R.id.product_detail_product_sales);
        mProductCost = (TextView)findViewById(R.id.product_detail_price_hint);

        mDiscountLayout = (LinearLayout)findViewById(R.id.detail_discount_layout);
        mProductDetail = (WebView)findViewById(R.id.product_detail_desc);

        mProductReduce = (Button)findViewById(R.id.product_detail_reduce);
        mProductNumber = (TextView)findViewById(R.id.product_detail_number);
        mProductIncreas = (Button)findViewById(R.id.product_detail_increase);
        mProductBuy = (Button)findViewById(R.id.product_detail_buy);
        mProductBuy1 = (Button)findViewById(R.id.product_detail_buy1);

        mProductCartButton = (FrameLayout)findViewById(R.id.product_detail_shopping_cart);
        mShoppingCartNumber = (TextView)findViewById(R.id.product_detail_cart_number);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        LinearLayout.LayoutParams mWebViewLP = new LinearLayout.LayoutParams(width,
                height);
        mProductDetail.setLayoutParams(mWebViewLP);
        mProductDetail.getSettings().setBlockNetworkImage(false);//显示网络图片
        mProductDetail.setPadding(0, 0, 0, 0);
        // With JavaScript off, the description HTML renders as static markup only.
        mProductDetail.getSettings().setJavaScriptEnabled(false);
        mProductDetail.setSaveEnabled(false);
        // Together with the wide view port and overview mode below, the page is first laid out at
        // 100 percent and can then be zoomed by the user.
        mProductDetail.setInitialScale(100);
        mProductDetail.getSettings().setSupportZoom(true);// 支持缩放
        mProductDetail.getSettings().setBuiltInZoomControls(true);// 是否启用内置缩放装置
        mProductDetail.getSettings().setUseWideViewPort(true);//支持双击整页缩放，默认false
        mProductDetail.getSettings().setLoadWithOverviewMode(true);//设置以概览模式加载网页以支持双击缩放
        mProductDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //拦截所有链接跳转
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true swallows every navigation, so tapping a link inside the
                // description does nothing and the WebView keeps the HTML loaded by freshInfo.
                return true;
            }
        };
        mProductDetail.setWebViewClient(mWebViewClient);
    }

    private void initEvent(){
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initData(){

        // The dialog is shown before the request and is dismissed in both callbacks, so it never
        // outlives a reply.
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();
        ProductDetailRequest request = mBusinessRequest.requestProductDetail(id, from, new SofaRequest.SofaResponseListener<ProductInfoListEntity>() {

            @Override
            public void onResponse(ProductInfoListEntity response) {
                wait.dismiss();
                // Only a success status fills the views; a successful reply with a null or empty
                // list leaves the layout untouched and shows no toast.
                if(response.getStatusCode() == StatusCode.STATUS_SUCCESS){
                    final List<ProductInfo> infoList = response.getProductInfoList();
                    if(infoList != null && !infoList.isEmpty()){
                        // Only the first product is used, even if the list holds more.
                        ProductInfo info = infoList.get(0);
                        freshInfo(info);
                    }
                }else{
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                wait.dismiss();
                // Volley error types are mapped to specific messages; any other VolleyError gets
                // the generic network_error text.
                if (error instanceof ParseError) {
                    //解析异常
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if (error instanceof NoConnectionError) {
                    //连接无法打开
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if (error instanceof TimeoutError) {
                    //连接超时
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        });
        request.setTag(TAG);
        // If the user closes the dialog before a reply arrives, the request is cancelled; when a
        // callback dismisses it, the cancel runs after the reply has already been delivered.
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });

    }

    private void freshInfo(final ProductInfo info){
        ImageLoader.getInstance().displayImage(info.getImagePath(), mProductImage);
        mProductName.setText(info.getName());
        // The description is HTML text rather than a URL, so it is loaded as data with no base
        // URL.
        mProductDetail.loadDataWithBaseURL(null, info.getWdis(), "text/html", "utf-8", null);
        // The quantity starts at the product's minimum, and the two buttons below keep it within
        // minLimit and limit.
        mProductNumber.setText(String.valueOf(info.getMinLimit()));
        mProductReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cur = Integer.parseInt(mProductNumber.getText().toString());
                // With minLimit 1 and the count at 2, a tap shows 1; a further tap fails this
                // check and shows the decrease_to_min toast.
                if(cur > info.getMinLimit()){
                    mProductNumber.setText(String.valueOf(cur - 1));
                }else{
                    CustomToast.makeText(mContext, mContext.getString(R.string.decrease_to_min)).show();
                }
            }
        });

        mProductIncreas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cur = Integer.parseInt(mProductNumber.getText().toString());
                // With limit 3 and the count at 3, a tap shows the add_to_max toast instead of 4.
                if(cur < info.getLimit()){
                    mProductNumber.setText(String.valueOf(cur + 1));
                }else{
                    CustomToast.makeText(mContext, mContext.getString(R.string.add_to_max)).show();
                }
            }
        });

        int useUbit = info.getUseUbit();
        // Zero or below selects the cash layout with shop name, discounts and cart; above zero
        // selects the exchange layout.
        if(useUbit <= 0) {
            mProductShopName.setVisibility(View.VISIBLE);
            // Shop names are cached in StoreMap, keyed by the value compatId derives from the
            // product's fromPartner.
            final StoreInfo storeInfo = StoreMap.getInstance().getStoreInfo(StoreMap.compatId(info
                    .getFromPartner()));
            if (storeInfo != null) {
                mProductShopName.setText(storeInfo.getShopName());
            } else {
                // On a cache miss, the store list for from is fetched, stored in StoreMap for
                // later lookups, and the first store's name is shown.
                mBusinessRequest.requestStoreInfo(from, new SofaRequest.SofaResponseListener<StoreInfoListEntity>() {
                    @Override
                    public void onResponse(StoreInfoListEntity response) {
                        if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                            final List<StoreInfo> infos = response.getStoreInfoList();
                            if (infos != null && !infos.isEmpty()) {
                                StoreMap.getInstance().setStoreInfo(infos);
                                mProductShopName.setText(infos.get(0).getShopName());
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            mDiscountLayout.setVisibility(View.VISIBLE);

            // A price of zero or below means sold out: the sold_out text replaces the price and
            // the cost line is not shown.
            if (Double.compare(info.getPrice(), 0) > 0) {
                mProductPrice.setText(getString(R.string.price, ToolUtils
                        .formatDouble(info.getPrice())));
                // The cost is the user's UbitRate times the price; for example, a rate of 100 and
                // a price of 12.5 passes 1250.0 to ToolUtils.formatInt.
                mProductCost.setText(getString(R.string.ubit_pay, ToolUtils.formatInt(UserInfo.getInstance()
                        .getUbitRate() * info.getPrice())));
                mProductCost.setVisibility(View.VISIBLE);
            } else {
                mProductPrice.setText(getString(R.string
                        .sold_out));
            }

            mProductMarketPrice.setText(getString(R.string.market_price, ToolUtils
                    .formatDouble(info.getMarketPrice())));
            mProductSales.setText(getString(R.string.sales, info.getSales()));
            mProductBuy.setText(R.string.add_cart);
            mProductBuy1.setVisibility(View.GONE);
            mProductCartButton.setVisibility(View.VISIBLE);
            mShoppingCartNumber.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));
            // The add-to-cart listener is attached only for a positive price, so the sold-out
            // button gets no handler here.
            if (Double.compare(info.getPrice(), 0) > 0) {
                mProductBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // addProduct returning false means the cart refused the quantity, which is
                        // reported with the same add_to_max message as the plus button.
                        if (CartGoodsMap.getInstance().addProduct(info, Integer.parseInt(mProductNumber.getText().toString()))) {
                            CustomToast.makeText(mContext, mContext.getString(R.string.add_cart_success)).show();
                            mShoppingCartNumber.setText(String.valueOf
                                    (CartGoodsMap.getInstance().getCounts()));
                        } else {
                            CustomToast.makeText(mContext, mContext.getString(R.string.add_to_max)).show();
                        }
                    }
                });
            }
            mProductCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
                    startActivity(intent);

                }
            });
        }else{

            mProductShopName.setVisibility(View.GONE);
            mDiscountLayout.setVisibility(View.GONE);
            mProductCost.setVisibility(View.VISIBLE);
            // useUbit is divided by 100 before formatting; for example, 2500 becomes 25.0 and then
            // the int that setUBitPrice shows.
            setUBitPrice(ToolUtils.formatInt(useUbit/100d));
            mProductMarketPrice.setText(getString(R.string.market, ToolUtils
                    .formatDouble(info.getMarketPrice())));
            mProductSales.setText(getString(R.string.exchanged, info.getSales()));
            mProductBuy.setText(R.string.score_exchange);
            mProductBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exchange needs a logged-in user; otherwise LoginActivity is opened, and its
                    // result returns under PRODUCT_DETAIL_LOGIN_REQUEST_CODE.
                    if (UserInfo.getInstance().isLogin()) {
                        new UBitExchangeDialog(mContext, info, Integer.parseInt(mProductNumber.getText().toString())).show();
                    } else {
                        final Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, PRODUCT_DETAIL_LOGIN_REQUEST_CODE);
                    }
                }
            });
            // The button is hidden; if it is clicked, it follows the same login check and then
            // goes to toOrder in MONEY_TO_BUY mode.
            mProductBuy1.setVisibility(View.GONE);
            mProductBuy1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfo.getInstance().isLogin()) {
                        toOrder(info, OrderConfirmActivity.MONEY_TO_BUY);
                    } else {
                        final Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, PRODUCT_DETAIL_LOGIN_REQUEST_CODE);
                    }

                }
            });
            mProductCartButton.setVisibility(View.GONE);
        }

    }

    /**
     * Colours the first four characters of the ubit_price text black and the rest red, and
     * enlarges the part from index 4 up to two characters before the end to sp_20. The offsets are
     * fixed, so they hold only while the string's layout keeps those positions.
     */
    private void setUBitPrice(int uBitPrice) {
        final String str = mContext.getString(R.string.ubit_price, uBitPrice);
        final SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 4, str.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), 0, 4,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.sp_20)), 4, str.length() - 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mProductPrice.setText(style);
    }

    /**
     * Copies the product's fields and the current quantity into an OrderDetail and opens
     * OrderConfirmActivity with it and the given mode. Both skuId and id are set from
     * info.getId().
     */
    private void toOrder(final ProductInfo info, int mode){
        final Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putExtra("mode", mode);
        final OrderDetail detail = new OrderDetail();
        final int cur = Integer.parseInt(mProductNumber.getText().toString());
        detail.setCount(cur);
        detail.setSkuId(info.getId());
        detail.setFromPartner(info.getFromPartner());
        detail.setId(info.getId());
        detail.setPrice(info.getPrice());
        detail.setImgPath(info.getImagePath());
        detail.setName(info.getName());
        detail.setUseUbit(info.getUseUbit());
        intent.putExtra("orderDetail", detail);
        // An address is required only when receiptWay is 0.
        intent.putExtra("needAddress", info.getReceiptWay() == 0);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with TAG, including the product detail request tagged in
        // initData, so no callback touches views after the activity is gone.
        mBusinessRequest.cancel(TAG);
    }
}
