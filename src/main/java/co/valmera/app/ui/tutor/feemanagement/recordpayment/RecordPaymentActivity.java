/*
 * Shows the instalment with its tax-inclusive amount. On the record tap it asks PayFeePresenter to
 * mark that single transaction paid with the chosen mode and trimmed remarks. The presenter
 * answers through onFeesPaid, which confirms, sets RESULT_OK and closes the screen.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Collections;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.payfee.PayFeePresenter;
import co.valmera.app.ui.student.payfee.PayFeeView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.gca.R;

/** A tutor records that an instalment (param_fee_transaction) was paid in cash or by card; answers RESULT_OK once kept. */
public class RecordPaymentActivity extends BaseActivity implements PayFeeView {

    @Inject
    public PayFeePresenter<PayFeeView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_payment);
        // Injection must come before setView, which uses the injected presenter.
        activityComponent.inject(this);
        presenter.setView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Record Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must pass this extra; its fields are read straight away.
        FeeTransaction transaction = getIntent().getParcelableExtra("param_fee_transaction");
        // The amount shown is the discounted amount with the transaction's own tax type and value
        // applied.
        double amount = DateUtils2.calculateAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        ((TextView) findViewById(R.id.tv_installment)).setText(String.format(Locale.ENGLISH, "%s Installment - %d: %s%.2f",
                transaction.getTransactionName(), transaction.getInstalmentNumber(), getString(R.string.rupee_symbol), amount));
        RadioGroup mode = findViewById(R.id.radio_group);
        EditText remarks = findViewById(R.id.et_remarks);
        // Records card only when the card button is checked; any other state, including nothing
        // checked, records cash. markPaid receives a one-item list and null as its third argument.
        findViewById(R.id.btn_record).setOnClickListener(v -> presenter.markPaid(Collections.singletonList(transaction),
                (mode.getCheckedRadioButtonId() == R.id.radio_btn_card ? Analytics.PaymentMode.CARD : Analytics.PaymentMode.CASH).getValue(),
                null, remarks.getText().toString().trim()));
    }

    @Override
    public void onFeesPaid() {
        showToast("Payment recorded");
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
        // Ends the presenter's link to this screen before it is destroyed.
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
