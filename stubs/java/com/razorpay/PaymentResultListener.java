package com.razorpay;

/** Stand-in for Razorpay Checkout's result callback (the payment service cannot be had here): the activity that opens the checkout hears how it ended. */
public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String description);
}
