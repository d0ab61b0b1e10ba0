/*
 * Hosts the mall fragment inside the home activity under Robolectric, against a local
 * PlatformServer. It checks the recommended-goods list, a goods detail page and the banner's
 * article. The mall's replies come back on OkHttp threads, so await alternates main-looper idling
 * with real sleeps until a condition holds. AsyncTasks run inline, the screen is set to 360dp by
 * 2400dp, and teardown clears the static session before stopping the server.
 */
package com.dallavan.hcn.pub.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.ImageTextActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.ralvomex.mall.view.GoodsDetailAct;
import com.ralvomex.xlibs.widget.AdvertLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 健康商城：没有界面打开这个页签（首页“健康商城”只提示还未开通），测试把它放进首页的标签宿主。
 * 推荐商品、商品页与 banner 的图文。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FragmentMallMainTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // AsyncTask work runs synchronously, so only the OkHttp replies need the polling in await.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    /** 商城的请求在 OkHttp 的线程上答复：等到 done，至多 20 秒 */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 20000 ms of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor moves the paused looper's clock 10 ms forward and runs tasks due in that
            // window, including results posted from OkHttp threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a condition that becomes true just
            // at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep gives the OkHttp worker threads time to deliver, since idling the
            // looper alone does not wait for them.
            Thread.sleep(10);
        }
    }

    @Test
    public void listsRecommendedGoodsShowsOneAndOpensTheBannerArticle() throws Exception {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentMallMain mall = new FragmentMallMain();
        // commitNow attaches the fragment synchronously, so mainView exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
        final RecyclerView goods = (RecyclerView) mall.mainView.findViewById(R.id.recyclerview);
        // Four recommended goods are expected from the server data.
        await(() -> goods.getAdapter().getItemCount() == 4);
        // 排版后才有行
        goods.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs; laying out at 720x4000 leaves room to create
        // rows for all four items.
        goods.layout(0, 0, 720, 4000);

        // 商品页
        goods.getChildAt(1).performClick();
        // The goods page is reached by an intent action rather than a class; its Key1 extra
        // carries goods id 102.
        Intent toGoods = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.action_mall_detail), toGoods.getAction());
        assertEquals(102L, toGoods.getLongExtra("Key1", 0));
        final GoodsDetailAct page = Robolectric.buildActivity(GoodsDetailAct.class, toGoods).setup().get();
        // getText returns a CharSequence, so contentEquals compares its text.
        await(() -> "血糖仪套装".contentEquals(((TextView) page.findViewById(R.id.tv_goods_name)).getText()));
        assertEquals("¥159.00", ((TextView) page.findViewById(R.id.tv_goods_price)).getText().toString());

        // banner 的第一页是图文
        final AdvertLayout banner = (AdvertLayout) mall.mainView.findViewById(R.id.advertLayout);
        await(() -> banner.getViewPager().getAdapter().getCount() == 2);
        // Jumping without animation, then idling, puts page 0 in place before its view is clicked.
        banner.getViewPager().setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        banner.getViewPager().getChildAt(0).performClick();
        Intent toArticle = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageTextActivity.class.getName(), toArticle.getComponent().getClassName());
        ImageTextActivity article = Robolectric.buildActivity(ImageTextActivity.class, toArticle).setup().get();
        final android.webkit.WebView web = (android.webkit.WebView) article.findViewById(R.id.wv_content);
        // The article body arrives asynchronously; the test waits until loadDataWithBaseURL has
        // been called.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("家中常备血压计"));
        // Stops the banner's AdvertLayout before the test ends.
        mall.mAd.stop();
    }
}
