/*
 * Shows the signed-in user's orders in two tabs, mall and UBit, each with its own list, page
 * counters, response listener and adapter, all sharing one ListView inside a pull-up-to-load view.
 * onCreate builds the shared state, then finds the views, attaches the event handlers and starts
 * the first mall load; the tab clicks, the reload tap and footer pulls reuse the listeners made in
 * initData. Each order row (OrderListItem) shows the order's totals and buttons to pay, cancel or
 * delete, plus a nested list of goods (GoodsItem) whose details are fetched per order and cached
 * in mOrderDetailMap by order id. List, pay, cancel and delete requests carry TAG so they can be
 * cancelled together. Pay opens PayActivity for a result, and onActivityResult updates the pay
 * button of the row at the returned position.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.OrderDealStatus;
import com.altenor.mobile.mall.request.common.OrderStatus;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.OrderDetail;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.item.OrderSetDealStatusRequest;
import com.altenor.mobile.mall.request.item.PayTypeChangeRequest;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.CustomDialog;
import com.altenor.mobile.mall.view.CustomListView;
import com.altenor.mobile.mall.view.PullToRefreshView;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示当前用户的订单列表
 */
public class OrderListActivity extends BaseActivity {
    /**
     * Tag set on the list, pay, cancel and delete requests, so the single cancel(TAG) call in the
     * loading dialog's cancel listener and in onDestroy drops all of them that are still pending.
     */
    private static final String TAG = "OrderListActivity";
    /**
     * Request code for PayActivity started from a row's pay button; onActivityResult acts only on
     * this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_ORDER_STATUS = 0;

    /**
     * Order type passed to requestOrderList to pick which list the server returns: the mall tab
     * always sends 1 and the UBit tab 2.
     */
    private static final int ORDER_TYPE_MALL = 1;
    private static final int ORDER_TYPE_UBIT = 2;

    private Context mContext;
    /**
     * Accumulated orders of the mall tab; each successful page reply appends to it, and the mall
     * adapter holds this same list object, so appended rows appear after notifyDataSetChanged.
     */
    private List<OrderInfo> mMallOrderList;
    /**
     * Accumulated orders of the UBit tab, filled and shared with the UBit adapter in the same way
     * as the mall list.
     */
    private List<OrderInfo> mUBitOrderList;
    private BusinessRequest mBusinessRequest;
    /**
     * orderPage is the last mall page the server reported and orderTotalPage its page count. The
     * total starts at Integer.MAX_VALUE so the check orderPage < orderTotalPage passes before any
     * reply. A footer pull asks for page + 1 only while page < total; for example after page 2 of
     * 3 it requests page 3, then 3 < 3 fails and the footer shows the no-more text.
     */
    private int orderPage = 1;
    private int orderTotalPage = Integer.MAX_VALUE;
    /**
     * Same page and page-count pair for the UBit tab, starting at 1 and Integer.MAX_VALUE for the
     * same reason.
     */
    private int uBitOrderPage = 1;
    private int uBitOrderTotalPage = Integer.MAX_VALUE;

    /**
     * One loading dialog shared by list loads of both tabs; its cancel listener is attached in
     * initData.
     */
    private WaitProgressDialog mLoading;
    /**
     * Status text shown in place of the list while loading, when a tab has no orders or after a
     * failure; tapping it reloads the selected tab.
     */
    private TextView mProgressTextView;

    private ImageButton mBackButton;
    private TextView mMallOrderView;
    private TextView mUBitOrderView;

    private ListView mMainListView;
    /**
     * The two adapters are created lazily by setOrderData and setUBitOrderData, and replaced by a
     * new one each time a tab with stored orders is selected.
     */
    private OrderListAdapter orderInfoAdapter;
    private OrderListAdapter uBitOrderAdapter;
    /**
     * Goods of each order keyed by order id, shared by both tabs; a row that shows an order again
     * binds the stored goods at once instead of sending a new detail request.
     */
    private Map<String, List<OrderDetail>> mOrderDetailMap;

    private PullToRefreshView mPullToRefresh;

    /**
     * Reply handlers for each tab, created in initData and reused by every later load of the same
     * tab: the reload tap, footer pulls and tab switches.
     */
    private SofaRequest.SofaResponseListener<PageEntity<OrderInfo>> orderInfoListener;
    private SofaRequest.SofaResponseListener<PageEntity<OrderInfo>> uBitOrderInfoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mContext = this;

        mMallOrderList = new ArrayList<OrderInfo>();
        mUBitOrderList = new ArrayList<OrderInfo>();
        mBusinessRequest = BusinessRequest.getInstance();

        mLoading = new WaitProgressDialog(mContext);
        mOrderDetailMap = new HashMap<String, List<OrderDetail>>();

        // Order matters: initEvent attaches handlers to the views found by initView, and initData
        // starts the first request whose callbacks touch the list and pull view.
        initView();
        initEvent();
        initData();
    }

    //初始化工具界面
    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.order_list_back_button);
        mProgressTextView = (TextView) findViewById(R.id.order_progress_view);
        mMallOrderView = (TextView) findViewById(R.id.order_mall_text_view);
        // The mall tab starts selected; the click handlers read isSelected on both tab views to
        // decide which tab to load or page.
        mMallOrderView.setSelected(true);
        mUBitOrderView = (TextView) findViewById(R.id.order_uBit_text_view);
        mPullToRefresh = (PullToRefreshView) findViewById(R.id.order_list_pull_refresh_view);
        mMainListView = (ListView) findViewById(R.id.order_list_list_view);
    }

    //请求订单信息
    private void initData() {
        // Only the mall list is requested here; the UBit list is first requested when its tab is
        // selected and its list is still empty.
        mLoading.show();
        // Backing out of the loading dialog cancels every request tagged with TAG. It then offers a
        // tap to reload.
        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBusinessRequest.cancel(TAG);
                mProgressTextView.setText(R.string.click_to_reload);
            }
        });

        orderInfoListener = new SofaRequest.SofaResponseListener<PageEntity<OrderInfo>>() {

            @Override
            public void onResponse(PageEntity<OrderInfo> response) {
                // On success the loading dialog and footer spinner stop. A zero or negative total
                // count shows the no-orders text and leaves the list hidden; a positive count
                // hides the status text, shows the list and appends the page. A non-success status
                // shows the server's message and turns the status text into a reload prompt.
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mLoading.dismiss();
                    mPullToRefresh.onFooterRefreshComplete();
                    if (response.getTotalCount() <= 0) {
                        mProgressTextView.setText(R.string.no_orders);
                    } else {
                        mProgressTextView.setVisibility(View.GONE);
                        mPullToRefresh.setVisibility(View.VISIBLE);

                        // Page and page count are taken from the reply rather than counted
                        // locally, so the next footer pull asks for the page after the one the
                        // server actually returned.
                        orderPage = response.getPage();
                        orderTotalPage = response.getTotalPage();
                        mMallOrderList.addAll(response.getPageData());

                        // Passes the whole accumulated list, not just the new page, since the
                        // adapter shows the list it is given.
                        setOrderData(mMallOrderList);
                    }
                } else {
                    mLoading.dismiss();
                    mPullToRefresh.onFooterRefreshComplete();
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                    mProgressTextView.setText(R.string.click_to_reload);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure stops the spinners, shows the reload prompt and picks a toast
                // by error type: parse, no connection, timeout, else a generic network message.
                mLoading.dismiss();
                mPullToRefresh.onFooterRefreshComplete();
                mProgressTextView.setText(R.string.click_to_reload);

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

        // UBit handler; it behaves like the mall handler but writes the UBit page counters, list
        // and adapter.
        uBitOrderInfoListener = new SofaRequest.SofaResponseListener<PageEntity<OrderInfo>>() {

            @Override
            public void onResponse(PageEntity<OrderInfo> response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mLoading.dismiss();
                    mPullToRefresh.onFooterRefreshComplete();

                    if (response.getTotalCount() <= 0) {
                        mProgressTextView.setText(R.string.no_orders);
                    } else {
                        mProgressTextView.setVisibility(View.GONE);
                        mPullToRefresh.setVisibility(View.VISIBLE);

                        uBitOrderPage = response.getPage();
                        uBitOrderTotalPage = response.getTotalPage();
                        mUBitOrderList.addAll(response.getPageData());

                        setUBitOrderData(mUBitOrderList);
                    }
                } else {
                    mLoading.dismiss();
                    mPullToRefresh.onFooterRefreshComplete();

                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                    mProgressTextView.setText(R.string.click_to_reload);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.dismiss();
                mPullToRefresh.onFooterRefreshComplete();
                mProgressTextView.setText(R.string.click_to_reload);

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

        // On this first call orderPage is 1 and orderTotalPage is Integer.MAX_VALUE, so page 1 of
        // the mall list is requested.
        if (orderPage < orderTotalPage) {
            mBusinessRequest.requestOrderList(ORDER_TYPE_MALL, orderPage, orderInfoListener).setTag(TAG);
        }
    }

    //添加数据到主列表中
    private void setOrderData(List<OrderInfo> infoList) {
        // The first call creates the mall adapter and sets it on the shared ListView; later calls
        // point the current mall adapter at the list and refresh it without setting it on the view
        // again.
        if (infoList != null) {
            if (orderInfoAdapter == null) {
                orderInfoAdapter = new OrderListAdapter();
                orderInfoAdapter.setListData(infoList);
                mMainListView.setAdapter(orderInfoAdapter);
            } else {
                orderInfoAdapter.setListData(infoList);
                orderInfoAdapter.notifyDataSetChanged();
            }
        }
    }

    //添加数据到主列表中
    private void setUBitOrderData(List<OrderInfo> infoList) {
        // The first call creates the UBit adapter and sets it on the shared ListView; later calls
        // only rebind and refresh the current UBit adapter.
        if (infoList != null) {
            if (uBitOrderAdapter == null) {
                uBitOrderAdapter = new OrderListAdapter();
                uBitOrderAdapter.setListData(infoList);
                mMainListView.setAdapter(uBitOrderAdapter);
            } else {
                uBitOrderAdapter.setListData(infoList);
                uBitOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    //初始化监听事件
    private void initEvent() {
        //返回事件
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //重新请求事件
        mProgressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload tap asks again for the tab's stored page, not page + 1; with the
                // counter still at 1 after a failed first load it asks for page 1 again.
                if (mMallOrderView.isSelected()) {
                    mLoading.show();
                    mBusinessRequest.requestOrderList(ORDER_TYPE_MALL, orderPage, orderInfoListener).setTag(TAG);
                } else if (mUBitOrderView.isSelected()) {
                    mLoading.show();
                    mBusinessRequest.requestOrderList(ORDER_TYPE_UBIT, uBitOrderPage, uBitOrderInfoListener).setTag(TAG);
                }
            }
        });

        //续加载数据事件
        mPullToRefresh.setEnablePullDown(false);
        mPullToRefresh.setEnablePullUp(true);
        mPullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {

                if (mMallOrderView.isSelected()) {
                    if (orderPage < orderTotalPage) {
                        mBusinessRequest.requestOrderList(ORDER_TYPE_MALL, orderPage + 1, orderInfoListener).setTag(TAG);
                    } else {
                        mPullToRefresh.setFooterText(getString(R.string.mo_more_data));
                        mPullToRefresh.onFooterRefreshComplete();
                    }
                } else if (mUBitOrderView.isSelected()) {
                    if (uBitOrderPage < uBitOrderTotalPage) {
                        mBusinessRequest.requestOrderList(ORDER_TYPE_UBIT, uBitOrderPage + 1, uBitOrderInfoListener).setTag(TAG);
                    } else {
                        mPullToRefresh.setFooterText(getString(R.string.mo_more_data));
                        mPullToRefresh.onFooterRefreshComplete();
                    }
                }
            }
        });

        //变更数据源为商城
        mMallOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If mall orders are already stored, a new adapter over that list replaces
                // whatever the ListView showed, with no request; otherwise the loading dialog
                // opens and the stored mall page is requested.
                v.setSelected(true);
                mUBitOrderView.setSelected(false);
                if (mMallOrderList != null && mMallOrderList.size() > 0) {
                    orderInfoAdapter = new OrderListAdapter();
                    orderInfoAdapter.setListData(mMallOrderList);
                    mMainListView.setAdapter(orderInfoAdapter);
                } else {
                    mLoading.show();
                    mBusinessRequest.requestOrderList(ORDER_TYPE_MALL, orderPage, orderInfoListener).setTag(TAG);
                }
                // Visibility follows list emptiness at once, so on a first load the status text
                // stays visible until the reply handler hides it and shows the list.
                mProgressTextView.setVisibility(mMallOrderList.isEmpty() ? View.VISIBLE : View.GONE);
                mPullToRefresh.setVisibility(mMallOrderList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        //变更数据源为UBit
        mUBitOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the mall tab: stored UBit orders are shown through a new adapter with no
                // request, else the stored UBit page is requested.
                v.setSelected(true);
                mMallOrderView.setSelected(false);

                if (mUBitOrderList != null && mUBitOrderList.size() > 0) {
                    uBitOrderAdapter = new OrderListAdapter();
                    uBitOrderAdapter.setListData(mUBitOrderList);
                    mMainListView.setAdapter(uBitOrderAdapter);
                } else {
                    mLoading.show();
                    mBusinessRequest.requestOrderList(ORDER_TYPE_UBIT, uBitOrderPage, uBitOrderInfoListener).setTag(TAG);
                }
                mProgressTextView.setVisibility(mUBitOrderList.isEmpty() ? View.VISIBLE : View.GONE);
                mPullToRefresh.setVisibility(mUBitOrderList.isEmpty() ? View.GONE : View.VISIBLE);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PayActivity returns the row position it was opened with and a status; only
        // cash-on-delivery and paid change the button, and any other status, or a missing one read
        // as -1, leaves it as it is.
        if (requestCode == REQUEST_CODE_ORDER_STATUS && resultCode == RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            // The child index is the adapter position minus the first visible position. When the
            // row is scrolled off screen, the lookup yields null and nothing is updated here.
            View child = mMainListView.getChildAt(position - mMainListView.getFirstVisiblePosition());
            if (child != null) {
                Button payButton = (Button) child.findViewById(R.id.order_item_pay_button);
                if (payButton != null) {
                    int status = data.getIntExtra("status", -1);
                    // Only the visible button is changed; the row's OrderInfo keeps its state, and
                    // setItemData reads that state whenever the row is rebound.
                    if (status == OrderStatus.ORDER_STATUS_CASH_ON_DELIVERY) {
                        payButton.setText(R.string.delivery_pay);
                        payButton.setClickable(false);
                    } else if (status == OrderStatus.ORDER_STAUTS_PAIDED) {
                        payButton.setText(R.string.payed);
                        payButton.setClickable(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops list, pay, cancel and delete requests still pending under TAG as the activity is
        // destroyed.
        mBusinessRequest.cancel(TAG);
    }

    /*适配器*/
    private class OrderListAdapter extends BaseAdapter {
        private List<OrderInfo> mOrderList;

        public void setListData(List<OrderInfo> list) {
            this.mOrderList = list;
        }

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled through convertView, so setItemData has to reset every text,
                // visibility and listener that a previous order may have set.
                convertView = new OrderListItem(mContext);
            }

            // The row is tagged with its current order id; the detail reply compares this tag
            // before binding, so a reply for an order the recycled row no longer shows is ignored.
            convertView.setTag(mOrderList.get(position).getOrderId());

            AppDebug.d(TAG, "ORDER INFO LIST:" + position + "/" + mOrderList.get(position).getOrderId());
            ((OrderListItem) convertView).setItemData(mOrderList.get(position), position);
            return convertView;
        }
    }

    /*主列表项*/
    private class OrderListItem extends LinearLayout {
        private Context context;

        private TextView timeText;
        private CustomListView listView;
        private TextView realPaySumText;
        private TextView uScoreText;
        private TextView virtualCodeText;
        private TextView discountText;
        private Button payButton;
        private Button cancelButton;
        private Button afterSalesButton;
        private ImageButton deleteButton;

        private ItemAdapter itemAdapter;
        private List<OrderDetail> orderDetailList;

        public OrderListItem(Context context) {
            super(context);
            this.context = context;
            itemView();
        }

        /**
         * This constructor skips itemView, leaving the fields null; the adapter builds rows only
         * with the one-argument constructor.
         */
        public OrderListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /*初始化子项*/
        private void itemView() {
            // Inflating with this row as root attaches the layout's children to the row, so the
            // lookups below find them inside it.
            View v = LayoutInflater.from(context).inflate(R.layout.order_list_item_layout, OrderListItem.this);
            timeText = (TextView) v.findViewById(R.id.order_item_time_view);
            listView = (CustomListView) v.findViewById(R.id.order_item_list_view);
            itemAdapter = new ItemAdapter();
            listView.setAdapter(itemAdapter);
            realPaySumText = (TextView) v.findViewById(R.id.order_item_real_pay_sum_view);
            uScoreText = (TextView) v.findViewById(R.id.order_item_use_uScore_view);
            virtualCodeText = (TextView) v.findViewById(R.id.order_item_virtual_code_view);
            discountText = (TextView) v.findViewById(R.id.order_item_discount_view);
            payButton = (Button) v.findViewById(R.id.order_item_pay_button);
            cancelButton = (Button) v.findViewById(R.id.order_item_cancel_order_button);
            afterSalesButton = (Button) v.findViewById(R.id.order_item_after_sales_service_button);
            // The after-sales button is hidden here and setItemData never shows it again.
            afterSalesButton.setVisibility(View.GONE);
            deleteButton = (ImageButton) v.findViewById(R.id.order_item_delete_button);
        }

        /*填充数据*/
        private void setItemData(final OrderInfo orderInfo, final int position) {
            timeText.setText(orderInfo.getBuyTime());

            // With UBit used, the amount is divided by 100 before formatting, for example 250
            // becomes 2.5, and the total uses the UBit-sum text; otherwise the total uses the
            // real-pay text and the UBit line is hidden.
            if (orderInfo.getUseUbit() > 0) {
                uScoreText.setVisibility(View.VISIBLE);
                uScoreText.setText(getString(R.string.uScore, ToolUtils.formatInt(orderInfo.getUseUbit() / 100.00f)));
                realPaySumText.setText(getString(R.string.order_ubit_sum_pay, ToolUtils.formatDouble(orderInfo.getTotalAmount())));
            } else {
                uScoreText.setVisibility(View.GONE);
                realPaySumText.setText(getString(R.string.real_pay_sum, ToolUtils.formatDouble(orderInfo.getTotalAmount())));
            }

            if (!TextUtils.isEmpty(orderInfo.getVirtualCode())) {
                virtualCodeText.setVisibility(View.VISIBLE);
                virtualCodeText.setText(mContext.getString(R.string.virtual_code, orderInfo.getVirtualCode()));
            } else {
                virtualCodeText.setVisibility(View.GONE);
            }

            // Double.compare shows the discount only when it is above zero; zero or a negative
            // discount hides the line.
            if (Double.compare(orderInfo.getDiscount(), 0) > 0) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(getString(R.string.discount, orderInfo.getDiscount()));
            } else {
                discountText.setVisibility(View.GONE);
            }


            int status = orderInfo.getState();

            // A cancelled deal shows only a disabled cancelled button and the delete button.
            // Otherwise cancel and delete show for unpaid, paying and pay-failed states, and the
            // pay button text follows the state: cash on delivery, paid and shipped give a
            // disabled button and hide delete, and every other state gives an enabled go-pay
            // button with delete shown. For example an unpaid order shows cancel, go-pay and
            // delete.
            if (orderInfo.getDealStatus() == OrderDealStatus.ORDER_DEAL_STATUS_CANCEL) {
                payButton.setVisibility(View.GONE);

                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setBackgroundColor(getResources().getColor(R.color.gray_more_more_light));
                cancelButton.setText(R.string.order_cancelled);
                cancelButton.setClickable(false);
                cancelButton.setEnabled(false);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                if (status == OrderStatus.ORDER_STAUTS_UNPAID ||
                        status == OrderStatus.ORDER_STATUS_PAIDING ||
                        status == OrderStatus.ORDER_STATUS_PAIDED_FAILED) {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(R.string.order_cancel);
                    cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
                    cancelButton.setClickable(true);
                    cancelButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                    cancelButton.setClickable(false);
                    cancelButton.setEnabled(false);
                    deleteButton.setVisibility(View.GONE);
                }

                payButton.setVisibility(View.VISIBLE);
                if (status == OrderStatus.ORDER_STATUS_CASH_ON_DELIVERY) {
                    payButton.setText(R.string.delivery_pay);
                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
                    payButton.setClickable(false);
                    payButton.setEnabled(false);
                    deleteButton.setVisibility(View.GONE);

                } else if (status == OrderStatus.ORDER_STAUTS_PAIDED) {
                    payButton.setText(R.string.payed);
                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
                    payButton.setClickable(false);
                    payButton.setEnabled(false);
                    deleteButton.setVisibility(View.GONE);
                } else if (status == OrderStatus.ORDER_STAUTS_SHIPPED) {
                    payButton.setText(R.string.shipped);
                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
                    payButton.setClickable(false);
                    payButton.setEnabled(false);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    payButton.setText(R.string.go_pay);
                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_bg));
                    payButton.setClickable(true);
                    payButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            //前往支付按钮点击事件：先变更支付途径，变更完成后，取得返回的订单并前往PayActivity进行支付
            payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WaitProgressDialog wait = new WaitProgressDialog(mContext);
                    wait.show();

                    // Changes the order's pay type first; on success PayActivity opens with the
                    // returned order and this row's position, which come back to onActivityResult.
                    final PayTypeChangeRequest request = mBusinessRequest.requestPayTypeChange(orderInfo.getOrderId(),
                            6,
                            new SofaRequest.SofaResponseListener<OrderEntity>() {
                                @Override
                                public void onResponse(OrderEntity response) {
                                    wait.dismiss();

                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        Intent intent = new Intent(OrderListActivity.this, PayActivity.class);
                                        intent.putExtra("order", response);
                                        intent.putExtra("position", position);
                                        // The activity's own method, so the result comes back to onActivityResult
                                        // (a View has a hidden one of the same name).
                                        OrderListActivity.this.startActivityForResult(intent, REQUEST_CODE_ORDER_STATUS);
                                    } else {
                                        CustomToast.makeText(mContext, response.getStatusMessage()).show();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    wait.dismiss();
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
                            });
                    // Tagged so that onDestroy also cancels a pay request still in flight.
                    request.setTag(TAG);
                    // Any dismissal of the wait dialog cancels the request, including the
                    // dismissal each reply handler makes, so backing out of the dialog stops the
                    // request before a reply.
                    wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            request.cancel();
                        }
                    });
                }
            });

            //取消订单按钮点击事件：将该订单变更为取消，订单信息Adapter刷新
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WaitProgressDialog wait = new WaitProgressDialog(mContext);
                    wait.show();

                    // Asks the server to set the deal status to cancelled. On success the row
                    // changes in place and the OrderInfo is marked cancelled, so a later rebind
                    // draws the cancelled layout.
                    final OrderSetDealStatusRequest request = mBusinessRequest.requestOrderSetDealStatus(orderInfo.getOrderId(),
                            OrderDealStatus.ORDER_DEAL_STATUS_CANCEL,
                            new SofaRequest.SofaResponseListener<HeadResponse>() {
                                @Override
                                public void onResponse(HeadResponse response) {
                                    wait.dismiss();
                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        payButton.setVisibility(View.GONE);
                                        cancelButton.setText(R.string.order_cancelled);
                                        orderInfo.setDealStatus(OrderDealStatus.ORDER_DEAL_STATUS_CANCEL);
                                        cancelButton.setClickable(false);
                                        itemAdapter.notifyDataSetChanged();
                                    } else {
                                        CustomToast.makeText(mContext, response.getStatusMessage()).show();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    wait.dismiss();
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
                            });
                    request.setTag(TAG);
                    // As with pay, dismissing the wait dialog cancels the cancel request.
                    wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            request.cancel();
                        }
                    });
                }
            });

            //删除订单
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete first asks for confirmation; only the positive button sends the
                    // request, and the dialog closes right after sending without waiting for the
                    // reply.
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.setTitle(R.string.delete_order);
                    dialog.setMessage(R.string.delete_order_message);
                    dialog.setNegativeButtonListener(R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButtonListener(R.string.sure, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBusinessRequest.requestOrderDelete(orderInfo.getOrderId(), new SofaRequest.SofaResponseListener<HeadResponse>() {
                                @Override
                                public void onResponse(HeadResponse response) {
                                    if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                        // The order is removed from the list that holds it,
                                        // whichever tab is selected when the reply arrives.
                                        if (mMallOrderList.remove(orderInfo)) {
                                            orderInfoAdapter.setListData(mMallOrderList);
                                            orderInfoAdapter.notifyDataSetChanged();
                                        } else if (mUBitOrderList.remove(orderInfo)) {
                                            uBitOrderAdapter.setListData(mUBitOrderList);
                                            uBitOrderAdapter.notifyDataSetChanged();
                                        }

                                        // A successful delete also shows the server's status
                                        // message as a toast.
                                        CustomToast.makeText(mContext, response.getStatusMessage()).show();
                                    } else {
                                        CustomToast.makeText(mContext, response.getStatusMessage()).show();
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
                            }).setTag(TAG);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            });

            //设置子列表项的数据Adapter，并设置子列表Adapter数据
            if (mOrderDetailMap.get(orderInfo.getOrderId()) == null) {
                // A recycled row drops the goods of the order it showed before, until these arrive.
                orderDetailList = null;
                itemAdapter.notifyDataSetChanged();
                mBusinessRequest.requestOrderDetail(1, orderInfo.getOrderId(), new SofaRequest.SofaResponseListener<PageEntity<OrderDetail>>() {

                    @Override
                    public void onResponse(PageEntity<OrderDetail> response) {
                        if (response.getStatusCode() == StatusCode.STATUS_SUCCESS && OrderListItem.this.getTag().equals(orderInfo.getOrderId())) {
                            orderDetailList = response.getPageData();

                            mOrderDetailMap.put(orderInfo.getOrderId(), orderDetailList);
                            itemAdapter.notifyDataSetChanged();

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
                });
            } else {
                // Cache hit: the stored goods are bound at once, with no request.
                orderDetailList = mOrderDetailMap.get(orderInfo.getOrderId());
                itemAdapter.notifyDataSetChanged();
            }
        }

        /*列表项的子列表项适配器*/
        private class ItemAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return orderDetailList != null ? orderDetailList.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return orderDetailList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Goods views are recycled like order rows, so setItemData rewrites every
                    // field on each bind.
                    convertView = new GoodsItem(context);
                }

                ((GoodsItem) convertView).setItemData(orderDetailList.get(position));

                return convertView;
            }
        }
    }

    /*列表项的子项*/
    private class GoodsItem extends LinearLayout {
        private ImageView goodsImage;
        private TextView goodsTitle;
        private TextView goodsUnitPrice;
        private TextView goodsCount;
        private RelativeLayout logisticsLayout;
        private TextView logisticsName;
        private TextView logisticsNo;
        private Context context;


        public GoodsItem(Context context) {
            super(context);
            this.context = context;
            initGoodsView();
        }

        /**
         * This constructor skips initGoodsView, leaving the fields null; ItemAdapter builds goods
         * views only with the one-argument constructor.
         */
        public GoodsItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initGoodsView() {
            View view = LayoutInflater.from(context).inflate(R.layout.order_child_list_item_layout, GoodsItem.this);
            goodsImage = (ImageView) view.findViewById(R.id.order_item_goods_image);
            goodsTitle = (TextView) view.findViewById(R.id.order_item_goods_title);
            goodsUnitPrice = (TextView) view.findViewById(R.id.order_item_goods_unit_price);
            goodsCount = (TextView) view.findViewById(R.id.order_item_goods_count);
            logisticsLayout = (RelativeLayout) view.findViewById(R.id.order_item_logistics_layout);
            logisticsName = (TextView) view.findViewById(R.id.order_item_logistics_name);
            logisticsNo = (TextView) view.findViewById(R.id.order_item_logistics_number);
        }

        private void setItemData(OrderDetail orderDetail) {

            goodsTitle.setText(orderDetail.getName());
            goodsUnitPrice.setText(getString(R.string.price, ToolUtils.formatDouble(orderDetail.getPrice())));
            goodsCount.setText(getString(R.string.count, orderDetail.getNumber()));

            // The old bitmap is cleared before the asynchronous image load so a recycled view
            // doesn't keep showing the previous goods image while the new one loads.
            goodsImage.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(orderDetail.getImgPath(),

                    goodsImage);

            // The logistics block shows only when both carrier name and number are non-empty;
            // otherwise it is hidden and the name view gets the status text.
            if (!TextUtils.isEmpty(orderDetail.getLogisticsName()) && !TextUtils.isEmpty(orderDetail.getLogisticsNo())) {
                logisticsLayout.setVisibility(View.VISIBLE);

                logisticsName.setText(getString(R.string.order_goods_logistics_name, orderDetail.getLogisticsName()));
                logisticsNo.setText(getString(R.string.order_goods_logistics_no, orderDetail.getLogisticsNo()));
            } else {
                logisticsLayout.setVisibility(View.GONE);

                logisticsName.setText(R.string.order_goods_logistics_status);
            }
        }

    }

}
