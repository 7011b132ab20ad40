/*
 * Shows a centred, title-less dialog whose loading image runs a frame animation while it is shown,
 * and ignores dismiss calls once the owning activity is finishing.
 */
package com.altenor.mobile.mall.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import com.altenor.mobile.mall.R;

/**
 * 等待Dialog
 */
public class WaitProgressDialog extends Dialog {

	private Activity mActivity;

	public WaitProgressDialog(Context context) {
		super(context, R.style.DialogNoTitleStyle);
		mActivity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		getWindow().setGravity(Gravity.CENTER);
		ImageView loadingImage = (ImageView) findViewById(R.id.loading_image);
		// The loading_image view must have an AnimationDrawable background, or this cast throws.
		AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getBackground();
		loadingAnim.start();
	}

	@Override
	public void dismiss() {
		// 安全关闭对话框
		if (mActivity != null && !mActivity.isFinishing()) {
			// While the activity is finishing, or when the dialog has no activity, dismissing does
			// nothing.
			super.dismiss();
		}
	}

}
