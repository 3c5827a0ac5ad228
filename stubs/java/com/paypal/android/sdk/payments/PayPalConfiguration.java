// Stand-in for the PayPal SDK (a billing service that can't be had here): payment settings.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public final class PayPalConfiguration implements Serializable {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public PayPalConfiguration environment(String environment) {
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        return this;
    }
}
