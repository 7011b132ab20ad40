/*
 * Implements a product search screen that loads result pages and shows each product's price as it
 * arrives. A search sends page 1 through BusinessRequest with the shared mSearchListener. That
 * listener replaces or extends mProductsList, updates the page counters and refreshes the adapter.
 * Pulling the footer asks for the next page while page is below totalPage. Each row (ProductItem)
 * turns a SkuDocument into a ProductView cached in mProductViewMap by product id, then starts
 * price requests, plus partner price and stock requests for synchro products. Their callbacks
 * update the cache, and update the row only while its shownId still matches. Every request is
 * tagged with TAG so that onDestroy can cancel them all together.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.altenor.mobile.mall.request.data.SkuDocument;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.request.data.entity.SearchQueryEntity;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.PullToRefreshView;
import com.altenor.mobile.mall.view.common.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {
    /**
     * The tag is set on every request this screen starts, including the row-level ones, so a
     * single cancel(TAG) call in onDestroy covers all of them.
     */
    public static String TAG = "SearchActivity";

    private Context mContext;

    private BusinessRequest mBusinessRequest;

    private ImageButton mBackButton;        // 后退按钮
    private EditText mSearchEdit;           // 搜索输入框
    private Button mSearchButton;           // 搜索

    private PullToRefreshView mPullRefreshView; // 列表刷新视图控件
    private ListView mProductsListView;         // 商品列表视图控件
    private TextView mProgressText;             // 进度状态文字

    private ProductListAdapter mListAdapter;       // 适配器

    private List<SkuDocument> mProductsList;       // 商品列表数据

    private SofaRequest.SofaResponseListener<SearchQueryEntity> mSearchListener;

    /**
     * Holds the page number the server last reported as current, not a page that was asked for. It
     * stays 0 until the first successful response.
     */
    private int page;               // 加载页
    /**
     * Starts at Integer.MAX_VALUE so that the page < totalPage check lets a footer pull through
     * before any response has set the real count.
     */
    private int totalPage = Integer.MAX_VALUE;     // 总页数

    /**
     * Cache of rows by product id, shared by every ProductItem and every async callback. Price
     * data fetched for a product stays here for later bindings and later searches, because the
     * list reset does not clear it.
     */
    private Map<Long, ProductView> mProductViewMap; // 存储请求数据的Map

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        mProductsList = new ArrayList<SkuDocument>();
        mProductViewMap = new HashMap<Long, ProductView>();

        initView();
        initData();
        initEvent();
    }

    /**
     * Looks up the views, turns off pull-down so only the footer (load more) gesture triggers a
     * request, and gives the search box focus with a delayed keyboard.
     */
    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.products_list_top_back_button);
        mSearchEdit = (EditText) findViewById(R.id.products_list_top_search_edit_text);
        mSearchButton = (Button) findViewById(R.id.products_list_top_search_button);

        mPullRefreshView = (PullToRefreshView) findViewById(R.id.products_pull_refresh_view);
        mPullRefreshView.setEnablePullDown(false); // 设置不能下拉刷新

        mProductsListView = (ListView) findViewById(R.id.products_list_view);
        mProgressText = (TextView) findViewById(R.id.products_list_progress_view);

        //强制获取焦点
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();

        // 延时打开键盘
        Timer timer = new Timer();
        // The TimerTask runs on the timer's own thread 1000 ms after setup and asks the input
        // method service to show the keyboard for the focused search box.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mSearchEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSearchEdit, 0);
            }
        }, 1000);
    }

    // 初始化数据
    private void initData() {
        // The adapter is attached while mProductsList is still empty. Later changes appear only
        // after notifyDataSetChanged is called.
        mListAdapter = new ProductListAdapter();
        mProductsListView.setAdapter(mListAdapter);

        // A single listener instance serves every search request: the button, the footer and the
        // retry text. The page number in the response therefore decides whether results replace or
        // extend the list.
        mSearchListener = new SofaRequest.SofaResponseListener<SearchQueryEntity>() {

            @Override
            public void onResponse(SearchQueryEntity response) {

                // The footer refresh is completed on both the success and the error path, so the
                // footer never stays in its loading state after a reply.
                mPullRefreshView.onFooterRefreshComplete(); // 完成上拉刷新

                // A non-success status only shows the server message. The list, page and totalPage
                // keep their previous values.
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mProgressText.setVisibility(View.GONE);
                    // 更新页数和总页数
                    page = response.getCurrentPage();
                    totalPage = response.getPages();

                    List<SkuDocument> viewList = response.getSkuInfoList();
                    // The first page replaces the list; later pages are appended to it.
                    if (page == 1) mProductsList.clear();

                    // An empty or null result shows the "no data" text over an emptied list.
                    if (viewList != null && viewList.size() > 0) {
                        // For page 2 or later the new items are added after the existing ones. An
                        // empty later page leaves earlier results in place but still shows the
                        // no-data text.
                        mProductsList.addAll(viewList);
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        mListAdapter.notifyDataSetChanged();
                        mProgressText.setVisibility(View.VISIBLE);
                        mProgressText.setText(getString(R.string.search_data_null));
                    }
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mPullRefreshView.onFooterRefreshComplete(); // 完成上拉刷新
                mProgressText.setVisibility(View.VISIBLE);
                mProgressText.setText(getString(R.string.click_to_reload));

                if (error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show(); // 数据解析失败
                } else if (error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show(); // 网络无连接
                } else if (error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show(); // 网络超时，请稍候
                }
            }
        };
    }

    // 初始化监听事件
    private void initEvent() {
        // 搜索编辑框的 内容 变化事件
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search icon is shown only while the box is empty and is removed as soon as
                // text is typed.
                if (mSearchEdit.getText().toString() == null || mSearchEdit.getText().toString().length() == 0) {
                    // 显示搜索图标
                    Drawable drawable = getResources().getDrawable(R.drawable.search_icon_black);
                    // Bounds must be set explicitly because setCompoundDrawables, unlike its
                    // WithIntrinsicBounds variant, draws a drawable with empty bounds as nothing.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mSearchEdit.setCompoundDrawables(drawable, null, null, null);
                } else {
                    mSearchEdit.setCompoundDrawables(null, null, null, null);
                }
            }
        });


        // 后退
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 搜索
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before the text check, so tapping search with an empty
                // box still closes it.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);

                // Empty text sends no request. Otherwise the search always starts at page 1, which
                // makes the listener clear the old results.
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    int currentPage = 1;
                    mBusinessRequest.requestSearch(mSearchEdit.getText().toString(),
                            currentPage,
                            mSearchListener).setTag(TAG);
                }
            }
        });

        // 设置加载Footer监听事件
        mPullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Requests the page after the one the server last reported as current.
                if (page < totalPage) {
                    // The keyword is read from the edit box at pull time rather than saved from
                    // the last search, so the request uses whatever the box holds now.
                    mBusinessRequest.requestSearch(mSearchEdit.getText().toString(), page + 1, mSearchListener).setTag(TAG);
                } else {
                    // No request is sent here, so the refresh is completed directly; otherwise
                    // nothing would ever end the footer's loading state.
                    mPullRefreshView.setFooterText(getString(R.string.mo_more_data));
                    mPullRefreshView.onFooterRefreshComplete(); // 完成上拉刷新
                }
            }
        });

        // 设置ListView的子项点击
        mProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mProgressText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the status text repeats the search from page 1 with the box's current
                // text, covering both the error and the no-data cases.
                mBusinessRequest.requestSearch(mSearchEdit.getText().toString(), 1, mSearchListener).setTag(TAG);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver callbacks for cancelled requests, so pending search, price and
        // stock replies stop touching this activity's views once it is destroyed.
        mBusinessRequest.cancel(TAG);
    }

    // ==== The Following are the Inner Classes ==== //

    /**
     * 定义列表商品列表数据适配器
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
            // ListView hands back used rows as convertView. A recycled ProductItem is rebound to a
            // different document, which is why each row tracks shownId for its async callbacks.
            SkuDocument document = (SkuDocument) getItem(position);
            if (convertView == null) {
                convertView = new ProductItem(mContext);
            }
            ((ProductItem) convertView).setItemData(document);
            return convertView;
        }
    }

    /**
     * 定义商品列表中的一项
     */

    private class ProductItem extends RelativeLayout {
        private Context context;                    // 上下文
        private ImageView imageView;                // 商品图片
        private TextView titleView;                 // 标题
        private TextView salesView;                 // 销量
        private TextView discountView;              // 折扣
        private TextView priceView;                 // 价格 或 积分换算
        private TextView uBitView;                  // uBit显示
        private ImageButton cartButton;             // 购物按钮
        private Button detailButton;
        /**
         * Set on every binding. Price callbacks compare their captured id with it and skip view
         * updates when the row has since been rebound.
         */
        private long shownId;                       // 当前显示的商品id

        public ProductItem(Context context) {
            super(context);

            this.context = context;
            initItem();
        }

        /**
         * Only the one-argument constructor inflates the layout and fills the view fields, and
         * getView uses only that one.
         */
        public ProductItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // 初始化控件
        private void initItem() {
            // Inflating with this as root attaches the layout's children to this RelativeLayout,
            // so the row is usable as a list item without wrapping.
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

        // 设置商品信息
        private void setInfo(ProductSynchroInfo info) {
            // Fills price, sales and discount from the info. Without a price object, price and
            // marketPrice stay 0, priceView is left unchanged and the discount shows 0.
            ProductPrice productPrice = info.getPrice();
            float price = 0;
            float marketPrice = 0;
            int useUbit = 0;

            // 设置价格和市场价
            if (productPrice != null) {
                price = productPrice.getPrice();
                useUbit = productPrice.getUseUbit();
                // uBitView is hidden first and shown again only in the currency branch, so
                // points-priced products never keep a rebate badge from an earlier binding.
                uBitView.setVisibility(View.GONE);
                // A useUbit of 0 or less means a currency price with a rebate of ubitRate times
                // price. Example: price 50 and rate 2 give formatInt(100). A positive useUbit is
                // shown divided by 100, so 2500 gives 25.
                if (useUbit <= 0) {
                    priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                    uBitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_blue_bg));
                    int padding = getResources().getDimensionPixelSize(R.dimen.dp_3);
                    uBitView.setPadding(padding, padding, padding, padding);
                    uBitView.setTextColor(getResources().getColor(R.color.white));
                    uBitView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(UserInfo.getInstance().getUbitRate() * price)));
                    uBitView.setVisibility(View.VISIBLE);
                } else {
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit / 100f)));
                }
                marketPrice = productPrice.getMarketPrice();
            }

            ProductStock stock = info.getStock();
            if (stock != null) {
                if (useUbit <= 0) {
                    // The same sales count goes into one of two strings, chosen by the useUbit
                    // value read above (0 when there is no price object).
                    salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
                } else {
                    salesView.setText(getString(R.string.exchange_count, stock.getSalesNum()));
                }
            }

            // 计算折扣
            double dis;
            // A zero or negative market price gives a discount of 0 rather than dividing by it.
            // Example: price 80 and market price 100 give 80 / 100 * 10 = 8.0.
            if (Double.compare(marketPrice, 0) <= 0) {
                dis = 0;
            } else {
                dis = ToolUtils.formatDouble(price / marketPrice * 10);
            }
            discountView.setText(getString(R.string.product_discount, dis));
        }

        // 设置对应商品项数据
        private void setItemData(SkuDocument document) {
            if (document == null) {
                return;
            }

            // A fresh ProductView is built on every binding, but it is used only when the id is
            // not cached yet. Otherwise the cached one, which may already hold price info,
            // replaces it.
            ProductView productView = new ProductView();
            productView.setProductId(document.getId());
            productView.setFromPartner(document.getFromPartner());
            productView.setTitle(document.getName());
            productView.setImgUrl(document.getImgPath());


            final long id = productView.getProductId();
            // shownId is set before any request starts, so every callback created below compares
            // against this binding's id.
            shownId = id;

            final String from = productView.getFromPartner();

            if (mProductViewMap.get(id) == null) {
                mProductViewMap.put(productView.getProductId(), productView);
            } else {

                productView = mProductViewMap.get(id);
            }

            // The old picture is cleared before the async load, so a recycled row does not show
            // the previous product's image while the new one downloads.
            imageView.setImageDrawable(null);

            ImageLoader.getInstance().displayImage(productView.getImgUrl(), imageView);
            // The title goes through Html.fromHtml, so markup in the product name is rendered as
            // styled text instead of shown literally.
            titleView.setText(Html.fromHtml(productView.getTitle()));

            final ProductSynchroInfo info = productView.getInfo();
            // The cart button is hidden by default. It appears only once the price has been
            // fetched (isGot) and the product is not priced in points.
            cartButton.setVisibility(View.INVISIBLE);
            if (info != null) {
                setInfo(info);
                if (productView.isGot() && info.getPrice().getUseUbit() <= 0) {
                    cartButton.setVisibility(View.VISIBLE);
                    cartButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The cached view is read at click time, so any price stored after
                            // binding is included. A result of 0 means added, 1 means the limit
                            // was reached, and anything else means failure.
                            int result = CartGoodsMap.getInstance().addProductView(mProductViewMap.get(id));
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
            } else {
                // not priced yet: nothing of the product this row showed before stays
                priceView.setText(null);
                salesView.setText(null);
                discountView.setText(null);
                uBitView.setVisibility(View.GONE);
            }

            // Runs only while the cached view lacks a price. A success sets got, so later bindings
            // reuse the cache without a request; an empty list or a failure leaves got false and
            // the next binding tries again.
            if (!productView.isGot()) {
                mBusinessRequest.requestProductPrice(String.valueOf(id), new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {

                    @Override
                    public void onResponse(ProductPriceListEntity response) {
                        if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                            List<ProductPrice> priceList = response.getPriceList();
                            if (priceList != null && priceList.size() > 0) {
                                // The request is made for a single id, so only the first price in
                                // the reply is used.
                                ProductPrice productPrice = priceList.get(0);

                                ProductView view = mProductViewMap.get(id);
                                ProductSynchroInfo synchroInfo = view.getInfo();
                                if (synchroInfo == null) {
                                    synchroInfo = new ProductSynchroInfo();

                                }
                                // An existing info object is reused so that any other data it
                                // holds is kept, and only the price is replaced.
                                synchroInfo.setPrice(productPrice);

                                view.setInfo(synchroInfo);
                                view.setGot(true);
                                mProductViewMap.put(id, view);
                                // a row rebound to another product by now keeps that product
                                if (shownId != id) {
                                    return;
                                }
                                setInfo(synchroInfo);

                                // The cart button is enabled with the same rule as the binding
                                // path: only for prices without points use.
                                if (productPrice.getUseUbit() <= 0) {
                                    cartButton.setVisibility(View.VISIBLE);
                                    cartButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            int result = CartGoodsMap.getInstance().addProductView(mProductViewMap.get(id));
                                            if (result == 0) {
                                                CustomToast.makeText(context, R.string.add_cart_success).show();
                                            } else if (result == 1) {
                                                CustomToast.makeText(context, R.string.add_to_max).show();
                                            } else {
                                                CustomToast.makeText(context, R.string.add_cart_failed).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }).setTag(TAG);
            }

            // Products flagged as synchro get a live price from the JD service. If that request
            // fails, the error handler falls back to the JD web price. Whichever succeeds is
            // written into the cached view (and onto the row while it still shows this product),
            // clears the synchro flag so later bindings skip this chain, and is then pushed back to
            // the server with requestSyncPrice.
            if (productView.isSynchro()) {
                // 获取京东价格
                mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                    @Override
                    public void onResponse(ProductPrice response) {
                        // 设置价格
                        ProductView view = mProductViewMap.get(id);
                        ProductSynchroInfo synchroInfo = view.getInfo();
                        if (synchroInfo == null) {
                            synchroInfo = new ProductSynchroInfo();
                        }
                        synchroInfo.setPrice(response);

                        view.setInfo(synchroInfo);
                        view.setGot(true);
                        view.setSynchro(false);
                        mProductViewMap.put(id, view);
                        if (shownId == id) {
                            setInfo(synchroInfo);
                        }

                        // 同步价格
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
                        // 获取京东Web价格
                        mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice response) {
                                // 设置价格
                                ProductView view = mProductViewMap.get(id);
                                ProductSynchroInfo synchroInfo = view.getInfo();
                                if (synchroInfo == null) {
                                    synchroInfo = new ProductSynchroInfo();
                                }
                                synchroInfo.setPrice(response);

                                view.setInfo(synchroInfo);
                                view.setGot(true);
                                view.setSynchro(false);
                                mProductViewMap.put(id, view);
                                if (shownId == id) {
                                    setInfo(synchroInfo);
                                }

                                // 同步价格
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

                // The stock check is skipped when getProvinceId returns -1.
                if (UserInfo.getInstance().getProvinceId() != -1) {
                    // 获取京东库存
                    mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            // Only an out-of-stock answer (false) is pushed back, as stock 0 for
                            // this id; an in-stock answer sends nothing.
                            if (!response) {
                                // 同步库存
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

            // The listener is replaced on every binding, so a recycled row always opens the
            // product it currently shows, passing its id and partner as the "id" and "from"
            // extras.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("from", from);
                    startActivity(intent);
                }
            });
        }
    }

}
