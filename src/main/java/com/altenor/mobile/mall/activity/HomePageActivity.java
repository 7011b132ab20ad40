/*
 * Builds the mall home screen: a two-column RecyclerView with a banner and channel header, a
 * selection section and an endlessly paged recommend feed, plus a bottom tab bar. Start-up is a
 * chain of requests: the "phonemenu" reply triggers the selection topic request, and the selection
 * reply builds the recycler, then asks for "phonehead" and the first "phonehome" page. A shared
 * counter tracks these replies so the loading dialog can close. The adapter reads the activity's
 * lists directly, while each product cell fetches its prices asynchronously into the shared
 * mProductViewMap cache. Every request is tagged with TAG so onDestroy can cancel them together.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.loadmore.EndlessRecyclerOnScrollListener;
import com.altenor.mobile.mall.view.loadmore.MaterialProgressBar;
import com.altenor.mobile.mall.view.widget.GridItemDecoration;
import com.altenor.mobile.mall.view.widget.PointIndicator;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城首页Activity
 */
public class HomePageActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the tag set on every request, so BusinessRequest.cancel(TAG)
     * in onDestroy reaches all of them.
     */
    private static final String TAG = "HomePageActivity";
    private Context mContext;
    private BusinessRequest mBusinessRequest;
    /**
     * Counts finished start-up requests, success or error. The loading dialog closes on the fourth
     * one (menu, selection, head and the first recommend page), and the count then goes back to 0.
     * A menu or selection reply after which the rest is never sent closes the dialog itself.
     */
    private int TASK = 0;
    /**
     * Account total from the last UBit reply, stored as received and shown divided by 100. It is
     * zeroed on pause and refilled by the request sent in onResume.
     */
    private int mUBitTotal = 0;

    private Button mCategoryButton;
    private TextView mSearchEdit;
    private RecyclerView mRecyclerView;
    private HomeRecyclerAdapter mHomeRecyclerAdapter;
    /**
     * Banner items from the "phonehead" page. The header's ViewPagerAdapter holds this same list,
     * not a copy.
     */
    private List<LayoutViewItem> viewItemList;
    /**
     * Menu items from the "phonemenu" page, used by position: item 0 is the UBit exchange entry,
     * items 1 to 4 fill the channel images, and item 5's fromId names the selection topic.
     */
    private List<LayoutViewItem> viewList;

    /**
     * Set to the first menu item once the menu reply arrives. Until then the bottom UBit tab does
     * nothing when tapped.
     */
    private LayoutViewItem mUBitViewItem;

    /**
     * Holds the selection products first and then the recommend products, appended page by page.
     * The adapter maps its positions into this list, so that order must hold.
     */
    private List<ProductView> productViewList;
    /**
     * Keeps, for each product id, the first ProductView bound to a cell. Price replies write into
     * this object, and cell tags point at it, so later binds and identity checks see the same
     * instance.
     */
    private Map<Long, ProductView> mProductViewMap;
    private Map<Long, Boolean> mJDSyncPriceMap;

    private RelativeLayout barLayout;
    private TextView mainView;
    private TextView mallView;
    private TextView uBitView;
    private TextView cartView;
    private TextView cartCount;
    private TextView memberView;

    private WaitProgressDialog mLoading;
    /**
     * Page size for every layout-page request. The selection request passes its own arguments.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;
    /**
     * Last recommend page reported by the server. Load-more asks for page + 1.
     */
    private int page = 1;
    /**
     * Starts at Integer.MAX_VALUE so that page < totalPage holds until the first recommend reply
     * supplies the real count.
     */
    private int totalPage = Integer.MAX_VALUE;

    /**
     * Each listener is built in initData before the first request goes out. The head, menu,
     * selection and recommend listeners all share the TASK counter.
     */
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mHeadListener;
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mMiddleEntiyListener;
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mSelectionListListener;
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mRecommendListener;
    private SofaRequest.SofaResponseListener<UbitAccountResponse> mUBitListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        mLoading = new WaitProgressDialog(mContext);
        productViewList = new ArrayList<>();
        viewItemList = new ArrayList<>();
        viewList = new ArrayList<>();
        mProductViewMap = new HashMap<>();

        // initView must run before initEvent, because initEvent attaches click listeners to the
        // views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the UBit total on each resume, so the header shows a fresh value after
        // returning from another screen. The cart badge is read from the shared CartGoodsMap at
        // the same moment.
        mBusinessRequest.requestUbitAccount(mUBitListener).setTag(TAG);
        cartCount.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The header writes the UBit text only when this is nonzero. After a pause, the old text
        // stays on screen until the next reply overwrites it.
        mUBitTotal = 0;
    }

    private void initView() {
        mCategoryButton = (Button) findViewById(R.id.home_top_menu_button);
        mSearchEdit = (TextView) findViewById(R.id.home_top_search_edit_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.home_recycler_view);

        barLayout = (RelativeLayout) findViewById(R.id.home_bottom_bar);
        mainView = (TextView) barLayout.findViewById(R.id.bar_main_view);
        mallView = (TextView) barLayout.findViewById(R.id.bar_mall_view);
        uBitView = (TextView) barLayout.findViewById(R.id.bar_uBit_view);
        cartView = (TextView) barLayout.findViewById(R.id.bar_cart_view);
        cartCount = (TextView) barLayout.findViewById(R.id.bar_cart_goods_count_view);
        memberView = (TextView) barLayout.findViewById(R.id.bar_member_view);
    }

    /**
     * index is the number of selection products. The adapter uses it to place the second bar and
     * the recommend cells. The only caller is the selection reply.
     */
    private void initRecycler(final int index) {
        // Two columns. The span lookup below lets full-width rows take both.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(manager);
        // The decoration is inserted at index 0, ahead of any other decorations.
        mRecyclerView.addItemDecoration(new GridItemDecoration(mContext), 0);
        mRecyclerView.setHasFixedSize(true);
        mHomeRecyclerAdapter = new HomeRecyclerAdapter(mContext, index);
        mRecyclerView.setAdapter(mHomeRecyclerAdapter);
        // hasMoreData starts as false, so this call flips it and the footer shows its loading
        // state when it first appears.
        mHomeRecyclerAdapter.setHasMoreData(true);
        // Tapping a product cell opens the detail screen with the id and partner taken from the
        // ProductView stored as the cell's tag.
        mHomeRecyclerAdapter.setClicksListener(new HolderClicksListener() {
            @Override
            public void onItemClick(View view, ProductView data) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("id", data.getProductId());
                intent.putExtra("from", data.getFromPartner());
                startActivity(intent);
            }
        });
        // The header, both section bars and the footer span both columns. Every selection or
        // recommend cell takes one, giving two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mHomeRecyclerAdapter.isHeader(position) || mHomeRecyclerAdapter.isItemBar(position) || mHomeRecyclerAdapter.getItemViewType(position)
                        == mHomeRecyclerAdapter.TYPE_FOOTER
                        ? manager.getSpanCount() : 1;
            }
        });
        // The footer is shown before deciding, so the user sees it either as a spinner or as the
        // end-of-list text.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                mHomeRecyclerAdapter.setHasFooter(true);
                if (page < totalPage) {
                    // The reply goes to mRecommendListener, which hides the footer and stores the
                    // new page and total.
                    mBusinessRequest.requestLayoutPage("phonehome", (page + 1), DEFAULT_PAGE_SIZE, mRecommendListener).setTag(TAG);
                } else {
                    // Example: after page 3 of 3 has loaded, page < totalPage is false, so the
                    // footer stays on and switches to the no-more-data text.
                    mHomeRecyclerAdapter.setHasMoreDataAndFooter(false, true);
                }
            }
        });
    }

    /**
     * 初始化所有网络请求监听
     */
    private void initData() {
        // Handles the banner page. Its TASK step is one of the four that close the loading dialog.
        mHeadListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                // Every start-up listener runs this same count on both success and error, so a
                // failed request still counts toward the fourth reply.
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // The banner items are appended, then position 0 is refreshed so the header
                    // rebuilds its ViewPager from the larger list.
                    viewItemList.addAll(response.getPageData());
                    if (mHomeRecyclerAdapter != null) {
                        mHomeRecyclerAdapter.notifyItemChanged(0);
                    }
                } else {
                    // On a non-success status the server's own message is shown.
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error message is chosen by Volley error class: parse failure, no connection,
                // timeout, and a generic message for any other error.
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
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

        // Handles the menu page, the first request sent. Its reply decides whether start-up
        // continues.
        mMiddleEntiyListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // The menu items are appended to the field list that the header reads for the
                    // UBit entry and the channel images.
                    viewList.addAll(response.getPageData());
                    if (viewList.size() > 0) {
                        mUBitViewItem = viewList.get(0);
                    }
                    // With fewer than six items, no selection request goes out. The recycler and
                    // the head and recommend requests are then never started, because they hang
                    // off the selection response, so the loading dialog is closed here.
                    if (viewList.size() >= 6) {
                        // The sixth menu item's fromId is narrowed to int and used as the topic
                        // id. The arguments -1 and 1 are passed through as given.
                        mBusinessRequest.requestTopicProducts((int) viewList.get(5).getFromId(),
                                -1, 1, mSelectionListListener).setTag(TAG);
                    } else if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                // The other requests hang off this reply, so none of them comes to close the dialog.
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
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

        // Handles the selection topic. A successful reply is what builds the recycler and starts
        // the rest of the page.
        mSelectionListListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // The list must be filled before initRecycler runs. That way index equals the
                    // selection count, and the selection products sit at the start of the list,
                    // ahead of the recommend products appended later.
                    productViewList.addAll(response.getPageData());
                    AppDebug.d(TAG, "HOME SELECTION PRODUCTS SIZE:" + response.getPageData());
                    initRecycler(response.getPageData().size());
                    // This runs after initRecycler, so the adapter already exists when the head
                    // and recommend replies use it.
                    initTask();
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                // The other requests hang off this reply, so none of them comes to close the dialog.
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }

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

        // Handles both the first recommend page and every load-more page. It is only ever
        // requested after initRecycler, so the adapter is always present here.
        mRecommendListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                // The footer is hidden before the status is checked, so a failed page also ends
                // the spinner.
                mHomeRecyclerAdapter.setHasFooter(false);
                // The page numbers are taken from the response before the status check, and the
                // next load-more builds on them.
                page = response.getPage();
                totalPage = response.getTotalPage();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // This local list shadows the menu field viewList. The loop below reads only
                    // the page data.
                    List<LayoutViewItem> viewList = response.getPageData();
                    for (LayoutViewItem item : viewList) {
                        // Only PRODUCT_TYPE items become cells, and other types on a recommend
                        // page are dropped. Example: a page of 30 holding 28 products adds 28
                        // entries.
                        if (item.getItemType() == ItemType.PRODUCT_TYPE) {
                            ProductView product = new ProductView();
                            product.setProductId(item.getFromId());
                            product.setTitle(item.getTitle());
                            product.setImgUrl(item.getImgUrl());
                            product.setFromPartner(item.getFromPartner());
                            product.setInfo(item.getInfo());
                            productViewList.add(product);
                        }
                    }
                    AppDebug.d(TAG, "RecyclerView Adapter:" + mHomeRecyclerAdapter.getItemCount() + "/" + productViewList.size());
                    // A full refresh, because the new items enlarge getItemCount and may also add
                    // the second bar.
                    mHomeRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                mHomeRecyclerAdapter.setHasFooter(false);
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

        // Not part of the TASK count. It is sent from onResume, so it can arrive before the
        // recycler exists. In that case the header picks up mUBitTotal on its first bind.
        mUBitListener = new SofaRequest.SofaResponseListener<UbitAccountResponse>() {
            @Override
            public void onResponse(UbitAccountResponse response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mUBitTotal = response.getUbitTotal();
                    if (mHomeRecyclerAdapter != null) {
                        mHomeRecyclerAdapter.notifyItemChanged(0);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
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

        // The dialog is shown before the first request. It closes on the fourth counted reply, or
        // in the menu and selection branches that end start-up early.
        mLoading.show();
        mBusinessRequest.requestLayoutPage("phonemenu", 1, DEFAULT_PAGE_SIZE, mMiddleEntiyListener).setTag(TAG);
    }

    /**
     * Sends both remaining start-up requests together. With the menu and selection replies already
     * counted, their two replies bring TASK to 4.
     */
    private void initTask() {
        mBusinessRequest.requestLayoutPage("phonehead", 1, DEFAULT_PAGE_SIZE, mHeadListener).setTag(TAG);
        mBusinessRequest.requestLayoutPage("phonehome", 1, DEFAULT_PAGE_SIZE, mRecommendListener).setTag(TAG);
    }

    private void initEvent() {
        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CategoryActivity.class);
                startActivity(intent);
            }
        });
        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            }
        });

        uBitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu item 0 is routed by its own item type, like any other layout item.
                if (mUBitViewItem != null) {
                    toIntent(mUBitViewItem);
                }
            }
        });

        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShoppingCartActivity.class);
                startActivity(intent);
            }
        });

        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked at tap time, so signing in on another screen changes
                // where the tab leads.
                if (UserInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds a recommend cell. It shows what the cached ProductView already has, then starts the
     * price and stock fetches, whose replies update the cache and, if it is still showing the same
     * product, this holder.
     */
    private void setHolderData(final HomeRecyclerAdapter.ProductsViewHolder holder, ProductView product) {
        final long infoId = product.getProductId();
        ProductView productView = mProductViewMap.get(infoId);
        // Only the first object seen for an id is cached. Later binds with another object for the
        // same id still display the cached one.
        if (productView == null) {
            productView = product;
            mProductViewMap.put(productView.getProductId(), productView);
        }

        // A recycled holder would otherwise keep the previous product's image until the new one
        // loads.
        holder.imageView.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(productView.getImgUrl(), holder.imageView);
        holder.titleView.setText(productView.getTitle());
        // The tag is the cached instance. The replies below compare against it by identity, and
        // the adapter's click handler passes it on.
        holder.itemView.setTag(productView);
        // Stock and price are read from the passed product, not from the cached object fetched
        // above.
        ProductSynchroInfo info = product.getInfo();
        if (info != null) {
            if (info.getStock() != null) {
                // The sales count is shown only when the sync info carries stock data.
                holder.salesView.setText(getString(R.string.sales, info.getStock().getSalesNum()));
            }
            setProductInfo(holder, info.getPrice());
        }
        // Fetches the shop's own price once per product. setGot(true) in the callback stops it
        // repeating on rebinds of the cached object. A reply writes only to a holder still
        // tagged with its product.
        if (!product.isGot()) {
            //获取商品价格
            mBusinessRequest.requestProductPrice(String.valueOf(infoId),
                    new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                        @Override
                        public void onResponse(ProductPriceListEntity response) {
                            if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                List<ProductPrice> priceList = response.getPriceList();
                                if (priceList != null && priceList.size() > 0) {
                                    ProductPrice productPrice = priceList.get(0);
                                    ProductView productView = mProductViewMap.get(infoId);
                                    // The first entry in the price list is used. An info object is
                                    // created here when the cached product has none.
                                    ProductSynchroInfo synchroInfo = productView.getInfo() != null ? productView.getInfo() : new ProductSynchroInfo();
                                    synchroInfo.setPrice(productPrice);
                                    productView.setInfo(synchroInfo);
                                    productView.setGot(true);
                                    mProductViewMap.put(infoId, productView);
                                    if (holder.itemView.getTag() == productView) {
                                        setProductInfo(holder, productPrice);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }).setTag(TAG);
        }

        // Synchro products also fetch the partner price. A success clears the synchro flag, so
        // later binds skip this branch.
        if (product.isSynchro()) {
            //获取京东价格
            mBusinessRequest.requestJDProductPrice(infoId, new SofaRequest.SofaResponseListener<ProductPrice>() {
                @Override
                public void onResponse(ProductPrice response) {
                    // The price is written into the cached object and marked as fetched, so
                    // rebinds show it without asking again.
                    ProductView productView = mProductViewMap.get(infoId);
                    ProductSynchroInfo synchroInfo = productView.getInfo();
                    synchroInfo.setPrice(response);
                    productView.setInfo(synchroInfo);
                    productView.setGot(true);
                    productView.setSynchro(false);
                    mProductViewMap.put(infoId, productView);
                    // The holder may now show another product after recycling, so it is only
                    // updated while its tag is still this object.
                    if (holder.itemView.getTag() == productView) {
                        setProductInfo(holder, response);
                    }
                    // The fetched price is posted back to the server as a one-element list. The
                    // result is only logged.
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

                // When the partner price request fails, the same price is asked for through the
                // web variant, and the reply is handled in the same way.
                @Override
                public void onErrorResponse(VolleyError error) {
                    //通过网页端请求价格
                    mBusinessRequest.requestJDWebProductPrice(infoId, new SofaRequest.SofaResponseListener<ProductPrice>() {
                        @Override
                        public void onResponse(ProductPrice response) {
                            ProductView productView = mProductViewMap.get(infoId);
                            ProductSynchroInfo synchroInfo = productView.getInfo();
                            synchroInfo.setPrice(response);
                            productView.setInfo(synchroInfo);
                            productView.setGot(true);
                            productView.setSynchro(false);
                            mProductViewMap.put(infoId, productView);
                            if (holder.itemView.getTag() == productView) {
                                setProductInfo(holder, response);
                            }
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
            //已选择省份时
            if (UserInfo.getInstance().getProvinceId() != -1) {
                //获取京东库存
                mBusinessRequest.requestJDProductStock(infoId, new SofaRequest.SofaResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        // A false stock reply is reported to the server as stock 0. A true reply
                        // needs no action. This check only runs when a province is set, since the
                        // guard above skips it for province id -1.
                        if (!response) {
                            mBusinessRequest.requestSyncStock(infoId, 0,
                                    new SofaRequest.SofaResponseListener<HeadResponse>() {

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

    /**
     * Opens the screen that matches the item's type, passing that screen's extras. Types other
     * than the four handled here do nothing.
     */
    private void toIntent(LayoutViewItem item) {
        if (item.getItemType() == ItemType.PRODUCT_TYPE) {
            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            intent.putExtra("id", item.getFromId());
            intent.putExtra("from", item.getFromPartner());
            startActivity(intent);
        } else if (item.getItemType() == ItemType.CHANNEL_TYPE) {
            Intent intent = new Intent(mContext, TopicProductsActivity.class);
            intent.putExtra("topicName", item.getTitle());
            intent.putExtra("topicId", item.getFromId());
            startActivity(intent);
        } else if (item.getItemType() == ItemType.CATEGORY_TYPE) {
            Intent intent = new Intent(mContext, CategoryProductsActivity.class);
            intent.putExtra("categoryName", item.getTitle());
            // The category id is narrowed to int, while the topic id above is passed as the full
            // long.
            intent.putExtra("categoryId", (int) item.getFromId());
            startActivity(intent);
        } else if (item.getItemType() == ItemType.UBIT_TYPE) {
            Intent intent = new Intent(mContext, UBitActivity.class);
            intent.putExtra("uBitName", item.getTitle());
            startActivity(intent);
        }
    }

    /**
     * Fills a recommend cell's price rows. A null price leaves the cell as it is.
     */
    private void setProductInfo(HomeRecyclerAdapter.ProductsViewHolder holder, ProductPrice productPrice) {
        if (productPrice != null) {
            float price = productPrice.getPrice();
            int useUbit = productPrice.getUseUbit();
            // A useUbit of zero or less means a cash price. A positive value means the product is
            // priced in UBit.
            if (useUbit <= 0) {
                // Example: with a price of 50 and a UBit rate of 2, the price text shows 50 and
                // 100 is passed to formatInt for the return line. A price of 0 shows sold out and
                // hides that line.
                if (Double.compare(price, 0.00D) > 0) {
                    holder.priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                    AppDebug.d(TAG, "USER INFO UBIT RATE:" + UserInfo.getInstance().getUbitRate());
                    holder.uBitView.setVisibility(View.VISIBLE);
                    holder.uBitView.setText(getString(R.string.return_ubit, ToolUtils.formatInt(UserInfo.getInstance().getUbitRate() * price)));
                } else {
                    holder.uBitView.setVisibility(View.GONE);
                    holder.priceView.setText(R.string.sold_out);
                }
            } else {
                holder.uBitView.setVisibility(View.GONE);
                // useUbit is shown divided by 100. Example: 2500 is shown as 25.
                holder.priceView.setText(getString(R.string.score, ToolUtils.formatInt(((float) useUbit) / 100)));
            }

            float marketPrice = productPrice.getMarketPrice();
            // The market price is always shown struck through, even when the cell shows a UBit
            // score instead of a cash price.
            SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
            ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.marketPriceView.setText(ss);
        }
    }

    /**
     * Fills a selection cell. Unlike setProductInfo, its salesView carries the UBit pay text, and
     * it also computes a discount badge.
     */
    private void setPriceInfo(HomeRecyclerAdapter.ViewHolder holder, ProductPrice productPrice) {
        // Both values stay 0 for a null price, which forces the badge below to hide.
        float price = 0;
        float marketPrice = 0;
        if (productPrice != null) {
            price = productPrice.getPrice();
            int useUbit = productPrice.getUseUbit();
            if (useUbit <= 0) {
                if (Double.compare(price, 0.00D) > 0) {
                    holder.priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                    holder.salesView.setText(getString(R.string.ubit_pay,
                            ToolUtils.formatInt(UserInfo.getInstance().getUbitRate() * price)));
                } else {
                    holder.priceView.setText(R.string.sold_out);
                }
            } else {
                holder.priceView.setText(getString(R.string.score, ToolUtils.formatInt(((float) useUbit) / 100)));
            }
            marketPrice = productPrice.getMarketPrice();
            SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
            ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.marketPriceView.setText(ss);
        }
        // The ratio times 10 is passed to formatDiscount. Example: price 80 and market price 100
        // give 8.0. A market price of 0 or less gives 0 instead, so nothing is divided by it.
        double dis = Double.compare(marketPrice, 0) <= 0 ? 0 : ToolUtils.formatDiscount((price / marketPrice) * 10);
        // The badge shows only for values strictly between 0 and 10, so a price at or above the
        // market price hides it.
        if (dis >= 10 || dis <= 0) {
            holder.discountView.setVisibility(View.GONE);
        } else {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setText(getString(R.string.product_discount, dis));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels everything sent with TAG, including the per-cell price and sync requests, so no
        // reply reaches this destroyed screen.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * Position layout: 0 is the header, 1 is the selection bar, 2 to index+1 are the selection
     * cells, index+2 is the recommend bar, the recommend cells follow, and the footer comes last
     * while shown.
     */
    private class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Integer.MIN_VALUE cannot clash with the view types 0 to 3 below.
         */
        public static final int TYPE_FOOTER = Integer.MIN_VALUE;
        private boolean hasMoreData;
        private boolean hasFooter;
        private Context context;
        private HolderClicksListener clicksListener = null;
        private int index;

        private final static int ITEM_VIEW_TYPE_HEADER = 0;
        private final static int ITEM_VIEW_TYPE_ITEM = 1;
        private final static int ITEM_VIEW_TYPE_BAR = 2;
        private final static int ITEM_VIEW_TYPE_PRODUCT = 3;

        private HomeRecyclerAdapter(Context context, int index) {
            this.context = context;
            this.index = index;
        }

        private boolean isHeader(int position) {
            return position == 0;
        }

        /**
         * Example: with index 4, the bars are at positions 1 and 6.
         */
        public boolean isItemBar(int position) {
            return position == 1 || position == index + 2;
        }

        public boolean hasFooter() {
            return hasFooter;
        }

        /**
         * The list is refreshed only when the value actually changes, so repeated calls from
         * load-more and replies don't redraw the whole list.
         */
        public void setHasFooter(boolean hasFooter) {
            if (this.hasFooter != hasFooter) {
                this.hasFooter = hasFooter;
                notifyDataSetChanged();
            }
        }

        public boolean hasMoreData() {
            return hasMoreData;
        }

        public void setHasMoreData(boolean hasMoreData) {
            if (this.hasMoreData != hasMoreData) {
                this.hasMoreData = hasMoreData;
                notifyDataSetChanged();
            }
        }

        /**
         * Sets both flags with one refresh instead of two.
         */
        public void setHasMoreDataAndFooter(boolean hasMoreData, boolean hasFooter) {
            if (this.hasMoreData != hasMoreData || this.hasFooter != hasFooter) {
                this.hasMoreData = hasMoreData;
                this.hasFooter = hasFooter;
                notifyDataSetChanged();
            }
        }

        public void setClicksListener(HolderClicksListener listener) {
            clicksListener = listener;
        }

        /**
         * ITEM_VIEW_TYPE_ITEM has no branch of its own and reaches the final else, which inflates
         * the selection grid cell.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_header_home, parent, false);
                holder = new HeaderViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_BAR) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_item_bar, parent, false);
                holder = new ItemBarViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_PRODUCT) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_products_item, parent, false);
                // The adapter itself is the click handler. It reads the ProductView that binding
                // stored in the view's tag.
                view.setOnClickListener(this);
                holder = new ProductsViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more, parent, false);
                holder = new FooterViewHolder(view);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.view_mall_product_grid_item, parent, false);
                holder = new ViewHolder(v);
                v.setOnClickListener(this);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                //设置ViewPager
                if (viewItemList.size() > 0) {
                    // A new pager adapter is built on every header bind, so it reflects banners
                    // appended since the last bind.
                    ViewPagerAdapter adapter = new ViewPagerAdapter(mContext, viewItemList);
                    ((HeaderViewHolder) holder).viewPager.setAdapter(adapter);
                    // The pager makes its pages when measured, and a header rebound while detached
                    // is not measured again at the same size.
                    ((HeaderViewHolder) holder).viewPager.requestLayout();
                    ((HeaderViewHolder) holder).pointsView.setPoint(viewItemList.size(), R.drawable.point_square_selector, 8, 8);
                    // Tapping a banner routes the item by type through toIntent.
                    adapter.setClickListener(new onViewPagerItemClick() {
                        @Override
                        public void onClick(View view, LayoutViewItem data) {
                            toIntent(data);
                        }
                    });
                    // A final copy for the page-change callback, which needs the holder's
                    // indicator.
                    final HeaderViewHolder finalHolder = (HeaderViewHolder) holder;
                    ((HeaderViewHolder) holder).viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps the indicator in step with the visible page.
                            finalHolder.pointsView.setSelector(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                //设置ubit总数
                if (mUBitTotal != 0) {
                    ((HeaderViewHolder) holder).ubitUseableText.setText(getString(R.string.home_uScore_usable,
                            ToolUtils.formatInt((((float) mUBitTotal) / 100))));
                }
                //设置ubit兑换入口和频道图片
                final List<ImageView> mChannelList = new ArrayList<>();
                // The list order fixes the mapping: images 1, 2 and 3, then the large image, take
                // menu items 1 to 4.
                mChannelList.add(((HeaderViewHolder) holder).channelFirst);
                mChannelList.add(((HeaderViewHolder) holder).channelSecond);
                mChannelList.add(((HeaderViewHolder) holder).channelThird);
                mChannelList.add(((HeaderViewHolder) holder).channelFour);
                // The exchange text always leads to menu item 0, which is the same item the bottom
                // UBit tab uses.
                if (viewList.size() > 0) {
                    ((HeaderViewHolder) holder).ubitExchangeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toIntent(viewList.get(0));
                        }
                    });
                    // Four images plus the exchange entry need more than five menu items, meaning
                    // at least six.
                    if (viewList.size() > mChannelList.size() + 1) {
                        for (int i = 0; i < mChannelList.size(); i++) {
                            // The offset of 1 skips the exchange entry at item 0.
                            final LayoutViewItem viewItem = viewList.get(i + 1);
                            ImageLoader.getInstance().displayImage(viewItem.getImgUrl(), mChannelList.get(i));
                            mChannelList.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toIntent(viewItem);
                                }
                            });
                        }
                    } else {
                        for (int i = 0; i < viewList.size(); i++) {
                            final LayoutViewItem viewItem = viewList.get(i + 1);
                            ImageLoader.getInstance().displayImage(viewItem.getImgUrl(), mChannelList.get(i - 1));
                            mChannelList.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toIntent(viewItem);
                                }
                            });
                        }
                    }
                }
            } else if (holder instanceof ItemBarViewHolder) {
                // Both labels are built on every bind. Only the one matching this bar's position
                // is applied.
                String[] str = {getResources().getString(R.string.selection), getResources().getString(R.string.recommend)};
                int[] drawable = {R.drawable.icon_mall_selection, R.drawable.icon_mall_recommend};
                // The bar at position 1 heads the selection cells. The bar at index+2 heads the
                // recommend cells.
                if (position == 1) {
                    ((ItemBarViewHolder) holder).icon.setImageResource(drawable[0]);
                    ((ItemBarViewHolder) holder).text.setText(str[0]);
                } else if (position == index + 2) {
                    ((ItemBarViewHolder) holder).icon.setImageResource(drawable[1]);
                    ((ItemBarViewHolder) holder).text.setText(str[1]);
                }
            } else if (holder instanceof ProductsViewHolder) {
                // Subtracting 3 skips the header and both bars. Example: with index 4, position 7
                // reads list entry 4, which is the first recommend product.
                ProductView productView = productViewList.get(position - 3);
                setHolderData(((ProductsViewHolder) holder), productView);
            } else if (holder instanceof ViewHolder) {
                if (productViewList.size() > 0) {
                    // Subtracting 2 skips the header and the first bar. Example: positions 2 to 5
                    // read list entries 0 to 3 when index is 4.
                    final ProductView product = productViewList.get(position - 2);
                    final long infoId = product.getProductId();
                    // Uses the same cache as setHolderData, so a product seen in both sections
                    // shares one object.
                    ProductView productView = mProductViewMap.get(infoId);
                    if (productView == null) {
                        productView = product;
                        mProductViewMap.put(productView.getProductId(), productView);
                    }
                    ((ViewHolder) holder).imageView.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(productView.getImgUrl(), ((ViewHolder) holder).imageView);
                    ((ViewHolder) holder).titleView.setText(productView.getTitle());
                    ((ViewHolder) holder).itemView.setTag(productView);
                    ProductSynchroInfo info = product.getInfo();
                    if (info != null) {
                        setPriceInfo(((ViewHolder) holder), info.getPrice());
                    }
                    // A final reference for the reply callbacks, which outlive this bind call.
                    final ViewHolder mHolder = ((ViewHolder) holder);
                    // The shop price is fetched only until a reply marks the product as fetched.
                    if (!product.isGot()) {
                        //获取商品价格
                        mBusinessRequest.requestProductPrice(String.valueOf(infoId),
                                new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                                    @Override
                                    public void onResponse(ProductPriceListEntity response) {
                                        if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                            List<ProductPrice> priceList = response.getPriceList();
                                            if (priceList != null && priceList.size() > 0) {
                                                ProductPrice productPrice = priceList.get(0);
                                                ProductView productView = mProductViewMap.get(infoId);
                                                // Unlike setHolderData, this path reuses the cached
                                                // info object and does not create one.
                                                ProductSynchroInfo synchroInfo = productView.getInfo();
                                                synchroInfo.setPrice(productPrice);
                                                productView.setInfo(synchroInfo);
                                                productView.setGot(true);
                                                mProductViewMap.put(infoId, productView);
                                                if (mHolder.itemView.getTag() == productView) {
                                                    setPriceInfo(mHolder, productPrice);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                }).setTag(TAG);
                    }

                    // The partner price, its web fallback and the stock check follow the same flow
                    // as in setHolderData, but they render through setPriceInfo.
                    if (product.isSynchro()) {
                        //获取京东价格
                        mBusinessRequest.requestJDProductPrice(infoId, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice response) {
                                ProductView productView = mProductViewMap.get(infoId);
                                ProductSynchroInfo synchroInfo = productView.getInfo();
                                synchroInfo.setPrice(response);
                                productView.setInfo(synchroInfo);
                                productView.setGot(true);
                                productView.setSynchro(false);
                                mProductViewMap.put(infoId, productView);
                                if (mHolder.itemView.getTag() == productView) {
                                    setPriceInfo(mHolder, response);
                                }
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
                                //通过网页端请求价格
                                mBusinessRequest.requestJDWebProductPrice(infoId, new SofaRequest.SofaResponseListener<ProductPrice>() {
                                    @Override
                                    public void onResponse(ProductPrice response) {
                                        ProductView productView = mProductViewMap.get(infoId);
                                        ProductSynchroInfo synchroInfo = productView.getInfo();
                                        synchroInfo.setPrice(response);
                                        productView.setInfo(synchroInfo);
                                        productView.setGot(true);
                                        productView.setSynchro(false);
                                        mProductViewMap.put(infoId, productView);
                                        if (mHolder.itemView.getTag() == productView) {
                                            setPriceInfo(mHolder, response);
                                        }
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
                        //已选择省份时
                        if (UserInfo.getInstance().getProvinceId() != -1) {
                            //获取京东库存
                            mBusinessRequest.requestJDProductStock(infoId, new SofaRequest.SofaResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean response) {
                                    // A false reply reports stock 0 to the server. A true reply
                                    // changes nothing.
                                    if (!response) {
                                        mBusinessRequest.requestSyncStock(infoId, 0,
                                                new SofaRequest.SofaResponseListener<HeadResponse>() {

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
            } else if (holder instanceof FooterViewHolder) {
                // hasMoreData picks between a running spinner with loading text and a stopped,
                // hidden spinner with end-of-list text.
                if (hasMoreData) {
                    ((FooterViewHolder) holder).mProgressView.setVisibility(View.VISIBLE);
                    ((FooterViewHolder) holder).mProgressView.startProgress();
                    ((FooterViewHolder) holder).mTextView.setText(R.string.app_loading_more);
                } else {
                    ((FooterViewHolder) holder).mProgressView.stopProgress();
                    ((FooterViewHolder) holder).mProgressView.setVisibility(View.GONE);
                    ((FooterViewHolder) holder).mTextView.setText(R.string.app_no_more_data);
                }
            }
        }

        @Override
        public int getItemCount() {
            int count;
            // The second bar and the recommend cells are counted only once productViewList holds
            // more than the index selection products. Until then the count is header + first bar +
            // list size, plus the footer when shown.
            if (productViewList.size() > index) {
                // Example: index 4 with 10 products and the footer shown gives 10 + 3 + 1 = 14
                // rows, at positions 0 to 13.
                count = productViewList.size() + 3 + (hasFooter ? 1 : 0);
            } else {
                count = productViewList.size() + 2 + (hasFooter ? 1 : 0);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order: header, bars, then anything past the second bar is a
            // recommend cell unless it is the footer slot at list size + 3. Everything else is a
            // selection cell. Example: with index 4, 10 products and the footer shown, position 13
            // is the footer.
            return isHeader(position) ? ITEM_VIEW_TYPE_HEADER :
                    isItemBar(position) ? ITEM_VIEW_TYPE_BAR :
                            position > index + 2 ?
                                    (position == productViewList.size() + 3 && hasFooter()) ? TYPE_FOOTER : ITEM_VIEW_TYPE_PRODUCT
                                    : ITEM_VIEW_TYPE_ITEM;
        }

        @Override
        public void onClick(View v) {
            if (clicksListener != null) {
                // The cast holds because only product and selection cell views have this listener,
                // and their bind step stores a ProductView in the tag.
                clicksListener.onItemClick(v, (ProductView) v.getTag());
            }
        }

        /**
         * Holds the header's views: the banner pager, its indicator, the UBit texts and the four
         * channel image slots.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private ViewPager viewPager;
            private PointIndicator pointsView;
            private TextView ubitUseableText;
            private TextView ubitExchangeText;
            private ImageView channelFirst;
            private ImageView channelSecond;
            private ImageView channelThird;
            private ImageView channelFour;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                viewPager = (ViewPager) itemView.findViewById(R.id.home_view_pager);
                pointsView = (PointIndicator) itemView.findViewById(R.id.home_view_pager_point);
                ubitUseableText = (TextView) itemView.findViewById(R.id.home_uScore_usable_text_view);
                ubitExchangeText = (TextView) itemView.findViewById(R.id.home_uScore_exchange_text_view);
                channelFirst = (ImageView) itemView.findViewById(R.id.home_channel_image_1);
                channelSecond = (ImageView) itemView.findViewById(R.id.home_channel_image_2);
                channelThird = (ImageView) itemView.findViewById(R.id.home_channel_image_3);
                // The large image is the fourth channel slot and takes menu item 4.
                channelFour = (ImageView) itemView.findViewById(R.id.home_channel_image_large);
            }
        }

        private class ItemBarViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView text;

            public ItemBarViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.image_view);
                text = (TextView) itemView.findViewById(R.id.text_view);
            }
        }

        public class ProductsViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private TextView uBitView;
            private TextView salesView;
            private TextView priceView;
            private TextView marketPriceView;

            public ProductsViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.product_grid_image_view);
                titleView = (TextView) view.findViewById(R.id.product_grid_title_view);
                uBitView = (TextView) view.findViewById(R.id.product_grid_ubit_view);
                salesView = (TextView) view.findViewById(R.id.product_grid_sales_view);
                priceView = (TextView) view.findViewById(R.id.product_grid_price_view);
                marketPriceView = (TextView) view.findViewById(R.id.product_grid_market_price_view);
            }
        }

        /**
         * Holds a selection-section cell. Its salesView receives the UBit pay text from
         * setPriceInfo.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private TextView discountView;
            private TextView salesView;
            private TextView priceView;
            private TextView marketPriceView;

            public ViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.product_grid_image_view);
                titleView = (TextView) view.findViewById(R.id.product_grid_title_view);
                discountView = (TextView) view.findViewById(R.id.product_grid_discount_view);
                salesView = (TextView) view.findViewById(R.id.product_grid_sales_view);
                priceView = (TextView) view.findViewById(R.id.product_grid_price_view);
                marketPriceView = (TextView) view.findViewById(R.id.product_grid_market_price_view);
            }
        }

        /**
         * Holds the load-more row, whose spinner and text are driven by hasMoreData.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public final MaterialProgressBar mProgressView;
            public final TextView mTextView;

            public FooterViewHolder(View view) {
                super(view);
                mProgressView = (MaterialProgressBar) view.findViewById(R.id.progress_view);
                mTextView = (TextView) view.findViewById(R.id.tv_content);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }

    /**
     * Receives product cell taps together with the ProductView stored in the tapped view's tag.
     */
    private interface HolderClicksListener {
        void onItemClick(View view, ProductView data);
    }

    /**
     * Receives banner taps together with the layout item behind the tapped page.
     */
    public interface onViewPagerItemClick {
        void onClick(View view, LayoutViewItem data);
    }

    /**
     * Serves the header banner pages. Each page is a single ImageView, cached by position while it
     * is attached.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<LayoutViewItem> itemList;
        private SparseArray<ImageView> imageViews;
        private onViewPagerItemClick clickListener;

        private ViewPagerAdapter(Context context, List<LayoutViewItem> viewList) {
            this.context = context;
            // Keeps a reference to the activity's banner list, so getCount follows its current
            // size.
            itemList = viewList;
            imageViews = new SparseArray<>();
        }

        private void setClickListener(onViewPagerItemClick listener) {
            clickListener = listener;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, so a plain identity check matches
            // them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The cached view for this position is reused if present. Otherwise a new image view
            // is created, scaled to fill the page.
            ImageView imageView = imageViews.get(position);
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // The image is requested again on every instantiate, including for reused views.
            ImageLoader.getInstance().displayImage(itemList.get(position).getImgUrl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position captured when the page was created selects the item, so
                        // every page reports its own banner.
                        clickListener.onClick(v, itemList.get(position));
                    }
                }
            });
            // The view is cached by position until destroyItem removes it, and is added to the
            // container before being returned as the page key.
            imageViews.put(position, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The cache entry is dropped together with the view, so a page that comes back gets a
            // fresh ImageView.
            imageViews.remove(position);
        }

    }
}
