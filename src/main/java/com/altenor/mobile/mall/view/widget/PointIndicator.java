/*
 * Shows a row or column of radio-button dots, one per page, with exactly one dot checked, and can
 * move the checked dot forward on a timer. setPoint or reloadCount rebuilds every dot from the
 * stored count, size, margin and background, then checks the first dot. startLoopPoint runs a
 * cycle on a Handler: a delayed Runnable moves pointPosition forward with wrap-around and sends a
 * RUN message, and handling that message posts the Runnable again. pointPosition, loopMark and
 * loopHandler are shared between the public methods and that cycle.
 */
package com.altenor.mobile.mall.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.altenor.mobile.mall.R;

/**
 * 选择控件
 */
public class PointIndicator extends RadioGroup {

    // 显示个数
    private int pointCount = 1;
    // 背景图片
    private int pointDrawable = -1;
    // RadioButton单个大小
    private int pointSize = 12;
    // RadioButton外间距
    private int margin = 4;
    // RadioButton全局布局
    private RadioGroup.LayoutParams layoutParams = null;
    // 设置RadioButton被选中
    private int pointPosition;
    // 处理轮播
    private Handler loopHandler = null;
    // 轮播标识
    private boolean loopMark = true;
    // 循环控制标识
    private static final int LOOP_MARK_RUN = 1;
    private static final int LOOP_MARK_STOP = 2;

    public PointIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointIndicator(Context context) {
        this(context, null);
    }

    /**
     * 设置小点样式
     * 
     * @param num               个数
     * @param drawableResid     小点背景
     * @param size              小点尺寸
     * @param margin            小点间距
     *
     */
    public void setPoint(int num, int drawableResid, int size, int margin) {
        // 初始化操作变量
        pointCount = num;
        pointDrawable = drawableResid;
        pointSize = size;
        this.margin = margin;
        // 初始化Widget
        initWidget();
    }

    /**
     * This setter and the next two only store the value; existing dots change only after
     * reloadCount or setPoint rebuilds them.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setPointDrawable(int pointDrawable) {
        this.pointDrawable = pointDrawable;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    // 重加载个数
    public void reloadCount() {
        initWidget();
    }

    // 初始化Widget
    private void initWidget() {
        // One LayoutParams object, pointSize square, is shared by every dot; a margin above 0 goes
        // only after each dot, on the right when horizontal and below when vertical.
        layoutParams =  new RadioGroup.LayoutParams(pointSize, pointSize);
        if (margin > 0) {
            if (getOrientation() == RadioGroup.HORIZONTAL) {
                layoutParams.rightMargin = margin;

            } else {
                layoutParams.bottomMargin = margin;
            }
        }
        // 初始化小点
        initPoint();
    }

    // 初始化选择点
    private void initPoint() {

        // 清空所有点
        removeAllViews();

        for (int i=0; i<pointCount; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            // Ids equal the child index, so they run from 0 to pointCount - 1.
            radioButton.setId(i);
            radioButton.setButtonDrawable(R.drawable.transparent_bg);
            // -1 stands for no background set, which leaves the dot with only the transparent
            // button drawable.
            if (pointDrawable != -1) {
                radioButton.setBackgroundResource(pointDrawable);
            }
            radioButton.setLayoutParams(layoutParams);
            addView(radioButton, i);
        }

        // 设置首个小点被选中
        if (pointCount != 0) {
            // Skipped when pointCount is 0, since there is no child to check.
            setSelector(0);
        }

    }

    /**
     * 设置小点
     * 
     * @param postion       小点位置
     *
     */
    public void setSelector(int postion) {
        pointPosition = postion;
        // postion must lie in 0 to pointCount - 1; checking this button makes the RadioGroup
        // uncheck the one checked before.
        RadioButton radioButton = (RadioButton) getChildAt(postion);
        radioButton.setChecked(true);
    }

    /**
     * 获取小点位置
     * 
     * @return              小点位置
     *
     */
    public int getPosition() {
        return pointPosition;
    }

    /**
     * 启用小点周期切换
     * 
     * @param delayTime     间隔时间
     *
     */
    public void startLoopPoint(final long delayTime) {
        // Each call builds a new Handler; the old one's pending tick is removed first, so a restart
        // within one interval leaves a single loop.
        stopLoop();
        loopMark = true;
        // RUN posts the next tick after delayTime; STOP removes the pending tick and drops the
        // handler, which ends the loop.
        loopHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOOP_MARK_RUN:
                        loopHandlerControl(delayTime);
                        break;
                    case LOOP_MARK_STOP:
                        stopLoop();
                        break;
                }
            }
        };
        loopHandlerControl(delayTime);
    }

    /**
     * 停止小点周期切换
     *
     */
    public void stopLoopPoint() {
        // Only clears the flag: the loop ends at its next tick, when the runnable sends STOP
        // instead of moving the dot.
        loopMark = false;
    }

    // 停止小点周期切换
    private void stopLoop() {
        if (loopHandler != null) {
            loopHandler.removeCallbacks(runnable);
            loopHandler = null;
        }
    }

    // 小点周期切换操作
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loopMark) {
                // 执行操作
                if (pointPosition < pointCount - 1) {
                    pointPosition += 1;
                } else {
                    pointPosition = 0;
                }
                // 更换小点
                setSelector(pointPosition);
                loopHandler.sendEmptyMessage(LOOP_MARK_RUN);

            } else {
                loopHandler.sendEmptyMessage(LOOP_MARK_STOP);
            }
        }
    };

    // 循环控制
    private void loopHandlerControl(final long delayTime) {
        loopHandler.postDelayed(runnable, delayTime);
    }
}
