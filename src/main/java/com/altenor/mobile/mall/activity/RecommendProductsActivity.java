/*
 * Shows recommended products, first from a list passed in the launching intent and then from pages
 * loaded when the user pulls the footer. The products appear in either a list or a grid, and the
 * floating button swaps between them. Both adapters read one shared product list and one price map
 * keyed by product id, so each page load or price arrival notifies both. Prices come from batch
 * requests for ids not yet in the map, and row binding reads that map to set the price, discount
 * and cart button. Synchro products also trigger per-product price and stock requests, whose
 * results are sent back through sync requests.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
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
import com.altenor.mobile.mall.request.common.ItemType;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendProductsActivity extends BaseActivity {
    /**
     * Used as the debug log tag and as the tag set on each request issued in this class; onDestroy
     * passes it to the cancel call.
     */
    public static String TAG = "CategoryProductsActivity";

    /**
     * Intent extra key for the parcelable ArrayList of ProductView that seeds the screen. If it is
     * absent, productsList is null and the screen starts empty, though the first footer pull still
     * asks for page 2.
     */
    public static final String LAYOUT_VIEW_LIST = "layoutViewList";

    /**
     * Page size sent with every layout page request from both footers.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * Raw intent extra; read once in initData and copied into mProductsList.
     */
    private ArrayList<ProductView> productsList;

    /**
     * The single product list behind both adapters. Rows are only ever appended to it: from the
     * intent, then one page per successful pull.
     */
    private List<ProductView> mProductsList;
    /**
     * Cached prices by product id. Ids already present are left out of later batch price requests,
     * and the row binders read it to fill the price and decide on the cart button.
     */
    private Map<Long, ProductPrice> mProductPriceMap;
    /**
     * Per product id, true once a requestJDProductPrice or requestJDWebProductPrice answer has
     * arrived. A missing or false entry makes the next bind of a synchro product send the requests
     * again.
     */
    private Map<Long, Boolean> mJDSyncPriceMap;

    private ProductListAdapter mListAdapter;
    private ProductsGridAdapter mGridAdapter;

    private ImageButton mBackButton, mSearchButton;
    private TextView mTitleText;
    private PullToRefreshView mPullRefreshView;
    private ListView mProductsListView;
    private GridView mProductsGridView;
    private PullToRefreshView mGridPullRefreshView;
    private TextView mProgressText;
    private FloatingActionButton mFaButton;

    private Context mContext;

    private BusinessRequest mBusinessRequest;

    /**
     * Page listeners for the list view and the grid view. They differ only in which footer they
     * complete.
     */
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mRecommendListener, mGridRecommendListener;

    /**
     * Last page number reported by the server, shared by both footers. Starting at 1 makes the
     * first pull ask for page 2.
     */
    private int page = 1;
    /**
     * Total page count from the last successful page response. It stays MAX_VALUE until one
     * arrives, so the page < totalPage check always lets the first pull through.
     */
    private int totalPage = Integer.MAX_VALUE;

    /**
     * False while the list view is showing and true while the grid is showing; only the floating
     * button flips it.
     */
    private boolean visibleFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);

        // Null when the extra is missing; initData checks for that before using it.
        productsList = getIntent().getParcelableArrayListExtra(LAYOUT_VIEW_LIST);

        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        // Created before initData runs, because its adapters and callbacks read these collections.
        mProductsList = new ArrayList<>();
        mProductPriceMap = new HashMap<>();
        mJDSyncPriceMap = new HashMap<>();

        // Order matters: initData uses the views found by initView, and initEvent sets listeners
        // on them.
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
        mGridPullRefreshView = (PullToRefreshView) findViewById(R.id.products_grid_pull_refresh_view);
        mProductsGridView = (GridView) findViewById(R.id.products_grid_view);

        mProgressText = (TextView) findViewById(R.id.products_list_progress_view);
        mProgressText.setVisibility(View.GONE);

        mFaButton = (FloatingActionButton) findViewById(R.id.products_list_fab);
    }

    private void initData() {
        mTitleText.setText(getString(R.string.home_recommend));

        // Both adapters are attached before any data is added, so every notify call below and in
        // the callbacks has an adapter to refresh.
        mListAdapter = new ProductListAdapter();
        mProductsListView.setAdapter(mListAdapter);
        mGridAdapter = new ProductsGridAdapter();
        mProductsGridView.setAdapter(mGridAdapter);

        // Seeds the shared list from the intent and asks for its prices right away, without
        // waiting for a footer pull.
        if (productsList != null && productsList.size() > 0) {
            mProductsList.addAll(productsList);
            mListAdapter.notifyDataSetChanged();
            mGridAdapter.notifyDataSetChanged();

            // Builds a comma-separated list of ids that have no price yet. For example, ids 11 and
            // 12 give "11,12,", and the trailing comma is cut below to leave "11,12".
            String ids = "";
            for (int i = 0; i < productsList.size(); i++) {
                if (mProductPriceMap.get(productsList.get(i).getProductId()) == null) {
                    ids += productsList.get(i).getProductId();
                    ids += ",";
                }
            }

            if (TextUtils.isEmpty(ids)) {
                return;
            }
            // Drops the trailing comma left by the loop.
            ids = ids.substring(0, ids.length() - 1);

            // Prices land in mProductPriceMap. The error callback does nothing, so on failure the
            // rows keep an empty price and a hidden cart button.
            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                @Override
                public void onResponse(ProductPriceListEntity response) {
                    // The map is updated and the views refreshed only on a success status with at
                    // least one price.
                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                        List<ProductPrice> priceList = response.getPriceList();
                        if (priceList.size() > 0) {
                            for (ProductPrice price : priceList) {
                                AppDebug.d(TAG, "price:" + price.getPrice());
                                mProductPriceMap.put(price.getProductId(), price);
                            }

                            // Both views are refreshed so that either mode shows the new prices.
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

        mRecommendListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                // The footer is completed before the status check, so its loading state ends on a
                // non-success status too.
                mPullRefreshView.onFooterRefreshComplete();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<LayoutViewItem> viewList = response.getPageData();
                    // Taken from the response, so the next pull from either view asks for the page
                    // after this one.
                    page = response.getPage();
                    totalPage = response.getTotalPage();

                    List<ProductView> productList = new ArrayList<>();
                    String ids = "";
                    for (int i = 0; i < viewList.size(); i++) {
                        // Only PRODUCT_TYPE entries become products and other item types are
                        // dropped, so a page can add fewer than DEFAULT_PAGE_SIZE rows.
                        if (viewList.get(i).getItemType() == ItemType.PRODUCT_TYPE) {
                            ProductView product = new ProductView();
                            // The layout item's getFromId becomes the product id, which is the key
                            // into both price maps.
                            product.setProductId(viewList.get(i).getFromId());
                            product.setTitle(viewList.get(i).getTitle());
                            product.setImgUrl(viewList.get(i).getImgUrl());
                            product.setFromPartner(viewList.get(i).getFromPartner());
                            product.setInfo(viewList.get(i).getInfo());

                            productList.add(product);
                            AppDebug.d(TAG, "product id:" + product.getProductId());
                            // Only ids without a cached price are collected, so products already
                            // priced are not requested again.
                            if (mProductPriceMap.get(product.getProductId()) == null) {
                                ids += product.getProductId();
                                ids += ",";
                            }
                        }
                    }

                    // New items are appended, never replaced, so the list grows by one page on
                    // each pull. Both adapters read this list, so both are notified.
                    mProductsList.addAll(productList);
                    mListAdapter.notifyDataSetChanged();
                    mGridAdapter.notifyDataSetChanged();

                    // Skipped when every product on this page already has a price, or when the
                    // page had no products.
                    if (!TextUtils.isEmpty(ids)) {
                        ids = ids.substring(0, ids.length() - 1);
                        AppDebug.d(TAG, "ids:" + ids);
                        mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                            @Override
                            public void onResponse(ProductPriceListEntity response) {
                                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                    List<ProductPrice> priceList = response.getPriceList();
                                    if (priceList.size() > 0) {
                                        for (ProductPrice price : priceList) {
                                            AppDebug.d(TAG, "price:" + price.getPrice());
                                            mProductPriceMap.put(price.getProductId(), price);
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
                } else {
                    // On a non-success status the server message is shown. page and totalPage keep
                    // their old values, so the next pull asks for the same page again.
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mPullRefreshView.onFooterRefreshComplete();
                // Maps the Volley error class to a toast message; any other class gets the generic
                // network_error text. The page counters are left unchanged.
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

        // Same flow as mRecommendListener, except it completes the grid footer.
        mGridRecommendListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                // Completes the grid footer, because the grid's pull sent this request.
                mGridPullRefreshView.onFooterRefreshComplete();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<LayoutViewItem> viewList = response.getPageData();
                    // Writes the same page counters as the list listener, so paging carries on in
                    // the other view after a switch.
                    page = response.getPage();
                    totalPage = response.getTotalPage();

                    List<ProductView> productList = new ArrayList<>();
                    String ids = "";
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getItemType() == ItemType.PRODUCT_TYPE) {
                            ProductView product = new ProductView();
                            product.setProductId(viewList.get(i).getFromId());
                            product.setTitle(viewList.get(i).getTitle());
                            product.setImgUrl(viewList.get(i).getImgUrl());
                            product.setFromPartner(viewList.get(i).getFromPartner());
                            product.setInfo(viewList.get(i).getInfo());

                            productList.add(product);
                            AppDebug.d(TAG, "product id:" + product.getProductId());
                            if (mProductPriceMap.get(product.getProductId()) == null) {
                                ids += product.getProductId();
                                ids += ",";
                            }
                        }
                    }

                    // Appends to the shared list and notifies both adapters.
                    mProductsList.addAll(productList);
                    mGridAdapter.notifyDataSetChanged();
                    mListAdapter.notifyDataSetChanged();

                    // Same price fetch as the list listener, limited to ids without a cached
                    // price.
                    if (!TextUtils.isEmpty(ids)) {
                        ids = ids.substring(0, ids.length() - 1);
                        AppDebug.d(TAG, "ids:" + ids);
                        mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                            @Override
                            public void onResponse(ProductPriceListEntity response) {
                                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                    List<ProductPrice> priceList = response.getPriceList();
                                    if (priceList.size() > 0) {
                                        for (ProductPrice price : priceList) {
                                            AppDebug.d(TAG, "price:" + price.getPrice());
                                            mProductPriceMap.put(price.getProductId(), price);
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
                } else {
                    // Shows the server's status message; the page counters stay unchanged.
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mGridPullRefreshView.onFooterRefreshComplete();
                // Same error-to-message mapping as the list listener.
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

        // Only the footer pull is enabled; the list is never reloaded from the top.
        mPullRefreshView.setEnablePullDown(false);
        mPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // For example, after the server reports page 3 of 3, page equals totalPage, so the
                // footer shows the mo_more_data text instead of sending a request.
                if (page < totalPage) {
                    // Requests the next page of the "tbkhome" layout. mRecommendListener handles
                    // the answer and completes this view's footer.
                    mBusinessRequest.requestLayoutPage("tbkhome", page + 1, DEFAULT_PAGE_SIZE,
                            mRecommendListener).setTag(TAG);
                } else {
                    // Completed here directly, because no request is sent and so no callback will
                    // complete the footer.
                    mPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mPullRefreshView.onFooterRefreshComplete();
                }
            }
        });

        mGridPullRefreshView.setEnablePullDown(false);
        mGridPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Reads the same counters as the list footer, but mGridRecommendListener handles
                // the answer.
                if (page < totalPage) {
                    mBusinessRequest.requestLayoutPage("tbkhome", page + 1, DEFAULT_PAGE_SIZE,
                            mGridRecommendListener).setTag(TAG);
                } else {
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
                finish();
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecommendProductsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // Row taps do nothing; in list mode each row's own detail button opens the product.
        mProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mFaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps which pull view is visible and sets the button icon for the mode. Both
                // views read mProductsList, so switching needs no reload.
                if (!visibleFlag) {
                    mPullRefreshView.setVisibility(View.GONE);
                    mGridPullRefreshView.setVisibility(View.VISIBLE);
                    mFaButton.setImageResource(R.drawable.home_category_icon);
                    visibleFlag = true;
                } else {
                    mPullRefreshView.setVisibility(View.VISIBLE);
                    mGridPullRefreshView.setVisibility(View.GONE);
                    mFaButton.setImageResource(R.drawable.products_grid_icon);
                    visibleFlag = false;
                }
            }
        });
    }

    /**
     * List-mode adapter over mProductsList; each row is a ProductItem reused through
     * ItemViewHolder.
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
            // The position serves as the id, since rows are only appended and never reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // A new row creates a ProductItem and keeps its holder in the view tag. A recycled row
            // reads the holder back and is bound to the new position.
            if (convertView == null) {
                convertView = new ProductItem(mContext);
                viewHolder = new ItemViewHolder();
                viewHolder.productItem = (ProductItem) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // Binding runs on every call, recycled rows included, so setItemData clears or
            // overwrites each view left over from the previous product.
            viewHolder.productItem.setItemData(mProductsList.get(position));

            return convertView;
        }
    }

    /**
     * Kept as a row's tag; the row view is itself the ProductItem.
     */
    class ItemViewHolder {
        ProductItem productItem;
    }

    /**
     * Grid counterpart of ProductListAdapter over the same list, using GridProductItem cells.
     */
    private class ProductsGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProductsList.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (position < mProductsList.size()) {
                return mProductsList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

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
     * List-mode row view. It inflates product_list_item into itself and binds one ProductView
     * against the activity's price maps.
     */
    private class ProductItem extends RelativeLayout {
        private Context context;
        private ImageView imageView;
        private TextView titleView, salesView, discountView, priceView;
        private ImageButton cartButton;
        private Button detailButton;

        public ProductItem(Context context) {
            super(context);
            this.context = context;
            initItem();
        }

        /**
         * Leaves the child views unset; only the one-argument constructor, which the adapter uses,
         * inflates the layout.
         */
        public ProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);


        }

        private void initItem() {
            // Inflating with this as root attaches the layout into this RelativeLayout and returns
            // it, so v is this item.
            View v = LayoutInflater.from(context).inflate(R.layout.product_list_item, this);
            imageView = (ImageView) v.findViewById(R.id.product_item_image_view);
            titleView = (TextView) v.findViewById(R.id.product_item_title_view);
            salesView = (TextView) v.findViewById(R.id.product_item_sales_view);
            discountView = (TextView) v.findViewById(R.id.product_item_discount_view);
            priceView = (TextView) v.findViewById(R.id.product_item_price_view);
            cartButton = (ImageButton) v.findViewById(R.id.product_item_cart_image_view);
            detailButton = (Button) v.findViewById(R.id.product_item_go_detail);
        }

        /**
         * A null productView leaves the row as it was. Otherwise each view and listener is reset
         * for the product, because the row may have shown another product before.
         */
        private void setItemData(final ProductView productView) {
            if (productView != null) {
                // Kept final so that the click and request callbacks created below can capture
                // them.
                final long id = productView.getProductId();
                final String from = productView.getFromPartner();

                // Clears a recycled row's old image before the loader fills in the new one.
                imageView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);

                titleView.setText(productView.getTitle());

                // Creates the info if it is missing, so the cached price can be stored on the
                // product and read back by setInfo and the cart check.
                ProductSynchroInfo info = productView.getInfo();
                if (info == null) {
                    info = new ProductSynchroInfo();
                }

                // Replaces any price the info carried with the map value, which is null until a
                // batch price arrives; setInfo then leaves the price view empty.
                info.setPrice(mProductPriceMap.get(id));
                productView.setInfo(info);
                setInfo(info);

                // The cart button shows only for a cached money price: useUbit 0 or less and a
                // price above zero. For example, price 19.9 with useUbit 0 shows it, while useUbit
                // 300 or price 0 hides it. The map check comes first, so info.getPrice() is never
                // null when dereferenced.
                if (mProductPriceMap.get(id) != null && info.getPrice().getUseUbit() <= 0
                        && Double.compare(info.getPrice().getPrice(), 0) > 0) {
                    cartButton.setVisibility(View.VISIBLE);
                    productView.setGot(true);
                    cartButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A result of 0 shows the add_cart_success toast, 1 shows add_to_max,
                            // and any other value shows add_cart_failed.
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
                    // INVISIBLE keeps the button's space, so the row layout does not shift between
                    // products.
                    cartButton.setVisibility(View.INVISIBLE);
                }

                // Synchro products get a live price request and, if a province is set, a stock
                // request. A true entry in mJDSyncPriceMap for the id skips both.
                if (productView.isSynchro()) {
                    if (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id)) {
                        // Primary price request. If it fails, onErrorResponse falls back to
                        // requestJDWebProductPrice, which handles the answer the same way.
                        mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice response) {
                                // Marks the id as done, so later binds of this product skip the
                                // requests.
                                mJDSyncPriceMap.put(id, true);
                                ProductSynchroInfo synchroInfo = productView.getInfo();
                                if (synchroInfo == null) {
                                    synchroInfo = new ProductSynchroInfo();
                                }
                                // Only an already cached price is updated, in place. With no
                                // cached price, null is put back and the id stays without a price.
                                ProductPrice price = mProductPriceMap.get(id);
                                if (price != null) {
                                    price.setPrice(response.getPrice());
                                    price.setMarketPrice(response.getMarketPrice());
                                }
                                synchroInfo.setPrice(price);
                                mProductPriceMap.put(id, price);
                                // The rows are rebound from the map instead of this row being
                                // written, because it may show another product by now. Both
                                // adapters read the same map.
                                mListAdapter.notifyDataSetChanged();
                                mGridAdapter.notifyDataSetChanged();
                                // Sends the fetched price back through requestSyncPrice; its
                                // success is only logged and its failure ignored.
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
                                // Fallback after the primary request fails. A second failure is
                                // ignored and the id stays unmarked, so a later bind tries both
                                // again.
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

                        // The stock check runs only when UserInfo holds a province id other than
                        // -1.
                        if (UserInfo.getInstance().getProvinceId() != -1) {
                            mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean response) {
                                    // A false answer is reported through requestSyncStock with 0;
                                    // a true answer sends nothing.
                                    if (!response) {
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
                }

                // Puts the product id and partner in the "id" and "from" extras. The listener is
                // replaced on every bind, so a recycled row opens the product it shows now.
                detailButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecommendProductsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Fills the price, sales and discount views from info. A null price empties the price view
         * and hides the discount, and a null stock empties the sales view.
         */
        private void setInfo(ProductSynchroInfo info) {
            // With no price, price, marketPrice and useUbit stay 0. The discount then comes out as
            // 0 and is hidden.
            ProductPrice productPrice = info.getPrice();
            float price = 0;
            float marketPrice = 0;
            int useUbit = 0;

            // Cleared first so that a recycled row shows nothing when no price is known.
            priceView.setText("");
            if (productPrice != null) {
                price = productPrice.getPrice();
                useUbit = productPrice.getUseUbit();
                // A money price applies when useUbit is 0 or less: a positive price is formatted,
                // and zero or less shows sold_out. Otherwise the score text gets useUbit / 100f;
                // for example, 250 gives 2.5 before formatInt.
                if (useUbit <= 0) {
                    if (Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                    } else {
                        priceView.setText(getString(R.string.sold_out));
                    }
                } else {
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit / 100f)));
                }

                marketPrice = productPrice.getMarketPrice();
            }

            // The sales text uses exchange_count for useUbit products and sales_count otherwise.
            // The useUbit read above is 0 when there is no price.
            salesView.setText("");
            ProductStock stock = info.getStock();
            if (stock != null) {
                if (useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }

            double dis = 0;

            // Guards the division: a market price of 0 or less gives a discount of 0. For example,
            // price 45 and market 60 give 45 / 60 * 10 = 7.5 before formatDouble.
            if (Double.compare(marketPrice, 0) <= 0) {
                dis = 0;
            } else {
                dis = ToolUtils.formatDouble(price / marketPrice * 10F);
            }

            // The discount is hidden when it is not a real reduction, that is 10 or more, 0, or a
            // negative value.
            if (dis >= 10 || dis <= 0) {
                discountView.setVisibility(View.INVISIBLE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(getString(R.string.product_discount, dis));
            }
        }
    }

    /**
     * Grid counterpart of ProductItem with the same binding and requests. It has no detail button,
     * so the image opens the detail screen instead.
     */
    private class GridProductItem extends RelativeLayout {
        private Context context;
        private ImageView imageView;
        private TextView titleView, salesView, discountView, priceView;
        private ImageButton cartButton;

        public GridProductItem(Context context) {
            super(context);

            this.context = context;
            initItemView();
        }

        /**
         * Leaves the child views unset; only the one-argument constructor inflates
         * product_grid_item.
         */
        public GridProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initItemView() {
            View v = LayoutInflater.from(context).inflate(R.layout.product_grid_item, this);
            imageView = (ImageView) v.findViewById(R.id.product_grid_image_view);
            titleView = (TextView) v.findViewById(R.id.product_grid_title_view);
            discountView = (TextView) v.findViewById(R.id.product_grid_discount_view);
            salesView = (TextView) v.findViewById(R.id.product_grid_sales_view);
            priceView = (TextView) v.findViewById(R.id.product_grid_price_view);
            cartButton = (ImageButton) v.findViewById(R.id.product_grid_cart_image_view);
        }

        /**
         * Binds against the same maps as the list rows, so a price fetched while a grid cell is
         * bound also updates the list rows.
         */
        public void setGridItemData(final ProductView productView) {
            if (productView != null) {
                final long id = productView.getProductId();
                final String from = productView.getFromPartner();

                // Clears the recycled cell's old image before the loader fills in the new one.
                imageView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);

                titleView.setText(productView.getTitle());

                ProductSynchroInfo info = productView.getInfo();
                if (info == null) {
                    info = new ProductSynchroInfo();
                }

                // Takes the cached price from the map, which may be null, as the list row does.
                info.setPrice(mProductPriceMap.get(id));
                productView.setInfo(info);
                setInfo(info);

                // Same cart rule as the list rows: a cached price above zero with useUbit 0 or
                // less. The map check keeps info.getPrice() from being null here.
                if (mProductPriceMap.get(id) != null && info.getPrice().getUseUbit() <= 0
                        && Double.compare(info.getPrice().getPrice(), 0) > 0) {
                    cartButton.setVisibility(View.VISIBLE);
                    productView.setGot(true);
                    cartButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                    cartButton.setVisibility(View.INVISIBLE);
                }

                if (productView.isSynchro()) {
                    // Shares mJDSyncPriceMap with the list rows, so a product synced in one mode
                    // is not requested again in the other.
                    if (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id)) {
                        mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice response) {
                                mJDSyncPriceMap.put(id, true);
                                ProductSynchroInfo synchroInfo = productView.getInfo();
                                if (synchroInfo == null) {
                                    synchroInfo = new ProductSynchroInfo();
                                }
                                // As in the list row, only an existing cached price is updated in
                                // place.
                                ProductPrice price = mProductPriceMap.get(id);
                                if (price != null) {
                                    price.setPrice(response.getPrice());
                                    price.setMarketPrice(response.getMarketPrice());
                                }
                                synchroInfo.setPrice(price);
                                mProductPriceMap.put(id, price);
                                // Rebinds the cells from the map, because this cell may show
                                // another product by now.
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
                                // Fallback after the primary request fails; a second failure
                                // leaves the id unmarked.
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

                        // Same province check and stock sync as the list row.
                        if (UserInfo.getInstance().getProvinceId() != -1) {
                            mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean response) {
                                    if (!response) {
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
                }

                // Set on every bind, so a recycled cell opens the product it shows now.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecommendProductsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Same rules as ProductItem.setInfo: a null price empties the price view and hides the
         * discount, and a null stock empties the sales view.
         */
        private void setInfo(ProductSynchroInfo info) {
            ProductPrice productPrice = info.getPrice();
            float price = 0;
            float marketPrice = 0;
            int useUbit = 0;

            // Cleared first so that a recycled cell shows nothing when no price is known.
            priceView.setText("");
            if (productPrice != null) {
                price = productPrice.getPrice();
                useUbit = productPrice.getUseUbit();
                if (useUbit <= 0) {
                    if (Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                    } else {
                        priceView.setText(getString(R.string.sold_out));
                    }
                } else {
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit / 100f)));
                }

                marketPrice = productPrice.getMarketPrice();
            }

            salesView.setText("");
            ProductStock stock = info.getStock();
            if (stock != null) {
                if (useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }

            double dis = 0;

            if (Double.compare(marketPrice, 0) <= 0) {
                dis = 0;
            } else {
                // For example, price 80 and market 100 give 8, which is shown; price 100 and
                // market 100 give 10, which is hidden below.
                dis = ToolUtils.formatDouble(price / marketPrice * 10F);
            }

            // Values of 10 or more and 0 or less are hidden, the same as in the list row.
            if (dis >= 10 || dis <= 0) {
                discountView.setVisibility(View.INVISIBLE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(getString(R.string.product_discount, dis));
            }
        }
    }

    /**
     * Holder for grid cells, kept in the cell's tag.
     */
    static class ViewHolder {
        GridProductItem item;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes TAG, the tag set on each request in this class, to
        // the cancel call.
        mBusinessRequest.cancel(TAG);
    }
}
