/*
 * Robolectric tests walk checkout from the cart to payment: entering an address, choosing a
 * payment mode, and paying by card, PayPal, a web card page or Google Play billing, checking
 * toasts, started screens and the order status the server reports. choosePayment and payWith set
 * up a signed-up user with a saved address and two products in the cart and open the pay screen;
 * changePayment edits the payment from there and hands the editor's result back by hand. Where
 * payment leaves the app, the test plays the other side, launching the SDK, browser or store
 * activity and feeding its result back, then reads the order through CerseApi.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.android.vending.billing.PurchaseActivity;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.proxima.activity.EditAddressActivity;
import io.influx.proxima.activity.EditPaymentActivity;
import io.influx.proxima.activity.OrderDetailsActivity;
import io.influx.proxima.activity.PayActivity;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.activity.YourOrderActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.StaticDeclare;

import java.util.function.Consumer;

public class CheckoutTest extends AppTestBase {
    @Before
    public void fresh() {
        // Static state in StaticDeclare outlives a single test, so it is reset before each one.
        StaticDeclare.clearCache();
    }

    /** Products 1 and 2 of the seed in the cart, as adding them to it stores them. */
    private static void fillCart() {
        for (String id : new String[]{"1", "2"}) {
            IndexProducts p = new IndexProducts();
            p.setId(id);
            // Each product is stored with shipping values of 1.00 and 0.50, which feed the pay
            // total payWith checks.
            p.setShipping_base("1.00");
            p.setShipping_plus("0.50");
            // A new CartDBService is made on every pass; each insert goes into the same cart
            // table.
            new CartDBService(app()).insertCart(p);
        }
    }

    private static String orderStatus(String oid) throws Exception {
        // Tests expect "0" after a payment that did not go through and "1" once a pending purchase
        // has been retried.
        return call(l -> CerseApi.orderDetails(oid, l)).getString("status");
    }

    private static boolean visible(Activity a, int id) {
        // Screens fill after network calls, so visibility is polled for up to 10 s.
        return waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE, 10000);
    }

    /** A new user with an address and two products in the cart, on the pay screen with the mode of row chosen. */
    /** Opens the payment editor from the pay screen, lets choose fill it, and hands its result back. */
    private static void changePayment(PayActivity p, Consumer<EditPaymentActivity> choose) {
        click(p, R.id.activity_pay_footer_payment_edit_bt);
        // The intent the pay screen started is kept so that the editor's result can be matched to
        // it.
        Intent edit = started(EditPaymentActivity.class);
        EditPaymentActivity pm = launch(EditPaymentActivity.class, edit);
        assertTrue(visible(pm, R.id.rly_payment_confirm));
        choose.accept(pm);
        click(pm, R.id.tv_payment_confirm);
        // Robolectric does not pass one activity's result to another, so the editor's result code
        // and intent are delivered to the pay screen here.
        shadowOf(p).receiveResult(edit, shadowOf(pm).getResultCode(), shadowOf(pm).getResultIntent());
    }

    /** Signs up with an address and a cart, and confirms the payment row (and card) on the first-time payment screen. */
    private static void choosePayment(int row, String card) throws Exception {
        signUp();
        saveAddress();
        fillCart();
        // The first-time flag makes confirm go on to the pay screen, which payWith then opens from
        // the started intent.
        EditPaymentActivity pm = launch(EditPaymentActivity.class, new Intent(app(), EditPaymentActivity.class)
                .putExtra(EditPaymentActivity.edit_payment_first_time_shopping_name, true));
        assertTrue(visible(pm, R.id.rly_payment_confirm));
        click(pm, row);
        // A number is typed and saved only for the card row; the other modes need no details.
        if (card != null) {
            type(pm, R.id.et_payment_cc_cardnum, card);
            click(pm, R.id.tv_payment_cc_action);
        }
        click(pm, R.id.tv_payment_confirm);
    }

    private static ActivityController<PayActivity> payWith(int row, String card) throws Exception {
        choosePayment(row, card);
        // A controller keeps the lifecycle calls open to tests such as
        // webCardPageLeavesOrderPending.
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup();
        assertTrue(visible(c.get(), R.id.activity_pay_content_layout));
        // The asserted total for one piece each of products 1 and 2 with the shipping stored by
        // fillCart.
        assertEquals("$37.49", text(c.get(), R.id.activity_pay_footer_total_value));
        return c;
    }

    private static String lastOid() throws Exception {
        // Takes the id of the first entry in the user's order list.
        return call(l -> CerseApi.myOrder("1", l)).getJSONArray("ITEMS").getJSONObject(0).getString("id");
    }

    @Test
    public void addressIsSavedAfterOneRefused() throws Exception {
        signUp();
        fillCart();
        YourCartActivity cart = launch(YourCartActivity.class, new Intent(app(), YourCartActivity.class));
        run(1000);
        click(cart, R.id.btn_yourcart_checkout);
        EditAddressActivity a = launch(EditAddressActivity.class, started(EditAddressActivity.class));
        assertTrue(visible(a, R.id.activity_edit_address_content_layout));
        type(a, R.id.activity_edit_address_edit_first_name, "Ann");
        type(a, R.id.activity_edit_address_edit_last_name, "Lee");
        type(a, R.id.activity_edit_address_edit_address, "1 Main St");
        type(a, R.id.activity_edit_address_edit_city, "Austin");
        type(a, R.id.activity_edit_address_edit_phone, "5551234");
        type(a, R.id.activity_edit_address_edit_email, "ann@example.test");
        type(a, R.id.activity_edit_address_edit_zip_coede, "73301");
        // Every field but country and state is filled, so saving is refused with a toast naming
        // Country.
        click(a, R.id.activity_edit_address_edit_bt);
        assertTrue(toastShows(t -> t.startsWith("Please fill Country and save address information"), 3000));
        click(a, R.id.activity_edit_address_edit_tv_country);
        // Country and state are picked from list dialogs, item 1 and item 2, which the reopened
        // screen shows as Canada and Ontario.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(a, R.id.activity_edit_address_edit_tv_state);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(a, R.id.activity_edit_address_edit_bt);
        // A successful first-time save moves on to the payment editor, still flagged as first
        // time.
        assertTrue(started(EditPaymentActivity.class).getBooleanExtra(EditPaymentActivity.edit_payment_first_time_shopping_name, false));

        // Reopening the editor without extras must load the saved address.
        EditAddressActivity again = launch(EditAddressActivity.class, new Intent(app(), EditAddressActivity.class));
        assertTrue(visible(again, R.id.activity_edit_address_content_layout));
        assertEquals("Canada", text(again, R.id.activity_edit_address_edit_tv_country));
        assertEquals("Ontario", text(again, R.id.activity_edit_address_edit_tv_state));
        assertEquals("Ann", text(again, R.id.activity_edit_address_edit_first_name));
    }

    @Test
    public void screensOpenWhenOffline() throws Exception {
        signUp();
        offline(() -> {
            EditAddressActivity a = launch(EditAddressActivity.class, new Intent(app(), EditAddressActivity.class));
            assertTrue(visible(a, R.id.activity_edit_address_content_layout));
            // The list extra gives the pay screen one piece of product 1 without any cart.
            PayActivity p = launch(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("list", "[{\"id\":\"1\",\"amount\":\"1\"}]"));
            assertTrue(visible(p, R.id.activity_pay_content_layout));
            // Every dialog shown while offline must end up dismissed, so nothing stays blocking
            // the screen.
            assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
        });
    }

    @Test
    public void emptyCardIsNotSaved() throws Exception {
        signUp();
        EditPaymentActivity pm = launch(EditPaymentActivity.class, new Intent(app(), EditPaymentActivity.class));
        assertTrue(visible(pm, R.id.rly_payment_confirm));
        // Saving with no card typed leaves the action reading Save and confirm disabled.
        click(pm, R.id.tv_payment_cc_action);
        assertEquals("Save", text(pm, R.id.tv_payment_cc_action));
        assertFalse(pm.findViewById(R.id.tv_payment_confirm).isEnabled());
    }

    @Test
    public void cardIsRefusedThenSavedAndLeftUnpaid() throws Exception {
        ActivityController<PayActivity> c = payWith(R.id.rly_payment_creditcard, "4111-1111-1111-1111");
        PayActivity p = c.get();
        // A number written with dashes is refused at confirm with a toast naming the supported
        // cards.
        click(p, R.id.activity_pay_comfirm);
        assertTrue(toastShows(t -> t.startsWith("Sorry, only visa、master or jcb credit card be supported"), 3000));

        changePayment(p, pm -> {
            type(pm, R.id.et_payment_cc_cardnum, "4111111111111111");
            type(pm, R.id.et_payment_cc_sccode, "123");
            click(pm, R.id.tv_payment_cc_exdate);
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so updateDate(2031, 4, 1) is May and the field shows
            // 5/2031.
            d.updateDate(2031, 4, 1);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> text(pm, R.id.tv_payment_cc_exdate).equals("5/2031"), 2000));
            click(pm, R.id.tv_payment_cc_action);
        });
        // The pay footer shows only the last four digits of the saved card.
        assertEquals("**** 1111", text(p, R.id.activity_pay_footer_payment_credi_cardcard_no));

        click(p, R.id.activity_pay_comfirm);
        // The charge is refused and reported as not charged rather than as a network error, and
        // the order stays at status 0.
        assertTrue(toastShows(t -> t.startsWith("The card was not charged"), 10000));
        assertFalse(toastShows(t -> t.startsWith(app().getString(R.string.toast_network_error)), 0));
        assertEquals("0", orderStatus(lastOid()));
    }

    @Test
    public void incompleteAddressIsRefused() throws Exception {
        signUp();
        fillCart();
        PayActivity p = launch(PayActivity.class, new Intent(app(), PayActivity.class));
        assertTrue(visible(p, R.id.activity_pay_content_layout));
        // No saveAddress in this test, so paying is refused for the missing first name even with
        // PayPal chosen.
        changePayment(p, pm -> click(pm, R.id.rly_payment_paypal));
        assertEquals("Paypal Pay Online", text(p, R.id.activity_pay_footer_payment_other_name));
        click(p, R.id.activity_pay_comfirm);
        assertTrue(toastShows(t -> t.startsWith("Please fill First Name and save address information"), 3000));
    }

    @Test
    public void payPalAnswersUnpaid() throws Exception {
        PayActivity p = payWith(R.id.rly_payment_paypal, null).get();
        click(p, R.id.activity_pay_comfirm);
        Intent pp = started(com.paypal.android.sdk.payments.PaymentActivity.class);
        Activity sdk = launch(com.paypal.android.sdk.payments.PaymentActivity.class, pp);
        // The PayPal SDK activity is launched from the pay screen's intent and its result handed
        // back; with nothing paid there, the pay screen moves to the order list and the order
        // stays at 0.
        shadowOf(p).receiveResult(pp, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        started(YourOrderActivity.class);
        assertEquals("0", orderStatus(lastOid()));
    }

    @Test
    public void webCardPageLeavesOrderPending() throws Exception {
        ActivityController<PayActivity> c = payWith(R.id.rly_payment_paypalcreditcard, null);
        click(c.get(), R.id.activity_pay_comfirm);
        BrowserActivity b = launch(BrowserActivity.class, started(BrowserActivity.class));
        run(1000);
        // The pay screen is stopped while the card page shows in the browser and restarted once
        // the browser closes, which sends the user to the order list.
        c.pause().stop();
        b.finish();
        c.restart().start().resume();
        started(YourOrderActivity.class);
        assertEquals("0", orderStatus(lastOid()));
    }

    @Test
    public void googlePlayAnswersUnpaid() throws Exception {
        PayActivity p = payWith(R.id.rly_payment_googlepay, null).get();
        click(p, R.id.activity_pay_comfirm);
        // Billing starts through an intent sender; sending it starts PurchaseActivity, whose
        // result is delivered under the request's own code.
        assertTrue(waitFor(() -> shadowOf(p).getLastIntentSenderRequest() != null, 10000));
        ShadowActivity.IntentSenderRequest buy = shadowOf(p).getLastIntentSenderRequest();
        buy.send();
        Activity store = launch(PurchaseActivity.class, started(PurchaseActivity.class));
        shadowOf(p).callOnActivityResult(buy.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        started(YourOrderActivity.class);
        assertEquals("0", orderStatus(lastOid()));
    }

    @Test
    public void googlePlayPaidShowsPaidOrder() throws Exception {
        PaidStore store = new PaidStore(null);
        choosePayment(R.id.rly_payment_googlepay, null);
        // Set after choosePayment and before the pay screen launches, so the pay screen holds the
        // key of the same store that signs the purchase data below.
        StaticDeclare.GOOGLE_INIT_KEY = store.publicKey();
        PayActivity p = launch(PayActivity.class, started(PayActivity.class));
        assertTrue(visible(p, R.id.activity_pay_content_layout));
        click(p, R.id.activity_pay_comfirm);
        // The store records what the pay screen asks it to buy; the first recorded purchase data
        // is signed and returned as an OK result with RESPONSE_CODE 0 under request code 10001.
        assertTrue(waitFor(() -> !store.asked.isEmpty(), 10000));
        String data = store.asked.get(0);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", store.sign(data));
        shadowOf(p).callOnActivityResult(10001, Activity.RESULT_OK, result);
        // The accepted purchase opens the order's details, which show it paid.
        OrderDetailsActivity od = launch(OrderDetailsActivity.class, started(OrderDetailsActivity.class));
        assertTrue(waitFor(() -> text(od, R.id.tv_orderdetails_msg1).startsWith("Paid: "), 10000));
        assertEquals("Payment successful...", text(od, R.id.tv_orderdetails_top_isother));
    }

    @Test
    public void indexRetriesPendingPurchase() throws Exception {
        // orders(1) supplies one order; its product name is the package name, _price and the
        // order's price total.
        JSONObject order = orders(1).get(0);
        String oid = order.getString("oid");
        String sku = app().getPackageName() + "_price" + call(l -> CerseApi.orderDetails(oid, l)).getString("price_total");
        // PaidStore reports that a pending purchase for this order was sent, after which the
        // server shows the order at status 1.
        assertTrue(PaidStore.pendingPurchaseSent(order, sku));
        assertEquals("1", orderStatus(oid));
    }

    @Test
    public void loginResultOnPayScreenReachesBase() throws Exception {
        // A pay screen is created and destroyed once before the one under test.
        Robolectric.buildActivity(PayActivity.class, new Intent(app(), PayActivity.class)).setup().destroy();
        PayActivity p = payWith(R.id.rly_payment_creditcard, null).get();
        // A cancelled result under request code 64206 must be handled without closing the pay
        // screen.
        shadowOf(p).callOnActivityResult(64206, Activity.RESULT_CANCELED, new Intent());
        assertFalse(p.isFinishing());
    }
}
