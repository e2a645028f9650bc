/*
 * Lets a tutor create or edit a fee structure made of a template name, fee amount, instalment
 * count, tax treatment, auto-structure flag, batch list and an optional EzCred EMI opt-in. An
 * existing structure arrives through the "param_fee_structure" extra and fills the form. An
 * injected presenter supplies the tax value, fee settings, batch lists and EzCred status updates,
 * and reports back through the FeeStructureView callbacks. Batch choice round-trips through a
 * multi-select screen (request 1234). The validated form is packed into a new FeeStructure and
 * sent to the instalments screen (request 69), whose OK result is forwarded to this activity's
 * caller. Fields such as taxType, taxPercent, selectedBatches and ezEmiAvailable carry state
 * between these callbacks.
 */
package co.valmera.app.ui.tutor.feemanagement.structure;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.fees.structure.FeeStructurePresenter;
import co.valmera.app.ui.tutor.fees.structure.FeeStructureView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.constants.TaxType;
import co.valmera.app.utils.constants.InstalmentTrigger;

/**
 * Acts as the view for FeeStructurePresenter; the presenter is attached in initInjection and
 * detached in onDestroy.
 */
public class FeeStructureActivity extends BaseActivity implements FeeStructureView {

    /**
     * Filled by activityComponent.inject in initInjection and null before that, which is why
     * onDestroy checks it.
     */
    @Inject
    public FeeStructurePresenter<FeeStructureView> presenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.et_fee_amount)
    public EditText et_fee_amount;

    @BindView(R.id.et_num_installments)
    public EditText et_num_installments;

    @BindView(R.id.ll_batches)
    public View ll_batches;

    @BindView(R.id.tv_batches)
    public TextView tv_batches;

    @BindView(R.id.spinner_installment_number)
    public Spinner spinner_installment_number;

    @BindView(R.id.et_template_name)
    public EditText et_template_name;

    @BindView(R.id.btn_create_installments)
    public Button btn_create_installments;

    @BindView(R.id.sw_auto_fee_structure)
    public SwitchCompat sw_auto_fee_structure;

    @BindView(R.id.tv_installment_number_label)
    public TextView tv_installment_number_label;

    @BindView(R.id.ll_tax_option)
    public View ll_tax_option;

    @BindView(R.id.tv_tax_option)
    public TextView tv_tax_option;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_emi_schemes)
    public TextView tvEmiSchemes;

    @BindView(R.id.tv_ez_cred_status)
    public TextView tvEzCredStatus;

    @BindView(R.id.ll_ez_cred_learn_more)
    public LinearLayout llEzCreditLearnMore;

    @BindView(R.id.ll_ez_cred_container)
    public LinearLayout llEzCreditContainer;

    @BindView(R.id.tv_ez_cred_learn_more)
    public TextView tvEzCreditLearnMore;

    @BindView(R.id.cb_fees)
    public CheckBox cbAllowEzCred;

    /**
     * Structure being edited, read from the intent; null means a new one is being created, which
     * decides button labels, whether the id and instalments are reused, and whether a change
     * confirmation is shown.
     */
    public FeeStructure feeStructure;
    /**
     * May be null when nothing was picked yet or the loaded structure had no batches; after a
     * picker result it is a list, possibly empty; passed unchanged into buildFeeStructure.
     */
    public ArrayList<BatchBaseModel> selectedBatches;
    /**
     * Stays null until the first fetch, which is how onBatchesListClicked decides between fetching
     * and reopening the picker.
     */
    public ArrayList<BatchBaseModel> batchList; // fetched batches, each flagged as selected or not
    /**
     * Null until onTaxSettingsLoaded runs; while null, updateTotalAmount does nothing and
     * onCreateInstallmentClicked returns without a message.
     */
    public Float taxPercent;
    /**
     * Taken from the loaded structure or set to NO_TAX in populateForm, then changed by the tax
     * sheet's radio buttons.
     */
    public TaxType taxType;
    /**
     * Recomputed on each buildFeeStructure call; true only when editing and the auto switch
     * differs from the loaded structure's flag.
     */
    public boolean autoStructureChanged = false;
    /**
     * Built by showTaxOptionsSheet once the tax percent is known; until then tapping the tax row
     * has no effect.
     */
    public BottomSheetDialog taxOptionsDialog;

    //state
    public int feeSettingsId = -1;
    public int orgEmiAllowed = Analytics.OrgEmiOption.DISABLED;
    /**
     * -1 until fee settings arrive; handleEzCreditState shows the learn-more panel for -1, and
     * showEzCreditDialog acts only when this is 0.
     */
    public int ezEmiAvailable = -1;

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Order matters: the layout must be set before binding, and feeStructure must be read before
     * populateForm, which branches on it and uses the presenter for batch names.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_structure);

        if (getIntent().hasExtra("param_fee_structure")) {
            feeStructure = getIntent().getParcelableExtra("param_fee_structure");
        }

        initInjection();

        populateForm();

        // Use the tax percent right away if it is already known
        if(presenter.getTaxValue() != -1) {
            // Otherwise the sheet waits for the presenter to call onTaxSettingsLoaded.
            onTaxSettingsLoaded();
        }
    }

    /**
     * Views are bound first, then the presenter is injected, and only then given this view;
     * calling setView before inject would hit a null presenter.
     */
    public final void initInjection() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    /**
     * Fills the form from feeStructure or sets defaults for a new one; in every branch the
     * instalment-position spinner and its label stay hidden.
     */
    public final void populateForm() {
        setupToolbar();
        setupInstalmentSpinner();
        if (feeStructure == null) {
            taxType = TaxType.NO_TAX;
            btn_create_installments.setText("Create Instalments");
            tv_batches.setText("Select batches");
            tv_installment_number_label.setVisibility(View.GONE);
            spinner_installment_number.setVisibility(View.GONE);
        } else {
            taxType = TaxType.valueOfTax(feeStructure.getTaxType());
            et_template_name.setText(feeStructure.getName());
            et_fee_amount.setText(String.valueOf(feeStructure.getAmount()));
            // The instalment count shown is the size of the loaded instalment list.
            et_num_installments.setText(String.valueOf(feeStructure.getInstalments().size()));
            btn_create_installments.setText("View Instalments");
            // The switch is on when the stored auto-structure value equals the YES value.
            sw_auto_fee_structure.setChecked(feeStructure.getAutoStructure() == Analytics.YesNo.YES.getValue());
            selectedBatches = feeStructure.getBatchIds();
            if (selectedBatches == null) {
                tv_batches.setText("Select batches");
                tv_installment_number_label.setVisibility(View.GONE);
                spinner_installment_number.setVisibility(View.GONE);
            } else {
                tv_batches.setText(presenter.getBatchNames(selectedBatches));
                tv_installment_number_label.setVisibility(View.GONE);
                spinner_installment_number.setVisibility(View.GONE);
                // A paymentType of 1 maps to FIRST and anything else to LAST;
                // openInstalmentsScreen maps these back to 1 or the instalment count.
                spinner_installment_number.setSelection(feeStructure.getPaymentType() == 1 ? Analytics.InstalmentPosition.FIRST.getIndex() : Analytics.InstalmentPosition.LAST.getIndex());
            }
        }

        // update total fee amount
        et_fee_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit; since the watcher is attached after the setText calls above,
            // loading an existing amount does not trigger it.
            @Override
            public void afterTextChanged(Editable s) {
                updateTotalAmount(s.toString());
            }
        });

        et_num_installments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left alone so the user can clear it while typing.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                // A count above the max_fee_installments string is replaced by that maximum; the
                // setText re-enters this watcher, which then passes because the value equals the
                // maximum.
                if (Integer.parseInt(s.toString()) > Integer.parseInt(getString(R.string.max_fee_installments))) {
                    et_num_installments.setText(getString(R.string.max_fee_installments));
                    showToast("Max installments can be "+getString(R.string.max_fee_installments));
                }
            }
        });

        tvEmiSchemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the open with the source "structure" before showing the schemes screen.
                AnalyticsTracker.logEmiSchemesOpened(FeeStructureActivity.this, "structure");
                startActivity(new Intent(FeeStructureActivity.this, EzCreditSchemesActivity.class));
            }
        });

    }

    /**
     * Detaches the view before the base teardown; the null check covers a destroy that happens
     * before injection ran.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    /**
     * Adapter positions follow InstalmentPosition.values(), so the getIndex() values passed to
     * setSelection elsewhere are used as positions in that array.
     */
    public final void setupInstalmentSpinner() {
        ArrayAdapter<Analytics.InstalmentPosition> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Analytics.InstalmentPosition.values());
        spinner_installment_number.setAdapter(adapter);
        spinner_installment_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing an option closes the soft keyboard.
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                hideKeyboard();
            }
        });
    }

    public final void setupToolbar() {
        // setSupportActionBar is called first so getSupportActionBar below returns this toolbar's
        // action bar.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Fee Structure");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fee settings are fetched on every resume, so the EzCred panel is refreshed through
        // onFeeSettingsLoaded each time the screen returns to the front.
        presenter.fetchFeeSettings(presenter.getAccessToken());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.ll_batches)
    public void onBatchesListClicked() {
        if (batchList == null) {
            presenter.fetchBatches(presenter.getAccessToken());
        } else {
            startActivityForResult(new Intent(this, SelectMultiItemActivity.class)
                    .putParcelableArrayListExtra("param_selectable_list", batchList), 1234);
        }
    }

    @OnClick(R.id.ll_tax_option)
    public void onTaxOptionClicked() {
        if (taxOptionsDialog != null) {
            taxOptionsDialog.show();
        }
    }

    @OnClick(R.id.btn_create_installments)
    public void onCreateInstallmentClicked() {
        if (TextUtils.isEmpty(et_template_name.getText().toString())) {
            showToast("Please enter a valid template name");
            return;
        }
        if (TextUtils.isEmpty(et_fee_amount.getText().toString()) || Float.parseFloat(et_fee_amount.getText().toString()) < 1) {
            showToast("Please enter a valid fee amount");
            return;
        }
        if (TextUtils.isEmpty(et_num_installments.getText().toString()) || Integer.parseInt(et_num_installments.getText().toString()) < 1) {
            showToast("Installments should be more than 0");
            return;
        }
        // Missing tax data stops here silently; the tax percent comes from onTaxSettingsLoaded.
        if (taxType == null || taxPercent == null) {
            return;
        }

        if (ezEmiAvailable == Analytics.EmiAction.TURN_ON && cbAllowEzCred.isChecked()) {
            String amountStr = et_fee_amount.getText().toString();
            if (TextUtils.isEmpty(amountStr) || Float.parseFloat(amountStr) < 15_000) {
                showToast("EzCred not applicable for fees less than 15,000/-");
                return;
            }

            String numInstallmentsStr = et_num_installments.getText().toString();
            if (TextUtils.isEmpty(numInstallmentsStr) || Integer.parseInt(numInstallmentsStr) != 1) {
                showToast("EzCred applicable only if number of installment is 1");
                return;
            }
        }

        // A new structure always generates instalments; an edited one asks before regenerating
        // when the amount or count changed, e.g. a loaded 12000 in 3 instalments edited to 4
        // instalments opens the dialog, while no change keeps the stored instalments.
        if (feeStructure == null) {
            openInstalmentsScreen(true);
        } else {
            if (feeStructure.getAmount() != Float.parseFloat(et_fee_amount.getText().toString()) || feeStructure.getInstalments().size() != Integer.parseInt(et_num_installments.getText().toString())) {
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance("Cancel", "Create", "Create new instalments?", "You have changed Amount/Number of instalments. Are you sure you want to proceed ?");
                confirmDialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        openInstalmentsScreen(true);
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
            } else {
                openInstalmentsScreen(false);
            }
        }
    }

    public final void openInstalmentsScreen(boolean generateInstallments) {
        // EzCred is marked allowed only when it is available and the box is ticked; the value is
        // logged before navigating.
        int ezCredAllowed = (ezEmiAvailable == Analytics.EmiAction.TURN_ON && cbAllowEzCred.isChecked() ? Analytics.YesNo.YES : Analytics.YesNo.NO).getValue();
        AnalyticsTracker.logEzCredAllowed(this, ezCredAllowed);
        // FIRST gives paymentType 1; otherwise it is the instalment count, so LAST with 4
        // instalments gives 4.
        Integer paymentType = (Analytics.InstalmentPosition) spinner_installment_number.getSelectedItem() == Analytics.InstalmentPosition.FIRST
                ? 1 : Integer.parseInt(et_num_installments.getText().toString());
        // built first, as it updates autoStructureChanged
        FeeStructure structure = buildFeeStructure(et_template_name.getText().toString(), Double.parseDouble(et_fee_amount.getText().toString()),
                taxType.getValue(), Integer.parseInt(et_num_installments.getText().toString()), (sw_auto_fee_structure.isChecked() ? Analytics.YesNo.YES : Analytics.YesNo.NO).getValue(), selectedBatches,
                paymentType, generateInstallments, ezCredAllowed);
        // Passes the tax percent, whether an existing structure is being updated, the auto-changed
        // flag and the built structure; the result returns to onActivityResult under code 69.
        Intent intent = new Intent(this, StructureInstallmentsActivity.class)
                .putExtra("PARAM_TAX_VALUE", taxPercent)
                .putExtra("PARAM_IS_UPDATING", feeStructure != null)
                .putExtra("PARAM_IS_AUTO_CHANGED", autoStructureChanged)
                .putExtra("param_fee_structure", structure);
        startActivityForResult(intent, 69);
    }

    /**
     * Leaves the total label unchanged when tax data is missing or the field is empty.
     */
    public final void updateTotalAmount(String amtStr) {
        if (taxPercent == null || taxType == null) {
            return;
        }
        if (TextUtils.isEmpty(amtStr)) {
            return;
        }
        float netAmount = Float.valueOf(amtStr);
        // Only FEES_EXCLUDING_TAX adds tax, e.g. 1000 at 18% becomes 1000 + 0.18 × 1000 = 1180.0;
        // NO_TAX and FEES_INCLUDING_TAX show the amount as entered.
        switch (taxType) {
            case FEES_EXCLUDING_TAX:
                netAmount += (taxPercent / 100) * netAmount;
                break;
        }
        tv_total_amount.setText(String.valueOf(netAmount));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved result from the instalments screen is handed back to this screen's caller and
        // the screen closes; a cancel keeps the form open.
        if (requestCode == 69) {
            if (resultCode == RESULT_OK) {
                FeeStructure feeStructure = data.getParcelableExtra("param_fee_structure");
                setResult(RESULT_OK, new Intent().putExtra("param_fee_structure", feeStructure));
                finish();
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns the whole list with selection flags, which replaces batchList
                // so the next open shows the same ticks.
                batchList = data.getParcelableArrayListExtra("PARAM_ITEMS");
                selectedBatches = filterSelectedBatches(batchList);
                // An empty pick leaves selectedBatches as an empty list rather than null and
                // resets the label.
                if (selectedBatches.size() > 0) {
                    tv_batches.setText(presenter.getBatchNames(selectedBatches));
                    tv_installment_number_label.setVisibility(View.GONE);
                    spinner_installment_number.setVisibility(View.GONE);
                    // With the spinner hidden, this makes openInstalmentsScreen use paymentType 1
                    // after any batch pick.
                    spinner_installment_number.setSelection(Analytics.InstalmentPosition.FIRST.getIndex());
                } else {
                    showMessage("Select at least one batch !!");
                    tv_batches.setText("Select batches");
                    tv_installment_number_label.setVisibility(View.GONE);
                    spinner_installment_number.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns a new list of the flagged batches in their original order; the input list is not
     * changed.
     */
    public final ArrayList<BatchBaseModel> filterSelectedBatches(ArrayList<BatchBaseModel> batchList) {
        ArrayList<BatchBaseModel> selected = new ArrayList<>();
        for (BatchBaseModel batch : batchList) {
            if (batch.isSelected()) {
                selected.add(batch);
            }
        }
        return selected;
    }

    /**
     * Builds a fresh sheet on each call, replacing any earlier one; it is shown later from
     * onTaxOptionsClicked.
     */
    public final void showTaxOptionsSheet() {
        taxOptionsDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_fee_tax, null);

        RadioGroup radioGroup = sheetView.findViewById(R.id.radio_group_tax_options);
        RadioButton radioBtnNoTax = sheetView.findViewById(R.id.radio_btn_no_tax);
        RadioButton radioBtnIncludingTax = sheetView.findViewById(R.id.radio_btn_fee_including_tax);
        RadioButton radioBtnExcludingTax = sheetView.findViewById(R.id.radio_btn_fee_excluding_tax);

        radioBtnNoTax.setText(String.format(Locale.ENGLISH, "%s", radioBtnNoTax.getText()));
        // Locale.ENGLISH keeps a dot as the decimal mark, so a percent of 18 renders as "(18.0%)".
        radioBtnIncludingTax.setText(String.format(Locale.ENGLISH, "%s (%.1f%%)", radioBtnIncludingTax.getText(), taxPercent));
        radioBtnExcludingTax.setText(String.format(Locale.ENGLISH, "%s (%.1f%%)", radioBtnExcludingTax.getText(), taxPercent));

        // Picking an option updates the label and taxType, recalculates the total and closes the
        // sheet.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            switch (i) {
                case R.id.radio_btn_no_tax:
                    tv_tax_option.setText(radioBtnNoTax.getText());
                    taxType = TaxType.NO_TAX;
                    break;
                case R.id.radio_btn_fee_including_tax:
                    tv_tax_option.setText(radioBtnIncludingTax.getText());
                    taxType = TaxType.FEES_INCLUDING_TAX;
                    break;
                case R.id.radio_btn_fee_excluding_tax:
                    tv_tax_option.setText(radioBtnExcludingTax.getText());
                    taxType = TaxType.FEES_EXCLUDING_TAX;
                    break;
            }
            updateTotalAmount(et_fee_amount.getText().toString());
            taxOptionsDialog.dismiss();
        });

        // preselect the tax options
        if (taxType == TaxType.NO_TAX) {
            // Because the listener is already attached, this check runs it once, which fills
            // tv_tax_option and the total for the current tax type.
            radioBtnNoTax.setChecked(true);
        } else if (taxType == TaxType.FEES_EXCLUDING_TAX) {
            radioBtnExcludingTax.setChecked(true);
        } else if (taxType == TaxType.FEES_INCLUDING_TAX) {
            radioBtnIncludingTax.setChecked(true);
        }

        TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
        // Cancel closes the sheet and leaves the tax type as it was.
        tvCancel.setOnClickListener(view -> taxOptionsDialog.dismiss());
        taxOptionsDialog.setContentView(sheetView);

    }

    public final void markSelectedBatches() {
        // batchList must already be set; onBatchesLoaded assigns it before calling here.
        if (selectedBatches == null) {
            return;
        }

        for (BatchBaseModel batch : batchList) {
            for (BatchBaseModel selectedBatch : selectedBatches) {
                // Batches are matched by batch id; this only sets flags to true and never clears
                // any.
                if (selectedBatch.getBatchId() == batch.getBatchId()) {
                    batch.setIsSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onTaxSettingsLoaded() {
        taxPercent = presenter.getTaxValue();
        showTaxOptionsSheet();
    }

    /**
     * Returns a new object; when editing it keeps the loaded id and either builds new instalments
     * or reuses the loaded list, and all other fields come from the arguments.
     */
    public final FeeStructure buildFeeStructure(String name, double fees, int taxType, int numInstallments, int autoStructure, ArrayList<BatchBaseModel> batches, Integer paymentType, boolean generateInstallments, int isEzCreditAllowed) {
        FeeStructure feeStructure = new FeeStructure();
        if (this.feeStructure != null) {
            feeStructure.setId(this.feeStructure.getId());

            if (generateInstallments) {
                feeStructure.setInstalments(buildInstalments(numInstallments, fees));
            } else {
                feeStructure.setInstalments(this.feeStructure.getInstalments());
            }

            // True when the auto-structure flag was switched relative to the loaded structure;
            // read when building the intent in openInstalmentsScreen.
            autoStructureChanged = this.feeStructure.getAutoStructure() != autoStructure;

        } else {
            autoStructureChanged = false;
            feeStructure.setInstalments(buildInstalments(numInstallments, fees));
        }
        feeStructure.setName(name);
        feeStructure.setAmount(fees);
        feeStructure.setTaxType(taxType);
        feeStructure.setAutoStructure(autoStructure);
        feeStructure.setBatchIds(batches);
        feeStructure.setPaymentType(paymentType);
        feeStructure.setEzEMIAllowed(isEzCreditAllowed);
        return feeStructure;
    }

    /**
     * The whole-number share goes to each instalment and the remainder to the first, e.g. 1000
     * over 3 gives 334, 333, 333; for 1000.5 the remainder casts to 1 and the share to 333, so the
     * fraction is dropped.
     */
    public final ArrayList<StructureInstalment> buildInstalments(int numInstallments, double amount) {
        ArrayList<StructureInstalment> instalments = new ArrayList<>();
        int remainder = (int) (amount % numInstallments);
        for (int i = 0; i < numInstallments; i++) {
            StructureInstalment instalment = new StructureInstalment();
            if (i == 0) {
                instalment.setAmount((int) (amount / numInstallments) + remainder);
                // The first instalment falls due on the date of joining; instalment i falls due i
                // months after it.
                instalment.setTrigger(InstalmentTrigger.DATE_OF_JOINING.getValue());
                instalment.setTriggerValue(0);
            } else {
                instalment.setAmount((int) (amount / numInstallments));
                instalment.setTrigger(InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
                instalment.setTriggerValue(i);
            }
            instalments.add(instalment);
        }

        return instalments;
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel response) {
        feeSettingsId = response.getFeeSettings().getId();
        orgEmiAllowed = response.getFeeSettings().getOrgEMIAllowed();
        ezEmiAvailable = response.getFeeSettings().getEzEMIAvailable();
        showEzCreditMessage(response.getFeeSettings().getEzEMIMsg());
        handleEzCreditState(orgEmiAllowed, ezEmiAvailable);
    }

    @Override
    public void onBatchesLoaded(GetBatchesModel.BatchesModel batchesModel) {
        batchList = batchesModel.getBatchesList();
        markSelectedBatches();
        startActivityForResult(new Intent(this, SelectMultiItemActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", batchList), 1234);
    }

    /**
     * Does nothing unless the organisation has EMI enabled; ON shows the enabled panel, OFF the
     * disabled panel, -1 the learn-more panel, and other values change nothing.
     */
    public final void handleEzCreditState(int orgEmiAllowed, int ezEmiAvailable) {
        if (orgEmiAllowed == Analytics.OrgEmiOption.ENABLED) {
            if (ezEmiAvailable == Analytics.EmiAction.TURN_ON) {
                showEzCreditEnabledState();
            }
            if (ezEmiAvailable == Analytics.EmiAction.TURN_OFF) {
               showEzCreditDisabledState();
            }
           if (ezEmiAvailable == -1) {
               llEzCreditLearnMore.setVisibility(View.VISIBLE);
           }
        }
    }

    /**
     * Shows the opt-in box; for an edited structure its tick is restored from the stored EzCred
     * flag, for a new one it is left as is.
     */
    public final void showEzCreditEnabledState() {
        llEzCreditLearnMore.setVisibility(View.GONE);
        llEzCreditContainer.setVisibility(View.VISIBLE);
        cbAllowEzCred.setEnabled(true);

        tvEzCredStatus.setText("* Not applicable on fees less than 15,000/-.");

        if (feeStructure != null) {
            cbAllowEzCred.setChecked(feeStructure.getEzEMIAllowed() == Analytics.YesNo.YES.getValue());
        }
    }

    /**
     * The box is disabled, and taps on the container or the status text open the turn-on dialog.
     */
    public final void showEzCreditDisabledState() {
        llEzCreditLearnMore.setVisibility(View.GONE);
        llEzCreditContainer.setVisibility(View.VISIBLE);
        cbAllowEzCred.setEnabled(false);
        llEzCreditContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEzCreditDialog();
            }
        });

        String message = "* You have turned off EzCred Services. Turn on";
        SpannableString spannableString = new SpannableString(message);
        // The span's own onClick is empty; it styles the trailing words as an underlined link, and
        // taps reach showEzCreditDialog through the TextView listener below.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Underline the text
                ds.setUnderlineText(true);
                // Sets the link colour from the app's link colour resource.
                ds.linkColor = ContextCompat.getColor(FeeStructureActivity.this, R.color.link);
            }
        };

        int startIndex = spannableString.length() - 7; // "Turn on" length is 7
        int endIndex = spannableString.length();
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvEzCredStatus.setText(spannableString);
        tvEzCredStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEzCreditDialog();
            }
        });
    }

    public final void showEzCreditDialog() {
        // Shows the confirmation only when ezEmiAvailable is 0; the positive button asks the
        // presenter to set EzCred to TURN_ON for this settings id.
        if (ezEmiAvailable == 0) {
            new MessageDialog(this, 3, R.drawable.ic_publish_dialog, "EZCred EMI Services", "Are you sure you want to turn on EZCred EMI Services to collect your fees?",
                    "YES, TURN IT ON", new MessageDialog.ConfirmListener() {
                @Override
                public void positiveBtnClick(int from) {
                    presenter.updateEzEmiStatus(feeSettingsId, Analytics.EmiAction.TURN_ON, presenter.getAccessToken());
                }

                @Override
                public void negativeBtnClick(int from) {
                }
            }, true, "CANCEL", true).show();
        }
    }

    public final void showEzCreditMessage(String msg) {
        // Falls back to a built-in description when the server message is null or empty; tapping
        // the text passes a null argument to the presenter's learn-more handler.
        String message = msg;
        if (TextUtils.isEmpty(msg)) {
            message = "EZCred EMI allows you the flexibility of taking fees from " +
                    "your students upfront while they pay in easy instalments." +
                    " Learn more";
        }
        tvEzCreditLearnMore.setText(message);
        tvEzCreditLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onLearnMoreClicked(null);
            }
        });
    }
}
