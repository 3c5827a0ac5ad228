/*
 * Checks the user and More tabs of the home screen and the screens and web pages they lead to.
 * home signs up and waits for the splash to store the profile email before launching the home
 * screen it started, so the user tab has data to show. tab switches tabs through the cover view's
 * own click listener or directly on the TabHost by tag, then returns the tab's fragment; confirm
 * presses the right-hand button of the CommonDialog a fragment shows. follow does the WebView's
 * part: it fetches the loaded page itself, finds the first link with a given prefix, passes it to
 * the WebView client and returns whatever intent that started.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import io.influx.library.basic.BasicUser;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.swap.SwapHandle;
import io.influx.proxima.activity.AboutActivity;
import io.influx.proxima.activity.FocusListActivity;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.SplashActivity;
import io.influx.proxima.activity.StatementActivity;
import io.influx.proxima.activity.YourOrderActivity;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.view.CommonDialog;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreTest extends AppTestBase {

    /** Signs up, lets the splash screen store the profile, and opens the home screen it starts. */
    private static IndexActivity home() throws Exception {
        signUp();
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        Intent next = nextStarted(15000);
        // The empty default means the email has not been stored yet.
        assertTrue(waitFor(() -> !"".equals(SharePerferenceUtils.getData(app(), "email", "")), 10000));
        return launch(IndexActivity.class, next);
    }

    private static Fragment tab(IndexActivity a, int viewId, String tag) {
        View cover = a.findViewById(viewId); // a tap goes to the tab under it unless it listens itself
        if (cover.hasOnClickListeners()) cover.performClick(); // (Robolectric's TabHost wires no indicator clicks)
        else ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Lets the tab switch and any popup settle before the fragment is looked up.
        run(300);
        // The fragment found may not be visible, as when a logged-out user's tap opens the log-in
        // drawer instead.
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the right button of the CommonDialog that the fragment shows. */
    private static void confirm(Fragment f) {
        // The dialog fragment is added by a transaction, so it can only be found after the app has
        // run.
        run(300);
        // The dialog is a child fragment of the tab's fragment under CommonDialog's tag, not a
        // fragment of the activity.
        DialogFragment d = (DialogFragment) f.getChildFragmentManager().findFragmentByTag(CommonDialog.tag);
        View yes = d.getView().findViewById(R.id.view_common_dialog_right_btn_tv);
        assertEquals(View.VISIBLE, yes.getVisibility());
        yes.performClick();
    }

    @Test
    public void userTabShowsProfileAndOpensOrders() throws Exception {
        IndexActivity a = home();
        View v = tab(a, R.id.index_act_user_tab, "tabUser").getView();
        String name = text(v, R.id.tv_user_name);
        // The shown name is expected to start with u, as the signed-up account's name does.
        assertTrue(name, name.startsWith("u"));
        ImageView icon = v.findViewById(R.id.iv_user_icon);
        // The icon loads after the view is built, so its drawable is polled.
        assertTrue(waitFor(() -> icon.getDrawable() != null, 10000));
        v.findViewById(R.id.tv_user_orders).performClick();
        assertEquals(YourOrderActivity.class.getName(), nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void userResetsPassword() throws Exception {
        IndexActivity a = home();
        Fragment f = tab(a, R.id.index_act_user_tab, "tabUser");
        f.getView().findViewById(R.id.tv_user_updatepwd).performClick();
        confirm(f);
        // Only the start of the toast is checked, since the rest names the account's email.
        assertTrue(toastShows(t -> t.startsWith("We have sent password reset instructions"), 10000));
    }

    @Test
    public void userLogsOut() throws Exception {
        IndexActivity a = home();
        Fragment f = tab(a, R.id.index_act_user_tab, "tabUser");
        // The title bar's right menu button asks to log out, and confirm accepts.
        f.getView().findViewById(R.id.ibtn_titlebar_rightmenu).performClick();
        confirm(f);
        run(300);
        assertFalse(BasicUser.isLogin());
        // Logging out also clears the Facebook access token.
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        // After logging out the catalog tab is shown again.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tabIndex").isVisible());
        // logged out: the user tab now offers the log-in drawer instead of the tab
        assertFalse(tab(a, R.id.index_act_user_tab, "tabUser").isVisible());
    }

    /** The More tab of the home screen, with the screen that its row starts launched. */
    private static Activity fromMore(int rowId) throws Exception {
        IndexActivity a = home();
        tab(a, R.id.index_act_more_tab, "tabMore").getView().findViewById(rowId).performClick();
        Intent next = nextStarted(3000);
        // The row's target class is loaded by the name in the intent and launched, so one helper
        // serves every More row.
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Fetches the page the WebView was given, as it would, and follows its first link that starts so. */
    private static Intent follow(WebView web, String start) throws Exception {
        // The shadow records the URL the WebView was told to load, and the page is fetched from it
        // directly.
        String url = shadowOf(web).getLastLoadedUrl();
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // start goes into the pattern unquoted; the prefixes passed here contain no regex special
        // characters.
        Matcher m = Pattern.compile("href=\"(" + start + "[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // The href is HTML-unescaped and handed to the client as if the page's link were tapped;
        // the client's return value is ignored, and the started intent, or null when none was
        // started, is returned.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Html.fromHtml(m.group(1)).toString());
        return nextStarted(3000);
    }

    @Test
    public void aboutLoadsPageAndFollowsAppLink() throws Exception {
        Activity about = fromMore(R.id.tv_more_about);
        assertTrue(about instanceof AboutActivity);
        Intent next = follow((WebView) about.findViewById(R.id.wv_about_webView), "proxima://io");
        assertEquals(FocusListActivity.class.getName(), next.getComponent().getClassName());
        // IDS must be one or more comma-separated digit runs, e.g. 4,8,12.
        assertTrue(next.getStringExtra("IDS").matches("\\d+(,\\d+)*"));
    }

    @Test
    public void faqUnfoldsTwoAnswers() throws Exception {
        Activity faq = fromMore(R.id.tv_more_questions);
        ListView list = faq.findViewById(R.id.lv_questions_faq);
        // More than one row must be attached before the first two are read.
        assertTrue(waitFor(() -> list.getChildCount() > 1, 10000));
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(View.GONE, row.findViewById(R.id.tv_item_faqinfo).getVisibility());
            // Each title tap toggles its own answer open.
            row.findViewById(R.id.tv_item_faqtitle).performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_faqinfo).getVisibility());
        }
        // A second tap folds the first answer again, while the second keeps its non-empty text.
        list.getChildAt(0).findViewById(R.id.tv_item_faqtitle).performClick();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_item_faqinfo).getVisibility());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_item_faqinfo)).getText().length() > 0);
    }

    @Test
    public void aboutOpensStatementAndShare() throws Exception {
        Activity about = fromMore(R.id.tv_more_about);
        about.findViewById(R.id.tv_about_statement).performClick();
        Intent next = nextStarted(3000);
        Activity st = launch(StatementActivity.class, next);
        TextView info = st.findViewById(R.id.tv_statement_info);
        // The statement text is loaded after the screen opens, so its start is polled.
        assertTrue(waitFor(() -> info.getText().toString().startsWith("Returns and exchanges"), 10000));

        about.findViewById(R.id.tv_about_share).performClick();
        run(500);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // ShareButton.SHARED records each share, so its size before the tap is the index of the
        // new entry.
        int shared = ShareButton.SHARED.size();
        share.findViewById(R.id.dialog_sb_fb).performClick();
        assertEquals(shared + 1, ShareButton.SHARED.size());
        assertEquals("https://play.google.com/store/apps/details?id=io.influx.proxima",
                ShareButton.SHARED.get(shared).getContentUrl().toString());
        share.findViewById(R.id.dialog_like_page).performClick();
        // The like button records the liked page, checked as the last entry of LikeView.LIKED.
        assertEquals("https://www.facebook.com/proxima.example", LikeView.LIKED.get(LikeView.LIKED.size() - 1));
    }

    @Test
    public void aboutRateOpensTheStoreOnlyWhereThereIsOne() throws Exception {
        Activity about = fromMore(R.id.tv_more_about);
        // With activity checking on, an intent nothing resolves starts no activity, so without a
        // store the rate tap starts nothing.
        shadowOf(app()).checkActivities(true);
        click(about, R.id.tv_about_rate);
        assertNull(nextStarted(500));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=io.influx.proxima"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // Registering a resolver for exactly this market intent lets the second tap start it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
        click(about, R.id.tv_about_rate);
        assertEquals(market.getDataString(), nextStarted(500).getDataString());
    }

    @Test
    public void contactOpensMailIntent() throws Exception {
        IndexActivity a = home();
        tab(a, R.id.index_act_more_tab, "tabMore").getView().findViewById(R.id.tv_more_contact).performClick();
        run(500);
        Dialog mail = ShadowDialog.getLatestDialog();
        assertTrue(mail.isShowing());
        // The send button starts an ACTION_SEND intent whose EXTRA_EMAIL array holds the support
        // address first.
        mail.findViewById(R.id.dialog_send_email_send_bt).performClick();
        Intent send = nextStarted(3000);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@proxima.example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void mailWithoutMailAppSaysSo() throws Exception {
        IndexActivity a = home();
        // With activity checking on and no mail app registered, each mail path must show the same
        // toast: the contact dialog, a mailto link in the browser screen, and one on the About
        // page.
        shadowOf(app()).checkActivities(true);
        tab(a, R.id.index_act_more_tab, "tabMore").getView().findViewById(R.id.tv_more_contact).performClick();
        run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_email_send_bt).performClick();
        assertTrue(toastShows("No e-mail app found"::equals, 3000));
        SwapHandle.openUrl(app(), CerseApi.aboutUs());
        BrowserActivity b = launch(BrowserActivity.class, nextStarted(3000));
        // Null means the mailto link started no intent.
        assertNull(follow((WebView) b.findViewById(R.id.library_browser_web_view), "mailto:"));
        assertEquals("No e-mail app found", ShadowToast.getTextOfLatestToast());
        tab(a, R.id.index_act_more_tab, "tabMore").getView().findViewById(R.id.tv_more_about).performClick();
        Activity about = launch(AboutActivity.class, nextStarted(3000));
        // The About page's own WebView handles mailto links the same way, starting nothing.
        assertNull(follow((WebView) about.findViewById(R.id.wv_about_webView), "mailto:"));
    }

    @Test
    public void browserOpensUrlAndFollowsAppLink() throws Exception {
        SwapHandle.openUrl(app(), CerseApi.help());
        BrowserActivity b = launch(BrowserActivity.class, nextStarted(3000));
        // An app link in the help page opens the focus list through the browser's client.
        Intent target = follow((WebView) b.findViewById(R.id.library_browser_web_view), "proxima://io");
        assertEquals(FocusListActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void browserShowsToastLinkAndMailsMailtoLink() throws Exception {
        SwapHandle.openUrl(app(), CerseApi.aboutUs());
        BrowserActivity b = launch(BrowserActivity.class, nextStarted(3000));
        WebView web = b.findViewById(R.id.library_browser_web_view);
        // The toast link starts no screen; it only shows its text.
        assertNull(follow(web, "proxima://toast_class"));
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // A mailto link becomes an ACTION_SEND intent addressed to the link's address.
        Intent mail = follow(web, "mailto:");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@proxima.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
