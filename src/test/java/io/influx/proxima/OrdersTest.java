/*
 * Drives the order list, order details, pay alert and message board screens under Robolectric
 * against the server reached through CerseApi, and checks rows, totals, alerts and the intents
 * each screen starts. Most tests first create orders or a user through inherited helpers, then
 * launch a screen and wait with list() for its rows to settle before acting by clicks or pull
 * gestures. Robolectric only records started intents, so each next screen is taken with started()
 * or nextStarted() and launched by hand.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.MsgBoardActivity;
import io.influx.proxima.activity.OrderDetailsActivity;
import io.influx.proxima.activity.PayActivity;
import io.influx.proxima.activity.SplashActivity;
import io.influx.proxima.activity.YourOrderActivity;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;

public class OrdersTest extends AppTestBase {
    /**
     * Waits up to 10 s for the list with the platform id to hold exactly rows entries with at
     * least one child view laid out, and puts the count it saw in the failure message. Both
     * conditions matter: the adapter can report its count before any row exists, and then
     * getChildAt(0) returns null.
     */
    private static ListView list(Activity a, int rows) {
        ListView lv = a.findViewById(android.R.id.list);
        assertTrue("rows: " + lv.getCount(), waitFor(() -> lv.getCount() == rows && lv.getChildCount() > 0, 10000));
        return lv;
    }

    /**
     * Opens the order list directly, without going through the home screen.
     */
    private static YourOrderActivity myOrders() {
        return launch(YourOrderActivity.class, new Intent(app(), YourOrderActivity.class));
    }

    /** Drags the pull-to-refresh list down from its top (or up at its end) past its tip and lets go. */
    private static void pull(View ptr, boolean down) {
        // Starts the drag at mid-height and moves 480 px down to refresh or up to load more; the
        // other drag arguments are passed on as they stand.
        float y = ptr.getHeight() / 2f;
        drag(ptr, y, y + (down ? 480 : -480), 12, 20, 300);
    }

    @Test
    public void ordersFromUserTabPageAndReload() throws Exception {
        // Six orders are made while the list shows five, so one order is left for loading at the
        // end.
        orders(6);
        // The splash screen is launched first, and IndexActivity is then taken from the intent the
        // splash started.
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        IndexActivity home = launch(IndexActivity.class, started(IndexActivity.class));
        home.findViewById(R.id.index_act_user_tab).performClick();
        // Lets the tab switch run so that the user fragment exists before it is looked up by its
        // tag.
        run(300);
        home.getSupportFragmentManager().findFragmentByTag("tabUser").getView().findViewById(R.id.tv_user_orders).performClick();
        YourOrderActivity a = launch(YourOrderActivity.class, started(YourOrderActivity.class));
        ListView lv = list(a, 5);
        View row = lv.getChildAt(0);
        // Row 0 is an unpaid order, so its status button offers Pay, next to the order's total and
        // product title.
        assertEquals("Pay", text(row, R.id.tv_item_orderstatus));
        assertEquals("$6.49", text(row, R.id.tv_item_totalnum));
        assertEquals("Phone Stand", text(row, R.id.tv_title));
        // Selecting the last row puts the list at its end, where an upward drag loads the next
        // page, so 5 rows become 6.
        lv.setSelection(4);
        run(300);
        pull(a.findViewById(R.id.lv_yourorder_info), false);
        list(a, 6);
        // Back at the top, a downward drag reloads from the first page, so the count drops from 6
        // to 5.
        lv.setSelection(0);
        run(300);
        pull(a.findViewById(R.id.lv_yourorder_info), true);
        list(a, 5);
    }

    @Test
    public void emptyMessageGoesWhenOrdersLoad() throws Exception {
        // A fresh user has no orders, so the empty text shows first.
        signUp();
        YourOrderActivity a = myOrders();
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_yourorder_emtymsg).getVisibility() == View.VISIBLE, 10000));
        saveAddress();
        // Creates one order for product 4 through the API behind the open screen, so only a
        // refresh can show it.
        call(l -> CerseApi.confirm("[{\"pid\":\"4\",\"amount\":\"1\"}]", l));
        // Pulling down reloads the list, and the one row that appears must hide the empty text.
        pull(a.findViewById(R.id.lv_yourorder_info), true);
        list(a, 1);
        assertEquals(View.GONE, a.findViewById(R.id.tv_yourorder_emtymsg).getVisibility());
    }

    @Test
    public void payAlertCancelClosesAndContinueOpensPay() throws Exception {
        String oid = orders(1).get(0).getString("oid");
        YourOrderActivity a = myOrders();
        View pay = list(a, 1).getChildAt(0).findViewById(R.id.tv_item_orderstatus);
        // Tapping Pay opens an alert view inside the activity's own layout, so its message and
        // buttons are found through the activity.
        pay.performClick();
        assertEquals("If you have paid, do not repeat the payment", text(a, R.id.alertview_msg));
        // Back closes only the alert: the panel goes and the activity keeps running.
        a.onBackPressed();
        assertTrue(waitFor(() -> a.findViewById(R.id.alertview_panel) == null, 3000));
        assertFalse(a.isFinishing());
        pay.performClick();
        clickButton(a, "Cancel");
        assertTrue(waitFor(() -> a.findViewById(R.id.alertview_panel) == null, 3000));
        // Cancel must start nothing, and getNextStartedActivity returns null when no intent was
        // recorded.
        assertNull(shadowOf(app()).getNextStartedActivity());
        pay.performClick();
        clickButton(a, "Continue");
        // Continue opens the pay screen and passes the order's id as the oid extra.
        Intent next = nextStarted(3000);
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(oid, next.getStringExtra("oid"));
        View p = launch(PayActivity.class, next).getWindow().getDecorView();
        // The pay footer is filled in after a server reply, so the test waits for its view before
        // reading the total and the address name.
        assertTrue(waitFor(() -> p.findViewById(R.id.activity_pay_footer_total_value) != null, 10000));
        assertEquals("$6.49", text(p, R.id.activity_pay_footer_total_value));
        assertEquals("Ann Lee", text(p, R.id.activity_pay_footer_address_name));
    }

    /**
     * Clicks every child of the alert's button row whose text equals label, and does nothing when
     * none matches. Each child is cast to TextView, so a child of another type would throw.
     */
    private static void clickButton(Activity a, String label) {
        android.view.ViewGroup buttons = a.findViewById(R.id.alertview_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) buttons.getChildAt(i).performClick();
        }
    }

    @Test
    public void detailsShowItemsTotalStateAndFaq() throws Exception {
        String oid = orders(1).get(0).getString("oid");
        // Tapping the row body, not the status button, opens the order details.
        list(myOrders(), 1).getChildAt(0).findViewById(R.id.ll_item_orderall).performClick();
        OrderDetailsActivity d = launch(OrderDetailsActivity.class, started(OrderDetailsActivity.class));
        View page = d.getWindow().getDecorView();
        // Waiting for the total text shows that the details reply has been applied before the
        // other fields are read.
        assertTrue(waitFor(() -> text(page, R.id.tv_orderdetails_totalprice).equals("Total: $6.49"), 10000));
        assertEquals("Order ID: " + oid, text(page, R.id.tv_orderdetails_oid));
        ListView items = d.findViewById(R.id.lv_orderdetails_info);
        assertEquals("Phone Stand", text(items.getChildAt(0), R.id.item_pay_list_info_title));
        assertEquals("x1", text(items.getChildAt(0), R.id.item_pay_list_info_count));
        assertEquals("Pending payment", text(page, R.id.tv_orderdetails_top_isother));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rly_orderdetails_payment).getVisibility());
        assertTrue(waitFor(() -> d.findViewById(R.id.tv_orderdetails_faq).getVisibility() == View.VISIBLE, 10000));
        // The FAQ list must hold as many entries as the faq array that the server returns when it
        // is asked directly.
        assertEquals(call(l -> CerseApi.getFAQList(l)).getJSONArray("faq").length(), ((ListView) d.findViewById(R.id.lv_orderdetails_faq)).getCount());
        d.findViewById(R.id.tv_orderdetails_payment).performClick();
        Intent pay = nextStarted(3000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(oid, pay.getStringExtra("oid"));
    }

    @Test
    public void noOrdersShowsEmptyMessage() throws Exception {
        signUp();
        YourOrderActivity a = myOrders();
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_yourorder_emtymsg).getVisibility() == View.VISIBLE, 10000));
        // With no orders, the adapter is empty as well as the empty text showing.
        assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getCount());
    }

    /**
     * Makes the input the focused view, types msg into it and taps send.
     */
    private static void send(MsgBoardActivity b, String msg) {
        TextView input = b.findViewById(R.id.et_activity_msgboard_input);
        shadowOf(b).setCurrentFocus(input);
        input.setText(msg);
        b.findViewById(R.id.tv_activity_msgboard_send).performClick();
    }

    @Test
    public void orderBoardListsTwoSentMessages() throws Exception {
        // Two orders exist, but the board of only the first one is opened, by passing its oid and
        // the FROMMYORDER source.
        String oid = orders(2).get(0).getString("oid");
        OrderDetailsActivity d = launch(OrderDetailsActivity.class, new Intent(app(), OrderDetailsActivity.class)
                .putExtra("oid", oid).putExtra("from", OrderDetailsActivity.FROMMYORDER));
        // The title bar's right button leads to the order's message board.
        d.findViewById(R.id.ibtn_titlebar_rightmenu).performClick();
        MsgBoardActivity b = launch(MsgBoardActivity.class, started(MsgBoardActivity.class));
        send(b, "Where is it?");
        // The board shows one row before anything is sent, so each send adds one: 1, then 2, then
        // 3.
        list(b, 2);
        send(b, "Thanks");
        ListView lv = list(b, 3);
        // Sending clears the input.
        assertEquals("", text(b, R.id.et_activity_msgboard_input));
        assertEquals("Where is it?", text(lv.getChildAt(1), R.id.tv_item_msgboard_msg));
        assertEquals("Thanks", text(lv.getChildAt(2), R.id.tv_item_msgboard_msg));
        // The server holds just the two sent messages, so the extra row on screen is not one of
        // them.
        JSONArray held = call(l -> CerseApi.getMsgBoard(oid, "1", l)).getJSONArray("ITEMS");
        assertEquals(2, held.length());
    }

    @Test
    public void olderMessagesLoadOnPullDown() throws Exception {
        signUp();
        // Posts eleven messages with no order id, one more than the first page shows.
        for (int i = 1; i <= 11; i++) {
            String m = "m" + i;
            call(l -> CerseApi.sendMsgBoard(null, m, l));
        }
        MsgBoardActivity b = launch(MsgBoardActivity.class, new Intent(app(), MsgBoardActivity.class));
        // The first page shows the newest ten after the leading row, which makes 11 rows, so row 1
        // is m2.
        assertEquals("m2", text(list(b, 11).getChildAt(1), R.id.tv_item_msgboard_msg));
        pull(b.findViewById(R.id.lv_activity_msgboard_msglist), true);
        // Pulling down loads the older m1 above them, which makes 12 rows.
        assertEquals("m1", text(list(b, 12).getChildAt(1), R.id.tv_item_msgboard_msg));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        signUp();
        MsgBoardActivity b = launch(MsgBoardActivity.class, new Intent(app(), MsgBoardActivity.class));
        send(b, "");
        // Gives any request time to start before the check that no dialog appeared.
        run(1000);
        // Sending shows the loading dialog until the reply; an empty message starts no request.
        assertNull(ShadowDialog.getLatestDialog());
        // Only the leading row is shown, so nothing was added.
        list(b, 1);
    }

    @Test
    public void pushedCountShowsUntilBoardIsRead() throws Exception {
        signUp();
        call(l -> CerseApi.sendMsgBoard(null, "Hello", l));
        // Stores a pushed count of 2, which both the home tab's red dot and the More page's
        // counter read.
        SharePerferenceUtils.saveData(app(), "push_msgboard", 2);
        IndexActivity home = launch(IndexActivity.class, new Intent(app(), IndexActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_tab_reddot).getVisibility());
        // What a tap on the More tab does (as in HomeTest).
        ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        run(300);
        View more = home.getSupportFragmentManager().findFragmentByTag("tabMore").getView();
        assertEquals("2", text(more, R.id.tv_more_msgreddot));
        more.findViewById(R.id.tv_more_message).performClick();
        MsgBoardActivity b = launch(MsgBoardActivity.class, started(MsgBoardActivity.class));
        assertEquals("Hello", text(list(b, 2).getChildAt(1), R.id.tv_item_msgboard_msg));
        // Opening the board resets the stored count to 0, and the default of 1 makes a missing key
        // fail this check.
        assertEquals(0, SharePerferenceUtils.getData(app(), "push_msgboard", 1));
        // A newly launched home screen then hides the dot as INVISIBLE.
        home = launch(IndexActivity.class, new Intent(app(), IndexActivity.class));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.view_tab_reddot).getVisibility());
    }

    @Test
    public void orderPaidThroughStoreShowsPaid() throws Exception {
        JSONObject order = orders(1).get(0);
        // The product id is the package name followed by a price suffix that matches the order's
        // $6.49 total.
        String sku = app().getPackageName() + "_price6.49";
        // Test code only: the store reports the order's purchase as owned and paid.
        assertTrue(PaidStore.pendingPurchaseSent(order, sku));
        View row = list(myOrders(), 1).getChildAt(0);
        // A paid order shows the Paid label and hides the Pay button.
        assertEquals("Paid", text(row, R.id.tv_item_ordercomplete));
        assertEquals(View.GONE, row.findViewById(R.id.tv_item_orderstatus).getVisibility());
        row.findViewById(R.id.ll_item_orderall).performClick();
        OrderDetailsActivity d = launch(OrderDetailsActivity.class, started(OrderDetailsActivity.class));
        // The details page is filled in from the server, so the test waits for the paid line; then
        // the packing header shows and the payment bar is hidden.
        assertTrue(waitFor(() -> text(d, R.id.tv_orderdetails_msg1).startsWith("Paid: "), 10000));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_orderdetails_top_ispackpout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.rly_orderdetails_payment).getVisibility());
    }
}
