/*
 * Builds the mall home screen and keeps it filled from the network. onCreate wires the views and
 * listeners, then initTask fires four layout and topic requests whose callbacks fill the banner
 * pager, the four channel images and U-bit link, the recommend row and the topic list. A shared
 * TASK counter closes the loading dialog and the pull-to-refresh header once all four have
 * answered, whether they succeeded or failed. Product cells in every row share one cache of
 * ProductView objects, and each cell may start its own price and stock requests. Every request is
 * tagged with TAG so onDestroy can cancel whatever is still pending.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.altenor.mobile.mall.request.data.PhoneTopicInfo;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.PhoneTopicInfoEntity;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.CustomListView;
import com.altenor.mobile.mall.view.PullToRefreshView;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.DividerItemDecoration;
import com.altenor.mobile.mall.view.widget.PointIndicator;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {

    /**
     * Each request made here is tagged with this value, so the single cancel(TAG) in onDestroy
     * drops them together; it is also the tag used for debug logging.
     */
    public static String TAG = "HomeActivity";
    /**
     * Page size for the three layout requests; each asks only for page 1, so a slot returns at
     * most this many items.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;

    private WaitProgressDialog mLoading;
    private BusinessRequest mBusinessRequest;
    private Context mContext;
    /**
     * Product cache keyed by product id, shared by all GoodsRecyclerAdapter instances. A product
     * shown in several rows therefore resolves to one ProductView, and once its price is stored
     * and isGot is true, later binds skip the first price request.
     */
    private Map<Long, ProductView> mProductViewMap;

    //顶部
    private Button mCategoryButton;
    private TextView mSearchEdit;

    //中间
    private ViewPager mViewPager;
    private PointIndicator mPointsView;
    private TextView mUbitUseableText, mUbitExchangeText;
    private ImageView mChannelFirst, mChannelSecond, mChannelThird, mChannelFour;
    /**
     * Order matters: index 0 to 2 are the small channel images and index 3 is the large one,
     * matched in setMiddleEntity with menu items 1 to 4.
     */
    List<ImageView> mChannelList;
    /**
     * Item 0 of the menu layout; it stays null until that reply arrives, so the bottom-bar U-bit
     * tab checks for null before using it.
     */
    private LayoutViewItem mUBitViewItem;

    //中间下部
    private PullToRefreshView mPullRefreshView;
    private ScrollView mScrollView;
    private CustomListView mRecyclerView;
    private LinearLayout mRecommendLayout;

    //底部
    private TextView mainView, mallView, uBitView, cartView, cartCount, memberView;
    private RelativeLayout barLayout;

    //请求
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mMiddleEntiyListener, mHeadListener;
    private SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>> mRecommendListener;
    private SofaRequest.SofaResponseListener<UbitAccountResponse> mUBitListener;
    private SofaRequest.SofaResponseListener<PhoneTopicInfoEntity> mTopicListener;

    private List<LayoutViewItem> mLayoutViewList;
    /**
     * U-bit balance from the last account reply, kept in the raw unit that is divided by 100 for
     * display.
     */
    private int mUBitTotal;
    /**
     * Counts callbacks from the four requests started by initTask. Each success or error adds one;
     * the fourth closes the loading dialog and refresh header and resets the counter to 0. The
     * U-bit account listener does not touch it.
     */
    private int TASK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        mLoading = new WaitProgressDialog(mContext);
        mProductViewMap = new HashMap<>();
        // Order is required: initEntity reads the image views found by initView, and initData
        // builds the listeners before initTask uses them. The pull-refresh handler set in
        // initEvent calls initTask too, but only fires after onCreate has finished.
        initView();
        initEntity();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched on every resume, not only at creation, so it is current after
        // returning from another screen. mUBitListener already exists here, because onCreate
        // always runs before the first onResume.
        mBusinessRequest.requestUbitAccount(mUBitListener).setTag(TAG);
        // The cart badge is read again from the CartGoodsMap singleton, since other screens may
        // have changed the cart.
        cartCount.setText(String.valueOf(CartGoodsMap.getInstance().getCounts()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the field is cleared; the balance text on screen stays until the next account reply
        // in onResume replaces it.
        mUBitTotal = 0;
    }

    private void initView() {
        mCategoryButton = (Button) findViewById(R.id.home_top_menu_button);
        mSearchEdit = (TextView) findViewById(R.id.home_top_search_edit_text);

        mViewPager = (ViewPager) findViewById(R.id.home_view_pager);
        mPointsView = (PointIndicator) findViewById(R.id.home_view_pager_point);
        mUbitUseableText = (TextView) findViewById(R.id.home_uScore_usable_text_view);
        mUbitExchangeText = (TextView) findViewById(R.id.home_uScore_exchange_text_view);
        mChannelFirst = (ImageView) findViewById(R.id.home_channel_image_1);
        mChannelSecond = (ImageView) findViewById(R.id.home_channel_image_2);
        mChannelThird = (ImageView) findViewById(R.id.home_channel_image_3);
        mChannelFour = (ImageView) findViewById(R.id.home_channel_image_large);
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.home_pull_refresh_view);
        // Only the pull-down header is used; it triggers initTask again through the listener set
        // in initEvent.
        mPullRefreshView.setEnablePullUp(false);
        mScrollView = (ScrollView) findViewById(R.id.home_scroll_view);
        mRecommendLayout = (LinearLayout) findViewById(R.id.home_recommend_item_layout);
        mRecyclerView = (CustomListView) findViewById(R.id.home_category_recycler_view);
        barLayout = (RelativeLayout) findViewById(R.id.home_bottom_bar);

        //bar底部
        mainView = (TextView) barLayout.findViewById(R.id.bar_main_view);
        mallView = (TextView) barLayout.findViewById(R.id.bar_mall_view);
        uBitView = (TextView) barLayout.findViewById(R.id.bar_uBit_view);
        cartView = (TextView) barLayout.findViewById(R.id.bar_cart_view);
        cartCount = (TextView) barLayout.findViewById(R.id.bar_cart_goods_count_view);
        memberView = (TextView) barLayout.findViewById(R.id.bar_member_view);
    }

    private void initEntity() {
        // Filled after initView so the list holds the real image views, in the slot order that
        // setMiddleEntity relies on.
        mChannelList = new ArrayList<>();
        mChannelList.add(mChannelFirst);
        mChannelList.add(mChannelSecond);
        mChannelList.add(mChannelThird);
        mChannelList.add(mChannelFour);
    }

    private void initData() {
        // Handles the "phonehead" slot. Each successful page replaces the pager adapter and
        // resizes the dot indicator to the item count; a non-success status shows the server's
        // message as a toast.
        mHeadListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {

            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                // Counted before the status check, so a reply with a failure status still counts
                // toward the four that close the loading state.
                TASK++;
                if (TASK == 4) {
                    mPullRefreshView.onHeaderRefreshComplete();
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<LayoutViewItem> viewItemList = response.getPageData();
                    if (viewItemList != null) {
                        // A null page list leaves the previous banners in place; an empty one
                        // installs an adapter with zero pages.
                        mViewPager.setAdapter(new ViewPagerAdapter(mContext, viewItemList));
                        mPointsView.setPoint(viewItemList.size(), R.drawable.point_square_selector, 8, 8);
                    }
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    mPullRefreshView.onHeaderRefreshComplete();
                    TASK = 0;
                }
                // The Volley error subclasses are checked in this order, and any other VolleyError
                // gets the generic network message.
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
        // Handles the "phonemenu" slot, which feeds the U-bit link and the channel images through
        // setMiddleEntity. A non-success status is ignored without a toast, unlike the head
        // listener.
        mMiddleEntiyListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {

            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }

                    mPullRefreshView.onHeaderRefreshComplete();
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<LayoutViewItem> viewList = response.getPageData();
                    setMiddleEntity(viewList);

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }

                    mPullRefreshView.onHeaderRefreshComplete();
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
        // Builds the "recommend" row from the phonehome layout. Only items of type 1, which are
        // products, are turned into ProductView entries. Each successful reply replaces the row
        // with a new TopicItem. A null page list would throw in the for-each.
        mRecommendListener = new SofaRequest.SofaResponseListener<PageEntity<LayoutViewItem>>() {

            @Override
            public void onResponse(PageEntity<LayoutViewItem> response) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    mPullRefreshView.onHeaderRefreshComplete();
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<LayoutViewItem> viewList = response.getPageData();
                    PhoneTopicInfo recommend = new PhoneTopicInfo();
                    recommend.setpName(getString(R.string.home_recommend));
                    List<ProductView> productViewList = new ArrayList<>();
                    for (LayoutViewItem item : viewList) {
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
                    recommend.setpList(productViewList);
                    TopicItem item = new TopicItem(mContext);
                    // Type 0 makes the row's "more" link open the recommend list with these
                    // products; the topic adapter uses type 1 instead.
                    item.setItemData(0, recommend);
                    // Clearing first means a pull refresh replaces the recommend row rather than
                    // adding a second one.
                    mRecommendLayout.removeAllViews();
                    mRecommendLayout.addView(item);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    mPullRefreshView.onHeaderRefreshComplete();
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
        // Handles the topic request; each PhoneTopicInfo becomes one row of CategoryListAdapter.
        mTopicListener = new SofaRequest.SofaResponseListener<PhoneTopicInfoEntity>() {

            @Override
            public void onResponse(PhoneTopicInfoEntity response) {
                TASK++;
                if (TASK == 4) {
                    if (mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    mPullRefreshView.onHeaderRefreshComplete();
                    TASK = 0;
                }
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<PhoneTopicInfo> topicInfoList = response.getPtList();
                    // A null or empty topic list keeps the adapter already set, so an empty reply
                    // during refresh does not blank the list.
                    if(topicInfoList != null && topicInfoList.size() > 0) {
                        mRecyclerView.setAdapter(new CategoryListAdapter(mContext, topicInfoList));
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
                    mPullRefreshView.onHeaderRefreshComplete();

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
        // Shown only at first load; a pull refresh calls initTask without it, which is why the
        // closing code checks isShowing before dismissing.
        mLoading.show();

        initTask();

        // Built after initTask but still inside onCreate, so it exists before onResume first uses
        // it. It does not count toward TASK, so its reply never affects the loading dialog.
        mUBitListener = new SofaRequest.SofaResponseListener<UbitAccountResponse>() {

            @Override
            public void onResponse(UbitAccountResponse response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mUBitTotal = response.getUbitTotal();
                    // The balance is divided by 100 before formatting, so a total of 2500 is
                    // passed to formatInt as 25.0.
                    mUbitUseableText.setText(getString(R.string.home_uScore_usable, ToolUtils.formatInt(mUBitTotal  / 100f)));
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

    }

    /**
     * Starts the four counted requests. Replies may arrive in any order, and TASK only counts
     * callbacks. For example, if head and menu succeed, home fails and topic succeeds, the fourth
     * callback ends the loading state whichever it is.
     */
    private void initTask() {
        mBusinessRequest.requestLayoutPage("phonehead", 1, DEFAULT_PAGE_SIZE, mHeadListener).setTag(TAG);
        mBusinessRequest.requestLayoutPage("phonemenu", 1, DEFAULT_PAGE_SIZE, mMiddleEntiyListener).setTag(TAG);
        mBusinessRequest.requestLayoutPage("phonehome", 1, DEFAULT_PAGE_SIZE, mRecommendListener).setTag(TAG);
        mBusinessRequest.requestPhoneTopicInfo(mTopicListener).setTag(TAG);
    }

    /**
     * Item 0 of the menu list becomes the U-bit entry. Items 1 and up fill the channel images in
     * order, and no more than the four images are ever filled.
     */
    private void setMiddleEntity(List<LayoutViewItem> viewList) {
        if (viewList != null && viewList.size() > 0) {
            mUBitViewItem = viewList.get(0);
            // The listener reads the field when clicked, so a later menu reply that changes
            // mUBitViewItem also changes where this link goes.
            mUbitExchangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toIntent(mUBitViewItem);
                }
            });
            // With more items than images (five or more), items 1 to 4 fill images 0 to 3 and any
            // item past index 4 is dropped. For example, 6 items fill all four images and skip
            // item 5.
            if (viewList.size() > mChannelList.size()) {
                for (int i = 0; i < mChannelList.size(); i++) {
                    // Offset by one because index 0 was taken as the U-bit entry.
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
                // With four items or fewer, only images 0 to size minus 2 are set. For example, 3
                // items fill images 0 and 1, and images 2 and 3 keep whatever they showed before.
                // A single item sets no image.
                for (int i = 1; i < viewList.size(); i++) {
                    final LayoutViewItem viewItem = viewList.get(i);
                    ImageLoader.getInstance().displayImage(viewItem.getImgUrl(), mChannelList.get(i - 1));
                    mChannelList.get(i - 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toIntent(viewItem);
                        }
                    });
                }
            }
        }
    }

    /**
     * Registers the navigation and refresh handlers; none of them starts a request except the
     * pull-refresh one.
     */
    private void initEvent() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the page that is shown.
                mPointsView.setSelector(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CategoryActivity.class);
                startActivity(intent);
            }
        });

        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        mPullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Runs the same four requests as the first load, so TASK counts to four again
                // before the header is closed.
                initTask();
            }
        });

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        uBitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the menu reply has supplied item 0.
                if(mUBitViewItem != null) {
                    toIntent(mUBitViewItem);
                }
            }
        });

        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
            }
        });

        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the personal screen when logged in and the login screen otherwise.
                if (UserInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(HomeActivity.this, PersonalActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens a screen chosen by the item's type, passing its title and fromId under keys that
     * depend on the type. An item of any other type does nothing.
     */
    private void toIntent(LayoutViewItem item) {
        //跳转至商品详情
        if (item.getItemType() == ItemType.PRODUCT_TYPE) {
            Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
            intent.putExtra("id", item.getFromId());
            intent.putExtra("from", item.getFromPartner());
            startActivity(intent);
        //话题或商品列表
        } else if (item.getItemType() == ItemType.CHANNEL_TYPE) {
            Intent intent = new Intent(HomeActivity.this, TopicProductsActivity.class);
            intent.putExtra("topicName", item.getTitle());
            intent.putExtra("topicId", item.getFromId());
            startActivity(intent);
        //分类列表
        } else if (item.getItemType() == ItemType.CATEGORY_TYPE) {
            Intent intent = new Intent(HomeActivity.this, CategoryProductsActivity.class);
            intent.putExtra("categoryName", item.getTitle());
            // Only the category screen gets the id narrowed to an int extra; the other branches
            // pass getFromId unchanged.
            intent.putExtra("categoryId", (int) item.getFromId());
            startActivity(intent);
        //U币详情列表
        } else if (item.getItemType() == ItemType.UBIT_TYPE) {
            Intent intent = new Intent(HomeActivity.this, UBitActivity.class);
            intent.putExtra("uBitName", item.getTitle());
            intent.putExtra("uBitId", item.getFromId());
            startActivity(intent);
        }
    }

    /**
     * The call is guarded because Window.setStatusBarColor only exists from API 21 (Lollipop).
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged TAG, including the per-cell price and stock requests, so
        // their callbacks do not arrive after the screen is gone.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * Adapter for the topic list; each row is a TopicItem bound with type 1, so its "more" link
     * opens the topic product screen.
     */
    private class CategoryListAdapter extends BaseAdapter {

        private Context context;
        private List<PhoneTopicInfo> categoryList;

        private CategoryListAdapter(Context context, List<PhoneTopicInfo> topicList) {
            this.context = context;
            this.categoryList = topicList;
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TopicItem is reused and simply bound again with the new topic.
            if(convertView == null) {
                convertView = new TopicItem(context);
            }
            ((TopicItem) convertView).setItemData(1, categoryList.get(position));
            return convertView;
        }
    }

    /**
     * One titled row with a horizontal product strip and a "more" link. The recommend row and each
     * topic row both use it, and the type passed to setItemData picks where "more" leads.
     */
    private class TopicItem extends RelativeLayout {

        private Context context;
        private TextView titleText, moreText;
        private RecyclerView goodsRecycler;
        /**
         * An ArrayList copy of the row's products, kept because putParcelableArrayListExtra needs
         * an ArrayList.
         */
        private ArrayList<ProductView> productsList;

        public TopicItem(Context context) {
            super(context);
            this.context = context;
            productsList = new ArrayList<>();
            initItem();
        }

        public TopicItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initItem() {
            // Inflated with this view as its root, so the layout's children are attached directly
            // to the TopicItem.
            View view = LayoutInflater.from(context).inflate(R.layout.home_category_recycler_item, this);
            titleText = (TextView) view.findViewById(R.id.home_category_item_title_text_view);
            moreText = (TextView) view.findViewById(R.id.home_category_item_more_view);
            goodsRecycler = (RecyclerView) view.findViewById(R.id.home_category_item_recycler_view);
            goodsRecycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            goodsRecycler.setLayoutManager(layoutManager);
            // The divider is built with the activity's mContext rather than the context field.
            goodsRecycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL));
        }

        /**
         * Each call makes a new GoodsRecyclerAdapter for the strip. The click listener is set
         * after setAdapter, which works because the adapter reads the listener only when a cell is
         * clicked.
         */
        private void setItemData(final int type, final PhoneTopicInfo topicInfo) {
            // Replaces the list, since a reused item is set again for another topic.
            productsList.clear();
            productsList.addAll(topicInfo.getpList());
            titleText.setText(topicInfo.getpName());

            GoodsRecyclerAdapter adapter = new GoodsRecyclerAdapter(context, topicInfo.getpList());
            goodsRecycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnRecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, ProductView data) {
                    Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
                    intent.putExtra("id", data.getProductId());
                    intent.putExtra("from", data.getFromPartner());
                    startActivity(intent);
                }
            });

            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 passes only the product list; type 1 also passes the topic's name and
                    // id.
                    if (type == 0) {
                        Intent intent = new Intent(HomeActivity.this, RecommendProductsActivity.class);
                        // The "more" screens get this row's products.
                        intent.putParcelableArrayListExtra("layoutViewList", productsList);
                        startActivity(intent);
                    } else if (type == 1) {
                        Intent intent = new Intent(HomeActivity.this, TopicProductsActivity.class);
                        intent.putExtra("topicName", topicInfo.getpName());
                        intent.putExtra("topicId", topicInfo.getpId());
                        intent.putParcelableArrayListExtra("productsList", productsList);
                        startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * Adapter for one product strip. It registers itself as the click listener of every cell, and
     * the cell's tag carries the product that the click reports.
     */
    private class GoodsRecyclerAdapter extends RecyclerView.Adapter<GoodsRecyclerAdapter.ViewHolder> implements View.OnClickListener {
        private Context context;
        private List<ProductView> infoList;
        private OnRecyclerViewOnItemClickListener onItemClickListener = null;

        private GoodsRecyclerAdapter(Context context, List<ProductView> list) {
            this.context = context;
            infoList = list;
        }

        public void setOnItemClickListener(OnRecyclerViewOnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public GoodsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_category_goods_item, parent, false);
            GoodsRecyclerAdapter.ViewHolder holder = new GoodsRecyclerAdapter.ViewHolder(view);

            //将创建的View注册点击事件
            view.setOnClickListener(this);
            // The click listener is attached once per created view, not per bind, because onClick
            // reads the product from the tag set during binding.
            return holder;
        }

        @Override
        public void onBindViewHolder(final GoodsRecyclerAdapter.ViewHolder holder, int position) {
            // Binds a cell from the shared cache, then may start up to three kinds of network work
            // for it: a price fetch when isGot is false, a price fetch with a fallback and a sync
            // when isSynchro is true, and a stock check inside that branch. Both price branches
            // can run for the same bind.
            ProductView productView = infoList.get(position);
            final long infoId =  productView.getProductId();
            // The first product with a given id seen in any strip becomes the cached object, and
            // later binds of that id read the cached one, including any price already stored on
            // it.
            ProductView cachedProduct = mProductViewMap.get(infoId);
            if(cachedProduct == null) {
                cachedProduct = infoList.get(position);
                mProductViewMap.put(cachedProduct.getProductId(), cachedProduct);
            }
            ImageLoader.getInstance().displayImage(cachedProduct.getImgUrl(), holder.image);
            holder.title.setText(cachedProduct.getTitle());
            ProductSynchroInfo info = cachedProduct.getInfo();
            if(info != null) {
                setPriceInfo(holder.price, holder.marketPrice, holder.discount, info.getPrice());
            }
            // Once a price is stored, isGot is true on the cached object, so later binds of the
            // same id skip this request.
            if(!cachedProduct.isGot()) {
                mBusinessRequest.requestProductPrice(String.valueOf(infoId), new SofaRequest.SofaResponseListener<ProductPriceListEntity>() {
                    @Override
                    public void onResponse(ProductPriceListEntity response) {
                        if(response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                            List<ProductPrice> priceList = response.getPriceList();
                            if(priceList != null && priceList.size() > 0) {
                                // Only the first price is used. An empty list leaves the product unpriced.
                                ProductPrice productPrice = priceList.get(0);
                                ProductView view = mProductViewMap.get(infoId);
                                // A recommend product may come without a ProductSynchroInfo.
                                ProductSynchroInfo synchroInfo = view.getInfo() != null ? view.getInfo() : new ProductSynchroInfo();
                                synchroInfo.setPrice(productPrice);
                                view.setInfo(synchroInfo);
                                view.setGot(true);
                                mProductViewMap.put(infoId, view);
                                // The holder may have been recycled for another product by now, so
                                // only a holder still showing this product is written.
                                if(((ProductView) holder.itemView.getTag()).getProductId() == infoId) {
                                    setPriceInfo(holder.price, holder.marketPrice, holder.discount, productPrice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }).setTag(TAG);
            }

            // The second price path. The first request's reply stores the price, marks the product
            // as fetched and no longer needing sync, and then sends the price back through
            // requestSyncPrice. Only if that first request fails is requestJDWebProductPrice
            // tried, which stores and syncs in the same way.
            if(cachedProduct.isSynchro()) {
                mBusinessRequest.requestJDProductPrice(infoId, new SofaRequest.SofaResponseListener<ProductPrice>() {
                    @Override
                    public void onResponse(ProductPrice response) {
                        ProductView view = mProductViewMap.get(infoId);
                        ProductSynchroInfo synchroInfo = view.getInfo();
                        synchroInfo.setPrice(response);
                        view.setInfo(synchroInfo);
                        view.setGot(true);
                        view.setSynchro(false);
                        mProductViewMap.put(infoId, view);
                        if(((ProductView) holder.itemView.getTag()).getProductId() == infoId) {
                            setPriceInfo(holder.price, holder.marketPrice, holder.discount, response);
                        }
                        // The fresh price goes back to the server as a one-element list.
                        List<ProductPrice> list = new ArrayList<ProductPrice>();
                        list.add(response);
                        mBusinessRequest.requestSyncPrice(list, new SofaRequest.SofaResponseListener<HeadResponse>() {
                            @Override
                            public void onResponse(HeadResponse response) {
                                AppDebug.d(HomeActivity.TAG, "Sync JD  price Success!");
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }).setTag(TAG);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fallback path, started only from the error callback. It repeats the
                        // success steps above with the second source's price.
                        mBusinessRequest.requestJDWebProductPrice(infoId, new SofaRequest.SofaResponseListener<ProductPrice>() {
                            @Override
                            public void onResponse(ProductPrice response) {
                                ProductView view = mProductViewMap.get(infoId);
                                ProductSynchroInfo synchroInfo = view.getInfo();
                                synchroInfo.setPrice(response);
                                view.setInfo(synchroInfo);
                                view.setGot(true);
                                view.setSynchro(false);
                                mProductViewMap.put(infoId, view);
                                if(((ProductView) holder.itemView.getTag()).getProductId() == infoId) {
                                    setPriceInfo(holder.price, holder.marketPrice, holder.discount, response);
                                }
                                List<ProductPrice> list = new ArrayList<ProductPrice>();
                                list.add(response);
                                mBusinessRequest.requestSyncPrice(list, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                    @Override
                                    public void onResponse(HeadResponse response) {
                                        AppDebug.d(HomeActivity.TAG, "Sync JD Http price Success!");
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
                // The stock check runs only when the user's province id is not -1.
                if(UserInfo.getInstance().getProvinceId() != -1) {
                    mBusinessRequest.requestJDProductStock(infoId, new SofaRequest.SofaResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            // Only a false reply is synced, sending stock 0 for this product; a
                            // true reply does nothing.
                            if (!response) {
                                mBusinessRequest.requestSyncStock(infoId, 0, new SofaRequest.SofaResponseListener<HeadResponse>() {
                                    @Override
                                    public void onResponse(HeadResponse response) {
                                        AppDebug.d(HomeActivity.TAG, "Sync Stock Success!");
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

            //将商品数据保存在itemView的Tag中，以便点击时进行获取
            holder.itemView.setTag(infoList.get(position));
        }

        /**
         * Fills the price, struck-through market price and discount badge of one cell. With a null
         * price object the two price views are not touched, price and market price stay 0, and the
         * badge is hidden.
         */
        private void setPriceInfo(TextView priceView, TextView marketPriceView, TextView discountView, ProductPrice productPrice) {
            float price = 0, marketPrice = 0;
            double dis;
            if (productPrice != null) {
                price = productPrice.getPrice();
                int useUbit = productPrice.getUseUbit();
                // A positive useUbit replaces the money price with a score. For example, useUbit
                // 1500 is shown as the score for 15.0, while useUbit 0 with price 0 shows sold
                // out.
                if (useUbit <= 0) {
                    if(Double.compare(price, 0) > 0) {
                        priceView.setText(getString(R.string.price, ToolUtils.formatDouble(price)));
                    } else {
                        priceView.setText(R.string.sold_out);
                    }
                } else {
                    // price is still set from the price object in this branch and is used below
                    // for the discount, even though only the score is shown.
                    priceView.setText(getString(R.string.score, ToolUtils.formatInt(useUbit  / 100f)));
                }
                // The market price is always shown with a strikethrough over the whole text, even
                // when it is 0.
                marketPrice = productPrice.getMarketPrice();
                SpannableString ss = new SpannableString(getString(R.string.price, ToolUtils.formatDouble(marketPrice)));
                StrikethroughSpan span = new StrikethroughSpan();
                ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketPriceView.setText(ss);
            }
            // A zero or negative market price yields dis 0, which hides the badge and avoids
            // dividing by zero.
            if (Double.compare(marketPrice, 0) <= 0) {
                dis = 0;
            } else {
                // Ratio in tenths: price 80 with market price 100 gives 8.0, which shows the
                // badge, while price 100 with market 100 gives 10 and hides it.
                dis = ToolUtils.formatDouble((price / marketPrice) * 10);
            }

            // The badge is hidden when there is no markdown (10 or more) or no valid ratio.
            if (dis >= 10 || dis <= 0) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(getString(R.string.product_discount, dis));
            }
        }

        @Override
        public int getItemCount() {
            return infoList.size();
        }

        @Override
        public void onClick(View v) {
            //使用getTag方法获取商品数据
            if (onItemClickListener != null) {
                // The product comes from the tag set at the end of onBindViewHolder, so a click
                // reports the product last bound to that cell.
                onItemClickListener.onItemClick(v, (ProductView) v.getTag());
            }
        }

        /**
         * Holds the five child views of one product cell, found once when the cell is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title, discount, price, marketPrice;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.goods_image_view);
                title = (TextView) itemView.findViewById(R.id.goods_title_view);
                discount = (TextView) itemView.findViewById(R.id.goods_discount_view);
                price = (TextView) itemView.findViewById(R.id.goods_price_view);
                marketPrice = (TextView) itemView.findViewById(R.id.goods_market_price_view);
            }
        }

    }

    /**
     * Banner pager adapter; each page is a single ImageView that loads the item's image and opens
     * toIntent for that item on click.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        private SparseArray<ImageView> imageViews;
        private List<LayoutViewItem> itemList;

        private ViewPagerAdapter(Context context, List<LayoutViewItem> viewList) {
            this.context = context;
            itemList = viewList;
            imageViews = new SparseArray<>();
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works here because instantiateItem returns the ImageView itself as the page
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A view is reused only if this position is still in the sparse array; destroyItem
            // removes the entry, so a page that scrolled out gets a new ImageView.
            ImageView imageView = imageViews.get(position);
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            ImageLoader.getInstance().displayImage(itemList.get(position).getImgUrl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toIntent(itemList.get(position));
                }
            });
            // Stored again on each instantiation, so the array holds the views of pages currently
            // in the container.
            imageViews.put(position, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removed together with the view, keeping the array in step with what the container
            // holds.
            imageViews.remove(position);
        }
    }

    /**
     * Callback used by GoodsRecyclerAdapter to report which product cell was clicked; TopicItem
     * supplies it to open the product detail screen.
     */
    public interface OnRecyclerViewOnItemClickListener {
        void onItemClick(View view, ProductView data);
    }
}
