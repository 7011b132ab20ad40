/*
 * Shows a centred dialog where the user types a recharge number and taps a button to send it to
 * the server through the shared BusinessRequest instance. The click handler reads the field and
 * rejects empty input with a toast; otherwise it fires the request tagged with TAG. A success
 * status shows a toast and notifies the registered listener before the dialog closes. A failure
 * status only shows the server's message, and a network error shows a toast for its kind and then
 * closes the dialog. Closing the dialog cancels any request still carrying TAG.
 */
package com.altenor.mobile.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.view.common.CustomToast;

/**
 * uBit单元充值窗口
 */
public class RechargeUBitDialog extends Dialog {
    /**
     * Tags the outgoing request so that dismiss can cancel it by the same string.
     */
    private static final String TAG = "RechargeUBitDialog";
    private Context mContext;
    private EditText mEditView;
    private Button mButton;
    /**
     * Holds the text last submitted. TextUtils.isEmpty only rejects a zero-length string, so input
     * made only of spaces is still sent.
     */
    private String number;
    private BusinessRequest mBusinessRequest;
    private onRechargeListener mOnRechargeListener;

    public void setOnRechargeListener(onRechargeListener listener){
        this.mOnRechargeListener = listener;
    }

    public RechargeUBitDialog(Context context) {
        this(context, R.style.DialogNoTitleStyle);
    }

    public RechargeUBitDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setContentView(R.layout.dialog_ubit_recharge);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        mBusinessRequest = BusinessRequest.getInstance();
        initView();
        initEvent();
    }

    private void initView() {
        mEditView = (EditText) findViewById(R.id.dialog_number_edit_view);
        mButton = (Button) findViewById(R.id.dialog_recharge_button);
    }

    /**
     * The listener reads the field at tap time, so each tap sends whatever is typed then, and
     * repeated taps send repeated requests.
     */
    private void initEvent() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = mEditView.getText().toString();
                if (!TextUtils.isEmpty(number)) {
                    mBusinessRequest.requestUBitRecharge(number, 2 , new SofaRequest.SofaResponseListener<HeadResponse>() {
                        @Override
                        public void onResponse(HeadResponse headResponse) {
                            if (headResponse.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                CustomToast.makeText(mContext, mContext.getResources().getString(R.string.recharge_success)).show();
                                // Without a listener the method returns here, so the success toast
                                // shows but the dialog stays open.
                                if(mOnRechargeListener == null) return;
                                mOnRechargeListener.onSuccess();
                                dismiss();
                            } else {
                                CustomToast.makeText(mContext, headResponse.getStatusMessage()).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Checks the specific Volley error types first, and any other error
                            // falls through to the generic network message. Every branch ends by
                            // closing the dialog.
                            if (volleyError instanceof ParseError) {
                                CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
                            } else if (volleyError instanceof NoConnectionError) {
                                CustomToast.makeText(mContext, R.string.network_no).show();
                            } else if (volleyError instanceof TimeoutError) {
                                CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
                            } else {
                                CustomToast.makeText(mContext, R.string.network_error).show();
                            }
                            dismiss();
                        }
                    }).setTag(TAG);
                } else {
                    CustomToast.makeText(mContext, R.string.recharge_number_value_null).show();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mBusinessRequest.cancel(TAG);
    }

    /**
     * Lets the host react once a recharge returns a success status.
     */
    public interface onRechargeListener{
        void onSuccess();
    }
}
