/*
 * Presents a three-wheel province, city and district picker in a bottom popup, filled from the
 * area tables held by AreaMap. The constructor copies the starting names and tables, then show()
 * builds the content, binds the wheels and preselects the starting names. Changes flow downward: a
 * province change rebuilds the city wheel, which rebuilds the district wheel, and each step
 * rewrites the current-name fields that the getters return. The confirm button sets userConfirmed
 * and then dismisses, while a tap above the panel only dismisses.
 */
package com.altenor.mobile.mall.activity.address;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.data.AreaMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.view.widget.wheel.OnWheelChangedListener;
import com.altenor.mobile.mall.view.widget.wheel.WheelView;
import com.altenor.mobile.mall.view.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDialog extends PopupWindow implements OnWheelChangedListener
{
    public static String TAG = "AddressDialog";

    private View view;

    /** 收货人省份结点ID */
    private WheelView mViewProvince;
    /** 收货人市区结点ID */
    private WheelView mViewCity;
    /** 收货人县区结点ID */
    private WheelView mViewArea;
    /** 确定按钮 */
    private Button mBtnConfirm;

    /** 收货地址相关数据 */
    /**
     * key - 省份 value - 城市
     */
    private Map<String, List<String>> mCityDataMap = new HashMap<String, List<String>>();

    /**
     * 当前城市下的县区数据
     */
    private List<String> mAreaDataList = new ArrayList<String>();

    /**
     * 省 - 市 - 县区数据 MAP
     */
    private Map<String, Map<String, List<String>>> pcaDatasMap = new HashMap<String, Map<String, List<String>>>();

    /**
     * Starts as the district passed in, then follows the district wheel; an empty string means the
     * chosen city has no district data.
     */
    private String mCurrentAreaName = "";

    /**
     * 省份数据
     */
    private List<String> mProvinceData;

    /**
     * 当前省份的名称
     */
    private String mCurrentProvinceName;
    /**
     * 当前城市的名称
     */
    private String mCurrentCityName;

    /**
     * Set only by the confirm button; dismiss() clears it again once the window has closed.
     */
    private boolean userConfirmed;

    private BusinessRequest businessRequest;
    private AreaMap areaMap;

    private Context context;

    public AddressDialog(Context context, String currProvince, String currCity, String currArea)
    {
        super(context);

        this.context = context;

        // The starting names are used once by initListener() to find the wheel positions; after
        // that the update methods overwrite them with whatever the wheels select.
        mCurrentProvinceName = currProvince;
        mCurrentCityName = currCity;
        mCurrentAreaName = currArea;
        areaMap = AreaMap.getInstance();
        businessRequest = BusinessRequest.getInstance();
        // The three tables must describe the same areas: the province wheel indexes mProvinceData,
        // city names are resolved by position through mCityDataMap, and district lists come from
        // pcaDatasMap.
        mProvinceData = areaMap.getProvincesData();
        mCityDataMap = areaMap.getCitisDatasMap();
        pcaDatasMap = areaMap.getAreaDatasMap();
        // Builds and wires the content at once; placing the window on screen is left to the
        // caller.
        show();
    }

    public boolean isUserConfirmed()
    {
        return userConfirmed;
    }

    @SuppressWarnings("deprecation")
	private void show()
    {
        view = LayoutInflater.from(context).inflate(R.layout.activity_address_dialog, null);
        setContentView(view);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.gray_more_more_light));
        // An alpha of 150 out of 255 leaves the background about 59% opaque.
        dw.setAlpha(150);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(view);
        initListener();
        // 点击其他地方消失
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The top of the panel, in the content view's coordinates, marks where the dimmed
                // area ends: with the panel starting at 400, a release at y = 250 closes the
                // dialog and one at y = 500 does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                // Returning true for ACTION_DOWN is what lets the later ACTION_UP of the same
                // gesture reach this listener.
                return true;
            }
        });
    }

    private void initView(View view)
    {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mViewArea = (WheelView) view.findViewById(R.id.id_district);

        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
    }

    private void initListener()
    {
        // 添加省份层叠改变事件
        mViewProvince.addChangingListener(this);
        // 添加城市层叠改变事件
        mViewCity.addChangingListener(this);
        // 添加县区层叠改变事件
        mViewArea.addChangingListener(this);

        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceData));

        // Indices default to 0, so a missing city or district name selects the first entry, and a
        // city or district not found also falls back to 0 through Math.max.
        int provinceIndex = 0, cityIndex = 0, areaIndex = 0;
        if (mCurrentProvinceName != null && !mCurrentProvinceName.isEmpty())
        {
            // 获得组件中需要显示的省份下标
            provinceIndex = mProvinceData.indexOf(mCurrentProvinceName);
            if (mCurrentCityName != null && !mCurrentCityName.isEmpty())
            {
                // 生成当前省份下的所有城市
                List<String> cities = new ArrayList<String>();
                Map<String, List<String>> cityMap = pcaDatasMap.get(mCurrentProvinceName);
                // City positions are taken from the key order of pcaDatasMap, the same order
                // updateCities() uses to fill the city wheel, so the index matches what is shown.
                cities.addAll(cityMap.keySet());
                // 获得组件中需要显示的城市下标
                cityIndex = Math.max(0, cities.indexOf(mCurrentCityName));
                if (mCurrentAreaName != null && !mCurrentAreaName.isEmpty())
                {
                    // 获取当前城市下所有区一级地址
                    List<String> areas = cityMap.get(mCurrentCityName);
                    // 获得组件中需要显示的县区下标
                    areaIndex = Math.max(0, areas.indexOf(mCurrentAreaName));
                }
            }
        }

        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewArea.setVisibleItems(7);

        // updateCities() ends by calling updateAreas(0), so the district index has to be applied
        // again afterwards or the saved district would be replaced by the first one.
        mViewProvince.setCurrentItem(provinceIndex);
        updateCities(cityIndex);
        updateAreas(areaIndex);
        mBtnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                userConfirmed = true;
                dismiss();
            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        // Each level resets every level below it to its first entry; the province and city names
        // are refreshed inside the update calls.
        if (wheel == mViewProvince)
        {
            updateCities(0);
        }
        else if (wheel == mViewCity)
        {
            updateAreas(0);
        }
        else if (wheel == mViewArea)
        {
            // mAreaDataList is the list currently bound to the district wheel, so newValue indexes
            // it directly.
            mCurrentAreaName = mAreaDataList.get(newValue);
        }
    }

    /**
     * Rebinds the district wheel for mCurrentProvinceName and the city wheel's position, then
     * selects areaIndex, which callers pass as 0 or as a position found by indexOf. A province or
     * city without district data leaves an empty wheel and an empty district name.
     */
    private void updateAreas(int areaIndex)
    {
        // 获得当前选中的市下标，并从 MAP 数据中读取县区数据
        int cityIndex = mViewCity.getCurrentItem();
        Map<String, List<String>> cityMap = pcaDatasMap.get(mCurrentProvinceName);
        if (cityMap != null && !cityMap.isEmpty())
        {
            // The city name is taken from the province's list in mCityDataMap at the city wheel's
            // position.
            mCurrentCityName = mCityDataMap.get(mCurrentProvinceName).get(cityIndex);
            mAreaDataList = cityMap.get(mCurrentCityName);

            if (mAreaDataList == null || mAreaDataList.isEmpty())
            {
                mViewArea.setViewAdapter(new ArrayWheelAdapter<String>(context, new ArrayList<String>()));
                mCurrentAreaName = "";
                return;
            }

            mViewArea.setViewAdapter(new ArrayWheelAdapter<String>(context, mAreaDataList));
            mViewArea.setCurrentItem(areaIndex);

            // 选中的县区作为当前
            mCurrentAreaName = mAreaDataList.get(areaIndex);
        }
        else
        {
            mViewArea.setViewAdapter(new ArrayWheelAdapter<String>(context, new ArrayList<String>()));
            mCurrentAreaName = "";
        }
    }

    /**
     * Reads the province under the province wheel, rebinds the city wheel with that province's
     * cities, selects cityIndex and then resets the district wheel to its first entry.
     */
    private void updateCities(int cityIndex)
    {
        int provinceIndex = mViewProvince.getCurrentItem();
        mCurrentProvinceName = mProvinceData.get(provinceIndex);
        List<String> cities = new ArrayList<String>();
        cities.addAll(pcaDatasMap.get(mCurrentProvinceName).keySet());
        if (cities.isEmpty())
        {
            cities = new ArrayList<String>();
            mCurrentCityName = "";
        }

        // 为城市选项赋值
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
        // 设置城市的下标
        mViewCity.setCurrentItem(cityIndex);
        // 更新城市下面的区县市下拉组件
        updateAreas(0);
    }

    public String getCurrentProviceName()
    {
        return mCurrentProvinceName;
    }

    public String getCurrentCityName()
    {
        return mCurrentCityName;
    }

    public String getCurrentDistrictName()
    {
        return mCurrentAreaName;
    }

    /**
     * Closes the window, then clears the confirmation flag and cancels the business requests
     * tagged with this dialog's TAG.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        userConfirmed = false;
        businessRequest.cancel(TAG);
    }
}
