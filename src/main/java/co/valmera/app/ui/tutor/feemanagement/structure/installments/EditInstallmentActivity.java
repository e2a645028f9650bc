/*
 * Lets the user edit one instalment of a fee structure and returns it to the caller. onCreate
 * reads the instalment, its index, the tax type and rate, and the EzCred flag from the intent,
 * then binds and fills the views; without the four required extras it shows an error and finishes.
 * Edits to the fee field recompute tax and total through updateTaxAndTotal, and a bottom sheet
 * picks when the instalment falls due. Saving validates input, writes amount and trigger value
 * into the same instalment object, and returns it with its index as the activity result.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.utils.constants.InstalmentTrigger;
import co.valmera.app.utils.constants.TaxType;
import co.valmera.app.utils.constants.YesNo;

public class EditInstallmentActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.et_fee_amount)
    public EditText et_fee_amount;
    @BindView(R.id.tv_tax_amount_label)
    public TextView tv_tax_amount_label;
    @BindView(R.id.tv_tax_amount)
    public TextView tv_tax_amount;
    @BindView(R.id.tv_trigger_date)
    public TextView tv_trigger_date;
    @BindView(R.id.et_num_days_months)
    public EditText et_num_days_months;
    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.tv_no_of_days_months)
    public TextView tv_no_of_days_months;
    @BindView(R.id.ll_no_of_days_months)
    public LinearLayout ll_no_of_days_months;

    /**
     * Built in setupTriggerDateDialog, and stays null when onCreate finishes early.
     */
    public BottomSheetDialog triggerDateDialog;
    /**
     * Edited in place: the dialog sets its trigger, and saveInstallment sets its amount and
     * trigger value.
     */
    public StructureInstalment installment;

    /**
     * A value matching no TaxType case leaves the tax and total views unchanged.
     */
    public int taxType;
    public float taxValue;
    /**
     * installmentIndex goes back unchanged in the result intent; ezEmiAllowed falls back to NO
     * when the caller omits it.
     */
    public int installmentIndex, ezEmiAllowed = YesNo.NO.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_installment);
         // The EzCred flag is optional, but these four extras must all be present, so the getters'
         // defaults never apply to them.
         if (getIntent().hasExtra("PARAM_INDEX") &&
                getIntent().hasExtra("PARAM_INSTALLMENT") &&
                getIntent().hasExtra("PARAM_TAX_TYPE") &&
                getIntent().hasExtra("PARAM_TAX_VALUE")) {

            taxType = getIntent().getIntExtra("PARAM_TAX_TYPE",-1);
            taxValue = getIntent().getFloatExtra("PARAM_TAX_VALUE",0);
            installmentIndex = getIntent().getIntExtra("PARAM_INDEX",-1);
            installment = getIntent().getParcelableExtra("PARAM_INSTALLMENT");
            ezEmiAllowed = getIntent().getIntExtra("PARAM_EZ_EMI_ALLOWED",YesNo.NO.getValue());

            // Views must be bound before populateViews touches them, so both run only in this
            // branch.
            bindViews();
            populateViews();
        } else {
            showError("Error displaying data!!");
            finish();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);

        MenuItem item = menu.findItem(R.id.option_1);
        item.setTitle("Save");

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.option_1) {
            saveInstallment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.ll_trigger_date)
    public void onTriggerDateClicked() {
        if (triggerDateDialog != null) {
            triggerDateDialog.show();
        }
    }

    /**
     * Validates before touching installment, so a rejected save leaves the object unchanged and
     * the screen open. Example: "0.5" parses to 0.5, which is below 1, and is refused.
     */
    public final void saveInstallment() {

        if (TextUtils.isEmpty(et_num_days_months.getText().toString())) {
            showMessage("Check No of days/months!!");
            return;
        }

        // "." is tested on its own because Double.parseDouble(".") throws instead of returning a
        // number.
        if (TextUtils.isEmpty(et_fee_amount.getText().toString()) || et_fee_amount.getText().toString().equals(".") ||
                Double.parseDouble(et_fee_amount.getText().toString()) < 1) {
            showMessage("Check fee amount!!");
            return;
        }

        // EzCred EMI is only offered above a minimum fee
        if(ezEmiAllowed == 1){
            // With EzCred allowed the fee must reach 15000: an amount of 12000 stops here with a
            // message, and 15000 passes.
            String fnlAmt = et_fee_amount.getText().toString();
            if (TextUtils.isEmpty(fnlAmt) || Float.parseFloat(fnlAmt) < 15000) {
                showMessage("EzCred not applicable for fees less than 15,000/-");
                return;
            }
        }


        installment.setAmount(Double.parseDouble(et_fee_amount.getText().toString()));
        // parseInt accepts only whole-number text for the day or month count.
        installment.setTriggerValue(Integer.parseInt(et_num_days_months.getText().toString()));

        setResult(Activity.RESULT_OK, new Intent().putExtra("PARAM_INDEX",installmentIndex)
                .putExtra("PARAM_INSTALLMENT",installment));
        finish();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    public final void bindViews() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
    }

    /**
     * The action bar exists only after setSupportActionBar, so the title and up arrow come
     * afterwards; the up arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Instalment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupTriggerDateDialog() {

        triggerDateDialog = new BottomSheetDialog(this);
        View viewSheet = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_trigger_date, null);
        RadioGroup rgTriggerDate = viewSheet.findViewById(R.id.radio_group_trigger_date);
        RadioButton rbDOJ = viewSheet.findViewById(R.id.radio_btn_doj);
        RadioButton rbMOJ = viewSheet.findViewById(R.id.radio_btn_doj_months);
        RadioButton rbDOJ_days = viewSheet.findViewById(R.id.radio_btn_doj_days);

        rbDOJ.setText(InstalmentTrigger.DATE_OF_JOINING.getName());
        rbMOJ.setText(InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getName());
        rbDOJ_days.setText(InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ.getName());

        // Each choice records its trigger on installment and copies its label into
        // tv_trigger_date. Joining date forces the count to "0" and hides the count row, while the
        // month and day choices enable and show it. The sheet closes after any change.
        rgTriggerDate.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_doj:
                    tv_trigger_date.setText(rbDOJ.getText());
                    installment.setTrigger(InstalmentTrigger.DATE_OF_JOINING.getValue());
                    et_num_days_months.setText("0");
                    et_num_days_months.setEnabled(false);
                    ll_no_of_days_months.setVisibility(View.GONE);
                    tv_no_of_days_months.setVisibility(View.GONE);

                    break;

                case R.id.radio_btn_doj_months:
                    tv_trigger_date.setText(rbMOJ.getText());
                    installment.setTrigger(InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
                    et_num_days_months.setEnabled(true);
                    ll_no_of_days_months.setVisibility(View.VISIBLE);
                    tv_no_of_days_months.setVisibility(View.VISIBLE);

                    break;

                case R.id.radio_btn_doj_days:
                    tv_trigger_date.setText(rbDOJ_days.getText());
                    installment.setTrigger(InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ.getValue());
                    et_num_days_months.setEnabled(true);
                    ll_no_of_days_months.setVisibility(View.VISIBLE);
                    tv_no_of_days_months.setVisibility(View.VISIBLE);

                    break;

                default:
                    break;
            }
            triggerDateDialog.dismiss();
        });

        // Checking a button here fires the listener above, so the label and trigger are filled in
        // before the sheet is shown. A trigger matching none of the three leaves nothing checked.
        if (installment.getTrigger().equals(InstalmentTrigger.DATE_OF_JOINING.getValue())) {
            rbDOJ.setChecked(true);
        } else if (installment.getTrigger().equals(InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getValue())) {
            rbMOJ.setChecked(true);
        } else if (installment.getTrigger().equals(InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ.getValue())) {
            rbDOJ_days.setChecked(true);
        }

        TextView tvCancel = viewSheet.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener((v) -> {
            triggerDateDialog.dismiss();
        });
        triggerDateDialog.setContentView(viewSheet);
    }

    public final void populateViews() {
        // The order matters: the dialog setup can write "0" into the count field, and the setText
        // below then replaces it with the stored trigger value.
        setupToolbar();
        setupTriggerDateDialog();

        // Uses two decimals in English format, so 1500 shows as "1500.00" whatever the device
        // locale.
        et_fee_amount.setText(String.format(Locale.ENGLISH ,"%.2f" ,installment.getAmount()));
        et_num_days_months.setText(String.valueOf(installment.getTriggerValue()));

        updateTaxAndTotal(installment.getAmount());

        // The watcher is added after the initial setText calls, so they don't fire it.
        et_fee_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // An emptied field keeps the last tax and total rather than showing zero.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }

                try {
                    updateTaxAndTotal(Double.parseDouble(s.toString()));
                } catch (NumberFormatException e) {
                    // Partial input such as "." keeps the last tax and total on screen.
                }
            }
        });
    }

    /**
     * A null amount changes nothing; otherwise taxType alone picks which label, tax text and total
     * are shown.
     */
    public final void updateTaxAndTotal(Double amount) {
        if (amount == null) return;
        if (taxType == TaxType.NO_TAX.getValue()) {
            tv_tax_amount.setText("0");
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount));
            tv_tax_amount_label.setText("Tax Amount");

        } else if (taxType == TaxType.FEES_INCLUDING_TAX.getValue()) {
            tv_tax_amount.setText("Taxes Included");
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount));
            tv_tax_amount_label.setText("Tax Amount (inc.)");

        } else if (taxType == TaxType.FEES_EXCLUDING_TAX.getValue()) {
            // taxValue is a percentage; the total adds the formatted tax amount back on
            tv_tax_amount.setText(String.format(Locale.ENGLISH, "%.2f", taxValue / 100 * amount));
            // The total reuses the rounded tax text: a taxValue of 18 on 1000 gives a tax of
            // "180.00" and a total of "1180.00".
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount + Float.valueOf(tv_tax_amount.getText().toString())));
            tv_tax_amount_label.setText("Tax Amount (exc.)");
        }
    }
}
