package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Razorpay Checkout (the payment service cannot be had here). {@link #open} takes no money: it answers
 * the opening activity, a {@link PaymentResultListener}, that the payment was not completed, unless a test has called
 * {@link #completeNextPaymentForTest(String)}, which lets the next opened checkout answer success with that id. No
 * option, extra or setting makes it succeed.
 */
public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    private static String nextPaymentId;

    /** Test-only: the next checkout opened answers success with this payment id (once). */
    public static synchronized void completeNextPaymentForTest(String paymentId) {
        nextPaymentId = paymentId;
    }

    private static synchronized String takeNextPaymentId() {
        String id = nextPaymentId;
        nextPaymentId = null;
        return id;
    }

    public void setImage(int drawable) {
    }

    public void setFullScreenDisable(boolean disable) {
    }

    public void open(Activity activity, JSONObject options) {
        String paymentId = takeNextPaymentId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(activity instanceof PaymentResultListener) || activity.isFinishing()) return;
            PaymentResultListener listener = (PaymentResultListener) activity;
            if (paymentId != null) listener.onPaymentSuccess(paymentId);
            else listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed");
        });
    }
}
