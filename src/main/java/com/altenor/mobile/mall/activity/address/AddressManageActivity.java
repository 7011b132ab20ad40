/*
 * Lists delivery addresses fetched through BusinessRequest and lets the user add, edit or delete
 * them through AddressAddActivity. setData() loads the list into mData; the adapter reads mData
 * directly, so later changes only need notifyDataSetChanged() or, when no adapter exists yet, a
 * new one. Results from AddressAddActivity come back through onActivityResult(), keyed by the
 * request codes and carrying the row index and the address. When started with SOURCE_ACTIVITY_TAG
 * set to "OrderConfirmActivity", a tapped row is handed back to the caller as the result, and the
 * row whose ID matches SOURCE_ADDRESS_ID_TAG is marked.
 */
package com.altenor.mobile.mall.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.activity.BaseListActivity;
import com.altenor.mobile.mall.activity.LoginActivity;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends BaseListActivity {
    private static String TAG = "AddressManageActivity";
    /**
     * 请求码-新增收货地址
     */
    public static final int REQUEST_CODE_ADD_ADDRESS = 110;
    /**
     * 请求码-修改收货地址
     */
    public static final int REQUEST_CODE_MOD_ADDRESS = 111;
    /**
     * 请求码-删除收货地址
     */
    public static final int REQUEST_CODE_DEL_ADDRESS = 112;
    /**
     * Intent参数 - 源页面标识
     */
    public static final String SOURCE_ACTIVITY_TAG = "sourceActivityTag";
    /**
     * 源收货地址的ID
     */
    public static final String SOURCE_ADDRESS_ID_TAG = "addressId";
    /**
     * Intent参数 - 操作代码
     */
    public static final String INTENT_EXTRA_OPERATION_CODE = "operationCode";
    /**
     * Intent参数 - 操作索引
     */
    public static final String INTENT_EXTRA_OPERATION_INDEX = "index";
    /**
     * Intent参数 - 收货地址对象
     */
    public static final String INTENT_EXTRA_DELIVERY_ADDRESS = "deliveryAddress";

    /**
     * Shared with AddressAdapter; null until a successful load and replaced as a whole by each
     * successful reload.
     */
    private List<DeliveryAddress> mData;

    private WaitProgressDialog mLoading;

    private BusinessRequest mBusinessRequest;

    /**
     * 返回按钮
     */
    private ImageButton backImageView;

    /**
     * 新增收货地址
     */
    private Button addAddressButton;

    /**
     * 没有地址
     */
    private TextView noAddressTextView;

    /**
     * 列表适配
     */
    private AddressAdapter adapter;

    /**
     * 源Activity标识
     */
    private String sourceActivity;
    /**
     * 源地址的ID
     */
    private int sourceAddressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_manage);

        mBusinessRequest = BusinessRequest.getInstance();

        mLoading = new WaitProgressDialog(this);

        initView();

        initListener();

        // setData() only starts the request; Volley delivers the reply later on the main thread,
        // so the source extras read below are in place before any row is bound.
        setData();

        if (getIntent().hasExtra(SOURCE_ACTIVITY_TAG)) {
            sourceActivity = getIntent().getStringExtra(SOURCE_ACTIVITY_TAG);
            // Without an ID extra, -1 is what each row's address ID is compared against when
            // deciding which row to mark.
            sourceAddressId = getIntent().getIntExtra(SOURCE_ADDRESS_ID_TAG,-1);
        }


    }

    private void initView() {
        backImageView = (ImageButton) findViewById(R.id.back_image);
        addAddressButton = (Button) findViewById(R.id.add_address);
        noAddressTextView = (TextView) findViewById(R.id.no_address);
    }

    private void initListener() {
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-out users go to LoginActivity without requesting a result, so nothing is
                // added when they come back.
                if (UserInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(AddressManageActivity.this, AddressAddActivity.class);
                    intent.putExtra(INTENT_EXTRA_OPERATION_CODE, REQUEST_CODE_ADD_ADDRESS);
                    startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                } else {
                    Intent intent = new Intent(AddressManageActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 点击重新加载
        noAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same text view shows either the no-address message or the reload prompt, and
                // tapping it reloads the list in both cases.
                setData();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 marks a missing index; the modify and delete branches leave the list unchanged when
        // no index came back.
        int index = -1;
        if (data != null) {
            index = data.getIntExtra(INTENT_EXTRA_OPERATION_INDEX, -1);
        }
        Log.i(TAG, "onActivityResult  requestCode = " + requestCode + ";resultCode = " + resultCode + ";index = " + index);
        switch (requestCode) {
            // Only RESULT_OK adds a row, inserted at position 0 so the new address is shown first.
            case REQUEST_CODE_ADD_ADDRESS:
                if (resultCode == RESULT_OK) {
                    DeliveryAddress deliveryAddress = (DeliveryAddress) data.getSerializableExtra(INTENT_EXTRA_DELIVERY_ADDRESS);
                    // mData is still null here if the initial list request failed or has not
                    // returned yet; the new address then starts the list.
                    if (mData == null) {
                        mData = new ArrayList<>();
                    }
                    mData.add(0, deliveryAddress);
                    // 原先没有地址时列表尚未创建适配器
                    if (adapter == null) {
                        adapter = new AddressAdapter(this);
                        setListAdapter(adapter);
                        // Hides the no-address message left by the earlier load now that the first
                        // row exists.
                        noAddressTextView.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Edit results are routed by the operation code in the returned data, not by
            // resultCode: index 2 with code 111 replaces mData entry 2, and index 0 with code 112
            // removes the first row.
            case REQUEST_CODE_MOD_ADDRESS:
                if (data != null && data.hasExtra(INTENT_EXTRA_OPERATION_CODE)) {
                    int operationCode = data.getIntExtra(INTENT_EXTRA_OPERATION_CODE, -1);
                    switch (operationCode) {
                        case REQUEST_CODE_MOD_ADDRESS:
                            DeliveryAddress deliveryAddress = (DeliveryAddress) data.getSerializableExtra(INTENT_EXTRA_DELIVERY_ADDRESS);
                            if (index >= 0) {
                                // index is the position handed out by modifyAddressClick(), so it
                                // points at the same entry as long as the list has not changed
                                // meanwhile.
                                mData.set(index, deliveryAddress);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case REQUEST_CODE_DEL_ADDRESS:
                            if (index >= 0) {
                                mData.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Shows the loading dialog until a response arrives. A non-zero status code shows the server's
     * message and the reload prompt.
     */
    private void setData() {
        mLoading.show();
        SofaRequest.SofaResponseListener<DeliveryAddressListEntity> listener = new SofaRequest.SofaResponseListener<DeliveryAddressListEntity>() {
            @Override
            public void onResponse(DeliveryAddressListEntity response) {
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    mLoading.dismiss();
                    // A successful reply replaces mData; an empty or missing list shows the
                    // no-address message instead of creating an adapter.
                    mData = response.getDeliveryAddressList();
                    Log.i(TAG, "list.size() = " + (mData == null ? 0 : mData.size()));
                    if (mData == null || mData.isEmpty()) {
                        noAddressTextView.setVisibility(View.VISIBLE);
                        noAddressTextView.setText(R.string.lbl_no_address);
                    } else {
                        noAddressTextView.setVisibility(View.GONE);
                        adapter = new AddressAdapter(AddressManageActivity.this);
                        setListAdapter(adapter);
                    }
                } else {
                    mLoading.dismiss();
                    noAddressTextView.setVisibility(View.VISIBLE);
                    noAddressTextView.setText(R.string.click_to_reload);
                    CustomToast.makeText(AddressManageActivity.this, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "------> " + error.getLocalizedMessage());
                mLoading.dismiss();
                noAddressTextView.setVisibility(View.VISIBLE);
                noAddressTextView.setText(R.string.click_to_reload);
                // Volley error types map to their own messages: parse failures, missing
                // connections and timeouts each get a specific text, and any other error gets a
                // generic network message.
                if (error instanceof ParseError) {
                    CustomToast.makeText(AddressManageActivity.this, R.string.network_data_parse_error).show();
                } else if (error instanceof NoConnectionError) {
                    CustomToast.makeText(AddressManageActivity.this, R.string.network_no).show();
                } else if (error instanceof TimeoutError) {
                    CustomToast.makeText(AddressManageActivity.this, R.string.network_timeout_to_wait).show();
                } else {
                    CustomToast.makeText(AddressManageActivity.this, R.string.network_error).show();
                }
            }
        };
        // The tag lets onDestroy() cancel this request together with any other request tagged the
        // same.
        mBusinessRequest.requestDeliveryAddressList(listener).setTag(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps pending replies from reaching listeners that touch views of a
        // destroyed activity.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * 修改收货地址
     */
    private void modifyAddressClick(int position, DeliveryAddress deliveryAddress) {

        // The row position travels out with the address and comes back as
        // INTENT_EXTRA_OPERATION_INDEX, which onActivityResult() uses to update or remove that
        // row.
        Intent intent = new Intent(this, AddressAddActivity.class);
        intent.putExtra(INTENT_EXTRA_OPERATION_CODE, REQUEST_CODE_MOD_ADDRESS);
        intent.putExtra(INTENT_EXTRA_OPERATION_INDEX, position);
        intent.putExtra(INTENT_EXTRA_DELIVERY_ADDRESS, deliveryAddress);

        startActivityForResult(intent, REQUEST_CODE_MOD_ADDRESS);
    }

    /**
     * Reads the outer mData on every call, so a reassigned mData is seen on the next refresh; it
     * must only be attached while mData is non-null because getCount() calls size().
     */
    public class AddressAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;


        public AddressAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as item IDs.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            AddressItem addressItem;
            // Each row's views are inflated once, their lookups cached in an AddressItem tag and
            // reused for later positions.
            if (view == null) {
                addressItem = new AddressItem();
                view = layoutInflater.inflate(R.layout.address_manage_address_item, viewGroup, false);
                addressItem.addressPersonTextView = (TextView) view.findViewById(R.id.address_person);
                addressItem.addressPhoneTextView = (TextView) view.findViewById(R.id.address_phone);
                addressItem.addressDetailTextView = (TextView) view.findViewById(R.id.address_detail);
                addressItem.enterImageView = (ImageView) view.findViewById(R.id.modify_address);
                addressItem.infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);

                // defaultAddressImage is looked up only in order-confirmation mode, the same
                // condition under which it is used below; sourceActivity is set only in
                // onCreate().
                if ("OrderConfirmActivity".equals(sourceActivity)){
                    addressItem.defaultAddressImage = (ImageView) view.findViewById(R.id.default_address_image);
                }
                view.setTag(addressItem);
            } else {
                addressItem = (AddressItem) view.getTag();
            }

            final DeliveryAddress deliveryAddress = mData.get(position);
            // A null entry skips binding, so a reused row keeps the texts and listeners of its
            // previous position.
            if (deliveryAddress != null) {
                addressItem.addressPersonTextView.setText(deliveryAddress.getReceiver());
                addressItem.addressPhoneTextView.setText(deliveryAddress.getPhone());
                addressItem.addressDetailTextView.setText(deliveryAddress.getAddress());
                // Listeners are set on every bind because a recycled row would otherwise keep its
                // previous position and address.
                addressItem.enterImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modifyAddressClick(position, deliveryAddress);
                    }
                });

                if ("OrderConfirmActivity".equals(sourceActivity)){
                    // With sourceAddressId 7, only the row whose address ID is 7 shows the marker
                    // image; every other row hides it, which also clears a marker left on a
                    // recycled row.
                    if (sourceAddressId != deliveryAddress.getAddressId()){
                        addressItem.defaultAddressImage.setVisibility(View.GONE);
                    } else {
                        addressItem.defaultAddressImage.setVisibility(View.VISIBLE);
                    }

                    addressItem.infoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hands the tapped address back to the caller with RESULT_OK and
                            // closes this screen instead of opening the editor.
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_EXTRA_DELIVERY_ADDRESS, deliveryAddress);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                } else {
                    // Outside order confirmation the whole row opens the editor, the same as the
                    // enter image.
                    addressItem.infoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        modifyAddressClick(position, deliveryAddress);
                        }
                    });
                }
            }


            return view;
        }
    }

    /**
     * Holds one row's views so getView() does not look them up again on reuse; defaultAddressImage
     * stays null unless the source is order confirmation.
     */
    public final class AddressItem {
        public TextView addressPersonTextView;
        public TextView addressPhoneTextView;
        public TextView addressDetailTextView;
        public ImageView enterImageView;
        private ImageView defaultAddressImage;
        private LinearLayout infoLayout;
    }
}
