/*
 * Shows each instalment's tax-inclusive amount and their sum, then launches the checkout activity
 * for the total. When checkout returns OK with data, the presenter marks every listed instalment
 * paid with the returned payment id. onFeesPaid then closes the screen with RESULT_OK. A cancelled
 * or failed checkout only shows a toast and leaves the screen open.
 */
package co.valmera.app.ui.student.payfee;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.utils.DateUtils2;
import co.valmera.gca.R;

/**
 * A student or parent pays the instalments given (PARAM_TRANSACTIONS) on the checkout screen; only a completed
 * payment marks them paid, and the screen then answers RESULT_OK.
 */
public class PayFeeActivity extends BaseActivity implements PayFeeView {
    /**
     * The request code matched against results in onActivityResult.
     */
    private static final int REQUEST_CHECKOUT = 6010;

    @Inject
    public PayFeePresenter<PayFeeView> presenter;

    private ArrayList<FeeTransaction> transactions;
    /**
     * The sum of the tax-inclusive amounts, built once in onCreate; it is both the button label
     * and the amount charged.
     */
    private double total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee);
        activityComponent.inject(this);
        presenter.setView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pay Fees");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactions = getIntent().getParcelableArrayListExtra("PARAM_TRANSACTIONS");
        // With no instalments there is nothing to charge, so the screen closes before any text is
        // built.
        if (transactions == null || transactions.isEmpty()) {
            showToast("No instalment to pay");
            finish();
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (FeeTransaction transaction : transactions) {
            // Tax is applied to each instalment's discounted amount. Each line is shown to two
            // decimals, while the total adds up the unrounded values.
            double amount = DateUtils2.calculateAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
            total += amount;
            lines.append(String.format(Locale.ENGLISH, "%s Installment - %d: %s%.2f\n", transaction.getTransactionName(),
                    transaction.getInstalmentNumber(), getString(R.string.rupee_symbol), amount));
        }
        ((TextView) findViewById(R.id.tv_installments)).setText(lines.toString().trim());
        TextView pay = findViewById(R.id.btn_pay);
        pay.setText(String.format(Locale.ENGLISH, "Pay %s%.2f", getString(R.string.rupee_symbol), total));
        // Checkout receives the total in the smallest currency unit, so 1250.50 becomes 125050,
        // and receives the ids as one comma-separated string labelled transactionIds.
        pay.setOnClickListener(v -> startActivityForResult(new Intent(this, CommonOnlinePayActivity.class)
                .putExtra(CommonOnlinePayActivity.PARAM_AMOUNT, Math.round(total * 100))
                .putExtra(CommonOnlinePayActivity.PARAM_ID, ids())
                .putExtra(CommonOnlinePayActivity.PARAM_ID_LABEL, "transactionIds"), REQUEST_CHECKOUT));
    }

    private String ids() {
        StringBuilder ids = new StringBuilder();
        // A comma goes before every id except the first, so ids 4, 9 and 12 give "4,9,12".
        for (FeeTransaction transaction : transactions) ids.append(ids.length() == 0 ? "" : ",").append(transaction.getId());
        return ids.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request are left to the superclass alone.
        if (requestCode != REQUEST_CHECKOUT) return;
        // Both RESULT_OK and a data intent are required; the checkout's payment id extra is read
        // from that intent.
        if (resultCode == RESULT_OK && data != null)
            presenter.markPaid(transactions, "online", data.getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID), null);
        else
            showToast("Payment not completed");
    }

    @Override
    public void onFeesPaid() {
        showToast("Fees paid");
        // RESULT_OK is set only here, after the presenter has confirmed every update.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
