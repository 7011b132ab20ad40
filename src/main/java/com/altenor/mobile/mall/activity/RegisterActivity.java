/*
 * Runs a phone sign-up screen: the user requests an SMS code for a phone number, then submits the
 * phone, the code and a password to create an account. The code button checks only the phone, with
 * its own Validator, and calls getCaptcha. When the send succeeds, a 30-second countdown keeps the
 * button disabled, and editing the phone cancels that countdown. The register button runs the
 * annotation-driven validator over all four fields, and on success register stores the member,
 * marks the user logged in, returns RESULT_OK and finishes. Both requests carry the tag TAG so
 * onDestroy can cancel them, and each shows a wait dialog whose dismissal cancels its request.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.mobsandgeeks.saripaar.Rules;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.item.RegisterRequest;
import com.altenor.mobile.mall.request.item.SMSGeneralCodeRequest;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ValidationListener so the class-wide validator built in onCreate reports its result
 * to onValidationSucceeded or onValidationFailed.
 */
public class RegisterActivity extends BaseActivity implements Validator.ValidationListener{

    /**
     * Saripaar checks rules in ascending order across all fields: phone 1–2, captcha 3–4, password
     * 5–6, repeated password 7. It reports only the first failure, so an empty phone is reported
     * before any captcha problem.
     */
    @Required(order = 1, messageResId = R.string.please_input_phone)
    @Regex(order = 2, pattern = "1\\d{10}", messageResId = R.string.phone_Invalid)
    private EditText phoneEditText;

    /**
     * With minLength and maxLength both 4, the code must be exactly four characters; this rule
     * runs only after the order-3 required check passes.
     */
    @TextRule(order = 4, messageResId = R.string.captcha_Invalid, minLength = 4, maxLength = 4)
    @Required(order = 3, messageResId = R.string.please_input_captcha)
    private EditText captchaEditText;
    private Button captchaButton;


    @Password(order = 5,messageResId = R.string.please_input_password)
    @TextRule(order = 6, messageResId = R.string.password_Invalid, minLength = 6)
    private EditText passwordEditText;
    /**
     * The repeated password is only compared against the password; it is never sent to the server.
     */
    @ConfirmPassword(order = 7, messageResId = R.string.password_not_same)
    private EditText repeatPasswordEditText;

    private Button registerButton;

    private ImageButton mBackButton;

    private Context mContext;

    private Validator validator;

    private static final String TAG = "RegisterActivity";

    private BusinessRequest mBusinessRequest;

    /**
     * Opened in WebActivity, passed as the "url" extra, when the agreement link is tapped.
     */
    private static final String SERVICE_URL = "http://cdn.mall.example/html/user-agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        // The validator gets the activity as its source, so it uses the annotations on the fields
        // above.
        validator = new Validator(this);
        validator.setValidationListener(this);
        mBusinessRequest = BusinessRequest.getInstance();
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
    }

    private void loginSuccess() {
        // Lets a caller that started this screen for a result see that registration succeeded; it
        // is called only just before finish on a successful register response.
        setResult(RESULT_OK);
    }

    private void initView() {
        phoneEditText = (EditText) findViewById(R.id.phone);
        captchaEditText = (EditText) findViewById(R.id.captcha);
        captchaButton = (Button) findViewById(R.id.captcha_button);

        passwordEditText = (EditText) findViewById(R.id.password);
        repeatPasswordEditText = (EditText) findViewById(R.id.repeatPassword);

        registerButton = (Button) findViewById(R.id.register_button);

        mBackButton = (ImageButton) findViewById(R.id.back_button);

        // the agreement title between the book-title marks becomes a link
        final String hint = getString(R.string.register_hint);
        // The hint string must contain both 《 and 》. If 《 is missing, start becomes 0 and end -1,
        // and substring throws. For a hint such as "agree to 《Terms》", start is the index just
        // after 《 and end is the index of 》, so the span and urlTitle cover "Terms" without the
        // marks.
        final int start = hint.indexOf("《") + 1;
        final int end = hint.indexOf("》");
        final String urlTitle = hint.substring(start, end);

        TextView linkText = (TextView) findViewById(R.id.register_link);
        SpannableStringBuilder style = new SpannableStringBuilder(hint);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
                intent.putExtra("url", SERVICE_URL);
                intent.putExtra("title", urlTitle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the linked title underlined in red so it stands out from the rest of the
                // hint.
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.red_text_color));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkText.setText(style);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not open.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        phoneEditText.addTextChangedListener(phoneChangedListener);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone rules are used here, so a code can be requested while the code
                // and password fields are still empty; both rules trim the text first.
                List<Rule<?>> rules = new ArrayList<>();
                rules.add(Rules.required(getResources().getString(R.string.please_input_phone), true));
                rules.add(Rules.regex(getResources().getString(R.string.phone_Invalid), "1\\d{10}", true));
                Validator captchaValidator = new Validator(this);
                captchaValidator.setValidationListener(new Validator.ValidationListener() {
                    @Override
                    public void onValidationSucceeded() {
                        String phone = phoneEditText.getText().toString().trim();
                        getCaptcha(phone);
                    }

                    @Override
                    public void onValidationFailed(View failedView, Rule<?> failedRule) {
                        String message = failedRule.getFailureMessage();
                        if (failedView instanceof EditText) {
                            ((EditText) failedView).setError(message);
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The rules are attached to the phone field at run time, and only this validator
                // uses them; its result goes to the anonymous listener above, not to the
                // activity's callbacks.
                captchaValidator.put(phoneEditText, rules);
                captchaValidator.validate();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs all annotated rules in order; a pass leads to onValidationSucceeded, the
                // first failure to onValidationFailed.
                validator.validate();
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
        String phone = phoneEditText.getText().toString().trim();
        String captcha = captchaEditText.getText().toString().trim();
        // The password is trimmed before sending, so leading or trailing spaces typed by the user
        // are dropped.
        String password = passwordEditText.getText().toString().trim();

        CustomToast.makeText(mContext, R.string.register).show();
        register(phone, captcha, password);
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        // An EditText gets an inline error icon and message; any other failing view falls back to
        // a long Toast.
        if (failedView instanceof EditText) {
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    private void getCaptcha(String phone) {
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();

        // The request is handed to BusinessRequest with this listener. Its result arrives later
        // through onResponse or onErrorResponse, both of which close the wait dialog first.
        final SMSGeneralCodeRequest request = mBusinessRequest.requestSMSGeneralCode(phone, new SofaRequest.SofaResponseListener<HeadResponse>() {
            @Override
            public void onResponse(HeadResponse response) {
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    CustomToast.makeText(mContext, R.string.captcha_send).show();
                    // The countdown starts only after the server confirms the code was sent; a
                    // failed send leaves the button enabled for a retry.
                    timer.start();
                } else {
                    CustomToast.makeText(mContext, response.getStatusMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                wait.dismiss();
                // Volley errors are mapped to messages by subtype, and anything other than a
                // parse, no-connection or timeout error gets the generic network message.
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
        // Dismissing the dialog, for example by pressing back while waiting, cancels the request
        // so its callbacks are not delivered. It also fires when a callback dismisses the dialog
        // after the response has arrived.
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });
    }

    private void register(String phone, String captcha, final String password) {
        final WaitProgressDialog wait = new WaitProgressDialog(mContext);
        wait.show();

        // requestRegister takes password before captcha, the reverse of this method's own
        // parameter order.
        final RegisterRequest request = mBusinessRequest.requestRegister(phone, password, captcha, new SofaRequest.SofaResponseListener<MemberInfoEntity>() {
            @Override
            public void onResponse(MemberInfoEntity response) {
                wait.dismiss();
                if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                    // The member data is stored and the login flag set before loginSuccess and
                    // finish, so the screen that resumes next sees the user as logged in.
                    UserInfo.getInstance().setMemberInfo(response);
                    UserInfo.getInstance().setLogin(true);
                    loginSuccess();
                    finish();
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
        wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                request.cancel();
            }
        });
    }

    private void setGetCodeButtonDisabled() {
        // Gray text marks the button as unusable during the countdown.
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getResources().getColor(R.color.gray));
    }

    private void setGetCodeButtonEnabled() {
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(R.color.red));
        // Restores the button's label, which the countdown replaced with the seconds left.
        captchaButton.setText(R.string.captcha_get);
    }

    /**
     * Runs for 30000 ms and ticks every 1000 ms; one instance is shared, so start, cancel and
     * onFinish all act on the same countdown.
     */
    private CountDownTimer timer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setGetCodeButtonDisabled();
            // Integer division shows whole seconds left; for example, 29800 ms remaining displays
            // "29".
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            setGetCodeButtonEnabled();
        }
    };

    // a changed phone number stops the countdown so a new code can be requested
    private TextWatcher phoneChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, even one that leaves the same number, so any change ends the
            // cooldown at once and brings back the enabled "get code" button.
            timer.cancel();
            setGetCodeButtonEnabled();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged TAG and the countdown are cancelled so no callback touches views
        // of a destroyed activity.
        mBusinessRequest.cancel(TAG);
        timer.cancel();
    }
}
