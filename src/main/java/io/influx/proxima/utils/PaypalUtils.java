/*
 * Builds a single PayPal SDK configuration for the production environment the first time init is
 * called, and starts PayPalService with it. Later calls return the cached configuration and ignore
 * their clientId argument.
 */
package io.influx.proxima.utils;

import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import io.influx.library.basic.BasicApplication;

public class PaypalUtils {

    /* - Set EVN - */
    /**
     * paypal运行环境
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;

    /**
     * Null until the first init, then kept for the life of the process.
     */
    private static PayPalConfiguration config;

    public static PayPalConfiguration init(String clientId) {
        if (config == null) {
            config = new PayPalConfiguration()
                    .environment(CONFIG_ENVIRONMENT)
                    .clientId(clientId);
            Intent intent = new Intent(BasicApplication.getInstance(), PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
            BasicApplication.getInstance().startService(intent);
        }
        return config;
    }

}
