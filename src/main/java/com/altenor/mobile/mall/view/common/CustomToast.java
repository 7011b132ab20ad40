package com.altenor.mobile.mall.view.common;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 复用同一实例的Toast
 */
public class CustomToast extends Toast {

	/**
	 * Shared by every makeText call, so a new message replaces the text of the toast already on
	 * screen instead of queueing another one.
	 */
	private static CustomToast instance;

	/**
	 * Construct an empty Toast object.
	 *
	 * @param context
	 *            The context to use.
	 */
	private CustomToast(Context context) {
		super(context);
	}

	/**
	 * Make a standard toast that just contains a text view.
	 * 
	 * @param context
	 *            The context to use. Usually your {@link android.app.Activity} object.
	 * @param message
	 *            The text to show.
	 *
	 */
	public static CustomToast makeText(Context context, String message) {
		createInstance(context);
		instance.setText(message);
		instance.setDuration(Toast.LENGTH_SHORT);
		return instance;
	}

	/**
	 * Make a standard toast that just contains a text view.
	 * 
	 * @param context
	 *            The context to use. Usually your {@link android.app.Activity} object.
	 * @param resId
	 *            The resource id of the string resource to use. Can be
	 *            formatted text.
	 *
	 */
	public static CustomToast makeText(Context context, int resId) {
		createInstance(context);
		instance.setText(resId);
		instance.setDuration(Toast.LENGTH_SHORT);
		return instance;
	}

	private static CustomToast createInstance(Context context) {
		// Double-checked creation; the inner check stops two threads that both saw null from
		// building two toasts.
		if (null == instance) {
			synchronized (CustomToast.class) {
				if (null == instance) {
					// The first caller's context is kept for the life of the process, and later
					// contexts are ignored.
					instance = new CustomToast(context);
					// 借用系统Toast的默认视图
					View view = makeText(context, "", Toast.LENGTH_SHORT)
							.getView();
					// A Toast built with the constructor has no view, and setText would throw
					// without one, so the default text view is taken from a throwaway standard
					// toast.
					instance.setView(view);
				}
			}
		}
		return instance;
	}

}
