package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.influx.proxima.activity.EditAddressActivity;
import io.influx.proxima.activity.EditPaymentActivity;
import io.influx.proxima.activity.PayActivity;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;

public class CheckoutTest extends AppTestBase {

    /** Puts products 1 and 2 of the seed into the cart, as adding them to the cart does. */
    private static void fillCart() {
        CartDBService db = new CartDBService(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"1", "2"}) {
            IndexProducts p = new IndexProducts();
            p.setId(id);
            p.setName("P" + id);
            p.setPrice("1.00");
            p.setShipping_base("1.00");
            p.setShipping_plus("0.50");
            db.insertCart(p);
        }
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toastShows(Activity a, String text) {
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        return waitFor(() -> {
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                TextView tv = v.findViewById(R.id.toast_view_tv);
                if (tv != null && tv.getText().toString().equals(text)) return true;
            }
            return false;
        }, 10000);
    }

    private static Intent started(Class<?> cls) {
        Intent next = nextStarted(10000);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void cardPaymentFromCart() throws Exception {
        signUp();
        fillCart();
        YourCartActivity cart = launch(YourCartActivity.class, new Intent(RuntimeEnvironment.getApplication(), YourCartActivity.class));
        run(2000);
        click(cart, R.id.btn_yourcart_checkout);
        EditAddressActivity addr = launch(EditAddressActivity.class, started(EditAddressActivity.class));
        assertTrue(waitFor(() -> addr.findViewById(R.id.activity_edit_address_content_layout).getVisibility() == View.VISIBLE, 10000));
        type(addr, R.id.activity_edit_address_edit_first_name, "Ann");
        type(addr, R.id.activity_edit_address_edit_last_name, "Lee");
        type(addr, R.id.activity_edit_address_edit_address, "1 Main St");
        type(addr, R.id.activity_edit_address_edit_city, "Austin");
        addr.findViewById(R.id.activity_edit_address_edit_tv_country).performClick();
        type(addr, R.id.activity_edit_address_edit_tv_state, "Texas");
        type(addr, R.id.activity_edit_address_edit_phone, "5551234");
        type(addr, R.id.activity_edit_address_edit_email, "ann@example.test");
        click(addr, R.id.activity_edit_address_edit_bt);
        assertTrue(toastShows(addr, "Please fill Country and save address information"));
        type(addr, R.id.activity_edit_address_edit_tv_country, "United States");
        type(addr, R.id.activity_edit_address_edit_zip_coede, "73301");
        click(addr, R.id.activity_edit_address_edit_bt);
        EditPaymentActivity pay = launch(EditPaymentActivity.class, started(EditPaymentActivity.class));
        assertTrue(waitFor(() -> pay.findViewById(R.id.rly_payment_confirm).getVisibility() == View.VISIBLE, 10000));
        type(pay, R.id.et_payment_cc_cardnum, "4111111111111111");
        type(pay, R.id.et_payment_cc_sccode, "123");
        click(pay, R.id.tv_payment_cc_action);
        click(pay, R.id.tv_payment_confirm);
        PayActivity p = launch(PayActivity.class, started(PayActivity.class));
        assertTrue(waitFor(() -> p.findViewById(R.id.activity_pay_content_layout).getVisibility() == View.VISIBLE, 10000));
        System.out.println("TOTAL " + text(p, R.id.activity_pay_footer_total_value));
        click(p, R.id.activity_pay_comfirm);
        assertTrue(toastShows(p, "x"));
    }
}
