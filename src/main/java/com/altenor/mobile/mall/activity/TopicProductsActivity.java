/*
 * Shows a topic's products in a grid or a list that a floating button switches between, with both
 * views backed by one shared product list. The products come either from the launching intent or
 * from paged topic requests, and each new page is appended to that list. After each batch, one
 * comma-joined price request fetches the ids not yet in the shared price cache. Each row or cell
 * reads its price from that cache when bound. For products flagged as synchronized, binding also
 * fetches a fresh price through a primary request with a fallback, and may report a stock of zero.
 * The fetched price is written into the cache and sent back to the server.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Views are bound in initView, then adapters, listeners and the first load are set up in initData,
 * then clicks are wired in initEvent; onDestroy cancels every request by TAG, which each request
 * in this class is given.
 */
public class TopicProductsActivity extends BaseActivity {
    public static String TAG = TopicProductsActivity.class.getSimpleName();
    /**
     * Intent extra keys: TOPIC_ID is read as a long, and PRODUCTS_LIST is read as a parcelable
     * ArrayList of ProductView.
     */
    public static final String TOPIC_NAME = "topicName";
    public static final String TOPIC_ID = "topicId";
    public static final String PRODUCTS_LIST = "productsList";
    private String topicName;
    private int topicId;

    private ImageButton mBackButton;
    private TextView mTitleText;
    private ImageButton mSearchButton;
    private PullToRefreshView mPullRefreshView;
    private ListView mProductsListView;
    private TextView mProgressText;
    private GridView mProductsGridView;
    private PullToRefreshView mGridPullRefreshView;
    private FloatingActionButton mFaButton;
    private WaitProgressDialog mLoading;

    private Context mContext;
    private BusinessRequest mBusinessRequest;

    /**
     * Last page number the server reported; both footer listeners request page + 1 and both
     * response listeners overwrite it, so the list and grid share one paging position.
     */
    private int page = 1;
    /**
     * Starts at Integer.MAX_VALUE so that a footer pull made before any page response still passes
     * the page < totalPage check; for example, with products passed by intent, page 1 < MAX_VALUE
     * requests page 2.
     */
    private int totalPage = Integer.MAX_VALUE;
    /**
     * Products passed in by the intent; when non-empty they replace the first topic request.
     */
    private ArrayList<ProductView> productsList;
    private ProductListAdapter mListAdapter;
    /**
     * Single backing list for both adapters; every load appends here and notifies both, so
     * switching views keeps the same rows.
     */
    private List<ProductView> mProductsList;
    /**
     * Cache of prices keyed by product id. An id is requested only while its entry is null, and
     * rows take their price from here on every bind.
     */
    private Map<Long, ProductPrice> mProductPriceMap;
    /**
     * Marks ids whose synchronized price has been fetched and applied; an id is set to true only
     * in a success callback, so a failed fetch is tried again on the next bind.
     */
    private Map<Long, Boolean> mJDSyncPriceMap;
    /**
     * Handles topic pages loaded from the list view's footer pull; it completes that view's
     * footer.
     */
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mTopicListListener;
    /**
     * True shows the grid refresh view and hides the list one; the FAB flips it.
     */
    private boolean gridVisibleFlag = true;
    private ProductsGridAdapter mGridAdapter;
    /**
     * Handles topic pages for the grid footer pull and also for the first request when no products
     * came by intent.
     */
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mGridTopicListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);
        topicName = getIntent().getStringExtra(TOPIC_NAME);
        // The id is read as a long with -1 as default and narrowed to int for
        // requestTopicProducts.
        topicId = (int) getIntent().getLongExtra(TOPIC_ID, -1);
        productsList = getIntent().getParcelableArrayListExtra(PRODUCTS_LIST);
        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        mProductsList = new ArrayList<>();
        mProductPriceMap = new HashMap<>();
        mJDSyncPriceMap = new HashMap<>();
        mLoading = new WaitProgressDialog(mContext);
        // Order matters: initData sets adapters and text on views that initView looks up, and
        // initEvent attaches listeners to those same views.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.products_list_top_menu_button);
        mTitleText = (TextView) findViewById(R.id.products_list_top_title_text);
        mSearchButton = (ImageButton) findViewById(R.id.products_list_top_message_button);
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.products_pull_refresh_view);
        mProductsListView = (ListView) findViewById(R.id.products_list_view);
        mProgressText = (TextView) findViewById(R.id.products_list_progress_view);
        // The progress text is hidden here and never shown again in this class.
        mProgressText.setVisibility(View.GONE);
        mGridPullRefreshView = (PullToRefreshView) findViewById(R.id.products_grid_pull_refresh_view);
        mProductsGridView = (GridView) findViewById(R.id.products_grid_view);
        mFaButton = (FloatingActionButton) findViewById(R.id.products_list_fab);
        // The starting view follows gridVisibleFlag's initial value, true, so the grid shows
        // first.
        if(gridVisibleFlag) {
            mPullRefreshView.setVisibility(View.GONE);
            mGridPullRefreshView.setVisibility(View.VISIBLE);
        }else {
            mPullRefreshView.setVisibility(View.VISIBLE);
            mGridPullRefreshView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mTitleText.setText(topicName);
        mListAdapter = new ProductListAdapter();
        mProductsListView.setAdapter(mListAdapter);
        mGridAdapter = new ProductsGridAdapter();
        mProductsGridView.setAdapter(mGridAdapter);
        mTopicListListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {

            @Override
            public void onResponse(PageEntity<ProductView> response) {
                // The dialog and footer are finished on every response, even a failed status, so
                // neither stays spinning.
                mLoading.dismiss();
                mPullRefreshView.onFooterRefreshComplete();
                if(response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // Paging state is taken from the server, not incremented locally, so a
                    // repeated page keeps the same number.
                    page = response.getPage();
                    totalPage = response.getTotalPage();
                    List<ProductView> productViewList = response.getPageData();
                    // An empty or null page leaves the list and paging views unchanged apart from
                    // the page numbers above.
                    if(productViewList != null && productViewList.size() > 0) {
                        mProductsList.addAll(productViewList);
                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();
                        // Only ids missing from the price cache are collected; for new ids 12 and
                        // 34 this builds "12,34," and the trailing comma is cut below to "12,34".
                        String ids = "";
                        for(ProductView view : productViewList) {
                            if(mProductPriceMap.get(view.getProductId()) == null) {
                                ids += view.getProductId();
                                ids += ",";
                            }
                        }
                        if(!TextUtils.isEmpty(ids)) {
                            ids = ids.substring(0, ids.length() - 1);
                            // One batch request prices the whole page; its result fills the cache
                            // and rebinds both adapters, so rows shown without a price fill in
                            // afterwards.
                            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                                @Override
                                public void onResponse(ProductPriceListEntity response) {
                                    if(response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        List<ProductPrice> priceList = response.getPriceList();
                                        // An empty price list leaves the cache and views
                                        // unchanged.
                                        if(priceList.size() > 0) {
                                            for(ProductPrice productPrice : priceList) {
                                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                            }
                                            mListAdapter.notifyDataSetChanged();
                                            mGridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }
                    }
                }else {
                    // A non-success status shows the server's message and leaves the list and
                    // paging state unchanged.
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.dismiss();
                mPullRefreshView.onFooterRefreshComplete();
                // Volley error types map to messages: parse failure, no connection, timeout, and
                // any other error.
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
        // Mirrors mTopicListListener but completes the grid refresh view's footer instead of the
        // list's.
        mGridTopicListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {

            @Override
            public void onResponse(PageEntity<ProductView> response) {
                mLoading.dismiss();
                mGridPullRefreshView.onFooterRefreshComplete();
                if(response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    page = response.getPage();
                    totalPage = response.getTotalPage();
                    List<ProductView> productViewList = response.getPageData();
                    if(productViewList != null && productViewList.size() > 0) {
                        mProductsList.addAll(productViewList);
                        mGridAdapter.notifyDataSetChanged();
                        mListAdapter.notifyDataSetChanged();
                        String ids = "";
                        for(ProductView view : productViewList) {
                            if(mProductPriceMap.get(view.getProductId()) == null) {
                                ids += view.getProductId();
                                ids += ",";
                            }
                        }
                        if(!TextUtils.isEmpty(ids)) {
                            ids = ids.substring(0, ids.length() - 1);
                            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                                @Override
                                public void onResponse(ProductPriceListEntity response) {
                                    if(response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        List<ProductPrice> priceList = response.getPriceList();
                                        if(priceList.size() > 0) {
                                            for(ProductPrice productPrice : priceList) {
                                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                            }
                                            mGridAdapter.notifyDataSetChanged();
                                            mListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).setTag(TAG);
                        }
                    }
                }else {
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
        // Passed-in products are shown at once and skip the first topic request; page stays 1 and
        // totalPage stays at its initial value.
        if(productsList != null && productsList.size() > 0) {
            mProductsList.addAll(productsList);
            mListAdapter.notifyDataSetChanged();
            mGridAdapter.notifyDataSetChanged();
            // The price cache is still empty here, so every passed product id is collected.
            String ids = "";
            for (int i = 0; i < productsList.size(); i++) {
                if (mProductPriceMap.get(productsList.get(i).getProductId()) == null) {
                    ids += productsList.get(i).getProductId();
                    ids += ",";
                }
            }
            if(TextUtils.isEmpty(ids)) {
                return;
            }
            // Drops the trailing comma, e.g. "5,9," becomes "5,9".
            ids = ids.substring(0, ids.length() - 1);
            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                @Override
                public void onResponse(ProductPriceListEntity response) {
                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                        List<ProductPrice> priceList = response.getPriceList();
                        if (priceList.size() > 0) {
                            for (ProductPrice productPrice : priceList) {
                                // Logs each fetched price before caching it.
                                AppDebug.d(TAG, "price:" + productPrice.getPrice());
                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                            }
                            mListAdapter.notifyDataSetChanged();
                            mGridAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }).setTag(TAG);
        }else {
            // With nothing passed in, the first page is requested with the loading dialog showing;
            // the grid listener dismisses it.
            mLoading.show();
            mBusinessRequest.requestTopicProducts(topicId, -1, page, mGridTopicListener).setTag(TAG);
        }
        // Both refresh views only load more at the footer; pull-down refresh is turned off.
        mPullRefreshView.setEnablePullDown(false);
        mPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // More pages exist only while page < totalPage; otherwise the footer shows the
                // no-more-data text and is completed at once so it stops loading.
                if(page < totalPage) {
                    mBusinessRequest.requestTopicProducts(topicId, -1, page + 1, mTopicListListener).setTag(TAG);
                }else {
                    mPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mPullRefreshView.onFooterRefreshComplete();
                }
            }
        });
        mGridPullRefreshView.setEnablePullDown(false);
        mGridPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Same paging check as the list view, using the same shared page and totalPage.
                if(page < totalPage) {
                    mBusinessRequest.requestTopicProducts(topicId, -1, page + 1, mGridTopicListener).setTag(TAG);
                }else {
                    mGridPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mGridPullRefreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    private void initEvent() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicProductsActivity.this.finish();
            }
        });
        // Opens SearchActivity on top of this one.
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicProductsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        mProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Toggles which refresh view is visible and sets the button icon and gridVisibleFlag to
        // match.
        mFaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!gridVisibleFlag) {
                    mPullRefreshView.setVisibility(View.GONE);
                    mGridPullRefreshView.setVisibility(View.VISIBLE);
                    mFaButton.setImageResource(R.drawable.home_category_icon);
                    gridVisibleFlag = true;
                } else {
                    mPullRefreshView.setVisibility(View.VISIBLE);
                    mGridPullRefreshView.setVisibility(View.GONE);
                    mFaButton.setImageResource(R.drawable.products_grid_icon);
                    gridVisibleFlag = false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes TAG to cancel after the base teardown; every request here carries that tag,
        // including the nested price and stock requests.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * 商品信息列表item
     */
    private class ProductItem extends RelativeLayout {
        /**
         * Views of one list row; looked up once in initItem and reused when the row is recycled.
         */
        private ImageView imageView;
        private TextView titleView;
        private TextView salesView;
        private TextView discountView;
        private TextView priceView;
        private TextView uBitView;
        private ImageButton cartButton;
        private Button detailButton;

        private Context context;

        /**
         * Inflates the row layout into this RelativeLayout, so the item itself is the row view.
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
            uBitView = (TextView) v.findViewById(R.id.product_item_market_price_view);
            cartButton = (ImageButton) v.findViewById(R.id.product_item_cart_image_view);
            detailButton = (Button) v.findViewById(R.id.product_item_go_detail);
        }

        /**
         * Fills the price, ubit, sales and discount views from info. A missing price empties the
         * price and ubit views; a missing stock leaves the sales text as it was.
         */
        private void setInfo(ProductSynchroInfo info) {
            // Each bind resets price text and hides the ubit badge first, so a recycled row never
            // keeps a previous product's values.
            ProductPrice productPrice = info.getPrice();
            float price = 0;
            float marketPrice = 0;
            int useUbit = 0;
            priceView.setText("");
            uBitView.setVisibility(GONE);
            if(productPrice != null) {
                price = productPrice.getPrice();
                useUbit = productPrice.getUseUbit();
                // A useUbit of zero or less means a cash price; a positive value means the product
                // is priced in score.
                if(useUbit <= 0) {
                    // A cash price of zero or less is shown as sold out with no badge.
                    if (Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                        // The badge style is set on every bind before it is shown.
                        uBitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_blue_bg));
                        int padding = getResources().getDimensionPixelSize(R.dimen.dp_3);
                        uBitView.setPadding(padding, padding, padding, padding);
                        uBitView.setTextColor(getResources().getColor(R.color.white));
                        // The returned ubit amount is price times the user's ubit rate, formatted
                        // by ToolUtils.formatInt; for example, price 20 and rate 0.5 give 10.
                        uBitView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(price * UserInfo.getInstance().getUbitRate())));
                        uBitView.setVisibility(VISIBLE);
                    } else {
                        priceView.setText(R.string.sold_out);
                    }
                }else {
                    // Score prices are stored in hundredths, so a useUbit of 1500 shows as 15.
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt((useUbit / 100.0f))));
                }
                marketPrice = productPrice.getMarketPrice();
            }


            // With no price, useUbit stays 0 and a stock still shows the plain sales count.
            ProductStock stock = info.getStock();
            if (stock != null) {
                if(useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                }else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }

            // The discount is a ten-based ratio of price to market price; a market price of zero
            // or less, including when no price is cached, gives 0.
            double dis = 0;
            if(Double.compare(marketPrice, 0) <= 0) {
                dis = 0;
            }else {
                // For example, price 80 and market price 100 give 10 * 0.8 = 8.0, which is shown.
                dis = ToolUtils.formatDouble(10 * (price / marketPrice));
            }
            // A ratio of 10 or more (price not below market price) or of 0 or less hides the tag,
            // and INVISIBLE keeps its space in the row.
            if(dis >= 10 || dis <= 0) {
                discountView.setVisibility(View.INVISIBLE);
            }else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(getString(R.string.product_discount, dis));
            }
        }

        /**
         * Binds one product into this row: image, title, prices from the cache, cart and detail
         * buttons, and for synchronized products a fresh price and stock check.
         */
        private void setItemData(final ProductView productView) {
            if(productView == null) return;
            final long id = productView.getProductId();
            final String from = productView.getFromPartner();
            // Clears the old image before loading so a recycled row does not briefly show another
            // product's picture.
            imageView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
            titleView.setText(productView.getTitle());

            // Any price already on the product's info is replaced by the cached one, so the cache
            // is the source of truth for display.
            ProductSynchroInfo info = productView.getInfo();
            if(info == null) {
                info = new ProductSynchroInfo();
            }
            // A null price here makes setInfo empty the price views.
            info.setPrice(mProductPriceMap.get(id));
            productView.setInfo(info);
            setInfo(info);

            // The cart button shows only for a cached cash price above zero; such products are
            // also marked as got.
            if(mProductPriceMap.get(id) != null && (info.getPrice().getUseUbit() <= 0) && (Double.compare(info.getPrice().getPrice(), 0) > 0)) {
                cartButton.setVisibility(VISIBLE);
                productView.setGot(true);
                cartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // addProductView returns 0 on success and 1 when the maximum is reached;
                        // any other value counts as failed.
                        int result = CartGoodsMap.getInstance().addProductView(productView);
                        if(result == 0) {
                            CustomToast.makeText(context, R.string.add_cart_success).show();
                        }else if(result == 1) {
                            CustomToast.makeText(context, R.string.add_to_max).show();
                        }else {
                            CustomToast.makeText(context, R.string.add_cart_failed).show();
                        }
                    }
                });
            } else {
                cartButton.setVisibility(INVISIBLE);
            }
            // Runs only for synchronized products whose id is not yet marked in mJDSyncPriceMap.
            if(productView.isSynchro() && (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id))) {
                mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {

                    @Override
                    public void onResponse(ProductPrice response) {
                        // Marking the id first stops the rebind triggered below from starting
                        // another price fetch for it.
                        mJDSyncPriceMap.put(id, true);
                        ProductSynchroInfo info = productView.getInfo();
                        if(info == null) {
                            info = new ProductSynchroInfo();
                        }
                        // The fetched price and market price are written into the existing cached
                        // ProductPrice object in place, so every row holding that object sees the
                        // new values. If no price is cached yet, info gets a null price and
                        // the row shows none. The rows are rebound, not this one written.
                        ProductPrice price = mProductPriceMap.get(id);
                        if(price != null) {
                            price.setPrice(response.getPrice());
                            price.setMarketPrice(response.getMarketPrice());
                        }
                        info.setPrice(price);
                        mProductPriceMap.put(id, price);
                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();

                        // The fetched price is sent back through requestSyncPrice as a one-item
                        // list. The outcome is only logged, and the adapters have already been
                        // notified before that call.
                        List<ProductPrice> list = new ArrayList<>();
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
                        // When the first price request fails, the same id is tried through
                        // requestJDWebProductPrice; its success path matches the one above.
                        mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {

                            @Override
                            public void onResponse(ProductPrice response) {
                                mJDSyncPriceMap.put(id, true);
                                ProductSynchroInfo info = productView.getInfo();
                                if(info == null) {
                                    info = new ProductSynchroInfo();
                                }
                                ProductPrice price = mProductPriceMap.get(id);
                                if(price != null) {
                                    price.setPrice(response.getPrice());
                                    price.setMarketPrice(response.getMarketPrice());
                                }
                                info.setPrice(price);
                                mProductPriceMap.put(id, price);
                                mListAdapter.notifyDataSetChanged();
                                mGridAdapter.notifyDataSetChanged();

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

                // The stock check runs only when the user has a province id other than -1.
                if(UserInfo.getInstance().getProvinceId() != -1) {
                    mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {

                        @Override
                        public void onResponse(Boolean response) {
                            // Only an out-of-stock answer is reported, as a stock of 0 for this
                            // id; the outcome is just logged.
                            if(!response) {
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
            // Opens the detail screen with the product id as a long under "id" and its partner
            // string under "from".
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TopicProductsActivity.this, ProductDetailActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("from", from);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Feeds the list view from mProductsList; item ids are positions.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ProductItem is created only when there is no recycled view; setItemData
            // rebinds every field either way.
            if(convertView == null) {
                convertView = new ProductItem(mContext);
            }
            ((ProductItem) convertView).setItemData(mProductsList.get(position));

            return convertView;
        }
    }

    /**
     * Feeds the grid from the same mProductsList, reusing cells through a ViewHolder kept in the
     * view tag.
     */
    private class ProductsGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProductsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return position < mProductsList.size() ? mProductsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder is stored as the view's tag on creation and read back on reuse.
            if (convertView == null) {
                convertView = new GridProductItem(mContext);
                holder = new ViewHolder();
                holder.item = (GridProductItem) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item.setGridItemData(mProductsList.get(position));
            return convertView;
        }
    }

    /**
     * Holds the grid cell so a recycled view is cast back through its tag.
     */
    static class ViewHolder {
        GridProductItem item;
    }

    /**
     * One grid cell: image, title, ubit, sales and current and struck-through market prices, with
     * no cart button.
     */
    private class GridProductItem extends RelativeLayout {
        private ImageView imageView;
        private TextView titleView;
        private TextView uBitView;
        private TextView salesView;
        private TextView priceView;
        private TextView marketPriceView;
        private Context context;

        public GridProductItem(Context context) {
            super(context);
            this.context = context;
            initItemView();
        }

        public GridProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The layout is inflated into this view, as in the list row.
         */
        private void initItemView() {
            View v = LayoutInflater.from(context).inflate(R.layout.view_products_item, this);
            imageView = (ImageView) v.findViewById(R.id.product_grid_image_view);
            titleView = (TextView) v.findViewById(R.id.product_grid_title_view);
            uBitView = (TextView) v.findViewById(R.id.product_grid_ubit_view);
            salesView = (TextView) v.findViewById(R.id.product_grid_sales_view);
            priceView = (TextView) v.findViewById(R.id.product_grid_price_view);
            marketPriceView = (TextView) v.findViewById(R.id.product_grid_market_price_view);

        }

        /**
         * Binds like the list row's setItemData: prices come from the cache, and the same
         * synchronized price and stock requests run. A tap on the image opens the product detail
         * screen.
         */
        public void setGridItemData(final ProductView productView) {
            if(productView == null) return;
            final long id = productView.getProductId();
            final String from = productView.getFromPartner();
            imageView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
            titleView.setText(productView.getTitle());

            ProductSynchroInfo info = productView.getInfo();
            if(info == null) {
                info = new ProductSynchroInfo();
            }
            info.setPrice(mProductPriceMap.get(id));
            productView.setInfo(info);
            setInfo(info);

            // A cached cash price above zero marks the product as got, the same condition the list
            // row uses to show its cart button.
            if(mProductPriceMap.get(id) != null) {
                if((info.getPrice().getUseUbit() <= 0) && (Double.compare(info.getPrice().getPrice(), 0) > 0)) {
                    productView.setGot(true);
                }
            }
            // Same guard as the list row; both bind paths share mJDSyncPriceMap, so an id fetched
            // from either view is not fetched again in the other.
            if(productView.isSynchro() && (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id))) {
                mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {

                    @Override
                    public void onResponse(ProductPrice response) {
                        mJDSyncPriceMap.put(id, true);
                        ProductSynchroInfo info = productView.getInfo();
                        if(info == null) {
                            info = new ProductSynchroInfo();
                        }
                        ProductPrice price = mProductPriceMap.get(id);
                        if(price != null) {
                            price.setPrice(response.getPrice());
                            price.setMarketPrice(response.getMarketPrice());
                        }
                        info.setPrice(price);
                        mProductPriceMap.put(id, price);
                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();

                        List<ProductPrice> list = new ArrayList<>();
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
                                ProductSynchroInfo info = productView.getInfo();
                                if(info == null) {
                                    info = new ProductSynchroInfo();
                                }
                                ProductPrice price = mProductPriceMap.get(id);
                                if(price != null) {
                                    price.setPrice(response.getPrice());
                                    price.setMarketPrice(response.getMarketPrice());
                                }
                                info.setPrice(price);
                                mProductPriceMap.put(id, price);
                                mListAdapter.notifyDataSetChanged();
                                mGridAdapter.notifyDataSetChanged();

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

                if(UserInfo.getInstance().getProvinceId() != -1) {
                    mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {

                        @Override
                        public void onResponse(Boolean response) {
                            if(!response) {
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
            // In the grid, the image tap opens the detail screen with the same extras as the
            // list's detail button.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TopicProductsActivity.this, ProductDetailActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("from", from);
                    startActivity(intent);
                }
            });
        }

        /**
         * Fills the grid cell's price, ubit, struck-through market price and sales views from
         * info. With no price, the price views are emptied.
         */
        private void setInfo(ProductSynchroInfo info) {
            ProductPrice productPrice = info.getPrice();
            float price = 0;
            float marketPrice = 0;
            int useUbit = 0;
            // Price and market price texts are cleared and the badge hidden before refilling, so
            // recycled cells don't show stale values.
            priceView.setText("");
            marketPriceView.setText("");
            uBitView.setVisibility(GONE);
            if(productPrice != null) {
                price = productPrice.getPrice();
                useUbit = productPrice.getUseUbit();
                if(useUbit <= 0) {
                    if (Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                        uBitView.setVisibility(VISIBLE);
                        uBitView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(price * UserInfo.getInstance().getUbitRate())));
                    } else {
                        uBitView.setVisibility(GONE);
                        priceView.setText(getString(R.string.sold_out));
                    }
                }else {
                    uBitView.setVisibility(GONE);
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt((useUbit / 100.0f))));
                }
                // The market price is shown for every cached price, including zero, struck through
                // across the whole text.
                marketPrice = productPrice.getMarketPrice();
                SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
                ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketPriceView.setText(ss);
            }
            ProductStock stock = info.getStock();
            if (stock != null) {
                // As in the list row, score products show an exchange count and cash products a
                // sales count.
                if(useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                }else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }
        }
    }

}
