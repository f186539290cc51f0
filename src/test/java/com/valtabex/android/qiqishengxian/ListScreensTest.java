/*
 * Checks the product list screens that share one RecyclerView id: the hot and new lists with their
 * cart badge, advert lists, search with paging, category paging and the sort tabs. Most assertions
 * read product ids through ids, which walks the adapter's data rather than the rows on screen, so
 * rows not laid out still count. Paging is driven by scrolling so the adapter binds its last row,
 * which asks for the next page; idle then delivers it.
 */
package com.valtabex.android.qiqishengxian;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevan.mall.portal.domain.StockProduct;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeNewDishesActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeRecommendedActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.ProductListActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.SearchActivity;
import com.valtabex.android.qiqishengxian.ui.shoppingcart.ShoppingCartActivity;
import com.valtabex.android.qiqishengxian.ui.sort.SortChildActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ListScreensTest extends MallTestBase {

    /** The product ids the screen's list holds, in order. */
    private static List<Long> ids(Activity screen) {
        List<Long> ids = new ArrayList<>();
        // Casts each item to StockProduct, so a screen whose adapter holds another type fails here
        // with a ClassCastException.
        for (Object product : adapter(screen.findViewById(R.id.recyclerView)).getData()) {
            ids.add(((StockProduct) product).getId());
        }
        return ids;
    }

    private static String badge(Activity screen) {
        // The badge is the cart layout's second child; a hidden badge reads as "", so a hidden
        // count and an empty text compare the same.
        TextView badge = (TextView) ((ViewGroup) screen.findViewById(R.id.shoppingCartLayout)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void recommendedAndNewDishesListTheirProductsCountTheCartAndOpenIt() {
        login();
        // Two distinct products, 3 of one and 1 of the other, so the badge counts products (2)
        // rather than units (4), while row 0 shows amount 3 for product 13.
        api().addProductToCart(13L, 132L, 3).blockingFirst();
        api().addProductToCart(14L, 141L, 1).blockingFirst();
        HomeRecommendedActivity hot = start(HomeRecommendedActivity.class);
        assertEquals(asList(13L, 15L, 16L, 14L, 12L, 11L, 10L, 9L, 8L, 7L), ids(hot));
        assertEquals("3", texts(hot.findViewById(R.id.recyclerView), R.id.amount).get(0));
        assertEquals("2", badge(hot));
        hot.findViewById(R.id.shoppingCartLayout).performClick();
        // Only checks that the cart screen was started and starts it; its content is not checked
        // here.
        next(hot, ShoppingCartActivity.class);
        HomeNewDishesActivity fresh = start(HomeNewDishesActivity.class);
        // The new list orders the same products differently, and the badge still reads 2.
        assertEquals(asList(14L, 16L, 13L, 15L, 12L, 11L, 10L, 9L, 8L, 7L), ids(fresh));
        assertEquals("2", badge(fresh));
    }

    private ProductListActivity productList(String url) {
        // The url extra picks which advert's products the list requests.
        return start(ProductListActivity.class, new Intent().putExtra("url", url));
    }

    @Test
    public void advertProductListAndItsEmptyView() {
        assertEquals(asList("香蕉", "苹果"), texts(productList("/product/advertise/4").findViewById(R.id.recyclerView), R.id.title));
        RecyclerView empty = productList("/product/advertise/5").findViewById(R.id.recyclerView);
        // Advert 5 has no products, so the adapter's only row is the empty view, and that view is
        // itself the TextView.
        assertEquals("暂无数据", ((TextView) row(empty, 0).itemView).getText().toString());
    }

    @Test
    public void searchListsMatchesAppendsTheNextPageAndClearsTheKeyword() {
        SearchActivity search = start(SearchActivity.class);
        EditText keyword = search.findViewById(R.id.searchEdit);
        View clear = search.findViewById(R.id.close);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The clear button is hidden while the keyword is empty and shows once text is typed.
        assertEquals(View.GONE, clear.getVisibility());
        keyword.setText("菜");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The search action on the keyword sends the request, and its first page gives ids 1 to
        // 10.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L), ids(search));
        // Scrolling to row 9 binds the last row, which asks for page two; it adds only 11 and 12,
        // so the keyword matches twelve products.
        list.scrollToPosition(9);
        idle();
        assertEquals(asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L), ids(search));
        clear.performClick();
        assertEquals("", keyword.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // a blank keyword lists all 25 products: pages of 10, 10 and 5
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Each scroll to the current last row, 9 and then 19, loads one more page.
        list.scrollToPosition(9);
        idle();
        list.scrollToPosition(19);
        idle();
        assertEquals(25, ids(search).size());
    }

    @Test
    public void aCategoryLoadsItsNextPagesOnScrolling() {
        // Category 1 opens with a first page of 10 products.
        SortChildActivity vegetables = start(SortChildActivity.class, new Intent().putExtra("id", 1L));
        RecyclerView list = vegetables.findViewById(R.id.recyclerView);
        assertEquals(10, ids(vegetables).size());
        list.scrollToPosition(9);
        idle();
        list.scrollToPosition(19);
        idle();
        // The ids skip 13 to 16, the fruit that the next test lists under category 2, so this
        // category's 21 products arrive in pages of 10, 10 and 1.
        assertEquals(asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 17L, 18L, 19L, 20L, 21L, 22L, 23L, 24L, 25L),
                ids(vegetables));
    }

    private static void tap(Activity screen, int id) {
        // Idles after the click so the re-sorted answer is in the adapter before the caller
        // asserts.
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void sortTabsGiveTheServersOrderAndPriceToggles() {
        SortChildActivity fruit = start(SortChildActivity.class, new Intent().putExtra("id", 2L).putExtra("name", "水果"));
        // Before any tab is tapped, the list is in the server's default order.
        assertEquals(asList(13L, 14L, 15L, 16L), ids(fruit));
        tap(fruit, R.id.newProductSearchLayout);
        assertEquals(asList(14L, 16L, 13L, 15L), ids(fruit));
        tap(fruit, R.id.salesSearchLayout);
        assertEquals(asList(13L, 15L, 16L, 14L), ids(fruit));
        // The first price tap sorts by price and sets the up icon; the next tap reverses it, so
        // 14, 15, 13, 16 becomes 16, 13, 15, 14.
        tap(fruit, R.id.priceSearchLayout);
        assertEquals(asList(14L, 15L, 13L, 16L), ids(fruit));
        assertEquals(R.mipmap.icon_selected_up, shadowOf(fruit.findViewById(R.id.priceSearchImg).getBackground()).getCreatedFromResId());
        tap(fruit, R.id.priceSearchLayout);
        assertEquals(asList(16L, 13L, 15L, 14L), ids(fruit));
        // The all tab returns to the default order, whatever the price direction was.
        tap(fruit, R.id.allSearchLayout);
        assertEquals(asList(13L, 14L, 15L, 16L), ids(fruit));
    }
}
