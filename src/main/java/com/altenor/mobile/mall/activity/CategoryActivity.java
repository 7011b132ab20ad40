/*
 * Shows a three-level category browser. One request loads the category data, the shared
 * CategoryMap splits it by level, and two vertical lists plus a grid in each second-level row
 * display it. onCreate looks up the views, starts the load, then attaches click handlers, in that
 * order. The response listener fills the first-level list and preselects the children of its first
 * entry. Tapping a first-level row swaps the second-level adapter, and tapping a grid cell opens
 * the product list for that cell's category. Every request is tagged with TAG, so the loading
 * dialog's dismissal and onDestroy can cancel it.
 */
package com.altenor.mobile.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.data.CategoryMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.Catelogy;
import com.altenor.mobile.mall.request.data.entity.CatelogyListEntity;
import com.altenor.mobile.mall.view.CustomGridView;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.DividerItemDecoration;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 分类
 */
public class CategoryActivity extends BaseActivity {
    /**
     * Set as the tag on each category request and passed to cancel(), so this screen's requests
     * can be cancelled as a group.
     */
    private String TAG = "CategoryActivity";
    private Context mContext;
    private RecyclerView mFirstRecyclerView;
    private RecyclerView mSecondRecyclerView;
    private TextView mProgressText;
    private TextView mSearchText;
    private ImageButton mBackImageView;
    /**
     * First-level categories from the last successful load; its first entry decides which
     * second-level list appears before any tap.
     */
    private List<Catelogy> firstList;

    private WaitProgressDialog mLoading;
    private BusinessRequest mBusinessRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mContext = this;
        mBusinessRequest = BusinessRequest.getInstance();
        mLoading = new WaitProgressDialog(mContext);

        // Order matters: initData and initEvent use the views that initView looks up, and mLoading
        // must exist before initData shows it.
        initView();
        initData();
        initEvent();
    }

    private void initView() {

        mFirstRecyclerView = (RecyclerView) findViewById(R.id.category_first_recycler_list_view);
        // Only the first list declares a fixed size, so it can skip re-measuring itself when its
        // adapter content changes.
        mFirstRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFirstRecyclerView.setLayoutManager(layoutManager);

        mSecondRecyclerView = (RecyclerView) findViewById(R.id.category_second_recycler_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mSecondRecyclerView.setLayoutManager(manager);

        mBackImageView = (ImageButton) findViewById(R.id.back_image);

        mSearchText = (TextView) findViewById(R.id.category_search_edit_text);

        mProgressText = (TextView) findViewById(R.id.category_progress_view);
    }

    private void initData() {
        mLoading.show();
        //对话框销毁取消请求
        mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, including the one the response listener makes, so a
                // finished load also resets the prompt to the reload text; on success the prompt
                // is set to GONE, so that text is not seen.
                mBusinessRequest.cancel(TAG);
                mProgressText.setText(R.string.click_to_reload);
            }
        });
        //加载商品分类
        mBusinessRequest.requestCateoryAll(String.valueOf(-1), mCategoryListener).setTag(TAG);
    }

    /**
     * Shared by the first load and every reload tap. A success status with data fills both lists
     * and hides the prompt. A success status with a null or empty list shows the no-data text. Any
     * other status toasts the server's message. In both failing cases the prompt stays visible, so
     * tapping it retries.
     */
    private SofaRequest.SofaResponseListener<CatelogyListEntity> mCategoryListener = new SofaRequest.SofaResponseListener<CatelogyListEntity>() {
        @Override
        public void onResponse(CatelogyListEntity response) {
            mLoading.dismiss();
            if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                List<Catelogy> catelogys = response.getCatelogys();
                if (catelogys != null && catelogys.size() > 0) {
                    mProgressText.setVisibility(View.GONE);
                    // categoryToMap indexes the flat response by level; the lookups below and in
                    // SecondRecyclerAdapter read levels 0, 1 and 2 from the singleton, so this
                    // must run first.
                    CategoryMap.getInstance().categoryToMap(catelogys);
                    firstList = CategoryMap.getInstance().getCategoryList(0, 0);
                    if (firstList != null && firstList.size() > 0) {
                        setFirstRecyclerData(firstList);
                        // The second list starts on the children of the first top-level entry,
                        // matching FirstRecyclerAdapter's index of 0, which highlights row 0.
                        // Example: if firstList holds cids 5 and 9, the list under key 5 is shown
                        // first.
                        int secondFirstId = firstList.get(0).getCid();
                        List<Catelogy> secondFirstCategorys = CategoryMap.getInstance().getLevel(1).get(secondFirstId);
                        // With no children for that entry, the second list is left without an
                        // adapter until a row is tapped.
                        if (secondFirstCategorys != null && secondFirstCategorys.size() > 0) {
                            setSecondRecyclerData(secondFirstCategorys);
                        }
                    }
                } else {
                    mProgressText.setText(R.string.network_data_null);
                }
            } else {
                CustomToast.makeText(mContext, response.getStatusMessage()).show();
                mProgressText.setText(R.string.click_to_reload);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mLoading.dismiss();
            mProgressText.setText(R.string.click_to_reload);
            // Each known Volley error type gets its own message; any other VolleyError, such as a
            // server error, falls through to the generic network error text.
            if (error instanceof ParseError) {
                CustomToast.makeText(mContext, R.string.network_data_parse_error).show();
            } else if (error instanceof NoConnectionError) {
                CustomToast.makeText(mContext, R.string.network_no).show();
            } else if (error instanceof TimeoutError) {
                CustomToast.makeText(mContext, R.string.network_timeout_to_wait).show();
            } else {
                CustomToast.makeText(mContext, R.string.network_error).show();
            }
        }
    };
    private void initEvent() {
        //重新加载数据
        mProgressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the same listener and tag, but the loading dialog is not shown
                // again.
                mBusinessRequest.requestCateoryAll(String.valueOf(-1), mCategoryListener).setTag(TAG);
            }
        });
        //搜索跳转
        mSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads the second-level map keyed by the tapped first-level cid. A missing key gives null,
     * which setSecondRecyclerData ignores, so the previous second-level list stays on screen.
     */
    private void getSecondCategory(int cid) {
        LinkedHashMap<Integer, List<Catelogy>> levelSecond = CategoryMap.getInstance().getLevel(1);
        if (levelSecond != null) {
            setSecondRecyclerData(levelSecond.get(cid));
        }
    }

    private void setFirstRecyclerData(final List<Catelogy> categoryList) {
        final FirstRecyclerAdapter adapter = new FirstRecyclerAdapter(mContext, categoryList);
        adapter.setOnItemClickListener(new OnRecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, Catelogy data, int position) {
                // Swaps the second list first, then rebinds every first-level row so the highlight
                // follows the index the adapter stored before calling this listener.
                getSecondCategory(data.getCid());
                adapter.notifyDataSetChanged();
            }
        });
        mFirstRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mFirstRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    private void setSecondRecyclerData(List<Catelogy> categoryList) {
        // Guards against a null list; an empty list still replaces the adapter and clears the
        // second list.
        if (categoryList != null) {
            mSecondRecyclerView.setAdapter(new SecondRecyclerAdapter(mContext, categoryList));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's tagged requests when the activity is torn down.
        mBusinessRequest.cancel(TAG);
    }

    private class FirstRecyclerAdapter extends RecyclerView.Adapter<FirstRecyclerAdapter.ViewHolder> {
        /**
         * Position of the highlighted row. It defaults to 0, so row 0 is highlighted before any
         * tap, and it is updated on each click before the listener runs.
         */
        private int index;
        private Context context;
        private List<Catelogy> firstCategoryList;
        private OnRecyclerViewOnItemClickListener onItemClickListener = null;

        private FirstRecyclerAdapter(Context context, List<Catelogy> catelogyList) {
            this.context = context;
            this.firstCategoryList = catelogyList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.category_first_item, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.nameText.setText(firstCategoryList.get(position).getName());
            // The Catelogy is stored on the view so the click handler can read it back with
            // getTag() rather than indexing the list again.
            holder.nameText.setTag(firstCategoryList.get(position));
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is the one captured when this holder was last bound.
                        index = position;
                        onItemClickListener.onItemClick(v, (Catelogy) v.getTag(), index);
                    }
                }
            });
            // Every bind resets the background, because a recycled holder may carry the highlight
            // from another row.
            if (index == position) {
                holder.nameText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.category_button_focus));
            } else {
                holder.nameText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.white_color_bg));
            }
        }

        @Override
        public int getItemCount() {
            return firstCategoryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView nameText;
            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.category_first_name_text_view);
            }
        }
        public void setOnItemClickListener(OnRecyclerViewOnItemClickListener listener) {

            onItemClickListener = listener;
        }
    }

    /**
     * Receives the clicked view, the Catelogy taken from that view's tag, and the row's bound
     * position.
     */
    public static interface OnRecyclerViewOnItemClickListener {

        void onItemClick(View view, Catelogy data, int position);
    }

    private class SecondRecyclerAdapter extends RecyclerView.Adapter<SecondRecyclerAdapter.ViewHolder> {
        private Context context;
        private List<Catelogy> secondCategoryList;

        private SecondRecyclerAdapter(Context context, List<Catelogy> catelogyList) {
            this.context = context;
            this.secondCategoryList = catelogyList;
        }



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.category_second_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.nameText.setText(secondCategoryList.get(position).getName());
            // This row's cid is the parent key for its third-level children, so the lookup runs
            // again on every bind.
            int fid = secondCategoryList.get(position).getCid();
            final List<Catelogy> catelogyList = CategoryMap.getInstance().getCategoryList(2, fid);
            // With no children, the grid is emptied, so a recycled holder drops the cells of an
            // earlier row.
            if (catelogyList != null && catelogyList.size() > 0) {
                holder.secondGrid.setAdapter(new ThirdGridAdapter(context, catelogyList));
                holder.secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(CategoryActivity.this, CategoryProductsActivity.class);
                        // Passes the tapped third-level category's name and cid to the product
                        // list screen under these keys.
                        intent.putExtra("categoryName", catelogyList.get(position).getName());
                        intent.putExtra("categoryId", catelogyList.get(position).getCid());
                        startActivity(intent);
                    }
                });
            } else {
                holder.secondGrid.setAdapter(null);
            }
        }

        @Override
        public int getItemCount() {
            return secondCategoryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView nameText;
            private CustomGridView secondGrid;
            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.category_second_name_text_view);
                secondGrid = (CustomGridView) itemView.findViewById(R.id.category_third_grid_view);
            }
        }
    }

    private class ThirdGridAdapter extends BaseAdapter {
        private Context context;
        private List<Catelogy> thirdCategoryList;

        private ThirdGridAdapter(Context context, List<Catelogy> catelogyList) {
            this.context = context;
            this.thirdCategoryList = catelogyList;
        }

        @Override
        public int getCount() {
            return thirdCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return thirdCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the item id, so ids follow order rather than cid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            // A fresh cell inflates the layout and keeps its holder in the view tag. A recycled
            // cell reuses that holder, so only the text and image below are reset.
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.category_third_item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.category_third_image_view);
                holder.name = (TextView) convertView.findViewById(R.id.category_third_name_view);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            holder.name.setText(thirdCategoryList.get(position).getName());
            // Loads the icon for this position into the image view, which may be a recycled cell's
            // view.
            ImageLoader.getInstance().displayImage(thirdCategoryList.get(position).getIcon(), holder.imageView);
            return convertView;
        }
    }

    /**
     * Caches a grid cell's two child views so getView avoids repeated findViewById calls on
     * recycled cells.
     */
    static class GridViewHolder {
        ImageView imageView;
        TextView name;
    }
}
