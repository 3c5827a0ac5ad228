/*
 * Covers the home screen reached through the splash screen: start-up data and the ad dialog,
 * version and maintenance checks, tab switching, catalog lists with their carousel and paging, the
 * catalog event the server records, and the cart pulled from the server. openHome runs the splash,
 * takes the intent it starts and destroys it before launching IndexActivity, so later dialogs
 * attach to the home screen. Helpers reach into the index fragment's ViewPager for each catalog
 * page's list and unwrap its header adapter to count product rows. appInfo swaps a private field
 * of the shared app info by reflection, and each test using it restores the old value in finally.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicFragmentActivity;
import io.influx.library.custom.adpush.AdPushDialog;
import io.influx.library.custom.autoscollviewpager.AutoScrollViewPager;
import io.influx.library.custom.udpate.AppUpdateDialog;
import io.influx.library.initial.Initial;
import io.influx.library.initial.OnlineParameters;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.MD5Utils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.activity.FocusListActivity;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.SplashActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.fragment.IndexFragment;
import io.influx.proxima.fragment.MainFragment;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;

public class HomeTest extends AppTestBase {
    /** The server's address for one of its images. */
    private static String image(String name) {
        // Swaps the /app part of the app server URL for the static path, so a base ending in /app
        // gives one ending in /static/ad.png for image("ad.png"); replace swaps every occurrence
        // of /app.
        return BasicAppInfo.getInstance().getAppServerUrl().replace("/app", "/static/" + name);
    }

    /** Screens of earlier tests are gone with their process: dialogs take the first live screen. */
    @Before
    public void forgetOldScreens() {
        // All three lists are static, so without clearing they keep activities from earlier tests;
        // each test starts here with none.
        BasicActivity.activityList.clear();
        BasicAppCompatActivity.activityList.clear();
        BasicFragmentActivity.activityList.clear();
    }

    /** From the launcher, as a signed-in user: the splash routes to the home screen and is destroyed. */
    private static IndexActivity openHome() {
        // setup() takes the splash through create, start and resume, which sets off its routing.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app(), SplashActivity.class)).setup();
        // The long wait covers the splash's own start-up work before it starts the next screen.
        Intent home = nextStarted(15000);
        // Destroying the splash before launching home leaves IndexActivity as the first live
        // screen for dialogs.
        splash.pause().stop().destroy();
        return launch(IndexActivity.class, home);
    }

    private static IndexFragment indexFragment(IndexActivity a) {
        // tabIndex is the tag of the catalog fragment; HomeTest checks the same tag when switching
        // tabs.
        return (IndexFragment) a.getSupportFragmentManager().findFragmentByTag("tabIndex");
    }

    private static SmartTabLayout catalogTabs(IndexActivity a) {
        SmartTabLayout tabs = indexFragment(a).getView().findViewById(R.id.viewpagertab);
        // Tab 2 existing means at least three catalog tabs have been built from the server's
        // answer, enough for the tabs 0 to 2 the tests read.
        assertTrue(waitFor(() -> tabs.getTabAt(2) != null, 10000));
        return tabs;
    }

    private static PullToRefreshListView list(IndexActivity a, int page) {
        ViewPager vp = indexFragment(a).getView().findViewById(R.id.viewpager);
        // getPage returns the fragment the adapter made for that position, so the page must have
        // been created first; catalogChangeIsRecorded clicks tab 1 before reading page 1.
        MainFragment m = (MainFragment) ((FragmentPagerItemAdapter) vp.getAdapter()).getPage(page);
        return m.getView().findViewById(R.id.lv_main_info);
    }

    /** The product rows' adapter (two products a row), without the carousel header and footer. */
    private static ListAdapter rows(PullToRefreshListView lv) {
        ListAdapter ad = lv.getRefreshableView().getAdapter();
        // Once the list has headers or footers it wraps its adapter in a HeaderViewListAdapter;
        // unwrapping gives the row adapter, in which each row holds two products.
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    private static int rowCount(PullToRefreshListView lv) {
        // A list whose adapter is not set yet counts as 0 rows, so waitFor can poll before the
        // first load.
        return rows(lv) == null ? 0 : rows(lv).getCount();
    }

    private static String rowName(PullToRefreshListView lv, int row) {
        // Builds a fresh row view (no convertView) from the adapter and reads the first product's
        // name on it.
        return text(rows(lv).getView(row, null, lv.getRefreshableView()), R.id.tv_item_index_name1);
    }

    /** Sets a field of the app's info (as another install would have it); returns the old value. */
    private static String appInfo(String field, String value) throws Exception {
        // getDeclaredField finds only fields declared on BasicAppInfo itself, and setAccessible
        // lets the private field be read and written.
        Field f = BasicAppInfo.class.getDeclaredField(field);
        f.setAccessible(true);
        // The cast means only String fields can be swapped with this helper.
        String old = (String) f.get(BasicAppInfo.getInstance());
        f.set(BasicAppInfo.getInstance(), value);
        return old;
    }

    private static void putServerCart(String json) {
        StringHttpRequestListener l = new StringHttpRequestListener();
        // Stores the user's cart on the server before the app starts, so start-up has a server
        // cart to pull.
        CerseApi.updataCartToService(json, l);
        // The listener's result stays null until the request has answered.
        assertTrue(waitFor(() -> l.result != null, 5000));
    }

    @Test
    public void homeKeepsInitialShowsAdAndSwitchesTabs() throws Exception {
        signUp();
        // The static start-up data is nulled so this run does not start from data left by an
        // earlier test in the same process.
        Initial.commonData = null;
        IndexActivity a = openHome();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdPushDialog, 10000));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad image is cached in the private adpush folder under the MD5 of its URL; a
        // non-empty file shows it was downloaded.
        assertTrue(waitFor(() -> FileUtils.getPrivateFile("adpush", MD5Utils.enCode(image("ad.png")), true, false).length() > 0, 5000));
        // Tapping the ad image dismisses the dialog.
        ad.findViewById(R.id.library_ad_push_dialog_img).performClick();
        assertFalse(ad.isShowing());

        // The online parameters are kept both in memory under this key and on disk as
        // online.param; getParameters then yields the service email.
        assertTrue(Initial.getParamByKey("OnlineParameters") instanceof Map);
        assertTrue(waitFor(() -> FileUtils.getPrivateFile(null, "online.param", false, false).length() > 0, 5000));
        assertEquals("support@proxima.example", OnlineParameters.getParameters(a).get("service_email"));

        FragmentManager fm = a.getSupportFragmentManager();
        // What a tap on a tab does (the TabWidget's listener; the TabHost stand-in here keeps no TabWidget).
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        // Tab 1 shows the Featured fragment and only hides the catalog one, which stays added with
        // its state.
        tabs.setCurrentTab(1);
        assertTrue(fm.findFragmentByTag("tabFeatured").isVisible());
        assertTrue(fm.findFragmentByTag("tabIndex").isHidden());
        // The user tab is a clickable view over the tab widget; for a signed-in user its click
        // shows the user fragment.
        a.findViewById(R.id.index_act_user_tab).performClick();
        assertTrue(fm.findFragmentByTag("tabUser").isVisible());
        // Tab 3 is More, and switching to it hides the user fragment.
        tabs.setCurrentTab(3);
        assertTrue(fm.findFragmentByTag("tabMore").isVisible());
        assertTrue(fm.findFragmentByTag("tabUser").isHidden());
        tabs.setCurrentTab(0);
        assertTrue(fm.findFragmentByTag("tabIndex").isVisible());
    }

    @Test
    public void nonJsonStartAnswerShowsMaintenance() throws Exception {
        signUp();
        // Pointing the base server URL at a static PNG makes the start-up request answer with
        // something that is not JSON, which must lead to the maintenance alert.
        String old = appInfo("basicServerUrl", image("ad.png"));
        try {
            openHome();
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertTrue(shadowOf(d).getMessage().toString().contains("under maintenance"));
        } finally {
            // Restored even on failure, since BasicAppInfo is a process-wide instance and the next
            // test would otherwise start against the image URL.
            appInfo("basicServerUrl", old);
        }
    }

    @Test
    public void olderVersionIsAskedToUpdate() throws Exception {
        signUp();
        // Version code 0 is older than the version the server reports, so start-up offers an
        // update.
        String old = appInfo("appVersionCode", "0");
        try {
            openHome();
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AppUpdateDialog, 10000));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A newer version is available.", ((TextView) d.findViewById(R.id.library_app_update_popup_content)).getText().toString());
            // OK starts a view intent on the market: scheme for this app's package.
            d.findViewById(R.id.library_app_update_popup_ok).performClick();
            Intent market = nextStarted(2000);
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=io.influx.proxima", market.getDataString());
        } finally {
            appInfo("appVersionCode", old);
        }
    }

    @Test
    public void catalogTabsListPagesAndCarousel() throws Exception {
        signUp();
        IndexActivity a = openHome();
        SmartTabLayout tabs = catalogTabs(a);
        // Tab titles follow the server's catalog list in order, so page 0 is the first catalog.
        assertEquals("Gadgets", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("Outdoor", ((TextView) tabs.getTabAt(2)).getText().toString());
        PullToRefreshListView lv = list(a, 0);
        assertTrue(waitFor(() -> rowCount(lv) == 3, 10000));
        assertEquals("Pocket Bluetooth Speaker", rowName(lv, 0));

        AutoScrollViewPager carousel = lv.findViewById(R.id.vp_main_focus);
        // The dot indicator and the carousel reaching item 1 are waited for together, so the page
        // tapped next has its content.
        assertTrue(waitFor(() -> lv.findViewById(R.id.imv_main_dot) != null && carousel.getCurrentItem() == 1, 10000));
        assertEquals(View.VISIBLE, lv.findViewById(R.id.imv_main_dot).getVisibility());
        // The carousel page at child index 1 is tapped; its link carries the IDs 4, 8 and 12 for
        // the focus list.
        carousel.getChildAt(1).findViewById(R.id.item_pager_adapter_mainfragment_img).performClick();
        Intent focus = nextStarted(2000);
        assertEquals(FocusListActivity.class.getName(), focus.getComponent().getClassName());
        assertEquals("4,8,12", focus.getStringExtra("IDS"));

        int h = lv.getHeight();
        // An upward drag from 80% to 20% of the list's height reaches the end and loads the next
        // page, adding a fourth row (index 3).
        drag(lv, h * 0.8f, h * 0.2f, 10, 30, 330);
        assertTrue(waitFor(() -> rowCount(lv) == 4, 5000));
        assertEquals("Smart Plug", rowName(lv, 3));
        drag(lv, h * 0.8f, h * 0.2f, 10, 30, 330);
        // A second drag finds no more products: a toast says so and the row count stays 4.
        assertTrue(toastShows("That is all for now."::equals, 5000));
        assertEquals(4, rowCount(lv));

        // Selecting row 0 and letting the list settle puts it at its top, so the downward drag
        // that follows is a pull-to-refresh and the reload returns to the first page's 3 rows.
        lv.getRefreshableView().setSelection(0);
        run(300);
        drag(lv, h * 0.2f, h * 0.9f, 10, 30, 330);
        assertTrue(waitFor(() -> rowCount(lv) == 3, 5000));
    }

    @Test
    public void catalogChangeIsRecorded() throws Exception {
        signUp();
        IndexActivity a = openHome();
        // Selecting catalog tab 1 loads its list and makes the server record a CATALOG event.
        catalogTabs(a).getTabAt(1).performClick();
        PullToRefreshListView lv = list(a, 1);
        assertTrue(waitFor(() -> rowCount(lv) == 2, 5000));
        assertEquals("Ceramic Mug Set", rowName(lv, 0));
        // Builds the same kind of request the app sends, with the event controller's get action
        // and the app info parameters, to read back what the server recorded.
        HttpRequest r = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        r.addTextParam("controller", "event");
        r.addTextParam("action", "get");
        r.addAppInfoParams();
        StringHttpRequestListener l = new StringHttpRequestListener();
        // The request is sent again on each poll until the answer mentions CATALOG, because the
        // event may not be recorded yet on the first try.
        assertTrue(waitFor(() -> {
            r.syncSend(l);
            return l.result.contains("CATALOG");
        }, 5000));
        // The first recorded item is the catalog event: catalog id 2, named Home, matching tab 1.
        JSONObject e = new JSONObject(l.result).getJSONArray("ITEMS").getJSONObject(0);
        assertEquals("CATALOG", e.getString("event"));
        assertEquals("2", e.getString("id"));
        assertEquals("Home", e.getString("name"));
    }

    @Test
    public void startPullsServerCart() throws Exception {
        signUp();
        // Server cart: product 3 with amount 2, stored before the app starts.
        putServerCart("[{\"pid\":\"3\",\"amount\":\"2\"}]");
        IndexActivity a = openHome();
        CartDBService cart = new CartDBService(a);
        // The pulled entry is filled in with the product's name and price from the server, not
        // only with the ID and amount.
        assertTrue(waitFor(() -> cart.queryCart(null).size() == 1 && "Wireless Earbuds".equals(cart.queryCart(null).get(0).getName()), 5000));
        IndexProducts p = cart.queryCart(null).get(0);
        assertEquals("2", p.getAmount());
        assertEquals("34.00", p.getPrice());
    }

    @Test
    public void cartIdsTheServerLacksLeaveLocalCart() throws Exception {
        signUp();
        // 999 is an ID the server has no product for.
        putServerCart("[{\"pid\":\"999\",\"amount\":\"1\"}]");
        IndexActivity a = openHome();
        CartDBService cart = new CartDBService(a);
        // There is no change to wait for, so a fixed run gives the pull time to finish before the
        // local cart is checked to be still empty.
        run(3000);
        assertEquals(0, cart.queryCart(null).size());
    }
}
