/*
 * Drives the screens against the server's cart for a logged-in member. It clicks a row's add, plus
 * and less controls, waits with idle, and reads the cart back through the API. assertCart expects
 * exactly one line, for SKU 132, so each helper leaves the cart empty when it ends. start, row,
 * texts, adapter, cart, api and login are inherited from MallTestBase.
 */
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
import com.bramevan.mall.model.PmsSkuStock;
import com.bramevan.mall.portal.domain.CartCollectionProduct;
import com.bramevan.mall.portal.domain.StockProduct;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeNewDishesActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeRecommendedActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.ProductListActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.SearchActivity;
import com.valtabex.android.qiqishengxian.ui.login.LoginActivity;
import com.valtabex.android.qiqishengxian.ui.my.collection.CollectionActivity;
import com.valtabex.android.qiqishengxian.ui.sort.SortChildActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding 苹果 from a list row: its default SKU (132) goes to the server's cart, and the row shows the quantity.
 */
public class CartTest extends MallTestBase {

    /**
     * Clicks the view with this id inside the row, then waits so the server call and the row's
     * update finish before the caller asserts.
     */
    private static void click(RecyclerView list, int position, int id) {
        row(list, position).itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * Fails unless the cart holds one line, for SKU 132, with this quantity; so every add checked
     * here must land on that SKU.
     */
    private static void assertCart(int quantity) {
        List<OmsCartItem> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(132L, (long) cart.get(0).getProductSkuId());
        assertEquals(quantity, (int) cart.get(0).getQuantity());
    }

    /**
     * Signed out, add must open the login screen and reach nothing on the server. The cart is read
     * only after login because the cart call needs one.
     */
    @Test
    public void signedOutAddOpensLoginAndSendsNothing() {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.recommendedRecyclerView), 0, R.id.add_shopping_cart);
        next(main, LoginActivity.class);
        login();
        assertTrue(cart().isEmpty());
    }

    /**
     * Takes one line through 1, 2, 1 and gone: less at quantity 1 deletes the line, and the row
     * shows its add button again.
     */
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

    /**
     * Runs add, plus, less, less on one row. amountId differs because the collection row's
     * quantity view has another id.
     */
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

    /**
     * Each screen is opened at the row whose default SKU is 132 there, since assertCart demands
     * it: row 2 of new dishes, row 1 of the advert list and of the collection, and row 0
     * elsewhere.
     */
    @Test
    public void everyProductListAddsTheDefaultSku() {
        login();
        addFromRow(start(HomeRecommendedActivity.class), 0, R.id.amount);
        addFromRow(start(HomeNewDishesActivity.class), 2, R.id.amount);
        addFromRow(start(SortChildActivity.class, new Intent().putExtra("id", 2L)), 0, R.id.amount);
        addFromRow(start(ProductListActivity.class, new Intent().putExtra("url", "/product/advertise/4")), 1, R.id.amount);
        addFromRow(start(CollectionActivity.class), 1, R.id.itemNum);
        addFromRow(search("苹果"), 0, R.id.amount);
    }

    /**
     * Types the keyword and fires the search action the keyboard would send, then waits for the
     * results.
     */
    private SearchActivity search(String keyword) {
        SearchActivity search = start(SearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEdit)).setText(keyword);
        ((EditText) search.findViewById(R.id.searchEdit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return search;
    }

    /** Binds row [position]'s view to [product], as a list does when it reuses a row. */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView list, int position, Object product) {
        ((List<Object>) adapter(list).getData()).set(position, product);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row(list, position), position);
    }

    /** Empties the cart; answers the quantity it held. */
    private static int emptyCart() {
        // Adds up quantities before deleting, so callers can check how many units their clicks
        // produced, not just how many lines.
        int total = 0;
        List<Long> ids = new ArrayList<>();
        for (OmsCartItem line : cart()) {
            total += line.getQuantity();
            ids.add(line.getId());
        }
        // An empty cart sends no delete at all.
        if (!ids.isEmpty()) {
            api().cartDelete(ids).blockingFirst();
        }
        return total;
    }

    /** Row [a], reused for its product with no default SKU, shows no price and adds nothing. */
    private static void noDefaultSku(RecyclerView list, int a) {
        Object product = adapter(list).getData().get(a);
        // The home and collection lists hold different row classes, so either kind is read.
        List<PmsSkuStock> skus = product instanceof StockProduct ? ((StockProduct) product).getSkuStockList()
                : ((CartCollectionProduct) product).getSkuStockList();
        // Keeps the last SKU marked default, the one the rows show, so only it is marked again at
        // the end.
        PmsSkuStock shown = null;
        for (PmsSkuStock sku : skus) {
            shown = sku.getDefaultStatus() == 1 ? sku : shown;
            sku.setDefaultStatus(0);
        }
        // Rebinding makes the row read the changed SKUs, as a reused row would.
        rebind(list, a, product);
        // Empty, not the price bound a moment ago, so the row must clear text left from its
        // earlier bind.
        assertEquals("", texts(list, R.id.price).get(a));
        assertEquals("", texts(list, R.id.spec).get(a));
        click(list, a, R.id.add_shopping_cart);
        // emptyCart answering 0 proves that the add sent nothing.
        assertEquals(0, emptyCart());
        // Restores the default so the later steps see the product as it was.
        shown.setDefaultStatus(1);
        rebind(list, a, product);
    }

    /** Row [a] holds a cart line, then is reused for product [b]: its add shows a stepper that acts on [b] alone. */
    private static void reusedStepper(Activity screen, int a, int b) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Runs first so the row has been bound with no default SKU and then restored.
        noDefaultSku(list, a);
        // Puts a cart line for product a in place before the row is reused.
        click(list, a, R.id.add_shopping_cart);
        rebind(list, a, adapter(list).getData().get(b));
        // Add then plus, with no wait between them, on the row now showing b.
        row(list, a).itemView.findViewById(R.id.add_shopping_cart).performClick();
        row(list, a).itemView.findViewById(R.id.item_plus).performClick();
        idle();
        // 2 means a's line at 1 and b's at 1: a plus reaching a's line would make 3, and the plus
        // on b's still-pending add is ignored.
        assertEquals(2, emptyCart());
    }

    /** Plus on a line added from row [a] before the server has answered leaves it at 1. */
    private static void unconfirmedLine(RecyclerView list, int a, int amountId) {
        Object product = adapter(list).getData().get(a);
        row(list, a).itemView.findViewById(R.id.add_shopping_cart).performClick();
        // Each rebind comes without idle, so the row is redrawn while the add is still pending.
        rebind(list, a, product);
        row(list, a).itemView.findViewById(R.id.item_plus).performClick();
        rebind(list, a, product);
        // Still 1 on screen, since the plus came before the answer.
        assertEquals("1", texts(list, amountId).get(a));
        idle();
        // Also 1 on the server, so the plus sent no update once the add had landed.
        assertEquals(1, emptyCart());
    }

    /**
     * Checked on the home list and on the collection list, whose quantity views have different
     * ids.
     */
    @Test
    public void plusBeforeTheServerHasAnsweredAnAddLeavesTheLineAtOne() {
        login();
        unconfirmedLine(start(MainActivity.class).findViewById(R.id.recommendedRecyclerView), 0, R.id.item_amount);
        unconfirmedLine(start(CollectionActivity.class).findViewById(R.id.recyclerView), 1, R.id.itemNum);
    }

    /**
     * noDefaultSku runs on the home and collection lists, and the reused-row check runs on each
     * product list; the search uses an empty keyword.
     */
    @Test
    public void aReusedRowActsOnlyOnItsOwnProduct() {
        login();
        noDefaultSku(start(MainActivity.class).findViewById(R.id.recommendedRecyclerView), 0);
        noDefaultSku(start(CollectionActivity.class).findViewById(R.id.recyclerView), 1);
        reusedStepper(start(HomeRecommendedActivity.class), 0, 1);
        reusedStepper(start(HomeNewDishesActivity.class), 2, 0);
        reusedStepper(start(SortChildActivity.class, new Intent().putExtra("id", 2L)), 0, 1);
        reusedStepper(start(ProductListActivity.class, new Intent().putExtra("url", "/product/advertise/4")), 1, 0);
        reusedStepper(search(""), 0, 1);
    }
}
