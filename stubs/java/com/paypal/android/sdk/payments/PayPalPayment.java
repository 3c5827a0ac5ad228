// Stand-in for the PayPal SDK (a billing service that can't be had here): a payment to ask for.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PayPalPayment implements Serializable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        return this;
    }
}
