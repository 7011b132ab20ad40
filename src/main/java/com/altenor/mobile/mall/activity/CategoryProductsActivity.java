/*
 * Shows the products of one category as a paged list or grid and fills in their prices in the
 * background. onCreate reads the category from the intent, builds the views and sends the first
 * page request. Each footer pull then asks for page + 1 until totalPage is reached. Both page
 * listeners append to one shared mProductsList. For products with no cached price, they send one
 * comma-joined price request whose results go into mProductPriceMap and refresh both adapters.
 * Each bound row or cell copies the cached price into its ProductView and, for synchro products,
 * starts price and stock requests until mJDSyncPriceMap records a price response for that id; all
 * requests carry TAG so onDestroy can cancel them together.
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
 * 分类商品列表
 */
public class CategoryProductsActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate: the category name is read as a String and the id as an
     * int.
     */
    public static final String CATEGORY_NAME = "categoryName";
    public static final String CATEGORY_ID = "categoryId";

    /**
     * Set on every request this screen sends, so onDestroy can cancel them all with one call; also
     * used as the debug log tag.
     */
    public static final String TAG = "CategoryProductsActivity";

    /**
     * Last page number reported by the server; 0 means no page has loaded yet, and every request
     * asks for page + 1.
     */
    private int page = 0;
    /**
     * Page count from the last successful response. Starting at Integer.MAX_VALUE lets a footer
     * pull request a page before any count is known.
     */
    private int totalPage = Integer.MAX_VALUE;

    //分类名称,分类编号
    private String categoryName;
    /**
     * Read with a default of -1 when the extra is absent, and that value is passed to
     * requestCategoryProducts unchanged.
     */
    private int categoryId;

    private Context mContext;

    /**
     * false while the list container is shown, true while the grid is shown; the floating button
     * flips it and initView reads it for the starting visibility.
     */
    private boolean visibleFlag = false;

    private ImageButton mBackButton;
    private TextView mTitleText;
    private ImageButton mSearchButton;
    private TextView mProgressText;
    /**
     * Two pull-to-refresh containers, one around the list and one around the grid; only one is
     * visible at a time, and each pages through its own footer listener.
     */
    private PullToRefreshView mPullRefreshView;
    private ListView mProductsListView;
    private PullToRefreshView mGridPullRefreshView;
    private GridView mProductsGridView;
    private FloatingActionButton mFaButton;

    private WaitProgressDialog mLoading;
    private BusinessRequest mBusinessRequest;
    /**
     * Callback for category pages requested by the first load, the list footer and the reload
     * label.
     */
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mCategoryListListener;
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mGridCategoryListener;

    private ProductListAdapter mListAdapter;
    private ProductsGridAdapter mGridAdapter;
    /**
     * Products from every loaded page in arrival order; it is only ever appended to, and both
     * adapters read it, so switching views keeps all loaded items.
     */
    private List<ProductView> mProductsList;

    /**
     * Price cache keyed by product id, filled by the batch price requests and read each time a row
     * or cell binds.
     */
    private Map<Long, ProductPrice> mProductPriceMap;
    /**
     * Set to true for an id once a synchro price response has arrived, so later binds of that
     * product skip the price and stock requests.
     */
    private Map<Long, Boolean> mJDSyncPriceMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);

        Intent intent = getIntent();
        if (intent != null) {
            categoryName = getIntent().getStringExtra(CATEGORY_NAME);
            // -1 is the fallback id when the caller passed no category id.
            categoryId = getIntent().getIntExtra(CATEGORY_ID, -1);
        }

        mContext = this;
        // Shared request helper; every call below returns a request that is then tagged with TAG.
        mBusinessRequest = BusinessRequest.getInstance();

        mProductsList = new ArrayList<ProductView>();
        mLoading = new WaitProgressDialog(this);

        mProductPriceMap = new HashMap<>();
        mJDSyncPriceMap = new HashMap<>();

        // Order matters: initData sets the title and attaches adapters to views that initView
        // looked up, and initEvent adds listeners to those same views.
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
        // The label serves as both empty-state text and tap-to-reload prompt; it stays hidden
        // until a response decides which message applies.
        mProgressText.setVisibility(View.GONE);

        mGridPullRefreshView = (PullToRefreshView) findViewById(R.id.products_grid_pull_refresh_view);
        mProductsGridView = (GridView) findViewById(R.id.products_grid_view);

        mFaButton = (FloatingActionButton) findViewById(R.id.products_list_fab);
        // Starts with the grid icon to match the list being shown first; the click handler swaps
        // the icon on each toggle.
        mFaButton.setImageResource(R.drawable.products_grid_icon);

        // visibleFlag is still false on a fresh create, so this takes the list branch.
        if (visibleFlag) {
            mPullRefreshView.setVisibility(View.GONE);
            mGridPullRefreshView.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshView.setVisibility(View.VISIBLE);
            mGridPullRefreshView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mTitleText.setText(categoryName);

        mCategoryListListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                // Runs on success and on failure, closing the dialog and ending the footer
                // animation so the footer can be pulled again.
                mLoading.dismiss();
                mPullRefreshView.onFooterRefreshComplete();

                // A non-success status only shows the server's message; page, totalPage and the
                // product list stay as they were.
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mProgressText.setVisibility(View.GONE);
                    // page and totalPage are taken from the server instead of being counted
                    // locally, so the next request asks for response.getPage() + 1.
                    page = response.getPage();
                    totalPage = response.getTotalPage();
                    List<ProductView> productViewList = response.getPageData();
                    // A total of zero means the category is empty; the label shows the no-data
                    // text and is disabled so tapping it does not reload.
                    if (response.getTotalCount() == 0) {
                        mProgressText.setVisibility(View.VISIBLE);
                        mProgressText.setText(R.string.network_data_null);
                        mProgressText.setEnabled(false);
                    }

                    // A null or empty page adds nothing and sends no price request.
                    if (productViewList != null && productViewList.size() > 0) {
                        mProductsList.addAll(productViewList);
                        // Both adapters are notified because they share mProductsList, even though
                        // only one of them is visible.
                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();

                        // request prices only for products not priced yet
                        String ids = "";
                        // Collects the ids on this page that have no cached price. For ids 11, 12
                        // and 13 with 12 already cached, ids becomes "11,13," before trimming.
                        for (ProductView productView : productViewList) {
                            ProductPrice productPrice = mProductPriceMap.get(productView.getProductId());
                            if (productPrice == null) {
                                ids += productView.getProductId();
                                ids += ",";
                            }
                        }
                        // Empty when every product on the page is already priced, and then no
                        // request is sent.
                        if (!TextUtils.isEmpty(ids)) {
                            // Drops the trailing comma, so "11,13," becomes "11,13".
                            ids = ids.substring(0, ids.length() - 1);
                            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {

                                @Override
                                public void onResponse(ProductPriceListEntity response) {
                                    // Each returned price is stored under its own product id;
                                    // products missing from the reply stay uncached. Rows and
                                    // cells pick up the new prices when the adapters rebind them.
                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        List<ProductPrice> priceList = response.getPriceList();
                                        // An empty price list skips the redraw, since nothing in
                                        // the cache changed.
                                        if (priceList.size() > 0) {
                                            for (ProductPrice productPrice : priceList) {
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
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.dismiss();
                mPullRefreshView.onFooterRefreshComplete();
                // Picks the toast by Volley error subclass; any other subclass falls through to
                // the generic network error text.
                if (error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if (error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if (error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
                // Only before any page has loaded does the label become an enabled tap-to-reload
                // prompt; once items are shown, a failed next-page pull just shows the toast.
                if (page < 1) {
                    mProgressText.setVisibility(View.VISIBLE);
                    mProgressText.setText(R.string.click_to_reload);
                    mProgressText.setEnabled(true);
                }
            }
        };
        // Same as the list listener, except it ends the grid footer. Both listeners append to
        // the same mProductsList.
        mGridCategoryListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                mLoading.dismiss();
                // Ends the grid footer, the view whose pull sent this request.
                mGridPullRefreshView.onFooterRefreshComplete();

                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mProgressText.setVisibility(View.GONE);
                    page = response.getPage();
                    totalPage = response.getTotalPage();
                    List<ProductView> productViewList = response.getPageData();
                    if (response.getTotalCount() == 0) {
                        mProgressText.setVisibility(View.VISIBLE);
                        mProgressText.setText(R.string.network_data_null);
                        mProgressText.setEnabled(false);
                    }

                    if (productViewList != null && productViewList.size() > 0) {
                        mProductsList.addAll(productViewList);
                        // Order of the two notifications does not matter; each adapter reads the
                        // same list.
                        mGridAdapter.notifyDataSetChanged();
                        mListAdapter.notifyDataSetChanged();

                        // request prices only for products not priced yet
                        String ids = "";
                        for (ProductView productView : productViewList) {
                            ProductPrice productPrice = mProductPriceMap.get(productView.getProductId());
                            if (productPrice == null) {
                                ids += productView.getProductId();
                                ids += ",";
                            }
                        }
                        if (!TextUtils.isEmpty(ids)) {
                            ids = ids.substring(0, ids.length() - 1);
                            mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {

                                @Override
                                public void onResponse(ProductPriceListEntity response) {
                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        List<ProductPrice> priceList = response.getPriceList();
                                        if (priceList.size() > 0) {
                                            for (ProductPrice productPrice : priceList) {
                                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                            }

                                            // Same cache update as the list listener, so a price
                                            // fetched while the grid is shown is also ready for
                                            // list rows.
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
                // Same reload rule as the list listener; the label's click handler always requests
                // through the list listener.
                if (page < 1) {
                    mProgressText.setVisibility(View.VISIBLE);
                    mProgressText.setText(R.string.click_to_reload);
                    mProgressText.setEnabled(true);
                }
            }
        };

        // The first request asks for page 1 because page is still 0; the 0 and the empty string
        // are passed through to requestCategoryProducts unchanged.
        mLoading.show();
        mBusinessRequest.requestCategoryProducts(categoryId, 0, page + 1,
                "", mCategoryListListener).setTag(TAG);

        // Both adapters read mProductsList, which stays empty until the first page response
        // arrives.
        mListAdapter = new ProductListAdapter();
        mProductsListView.setAdapter(mListAdapter);

        mGridAdapter = new ProductsGridAdapter();
        mProductsGridView.setAdapter(mGridAdapter);

        // Pull-down is turned off, so only the footer loads data; there is no refresh from the
        // top.
        mPullRefreshView.setEnablePullDown(false);
        mPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // More pages remain while page < totalPage. With totalPage 3 and page 3, the
                // footer shows the no-more-data text and ends its animation instead of sending a
                // request.
                if (page < totalPage) {
                    mBusinessRequest.requestCategoryProducts(categoryId, 0,
                            page + 1, "", mCategoryListListener).setTag(TAG);
                } else {
                    mPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mPullRefreshView.onFooterRefreshComplete();
                }
            }
        });

        mGridPullRefreshView.setEnablePullDown(false);
        mGridPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Same paging rule as the list footer, but the response goes to the grid listener
                // so the grid footer is the one completed.
                if (page < totalPage) {
                    mBusinessRequest.requestCategoryProducts(categoryId, 0,
                            page + 1, "", mGridCategoryListener).setTag(TAG);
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
                // Back button only finishes the screen; onDestroy then cancels whatever is still
                // pending.
                finish();
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryProductsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        mProgressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks arrive only while the label is enabled, which is the reload state. page
                // is still 0 after a failed first load, so this asks for page 1, and no loading
                // dialog is shown for it.
                mBusinessRequest.requestCategoryProducts(categoryId, 0,
                        page + 1, "", mCategoryListListener).setTag(TAG);

            }
        });

        // toggle between list and grid display
        mFaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps which container is visible and the button icon; nothing is reloaded
                // because both adapters already hold the same items.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with TAG, which covers every request this screen sends,
        // including those started from rows and cells.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * Grid adapter over mProductsList that recycles GridProductItem cells through a ViewHolder
     * stored in each cell's tag.
     */
    private class ProductsGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProductsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return position < mProductsList.size() ? mProductsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position is the id; items are only appended, so a position keeps the same
            // product.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is built only when there is none to recycle; a recycled cell already
            // carries its holder in the tag.
            if (convertView == null) {
                convertView = new GridProductItem(mContext);
                holder = new ViewHolder();

                holder.item = (GridProductItem) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebinding overwrites everything set for the previous product, including shownId,
            // which pending price callbacks compare against.
            holder.item.setGridItemData(mProductsList.get(position));
            return convertView;
        }

    }

    /**
     * Stored as a cell's tag; its item is the same object as the cell view itself.
     */
    static class ViewHolder {
        GridProductItem item;
    }

    /**
     * Grid cell that binds one ProductView and redraws its own price views when asynchronous price
     * results come back.
     */
    private class GridProductItem extends RelativeLayout {

        private Context context;

        private ImageView imageView;
        private TextView titleView;
        private TextView uBitView;
        private TextView priceView;
        private TextView marketPriceView;
        private TextView salesView;
        /**
         * Id of the product this cell currently shows; callbacks started for an earlier product
         * compare against it and skip drawing if the cell now shows another product.
         */
        private long shownId;

        public GridProductItem(Context context) {
            super(context);
            this.context = context;
            initItemView();
        }

        /**
         * This constructor does not call initItemView, so the child views stay null; the adapter
         * uses only the one-argument constructor.
         */
        public GridProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initItemView() {
            // Inflates into this layout itself, so the inflated views become children of the cell
            // and are found through v.
            View v = LayoutInflater.from(context).inflate(R.layout.view_products_item, this);

            imageView = (ImageView) v.findViewById(R.id.product_grid_image_view);
            titleView = (TextView) v.findViewById(R.id.product_grid_title_view);
            uBitView = (TextView) v.findViewById(R.id.product_grid_ubit_view);
            salesView = (TextView) v.findViewById(R.id.product_grid_sales_view);
            priceView = (TextView) v.findViewById(R.id.product_grid_price_view);
            marketPriceView = (TextView) v.findViewById(R.id.product_grid_market_price_view);
        }

        /**
         * Binds image, title and cached price, then starts the background requests for synchro
         * products, then sets the image click. A null product does nothing and leaves the old
         * content.
         */
        public void setGridItemData(final ProductView productView) {
            if (productView != null) {
                final long id = productView.getProductId();
                final String from = productView.getFromPartner();
                // Set before any request starts, so the callbacks can tell whether the cell still
                // shows this product.
                shownId = id;

                // Clears the old image first so a recycled cell does not keep showing the previous
                // product while the loader fetches the new one.
                imageView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
                titleView.setText(productView.getTitle());

                ProductSynchroInfo productSynchroInfo = productView.getInfo();
                if (productSynchroInfo == null) {
                    // A product without info gets a new one, which is stored back on the product
                    // below so later callbacks read the same object.
                    productSynchroInfo = new ProductSynchroInfo();
                }
                // Puts the cached price into the product's info. It may be null if the price
                // request has not returned, and setInfo then empties the price text.
                ProductPrice productPrice = mProductPriceMap.get(id);
                productSynchroInfo.setPrice(productPrice);
                productView.setInfo(productSynchroInfo);

                setInfo(productSynchroInfo);


                // The first check makes getPrice() non-null for the other two. The product is
                // marked as got only for a cached money price above 0; a points price or a zero
                // price leaves the flag as it was.
                if ((mProductPriceMap.get(id) != null) && (productSynchroInfo.getPrice().getUseUbit() <= 0) && (Double.compare(productSynchroInfo.getPrice().getPrice(), 0) > 0)) {
                    productView.setGot(true);
                }
                //从京东获取数据
                if (productView.isSynchro()) {
                    // Requests run while the flag is absent or false. It is set only when a price
                    // response arrives, so binding the same product again before then starts
                    // another set of requests.
                    if (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id)) {
                        // Tries requestJDProductPrice first; on error it falls back to
                        // requestJDWebProductPrice, whose success path does the same work.
                        mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice price) {
                                // Marks the id as synced so later binds of this product skip these
                                // requests.
                                mJDSyncPriceMap.put(id, true);
                                ProductSynchroInfo productSynchroInfo = productView.getInfo();
                                if (productSynchroInfo == null) {
                                    productSynchroInfo = new ProductSynchroInfo();
                                }
                                ProductPrice productPrice = mProductPriceMap.get(id);
                                // Only updates the price and market price of an existing cache
                                // entry. If the id has no cached price, productPrice stays null
                                // and setInfo empties the price section.
                                if (productPrice != null) {
                                    productPrice.setPrice(price.getPrice());
                                    productPrice.setMarketPrice(price.getMarketPrice());
                                }
                                productSynchroInfo.setPrice(productPrice);
                                mProductPriceMap.put(id, productPrice);
                                // Updates this cell directly instead of notifying the adapter,
                                // unless it has been recycled for another product by then.
                                if (shownId == id) {
                                    setInfo(productSynchroInfo);
                                }

                                // Reports the fetched price object itself, not the merged cache
                                // entry, through requestSyncPrice; the result is only logged.
                                List<ProductPrice> list = new ArrayList<>();
                                list.add(price);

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
                                // Fallback price source, tried only after the first request fails;
                                // if it also fails, the flag stays unset and the next bind tries
                                // both again.
                                mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                                    @Override
                                    public void onResponse(ProductPrice price) {
                                        // From here on this success path does the same as the
                                        // primary one, apart from the log text.
                                        mJDSyncPriceMap.put(id, true);
                                        ProductSynchroInfo productSynchroInfo = productView.getInfo();
                                        if (productSynchroInfo == null) {
                                            productSynchroInfo = new ProductSynchroInfo();
                                        }
                                        ProductPrice productPrice = mProductPriceMap.get(id);
                                        if (productPrice != null) {
                                            productPrice.setPrice(price.getPrice());
                                            productPrice.setMarketPrice(price.getMarketPrice());
                                        }
                                        productSynchroInfo.setPrice(productPrice);
                                        mProductPriceMap.put(id, productPrice);
                                        if (shownId == id) {
                                            setInfo(productSynchroInfo);
                                        }

                                        List<ProductPrice> list = new ArrayList<>();
                                        list.add(price);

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

                        // Stock is checked only when the user's province id is something other
                        // than -1.
                        if (UserInfo.getInstance().getProvinceId() != -1) {
                            mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean stock) {
                                    // Only a false stock answer is reported, through
                                    // requestSyncStock with 0; a true answer sends nothing.
                                    if (!stock) {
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

                // The listener is replaced on every bind, so a click opens the product the cell
                // shows now, passing its id and partner under "id" and "from".
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CategoryProductsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", from);
                        CategoryProductsActivity.this.startActivity(intent);
                    }
                });
            }
        }

        /**
         * Fills the price, reward, market price and sales views from the info. The price part is
         * emptied when there is no price, and the sales part is skipped when there is no stock.
         */
        private void setInfo(ProductSynchroInfo productSynchroInfo) {
            // Stays 0 when there is no price, so the sales branch below then uses the sales
            // wording.
            int useUbit = 0;
            ProductPrice price = productSynchroInfo.getPrice();
            if (price != null) {
                float newPrice = price.getPrice();
                useUbit = price.getUseUbit();
                // Three cases: useUbit above 0 shows a points price; otherwise a price above 0
                // shows the money price and a reward line; otherwise the sold-out text.
                if (useUbit <= 0) {
                    if (Double.compare(newPrice, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(newPrice)));
                        uBitView.setVisibility(View.VISIBLE);
                        float ubitRate = UserInfo.getInstance().getUbitRate();
                        // The reward is the user's rate times the price; with a rate of 0.1 and a
                        // price of 25.0, 2.5 is passed to formatInt.
                        uBitView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(ubitRate * newPrice)));
                    } else {
                        uBitView.setVisibility(View.GONE);
                        priceView.setText(getString(R.string.sold_out));
                    }
                } else {
                    uBitView.setVisibility(View.GONE);
                    // useUbit is divided by 100 before formatting, so 1500 is shown from 15.0.
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit / 100.00f)));
                }

                float marketPrice = price.getMarketPrice();
                // Whenever a price exists, the market price is drawn struck through over its whole
                // text, even when it is 0.
                SpannableString spannableString = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                spannableString.setSpan(strikethroughSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketPriceView.setText(spannableString);
            } else {
                uBitView.setVisibility(View.GONE);
                priceView.setText(null);
                marketPriceView.setText(null);
            }

            ProductStock productStock = productSynchroInfo.getStock();
            if (productStock != null) {
                // Sales wording depends on useUbit: the exchange count for points products, the
                // sales count otherwise.
                if (useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, productStock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, productStock.getSalesNum()));
                }
            }
        }
    }

    /**
     * List adapter over the same mProductsList; it recycles rows by casting convertView directly,
     * with no holder.
     */
    private class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProductsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Throws for an out-of-range position, unlike the grid adapter's getItem.
            return mProductsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, as in the grid adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every convertView this adapter receives is one it created, so the cast below
                // holds.
                convertView = new ProductItem(mContext);
            }
            ProductItem productItem = (ProductItem) convertView;
            ProductView productView = mProductsList.get(position);
            productItem.setItemData(productView);

            return convertView;
        }
    }

    /**
     * List row showing one product with a discount badge, cart button and detail button; it
     * redraws its own price views when asynchronous price results arrive.
     */
    private class ProductItem extends RelativeLayout {

        private Context context;

        private ImageView imageView;
        private TextView titleView;
        private TextView salesView;
        private TextView discountView;
        private TextView priceView;
        private ImageButton cartButton;
        private Button detailButton;
        private TextView uBitView;
        /**
         * Product id currently bound; price callbacks check it before redrawing this row.
         */
        private long shownId;

        public ProductItem(Context context) {
            super(context);
            this.context = context;
            initItem();
        }

        /**
         * Skips initItem, so the child views stay null; the adapter uses only the one-argument
         * constructor.
         */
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
            // The view with the market price id holds the reward text in this row; no market price
            // text is drawn here.
            uBitView = (TextView) v.findViewById(R.id.product_item_market_price_view);
            cartButton = (ImageButton) v.findViewById(R.id.product_item_cart_image_view);
            detailButton = (Button) v.findViewById(R.id.product_item_go_detail);
        }

        /**
         * Besides price and sales text, works out a discount from price and market price. The
         * locals start at 0, so a missing price yields no discount badge.
         */
        private void setInfo(ProductSynchroInfo productSynchroInfo) {
            int useUbit = 0;
            float price = 0;
            double dis = 0;
            float marketPrice = 0;
            ProductPrice productPrice = productSynchroInfo.getPrice();
            if (productPrice != null) {
                price = productPrice.getPrice();
                useUbit = productPrice.getUseUbit();
                // Hidden first and shown again only in the money-price case, so a recycled row
                // drops an earlier reward line.
                uBitView.setVisibility(View.GONE);
                if (useUbit <= 0) {
                    if (Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                        // The reward label is restyled on each bind with the blue rounded
                        // background, dp_3 padding on all sides and white text.
                        uBitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_blue_bg));
                        int padding = getResources().getDimensionPixelSize(R.dimen.dp_3);
                        uBitView.setPadding(padding, padding, padding, padding);
                        uBitView.setTextColor(getResources().getColor(R.color.white));
                        float ubitRate = UserInfo.getInstance().getUbitRate();
                        // Same reward formula as the grid cell: user rate times price.
                        uBitView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(ubitRate * price)));
                        uBitView.setVisibility(View.VISIBLE);
                    } else {
                        priceView.setText(getString(R.string.sold_out));
                    }
                } else {
                    // Points price, with useUbit divided by 100 as in the grid cell; the reward
                    // label stays hidden.
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit / 100.00f)));
                }

                // Read only to feed the discount below; this row does not display the market price
                // itself.
                marketPrice = productPrice.getMarketPrice();
            } else {
                uBitView.setVisibility(View.GONE);
                priceView.setText(null);
            }
            ProductStock stock = productSynchroInfo.getStock();
            if (stock != null) {
                // Exchange wording for points products, sales wording otherwise; with no stock the
                // sales text is not touched.
                if (useUbit <= 0) {
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }
            // discount as a fraction of ten
            if (Double.compare(marketPrice, 0) <= 0) {
                dis = 0;
            } else {
                // For a price of 45 and a market price of 60, 45 / 60 * 10 = 7.5 is passed to
                // formatDouble.
                dis = ToolUtils.formatDouble((price / marketPrice) * 10.0f);
            }
            // No badge when the result is 10 or more, meaning the price is not below the market
            // price, or 0 or less; INVISIBLE keeps the badge's space, so the row layout does not
            // shift.
            if ((dis >= 10) || (dis <= 0)) {
                //设置为不可见
                discountView.setVisibility(INVISIBLE);
            } else {
                discountView.setVisibility(VISIBLE);
                discountView.setText(getString(R.string.product_discount, dis));
            }
        }

        /**
         * Same binding steps as the grid cell, plus the cart button, and the detail screen opens
         * from a button instead of the image.
         */
        private void setItemData(final ProductView productView) {
            if (productView != null) {
                final long id = productView.getProductId();
                final String from = productView.getFromPartner();
                shownId = id;

                imageView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
                titleView.setText(productView.getTitle());

                ProductSynchroInfo productSynchroInfo = productView.getInfo();
                if (productSynchroInfo == null) {
                    productSynchroInfo = new ProductSynchroInfo();
                }
                // A null here means no cached price yet, and setInfo then empties the price views.
                ProductPrice productPrice = mProductPriceMap.get(id);
                productSynchroInfo.setPrice(productPrice);
                productView.setInfo(productSynchroInfo);

                setInfo(productSynchroInfo);

                // Cart is offered only for a cached price that is not a points price and is above
                // 0; otherwise the button is hidden but keeps its space.
                if ((mProductPriceMap.get(id) != null) && (productSynchroInfo.getPrice().getUseUbit() <= 0) && (Double.compare(productSynchroInfo.getPrice().getPrice(), 0) > 0)) {
                    cartButton.setVisibility(VISIBLE);
                    productView.setGot(true);

                    // A new listener per bind captures this productView, so a recycled row adds
                    // the product it now shows.
                    cartButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 添加到购物车
                            int code = CartGoodsMap.getInstance().addProductView(productView);
                            // Result codes from CartGoodsMap.addProductView: 0 gets the success
                            // toast, 1 the maximum-reached toast, anything else the failure toast.
                            if (code == 0) {
                                CustomToast.makeText(context, R.string.add_cart_success).show();
                            } else if (code == 1) {
                                CustomToast.makeText(context, R.string.add_to_max).show();
                            } else {
                                CustomToast.makeText(context, R.string.add_cart_failed).show();
                            }
                        }
                    });
                } else {
                    cartButton.setVisibility(INVISIBLE);
                }
                //从京东获取数据
                if (productView.isSynchro()) {
                    if (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id)) {
                        // Same price flow as the grid cell: primary request, fallback on error,
                        // then the fetched price is reported through requestSyncPrice.
                        mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice price) {
                                // Marks the id as synced, which stops both the list and the grid
                                // from requesting it again.
                                mJDSyncPriceMap.put(id, true);
                                ProductSynchroInfo productSynchroInfo = productView.getInfo();
                                if (productSynchroInfo == null) {
                                    productSynchroInfo = new ProductSynchroInfo();
                                }
                                ProductPrice productPrice = mProductPriceMap.get(id);
                                if (productPrice != null) {
                                    productPrice.setPrice(price.getPrice());
                                    productPrice.setMarketPrice(price.getMarketPrice());
                                }
                                productSynchroInfo.setPrice(productPrice);
                                mProductPriceMap.put(id, productPrice);
                                // Redraws only this row's views, while it still shows this
                                // product. No adapter notify happens, so other views of the same
                                // product refresh only on their next bind.
                                if (shownId == id) {
                                    setInfo(productSynchroInfo);
                                }

                                // The fetched price, not the cache entry, is what gets reported;
                                // the report's result is only logged.
                                List<ProductPrice> list = new ArrayList<>();
                                list.add(price);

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
                                // Fallback source; if it also fails, the synced flag stays unset,
                                // so the next bind of this product tries again.
                                mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                                    @Override
                                    public void onResponse(ProductPrice price) {
                                        mJDSyncPriceMap.put(id, true);
                                        ProductSynchroInfo productSynchroInfo = productView.getInfo();
                                        if (productSynchroInfo == null) {
                                            productSynchroInfo = new ProductSynchroInfo();
                                        }
                                        ProductPrice productPrice = mProductPriceMap.get(id);
                                        if (productPrice != null) {
                                            productPrice.setPrice(price.getPrice());
                                            productPrice.setMarketPrice(price.getMarketPrice());
                                        }
                                        productSynchroInfo.setPrice(productPrice);
                                        mProductPriceMap.put(id, productPrice);
                                        if (shownId == id) {
                                            setInfo(productSynchroInfo);
                                        }

                                        List<ProductPrice> list = new ArrayList<>();
                                        list.add(price);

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

                        // Stock is checked only for users whose province id is not -1, and a false
                        // answer is reported through requestSyncStock with 0.
                        if (UserInfo.getInstance().getProvinceId() != -1) {
                            mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean stock) {
                                    if (!stock) {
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

                // Replaced on every bind, so the button opens the detail screen for the product
                // this row shows now, passing its id and partner.
                detailButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CategoryProductsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", from);
                        CategoryProductsActivity.this.startActivity(intent);
                    }
                });
            }
        }
    }
}
