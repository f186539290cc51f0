package com.valtabex.android.qiqishengxian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramevan.mall.model.OmsCartItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtabex.android.common.Constant;
import com.valtabex.android.qiqishengxian.api.ApiService;
import com.valtabex.android.qiqishengxian.api.ApiServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stub.mall.MallServer;

/**
 * Starts the stand-in mall server with mall-test.json before each test, and the app's screens against it.
 * Requests run at once on the calling thread; their answers reach the screens when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {
    /** The API client keeps the first address it is given, so every test's server takes the same port. */
    private static int port;
    private MallServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = new MallServer(Paths.get(getClass().getResource("/mall-test.json").toURI()), port);
        port = server.getPort();
        Constant.SERVER_URL = "http://127.0.0.1:" + port + "/";
        Constant.IS_LOGIN = false;
        Constant.TOKEN = null;
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
        RxJavaPlugins.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Asserts that [from] started [type], and starts it. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static ApiService api() {
        return ApiServiceClient.INSTANCE.getApiService();
    }

    /** Signs in as the test member, as LoginActivity does. */
    static void login() {
        Constant.TOKEN = api().login("test", "123456").blockingFirst().getData();
        Constant.IS_LOGIN = true;
    }

    static List<OmsCartItem> cart() {
        return api().getCartList().blockingFirst().getData();
    }

    static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    /** The text of view [id] in each row on screen, in list order. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }
}
