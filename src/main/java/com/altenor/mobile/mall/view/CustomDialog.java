/*
 * Builds a reusable centred dialog with a title, a message and two buttons, all taken from one
 * layout. The constructor sets the content view, stretches the window to full width with its
 * height wrapped to content, and looks up the four views. Because of that, the setters can be
 * called right after construction. Callers fill in the text and attach click handlers, and each
 * button setter also makes its button visible.
 */
package com.altenor.mobile.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.altenor.mobile.mall.R;

/**
 * 独立自定义的对话框
 */
public class CustomDialog extends Dialog {
    /**
     * Kept so the setters can resolve string resource ids into text.
     */
    private Context mContext;
    private Button mCancelButton, mSureButton;
    private TextView mTitle, mMessage;

    public CustomDialog(Context context) {
        this(context, R.style.DialogNoTitleStyle);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setContentView(R.layout.dialog_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.dialog_title_text_view);
        mMessage = (TextView) findViewById(R.id.dialog_message_text_view);
        mCancelButton = (Button) findViewById(R.id.dialog_cancel_button);
        mSureButton = (Button) findViewById(R.id.dialog_sure_button);
    }

    /**
     * Swapping the layout re-runs the view lookup. If the new layout lacks any of the four ids,
     * that field becomes null and the matching setter will then throw.
     */
    public void setLayoutRes(int res) {
        setContentView(res);
        initView();
    }

    /**
     * Overrides the window title setter so the text goes into the layout's own title view instead.
     */
    @Override
    public void setTitle(int res) {
        mTitle.setText(mContext.getString(res));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(int res) {
        mMessage.setText(mContext.getString(res));
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setPositiveButtonListener(int res, final View.OnClickListener l) {
        mSureButton.setVisibility(View.VISIBLE);
        mSureButton.setText(mContext.getString(res));
        mSureButton.setOnClickListener(l);
    }

    public void setNegativeButtonListener(int res, final View.OnClickListener l) {
        mCancelButton.setVisibility(View.VISIBLE);
        mCancelButton.setText(mContext.getString(res));
        mCancelButton.setOnClickListener(l);
    }
}
