/*
 * Checks the category screen against the server's category data. The first-level list sits on the
 * left; the right shows the selected entry's second-level rows, each with its third-level grid. It
 * also checks navigation from a grid cell, the search box and the back button. Every test starts
 * in open, which waits until the first entry's rows are shown.
 */
package com.altenor.mobile.mall.activity;

import static com.altenor.mobile.mall.activity.HomePageActivityTest.opens;
import static com.altenor.mobile.mall.activity.HomePageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.altenor.mobile.mall.R;
import com.altenor.mobile.mall.TestBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Categories against the stand-in's category JSON: the first level on the left, the second and third level of
 * the chosen one on the right, a third-level cell opening its products.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private CategoryActivity a;
    private RecyclerView first;
    private RecyclerView second;

    /** Opens the screen and waits for the first category's two second-level rows. */
    @Before
    public void open() {
        a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        first = a.findViewById(R.id.category_first_recycler_list_view);
        second = a.findViewById(R.id.category_second_recycler_list_view);
        // Two rows here means both the first-level list and the first entry's children have
        // arrived and been laid out.
        TestBackend.waitUntil(() -> second.getChildCount() == 2);
    }

    @Test
    public void showsTreeAndOpensThirdLevelProducts() {
        assertEquals(4, first.getChildCount());
        assertEquals("数码", text(first.getChildAt(0), R.id.category_first_name_text_view));
        assertEquals("手机通讯", text(second.getChildAt(0), R.id.category_second_name_text_view));
        assertEquals(View.GONE, a.findViewById(R.id.category_progress_view).getVisibility());

        first.getChildAt(1).performClick();
        // Waiting on the first row's name rather than the row count confirms the second entry's
        // data is bound.
        TestBackend.waitUntil(() -> text(second.getChildAt(0), R.id.category_second_name_text_view).equals("休闲零食"));
        assertEquals("酒水饮料", text(second.getChildAt(1), R.id.category_second_name_text_view));
        GridView third = second.getChildAt(1).findViewById(R.id.category_third_grid_view);
        assertEquals(2, third.getChildCount());
        assertEquals("咖啡", text(third.getChildAt(1), R.id.category_third_name_view));

        // The second cell passes its third-level category's name, 咖啡, and id, 212, to the products
        // screen.
        third.performItemClick(third.getChildAt(1), 1, 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(".activity.CategoryProductsActivity", intent.getComponent().getShortClassName());
        assertEquals("咖啡", intent.getStringExtra("categoryName"));
        assertEquals(212, intent.getIntExtra("categoryId", -1));

        assertEquals(".activity.SearchActivity", opens(a, a.findViewById(R.id.category_search_edit_text)));
        a.findViewById(R.id.back_image).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rowRecycledOntoASecondLevelWithoutChildrenDropsTheEarlierCells() {
        first.getChildAt(3).performClick();
        TestBackend.waitUntil(() -> second.getChildCount() == 3);
        RecyclerView.ViewHolder row = second.getChildViewHolder(second.getChildAt(0));
        // The fourth first-level entry has three second-level rows, and the first row's grid holds
        // two cells.
        assertEquals(2, ((GridView) row.itemView.findViewById(R.id.category_third_grid_view)).getAdapter().getCount());

        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) second.getAdapter();
        // Rebinding this same holder to position 2, which has no third-level children, has to
        // clear the grid's adapter. Otherwise the first row's two cells would stay visible.
        adapter.bindViewHolder(row, 2);
        assertEquals("童装", text(row.itemView, R.id.category_second_name_text_view));
        assertNull(((GridView) row.itemView.findViewById(R.id.category_third_grid_view)).getAdapter());
    }
}
