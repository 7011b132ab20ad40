/*
 * Lets the user confirm an order. The lines come either from the cart's selected goods or from a
 * single OrderDetail passed in the intent. They are shown with a computed total, the first
 * delivery address is loaded when one is needed, and the order is submitted through one of two
 * requests chosen by mode. onCreate reads the intent extras, then calls initView, initEvent and
 * initData in that order, because the later two use the views found by the first. addressId is the
 * shared state that the address loading and the address screens write and the confirm button and
 * submit read. A successful submit opens PayActivity with the server response and finishes this
 * screen.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.altenor.mobile.mall.activity.address.AddressAddActivity;
import com.altenor.mobile.mall.activity.address.AddressManageActivity;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.altenor.mobile.mall.request.item.DeliveryAddressListRequest;
import com.altenor.mobile.mall.request.item.OrderSubmitRequest;
import com.altenor.mobile.mall.request.item.UbitOrderSubmitRequest;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写订单页面Activity
 */
public class OrderConfirmActivity extends BaseActivity {
    /**
     * Set as the tag on every request this screen sends, so onDestroy can cancel them all at once.
     * It is also sent to the address screens as sourceActivityTag.
     */
    public static final String TAG = "OrderConfirmActivity";

    /**
     * Request codes for startActivityForResult. onActivityResult accepts either one, and both the
     * add-address link and the address item launch with REQUEST_CODE_ADD_ADDRESS.
     */
    private static final int REQUEST_CODE_ADD_ADDRESS = 1;
    private static final int REQUEST_CODE_SELECT_ADDRESS = 2;

    /**
     * Values of the "mode" intent extra. NORMAL_BUY takes its lines from the cart, the other two
     * wrap the single orderDetail extra, and only SCORE_TO_EXCHANGE uses the ubit submit request.
     */
    public static final int NORMAL_BUY = 0;
    public static final int SCORE_TO_EXCHANGE = 1;
    public static final int MONEY_TO_BUY = 2;

    private ImageButton mBackButton;
    private FrameLayout mAddressLayout;
    private TextView mTotalGoodsCount;
    private TextView mTotalSumText;
    private Button mSureButton;
    private ListView mGoodsListView;

    private BusinessRequest mBusinessRequest;
    /**
     * Lines that are shown and submitted. The adapter reads this list directly, so any change to
     * it must be followed by freshOrderList to update the rows, the total and the button state.
     */
    private List<OrderDetail> mFinalOrderList;
    private OrderGoodsAdapter mAdapter;
    private Context mContext;
    /**
     * discounts and freight come from the intent and default to 0. freshOrderList subtracts
     * discounts from the total and adds freight to it.
     */
    private double discounts;
    private double freight;
    /**
     * couponCode is null when the intent has no "couponCode" extra, and it is passed unchanged to
     * both submit requests.
     */
    private String couponCode;
    private int mode;
    private boolean needAddress = true;
    /**
     * Read from the intent and used only when mode is not NORMAL_BUY, as the single line of the
     * order.
     */
    private OrderDetail orderDetail;

    /** 收货地址item */
    private RelativeLayout mAddressItemLayout;
    /** 最新的候选收货地址 */
    private TextView mAddressContacts;
    private TextView mAddressPhone;
    private TextView mAddressDetail;
    private TextView mAddressAdd;
    /**
     * Passed as the first argument to both submit requests, and to AddressManageActivity so it
     * knows the current selection.
     */
    private int addressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to defaults: no discount, no freight, NORMAL_BUY, and an
            // address required.
            discounts = intent.getDoubleExtra("discounts", 0);
            freight = intent.getDoubleExtra("freight", 0);
            couponCode = intent.getStringExtra("couponCode");
            mode = intent.getIntExtra("mode", NORMAL_BUY);
            needAddress = intent.getBooleanExtra("needAddress", true);
            orderDetail = (OrderDetail) intent.getSerializableExtra("orderDetail");
        }
        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        // In NORMAL_BUY the list comes from the cart singleton's getPostOrder. The other modes
        // build a new one-element list, so removing lines later never touches the cart.
        if (mode == NORMAL_BUY)
            mFinalOrderList = CartGoodsMap.getInstance().getPostOrder();
        else {
            mFinalOrderList = new ArrayList<>();
            mFinalOrderList.add(orderDetail);
        }
        // The views must be found before initEvent attaches listeners and before initData binds
        // the list and the address to them.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.order_confirm_back_button);
        mAddressLayout = (FrameLayout) findViewById(R.id.order_confirm_address_layout);
        mTotalGoodsCount = (TextView) findViewById(R.id.order_confirm_goods_number_text_view);
        mSureButton = (Button) findViewById(R.id.order_confirm_pay_button);
        mTotalSumText = (TextView) findViewById(R.id.order_confirm_pay_sum_text_view);
        mGoodsListView = (ListView) findViewById(R.id.order_confirm_goods_list_view);
        // The address views are looked up inside mAddressLayout, which holds the add-address link
        // and the address item; initData and displayAddrss toggle which of the two is visible.
        mAddressAdd = (TextView) mAddressLayout.findViewById(R.id.order_confirm_add_address);
        mAddressItemLayout = (RelativeLayout) mAddressLayout.findViewById(R.id.order_confirm_address_item);
        mAddressContacts = (TextView) mAddressLayout.findViewById(R.id.order_confirm_address_contacts);
        mAddressPhone = (TextView) mAddressLayout.findViewById(R.id.order_confirm_address_phone);
        mAddressDetail = (TextView) mAddressLayout.findViewById(R.id.order_confirm_address_detail);
    }

    private void initEvent() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result or submitting anything.
                finish();
            }
        });

        mAddressAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-address screen in add mode. Its result comes back to
                // onActivityResult under REQUEST_CODE_ADD_ADDRESS.
                Intent intent = new Intent(OrderConfirmActivity.this,
                        AddressAddActivity.class);
                intent.putExtra("sourceActivityTag", TAG);
                intent.putExtra("operationCode", AddressManageActivity.REQUEST_CODE_ADD_ADDRESS);
                startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
            }
        });

        mSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address is only required when needAddress is true. addressId stays 0 until
                // an address is loaded, is set to -1 when the address list comes back empty, and
                // is replaced by displayAddrss once one is chosen or added.
                if (needAddress && addressId <= 0) {
                    CustomToast.makeText(mContext, R.string.please_add_address).show();
                } else {
                    submitOrder(mode);
                }
            }
        });
    }

    private void initData() {
        //初始化商品列表
        freshOrderList();
        //初始化收货地址
        if (needAddress) {
            // The address section is shown, but the add link and the address item stay as laid out
            // until the response picks one of them.
            mAddressLayout.setVisibility(View.VISIBLE);
            // The wait dialog covers the address request and is dismissed in both the success and
            // the error callback.
            final WaitProgressDialog wait = new WaitProgressDialog(mContext);
            wait.show();
            final DeliveryAddressListRequest request = mBusinessRequest
                    .requestDeliveryAddressList(new SofaRequest.SofaResponseListener<DeliveryAddressListEntity>() {
                        @Override
                        public void onResponse(DeliveryAddressListEntity response) {
                            wait.dismiss();
                            if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                List<DeliveryAddress> addresses = response.getDeliveryAddressList();
                                if (addresses == null || addresses.isEmpty()) {
                                    mAddressAdd.setVisibility(View.VISIBLE);
                                    addressId = -1;
                                } else {
                                    mAddressItemLayout.setVisibility(View.VISIBLE);
                                    // Tapping the shown address opens the address manager with the
                                    // current id. It uses REQUEST_CODE_ADD_ADDRESS, so the chosen
                                    // address returns through the same onActivityResult branch.
                                    mAddressItemLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(OrderConfirmActivity.this, AddressManageActivity.class);
                                            intent.putExtra("sourceActivityTag", TAG);
                                            intent.putExtra("addressId", addressId);
                                            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                                        }
                                    });
                                    // Only the first address in the returned list is used as the
                                    // default.
                                    DeliveryAddress address = addresses.get(0);
                                    displayAddrss(address);
                                }
                            } else {
                                // On a non-success status the server's message is shown, neither
                                // the link nor the item is made visible, and addressId stays 0, so
                                // the pay button keeps asking for an address.
                                CustomToast.makeText(mContext, response.getStatusMessage()).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            wait.dismiss();
                            // Volley errors are mapped to messages by type, from most to least
                            // specific, and anything unrecognised gets the generic network
                            // message.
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
            // The tag lets onDestroy's cancel(TAG) stop this request if the screen closes while it
            // is pending.
            request.setTag(TAG);
            // If the dialog is dismissed before the response arrives, the request is cancelled,
            // and Volley then delivers neither callback. After a response this cancel has nothing
            // left to stop.
            wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    request.cancel();
                }
            });
        } else {
            // With no address needed the section is hidden and addressId stays 0, which the pay
            // button accepts because needAddress is false.
            mAddressLayout.setVisibility(View.GONE);
        }
    }

    private void freshOrderList() {
        // The adapter is created on the first call only; later calls just refresh it.
        if (mGoodsListView.getAdapter() == null) {
            mAdapter = new OrderGoodsAdapter();
            mGoodsListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        double totalSum = 0;
        double totalUBit = 0;
        int counts = 0;
        // Example of one line with price 20, useUbit 500 and count 2: it adds 2 × (20 − 5) = 30 to
        // totalSum, 1000 to totalUBit and 2 to counts.
        for (OrderDetail detail : mFinalOrderList) {
            totalSum += detail.getCount() * (detail.getPrice() - detail.getUseUbit() / 100.0f);
            totalUBit += (detail.getCount() * detail.getUseUbit());
            counts += detail.getCount();
        }
        // With no units left, for example after every line was removed following a submit, the pay
        // button is disabled.
        if (counts == 0) {
            mSureButton.setEnabled(false);
        } else
            mSureButton.setEnabled(true);
        // Continuing the example with freight 10 and discounts 3, and before any rounding by
        // formatDouble: 30 + 0.15 × 1000 / 100 = 1.5, then + 10 − 3, for 38.5 in all.
        double pay = ToolUtils.formatDouble(totalSum) +
                ToolUtils.formatDouble(0.15 * totalUBit / 100.0) + freight
                - discounts;
        mTotalGoodsCount.setText(getString(R.string.sure_order_goods_total_count,counts));
        mTotalSumText.setText(getString(R.string.sure_order_total_pay_sum,pay));
    }

    /**
     * Shows the given address in place of the add link and stores its id for the submit. It is
     * called both for the first loaded address and for one returned from the address screens.
     */
    private void displayAddrss(DeliveryAddress address) {
        mAddressAdd.setVisibility(View.GONE);
        mAddressItemLayout.setVisibility(View.VISIBLE);
        addressId = address.getAddressId();
        mAddressContacts.setText(getString(R.string.address_person) + address.getReceiver());
        mAddressPhone.setText(address.getPhone());

        mAddressDetail.setText(getString(R.string.address_info) + address.getAddress());
    }

    private void submitOrder(int mode) {
        // NORMAL_BUY and MONEY_TO_BUY share OrderSubmitRequest, and SCORE_TO_EXCHANGE uses
        // UbitOrderSubmitRequest. Both get addressId, the current lines, the logged-in user's
        // phone and couponCode.
        switch (mode) {
            case NORMAL_BUY:
            case MONEY_TO_BUY:
                final WaitProgressDialog wait = new WaitProgressDialog(mContext);
                wait.show();
                final OrderSubmitRequest request = mBusinessRequest.requestOrderSubmit(addressId,
                        mFinalOrderList, UserInfo.getInstance().getPhone(),
                        couponCode, new SofaRequest.SofaResponseListener<OrderEntity>() {
                            @Override
                            public void onResponse(OrderEntity response) {
                                wait.dismiss();
                                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                    // The response's detail type is a different class that shares
                                    // the simple name OrderDetail, so the fully qualified name is
                                    // needed here.
                                    List<com.altenor.mobile.mall.request.data.OrderDetail> details = response.getOrderDetailList();
                                    // A missing or empty detail list counts as success. A
                                    // non-empty list holds the lines the server refused, and the
                                    // order stays on this page.
                                    if (details == null || details.isEmpty()) {
                                        // The cart selection is cleared only on this path and only
                                        // in NORMAL_BUY. MONEY_TO_BUY and SCORE_TO_EXCHANGE build
                                        // their list from the intent, so they leave the cart alone.
                                        if (mode == NORMAL_BUY)
                                            CartGoodsMap.getInstance().clearSelectProducts();
                                        Intent intent = new Intent(OrderConfirmActivity.this,
                                                PayActivity.class);
                                        intent.putExtra("order", response);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // For each returned detail, the first local line with the
                                        // same id is removed. The break matters: it leaves the
                                        // inner for-each right after the removal, because
                                        // continuing to iterate would throw
                                        // ConcurrentModificationException.
                                        for (com.altenor.mobile.mall.request.data.OrderDetail detail : details) {
                                            for (OrderDetail orderDetail : mFinalOrderList) {
                                                if (detail.getId() == orderDetail.getId()) {
                                                    mFinalOrderList.remove(orderDetail);
                                                    break;
                                                }
                                            }
                                        }
                                        // Recomputes the count and the total after the removals,
                                        // and disables the pay button if no units remain.
                                        freshOrderList();
                                        CustomToast.makeText(mContext,R.string.order_no_goods).show();
                                    }
                                } else if (response.getStatusCode() == StatusCode.STATUS_NO_STOCK){
                                    CustomToast.makeText(mContext,
                                            R.string.goods_no_stock).show();
                                } else {
                                    CustomToast.makeText(mContext,
                                            R.string.goods_no_stock).show();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                wait.dismiss();
                                // The same error-type mapping as the address request, applied to
                                // the submit.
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
                // The tag and the dismiss-to-cancel link work as for the address request:
                // dismissing the wait dialog early abandons the submit.
                request.setTag(TAG);
                wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        request.cancel();
                    }
                });
                break;
            case SCORE_TO_EXCHANGE:
                // Score exchange submits through the ubit request. On success it goes to
                // PayActivity without touching the cart, since its lines came from the intent.
                final WaitProgressDialog wait2 = new WaitProgressDialog(mContext);
                wait2.show();
                final UbitOrderSubmitRequest request2 = mBusinessRequest.requestUbitOrderSubmit(addressId,
                        mFinalOrderList, UserInfo.getInstance().getPhone(),
                        couponCode, new SofaRequest.SofaResponseListener<OrderEntity>() {
                            @Override
                            public void onResponse(OrderEntity response) {
                                wait2.dismiss();
                                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                    List<com.altenor.mobile.mall.request.data.OrderDetail> details = response.getOrderDetailList();
                                    // As in the other branch, an empty or missing detail list
                                    // means the order went through.
                                    if (details == null || details.isEmpty()) {
                                        Intent intent = new Intent(OrderConfirmActivity.this,
                                                PayActivity.class);
                                        intent.putExtra("order", response);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // The returned lines are removed the same way as in the
                                        // other branch, with the same break to avoid a
                                        // ConcurrentModificationException.
                                        for (com.altenor.mobile.mall.request.data.OrderDetail detail : details) {
                                            for (OrderDetail orderDetail : mFinalOrderList) {
                                                if (detail.getId() == orderDetail.getId()) {
                                                    mFinalOrderList.remove(orderDetail);
                                                    break;
                                                }
                                            }
                                        }
                                        freshOrderList();
                                        CustomToast.makeText(mContext,R.string.order_no_goods).show();
                                    }
                                } else {
                                    // Unlike the other branch, a non-success status here shows the
                                    // server's own message.
                                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                wait2.dismiss();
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
                request2.setTag(TAG);
                wait2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        request2.cancel();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with a serializable "deliveryAddress" extra changes the address. A
        // cancel or a missing extra keeps the current one.
        if ((requestCode == REQUEST_CODE_ADD_ADDRESS || requestCode == REQUEST_CODE_SELECT_ADDRESS) && resultCode == RESULT_OK) {
            if (data != null) {
                DeliveryAddress address = (DeliveryAddress) data.getSerializableExtra("deliveryAddress");
                if (address != null) {
                    displayAddrss(address);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending under TAG, so no callback dismisses dialogs or
        // updates views after the activity is gone.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * Reads mFinalOrderList directly, so its rows follow every removal once notifyDataSetChanged
     * is called.
     */
    private class OrderGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFinalOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFinalOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the line's id, so ids stay valid only until the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: the child views are looked up once per inflated row and
            // cached in the row's tag, and recycled rows reuse them.
            OrderHold hold;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.order_confirm_goods_item,
                        parent, false);
                hold = new OrderHold();
                hold.count = (TextView) convertView.findViewById(R.id.order_confirm_goods_number);
                hold.image = (ImageView) convertView.findViewById(R.id.order_confirm_goods_image_view);
                hold.price = (TextView) convertView.findViewById(R.id.order_confirm_goods_price_view);
                hold.title = (TextView) convertView.findViewById(R.id.order_confirm_goods_title_view);
                convertView.setTag(hold);
            } else {
                hold = (OrderHold) convertView.getTag();
            }
            OrderDetail detail = mFinalOrderList.get(position);
            ImageLoader.getInstance().displayImage(detail.getImgPath(), hold.image);
            hold.title.setText(detail.getName());
            hold.count.setText(getString(R.string.count, detail.getCount()));
            // Here rounding is applied per unit before multiplying by count. For price 20, useUbit
            // 500 and count 2 this gives remain = 15 × 2 = 30 and exSum = 0.75 × 2 = 1.5.
            double remain = ToolUtils.formatDouble(detail.getPrice() - detail.getUseUbit() / 100.0f) * detail.getCount();
            double exSum = ToolUtils.formatDouble(detail.getUseUbit() * 0.15 / 100.0) * detail.getCount();
            String cost = "";
            // Lines that spend ubit show the ubit amount × count plus the money part, for 10 ubit
            // plus 31.5 in the example. Other lines show only a price, where exSum is 0, so the
            // price is just remain.
            if (Double.compare(detail.getUseUbit() / 100.0f, 0) > 0) {
                cost += getString(R.string.exchange_uBit_text,
                        ToolUtils.formatInt(detail.getUseUbit() / 100.0f) * detail.getCount());
                cost += " + ";
                cost += getString(R.string.uBit_cost_text, remain + exSum);
            } else {
                cost += getString(R.string.price, remain + exSum);
            }
            hold.price.setText(cost);
            return convertView;
        }
    }

    /**
     * Row holder for the goods list, stored in each row view's tag by getView.
     */
    private class OrderHold {
        public ImageView image;
        public TextView title;
        public TextView count;
        public TextView price;
    }
}
