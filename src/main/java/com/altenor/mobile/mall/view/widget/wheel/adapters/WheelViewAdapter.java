package com.altenor.mobile.mall.view.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * 返回项目数量
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * 返回指定项的视图
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 返回滚轮的空项目视图
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册观察者，接收adapter的数据变化通知
	 * @param observer the DataSetObserver object
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 注销观察者
	 * @param observer the DataSetObserver object
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
