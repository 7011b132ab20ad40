/*
 * Supplies wheel rows from a list of strings, one row per element, in list order.
 */
package com.altenor.mobile.mall.view.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * 字符串数组类的显示列表
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// 项目
	private List<String> items;

	public ArrayWheelAdapter(Context context, List items) {
		super(context);
		
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Any index outside the list, negative or too large, yields null rather than an exception.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
	
}
