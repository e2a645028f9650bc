package com.razorpay;

/** Stand-in for the Razorpay Checkout library's resource class: the app's own name, as the checkout shows it. */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = co.valmera.gca.R.string.app_name;

        private string() {
        }
    }
}
