/*
 * Shows the user's shopping cart in one ListView, grouped by store: each store gets a header row
 * followed by its goods rows. Totals, postage and the pay button are kept in step with the shared
 * CartGoodsMap singleton. Each onResume runs initData, which first fetches any store info missing
 * from StoreMap. It then calls freshCartInfo (totals and freight) and freshCartItemData (rebuilds
 * the adapter rows), in that order. Most row controls write their change into CartGoodsMap and
 * then rerun these refreshes, so the screen is re-derived from the singleton rather than edited in
 * place. Paying requires login and sends the computed freight to the order confirmation screen.
 */
package com.altenor.mobile.mall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.common.AppDebug;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.CartGoodsMap;
import com.altenor.mobile.mall.data.StoreMap;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.StatusCode;
import com.altenor.mobile.mall.request.data.StoreInfo;
import com.altenor.mobile.mall.request.data.entity.StoreInfoListEntity;
import com.altenor.mobile.mall.request.item.StoreInfoRequest;
import com.altenor.mobile.mall.util.ToolUtils;
import com.altenor.mobile.mall.view.common.CustomToast;
import com.altenor.mobile.mall.view.widget.WaitProgressDialog;

import dao.CartGoodsInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Hosts the cart screen; its inner adapter and row views call back into its private refresh
 * methods and read its fields directly.
 */
public class ShoppingCartActivity extends BaseActivity {

    private static final String TAG = "ShoppingCartActivity";

    /**
     * Request code for the login screen opened from the pay button; onActivityResult continues to
     * ordering only when this code comes back with RESULT_OK.
     */
    private static final int SHOPPING_CART_LOGIN_REQUEST_CODE = 1;

    private ImageButton mBackButton;
    private TextView mCartText;
    private ImageButton mCartEditButton;
    private ListView mCartListView;
    private CheckBox mAllSelectButton;
    private TextView mTotalSumText;
    private TextView mFreightText;
    private Button mPayButton;

    private RelativeLayout noGoodsLayout;
    private Button backHomeButtom;

    /**
     * Maps a store id, normalized through StoreMap.compatId, to that store's cart entries.
     * initData, freshCartInfo and freshCartItemData each clear it and rebuild it from
     * CartGoodsMap, and header rows read it when they bind. LinkedHashMap keeps stores in the
     * order their first entry is met, which fixes the order of the list sections.
     */
    private Map<String, List<CartGoodsInfoEntity>> mStoreCartGoodsInfoMap;

    private BusinessRequest mBusinessRequest;

    private Context mContext;

    /**
     * Postage summed by freshCartInfo over stores whose selected subtotal is below their
     * free-postage threshold; toOrder passes it to the order screen.
     */
    private double freight;
    /**
     * Sent as an extra, together with couponCode, by toOrder.
     */
    private double discounts;
    private String couponCode;

    private CartGoodsAdapter mAdapter;

    /**
     * Edit mode flag toggled by the edit button; when true, rows show delete buttons instead of
     * selection checkboxes.
     */
    private boolean deleteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        mContext = this;
        // Must exist before onResume reaches initData, which clears it.
        mStoreCartGoodsInfoMap = new LinkedHashMap<String, List<CartGoodsInfoEntity>>();
        mBusinessRequest = BusinessRequest.getInstance();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate picks up cart changes made on other screens,
        // such as the product page opened from a row.
        initData();
    }

    private void initView() {
        mCartText = (TextView) findViewById(R.id.activity_shopping_cart_main_text_view);
        mBackButton = (ImageButton) findViewById(R.id.activity_shopping_cart_back_button);
        mCartEditButton = (ImageButton) findViewById(R.id.activity_shopping_cart_edit_button);
        mCartListView = (ListView) findViewById(R.id.shopping_cart_list_view);
        mAllSelectButton = (CheckBox) findViewById(R.id.shopping_cart_all_choose_button);
        mTotalSumText = (TextView) findViewById(R.id.shopping_cart_total_sum_view);
        mFreightText = (TextView) findViewById(R.id.shopping_cart_freight_text_view);
        mPayButton = (Button) findViewById(R.id.shopping_cart_pay_button);
        noGoodsLayout = (RelativeLayout) findViewById(R.id.cart_no_goods_layout);
        backHomeButtom = (Button) findViewById(R.id.cart_back_home_button);
    }

    private void initEvent() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go straight to ordering; anyone else goes to login first and
                // returns through onActivityResult.
                if (UserInfo.getInstance().isLogin()) {
                    toOrder();
                } else {
                    Intent intent=new Intent(ShoppingCartActivity.this, LoginActivity.class);
                    startActivityForResult(intent, SHOPPING_CART_LOGIN_REQUEST_CODE);
                }
            }
        });
        mAllSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the checkbox state into every cart entry; the two refreshes run only when
                // the call reports true.
                boolean result = CartGoodsMap.getInstance().selectProductsAll(
                        mAllSelectButton.isChecked());
                if (result) {
                    freshCartInfo();
                    freshCartItemData();
                }
            }
        });
        backHomeButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShoppingCartActivity.this, HomePageActivity.class);
                startActivity(intent);
                ShoppingCartActivity.this.finish();
            }
        });
        mCartEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips edit mode and swaps the icon; the adapter then rebinds the
                // visible rows so headers and goods rows swap checkboxes for delete buttons.
                if (deleteEdit) {
                    deleteEdit = false;
                    mCartEditButton.setImageResource(R.drawable.edit_delete_icon);
                } else {
                    deleteEdit = true;
                    mCartEditButton.setImageResource(R.drawable.edit_finish_icon);
                }
                AppDebug.d(TAG, "button delete value:" + deleteEdit);

                // The adapter is created lazily by freshCartItemData, so it can still be null if
                // the first refresh is waiting on store info.
                if (mAdapter != null) {
                    mAdapter.setIsEdit(deleteEdit);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initData() {
        // Stays disabled until freshCartInfo finds a selected entry, so paying is impossible while
        // missing store info is still loading.
        mPayButton.setEnabled(false);

        //初始化ui
        double totalSum = 0;
        // Counts quantities, not entries: two entries with quantities 2 and 3 give 5 in the title.
        int counts = 0;
        mStoreCartGoodsInfoMap.clear();
        String needIds = "";

        for (Map.Entry<Long, CartGoodsInfoEntity> entry :
                CartGoodsMap.getInstance().cartMap.entrySet()) {
            CartGoodsInfoEntity info = entry.getValue();
            String storeId = StoreMap.compatId(info.getFrom());

            //未获取到店铺信息
            if (StoreMap.getInstance().getStoreInfo(storeId) == null) {
                // Ids are joined with a trailing comma for one batched request. An id is appended
                // once for each cart entry whose store is uncached, so the same id can repeat.
                needIds += storeId + ",";
            }

            List<CartGoodsInfoEntity> list = mStoreCartGoodsInfoMap.get(storeId);
            if (list == null) {
                list = new ArrayList<CartGoodsInfoEntity>();
            }
            list.add(info);
            mStoreCartGoodsInfoMap.put(storeId, list);

            if (info.isSelected()) {
                // Only selected entries add to the amount, as price times quantity; for example
                // 12.5 × 2 adds 25.
                totalSum += (entry.getValue().getPrice() * entry.getValue().getGoodsNumber());
            }
            counts += entry.getValue().getGoodsNumber();
        }
        // An empty cart reveals the placeholder layout and hides the edit button.
        if (counts == 0) {
            noGoodsLayout.setVisibility(View.VISIBLE);
            mCartEditButton.setVisibility(View.GONE);
        }

        // Title and amount are shown at once from the cart alone, before any store info arrives.
        mCartText.setText(getString(R.string.shopping_cart, counts));
        mTotalSumText.setText(getString(R.string.goods_amount,
                ToolUtils.formatDouble(totalSum)));

        if (!TextUtils.isEmpty(needIds)) {
            final WaitProgressDialog wait = new WaitProgressDialog(mContext);
            wait.show();

            // Drops the trailing comma, so "12,34," becomes "12,34".
            needIds = needIds.substring(0, needIds.length() - 1);
            final StoreInfoRequest request = mBusinessRequest.requestStoreInfo(
                    needIds, new SofaRequest.SofaResponseListener<StoreInfoListEntity>() {
                        @Override
                        public void onResponse(StoreInfoListEntity response) {
                            wait.dismiss();
                            // On success the fetched info is cached in StoreMap before the
                            // refreshes, so headers and freight can use shop names and postage
                            // rules.
                            if (response.getStatusCode() == StatusCode.STATUS_SUCCESS) {
                                StoreMap.getInstance().setStoreInfo(response.getStoreInfoList());
                                freshCartInfo();
                                freshCartItemData();
                            } else {
                                CustomToast.makeText(mContext, response.getStatusMessage()).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            wait.dismiss();
                            // Maps the Volley error class to a message; any other error shows the
                            // generic network text.
                            if (error instanceof ParseError) {
                                CustomToast.makeText(mContext,
                                        R.string.network_data_parse_error).show();
                            } else if (error instanceof NoConnectionError) {
                                CustomToast.makeText(mContext,
                                        R.string.network_no).show();
                            } else if (error instanceof TimeoutError) {
                                CustomToast.makeText(mContext,
                                        R.string.network_timeout_to_wait).show();
                            } else {
                                CustomToast.makeText(mContext, R.string.network_error).show();
                            }
                        }
                    });
            // The tag lets onDestroy cancel a still-pending request through
            // mBusinessRequest.cancel(TAG).
            request.setTag(TAG);
            // Any dismissal of the wait dialog cancels the request. After a response has been
            // handled, the cancel reaches a request that has already finished.
            wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    request.cancel();
                }
            });
        } else {
            // With every store already cached, the refreshes run at once.
            freshCartInfo();
            freshCartItemData();
        }
    }

    /**
     * Recomputes the selected amount, the quantity title, the pay button state and total postage
     * from CartGoodsMap and StoreMap. It does not rebuild list rows, so callers that change
     * selection or cart membership follow it with freshCartItemData.
     */
    private void freshCartInfo() {
        // 初始化所依赖的数据
        double totalSum = 0;
        int counts = 0;
        mStoreCartGoodsInfoMap.clear();
        // Works only as a flag: it moves from 0 to 1 at the first selected entry and never higher.
        int selectCounts = 0;
        for (Map.Entry<Long, CartGoodsInfoEntity> entry :
                CartGoodsMap.getInstance().cartMap.entrySet()) {
            CartGoodsInfoEntity info = entry.getValue();
            String storeId = StoreMap.compatId(info.getFrom());
            List<CartGoodsInfoEntity> list = mStoreCartGoodsInfoMap.get(storeId);
            if (list == null) {
                list = new ArrayList<CartGoodsInfoEntity>();
            }
            list.add(info);
            mStoreCartGoodsInfoMap.put(storeId, list);

            if (info.isSelected()) {
                double price = entry.getValue().getPrice();
                double goodsSum = price * entry.getValue().getGoodsNumber();
                totalSum += goodsSum;
                if (selectCounts == 0) {
                    ++selectCounts;
                }
            }
            counts += entry.getValue().getGoodsNumber();
        }
        // 设置可点击
        mPayButton.setEnabled(selectCounts != 0);

        if (counts == 0) {
            noGoodsLayout.setVisibility(View.VISIBLE);
            mCartEditButton.setVisibility(View.GONE);
        }

        // 设置购物车标题
        mCartText.setText(getString(R.string.shopping_cart, counts));

        // 计算实际支付金额
        mTotalSumText.setText(getString(R.string.goods_amount,
                ToolUtils.formatDouble(totalSum)));

        // 各店铺选中商品未达到包邮金额时累计运费
        double totalFreight = 0;

        // Postage is judged per store on its selected subtotal. With a threshold of 99 and postage
        // 10, a subtotal of 80 adds 10, while 120, or a store with nothing selected (subtotal 0),
        // adds nothing.
        for (Map.Entry<String, List<CartGoodsInfoEntity>> infoEntry :
                mStoreCartGoodsInfoMap.entrySet()) {
            String from = infoEntry.getKey();
            double storeTotalSum = 0;
            for (CartGoodsInfoEntity info : infoEntry.getValue()) {
                if (info.isSelected()) {
                    storeTotalSum += (info.getPrice() * info.getGoodsNumber());
                }
            }

            StoreInfo storeInfo = StoreMap.getInstance().getStoreInfo(from);
            // A store whose info is missing counts with a threshold of 0, so it adds no postage.
            int freeMasurate = storeInfo == null ? 0 : storeInfo.getFreePostage();
            if (storeTotalSum > 0) {
                // A subtotal exactly equal to the threshold ships free, since the compare must be
                // below zero to add postage.
                if(Double.compare(storeTotalSum, freeMasurate) < 0) {
                    totalFreight += storeInfo.getPostage();
                }
            }
        }

        // Kept for toOrder, which sends it to the order confirmation screen.
        freight = totalFreight;

        //设置运费
        mFreightText.setText(getString(R.string.freight, ToolUtils.formatDouble(freight)));
    }

    /**
     * Rebuilds the flat row list: one header placeholder per store, followed by that store's
     * entries. The adapter is created on the first call and reused afterwards.
     */
    private void freshCartItemData() {
        if (mCartListView.getAdapter() == null) {
            mAdapter = new CartGoodsAdapter();
            mCartListView.setAdapter(mAdapter);
        }
        //初始化item数据
        mStoreCartGoodsInfoMap.clear();

        // The map is rebuilt here as well because header rows read their goods list from it while
        // binding.
        for (Map.Entry<Long, CartGoodsInfoEntity> entry :
                CartGoodsMap.getInstance().cartMap.entrySet()) {
            CartGoodsInfoEntity info = entry.getValue();
            String storeId = StoreMap.compatId(info.getFrom());
            List<CartGoodsInfoEntity> list = mStoreCartGoodsInfoMap.get(storeId);
            if (list == null) {
                list = new ArrayList<CartGoodsInfoEntity>();
            }
            list.add(info);
            mStoreCartGoodsInfoMap.put(storeId, list);
        }

        //初始化适配器
        mAdapter.clear();
        // Example: store A with two entries and store B with one give the rows A-header, A1, A2,
        // B-header, B1, with headers at positions 0 and 3.
        for (Map.Entry<String, List<CartGoodsInfoEntity>> entity :
                mStoreCartGoodsInfoMap.entrySet()) {
            mAdapter.addSeparatorItem(entity.getKey());
            for (CartGoodsInfoEntity info : entity.getValue()) {
                mAdapter.addItem(info);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only freight, discounts and couponCode go into the intent; the selected goods are not put in
     * it.
     */
    private void toOrder() {
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putExtra("freight", freight);
        intent.putExtra("discounts", discounts);
        intent.putExtra("couponCode", couponCode);
        startActivity(intent);
    }

    /**
     * Opens the product page for one entry using its sku id and its raw from value, not the
     * compatId form.
     */
    private void enterProductDetailActivity(long skuId, String from) {
        Intent detailIntent = new Intent(this, ProductDetailActivity.class);
        detailIntent.putExtra("id", skuId);
        detailIntent.putExtra("from", from);
        startActivity(detailIntent);
    }

    /**
     * Looks up the entry by its cart map key; the refreshes run only when it was present, and a
     * missing key is just logged.
     */
    private void deleteCartGoods(long productId) {
        CartGoodsInfoEntity info = CartGoodsMap.getInstance().cartMap.get(productId);
        if (info == null) {
            AppDebug.e(TAG, "no cart info to delete.");
        } else {
            CartGoodsMap.getInstance().cartMap.remove(productId);
            freshCartInfo();
            freshCartItemData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "activity result:" + requestCode + "--" + resultCode);
        // Ordering resumes only when login returns RESULT_OK; a cancelled login leaves the cart as
        // it was.
        if (requestCode == SHOPPING_CART_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            toOrder();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any store info request still pending under this tag, so Volley does not deliver
        // its callback to a destroyed activity.
        mBusinessRequest.cancel(TAG);
    }

    /**
     * Adapter over a flat list that mixes store headers and goods rows. Header positions are kept
     * in separatorSet and their store ids in storeIdArray, both keyed by the row's index in data.
     */
    private class CartGoodsAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        /**
         * Holds an empty placeholder entity at each header position, so positions and getCount
         * cover headers and goods together.
         */
        private ArrayList<CartGoodsInfoEntity> data = new ArrayList<CartGoodsInfoEntity>();
        private TreeSet<Integer> separatorSet = new TreeSet<Integer>();
        private SparseArray<String> storeIdArray = new SparseArray<String>();
        /**
         * Header views by store id, recorded when a header view is first created; goods rows look
         * up their store's header here.
         */
        private Map<String, CartTopBarItem> storeBarArray = new HashMap<String, CartTopBarItem>();

        private boolean isEdit;
        public void setIsEdit(boolean edit) {
            isEdit = edit;
        }
        public boolean getIsEdit() {
            return isEdit;
        }

        /**
         * Empties all four collections; freshCartItemData calls it before adding rows again, so
         * positions restart at 0.
         */
        public void clear() {
            if (data != null) {
                data.clear();
            }
            if (separatorSet != null) {
                separatorSet.clear();
            }
            if (storeIdArray != null) {
                storeIdArray.clear();
            }
            if (storeBarArray != null) {
                storeBarArray.clear();
            }
        }

        public void addItem(CartGoodsInfoEntity item) {
            data.add(item);
        }

        public void addSeparatorItem(String storeId) {
            // The header's position is the size before the placeholder is added, which is exactly
            // the index the placeholder takes.
            final int position = data.size();
            separatorSet.add(position);
            storeIdArray.put(position, storeId);
            data.add(new CartGoodsInfoEntity());
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row type drives recycling: because getViewTypeCount declares two types, ListView
            // only hands back a convertView of the same type, which keeps the casts below valid.
            return separatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_SEPARATOR:
                    // Looks up the store id recorded for this header position by addSeparatorItem.
                    final String storeId = storeIdArray.get(position);
                    CartTopBarItem itemBar;
                    if (convertView == null) {
                        itemBar = new CartTopBarItem(mContext);
                        storeBarArray.put(storeId, itemBar);
                        convertView = itemBar;
                    } else {
                        itemBar = (CartTopBarItem)convertView;
                    }
                    // Binds the cached store info, which may be null, and that store's goods list
                    // from mStoreCartGoodsInfoMap.
                    itemBar.setBarItemData(StoreMap.getInstance().getStoreInfo(storeId),
                            mStoreCartGoodsInfoMap.get(storeId), getIsEdit());
                    break;
                case TYPE_ITEM:
                    CartGoodsItem item;
                    if (convertView == null) {
                        item = new CartGoodsItem(mContext);
                        convertView = item;
                    } else {
                        item = (CartGoodsItem) convertView;
                    }
                    final CartGoodsInfoEntity info = data.get(position);
                    // Normalizes from the same way as the map keys, so the header lookup matches.
                    final String storeItemId = StoreMap.compatId(info.getFrom());
                    item.setItemData(info, storeBarArray.get(storeItemId), getIsEdit());
                    break;
            }
            return convertView;
        }
    }

    /**
     * Header row for one store: shop name, free-postage condition, and either a store-wide select
     * checkbox or, in edit mode, a store-wide delete button.
     */
    private class CartTopBarItem extends LinearLayout {
        private CheckBox storeSelectbutton;
        private ImageButton deleteButton;
        private TextView storeNameText;
        private TextView storeDiscountText;

        private Context context;
        public CartTopBarItem(Context context) {
            super(context);
            this.context = context;
            initBar();
        }

        public CartTopBarItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initBar() {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.shopping_cart_top_bar_tiem, this);
            storeSelectbutton = (CheckBox)v.findViewById(R.id.cart_top_bar_choose_button);
            deleteButton = (ImageButton) v.findViewById(R.id.cart_top_bar_delete_button);
            storeNameText = (TextView)v.findViewById(R.id.cart_top_bar_store_text_view);
            storeDiscountText = (TextView)v.findViewById(R.id.cart_top_bar_discount_text_view);
        }

        public void setBarItemData(final StoreInfo info,
                                   final List<CartGoodsInfoEntity> goods, boolean delete) {
            // Checked only when every entry of the store is selected; an empty list leaves it
            // checked.
            boolean allChecked = true;
            for (CartGoodsInfoEntity good : goods) {
                if (!good.isSelected()) {
                    allChecked = false;
                    break;
                }
            }
            storeSelectbutton.setChecked(allChecked);
            // Listeners are set again on every bind because a recycled header may still hold
            // listeners bound to another store's goods list.
            storeSelectbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Applies the store checkbox state to all of the store's entries, refreshes,
                    // and then syncs the select-all box with the whole cart.
                    boolean result = CartGoodsMap.getInstance().selectProducts(goods,
                            storeSelectbutton.isChecked());
                    if (result) {
                        freshCartInfo();
                        freshCartItemData();
                        if (CartGoodsMap.getInstance().isAllSelected()) {
                            mAllSelectButton.setChecked(true);
                        } else {
                            mAllSelectButton.setChecked(false);
                        }
                    }
                }
            });
            storeNameText.setText(info == null ? "" : info.getShopName());
            int freeMasurate = info == null ? 0 : info.getFreePostage();
            // A threshold of 0 or less, which is also used when store info is missing, shows the
            // all-free text; otherwise the threshold is shown in the condition text.
            if (freeMasurate <= 0) {
                storeDiscountText.setText(getString(R.string.all_free_freight));
            } else {
                storeDiscountText.setText(getString(R.string.freight_condition,
                        ToolUtils.formatDouble(freeMasurate)));
            }

            // Edit mode hides the select box and shows the delete button instead.
            if (delete) {
                storeSelectbutton.setVisibility(GONE);
                deleteButton.setVisibility(VISIBLE);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.cart_goods_delete_hint);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes all of this store's entries from the cart, then
                                // refreshes totals and rows.
                                CartGoodsMap.getInstance().removeProducts(goods);
                                freshCartInfo();
                                freshCartItemData();
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                storeSelectbutton.setVisibility(VISIBLE);
                deleteButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Row for one cart entry: image, title, price, a quantity stepper, and either a select box or,
     * in edit mode, a delete button.
     */
    private class CartGoodsItem extends RelativeLayout {
        private Context context;
        private CheckBox selectButton;
        private ImageButton deleteButton;
        private ImageView goodsImage;
        private TextView goodsTitle;
        private TextView goodsNumber;
        private TextView reduceButton;
        private TextView increaseButton;
        private TextView goodsPrice;

        public CartGoodsItem(Context context) {
            super(context);
            this.context = context;
            initItem();
        }

        public CartGoodsItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void initItem() {
            View v = LayoutInflater.from(context).inflate(R.layout.shopping_cart_goods_item, this);
            selectButton = (CheckBox) v.findViewById(R.id.cart_goods_select_button);
            deleteButton = (ImageButton) v.findViewById(R.id.cart_goods_delete_button);
            goodsImage = (ImageView) v.findViewById(R.id.cart_goods_image_view);
            goodsTitle = (TextView) v.findViewById(R.id.cart_goods_title_view);
            goodsPrice = (TextView) v.findViewById(R.id.cart_goods_price_view);
            reduceButton = (TextView) v.findViewById(R.id.cart_goods_reduce);
            goodsNumber = (TextView) v.findViewById(R.id.cart_goods_number);
            increaseButton = (TextView) v.findViewById(R.id.cart_goods_increase);
        }

        private void setItemData(final CartGoodsInfoEntity goodsInfo, CartTopBarItem itemBar, boolean delete) {
            selectButton.setChecked(goodsInfo.isSelected());
            // The image is loaded through Universal Image Loader into this row's ImageView, which
            // the list recycles.
            ImageLoader.getInstance().displayImage(goodsInfo.getGoodsUrl(), goodsImage);
            goodsTitle.setText(goodsInfo.getTitle());
            goodsPrice.setText(getString(R.string.price,
                    ToolUtils.formatDouble(goodsInfo.getPrice())));
            goodsNumber.setText(String.valueOf(goodsInfo.getGoodsNumber()));

            // notifyProduct changes the quantity by the given delta, and its return is shown as
            // the new quantity; -1 is treated as the limit being reached and shows a toast. Only
            // freshCartInfo runs, because the quantity text is set directly and the set of rows
            // does not change.
            reduceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int number = CartGoodsMap.getInstance().notifyProduct(
                            goodsInfo.getSkuId(), -1);
                    if (number != -1) {
                        goodsNumber.setText(String.valueOf(number));
                        freshCartInfo();
                    } else {
                        CustomToast.makeText(mContext, mContext.getString(R.string.decrease_to_min)).show();
                    }
                }
            });
            increaseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int number = CartGoodsMap.getInstance().notifyProduct(
                            goodsInfo.getSkuId(), 1);
                    if (number != -1) {
                        goodsNumber.setText(String.valueOf(number));
                        freshCartInfo();
                    } else {
                        CustomToast.makeText(mContext, mContext.getString(R.string.add_to_max)).show();
                    }
                }
            });
            selectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the store checkbox, for a single entry: update the cart,
                    // refresh, then sync the select-all box.
                    boolean result = CartGoodsMap.getInstance().selectProduct(
                            goodsInfo.getSkuId(), selectButton.isChecked());
                    if (result) {
                        freshCartInfo();
                        freshCartItemData();
                        if (CartGoodsMap.getInstance().isAllSelected()) {
                            mAllSelectButton.setChecked(true);
                        } else {
                            mAllSelectButton.setChecked(false);
                        }
                    }
                }
            });
            // Tapping the title or the image opens the product page for this entry.
            goodsTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterProductDetailActivity(goodsInfo.getSkuId(), goodsInfo.getFrom());
                }
            });
            goodsImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterProductDetailActivity(goodsInfo.getSkuId(), goodsInfo.getFrom());
                }
            });
            AppDebug.d(TAG, "item delete value:" + delete);
            // Edit mode swaps the select box for the per-row delete button.
            if (delete) {
                selectButton.setVisibility(GONE);
                deleteButton.setVisibility(VISIBLE);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.cart_goods_delete_hint);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the entry by its getId() value, then refreshes totals
                                // and rows.
                                CartGoodsMap.getInstance().removeProduct(goodsInfo.getId());
                                freshCartInfo();
                                freshCartItemData();
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                selectButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(GONE);
            }
        }
    }
}
