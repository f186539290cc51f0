package com.valtabex.android.qiqishengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bramevan.mall.model.OmsCartItem;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeNewDishesActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeRecommendedActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.ProductListActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.SearchActivity;
import com.valtabex.android.qiqishengxian.ui.login.LoginActivity;
import com.valtabex.android.qiqishengxian.ui.my.collection.CollectionActivity;
import com.valtabex.android.qiqishengxian.ui.sort.SortChildActivity;

import org.junit.Test;

import java.util.List;

/**
 * Adding 苹果 from a list row: its default SKU (132) goes to the server's cart, and the row shows the quantity.
 */
public class CartTest extends MallTestBase {

    private static void click(RecyclerView list, int position, int id) {
        row(list, position).itemView.findViewById(id).performClick();
        idle();
    }

    private static void assertCart(int quantity) {
        List<OmsCartItem> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(132L, (long) cart.get(0).getProductSkuId());
        assertEquals(quantity, (int) cart.get(0).getQuantity());
    }

    @Test
    public void signedOutAddOpensLoginAndSendsNothing() {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.recommendedRecyclerView), 0, R.id.add_shopping_cart);
        next(main, LoginActivity.class);
        login();
        assertTrue(cart().isEmpty());
    }

    @Test
    public void homeRowAddsThenPlusAndLessChangeTheLineAndLessAtOneRemovesIt() {
        login();
        RecyclerView list = start(MainActivity.class).findViewById(R.id.recommendedRecyclerView);
        click(list, 0, R.id.add_shopping_cart);
        assertCart(1);
        assertEquals("1", texts(list, R.id.item_amount).get(0));
        click(list, 0, R.id.item_plus);
        assertCart(2);
        assertEquals("2", texts(list, R.id.item_amount).get(0));
        click(list, 0, R.id.item_less);
        assertCart(1);
        click(list, 0, R.id.item_less);
        assertTrue(cart().isEmpty());
        assertEquals(View.VISIBLE, row(list, 0).itemView.findViewById(R.id.add_shopping_cart).getVisibility());
    }

    private void addFromRow(Activity screen, int position, int amountId) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        click(list, position, R.id.add_shopping_cart);
        assertCart(1);
        assertEquals("1", texts(list, amountId).get(position));
        click(list, position, R.id.item_plus);
        assertCart(2);
        click(list, position, R.id.item_less);
        assertCart(1);
        click(list, position, R.id.item_less);
        assertTrue(cart().isEmpty());
    }

    @Test
    public void everyProductListAddsTheDefaultSku() {
        login();
        addFromRow(start(HomeRecommendedActivity.class), 0, R.id.amount);
        addFromRow(start(HomeNewDishesActivity.class), 2, R.id.amount);
        addFromRow(start(SortChildActivity.class, new Intent().putExtra("id", 2L)), 0, R.id.amount);
        addFromRow(start(ProductListActivity.class, new Intent().putExtra("url", "/product/advertise/4")), 1, R.id.amount);
        addFromRow(start(CollectionActivity.class), 1, R.id.itemNum);
        SearchActivity search = start(SearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEdit)).setText("苹果");
        ((EditText) search.findViewById(R.id.searchEdit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        addFromRow(search, 0, R.id.amount);
    }
}
