/*
 * Shows a two-column product grid for a topic screen, built from a chain of network calls. A
 * layout page gives the selection source, the topic source and the header categories; the
 * selection products arrive next, and only then is the adapter created and the paged topic
 * products requested. Prices are fetched in batches for products not yet in mProductPriceMap and
 * merged into each ProductView when its row binds. Synchronised products also trigger per-item
 * price and stock requests, whose results are pushed back through requestSyncPrice and
 * requestSyncStock. Every request is tagged with TAG so onDestroy can cancel what is still
 * pending, and the listener fields must be assigned in initData before the first request is sent.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductStock;
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.TopicCategory;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.request.data.entity.TopicCategoryEntity;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.loadmore.EndlessRecyclerOnScrollListener;
import com.altenor.mobile.mall.view.loadmore.MaterialProgressBar;
import com.altenor.mobile.mall.view.widget.GridItemDecoration;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state shared by the response listeners and the inner adapter. mProductsList is the one
 * list the adapter indexes, with the selection items first and the topic pages appended after
 * them.
 */
public class UBitActivity extends BaseActivity {
    private static final String TAG = "UBitActivity";
    /**
     * Intent extra key whose value onCreate reads as the screen title; toIntent writes the same
     * literal key when opening UBitProductsActivity.
     */
    public static final String U_BIT_NAME = "uBitName";

    private RelativeLayout barLayout;
    private TextView mainView;
    private TextView mallView;
    private TextView uBitView;
    private TextView cartView;
    private TextView memberView;
    private TextView cartCount;

    private WaitProgressDialog mLoading;
    private TextView mTitleText;
    private RecyclerView mRecyclerView;
    private UBitRecyclerAdapter mUBitRecyclerAdapter;

    /**
     * Sub-category lists keyed by topic id. mTopicCategoryListener fills it and setHeaderData
     * reads it when the header binds. A later response whose first entry has the same topic id
     * replaces the earlier list.
     */
    private Map<Integer, List<TopicCategory>> topicCategoryMap;

    /**
     * Last topic page reported by the server. It starts at 1, so initRecycler requests page 1, and
     * onLoadMore then asks for page + 1.
     */
    private int page = 1;
    private static final int DEFAULT_PAGE_SIZE = 30;
    /**
     * Starts at Integer.MAX_VALUE so that page < totalPage holds until the first topic response
     * sets the real count.
     */
    private int totalPage = Integer.MAX_VALUE;

    private Context mContext;
    private List<LayoutViewItem> mViewList;
    /**
     * topicName, selectionId and topicId are static, so every instance of this activity shares
     * them and the latest onCreate or setCategoryData overwrites them.
     */
    private static String topicName;
    private static int selectionId;
    /**
     * An id is set to true only after a sync price fetch succeeds. The bind code sends the fetch
     * again each time the entry is missing or false.
     */
    private Map<Long, Boolean> mJDSyncPriceMap; // 京东产品价格是否更新过
    /**
     * Cache of prices by product id. The batch requests skip ids that are already mapped, the bind
     * code copies entries into each ProductView, and the per-item sync callbacks update entries in
     * place.
     */
    private Map<Long, ProductPrice> mProductPriceMap;

    /**
     * The rows the adapter shows after the header: the selection products from index 0 up to the
     * adapter's index, then the topic pages in arrival order.
     */
    private List<ProductView> mProductsList;
    /**
     * Selection products only. Its size at the selection response becomes the adapter's index,
     * which fixes where the second bar sits.
     */
    private List<ProductView> mSelectionProductsList;
    /**
     * Topic whose products fill the paged part of the grid. setCategoryData sets it from layout
     * entry 1, and initRecycler and onLoadMore request its pages.
     */
    private static int topicId;

    /**
     * Shared request helper. Each call returns an object whose setTag(TAG) lets onDestroy cancel
     * it.
     */
    private BusinessRequest mBusinessRequest;

    /**
     * Listeners are kept in fields so setCategoryData, initRecycler and the scroll listener can
     * reuse them. initData assigns all four before any request that uses them goes out.
     */
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mLayoutEntiyListener;
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mTopicListListener;
    private SofaRequest.SofaResponseListener<TopicCategoryEntity> mTopicCategoryListener;
    private SofaRequest.SofaResponseListener<PageEntity<ProductView>> mSelectionListListener;

    /**
     * Order matters here. The collections and the dialog must exist before initView and initData,
     * because initData shows the dialog and sends the first request, whose listeners write into
     * those collections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubit);
        mContext = this;

        // Read before initData, which puts it into the title view. If the extra is missing, it is
        // left null.
        topicName = getIntent().getStringExtra(U_BIT_NAME);

        mBusinessRequest = BusinessRequest.getInstance();

        mViewList = new ArrayList<>();
        mProductsList = new ArrayList<>();
        mSelectionProductsList = new ArrayList<>();

        mProductPriceMap = new HashMap<>();
        mJDSyncPriceMap = new HashMap<>();

        topicCategoryMap = new HashMap<>();

        mLoading = new WaitProgressDialog(this);

        initView();

        initData();

        initEvent();
    }

    /**
     * Refreshes the cart badge each time the screen comes back, so additions made here or on other
     * screens show the current count from CartGoodsMap.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cartCount.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));
    }

    /**
     * Looks up the title, the grid and the bottom navigation bar. The bar's views are searched
     * inside barLayout, so their ids only need to be unique within that layout.
     */
    private void initView() {
        mTitleText = (TextView) findViewById(R.id.ubit_top_title_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.ubit_products_recycler_view);

        barLayout = (RelativeLayout) findViewById(R.id.uBit_bottom_bar);
        mainView = (TextView) barLayout.findViewById(R.id.bar_main_view);
        mallView = (TextView) barLayout.findViewById(R.id.bar_mall_view);
        uBitView = (TextView) barLayout.findViewById(R.id.bar_uBit_view);
        cartView = (TextView) barLayout.findViewById(R.id.bar_cart_view);
        cartCount = (TextView) barLayout.findViewById(R.id.bar_cart_goods_count_view);
        memberView = (TextView) barLayout.findViewById(R.id.bar_member_view);
        // Keeps this screen's tab drawn in its pressed state in the bottom bar.
        uBitView.setPressed(true);
    }

    /**
     * Called when the selection products arrive, with their count as size. It builds the grid and
     * the adapter and then sends the first topic page request, so mTopicListListener never runs
     * before mUBitRecyclerAdapter exists.
     */
    private void initRecycler(final int size) {
        // Two columns. The span lookup below lets full-width rows take both.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridItemDecoration(mContext));
        // Tells RecyclerView that adapter changes do not change the size of the list view itself.
        mRecyclerView.setHasFixedSize(true);

        mUBitRecyclerAdapter = new UBitRecyclerAdapter(mContext, size);
        // hasMoreData starts as true, so the footer shows the loading spinner until onLoadMore
        // finds no pages left.
        mUBitRecyclerAdapter.setHasMoreData(true);
        mRecyclerView.setAdapter(mUBitRecyclerAdapter);

        // The scroll helper's current_page argument is not used. Paging follows the page field,
        // which changes only when a topic response arrives, so after a failed request the next
        // scroll asks for the same page + 1 again.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                mUBitRecyclerAdapter.setHasFooter(true);
                // Example: after a response with page 2 and totalPage 3, the next scroll requests
                // page 3. Once page reaches 3, the footer switches to its no-more-data text
                // instead.
                if (page < totalPage) {
                    mBusinessRequest.requestTopicProducts(topicId, -1, page + 1, mTopicListListener)
                            .setTag(TAG);
                } else {
                    // The footer stays visible with hasMoreData set to false, so the adapter binds
                    // it with the no-more-data message.
                    mUBitRecyclerAdapter.setHasMoreDataAndFooter(false, true);
                }
            }
        });

        // Item taps arrive through the adapter's onClick, which reads the ProductView stored as
        // the row tag during binding.
        mUBitRecyclerAdapter.setClicksListener(new HolderClicksListener() {
            @Override
            public void onItemClick(View view, ProductView data) {
                Intent intent = new Intent(UBitActivity.this, ProductDetailActivity.class);
                intent.putExtra("id", data.getProductId());
                intent.putExtra("from", data.getFromPartner());
                startActivity(intent);
            }

            @Override
            public void onCartClick(View view, ProductView data) {
                // A result of 0 shows the success toast and 1 the limit message; any other value
                // is shown as a failure.
                int result = CartGoodsMap.getInstance().addProductView(data);
                if (result == 0) {
                    CustomToast.makeText(mContext, R.string.add_cart_success).show();
                } else if (result == 1) {
                    CustomToast.makeText(mContext, R.string.add_to_max).show();
                } else {
                    CustomToast.makeText(mContext, R.string.add_cart_failed).show();
                }
            }
        });

        // The header, both bars and the footer span both columns. Product rows take one column
        // each, which gives two products per line.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mUBitRecyclerAdapter.isHeader(position) || mUBitRecyclerAdapter.isItemBar(position) ||
                        (mUBitRecyclerAdapter.getItemViewType(position) == mUBitRecyclerAdapter.TYPE_FOOTER)) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        // First page of topic products. page is still 1 here because no topic response has changed
        // it yet.
        mBusinessRequest.requestTopicProducts(topicId, -1, page, mTopicListListener).setTag(TAG);
    }

    //获取 详情数据
    private void initData() {
        // Creates all four listeners, then starts the chain with the layout request. The loading
        // dialog stays up until one of the later responses or errors dismisses it.
        mTitleText.setText(topicName);

        mLoading.show();

        // Handles the layout page that defines the screen's sources. A non-success status stops
        // the chain, so the dialog is closed here because no later request will close it.
        mLayoutEntiyListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {
            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    setCategoryData(response.getPageData());
                } else {
                    mLoading.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors become a toast chosen by Volley error type: parse, no connection,
                // timeout, and a generic message for any other type. The other listeners repeat
                // the same mapping.
                mLoading.dismiss();
                if(error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if(error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if(error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        };

        // Category responses do not notify the adapter. A list added here shows only when the
        // header is bound again, for example after a price or topic response calls
        // notifyDataSetChanged.
        mTopicCategoryListener = new SofaRequest.SofaResponseListener<TopicCategoryEntity>() {
            @Override
            public void onResponse(TopicCategoryEntity response) {
                // A non-success status is dropped without a toast, unlike the error callback
                // below.
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS && !response.getCategoryList().isEmpty()) {
                    List<TopicCategory> categoryList = response.getCategoryList();
                    // The category list is stored under the topic id of its first entry.
                    // setHeaderData matches that key against the tag set on each header title. An
                    // empty list is skipped, as it has no first entry.
                    topicCategoryMap.put(categoryList.get(0).getTopicId(), categoryList);
                }
            }

            // The dialog is left open here; the selection or topic listeners close it.
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if(error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if(error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        };

        // On success, the selection products become the head of mProductsList, the grid is built
        // with their count, and prices are requested for the products not yet cached. The dialog
        // stays open because initRecycler's topic response closes it.
        mSelectionListListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mSelectionProductsList.addAll(response.getPageData());

                    AppDebug.d(TAG, "selection products size:" + mSelectionProductsList.size());
                    mProductsList.addAll(mSelectionProductsList);
                    // The count passed here becomes the adapter's index. It must equal the number
                    // of selection items placed at the front of mProductsList, or the row offsets
                    // shift.
                    initRecycler(mSelectionProductsList.size());

                    // Builds a comma list of uncached ids. Example: products 11, 12 and 13, with
                    // 12 already cached, give "11,13,", and the substring below drops the trailing
                    // comma to send "11,13".
                    String ids = "";
                    for (ProductView view : mSelectionProductsList) {
                        if (mProductPriceMap.get(view.getProductId()) == null) {
                            ids += view.getProductId();
                            ids += ",";
                        }
                    }

                    // An empty string means every product already has a cached price, so no
                    // request is sent.
                    if (!TextUtils.isEmpty(ids)) {
                        ids = ids.substring(0, ids.length() - 1);
                        mBusinessRequest.requestProductPrice(ids, new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                            @Override
                            public void onResponse(ProductPriceListEntity response) {
                                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                    List<ProductPrice> priceList = response.getPriceList();
                                    // An empty price list leaves the grid as it is. Otherwise a
                                    // full rebind lets each row pick up its new cached price.
                                    if(priceList.size() > 0) {
                                        for(ProductPrice productPrice : priceList) {
                                            mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                        }

                                        mUBitRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }).setTag(TAG);
                    }
                } else {
                    // The selection request returned a non-success status. No grid or topic
                    // request follows, so the dialog is closed here.
                    mLoading.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.dismiss();
                if(error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if(error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if(error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        };

        // Handles every topic page: the first one from initRecycler and later ones from
        // onLoadMore. Both senders run after the adapter exists.
        mTopicListListener = new SofaRequest.SofaResponseListener<PageEntity<ProductView>>() {
            @Override
            public void onResponse(PageEntity<ProductView> response) {
                // Only the first page finds the dialog showing; later pages skip the dismiss.
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }

                // Hides the load-more footer as soon as any response returns, whether it succeeded
                // or not.
                mUBitRecyclerAdapter.setHasFooter(false);
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // page and totalPage come from the server rather than from a local counter, so
                    // onLoadMore's page < totalPage test uses the reported values.
                    page = response.getPage();
                    totalPage = response.getTotalPage();

                    final List<ProductView> productViewList = response.getPageData();
                    // A null or empty page keeps the page counts set above and skips the rebind
                    // and the price request.
                    if (productViewList != null && productViewList.size() > 0) {
                        AppDebug.d(TAG, "recommend products size:" + productViewList.size());
                        mProductsList.addAll(productViewList);
                        mUBitRecyclerAdapter.notifyDataSetChanged();

                        // Same batching of uncached ids as in the selection listener, limited to
                        // the products of this page.
                        String ids = "";
                        for (ProductView view : productViewList) {
                            if (mProductPriceMap.get(view.getProductId()) == null) {
                                ids += view.getProductId();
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
                                        if(priceList.size() > 0) {
                                            for(ProductPrice productPrice : priceList) {
                                                mProductPriceMap.put(productPrice.getProductId(), productPrice);
                                            }

                                            mUBitRecyclerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed price batch only hides the footer. Rows keep
                                    // binding without a cached price.
                                    mUBitRecyclerAdapter.setHasFooter(false);
                                }
                            }).setTag(TAG);
                        }
                    }
                } else {
                    // For a non-success topic response, the server's own status message is shown.
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                if(error instanceof ParseError) {
                    CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                } else if(error instanceof NoConnectionError) {
                    CustomToast.makeText(mContext, R.string.network_no).show();
                } else if(error instanceof TimeoutError) {
                    CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        };

        // Starts the chain: page 1 of the fixed layout entry "exchangemenu", with up to
        // DEFAULT_PAGE_SIZE entries. Its listener passes the entries to setCategoryData.
        mBusinessRequest.requestLayoutPage("exchangemenu", 1, DEFAULT_PAGE_SIZE, mLayoutEntiyListener).setTag(TAG);
    }

    /**
     * Reads the layout entries by position. Entry 0 gives the selection source id and entry 1 the
     * topic id; each entry from 2 on is a header title, and a category request is sent for it.
     * Example: five entries give selectionId from entry 0, topicId from entry 1, and three header
     * titles with three category requests.
     */
    private void setCategoryData(List<LayoutViewItem> viewList) {
        if (viewList != null && viewList.size() > 0) {
            selectionId = (int) viewList.get(0).getFromId();
            AppDebug.d(TAG, "CHANNEL DATA :" + viewList.size() + "/" + selectionId);

            // With only one entry, topicId is not set here and keeps its current static value.
            if (viewList.size() > 1) {
                topicId = (int) viewList.get(1).getFromId();
            }

            if (viewList.size() > 2) {
                for (int i = 2; i < viewList.size(); i++) {
                    mViewList.add(viewList.get(i));
                    mBusinessRequest.requestTopicCategory((int) viewList.get(i).getFromId(),
                            mTopicCategoryListener).setTag(TAG);
                }
            }

            // Only page 1 of the selection products is requested. The topic list follows later,
            // from initRecycler, once these arrive.
            mBusinessRequest.requestTopicProducts(selectionId, -1, 1, mSelectionListListener).setTag(TAG);
        } else {
            // no selection request goes out, so nothing else closes the dialog
            mLoading.dismiss();
        }
    }

    /**
     * Wires the bottom bar. Each tab starts its activity with a plain intent, and the current tab
     * gets no listener.
     */
    private void initEvent() {
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UBitActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        mallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UBitActivity.this, HomePageActivity.class);
                startActivity(intent);
            }
        });
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UBitActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
            }
        });
        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member tab opens the personal screen only when the user is logged in, and
                // the login screen otherwise.
                if (UserInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(UBitActivity.this, PersonalActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UBitActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills a selection card's prices. With no cached price the views are left untouched, so a
     * recycled card keeps what it showed before. useUbit above zero switches the main price to the
     * score text in blue; zero or below shows the currency price in red.
     */
    private void setSelectionInfo(UBitRecyclerAdapter.SelectionViewHolder holder, ProductSynchroInfo info) {
        ProductPrice productPrice = info.getPrice();
        if (productPrice != null) {
            float price = productPrice.getPrice(), marketPrice = productPrice.getMarketPrice();
            int useUbit = productPrice.getUseUbit();

            if (useUbit <= 0) {
                holder.priceView.setTextColor(getResources().getColor(R.color.red));
                holder.priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
            } else {
                // useUbit is divided by 100 before formatting. For example, 250 becomes 2.5, which
                // is passed to ToolUtils.formatInt.
                String str = mContext.getString(R.string.score, ToolUtils.formatInt(useUbit / 100.0f));
                holder.priceView.setTextColor(getResources().getColor(R.color.blue_hint));
                holder.priceView.setText(str);
            }

            // The market price is struck through across the whole formatted string.
            SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
            StrikethroughSpan span = new StrikethroughSpan();
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.marketPriceView.setText(ss);
        }
    }

    /**
     * Fills a topic row. Unlike setSelectionInfo, it always sets the struck market price, showing
     * 0 when no price is cached, and it also fills the sales line from the stock. The uBit view is
     * hidden on every bind.
     */
    private void setInfo(UBitRecyclerAdapter.ViewHolder holder, ProductSynchroInfo info) {
        ProductPrice productPrice = info.getPrice();

        // The zero defaults mean a row without a price shows a market price of 0 and uses the
        // normal sales text.
        float price = 0, marketPrice = 0;
        int useUbit = 0;

        holder.uBitView.setVisibility(View.GONE);
        if (productPrice != null) {
            price = productPrice.getPrice();
            marketPrice = productPrice.getMarketPrice();
            useUbit = productPrice.getUseUbit();

            if (useUbit <= 0) {
                holder.priceView.setTextColor(getResources().getColor(R.color.red));
                holder.priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
            } else {
                String str = mContext.getString(R.string.score, ToolUtils.formatInt(useUbit / 100.0f));
                holder.priceView.setTextColor(getResources().getColor(R.color.blue_hint));
                holder.priceView.setText(str);
            }
        }

        SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
        StrikethroughSpan span = new StrikethroughSpan();
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.marketPriceView.setText(ss);

        // Without stock data the sales text is left as it was.
        ProductStock stock = info.getStock();
        if (stock != null) {
            // The sales wording follows the same useUbit test as the price: zero or below uses the
            // normal sales string, and above zero uses the uBit one.
            if (useUbit <= 0) {
                holder.salesView.setText(getString(R.string.sales_count, stock.getSalesNum()));
            } else {
                holder.salesView.setText(getString(R.string.ubit_sales_count, stock.getSalesNum()));
            }
        }
    }

    /**
     * Groups the sixteen sub-category views into four rows of four, matching the four header
     * titles. For each cached category list, the tag set on a title in onBindViewHolder decides
     * which row it fills. Each row takes the first four categories, or fewer when the list is
     * shorter, and each filled view opens toIntent for its category.
     */
    private void setHeaderData(UBitRecyclerAdapter.HeaderViewHolder holder) {
        List<TextView> clothsViews = new ArrayList<>();
        clothsViews.add(holder.cloths1);
        clothsViews.add(holder.cloths2);
        clothsViews.add(holder.cloths3);
        clothsViews.add(holder.cloths4);

        List<TextView> foodViews = new ArrayList<>();
        foodViews.add(holder.food1);
        foodViews.add(holder.food2);
        foodViews.add(holder.food3);
        foodViews.add(holder.food4);

        List<TextView> homeViews = new ArrayList<>();
        homeViews.add(holder.home1);
        homeViews.add(holder.home2);
        homeViews.add(holder.home3);
        homeViews.add(holder.home4);

        List<TextView> tripViews = new ArrayList<>();
        tripViews.add(holder.trip1);
        tripViews.add(holder.trip2);
        tripViews.add(holder.trip3);
        tripViews.add(holder.trip4);

        // Keys come from each list's first topic id and are matched against the title tags, which
        // hold each layout entry's fromId. A key with no matching title fills nothing.
        for (final int key : topicCategoryMap.keySet()) {
            // equals compares boxed Integers: the tag was stored from an int in onBindViewHolder,
            // and key is autoboxed here.
            if (holder.itemCloths.getTag().equals(key)) {
                final List<TopicCategory> categoryList = topicCategoryMap.get(key);
                // Example: a list of six categories fills all four views with entries 0 to 3. A
                // list of two fills the first two views and leaves the other two with their
                // previous text and listeners.
                if (categoryList.size() > 0 && categoryList.size() >= clothsViews.size()) {
                    for (int j = 0; j < clothsViews.size(); j++) {
                        clothsViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        clothsViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                } else if (categoryList.size() > 0 && categoryList.size() < clothsViews.size()) {
                    for (int j = 0; j < categoryList.size(); j++) {
                        clothsViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        clothsViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                }
            } else if (holder.itemFood.getTag().equals(key)) {
                // The food, home and trip rows repeat the first row's fill, each for its own title
                // tag.
                final List<TopicCategory> categoryList = topicCategoryMap.get(key);
                if (categoryList.size() > 0 && categoryList.size() >= foodViews.size()) {
                    for (int j = 0; j < foodViews.size(); j++) {
                        foodViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        foodViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                } else if (categoryList.size() > 0 && categoryList.size() < foodViews.size()) {
                    for (int j = 0; j < categoryList.size(); j++) {
                        foodViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        foodViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                }
            } else if (holder.itemHome.getTag().equals(key)) {
                final List<TopicCategory> categoryList = topicCategoryMap.get(key);
                if (categoryList.size() > 0 && categoryList.size() >= homeViews.size()) {
                    for (int j = 0; j < homeViews.size(); j++) {
                        homeViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        homeViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                } else if (categoryList.size() > 0 && categoryList.size() < homeViews.size()) {
                    for (int j = 0; j < categoryList.size(); j++) {
                        homeViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        homeViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                }
            } else if (holder.itemTrip.getTag().equals(key)) {
                final List<TopicCategory> categoryList = topicCategoryMap.get(key);
                if (categoryList.size() > 0 && categoryList.size() >= tripViews.size()) {
                    for (int j = 0; j < tripViews.size(); j++) {
                        tripViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        tripViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                } else if (categoryList.size() > 0 && categoryList.size() < tripViews.size()) {
                    for (int j = 0; j < categoryList.size(); j++) {
                        tripViews.get(j).setText(categoryList.get(j).getName());
                        final int finalJ = j;
                        tripViews.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toIntent(categoryList.get(finalJ));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Opens the product list for one sub-category, passing its name, cid and topic id. The name
     * goes under the same key string as U_BIT_NAME.
     */
    private void toIntent(TopicCategory category) {
        Intent intent = new Intent(mContext, UBitProductsActivity.class);
        intent.putExtra("uBitName", category.getName());
        intent.putExtra("uBitId", category.getCid());
        intent.putExtra("uBitTopCid", category.getTopicId());
        startActivity(intent);
    }

    /**
     * Cancels the pending requests that carry TAG, which is why every request in this file is
     * tagged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mBusinessRequest.cancel(TAG);
    }

    /**
     * Row callbacks that the activity gives to the adapter through setClicksListener.
     */
    private interface HolderClicksListener {
        void onItemClick(View view, ProductView data);
        void onCartClick(View view, ProductView data);
    }

    /**
     * Maps positions onto mProductsList with two fixed offsets. With index selection items, the
     * layout is: 0 header, 1 bar, 2 to index+1 selection rows, index+2 bar, then the topic rows,
     * then the footer when hasFooter is set.
     */
    private class UBitRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        private static final int ITEM_VIEW_TYPE_ITEM = 1;
        private static final int ITEM_VIEW_TYPE_BAR = 2;
        private static final int ITEM_VIEW_TYPE_SELECTION = 3;
        /**
         * Integer.MIN_VALUE keeps the footer type apart from the small view-type constants above.
         */
        public static final int TYPE_FOOTER = Integer.MIN_VALUE;

        private HolderClicksListener clicksListener = null;
        private Context context;

        private boolean hasFooter;
        private boolean hasMoreData;

        /**
         * Number of selection items, fixed when the adapter is built. It places the second bar at
         * position index + 2 and decides whether topic rows exist.
         */
        private int index;

        public UBitRecyclerAdapter(Context context, final int index) {
            this.context = context;
            this.index = index;
        }

        public boolean isHeader(int position) {
            return position == 0;
        }

        /**
         * Example: with index 4 the bars sit at positions 1 and 6; with index 0 they sit at 1 and
         * 2, next to each other.
         */
        public boolean isItemBar(int position) {
            return position == 1 || position == index + 1 + 1;
        }

        public boolean hasFooter() {
            return hasFooter;
        }

        /**
         * Each setter rebinds everything only when a flag really changes, so repeated calls from
         * the scroll listener cause no extra rebinds.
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

        public void setHasMoreData(boolean isMoreData) {
            if (hasMoreData != isMoreData) {
                hasMoreData = isMoreData;
                notifyDataSetChanged();
            }
        }

        /**
         * Sets both flags with one rebind instead of two.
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
         * Only selection and topic rows get the adapter as their click listener; taps on the
         * header, bar and footer rows do nothing here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View header = LayoutInflater.from(context).inflate(R.layout.view_header_ubit, parent, false);
                holder = new HeaderViewHolder(header);
            } else if (viewType == ITEM_VIEW_TYPE_BAR) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_item_bar, parent, false);
                holder = new ItemBarHolder(view);
            } else if(viewType == ITEM_VIEW_TYPE_SELECTION) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_ubit_product_grid_item, parent,
                        false);
                holder = new SelectionViewHolder(view);
                view.setOnClickListener(this);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more,
                        parent, false);
                holder = new FooterViewHolder(view);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.view_products_item, parent, false);
                holder = new ViewHolder(v);
                v.setOnClickListener(this);
            }

            return holder;
        }

        /**
         * Each holder type is handled by its own instanceof block. The product blocks read
         * mProductsList with the same offsets that getItemViewType assumes: 2 for selection rows
         * and 3 for topic rows.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                List<TextView> itemView = new ArrayList<>();
                itemView.add(((HeaderViewHolder) holder).itemCloths);
                itemView.add(((HeaderViewHolder) holder).itemFood);
                itemView.add(((HeaderViewHolder) holder).itemHome);
                itemView.add(((HeaderViewHolder) holder).itemTrip);

                // The header titles come from mViewList in order. Four or more entries fill all
                // four titles with text, a tag and a toast on tap; fewer entries set only the text
                // and tag, with no click listener. The tag is the id that setHeaderData matches
                // later.
                if (mViewList.size() > 0 && mViewList.size() >= itemView.size()) {
                    for (int i = 0; i < itemView.size(); i++) {
                        int key = (int) mViewList.get(i).getFromId();
                        itemView.get(i).setText(mViewList.get(i).getTitle());
                        itemView.get(i).setTag(key);
                        final int finalI = i;
                        itemView.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomToast.makeText(context, mViewList.get(finalI).getTitle()).show();
                            }
                        });
                    }
                } else if (mViewList.size() > 0 && mViewList.size() < itemView.size()) {
                    for (int i = 0; i < mViewList.size(); i++) {
                        int key = (int) mViewList.get(i).getFromId();
                        itemView.get(i).setText(mViewList.get(i).getTitle());
                        itemView.get(i).setTag(key);
                    }
                }

                // Runs after the tags are set, because setHeaderData compares the category keys
                // against them.
                setHeaderData((HeaderViewHolder) holder);
            }

            if (holder instanceof ItemBarHolder) {
                String[] str = new String[]{getResources().getString(R.string.selection),
                        getResources().getString(R.string.recommend)};
                int[] drawable = {R.drawable.icon_ubit_selection, R.drawable.icon_ubit_recommend};

                // Position 1 is the selection bar and position index + 2 the recommend bar. The
                // two arrays pair each title with its icon.
                if (position == 1) {
                    ((ItemBarHolder) holder).icon.setImageResource(drawable[0]);
                    ((ItemBarHolder) holder).text.setText(str[0]);
                } else if (position == index + 1 + 1) {
                    ((ItemBarHolder) holder).icon.setImageResource(drawable[1]);
                    ((ItemBarHolder) holder).text.setText(str[1]);
                }
            }

            if (holder instanceof SelectionViewHolder) {
                // Example: with index 4, position 5 reads mProductsList[3], the last selection
                // product.
                final ProductView productView = mProductsList.get(position - 2); // header & bar
                final long id = productView.getProductId();

                ((SelectionViewHolder) holder).imageView.setImageBitmap(null);
                // The image is cleared first so a recycled card does not show the previous
                // product's picture while the new one loads.
                ImageLoader.getInstance().displayImage(productView.getImgUrl(), ((SelectionViewHolder) holder).imageView);

                ((SelectionViewHolder) holder).titleView.setText(productView.getTitle());
                ((SelectionViewHolder) holder).itemView.setTag(productView);

                // The row tag set above is what the adapter's onClick passes to onItemClick. info
                // is created when missing and written back to the product, so each ProductView
                // carries the latest cached price, which may be null.
                ProductSynchroInfo info = productView.getInfo();
                if (info == null) {
                    info = new ProductSynchroInfo();
                }

                //价格
                info.setPrice(mProductPriceMap.get(id));
                productView.setInfo(info);
                setSelectionInfo((SelectionViewHolder) holder, info);

                // setGot(true) is set only for a cached price with useUbit zero or below; this
                // block never resets it.
                if (mProductPriceMap.get(id) != null && info.getPrice().getUseUbit() <= 0) {
                    productView.setGot(true);
                }

                //京东价格更新
                if (productView.isSynchro() && (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id))) {
                    // Runs for synchronised products until a price fetch succeeds. mJDSyncPriceMap
                    // is set to true only in the success callbacks, so each bind before that sends
                    // new requests. When requestJDProductPrice fails, requestJDWebProductPrice is
                    // tried.
                    final ProductView finalProduct = productView;
                    final SelectionViewHolder finalHolder = (SelectionViewHolder) holder;
                    mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                        @Override
                        public void onResponse(ProductPrice response) {
                            // Marks the id as done before the views are updated, so later binds of
                            // this product skip the fetch.
                            mJDSyncPriceMap.put(id, true);

                            ProductSynchroInfo info = finalProduct.getInfo();
                            if (info == null) {
                                info = new ProductSynchroInfo();
                            }

                            // Only a ProductPrice that is already cached gets the new price and
                            // market price, updated in place. With no cached entry, null is stored
                            // in the map and set on info.
                            ProductPrice price = mProductPriceMap.get(id);
                            if (price != null) {
                                price.setPrice(response.getPrice());
                                price.setMarketPrice(response.getMarketPrice());
                            }

                            // The captured holder is updated directly, without a rebind.
                            info.setPrice(price);
                            mProductPriceMap.put(id, price);
                            setSelectionInfo(finalHolder, info);

                            List<ProductPrice> list = new ArrayList<>();
                            list.add(response);

                            // Passes the fetched price on through requestSyncPrice; its result is
                            // only logged.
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
                            // The fallback fetch repeats the success path, with the same view
                            // update and sync call.
                            mBusinessRequest.requestJDWebProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                                @Override
                                public void onResponse(ProductPrice response) {
                                    mJDSyncPriceMap.put(id, true);

                                    ProductSynchroInfo info = finalProduct.getInfo();
                                    if (info == null) {
                                        info = new ProductSynchroInfo();
                                    }

                                    ProductPrice price = mProductPriceMap.get(id);
                                    if (price != null) {
                                        price.setPrice(response.getPrice());
                                        price.setMarketPrice(response.getMarketPrice());
                                    }

                                    info.setPrice(price);
                                    mProductPriceMap.put(id, price);
                                    setSelectionInfo(finalHolder, info);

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

                    //京东商品库存提交，判断是否为京东直供品
                    if (UserInfo.getInstance().getProvinceId() != -1) {
                        // Stock is checked only when UserInfo's province id is not -1. A false
                        // response triggers requestSyncStock with 0 for this id; a true response
                        // or an error sends nothing.
                        mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {

                                //true 为京东直供品
                                if (!response) {
                                    mBusinessRequest.requestSyncStock(id, 0,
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

            // Topic rows exist once the list holds more than the index selection entries, as
            // getItemCount counts them.
            if (holder instanceof ViewHolder && mProductsList.size() > index) {
                // The offset 3 skips the header and both bars. Example: with index 4, position 7
                // reads mProductsList[4], the first topic product.
                final ProductView productView = mProductsList.get(position - 3);

                final long id = productView.getProductId();

                ((ViewHolder) holder).imageView.setImageBitmap(null);

                ImageLoader.getInstance().displayImage(productView.getImgUrl(), ((ViewHolder) holder).imageView);

                ((ViewHolder) holder).titleView.setText(productView.getTitle());
                ((ViewHolder) holder).itemView.setTag(productView);

                // Same price merging as the selection block, but the row is filled through
                // setInfo, which also sets the sales text.
                ProductSynchroInfo info = productView.getInfo();
                if (info == null) {
                    info = new ProductSynchroInfo();
                }

                //价格
                info.setPrice(mProductPriceMap.get(id));
                productView.setInfo(info);
                setInfo((ViewHolder) holder, info);

                if (mProductPriceMap.get(id) != null && info.getPrice().getUseUbit() <= 0) {
                    productView.setGot(true);
                }

                // Same fetch, fallback and sync chain as in the selection block, but it updates a
                // ViewHolder through setInfo.
                if (productView.isSynchro() && (mJDSyncPriceMap.get(id) == null || !mJDSyncPriceMap.get(id))) {
                    final ProductView finalProduct = productView;
                    final ViewHolder finalHolder = (ViewHolder) holder;
                    mBusinessRequest.requestJDProductPrice(id, new SofaRequest.SofaResponseListener<ProductPrice>() {
                        @Override
                        public void onResponse(ProductPrice response) {
                            mJDSyncPriceMap.put(id, true);

                            ProductSynchroInfo info = finalProduct.getInfo();
                            if (info == null) {
                                info = new ProductSynchroInfo();
                            }

                            ProductPrice price = mProductPriceMap.get(id);
                            if (price != null) {
                                price.setPrice(response.getPrice());
                                price.setMarketPrice(response.getMarketPrice());
                            }

                            info.setPrice(price);
                            mProductPriceMap.put(id, price);
                            setInfo(finalHolder, info);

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

                                    ProductSynchroInfo info = finalProduct.getInfo();
                                    if (info == null) {
                                        info = new ProductSynchroInfo();
                                    }

                                    ProductPrice price = mProductPriceMap.get(id);
                                    if (price != null) {
                                        price.setPrice(response.getPrice());
                                        price.setMarketPrice(response.getMarketPrice());
                                    }

                                    info.setPrice(price);
                                    mProductPriceMap.put(id, price);
                                    setInfo(finalHolder, info);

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

                    //京东商品库存提交，判断是否为京东直供品
                    if (UserInfo.getInstance().getProvinceId() != -1) {
                        // Same province check and stock sync as for selection rows.
                        mBusinessRequest.requestJDProductStock(id, new SofaRequest.SofaResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {

                                //true 为京东直供品
                                if (!response) {
                                    mBusinessRequest.requestSyncStock(id, 0,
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

            // While hasMoreData is true, the footer shows a running spinner with the loading text.
            // Once it is false, the spinner is stopped and hidden and the no-more-data text is
            // shown.
            if (holder instanceof FooterViewHolder) {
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

        /**
         * Resolves in this order: header at 0, bars at 1 and index + 2, selection rows at or below
         * index + 1, footer at mProductsList.size() + 3 when hasFooter is set, topic rows
         * otherwise. Example with index 4, 14 products and hasFooter: 2 to 5 selection, 6 bar, 7
         * to 16 topic rows, 17 footer.
         */
        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : isItemBar(position) ? ITEM_VIEW_TYPE_BAR :
                    position > index + 1 + 1 ? (position == mProductsList.size() + 2 + 1 ? (hasFooter ? TYPE_FOOTER
                            : ITEM_VIEW_TYPE_ITEM) : ITEM_VIEW_TYPE_ITEM) : ITEM_VIEW_TYPE_SELECTION;
        }

        /**
         * Adds the header and bars to the product count. While mProductsList holds no more than
         * index entries, only the first bar is counted, so the recommend bar does not show; once
         * topic items exist, both bars count. Example with index 4: 4 products give 6 rows and 14
         * give 17, plus one when hasFooter is set.
         */
        @Override
        public int getItemCount() {
            return mProductsList.size() > index ?
                    (mProductsList.size() + (hasFooter ? 1 + 2 + 1 : 1 + 2)) : (mProductsList.size() + (!hasFooter ? 1 + 1 : 1 + 1 + 1));
        }

        /**
         * Row click handler for selection and topic rows. It passes on the ProductView tag set
         * during binding and does nothing when no listener has been set.
         */
        @Override
        public void onClick(View v) {
            if (clicksListener != null) {
                clicksListener.onItemClick(v, (ProductView) v.getTag());
            }
        }

        /**
         * Holder for the two section bars: an icon and a title.
         */
        public class ItemBarHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView text;

            public ItemBarHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.image_view);
                text = (TextView) itemView.findViewById(R.id.text_view);
            }
        }

        /**
         * Holder for the header: four title views with four sub-category views under each, sixteen
         * in all, looked up once.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView itemCloths;
            private TextView itemFood;
            private TextView itemHome;
            private TextView itemTrip;

            private TextView cloths1;
            private TextView cloths2;
            private TextView cloths3;
            private TextView cloths4;

            private TextView food1;
            private TextView food2;
            private TextView food3;
            private TextView food4;

            private TextView home1;
            private TextView home2;
            private TextView home3;
            private TextView home4;

            private TextView trip1;
            private TextView trip2;
            private TextView trip3;
            private TextView trip4;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                itemCloths = (TextView) itemView.findViewById(R.id.item_clothes);
                itemFood = (TextView) itemView.findViewById(R.id.item_food);
                itemHome = (TextView) itemView.findViewById(R.id.item_home);
                itemTrip = (TextView) itemView.findViewById(R.id.item_trip);

                cloths1 = (TextView) itemView.findViewById(R.id.clothes_item1);
                cloths2 = (TextView) itemView.findViewById(R.id.clothes_item2);
                cloths3 = (TextView) itemView.findViewById(R.id.clothes_item3);
                cloths4 = (TextView) itemView.findViewById(R.id.clothes_item4);

                food1 = (TextView) itemView.findViewById(R.id.food_item1);
                food2 = (TextView) itemView.findViewById(R.id.food_item2);
                food3 = (TextView) itemView.findViewById(R.id.food_item3);
                food4 = (TextView) itemView.findViewById(R.id.food_item4);

                home1 = (TextView) itemView.findViewById(R.id.home_item1);
                home2 = (TextView) itemView.findViewById(R.id.home_item2);
                home3 = (TextView) itemView.findViewById(R.id.home_item3);
                home4 = (TextView) itemView.findViewById(R.id.home_item4);

                trip1 = (TextView) itemView.findViewById(R.id.trip_item1);
                trip2 = (TextView) itemView.findViewById(R.id.trip_item2);
                trip3 = (TextView) itemView.findViewById(R.id.trip_item3);
                trip4 = (TextView) itemView.findViewById(R.id.trip_item4);
            }
        }

        /**
         * Topic row holder. Unlike SelectionViewHolder, it also has sales and uBit views, which
         * setInfo fills or hides.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private TextView salesView;
            private TextView priceView;
            private TextView marketPriceView;
            private TextView uBitView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.product_grid_image_view);
                titleView = (TextView) itemView.findViewById(R.id.product_grid_title_view);
                salesView = (TextView) itemView.findViewById(R.id.product_grid_sales_view);
                uBitView = (TextView) itemView.findViewById(R.id.product_grid_ubit_view);
                priceView = (TextView) itemView.findViewById(R.id.product_grid_price_view);
                marketPriceView = (TextView) itemView.findViewById(R.id.product_grid_market_price_view);
            }
        }

        /**
         * Selection card holder with the image, the title and the two price views that
         * setSelectionInfo fills.
         */
        public class SelectionViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private TextView priceView;
            private TextView marketPriceView;

            public SelectionViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.product_grid_image_view);
                titleView = (TextView) itemView.findViewById(R.id.product_grid_title_view);
                priceView = (TextView) itemView.findViewById(R.id.product_grid_price_view);
                marketPriceView = (TextView) itemView.findViewById(R.id.product_grid_market_price_view);
            }
        }

        /**
         * Load-more footer holder with a progress bar and a status text.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public final MaterialProgressBar mProgressView;
            public final TextView mTextView;
            public FooterViewHolder(View view) {
                super(view);
                mProgressView = (MaterialProgressBar) view.findViewById(R.id.progress_view);
                mTextView = (TextView) view.findViewById(R.id.tv_content);
            }

            /**
             * Appends the current status text to the default holder description.
             */
            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }
}
