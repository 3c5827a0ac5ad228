/*
 * Robolectric tests drive the product page and the cart screen as a user would, then check the
 * views, the local CartDBService table and the cart the server holds. Before each test
 * StaticDeclare's cache is cleared; a test signs up when it needs a user, opens products through a
 * focus list, and adds, edits, deletes or checks out cart rows. openProduct, addToCart and
 * deleteRow turn one user action into clicks, touches and waits. payOneOrder places and pays one
 * order through CerseApi and PaidStore so a test can act as a returning buyer. Helpers such as
 * launch, waitFor, run, nextStarted and text are inherited from AppTestBase.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;

import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.activity.EditAddressActivity;
import io.influx.proxima.activity.FocusListActivity;
import io.influx.proxima.activity.PayActivity;
import io.influx.proxima.activity.ProductsActivity;
import io.influx.proxima.activity.ShowPhotosActivity;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.view.CommonDialog;
import io.influx.proxima.view.photoview.PhotoView;

public class CartTest extends AppTestBase {

    @Before
    public void freshSession() {
        // Static state in StaticDeclare outlives a single test, so it is reset before each one.
        StaticDeclare.clearCache();
    }

    /** Opens the first product of a focus list of these ids, as a user taps it. */
    private static ProductsActivity openProduct(String ids) {
        // The IDS extra picks which products the list shows; the test then taps the first row's
        // button as a user would.
        FocusListActivity list = launch(FocusListActivity.class,
                new Intent(app(), FocusListActivity.class).putExtra("IDS", ids));
        // Rows fill in asynchronously, so the button exists only once the list has loaded; 10 s is
        // the most that is waited.
        assertTrue(waitFor(() -> list.findViewById(R.id.rl_item_btn1) != null, 10000));
        list.findViewById(R.id.rl_item_btn1).performClick();
        // The tap only produces an intent; launch builds ProductsActivity from the one nextStarted
        // returns within 5 s.
        ProductsActivity p = launch(ProductsActivity.class, nextStarted(5000));
        // Both the product name and StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING must be
        // set, because the buy-now tests depend on the first-time-shopping check having finished.
        assertTrue(waitFor(() -> text(p, R.id.tv_products_name_2).length() > 0 && StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING, 10000));
        return p;
    }

    private static void addToCart(ProductsActivity p) {
        p.findViewById(R.id.tv_products_add).performClick();
        // Waits 1.5 s, the time in which the flying photo view is added and removed again (see
        // addToCartFliesThePhotoAndMarksTheCart).
        run(1500);
    }

    @Test
    public void productShowsDetailAndZoomsPhotos() throws Exception {
        signUp();
        ProductsActivity p = openProduct("1");
        // Product 1 sells at $19.99 against $29.99, a $10.00 cut that the page shows as 33%Off
        // (10.00 / 29.99 ≈ 0.333).
        assertEquals("Pocket Bluetooth Speaker", text(p, R.id.tv_products_name_2));
        assertEquals("$19.99", text(p, R.id.tv_products_nowprice_2));
        assertEquals("$29.99", text(p, R.id.tv_products_price_2));
        assertEquals("33%Off", text(p, R.id.tv_products_discount_2));
        WebView wv = p.findViewById(R.id.wv_products_des);
        // The description is loaded as HTML into the WebView, so the shadow's last
        // loadDataWithBaseURL call is inspected instead of rendered text.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Shipping: $3.00"));

        p.findViewById(R.id.iv_item_products_viewpager).performClick();
        Intent photos = nextStarted(2000);
        // Tapping the pager image starts the photo viewer with the product's two photos in the
        // list extra.
        assertEquals(2, photos.getStringArrayExtra("list").length);
        ShowPhotosActivity show = launch(ShowPhotosActivity.class, photos);
        // The counter reads position over count, 1/2 for the first of two photos.
        assertEquals("1/2", text(show, R.id.num));
        ViewGroup pager = show.findViewById(R.id.pager);
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        // The scale is read only after the drawable is set and the view has a width, so the
        // starting value is that of the shown image.
        assertTrue(waitFor(() -> photo.getDrawable() != null && photo.getWidth() > 0, 10000));
        float before = scale(photo);
        // Two 50 ms taps at the same point, 150 ms apart, form a double tap, which the test
        // expects to zoom the photo to 2.5 times its starting scale.
        long t = SystemClock.uptimeMillis();
        touch(photo, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(photo, t + 50, MotionEvent.ACTION_UP, 50, 50);
        touch(photo, t + 150, MotionEvent.ACTION_DOWN, 50, 50);
        touch(photo, t + 200, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(before * 2.5f, scale(photo), 0.01f);
    }

    /**
     * Returns the horizontal scale of the view's image matrix; comparing two readings gives the
     * zoom a gesture applied.
     */
    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void addToCartFliesThePhotoAndMarksTheCart() throws Exception {
        signUp();
        ProductsActivity p = openProduct("2");
        ViewGroup root = p.findViewById(R.id.activity_products_id);
        int children = root.getChildCount();
        // Clicking add inserts one view into the page root, the photo that flies to the cart;
        // after 1.5 s it is gone and the child count is back to its earlier value.
        p.findViewById(R.id.tv_products_add).performClick();
        assertEquals(children + 1, root.getChildCount());
        run(1500);
        assertEquals(children, root.getChildCount());
        // The red dot on the title bar marks that the cart now holds something.
        assertEquals(View.VISIBLE, p.findViewById(R.id.view_title_reddot).getVisibility());
        addToCart(p);
        // The amount is 2: one from the click above and one from addToCart.
        assertEquals("2", new CartDBService(p).queryCart("2").get(0).getAmount());
    }

    @Test
    public void buyNowSendsFirstTimeBuyerToAddress() throws Exception {
        signUp();
        ProductsActivity p = openProduct("3");
        p.findViewById(R.id.tv_products_direct).performClick();
        Intent next = nextStarted(2000);
        assertEquals(EditAddressActivity.class.getName(), next.getComponent().getClassName());
        // A user who has never paid an order is sent to enter an address, with the first-time flag
        // set.
        assertTrue(next.getBooleanExtra("edit_address_first_time_shopping_name", false));
    }

    @Test
    public void buyNowSendsReturningBuyerToPayment() throws Exception {
        signUp();
        // payOneOrder makes the user a returning buyer, so buy now skips the address and goes
        // straight to payment with product 3 in the list extra.
        payOneOrder();
        ProductsActivity p = openProduct("3");
        p.findViewById(R.id.tv_products_direct).performClick();
        Intent next = nextStarted(2000);
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("list").contains("Wireless Earbuds"));
    }

    @Test
    public void cartEditsDeletesSyncsAndChecksOut() throws Exception {
        signUp();
        addToCart(openProduct("1"));
        ProductsActivity p = openProduct("2");
        addToCart(p);
        p.findViewById(R.id.ibtn_titlebar_rightmenu).performClick();
        // Built through a controller rather than launch so the test can later pause, stop and
        // resume this same cart screen.
        ActivityController<YourCartActivity> c = Robolectric.buildActivity(YourCartActivity.class, nextStarted(2000)).setup();
        YourCartActivity cart = c.get();
        // Cart rows come from an asynchronous load; 1 s lets them appear.
        run(1000);
        ViewGroup lv = cart.findViewById(R.id.lv_yourcart_info);
        assertEquals(2, lv.getChildCount());
        // Product 1 at $19.99 plus product 2 at $12.50 gives Total:$32.49.
        assertEquals("Total:$32.49", text(cart, R.id.activity_yourcart_total));

        // Row 0 is product 1; raising it to two pieces gives 2 × 19.99 + 12.50 = 52.48, with three
        // goods in all.
        lv.getChildAt(0).findViewById(R.id.tv_add_click).performClick();
        assertEquals("2", text(lv.getChildAt(0), R.id.tv_num));
        assertEquals("Total:$52.48", text(cart, R.id.activity_yourcart_total));
        assertEquals("(3)Goods", text(cart, R.id.activity_yourcart_total_goods));

        // Deleting row 1 removes product 2, leaving 2 × 19.99 = 39.98.
        deleteRow(cart, lv, 1);
        assertEquals(1, lv.getChildCount());
        assertEquals("Total:$39.98", text(cart, R.id.activity_yourcart_total));

        // The cart screen is left by its back button and stopped before the server's cart is read
        // back below.
        cart.findViewById(R.id.ibtn_titlebar_leftmenu).performClick();
        c.pause().stop();
        // A one-element array lets the anonymous listener hand the response out, since it can only
        // capture effectively final locals.
        final String[] held = new String[1];
        run(1000);
        CerseApi.syncCart(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                held[0] = result;
            }
        });
        assertTrue(waitFor(() -> held[0] != null, 5000));
        // The server's cart holds only product 1 with amount 2, so both the increment and the
        // deletion reached it.
        assertEquals("[{\"pid\":\"1\",\"amount\":\"2\"}]", new JSONObject(held[0]).getJSONArray("ITEMS").toString());

        // Back in the foreground, checkout still sends this user, who has no paid order, to the
        // address screen.
        c.start().resume();
        cart.findViewById(R.id.btn_yourcart_checkout).performClick();
        assertEquals(EditAddressActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
    }

    /** Swipes row i of the cart list open, taps its delete button and confirms. */
    private static void deleteRow(YourCartActivity cart, ViewGroup lv, int i) {
        View row = lv.getChildAt(i);
        // Gestures go to the list itself; y is the vertical middle of row i so the swipe stays on
        // that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(lv, t, MotionEvent.ACTION_DOWN, 400, y);
        // From x=400 the pointer moves left in 40 px steps, 380 down to 100, one move every 20 ms,
        // a swipe long enough to open the row.
        for (int x = 380; x >= 100; x -= 40) touch(lv, t += 20, MotionEvent.ACTION_MOVE, x, y);
        touch(lv, t + 20, MotionEvent.ACTION_UP, 100, y);
        // Lets the row finish opening before its delete button is tapped.
        run(500);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        run(300);
        // The delete tap shows a CommonDialog, found by its tag; its right button confirms.
        DialogFragment confirm = (DialogFragment) cart.getSupportFragmentManager().findFragmentByTag(CommonDialog.tag);
        confirm.getView().findViewById(R.id.view_common_dialog_right_btn_tv).performClick();
        run(300);
    }

    @Test
    public void deletingTheOnlySelectedRowStopsCheckout() {
        CartDBService db = new CartDBService(app());
        // Rows go straight into the local table, so this test needs no user or product page.
        db.syncInsertCart("1", "1");
        db.syncInsertCart("2", "1");
        YourCartActivity cart = launch(YourCartActivity.class, new Intent(app(), YourCartActivity.class));
        run(1000);
        ViewGroup lv = cart.findViewById(R.id.lv_yourcart_info);
        // Deselecting row 0 leaves row 1 as the only selected row, so deleting it leaves nothing
        // selected and checkout must be disabled.
        lv.getChildAt(0).findViewById(R.id.iv_yourcart_info_select).performClick();
        deleteRow(cart, lv, 1);
        assertEquals(1, lv.getChildCount());
        assertFalse(cart.findViewById(R.id.btn_yourcart_checkout).isEnabled());
    }

    @Test
    public void amountStopsAtOneAndOnlySelectedRowsCount() throws Exception {
        signUp();
        ProductsActivity p = openProduct("2");
        addToCart(p);
        p.findViewById(R.id.ibtn_titlebar_rightmenu).performClick();
        YourCartActivity cart = launch(YourCartActivity.class, nextStarted(2000));
        View row = ((ViewGroup) cart.findViewById(R.id.lv_yourcart_info)).getChildAt(0);
        // One add and two reduces go 1 → 2 → 1 → 1: the amount never drops below 1.
        row.findViewById(R.id.tv_add_click).performClick();
        row.findViewById(R.id.tv_reduce_click).performClick();
        row.findViewById(R.id.tv_reduce_click).performClick();
        assertEquals("1", text(row, R.id.tv_num));
        // One piece of product 2; the total prints as 12.5, without a trailing zero.
        assertEquals("Total:$12.5", text(cart, R.id.activity_yourcart_total));
        // Deselecting the only row drops the total to $0.0 and disables checkout.
        row.findViewById(R.id.iv_yourcart_info_select).performClick();
        assertEquals("Total:$0.0", text(cart, R.id.activity_yourcart_total));
        assertTrue(!cart.findViewById(R.id.btn_yourcart_checkout).isEnabled());
    }

    @Test
    public void returningBuyerChecksOutAndTheCartLeavesNoCursorOpen() throws Exception {
        signUp();
        payOneOrder();
        ProductsActivity p = openProduct("1");
        addToCart(p);
        p.findViewById(R.id.ibtn_titlebar_rightmenu).performClick();
        YourCartActivity cart = launch(YourCartActivity.class, nextStarted(2000));
        // As a returning buyer, checkout leads to the pay screen.
        cart.findViewById(R.id.btn_yourcart_checkout).performClick();
        PayActivity pay = launch(PayActivity.class, started(PayActivity.class));
        assertTrue(waitFor(() -> pay.findViewById(R.id.activity_pay_content_layout).getVisibility() == View.VISIBLE, 10000));
        // CloseGuard records resources released without being closed; none may come from
        // CartDBService.query, so every cart cursor must be closed by this point.
        assertEquals(0, ShadowCloseGuard.getErrors().stream()
                .filter(t -> Arrays.toString(t.getStackTrace()).contains("CartDBService.query")).count());
    }

    @Test
    public void checkoutLoggedOutAsksToLogIn() {
        // No signUp here: the user is logged out.
        new CartDBService(app()).syncInsertCart("4", "1");
        YourCartActivity cart = launch(YourCartActivity.class, new Intent(app(), YourCartActivity.class));
        cart.findViewById(R.id.btn_yourcart_checkout).performClick();
        // The window dims to alpha 0.2 while the login prompt shows, and no screen is started
        // within 0.5 s.
        assertEquals(0.2f, cart.getWindow().getAttributes().alpha, 0.001f);
        assertEquals(null, nextStarted(500));
    }

    @Test
    public void emptyCartShowsEmptyView() {
        YourCartActivity cart = launch(YourCartActivity.class, new Intent(app(), YourCartActivity.class));
        // With no rows the empty view replaces the checkout bar, and tapping it closes the cart.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.rl_cart_empty_view).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.rly_yourcart_checkout).getVisibility());
        cart.findViewById(R.id.rl_cart_empty_view).performClick();
        assertTrue(cart.isFinishing());
    }

    /** Plays the billing side in the test: the user places one order and it is paid through the store callback. */
    private static void payOneOrder() throws Exception {
        saveAddress();
        // Confirms an order for one piece of product 2; the response gives the order id and the
        // trade number.
        JSONObject o = call(l -> CerseApi.confirm("[{\"pid\":\"2\",\"amount\":\"1\"}]", l));
        String oid = o.getString("oid"), tno = o.getString("trade_no");
        // The order's price total forms the product name sent to PaidStore.purchase below.
        String total = call(l -> CerseApi.orderDetails(oid, l)).getString("price_total");
        // The purchase payload joins trade number and order id with --influx--, and the result is
        // Base64 encoded without line breaks so it travels as one string.
        String receipt = Base64.encodeToString(PaidStore.purchase("p_price" + total, tno + "--influx--" + oid).getBytes("UTF-8"), Base64.NO_WRAP);
        // Paying with this receipt leaves the user with a paid order, which the returning-buyer
        // tests rely on.
        call(l -> CerseApi.payPurchase("s", receipt, "IAP", tno, oid, l));
    }
}
