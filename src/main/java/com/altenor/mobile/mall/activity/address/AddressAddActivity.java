/*
 * Screen for adding, modifying or deleting one delivery address and returning the outcome to the
 * activity that started it. The name and phone can be typed or copied from a contact chosen in the
 * system contacts picker, and the region comes from an AddressDialog. The region list is fetched
 * once into the shared AreaMap before the dialog is first shown. The save and update buttons both
 * run Saripaar validation, whose success callback builds the DeliveryAddress and sends an add or
 * edit request. The delete button sends an erase request instead. Each network call shows a wait
 * dialog whose dismissal cancels that request, and all calls share TAG so onDestroy can cancel
 * whatever is still pending.
 */
package com.altenor.mobile.mall.activity.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.activity.BaseActivity;
import com.altenor.mobile.mall.common.AppDebug;
import com.altenor.mobile.mall.data.AreaMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.AddressAction;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.AreaInfo;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.entity.AreaListEntity;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.item.AddressSetRequest;
import com.altenor.mobile.mall.request.item.AreaListRequest;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.List;

/**
 * Acts as its own click listener and validation listener, so onClick dispatches on view id and the
 * Validator reports back through onValidationSucceeded and onValidationFailed.
 */
public class AddressAddActivity extends BaseActivity implements Validator.ValidationListener, View.OnClickListener {

    /**
     * Every request this screen sends is tagged with this value, which lets onDestroy cancel them
     * together through mBusinessRequest.cancel(TAG).
     */
    public static String TAG = AddressAddActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the result of the contacts picker started by
     * chooseContactListener.
     */
    private static final int REQUEST_CODE_CONTACTS = 1;

    /**
     * Created lazily the first time the region picker is shown and then reused.
     * onValidationSucceeded treats a non-null value as the sign that region ids must be looked up
     * again.
     */
    private AddressDialog addressDialog;
    /**
     * Shared singleton holding the province, city and district tree. It is empty until
     * initProvinceDatas parses the server's area list into it.
     */
    private AreaMap areaMap = AreaMap.getInstance();

    /**
     * Saripaar checks the rules in ascending order value across all fields. Here the name must be
     * non-empty and at most 25 characters.
     */
    @Required(order = 1, messageResId = R.string.please_input_name)
    @TextRule(order = 2, maxLength = 25, messageResId = R.string.input_name_Invalid)
    private EditText customerNameText;
    /**
     * minLength and maxLength are both 11, so only a phone string of exactly 11 characters passes.
     */
    @Required(order = 3, messageResId = R.string.please_input_phone)
    @TextRule(order = 4, minLength = 11, maxLength = 11, messageResId = R.string.phone_Invalid)
    private EditText phoneEditText;
    private ImageView selectContactImageView;
    /**
     * This is a TextView that only the region dialog or initData fills. Because it is not an
     * EditText, a failed rule here is shown as a toast in onValidationFailed rather than as an
     * inline error.
     */
    @Required(order = 5, messageResId = R.string.please_select_address)
    private TextView addressEditText;
    /**
     * The street detail is required and limited to 50 characters. This limit applies before
     * finishAndSetResult prepends the region names.
     */
    @Required(order = 6, messageResId = R.string.please_input_address)
    @TextRule(order = 7, maxLength = 50, messageResId = R.string.too_long_address)
    private EditText addressDetailEditText;

    private TextView titleTextView;
    private ImageButton backImageView;
    private Button saveButton;
    private Button updateButton;
    private Button deleteButton;

    /**
     * Holds one of the AddressManageActivity request codes. Add is the default, and any other
     * value from the intent makes the screen work in modify mode.
     */
    public int operationCode; //用于判断添加还是修改还是删除地址的标识
    /**
     * Position of the address in the caller's list, read from the intent with -1 when absent. It
     * is sent back in modify and delete results so the caller can locate the entry.
     */
    private int index;
    /**
     * On modify this is the object received from the intent and is changed in place. On add,
     * onValidationSucceeded replaces it with a fresh instance.
     */
    private DeliveryAddress deliveryAddress;
    private Context mContext;
    private BusinessRequest mBusinessRequest;
    private Validator validator;
    private InputMethodManager manager;
    /**
     * Region names written into deliveryAddress on save. They are seeded from the edited address
     * and overwritten only when the user confirms a choice in the dialog.
     */
    private String currProvince;
    private String currCity;
    private String currArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        mContext = this;

        // Views must be bound first, because the intent handling below writes to titleTextView and
        // modOpeInitView fills the inputs.
        initView();


        // Adding is the default when no operationCode extra is given.
        operationCode = AddressManageActivity.REQUEST_CODE_ADD_ADDRESS;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("operationCode")) {
            operationCode = intent.getIntExtra("operationCode", AddressManageActivity.REQUEST_CODE_ADD_ADDRESS);
            if (operationCode != AddressManageActivity.REQUEST_CODE_ADD_ADDRESS) {
                // The address arrives as a Serializable extra, so the object used here is a
                // deserialised instance, separate from the caller's own.
                deliveryAddress = (DeliveryAddress) intent.getSerializableExtra("deliveryAddress");
                titleTextView.setText(getString(R.string.modify_address));
                if (deliveryAddress != null) {//不为空时说明是其它页面跳转过来的
                    currProvince =deliveryAddress.getProvinceName();
                    currCity =deliveryAddress .getCityName();
                    currArea =deliveryAddress.getAreaName();
                    index = intent.getIntExtra("index", -1);
                    // Runs only when an address was actually passed in. Only then do the fields
                    // get filled and the update and delete buttons appear.
                    modOpeInitView();
                }
            }
        }

        // Created after initView so the annotated view fields are already assigned when the
        // Validator inspects this activity.
        validator = new Validator(this);
        validator.setValidationListener(this);

        mBusinessRequest = BusinessRequest.getInstance();
        // Cached for onTouchEvent, which hides the keyboard on touches that reach the activity.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
        // space dismisses the soft keyboard. The null checks cover the case where nothing has
        // focus.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Switches the layout to modify mode. It fills the inputs from deliveryAddress, hides the save
     * button and wires up the update and delete buttons, which initView leaves unbound.
     */
    private void modOpeInitView() {
        initData();
        saveButton.setVisibility(View.GONE);
        updateButton = (Button) findViewById(R.id.update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        customerNameText = (EditText) findViewById(R.id.customer_name);
        phoneEditText = (EditText) findViewById(R.id.phone);
        selectContactImageView = (ImageView) findViewById(R.id.select_contact);
        addressEditText = (TextView) findViewById(R.id.address);
        addressDetailEditText = (EditText) findViewById(R.id.address_detail);
        backImageView = (ImageButton) findViewById(R.id.back_image);
        saveButton = (Button) findViewById(R.id.save);

        selectContactImageView.setOnClickListener(this);
        addressEditText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);

    }

    /**
     * Undoes the concatenation done in finishAndSetResult. For example, with names Alpha, Beta and
     * Gamma, the stored address "AlphaBetaGamma5 Main St" becomes "5 Main St". replace removes
     * every occurrence of each name, including any inside the street text itself.
     */
    private void initData() {
        customerNameText.setText(deliveryAddress.getReceiver());
        phoneEditText.setText(deliveryAddress.getPhone());
        addressEditText.setText(deliveryAddress.getProvinceName() + " " + deliveryAddress.getCityName() + " " + deliveryAddress.getAreaName());
        String addressDetail = deliveryAddress.getAddress();
        if (addressDetail != null && !addressDetail.isEmpty()) {
            addressDetail = addressDetail.replace(deliveryAddress.getProvinceName(), "").replace(deliveryAddress.getCityName(), "").replace(deliveryAddress.getAreaName(), "");
        }
        addressDetailEditText.setText(addressDetail);
    }


    /**
     * Clears any earlier validation errors so a contact chosen after a failed save does not keep
     * showing stale messages.
     */
    private void setContactInfo(String displayName, String num) {
        customerNameText.setError(null);
        customerNameText.setText(displayName);
        phoneEditText.setError(null);
        phoneEditText.setText(num);
    }


    @Override
    public void onValidationSucceeded() {

        // In modify mode the object from the intent is reused, so its addressId and other fields
        // not set below carry over to the edit request.
        if (operationCode == AddressManageActivity.REQUEST_CODE_ADD_ADDRESS) { //添加
            deliveryAddress = new DeliveryAddress();
        }
        deliveryAddress.setReceiver(customerNameText.getText().toString().trim());
        deliveryAddress.setPhone(phoneEditText.getText().toString().trim());
        deliveryAddress.setProvinceName(currProvince);
        deliveryAddress.setCityName(currCity);
        deliveryAddress.setAreaName(currArea);
        deliveryAddress.setAddress(addressDetailEditText.getText().toString().trim());

        AreaMap areaMap = AreaMap.getInstance();
        // The lookups must run in this order: the city id is looked up under the province id, and
        // the district id under the city id. Only a region picked in the dialog needs new ids; an
        // edited address keeps its own otherwise.
        if (addressDialog != null) {
            deliveryAddress.setProvinceId(areaMap.getProvinceId(deliveryAddress.getProvinceName()));
            deliveryAddress.setCityId(areaMap.getCityId(deliveryAddress.getProvinceId(), deliveryAddress.getCityName()));
            deliveryAddress.setAreaId(areaMap.getDistrictId(deliveryAddress.getCityId(), deliveryAddress.getAreaName()));
        }

        // Everything above runs only after every validation rule has passed.
        saveOrUpdateAddress(deliveryAddress);
    }


    /**
     * Sends the address with ADD_ACTION when operationCode is the add code and EDIT_ACTION
     * otherwise. On a success status it passes the id of the first address in the reply to
     * finishAndSetResult, or -1 when the list is null or empty. Any other status only closes the
     * wait dialog and leaves the screen open with no message.
     */
    public void saveOrUpdateAddress(final DeliveryAddress deliveryAddress) {
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();
        final SofaRequest.SofaResponseListener<DeliveryAddressListEntity> listener = new SofaRequest.SofaResponseListener<DeliveryAddressListEntity>() {
            @Override
            public void onResponse(DeliveryAddressListEntity response) {
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<DeliveryAddress> list = response.getDeliveryAddressList();
                    int addressId = -1;
                    if (list != null && !list.isEmpty()) {
                        addressId = list.get(0).getAddressId();
                    }
                    finishAndSetResult(addressId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                wait.dismiss();
                // ParseError, NoConnectionError and TimeoutError each get their own message. Every
                // other Volley error falls through to the generic network error text.
                if (error instanceof ParseError) {
                    CustomToast.makeText(AddressAddActivity.this, R.string.network_data_parse_error).show();
                } else if (error instanceof NoConnectionError) {
                    CustomToast.makeText(AddressAddActivity.this, R.string.network_no).show();
                } else if (error instanceof TimeoutError) {
                    CustomToast.makeText(AddressAddActivity.this, R.string.network_timeout_to_wait).show();
                } else {
                    //ServerError,AuthFailureError,NetworkError
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }

        };

        final AddressSetRequest request = mBusinessRequest.requestAddressSet(deliveryAddress,
                operationCode == AddressManageActivity.REQUEST_CODE_ADD_ADDRESS ? AddressAction.ADD_ACTION : AddressAction.EDIT_ACTION,
                listener);
        request.setTag(TAG);
        // Closing the wait dialog, for example with the back key while the call is in flight,
        // cancels the request. This is how the user abandons a slow save.
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });

    }

    // 将已保存的deliveryAddress作为结果返回给调用页面
    public void finishAndSetResult(int addressId) {
        // Returns the saved address to the caller and closes the screen. In add mode it first
        // stores the id from the server reply, which can be -1 when none came back.
        Intent intent = new Intent();
        if (operationCode == AddressManageActivity.REQUEST_CODE_ADD_ADDRESS) { // 添加 需要在对象中添加addressId
            deliveryAddress.setAddressId(addressId);
        }
        // Joins the region names in front of the detail with no separators: Alpha + Beta + Gamma +
        // "5 Main St" gives "AlphaBetaGamma5 Main St". initData strips them out again the next
        // time this address is edited.
        deliveryAddress.setAddress(deliveryAddress.getProvinceName() + deliveryAddress.getCityName() + deliveryAddress.getAreaName() + deliveryAddress.getAddress());
        intent.putExtra("deliveryAddress", deliveryAddress);
        // Only a modify result carries the list index and operation code. An add result
        // carries just the address. A delete result is sent by deleteAddressListener.
        if (operationCode == AddressManageActivity.REQUEST_CODE_MOD_ADDRESS) {
            intent.putExtra("index", index);
            intent.putExtra("operationCode", operationCode);
        }
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        // Display error messages ;)
        String error = rule.getFailureMessage();
        // EditText fields show the rule's message inline next to the input. The region TextView,
        // the only annotated field that is not an EditText, gets a toast instead.
        if (view instanceof EditText) {
            ((EditText) view).setError(error);
        } else {
            CustomToast.makeText(this, error).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button and clickable view registers this activity as its listener, so each action
        // is chosen here by view id.
        switch (v.getId()) {
            case R.id.select_contact:
                chooseContactListener();
                break;
            case R.id.address:
                selectAddressListener();
                break;
            case R.id.save:
                saveAddressListener();
                break;
            case R.id.update:
                updateAddressListener();
                break;
            case R.id.delete:
                deleteAddressListener();
                break;
            case R.id.back_image:
                finish();
                break;
        }
    }


    private void chooseContactListener() {
        // Opens the system contacts list. The chosen contact's URI comes back to onActivityResult
        // under REQUEST_CODE_CONTACTS.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_CONTACTS);
    }

    /**
     * Hides the keyboard so it does not cover the popup. It opens the dialog at once when the
     * AreaMap already has provinces, and otherwise fetches the area list first, which then opens
     * the dialog itself.
     */
    private void selectAddressListener() {
        // 下滑输入法
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏键盘
        }

        List<String> mProvinceDatas = areaMap.getProvincesData();
        if (mProvinceDatas != null && !mProvinceDatas.isEmpty()) {
            showAddressDialog();
        } else {
            initProvinceDatas();
        }
    }

    private void showAddressDialog() {
        if (addressDialog == null) {
            // The three strings are the dialog's initial province, city and district names. They
            // apply only when the dialog is first built, because later opens reuse the same
            // instance.
            addressDialog = new AddressDialog(mContext, "广东省", "深圳市", "南山区");
            addressDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Copies the names only when the user confirmed. Cancelling leaves the field
                    // text and the curr* values unchanged.
                    if (addressDialog.isUserConfirmed()) {
                        addressEditText.setText(addressDialog.getCurrentProviceName() + " " + addressDialog.getCurrentCityName() + " " + addressDialog.getCurrentDistrictName());
                        currProvince=addressDialog.getCurrentProviceName();
                        currCity=addressDialog.getCurrentCityName();
                        currArea=addressDialog.getCurrentDistrictName();
                    }
                }
            });
        }

        // Anchored to the bottom of the window and centred horizontally, with no offset.
        addressDialog.showAtLocation(addressEditText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Saving and updating both just validate. onValidationSucceeded then uses operationCode to
     * choose between the add and edit actions.
     */
    private void saveAddressListener() {
        validator.validate();
    }

    private void updateAddressListener() {
        validator.validate();
    }

    /**
     * Sends the current deliveryAddress with ERASE_ACTION. On success the result carries only the
     * list index and the delete code, not an address object. A non-success status closes the wait
     * dialog and keeps the screen open.
     */
    private void deleteAddressListener() {
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();
        final SofaRequest.SofaResponseListener<DeliveryAddressListEntity> listener = new SofaRequest.SofaResponseListener<DeliveryAddressListEntity>() {
            @Override
            public void onResponse(DeliveryAddressListEntity response) {
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    Intent intent = new Intent(AddressAddActivity.this, AddressManageActivity.class);
                    intent.putExtra("index", index);
                    // This operation code tells the caller to remove the entry at index.
                    intent.putExtra("operationCode", AddressManageActivity.REQUEST_CODE_DEL_ADDRESS);
                    setResult(RESULT_OK, intent);
                    AddressAddActivity.this.finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                wait.dismiss();
                if (error instanceof ParseError) {
                    CustomToast.makeText(AddressAddActivity.this, R.string.network_data_parse_error).show();
                } else if (error instanceof NoConnectionError) {
                    CustomToast.makeText(AddressAddActivity.this, R.string.network_no).show();
                } else if (error instanceof TimeoutError) {
                    CustomToast.makeText(AddressAddActivity.this, R.string.network_timeout_to_wait).show();
                } else {
                    //ServerError,AuthFailureError,NetworkError
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }

            }
        };

        final AddressSetRequest request = mBusinessRequest.requestAddressSet(deliveryAddress,
                AddressAction.ERASE_ACTION,
                listener);
        // Shares TAG with the other requests so onDestroy can also cancel a delete that is still
        // pending.
        request.setTag(TAG);
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBusinessRequest.cancel(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTACTS && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();
            getContactPhone(cursor);
            cursor.close();
        }
    }

    /**
     * Reads the contact's HAS_PHONE_NUMBER flag. When it is positive, the contact's _ID is used to
     * query the phone table, and each mobile-type number is copied into the form together with its
     * display name.
     */
    private void getContactPhone(Cursor cursor) {
        int PHONES_NUMBER_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        AppDebug.d(TAG, "PHONE COLUMN:" + PHONES_NUMBER_INDEX);
        int phoneCount = 0;
        if (cursor.moveToFirst()) {
            phoneCount = cursor.getInt(PHONES_NUMBER_INDEX);
        }

        if (phoneCount > 0) {
            //得到手机号码
            int PHONES_ID_INDEX = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // This reads the outer cursor, still on the contact row, to get the id used to filter
            // phone rows by CONTACT_ID.
            String contactId = cursor.getString(PHONES_ID_INDEX);

            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                // Walks every phone row for the contact. Rows of other types, such as home or
                // work, are skipped.
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);//手机
                    int typeId = phones.getInt(index);
                    // Every mobile entry is applied in turn, so the last mobile number found wins.
                    if (typeId == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNum = phones.getString(index);
                        index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String displayName = phones.getString(index);
                        setContactInfo(displayName, phoneNum);
                    }
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
    }

    /**
     * 初始化省份、城市、地区信息
     */
    protected void initProvinceDatas() {
        // Fetches the full area list and parses it into the shared AreaMap, then opens the region
        // dialog. On a non-success status nothing is shown, so the user must tap the region field
        // again to retry.
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();
        final SofaRequest.SofaResponseListener<AreaListEntity> listener = new SofaRequest.SofaResponseListener<AreaListEntity>() {
            @Override
            public void onResponse(AreaListEntity response) {
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    List<AreaInfo> addressList = response.getAreaList();

                    // Filling the singleton means later calls to selectAddressListener find
                    // province data and skip this request.
                    areaMap.parse(addressList);

                    showAddressDialog(); // 获取完数据后，再显示地址dialog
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
                    //ServerError,AuthFailureError,NetworkError
                    CustomToast.makeText(mContext, R.string.network_error).show();
                }
            }
        };

        // Tagged like the other requests, and cancelled when the wait dialog closes, so dismissing
        // the dialog while loading stops the dialog from opening.
        final AreaListRequest request =
                mBusinessRequest.requestAreaList(listener);
        request.setTag(TAG);
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });
    }
}
