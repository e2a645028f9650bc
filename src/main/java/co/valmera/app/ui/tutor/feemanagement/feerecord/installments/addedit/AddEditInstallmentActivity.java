/*
 * Edits an instalment's amount, due date and remarks and returns it to the caller. With no
 * instalment extra it runs in add mode and creates one only on save; otherwise it prefills the
 * fields and changes that same object. A text watcher recomputes the taxed total on every amount
 * change. Save checks the amount and due date before writing the result and finishing.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.constants.TaxType;
import co.valmera.gca.R;

/**
 * Adds an instalment to a fee record, or edits one ("param_instalment" at "param_list_pos"): its amount (shown with its
 * tax), due date and remarks. Answers 3630 (added) or 3631 (edited) with the instalment.
 */
public class AddEditInstallmentActivity extends BaseActivity {
    private FeeRecordInstalment instalment;
    /**
     * Null when the extra is absent; showTotal then falls back to no tax.
     */
    private TaxType taxType;
    private float taxValue;
    private EditText etAmount, etRemarks;
    private TextView tvDueDate, tvTotal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_installment);
        instalment = getIntent().getParcelableExtra("param_instalment");
        taxType = (TaxType) getIntent().getSerializableExtra("param_tax_type");
        // Defaults to zero when the caller passed no tax amount.
        taxValue = getIntent().getFloatExtra("param_tax_amount", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(instalment == null ? "Add Instalment" : "Edit Instalment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etAmount = findViewById(R.id.et_amount);
        etRemarks = findViewById(R.id.et_remarks);
        tvDueDate = findViewById(R.id.tv_due_date);
        tvTotal = findViewById(R.id.tv_total_amount);
        if (instalment != null) {
            // Prefilled with two decimals, so 1500 shows as 1500.00.
            etAmount.setText(String.format(Locale.ENGLISH, "%.2f", instalment.getDiscountedAmount()));
            tvDueDate.setText(instalment.getDueDate());
            etRemarks.setText(instalment.getRemarks());
        }
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTotal();
            }
        });
        // Called once here because setText above ran before the watcher was added, so the
        // prefilled total would otherwise not show.
        showTotal();
        tvDueDate.setOnClickListener(v -> pickDueDate());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void showTotal() {
        // Empty or unparseable text counts as zero, so the total reads 0.00 instead of failing.
        double amount = TextUtils.isEmpty(etAmount.getText()) ? 0 : parseAmount();
        int type = taxType == null ? TaxType.NO_TAX.getValue() : taxType.getValue();
        tvTotal.setText(String.format(Locale.ENGLISH, "Total %s%.2f", getString(R.string.rupee_symbol), DateUtils2.calculateAmountWithTax(amount, type, taxValue)));
    }

    private double parseAmount() {
        try {
            return Double.parseDouble(etAmount.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void pickDueDate() {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener((year, month, day) -> {
            Calendar date = Calendar.getInstance();
            date.set(year, month, day);
            // The due date is kept as yyyy-MM-dd text, and save stores that same text.
            tvDueDate.setText(DateUtils2.formatDate(date.getTime(), "yyyy-MM-dd"));
        });
        fragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    private void save() {
        // Rejects amounts below 1. Both "0.5" and text that won't parse (read as 0) fail here.
        if (TextUtils.isEmpty(etAmount.getText()) || parseAmount() < 1) {
            showError("Check fee amount!!");
            return;
        }
        if (TextUtils.isEmpty(tvDueDate.getText())) {
            showError("Select due date!!");
            return;
        }
        // Add mode depends on whether an instalment came in. A new one gets the EZ EMI flag from
        // the intent, NO by default.
        boolean added = instalment == null;
        if (added) {
            instalment = new FeeRecordInstalment();
            instalment.setEzEMIActive(getIntent().getIntExtra("PARAM_IS_EZ_EMI_AVAILABLE", Analytics.YesNo.NO.getValue()));
        }
        // This parse cannot throw, because the check above already parsed the same text to a value
        // of at least 1.
        instalment.setDiscountedAmount(Double.parseDouble(etAmount.getText().toString()));
        instalment.setDueDate(tvDueDate.getText().toString());
        instalment.setRemarks(etRemarks.getText().toString());
        // The result code tells the caller whether to insert or replace. The list position is
        // echoed back, 0 when none was given.
        setResult(added ? 3630 : 3631, new Intent().putExtra("param_instalment", instalment)
                .putExtra("param_list_pos", getIntent().getIntExtra("param_list_pos", 0)));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
