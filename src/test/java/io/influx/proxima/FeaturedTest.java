package io.influx.proxima;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.UrlStartActivity;
import io.influx.proxima.activity.FeaturedListActivity;
import io.influx.proxima.activity.FocusListActivity;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.ProductsActivity;
import io.influx.proxima.activity.ShowPhotosActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.view.special.SupperRefreshView;
import io.influx.proxima.view.special.VerticalViewPager;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeaturedTest extends AppTestBase {

    /** The Featured tab of the home screen of a new user, once its cards are in. */
    private static IndexActivity featuredTab() throws Exception {
        signUp();
        IndexActivity a = launch(IndexActivity.class, new Intent(app(), IndexActivity.class));
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab index 1 is the Featured tab, as HomeTest also shows by finding tabFeatured visible
        // after the same switch.
        VerticalViewPager pager = a.findViewById(R.id.pager_featured_content);
        // Waits for the adapter's three pages and at least one attached child, because callers
        // read the pager's child views, not only its adapter.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0, 10000));
        return a;
    }

    /** Swipes up twice to the third card and taps its picture. */
    private static Intent openThirdCard(IndexActivity a) {
        VerticalViewPager pager = a.findViewById(R.id.pager_featured_content);
        SupperRefreshView refresh = a.findViewById(R.id.sp_featured_refresh);
        // Dragging from 80% of the refresh view's height up to 10 is an upward swipe, and each
        // swipe moves the vertical pager one card, so two swipes reach index 2.
        drag(refresh, refresh.getHeight() * 0.8f, 10);
        drag(refresh, refresh.getHeight() * 0.8f, 10);
        assertEquals(2, pager.getCurrentItem());
        String title = "Weekend outdoors";
        // Several pages can be attached at once and their child order need not match page order,
        // so the card is found by its title and only that card's picture is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.tv_vp_title)).getText().toString())) {
                card.findViewById(R.id.iv_vp_pic).performClick();
            }
        }
        // This is the intent started by the picture click; callers either check it or launch it.
        return nextStarted(3000);
    }

    /** A finger moved straight down (or up) over the view, in steps; then the app runs 300 ms. */
    private static void drag(View v, float fromY, float toY) {
        // The base class's drag takes further arguments, which are fixed here so every drag in
        // this class uses the same gesture.
        drag(v, fromY, toY, 10, 20, 220);
        // Letting the app run after the gesture gives scrolling, paging and any triggered load
        // time to start before the caller asserts.
        run(300);
    }

    private static int rows(ListView lv) {
        // getCount includes header and footer views, which are subtracted so the count matches
        // loaded product rows, e.g. one header, one footer and 3 products give 5 - 1 - 1 = 3.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A list of 7 products shows 3 rows, 4 after scrolling to its end, and 3 again after a pull down. */
    private static void pageAndReload(Activity list) {
        PullToRefreshListView plv = list.findViewById(R.id.activity_focuslist_plv);
        ListView lv = plv.getRefreshableView();
        assertTrue(waitFor(() -> rows(lv) == 3, 10000));
        // Swiping up from 90% to 10% of the list's height scrolls to its end, which loads the next
        // page.
        drag(lv, lv.getHeight() * 0.9f, lv.getHeight() * 0.1f);
        assertTrue(waitFor(() -> rows(lv) == 4, 10000));
        // The first two downward drags bring the list back to its top; only then does the drag on
        // the outer PullToRefreshListView count as a pull-to-refresh instead of a scroll.
        drag(lv, 10, lv.getHeight() * 0.9f);
        drag(lv, 10, lv.getHeight() * 0.9f);
        drag(plv, 10, plv.getHeight() * 0.8f);
        // The reload replaces the loaded rows with the first page, so the count falls from 4 back
        // to 3.
        assertTrue(waitFor(() -> rows(lv) == 3, 10000));
    }

    @Test
    public void featuredTabPagesRefreshesAndOpensCardList() throws Exception {
        IndexActivity a = featuredTab();
        VerticalViewPager pager = a.findViewById(R.id.pager_featured_content);
        SupperRefreshView refresh = a.findViewById(R.id.sp_featured_refresh);
        // The first card's view is kept so the reload can be proved: once the pages are rebuilt
        // this view has no parent.
        View firstCard = pager.getChildAt(0);
        // A downward drag from near the top pulls the refresh view to reload; its scrollY
        // returning to 0 shows it has sprung back after loading.
        drag(refresh, 10, refresh.getHeight() * 0.8f);
        // The reload rebuilds the pages from the fresh answer, still three of them.
        assertTrue(waitFor(() -> firstCard.getParent() == null && refresh.getScrollY() == 0, 10000));
        assertEquals(3, pager.getAdapter().getCount());
        Intent next = openThirdCard(a);
        assertEquals(FeaturedListActivity.class.getName(), next.getComponent().getClassName());
        // The card's list gets its product IDs comma-joined in the IDS extra, in the server's
        // order rather than sorted: seven IDs, matching the seven products pageAndReload expects.
        assertEquals("9,10,11,12,13,1,3", next.getStringExtra("IDS"));
    }

    @Test
    public void featuredListPagesReloadsAddsToCartAndOpensProduct() throws Exception {
        IndexActivity a = featuredTab();
        // The list is launched with the very intent the card started, so it gets that IDS extra.
        FeaturedListActivity list = launch(FeaturedListActivity.class, openThirdCard(a));
        pageAndReload(list);
        // Two taps on the first row's add-to-cart button; the first cart entry for product 9 then
        // has amount 2, so a repeated tap raises the amount.
        list.findViewById(R.id.tv_item_index_addtocart1).performClick();
        list.findViewById(R.id.tv_item_index_addtocart1).performClick();
        assertEquals("2", new CartDBService(list).queryCart("9").get(0).getAmount());
        // Tapping the first row's product area opens the product page for ID 9, the first of the
        // list's IDS.
        list.findViewById(R.id.rl_item_btn1).performClick();
        Intent next = nextStarted(3000);
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("ID"));
    }

    @Test
    public void appLinkOpensFocusListThatPagesAndReloads() throws Exception {
        // The URI's host names the target activity and its query becomes extras; the ID list is
        // percent-encoded (%2C is a comma) and arrives decoded.
        launch(UrlStartActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("proxima://io.influx.proxima.activity.FocusListActivity?IDS=2%2C4%2C6%2C8%2C10%2C12%2C14")));
        // UrlStartActivity only forwards the link; the test then launches the forwarded intent
        // itself.
        Intent next = nextStarted(3000);
        assertEquals(FocusListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2,4,6,8,10,12,14", next.getStringExtra("IDS"));
        FocusListActivity list = launch(FocusListActivity.class, next);
        pageAndReload(list);
    }

    @Test
    public void appLinkValuesTakeTheTargetsDeclaredTypes() {
        // The two values arrive as a string array and an int, so the link handler converts each
        // value to the type ShowPhotosActivity expects, splitting the comma-separated one into an
        // array.
        SwapHandle.openUrl(app(),
                "proxima://io.influx.proxima.activity.ShowPhotosActivity?list=a.png%2Cb.png&click=1");
        Intent next = nextStarted(3000);
        assertEquals(ShowPhotosActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{"a.png", "b.png"}, next.getStringArrayExtra("list"));
        assertEquals(1, next.getIntExtra("click", -1));
    }

    @Test
    public void focusLinkWithoutIdsClosesTheList() {
        // The link has no query, so the list gets no IDS extra.
        SwapHandle.openUrl(app(), "proxima://io.influx.proxima.activity.FocusListActivity");
        FocusListActivity list = launch(FocusListActivity.class, nextStarted(3000));
        // The list is given time to react to the missing IDS and finish itself.
        run(2500);
        assertTrue(list.isFinishing());
    }

    @Test
    public void toastLinkInWebPageShowsItsText() throws Exception {
        // The help page comes from the local test server listening on PORT.
        SwapHandle.openUrl(app(), "http://127.0.0.1:" + PORT + "/app?controller=mobile&action=help");
        BrowserActivity b = launch(BrowserActivity.class, nextStarted(3000));
        WebView web = b.findViewById(R.id.library_browser_web_view);
        // Reads the whole page the WebView was pointed at; the \A delimiter makes next() return
        // the entire stream as one token.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the first toast_class link; the character class stops the match at the closing
        // quote of the href.
        Matcher m = Pattern.compile("href=\"(proxima://toast_class[^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        // The href is HTML-escaped in the page, so Html.fromHtml turns entities such as &amp; back
        // into plain characters; the client returning true means the app handled the link itself
        // instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Html.fromHtml(m.group(1)).toString()));
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
