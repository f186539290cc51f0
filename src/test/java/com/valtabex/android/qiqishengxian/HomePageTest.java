/*
 * Exercises MainActivity's home page against the test mall server: the banner, the hot and new
 * product lists, the category grid, the entry buttons and advert, and pull-to-refresh. Each test
 * starts a fresh MainActivity in startMain, which also grabs the one product list that both tabs
 * fill. Tests that need a cart sign in and add items through the API after the page has loaded, so
 * only a reload can show them. One test swaps the io scheduler for a TestScheduler to control when
 * answers arrive.
 */
package com.valtabex.android.qiqishengxian;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valtabex.android.qiqishengxian.ui.homepage.HomeNewDishesActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.HomeRecommendedActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.ProductListActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.SearchActivity;
import com.valtabex.android.qiqishengxian.ui.homepage.WebActivity;
import com.valtabex.android.qiqishengxian.ui.my.collection.CollectionActivity;
import com.valtabex.android.qiqishengxian.ui.my.message.MessageActivity;
import com.valtabex.android.qiqishengxian.ui.sort.SortChildActivity;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public class HomePageTest extends MallTestBase {
    /**
     * The hot list's ten titles in order, reused by tests that return to the hot tab or reload.
     */
    private static final List<String> HOT = asList("苹果", "橙子", "葡萄", "香蕉", "娃娃菜", "空心菜", "菜心", "花菜", "紫菜", "油菜");
    private MainActivity main;
    private RecyclerView products;

    @Before
    public void startMain() {
        main = start(MainActivity.class);
        products = main.findViewById(R.id.recommendedRecyclerView);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }


    /**
     * Maps a started intent back to its activity class through the component's class name; a name
     * that does not resolve fails the test as an AssertionError rather than a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startShowsBannerHotListWithDefaultSkuAndCategories() {
        // Four banner pages, matching the page total of "4" shown beside the banner.
        assertEquals(4, ((Banner) main.findViewById(R.id.banner)).getAdapter().getCount());
        assertEquals("4", text(R.id.totalPage));
        assertEquals(HOT, texts(products, R.id.title));
        // 苹果's default SKU is its second
        assertEquals("15.0", texts(products, R.id.price).get(0));
        assertEquals("1kg", texts(products, R.id.spec).get(0));
        // The category grid lists 蔬菜 then 水果, in the order the server gives.
        assertEquals(asList("蔬菜", "水果"), texts(main.findViewById(R.id.sortList), R.id.text));
    }

    @Test
    public void tabsSwitchBetweenNewAndHotLists() {
        // The new tab refills the same RecyclerView, and only its first four titles are checked.
        main.findViewById(R.id.newDishesSelectedView).performClick();
        idle();
        assertEquals(asList("香蕉", "葡萄", "苹果", "橙子"), texts(products, R.id.title).subList(0, 4));
        // Switching back restores exactly the hot list.
        main.findViewById(R.id.recommendedSelectedView).performClick();
        idle();
        assertEquals(HOT, texts(products, R.id.title));
    }

    @Test
    public void aTabTappedBeforeTheHomePageHasLoadedWaitsForIt() {
        // With every io request queued on this scheduler, the tab is tapped before any answer
        // exists; after both rounds the list still holds the hot titles.
        TestScheduler io = new TestScheduler();
        // This overrides the trampoline handler set by MallTestBase, and RxJavaPlugins.reset in
        // stopServer undoes it after the test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        MainActivity early = start(MainActivity.class);
        early.findViewById(R.id.newDishesSelectedView).performClick();
        // home content, then the categories
        io.triggerActions();
        // Each triggerActions runs only the requests queued so far, and idle delivers their
        // answers, which lets the next request be queued.
        idle();
        io.triggerActions();
        idle();
        assertEquals(HOT, texts(early.findViewById(R.id.recommendedRecyclerView), R.id.title));
    }

    @Test
    public void entriesBannerPagesAndAdvertOpenTheirScreens() {
        // Entries and screens pair by index; getNextStartedActivity takes each intent off the
        // queue, so every iteration sees only the screen its own click started.
        int[] entries = {R.id.homeRecommended, R.id.homeNewDishes, R.id.searchLayout, R.id.messageLayout, R.id.homeCollection};
        Class<?>[] screens = {HomeRecommendedActivity.class, HomeNewDishesActivity.class, SearchActivity.class,
                MessageActivity.class, CollectionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i], classOf(shadowOf(main).getNextStartedActivity()));
        }
        // the banner's pages link by linkTo 0, 1, 2 and 3
        Banner banner = main.findViewById(R.id.banner);
        Class<?>[] byLinkTo = {HomeNewDishesActivity.class, HomeRecommendedActivity.class, WebActivity.class, ProductListActivity.class};
        // Nulls stand for pages whose screens get no url extra, where getStringExtra returns null.
        String[] urls = {null, null, "https://www.example.com/promo", "/product/advertise/4"};
        for (int page = 0; page < 4; page++) {
            banner.setCurrentItem(page, false);
            idle();
            for (int i = 0; i < banner.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the banner's scroll
                // offset, so the click goes to the page shown and not to an offscreen one.
                if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                    banner.getChildAt(i).performClick();
                }
            }
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(byLinkTo[page], classOf(intent));
            assertEquals(urls[page], intent.getStringExtra("url"));
        }
        // After ending on the last page, the indicator reads 4.
        assertEquals("4", text(R.id.currentPage));
        // The advert image opens a product list for advert 5, the one ListScreensTest shows as
        // empty.
        main.findViewById(R.id.adImage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class, classOf(intent));
        assertEquals("/product/advertise/5", intent.getStringExtra("url"));
    }

    @Test
    public void categoryOpensItsScreenWithItsProducts() {
        // Row 1 of the category grid is 水果, and its screen's title and four fruits come from the
        // server.
        row(main.findViewById(R.id.sortList), 1).itemView.performClick();
        idle();
        SortChildActivity category = next(main, SortChildActivity.class);
        assertEquals("水果", ((TextView) category.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(asList("苹果", "香蕉", "橙子", "葡萄"), texts(category.findViewById(R.id.recyclerView), R.id.title));
    }

    /**
     * Sends a down, two moves and an up, all stamped with the same time, dragging from y 10 to y
     * 400 so the refresh layout sees a pull; idle then delivers the reload's answers.
     */
    private void pull() {
        View layout = main.findViewById(R.id.refreshLayout);
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
        idle();
    }

    /**
     * Row 1 of the hot list is 橙子; its add button is visible while the page does not know the cart
     * holds it.
     */
    private int addButtonOfOrange() {
        return row(products, 1).itemView.findViewById(R.id.add_shopping_cart).getVisibility();
    }

    @Test
    public void pullingDownAtTheTopReloadsTheHomePage() {
        login();
        // Adds 2 of product 15 after the page has loaded, so the page still shows the add button
        // until a reload hides it and shows amount 2.
        api().addProductToCart(15L, 151L, 2).blockingFirst();
        assertEquals(View.VISIBLE, addButtonOfOrange());
        pull();
        assertEquals(View.GONE, addButtonOfOrange());
        assertEquals("2", texts(products, R.id.item_amount).get(1));
    }

    @Test
    public void pullingDownWhileScrolledDownScrollsInstead() {
        login();
        api().addProductToCart(15L, 151L, 2).blockingFirst();
        // Scrolled 300 down, the same pull scrolls the content instead of refreshing, so the add
        // button stays visible.
        main.findViewById(R.id.scrollView).scrollTo(0, 300);
        pull();
        assertEquals(View.VISIBLE, addButtonOfOrange());
    }
}
