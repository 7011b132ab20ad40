/*
 * The item height is measured once from item 0 and cached. Measuring, drawing and dragging all use
 * it. onDraw asks the adapter for the items around currentItem, reusing one view. Dragging adds to
 * scrollingOffset, and each half-item step becomes a setCurrentItem call, which notifies every
 * listener.
 */
package com.altenor.mobile.mall.view.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altenor.mobile.mall.view.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件
 * <p>
 * Shows visibleItems items of its adapter with the current one in the middle between two lines.
 * Dragging moves the selection one item per item height; every change of the current item, by
 * dragging or by setCurrentItem, is reported to the changing listeners at once.
 */
public class WheelView extends View {

	/** 默认可见项目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 项目高度无法测量时的默认值 (dp) */
	private static final int DEF_ITEM_HEIGHT = 36;

	/**
	 * May be null; getItemsCount then reports 0 and nothing is drawn.
	 */
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Zero until measured. getItemHeight fills it from item 0.
	 */
	private int itemHeight = 0;

	/** 拖动中的偏移，向下为正 */
	private float scrollingOffset;
	private float lastTouchY;

	/** 绘制项目时复用的视图 */
	private View itemView;

	private final Paint linePaint = new Paint();

	/**
	 * Called in the order added, synchronously inside setCurrentItem.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置适配器；当前项超出新数据范围时回到 0（不通知监听）
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// With currentItem 7 and a new adapter of 5 items, the selection resets to 0.
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围的下标被忽略，下标改变时通知监听
	 */
	public void setCurrentItem(int index) {
		// An index out of range, or the current one, changes nothing and notifies no one.
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// Only a positive result is kept. While it is 0, each call tries again and uses 36dp
		// meanwhile.
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = viewAdapter.getItem(0, null, null);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) (DEF_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Five items 40px high want 200px. An AT_MOST limit of 150 yields 150.
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		int width = getWidth();
		// Top of the middle slot, where the current item and its two lines sit.
		float centerTop = (getHeight() - height) / 2f;
		// For 5 visible items half is 3, so seven items are drawn, with one extra on each side to
		// fill the gap while dragging.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// The last view returned is passed back for reuse. Indices for which the adapter
			// returns null are skipped.
			View view = viewAdapter == null ? null : viewAdapter.getItem(i, itemView, null);
			if (view == null) {
				continue;
			}
			itemView = view;
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			canvas.save();
			// With a height of 200, items 40 high and an offset of 10, the item after the current
			// one is drawn at 80 + 40 + 10 = 130.
			canvas.translate(0, centerTop + (i - currentItem) * height + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 当前项上下的分隔线
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + height, width, centerTop + height, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false refuses the down event, so the rest of that gesture is not delivered
		// here.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				if (getParent() != null) {
					// Keeps a scrolling parent from taking the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Grows with downward movement since the last event.
				scrollingOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				int height = getItemHeight();
				// 向下拖动显示前面的项目，向上拖动显示后面的项目
				while (scrollingOffset > height / 2f && currentItem > 0) {
					scrollingOffset -= height;
					setCurrentItem(currentItem - 1);
				}
				while (scrollingOffset < -height / 2f && currentItem < getItemsCount() - 1) {
					scrollingOffset += height;
					setCurrentItem(currentItem + 1);
				}
				// At either end the offset is held within half an item, so at item 0 a long drag
				// down stops at +20.
				scrollingOffset = Math.max(-height / 2f, Math.min(height / 2f, scrollingOffset));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release snaps back to the current item without animation; the selection stays
				// where dragging left it.
				scrollingOffset = 0;
				invalidate();
				break;
			default:
				break;
		}
		return true;
	}
}
