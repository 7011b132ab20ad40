/*
 * Lets a user reset a password by phone. The captcha button checks only the phone field, using its
 * own Validator, and then requests an SMS code. The reset button runs the annotation-driven
 * validator over phone, captcha and password, then sends a reset request. A successful reset
 * stores the returned member info in UserInfo, marks the user logged in, sets RESULT_OK and
 * finishes. Both requests show a WaitProgressDialog whose dismissal cancels the request, and both
 * are tagged with TAG so onDestroy can cancel any still pending. One 30-second CountDownTimer
 * locks the captcha button after a code is sent, and editing the phone number cancels it and
 * unlocks the button.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Rules;
import com.mobsandgeeks.saripaar.Validator;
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
import com.altenor.mobile.mall.request.item.ResetPasswordRequest;
import com.altenor.mobile.mall.request.item.SMSGeneralCodeRequest;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 重置密码
 */
public class ForgetPasswordActivity extends BaseActivity implements Validator.ValidationListener {

	// -----------------------------------Constants-----------------------------------
	private static final String TAG = "ForgetPasswordActivity";
	// -----------------------------------Fields-----------------------------------
	private Context mContext;

	/**
	 * Saripaar applies rules in ascending order across all annotated fields, so the phone rules
	 * (required, then an 11-digit number beginning with 1) come before captcha and password.
	 * onValidationFailed receives a single failing rule.
	 */
	@Required(order = 1, messageResId = R.string.please_input_phone)
	@Regex(pattern = "1\\d{10}", order = 2, messageResId = R.string.phone_Invalid)
	private EditText phoneEditText;

	/**
	 * Orders 3 and 4 place the captcha checks after the phone rules, and the captcha must be
	 * exactly 4 characters long.
	 */
	@Required(order = 3, messageResId = R.string.please_input_captcha)
	@TextRule(order = 4, minLength = 4, maxLength = 4, messageResId = R.string.captcha_Invalid)
	private EditText captchaEditText;
	private Button captchaButton;

	/**
	 * Orders 5 and 6 run last: the password must be present and at least 6 characters long.
	 */
	@Password(order = 5, messageResId = R.string.please_input_password)
	@TextRule(order = 6, minLength = 6, messageResId = R.string.password_Invalid)
	private EditText passwordEditText;

	private ImageButton mBackButton;
	private Button resetButton;
	/**
	 * Holds this activity's annotated rules and is created in onCreate. The captcha button builds
	 * a separate Validator that carries only the phone rules.
	 */
	private Validator validator;
	private BusinessRequest mBusinessRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		mBusinessRequest = BusinessRequest.getInstance();
		mContext = this;
		// Validation runs only on a button click, after initView has assigned the annotated
		// fields, and the result comes back to this activity through onValidationSucceeded or
		// onValidationFailed.
		validator = new Validator(this);
		validator.setValidationListener(this);
		// initView must run before initEvent, because initEvent attaches listeners to the views
		// that initView looks up.
		initView();
		initEvent();
	}

	// -----------------------------------Instances-----------------------------------
	private CountDownTimer timer = new CountDownTimer(30 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Runs on every tick, so the button stays disabled until onFinish, or a phone edit,
			// enables it again.
			setGetCodeButtonDisabled();
			captchaButton.setText(String.valueOf((millisUntilFinished / 1000)));
		}

		@Override
		public void onFinish() {
			setGetCodeButtonEnabled();
		}
	};

	// -----------------------------------Private Methods-----------------------------------
	private void loginSuccess() {
		// Only sets the result for the calling screen. The reset response handler calls finish
		// right after this.
		setResult(RESULT_OK);
	}

	// -----------------------------------Init Data-----------------------------------
	/**
	 * 初始化view
	 */
	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.phone);
		captchaEditText = (EditText) findViewById(R.id.captcha);
		captchaButton = (Button) findViewById(R.id.captcha_button);
		passwordEditText = (EditText) findViewById(R.id.password);
		resetButton = (Button) findViewById(R.id.reset_button);
		mBackButton = (ImageButton) findViewById(R.id.back_button);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// Any edit to the phone number stops the countdown, so a code for the new number can be
		// requested at once.
		phoneEditText.addTextChangedListener(phoneChangedListener);
		captchaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//获取验证码前只对手机号的有效性单独进行一次判断
                List<Rule<?>> rules = new ArrayList<>();
                // With trim set to true, a blank or whitespace-only number fails the required
                // rule, and the regex rule demands an 11-digit number beginning with 1.
                rules.add(Rules.required(getResources().getString(R.string.please_input_phone), true));
                rules.add(Rules.regex(getResources().getString(R.string.phone_Invalid), "1\\d{10}", true));

                Validator validator = new Validator(this);
                validator.setValidationListener(new Validator.ValidationListener() {
                    @Override
                    public void onValidationSucceeded() {
                        // The regex rule trims before matching, so the phone is trimmed here as in
                        // onValidationSucceeded.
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
                // Only the phone field is registered on this local validator, so requesting a code
                // never checks captcha or password.
                validator.put(phoneEditText, rules);
                validator.validate();
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks all annotated fields with the activity-level validator. On success,
				// onValidationSucceeded collects the values and calls reset.
				validator.validate();
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}


	/**
	 * 重置验证通过
	 */
    @Override
    public void onValidationSucceeded() {
        // All three values are trimmed, so surrounding spaces never reach the server.
        String phone = phoneEditText.getText().toString().trim();
        String captcha = captchaEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        CustomToast.makeText(mContext, R.string.register).show();
        reset(phone, captcha, password);
    }

	/**
	 * 重置验证失败
	 */
    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // An EditText shows the failure message inline, and any other view falls back to a long
        // Toast.
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
	 * 获取验证码
	 */
	private void getCaptcha(String phone){
		// The dialog is shown before the request is sent and dismissed on both the response and
		// the error path.
		final WaitProgressDialog wait = new WaitProgressDialog(mContext);
		wait.show();

		final SMSGeneralCodeRequest request = mBusinessRequest.requestSMSGeneralCode(phone, new SofaRequest.SofaResponseListener<HeadResponse>() {

			@Override
			public void onResponse(HeadResponse response) {
				wait.dismiss();

				// Only a success status starts the countdown. Any other status shows the server's
				// message and leaves the button enabled.
				if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
					CustomToast.makeText(mContext, R.string.captcha_send).show();
					timer.start();
				} else {
					CustomToast.makeText(mContext, response.getStatusMessage()).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				wait.dismiss();

				// Picks a message by Volley error type, checked in the order shown. Any other
				// error type falls through to the generic network error.
				if (error instanceof ParseError) {
					CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
				}else if (error instanceof NoConnectionError) {
					CustomToast.makeText(mContext, R.string.network_no).show();
				}else if (error instanceof TimeoutError) {
					CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
				}else{
					CustomToast.makeText(mContext, R.string.network_error).show();
				}
			}
		});
		request.setTag(TAG);

		// Every dismissal, including those in the response handlers, cancels the request, so
		// closing the dialog early also drops a pending call.
		wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				request.cancel();
			}
		});
	}

	/**
	 * 重置密码
	 */
	private void reset(String phone, String captcha, String password) {
		final WaitProgressDialog wait = new WaitProgressDialog(mContext);
		wait.show();

		// The arguments go in the order phone, password, captcha, which differs from this method's
		// own parameter order.
		final ResetPasswordRequest request = mBusinessRequest.requestResetPassword(phone, password, captcha, new SofaRequest.SofaResponseListener<MemberInfoEntity>() {
			@Override
			public void onResponse(MemberInfoEntity response) {
				wait.dismiss();

				if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
					// The returned member info becomes the current user, and the user counts as
					// logged in, before the caller gets RESULT_OK and this screen closes.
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
				}else if (error instanceof NoConnectionError) {
					CustomToast.makeText(mContext, R.string.network_no).show();
				}else if (error instanceof TimeoutError) {
					CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
				}else{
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

	private TextWatcher phoneChangedListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Cancelling the timer keeps onFinish from running, so the button is enabled directly
			// here.
			timer.cancel();
			setGetCodeButtonEnabled();
		}
	};

	private void setGetCodeButtonDisabled() {
		captchaButton.setEnabled(false);
		// The gray text colour marks the locked state, and setGetCodeButtonEnabled restores red
		// along with the original label.
		captchaButton.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setGetCodeButtonEnabled() {
		captchaButton.setEnabled(true);
		captchaButton.setTextColor(getResources().getColor(R.color.red));
		captchaButton.setText(R.string.captcha_get);
	}

	// -----------------------------------Override Methods-----------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels every request still tagged with TAG and the countdown, so no callback reaches a
		// destroyed activity.
		mBusinessRequest.cancel(TAG);
		timer.cancel();
	}

}
