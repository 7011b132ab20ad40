package com.altenor.mobile.mall.view.widget.wheel;

/**
 * 选项卡回调接口
 */
public interface WheelAdapter {
	
	/** 
	 * @return Wheel有项目的数量
	 */
	int getItemsCount();
	
	/**
	 * 返回指定索引处的wheel文本项
	 * @param index the item index
	 * @return wheel text item
	 */
	String getItem(int index);

	/**
	 * Content同样的长度需要给定为所有的项目返回最大的文本长度
	 */
	int getMaximumLength();
}
