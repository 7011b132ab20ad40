/*
 * Shows the products of one topic in a paged list or grid, filled from the server with prices
 * loaded afterwards. onCreate reads the topic from the intent and builds the views, then initData
 * wires both pull-up footers and requests page one. Each page is appended to mProductsList, which
 * both adapters share. Product ids not yet in mProductPriceMap are then sent in one batch price
 * request, and the visible adapter is refreshed when prices arrive. When a row or cell is bound, a
 * product whose isSynchro() is true also gets a live price and stock lookup, and the result is
 * reported back through requestSyncPrice or requestSyncStock.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.AppDebug;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductStock;
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.PullToRefreshView;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UBitProductsActivity extends BaseActivity {

    /**
     * Used as the log tag and as the tag on every request sent from this activity, so the single
     * cancel call in onDestroy covers all of them.
     */
    public static String TAG = "UBitProductsActivity";
    /**
     * Intent extra keys the caller must set: a string title under U_BIT_NAME and int ids under
     * U_BIT_TOPCID and U_BIT_ID. A missing int extra reads as -1.
     */
    public static final String U_BIT_NAME = "uBitName";
    public static final String U_BIT_ID = "uBitId";
    public static final String U_BIT_TOPCID = "uBitTopCid";
    /**
     * These are static, so they belong to the class rather than the instance. Every onCreate
     * overwrites them, and a second instance of this activity replaces the values of the first.
     */
    private static String topicName;
    private static int topicId;
    private static int cid;


    private TextView mTitleText;
    private ImageButton mBackButton;
    private PullToRefreshView mPullRefreshView;
    private PullToRefreshView mGridPullRefreshView;
    private ListView mProductsListView;
    private GridView mProductsGridView;
    private WaitProgressDialog mLoading;
    private Context mContext;
    private ProductListAdapter mListAdapter;
    private ProductBigListAdapter mBigListAdapter;
    private TextView mProgressText;
    private FloatingActionButton mFaButton;

    private BusinessRequest mBusinessRequest;
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mTopicListListener;
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mGridTopicListener;
    /**
     * Records which product ids already got a live price from requestJDProductPrice or
     * requestJDWebProductPrice. An id is set to true only after one of them responds. Until then,
     * every rebind of that product's view sends the lookup again.
     */
    private Map<Long, Boolean> mJDSyncPriceMap;

    private List<ProductView> mProductsList;
    /**
     * Cache of prices by product id. The batch price responses fill it, the live-price callbacks
     * change its entries in place, and both item types read it whenever they bind. A missing key
     * means the price has not been fetched, and the item then hides its price-dependent parts.
     */
    private Map<Long, ProductPrice> mProductPriceMap;

    /**
     * The last page the server reported, and its page count. Requests always ask for page + 1, so
     * the first call asks for page 1. totalPage starts at Integer.MAX_VALUE so that the first
     * pull-up is never refused before any response has set it.
     */
    private int page = 0;
    private int totalPage = Integer.MAX_VALUE;
    private RelativeLayout barLayout;
    private TextView mainView, mallView, uBitView, cartView, cartCount, memberView;

    /**
     * True while the grid is the visible view and false while the list is. It picks the initial
     * visibility, is toggled by the floating button, and decides which adapter the list listener
     * refreshes.
     */
    private boolean bigFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ubit_products_list);

        // All three values are read on every creation, so the statics always match the intent that
        // started this instance.
        topicName = getIntent().getStringExtra(U_BIT_NAME);
        topicId = getIntent().getIntExtra(U_BIT_TOPCID, -1);
        cid = getIntent().getIntExtra(U_BIT_ID, -1);
        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        mProductsList = new ArrayList<>();
        mProductPriceMap = new HashMap<>();
        mJDSyncPriceMap = new HashMap<>();
        mLoading = new WaitProgressDialog(this);
        initView();
        // The order matters: initData uses the views found in initView, and initEvent attaches
        // listeners to views from both steps.
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the shared cart count on each resume, so changes made on the cart screen show up
        // when the user comes back here.
        cartCount.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));

    }

    private void initView() {
        mTitleText = (TextView) findViewById(R.id.products_list_top_title_text);
        mBackButton = (ImageButton) findViewById(R.id.products_list_top_back_button);
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.products_pull_refresh_view);
        // Only the footer loads more; pulling down to refresh is turned off for the list, and
        // initData does the same for the grid.
        mPullRefreshView.setEnablePullDown(false);
        mProductsListView = (ListView) findViewById(R.id.products_list_view);
        mProgressText = (TextView) findViewById(R.id.products_list_progress_view);
        // Stays hidden until the grid listener receives a successful page with no products, and
        // then shows the empty-data text.
        mProgressText.setVisibility(View.GONE);
        mFaButton = (FloatingActionButton) findViewById(R.id.products_list_fab);
        barLayout = (RelativeLayout) findViewById(R.id.uBit_bottom_bar);
        // The bottom bar is hidden, but its views are still looked up and get click listeners in
        // initEvent, so code that shows the bar again will find them working.
        barLayout.setVisibility(View.GONE);
        mainView = (TextView) barLayout.findViewById(R.id.bar_main_view);
        mallView = (TextView) barLayout.findViewById(R.id.bar_mall_view);
        uBitView = (TextView) barLayout.findViewById(R.id.bar_uBit_view);
        cartView = (TextView) barLayout.findViewById(R.id.bar_cart_view);
        cartCount = (TextView) barLayout.findViewById(R.id.bar_cart_goods_count_view);
        memberView = (TextView) barLayout.findViewById(R.id.bar_member_view);

        // Marks the uBit tab as the current tab in the bottom bar.
        uBitView.setPressed(true);

        //gridview
        mGridPullRefreshView = (PullToRefreshView) findViewById(R.id.products_grid_pull_refresh_view);
        mProductsGridView = (GridView) findViewById(R.id.products_grid_view);
        mFaButton = (FloatingActionButton) findViewById(R.id.products_list_fab);
        // bigFlag starts true, so the grid is shown first and the list container starts hidden.
        if (bigFlag) {
            mPullRefreshView.setVisibility(View.GONE);
            mGridPullRefreshView.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshView.setVisibility(View.VISIBLE);
            mGridPullRefreshView.setVisibility(View.GONE);
        }
    }


    private void initData() {
        mTitleText.setText(topicName);

        mListAdapter = new ProductListAdapter();
        mProductsListView.setAdapter(mListAdapter);

        mBigListAdapter = new ProductBigListAdapter();
        mProductsGridView.setAdapter(mBigListAdapter);

        // Shown before the first page request. Whichever callback handles that request dismisses
        // it, on success or failure.
        mLoading.show();
        //专题商品列表
        mTopicListListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                // Guarded with isShowing because later pages also arrive here, when the dialog has
                // long been dismissed.
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                // Ends the footer animation before the status check, so the footer stops even when
                // the server returns an error status.
                mPullRefreshView.onFooterRefreshComplete();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // Progress is taken from the server reply, not incremented locally. A page
                    // that comes back empty still moves page forward, and the footer then requests
                    // the page after it.
                    page = response.getPage();
                    totalPage = response.getTotalPage();
                    List<ProductView> productViewList = response.getPageData();
                    // A null or empty page leaves the list unchanged, and no price request is
                    // sent.
                    if (productViewList != null && productViewList.size() > 0) {
                        mProductsList.addAll(productViewList);
                        if (!bigFlag) {
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            mBigListAdapter.notifyDataSetChanged();
                        }
                        //后台更新至最新价格
                        String ids = "";
                        for (ProductView productView : productViewList) {
                            //若后台未拉取价格
                            if (mProductPriceMap.get(productView.getProductId()) == null) {
                                ids += productView.getProductId();
                                ids += ",";
                            }
                        }
                        // When every product on the page already has a cached price, ids stays
                        // empty and no request is sent.
                        if (!TextUtils.isEmpty(ids)) {
                            // Removes the trailing comma that the loop always adds after the last
                            // id.
                            ids = ids.substring(0, ids.length() - 1);
                            // Items were already bound before this reply. Until it arrives they
                            // show no price and a hidden cart button, and the notify call below
                            // rebinds them with the new map entries.
                            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                                @Override
                                public void onResponse(ProductPriceListEntity response) {
                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        List<ProductPrice> priceList = response.getPriceList();
                                        // An empty or failed price reply changes nothing and skips
                                        // the rebind.
                                        if(priceList.size() > 0){
                                            for (ProductPrice productPrice : priceList) {
                                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                            }
                                            // Only the visible adapter is notified. The other
                                            // adapter reads the same map the next time it binds.
                                            if (!bigFlag) {
                                                mListAdapter.notifyDataSetChanged();
                                            } else {
                                                mBigListAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }

                                // A failed price request is ignored, so the affected items keep
                                // showing no price until some later page triggers a request that
                                // includes them.
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }
                    }
                } else {
                    // A non-success status shows the server's message, and page and totalPage stay
                    // as they were.
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                mPullRefreshView.onFooterRefreshComplete();
                // Each Volley error type gets its own message. Any type not listed here, such as a
                // server or auth error, falls into the generic network message.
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

        // Handles grid footer loads and also the very first page, which initData requests through
        // this listener whichever view is visible. It always refreshes the grid adapter.
        mGridTopicListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                // Dismissed without an isShowing check, since the first page always arrives here
                // while the dialog is still shown.
                mLoading.dismiss();
                mGridPullRefreshView.onFooterRefreshComplete();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    page = response.getPage();
                    totalPage = response.getTotalPage();
                    List<ProductView> productViewList = response.getPageData();
                    // A successful but empty page shows the no-data text. The view stays visible
                    // after that, because nothing here hides it again.
                    if (productViewList == null || productViewList.size() <= 0) {
                        mProgressText.setVisibility(View.VISIBLE);
                        mProgressText.setText(R.string.network_data_null);
                    }
                    if (productViewList != null && productViewList.size() > 0) {
                        mProductsList.addAll(productViewList);
                        mBigListAdapter.notifyDataSetChanged();
                        //后台更新至最新价格
                        String ids = "";
                        for (ProductView productView : productViewList) {
                            //若后台未拉取价格
                            if (mProductPriceMap.get(productView.getProductId()) == null) {
                                ids += productView.getProductId();
                                ids += ",";
                            }
                        }
                        // Same batching as in the list listener: only ids without a cached price
                        // are sent, and a page whose ids are all cached sends no request.
                        if (!TextUtils.isEmpty(ids)) {
                            ids = ids.substring(0, ids.length() - 1);
                            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                                @Override
                                public void onResponse(ProductPriceListEntity response) {
                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        List<ProductPrice> priceList = response.getPriceList();
                                        if(priceList.size() > 0){
                                            for (ProductPrice productPrice : priceList) {
                                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                            }

                                            // The grid adapter is notified even while the list is
                                            // visible, so the list shows new prices only when it
                                            // next binds.
                                            mBigListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }
                    }
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.dismiss();
                mGridPullRefreshView.onFooterRefreshComplete();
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

        // Starts loading with page 0 + 1 = 1 through the grid listener.
        mBusinessRequest.requestTopicProducts(topicId, cid, page + 1, mGridTopicListener).setTag(TAG);

        mPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Example: if the last reply gave page 3 and totalPage 3, the else branch runs,
                // shows the no-more-data footer text and ends the refresh without a request.
                if (page < totalPage) {
                    mBusinessRequest.requestTopicProducts(topicId, cid, page + 1, mTopicListListener).setTag(TAG);
                } else {
                    mPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mPullRefreshView.onFooterRefreshComplete();
                }
            }
        });

        //gridview
        mGridPullRefreshView.setEnablePullDown(false);
        // Uses the same page and totalPage as the list footer, so a page loaded from either view
        // moves paging forward for both.
        mGridPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (page < totalPage) {
                    mBusinessRequest.requestTopicProducts(topicId, cid, page + 1, mGridTopicListener).setTag(TAG);
                } else {
                    mGridPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mGridPullRefreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    private void initEvent() {

        mFaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching only swaps which container is visible and the button icon. Both
                // adapters keep the shared product list, so no data is reloaded.
                if (!bigFlag) {
                    mPullRefreshView.setVisibility(View.GONE);
                    mGridPullRefreshView.setVisibility(View.VISIBLE);
                    mFaButton.setImageResource(R.drawable.home_category_icon);
                    bigFlag = true;
                } else {
                    mPullRefreshView.setVisibility(View.VISIBLE);
                    mGridPullRefreshView.setVisibility(View.GONE);
                    mFaButton.setImageResource(R.drawable.products_grid_icon);
                    bigFlag = false;
                }
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tab buttons open their screens with plain intents and leave this activity on the
        // back stack.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UBitProductsActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        mallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UBitProductsActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UBitProductsActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
            }
        });
        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member tab opens the personal screen only when UserInfo reports a login, and
                // otherwise sends the user to log in.
                if (UserInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(UBitProductsActivity.this, PersonalActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UBitProductsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all requests tagged TAG, including the price, stock and sync requests started
        // from item views.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * List adapter over the shared mProductsList. Each row is a ProductItem that binds its product
     * again on every getView.
     */
    private class ProductListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mProductsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are stable only while the list only grows at
            // its end, which is all the page listeners do.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only creates a row when there is none to recycle. A recycled row is fully rebound by
            // setItemData, which also attaches a new detail listener.
            if (convertView == null) {
                convertView = new ProductItem(mContext);
            }
            ((ProductItem) convertView).setItemData(mProductsList.get(position));
            return convertView;
        }
    }

    /**
     * One list row. It holds the child views of product_list_item and fills them from a
     * ProductView plus the cached price map.
     */
    private class ProductItem extends RelativeLayout {

        private Context context;
        private ImageView imageView;
        private TextView titleView;
        private TextView salesView;
        private TextView discountView;
        private TextView priceView;
        private TextView marketPriceView;
        private ImageButton cartButton;
        private View lineView;
        private Button detailButton;

        /**
         * The adapter uses this constructor, the one that inflates the layout and looks up the
         * child views.
         */
        public ProductItem(Context context) {
            super(context);
            this.context = context;
            initItem();
        }

        public ProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initItem() {
            View v = LayoutInflater.from(context).inflate(R.layout.product_list_item, this);
            imageView = (ImageView) v.findViewById(R.id.product_item_image_view);
            titleView = (TextView) v.findViewById(R.id.product_item_title_view);
            salesView = (TextView) v.findViewById(R.id.product_item_sales_view);
            discountView = (TextView) v.findViewById(R.id.product_item_discount_view);
            priceView = (TextView) v.findViewById(R.id.product_item_price_view);
            marketPriceView = (TextView) v.findViewById(R.id.product_item_market_price_view);
            cartButton = (ImageButton) v.findViewById(R.id.product_item_cart_image_view);
            lineView = v.findViewById(R.id.product_item_gap);
            detailButton = (Button) v.findViewById(R.id.product_item_go_detail);
        }

        /**
         * Fills the price and sales texts from the price and stock in info. A null price leaves
         * the previous texts on a recycled row, and a null stock leaves the sales text unchanged.
         */
        private void setInfo(ProductSynchroInfo info) {
            ProductPrice productPrice = info.getPrice();
            // Stays 0 when no price is cached, so the sales line then uses the normal sales label.
            int useUbit = 0;
            if (productPrice != null) {
                float price = productPrice.getPrice();
                float marketPrice = productPrice.getMarketPrice();
                useUbit = productPrice.getUseUbit();
                priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                // A positive useUbit means the item is paid with ubit. The ubit amount is then
                // shown in place of the price. The market price is shown struck through either way.
                if (useUbit <= 0) {
                    priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                } else {
                    // useUbit is scaled by 1/100 before formatting. For example, 2500 becomes
                    // 25.0f, and ToolUtils.formatInt's result is then passed to setUBitPrice.
                    setUBitPrice(ToolUtils.formatInt(useUbit / 100f));
                }
                // The market price is always shown struck through, whether or not the item uses
                // ubit.
                SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
                ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketPriceView.setText(ss);
            }
            ProductStock stock = info.getStock();
            if (stock != null) {
                // The same useUbit test picks the label: a sales count for cash items and an
                // exchange count for ubit items.
                if (useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }
        }

        /**
         * Formats the ubit amount with R.string.ubit_price and draws it in the price view.
         */
        private void setUBitPrice(int price){
            String temp = mContext.getString(R.string.ubit_price, price);
            SpannableStringBuilder style = new SpannableStringBuilder(temp);
            // Enlarges the text from index 4 to two characters before the end, using the sp_16
            // dimension. These offsets are tied to the ubit_price format, so a change to that
            // string needs matching offsets. The formatted text must be at least six characters
            // long, or setSpan throws.
            style.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.sp_16)), 4, temp.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceView.setText(style);
        }

        /**
         * Binds a row to a product. It shows the cached price, decides whether the product can go
         * into the cart, and for isSynchro() products starts the live price and stock lookups. A
         * null productView leaves the row untouched.
         */
        private void setItemData(final ProductView productView) {
            if (productView != null) {
                final long id = productView.getProductId();
                final String from = productView.getFromPartner();
                // Clears the old image first, so a recycled row does not show the previous
                // product's picture while the new one loads.
                imageView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
                titleView.setText(productView.getTitle());
                ProductSynchroInfo info = productView.getInfo();
                if (info == null) {
                    info = new ProductSynchroInfo();
                }
                //历史价格
                info.setPrice(mProductPriceMap.get(id));
                // The info object is stored back on the product so the live-price callbacks below
                // update this same object through productView.getInfo().
                productView.setInfo(info);
                setInfo(info);
                // Cart, discount and divider show only when a price is cached and the product is
                // not paid with ubit. The map lookup comes first, so info.getPrice() is non-null
                // by the time getUseUbit is called.
                if (mProductPriceMap.get(id) != null && info.getPrice().getUseUbit() <= 0) {
                    cartButton.setVisibility(View.VISIBLE);
                    discountView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    productView.setGot(true);
                    cartButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // addProductView returns 0 when the item was added and 1 when the
                            // maximum was reached. Any other value is reported as a failure.
                            int result = CartGoodsMap.getInstance().addProductView(productView);
                            if (result == 0) {
                                CustomToast.makeText(context, R.string.add_cart_success).show();
                            } else if (result == 1) {
                                CustomToast.makeText(context, R.string.add_to_max).show();
                            } else {
                                CustomToast.makeText(context, R.string.add_cart_failed).show();
                            }
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same size whether or not
                    // the product is buyable.
                    cartButton.setVisibility(View.INVISIBLE);
                    discountView.setVisibility(View.INVISIBLE);
                    lineView.setVisibility(View.INVISIBLE);
                }
                //京东商品去主站请求价格
                if (productView.isSynchro() && (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id))) {
                    mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                        @Override
                        public void onResponse(ProductPrice response) {
                            // The id is marked as done as soon as a reply arrives, which stops
                            // later binds from asking again.
                            mJDSyncPriceMap.put(id, true);
                            ProductSynchroInfo synchroInfo = productView.getInfo();
                            if (synchroInfo == null) {
                                synchroInfo = new ProductSynchroInfo();
                            }
                            // Only the price and market price of an existing cached entry are
                            // overwritten; useUbit keeps its value. When no entry is cached, price
                            // stays null, null is stored for the id, and setInfo skips the price
                            // texts.
                            ProductPrice price = mProductPriceMap.get(id);
                            if (price != null) {
                                price.setPrice(response.getPrice());
                                price.setMarketPrice(response.getMarketPrice());
                            }
                            synchroInfo.setPrice(price);
                            mProductPriceMap.put(id, price);
                            setInfo(synchroInfo);
                            //同步后台价格
                            List<ProductPrice> list = new ArrayList<ProductPrice>();
                            list.add(response);
                            mBusinessRequest.requestSyncPrice(list, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                @Override
                                public void onResponse(HeadResponse response) {
                                    AppDebug.d(TAG, "Sync JD  price Success!");
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The fallback runs only after the first lookup fails. It applies its
                            // result exactly as the first path does, and if it also fails nothing
                            // is marked, so the next bind tries both again.
                            mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                                @Override
                                public void onResponse(ProductPrice response) {
                                    mJDSyncPriceMap.put(id, true);
                                    ProductSynchroInfo synchroInfo = productView.getInfo();
                                    if (synchroInfo == null) {
                                        synchroInfo = new ProductSynchroInfo();
                                    }
                                    ProductPrice price = mProductPriceMap.get(id);
                                    if (price != null) {
                                        price.setPrice(response.getPrice());
                                        price.setMarketPrice(response.getMarketPrice());
                                    }
                                    synchroInfo.setPrice(price);
                                    mProductPriceMap.put(id, price);
                                    setInfo(synchroInfo);
                                    List<ProductPrice> list = new ArrayList<>();
                                    list.add(response);
                                    mBusinessRequest.requestSyncPrice(list, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                        @Override
                                        public void onResponse(HeadResponse response) {
                                            AppDebug.d(TAG, "Sync JD Http price Success!");
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    }).setTag(TAG);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }
                    }).setTag(TAG);
                    // The stock lookup runs only when a province id is set, meaning it is not -1,
                    // and only alongside a price lookup for this id.
                    if (UserInfo.getInstance().getProvinceId() != -1) {
                        mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                // Only an out-of-stock answer is reported, as stock 0 through
                                // requestSyncStock. An in-stock answer sends nothing.
                                if (!response) {
                                    //同步到后台
                                    mBusinessRequest.requestSyncStock(id, 0, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                        @Override
                                        public void onResponse(HeadResponse response) {
                                            AppDebug.d(TAG, "Sync Stock Success!");
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    }).setTag(TAG);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }).setTag(TAG);
                    }
                }
                // Opens the detail screen with the product id as a long extra "id" and its partner
                // as the string extra "from". A new listener is set on every bind, so the id
                // always matches the current product.
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UBitProductsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    }
                });
            }

        }
    }


    //gridview
    private class ProductBigListAdapter extends BaseAdapter {

        /**
         * Grid adapter over the same mProductsList as the list adapter, so both always show the
         * same products in the same order.
         */
        @Override
        public int getCount() {
            return mProductsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The grid cells are recycled the same way as the list rows, and each one is
                // rebound by setGridItemData.
                convertView = new GridProductItem(mContext);
            }
            ((GridProductItem) convertView).setGridItemData(mProductsList.get(position));
            return convertView;
        }
    }

    /**
     * One grid cell, from view_products_item. It has no cart button; tapping the image opens the
     * product details.
     */
    private class GridProductItem extends RelativeLayout {

        private Context context;
        private ImageView imageView;
        private TextView titleView;
        private TextView salesView;
        private TextView discountView;
        private TextView priceView;
        private TextView marketPriceView;

        public GridProductItem(Context context) {
            super(context);
            this.context = context;
            initItemView();
        }

        public GridProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initItemView() {
            // Only the Context constructor inflates this layout, and the grid adapter always uses
            // that constructor.
            View v = LayoutInflater.from(context).inflate(R.layout.view_products_item, this);

            imageView = (ImageView) v.findViewById(R.id.product_grid_image_view);
            titleView = (TextView) v.findViewById(R.id.product_grid_title_view);
            discountView = (TextView) v.findViewById(R.id.product_grid_ubit_view);
            salesView = (TextView) v.findViewById(R.id.product_grid_sales_view);
            priceView = (TextView) v.findViewById(R.id.product_grid_price_view);
            marketPriceView = (TextView) v.findViewById(R.id.product_grid_market_price_view);
        }


        public void setGridItemData(final ProductView productView) {
            if (productView != null) {
                final long id = productView.getProductId();
                final String from = productView.getFromPartner();
                imageView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
                titleView.setText(productView.getTitle());
                ProductSynchroInfo info = productView.getInfo();
                if (info == null) {
                    info = new ProductSynchroInfo();
                }
                //历史价格
                info.setPrice(mProductPriceMap.get(id));
                productView.setInfo(info);
                setInfo(info);
                // Unlike the list row, the cell also needs a positive price before the product is
                // marked as got. A cached price of 0 therefore leaves it unmarked, and setInfo
                // shows the sold-out text.
                if (mProductPriceMap.get(id) != null && info.getPrice().getUseUbit() <= 0 && Double.compare(info.getPrice().getPrice(), 0) > 0) {
                    productView.setGot(true);
                }
                //京东商品去主站请求价格
                if (productView.isSynchro() && (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id))) {
                    mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                        @Override
                        public void onResponse(ProductPrice response) {
                            mJDSyncPriceMap.put(id, true);
                            ProductSynchroInfo synchroInfo = productView.getInfo();
                            if (synchroInfo == null) {
                                synchroInfo = new ProductSynchroInfo();
                            }
                            ProductPrice price = mProductPriceMap.get(id);
                            if (price != null) {
                                price.setPrice(response.getPrice());
                                price.setMarketPrice(response.getMarketPrice());
                            }
                            synchroInfo.setPrice(price);
                            mProductPriceMap.put(id, price);
                            setInfo(synchroInfo);
                            //同步后台价格
                            List<ProductPrice> list = new ArrayList<ProductPrice>();
                            list.add(response);
                            mBusinessRequest.requestSyncPrice(list, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                @Override
                                public void onResponse(HeadResponse response) {
                                    AppDebug.d(TAG, "Sync JD  price Success!");
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                                @Override
                                public void onResponse(ProductPrice response) {
                                    mJDSyncPriceMap.put(id, true);
                                    ProductSynchroInfo synchroInfo = productView.getInfo();
                                    if (synchroInfo == null) {
                                        synchroInfo = new ProductSynchroInfo();
                                    }
                                    ProductPrice price = mProductPriceMap.get(id);
                                    if (price != null) {
                                        price.setPrice(response.getPrice());
                                        price.setMarketPrice(response.getMarketPrice());
                                    }
                                    synchroInfo.setPrice(price);
                                    mProductPriceMap.put(id, price);
                                    setInfo(synchroInfo);
                                    List<ProductPrice> list = new ArrayList<>();
                                    list.add(response);
                                    mBusinessRequest.requestSyncPrice(list, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                        @Override
                                        public void onResponse(HeadResponse response) {
                                            AppDebug.d(TAG, "Sync JD Http price Success!");
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    }).setTag(TAG);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }
                    }).setTag(TAG);
                    if (UserInfo.getInstance().getProvinceId() != -1) {
                        mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                if (!response) {
                                    //同步到后台
                                    mBusinessRequest.requestSyncStock(id, 0, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                        @Override
                                        public void onResponse(HeadResponse response) {
                                            AppDebug.d(TAG, "Sync Stock Success!");
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    }).setTag(TAG);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }).setTag(TAG);
                    }
                }
                // Here the image, not a button, opens the detail screen, with the same "id" and
                // "from" extras as the list row.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UBitProductsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    }
                });
            }

        }


        /**
         * The grid version of price rendering. Cash items show the price and a ubit reward, or a
         * sold-out text when the price is not positive; ubit items show a score instead.
         */
        private void setInfo(ProductSynchroInfo info) {
            ProductPrice productPrice = info.getPrice();
            int useUbit = 0;
            if (productPrice != null) {
                float price = productPrice.getPrice();
                float marketPrice = productPrice.getMarketPrice();
                useUbit = productPrice.getUseUbit();
                if (useUbit <= 0) {
                    // Double.compare widens the float price. A price of 0 compares as 0, not above
                    // it, and falls to the sold-out branch.
                    if (Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));

                        discountView.setVisibility(View.VISIBLE);
                        // The reward is the user's ubit rate times the price. For example, a rate
                        // of 0.1 and a price of 30.0 give 3.0, which ToolUtils.formatInt formats.
                        discountView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(UserInfo.getInstance().getUbitRate() * price)));
                    } else {
                        discountView.setVisibility(View.GONE);
                        // The discount view is set to GONE here, while a positive price sets it
                        // back to VISIBLE. This keeps a recycled cell from showing a reward left
                        // over from its previous product.
                        priceView.setText(getString(R.string.sold_out));
                    }
                } else {
                    discountView.setVisibility(View.GONE);
                    // Ubit items show the score, scaled by 1/100 as in the list row: 2500 gives
                    // 25.0f before formatting.
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit / 100f)));

                }
                SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
                ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketPriceView.setText(ss);
            }
            ProductStock stock = info.getStock();
            if (stock != null) {
                // When no price is cached, useUbit stays 0 and the sales label is used, the same
                // rule as in the list row.
                if (useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }
        }
    }


}
