/*
 * Covers screens that depend on sign-in: the login form's error toasts and its success, the cart,
 * product details, messages and web screens for a signed-in member, and the empty cart and
 * messages when signed out. MallTestBase clears Constant.IS_LOGIN and TOKEN before each test, so
 * each test starts signed out unless it calls login.
 */
package com.valtabex.android.qiqishengxian;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtabex.android.common.Constant;
import com.valtabex.android.qiqishengxian.ui.homepage.WebActivity;
import com.valtabex.android.qiqishengxian.ui.login.LoginActivity;
import com.valtabex.android.qiqishengxian.ui.my.message.MessageActivity;
import com.valtabex.android.qiqishengxian.ui.shoppingcart.ShoppingCartActivity;
import com.valtabex.android.qiqishengxian.ui.sort.ProductDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MemberScreensTest extends MallTestBase {

    /**
     * Fills both fields, taps login and idles, so the answer's toast or sign-in has landed before
     * the caller checks.
     */
    private static void submit(LoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
        idle();
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPasswordThenSignsIn() {
        LoginActivity screen = start(LoginActivity.class);
        submit(screen, "test", "");
        // An empty password is refused locally with a toast, and only the latest toast is checked.
        assertEquals("请输入会员名和密码", ShadowToast.getTextOfLatestToast());
        submit(screen, "test", "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves both sign-in values as they were set before the test.
        assertFalse(Constant.IS_LOGIN);
        assertNull(Constant.TOKEN);
        submit(screen, "test", "123456");
        assertTrue(Constant.IS_LOGIN);
        // The right password sets IS_LOGIN and finishes the screen, and the member's cart starts
        // empty.
        assertTrue(screen.isFinishing());
        assertTrue(cart().isEmpty());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cartDetailsMessagesAndWebShowWhatTheyWereGiven() {
        login();
        // Adds 2 of product 13 with SKU 132, so the cart row shows 苹果 at 1kg and 15.0 with x2, the
        // same spec and price the home page shows as its default.
        api().addProductToCart(13L, 132L, 2).blockingFirst();
        RecyclerView cart = start(ShoppingCartActivity.class).findViewById(R.id.recyclerView);
        assertEquals(singletonList("苹果"), texts(cart, R.id.title));
        assertEquals(asList("1kg", "15.0", "x2"), asList(texts(cart, R.id.spec).get(0), texts(cart, R.id.price).get(0), texts(cart, R.id.amount).get(0)));
        ProductDetailsActivity details = start(ProductDetailsActivity.class, new Intent().putExtra(Constant.ID, 13L));
        assertEquals(asList("苹果", "15.0", "1kg"), asList(text(details, R.id.productName), text(details, R.id.price), text(details, R.id.spec)));
        RecyclerView messages = start(MessageActivity.class).findViewById(R.id.recyclerView);
        assertEquals(asList("发货通知", "您的订单已发货"), asList(texts(messages, R.id.title).get(0), texts(messages, R.id.content).get(0)));
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", "https://www.example.com/promo"));
        // The WebView is the first child of WebActivity's content view, and its shadow reports the
        // last url it loaded.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.com/promo", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void signedOutTheCartAndMessagesShowNothing() {
        // Signed out, both screens show a single empty row whose text view reads 暂无数据.
        for (Class<? extends Activity> type : asList(ShoppingCartActivity.class, MessageActivity.class)) {
            RecyclerView list = start(type).findViewById(R.id.recyclerView);
            assertEquals(singletonList("暂无数据"), texts(list, R.id.text));
        }
    }
}
