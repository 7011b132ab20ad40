/*
 * Logs the user in with a phone number and password. The login button runs the Saripaar validator
 * over the annotated fields in rule order. Once every rule passes, the trimmed values go to
 * BusinessRequest while a wait dialog is shown. A successful answer stores the member data in
 * UserInfo, marks the user logged in and finishes with RESULT_OK. Failed answers and network
 * errors show a toast instead.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.item.UserLoginRequest;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

/**
 * 登录界面：手机号 + 密码
 * <p/>
 * Ends with RESULT_OK once the user is logged in, here or through registration or password reset,
 * which both log the user in too.
 */
public class LoginActivity extends BaseActivity implements Validator.ValidationListener {

    private static final String TAG = "LoginActivity";

    /**
     * These codes tell onActivityResult which child screen answered; both are handled the same
     * way.
     */
    private static final int REQUEST_CODE_REGISTER = 1;
    private static final int REQUEST_CODE_FORGET_PASSWORD = 2;

    /**
     * Rules run in their order numbers: emptiness first, then the pattern, which must match the
     * whole text: a 1 followed by exactly 10 digits. For example, 13812345678 passes, while
     * 2381234567 or 138123456789 fail.
     */
    @Required(order = 1, messageResId = R.string.please_input_phone)
    @Regex(order = 2, pattern = "1\\d{10}", messageResId = R.string.phone_Invalid)
    private EditText phoneEditText;

    /**
     * Order 3 puts this rule after both phone rules, so a bad phone number is reported before the
     * password.
     */
    @Password(order = 3, messageResId = R.string.please_input_password)
    private EditText passwordEditText;

    private Button loginButton;
    private TextView registerView;
    private TextView forgetPasswordView;
    private ImageButton mBackButton;

    private Context mContext;
    private Validator validator;
    private BusinessRequest mBusinessRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        // The validator reads the annotations on this activity's fields. Those fields are filled
        // by initView below, which runs before any click can call validate.
        validator = new Validator(this);
        validator.setValidationListener(this);
        mBusinessRequest = BusinessRequest.getInstance();
        initView();
        initEvent();
    }

    private void initView() {
        phoneEditText = (EditText) findViewById(R.id.phone);
        passwordEditText = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_button);
        registerView = (TextView) findViewById(R.id.login_register_view);
        forgetPasswordView = (TextView) findViewById(R.id.login_forget_password_view);
        mBackButton = (ImageButton) findViewById(R.id.back_button);
    }

    private void initEvent() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs at once and calls back onValidationSucceeded, or
                // onValidationFailed with the first rule that failed.
                validator.validate();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, RegisterActivity.class), REQUEST_CODE_REGISTER);
            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, ForgetPasswordActivity.class), REQUEST_CODE_FORGET_PASSWORD);
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // The validator checked the untrimmed text, so " 13812345678" with a leading space fails
        // the regex rather than being trimmed into a pass.
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        login(phone, password);
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        // Every annotated field here is an EditText, so the toast branch serves rules attached to
        // any other kind of view.
        if (failedView instanceof EditText) {
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    private void login(String phone, String password) {
        // A new dialog is made for each attempt. Both answer paths close it, and so can the user.
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();

        // Refusals from the server arrive as a normal response carrying a status code. Network and
        // parsing failures arrive as a VolleyError.
        final UserLoginRequest request = mBusinessRequest.requestUserLogin(phone, password, null, new SofaRequest.SofaResponseListener<MemberInfoEntity>() {
            @Override
            public void onResponse(MemberInfoEntity response) {
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // setMemberInfo also saves the token to SharedPreferences before the login
                    // flag is set.
                    UserInfo.getInstance().setMemberInfo(response);
                    UserInfo.getInstance().setLogin(true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // e.g. a wrong password: the server says why
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                wait.dismiss();
                // The checks go from specific kinds of error to general ones. Any other
                // VolleyError, such as a server error status, gets the generic network message.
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
        // The tag lets onDestroy cancel this request if the screen closes while it is still
        // running.
        request.setTag(TAG);
        // backing out of the wait dialog stops the login
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });
    }

    /**
     * Registration and password reset log the user in; their RESULT_OK is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of registration, leaves this screen open
        // for another try.
        if ((requestCode == REQUEST_CODE_REGISTER || requestCode == REQUEST_CODE_FORGET_PASSWORD)
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps late answers from reaching an activity that has already been
        // destroyed.
        mBusinessRequest.cancel(TAG);
    }
}
