/*
 * Base for wheel adapters whose items are plain text. A subclass supplies the item count and the
 * text for each index. getItem and getEmptyItem turn that into a centred, single-line TextView,
 * reusing the convert view when it already is one. Data set observers are kept in a list that the
 * register and unregister methods add to and remove from.
 */
package com.altenor.mobile.mall.view.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字项的滚轮适配器基类，子类给出项目数量和每一项的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 默认文字颜色 */
	private static final int TEXT_COLOR = 0xFF585858;
	/** 默认文字大小 (sp) */
	private static final int TEXT_SIZE = 18;

	protected Context context;

	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 返回指定项的文字
	 * @param index the item index
	 * @return the text, or null when index is out of range
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Any index outside 0..count-1 yields null before getItemText is reached, so with zero
		// items every call returns null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A reused TextView keeps the style newTextView gave it, so only its text is replaced; a
		// convert view of any other type is ignored and a fresh view is built.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
		// An empty item keeps the same padding and style as a real one; only its text is blanked,
		// so it fills a row like any item.
		textView.setText("");
		return textView;
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		// kept across setText when the view is reused for drawing
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setSingleLine();
		// 8 dp of vertical padding in pixels, truncated by the cast: density 2.0 gives 16 px, and
		// density 1.33 gives 10.64, stored as 10.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
