package com.altenor.mobile.mall.request.common;

/**
 * 视图类型
 */
public class ViewType {
    /**
     * 标识 识别类型为图片类型
     */
    public final static int  PICTURE_TYPE = 0;
    /**
     * 标识 识别类型为视频类型
     */
    public final static int  VIDEO_TYPE = 1;
    /**
     * 标识 识别类型为文本类型
     */
    public final static int  TEXT_TYPE = 2;
    /**
     * 标识 识别类型为纯图片类型
     */
    public final static int  ONLY_PICTURE_TYPE = 3;
    /**
     * 标识 识别类型为纯视频类型
     */
    public final static int  ONLY_VIDEO_TYPE = 4;
}
