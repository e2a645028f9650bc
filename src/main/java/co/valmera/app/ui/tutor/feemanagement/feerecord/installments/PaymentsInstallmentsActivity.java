/*
 * Shows one fee record's amounts and its instalment list, and lets the user add, edit or delete
 * instalments, download receipts, save the record, or delete it. The record comes in as the
 * "param_fee_record" intent extra and is kept in the presenter, which also holds the instalment
 * list that the adapter displays. Edits change that list and then call notifyDataSetChanged. On
 * start, setupScreen calls onTaxFetched when a tax value is known. A new record builds the list at
 * once, while an existing one first calls fetchFeeRecord, and the list is built when
 * onInstalmentsFetched arrives. Adding and editing go through AddEditInstallmentActivity, and its
 * results come back in onActivityResult.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;
import co.valmera.gca.R;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import app.analytics.EventTracker2;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.fees.ezemi.EzEmiActionModel;
import co.valmera.app.ui.tutor.fees.ezemi.EzEmiDialogViewModel;
import co.valmera.app.ui.tutor.fees.record.installments.PaymentsInstallmentsPresenter;
import co.valmera.app.ui.tutor.fees.record.installments.PaymentsInstallmentsView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.constants.TaxType;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.DeeplinkRouter;

public class PaymentsInstallmentsActivity extends BaseActivity implements PaymentsInstallmentsView {

    /**
     * Injected in initDependencies, so it stays null until that call. Every other method here
     * reads the record, the list and the tax value through it.
     */
    @Inject
    public PaymentsInstallmentsPresenter<PaymentsInstallmentsView> presenter;

    @BindView(R.id.tv_fee_record_student_name)
    public TextView tv_fee_record_student_name;
    @BindView(R.id.tv_fee_record_name)
    public TextView tv_fee_record_name;
    @BindView(R.id.tv_fee_record_total_structure_fee)
    public TextView tv_fee_record_total_structure_fee;
    @BindView(R.id.tv_fee_record_discount)
    public TextView tv_fee_record_discount;
    @BindView(R.id.tv_fee_record_discounted_amount)
    public TextView tv_fee_record_discounted_amount;
    @BindView(R.id.tv_fee_record_tax_heading)
    public TextView tv_fee_record_tax_heading;
    @BindView(R.id.tv_fee_record_tax_value)
    public TextView tv_fee_record_tax_value;
    @BindView(R.id.tv_fee_record_total_fee)
    public TextView tv_fee_record_total_fee;
    @BindView(R.id.tv_fee_record_amount_paid)
    public TextView tv_fee_record_amount_paid;


    @BindView(R.id.rv_fee_record_instalments)
    public RecyclerView rv_fee_record_instalments;

    /**
     * Rebuilt on each setupInstalmentsList call. It is null until the list is first set up, and
     * the result, delete and save paths call notifyDataSetChanged on it.
     */
    public PaymentsInstallmentsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_installments);
        // Must follow setContentView, because ButterKnife.bind needs the inflated views. It must
        // also come before any presenter use, since the presenter is injected here.
        initDependencies();

        // Without the record extra the screen cannot show anything, so it shows a toast and
        // closes.
        if (getIntent() != null && getIntent().getParcelableExtra("param_fee_record") != null) {
            presenter.setFeeRecord((FeeRecord) getIntent().getParcelableExtra("param_fee_record"));
            // An id of -1 marks a record that has not been saved yet. This flag later decides
            // between add and update, whether the delete menu appears, and whether the record is
            // fetched.
            presenter.setNewRecord(presenter.getFeeRecord().getId() == -1);
            setupScreen();
        } else {
            showToast("Error in displaying Fee Record !!");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3632: add/edit instalment screen; 3630 = instalment added, 3631 = instalment edited
        if (requestCode == 3632) {
            if (resultCode == 3630) {
                FeeRecordInstalment instalment = data.getParcelableExtra("param_instalment");
                if (instalment != null) {
                    // Inserting at index size() appends the new instalment to the end of the list.
                    presenter.getInstalmentList().add(presenter.getInstalmentList().size(), instalment);
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 3631) {
                int pos = data.getIntExtra("param_list_pos", 0);
                FeeRecordInstalment instalment = data.getParcelableExtra("param_instalment");
                // Removing and then adding at the same pos replaces the edited instalment in
                // place. pos is the "param_list_pos" that onEditInstalment sent out, and it
                // defaults to 0 when absent.
                presenter.getInstalmentList().remove(pos);
                presenter.getInstalmentList().add(pos, instalment);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Only a saved record can be deleted, so the delete option is added only when the record
        // is not new. The empty title leaves the icon alone.
        if (!presenter.isNewRecord()) {
            inflater.inflate(R.menu.menu_single_option, menu);
            MenuItem menuItem = menu.findItem(R.id.option_1);
            menuItem.setIcon(R.drawable.ic_delete);
            menuItem.setTitle("");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's close icon finishes without setting a result, so unsaved edits are
        // dropped.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            showDeleteConfirmation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btn_add_instalment)
    public void onAddInstalmentClicked() {

        // A record whose getEzEMIActive equals the value of Analytics.YesNo.YES cannot get more
        // instalments, whatever the count. Otherwise at most 20 are allowed, so adding works while
        // the list holds 0 to 19 entries.
        if(presenter.getFeeRecord().getEzEMIActive() == Analytics.YesNo.YES.getValue()){
            showError("EzCred applicable only if number of installment is 1");
        }else
        if (presenter.getInstalmentList().size() < 20) {
            Intent i = new Intent(this, AddEditInstallmentActivity.class);
            i.putExtra("param_tax_amount", presenter.getTaxValue());
            i.putExtra("param_fee_record_doj", presenter.getFeeRecord().getDateOfJoining());
            i.putExtra("param_tax_type", TaxType.valueOfTax(presenter.getFeeRecord().getTaxType()));
            // Request code 3632 makes the reply arrive in onActivityResult, where result 3630
            // appends the new instalment.
            startActivityForResult(i, 3632);
        } else
            showError("Instalments max range exceeded !!");
    }

    @OnClick(R.id.btn_save_changes)
    public void onSaveClicked() {
        double totalAmount = presenter.getTotalAmount();
        double discountedAmount = presenter.getInstalmentsAmount();
        // Saving needs the instalment sum and the total to match to the paisa. The gap is shown
        // truncated to whole rupees: 1500.75 against 1200.0 reads as 300.
        if (Math.round(totalAmount * 100) != Math.round(discountedAmount * 100)) {
            if (totalAmount > discountedAmount)
                showErrorSnackbar("Instalments amount is less than the total amount by " + getString(R.string.rupee_symbol) + (int) (totalAmount - discountedAmount), true);
            else
                showErrorSnackbar("Instalments amount is greater than the total amount by " + getString(R.string.rupee_symbol) + (int) (discountedAmount - totalAmount), true);
        } else {
            // The record is given the current list before either request body is built. New
            // records go to addFeeRecord and existing ones to updateFeeRecord.
            presenter.getFeeRecord().setInstalments(presenter.getInstalmentList());
            if (presenter.isNewRecord())
                presenter.addFeeRecord(presenter.buildRequestBody());
            else
                presenter.updateFeeRecord(presenter.buildRequestBody());

            // The request has already been sent at this point, so a failure while tracking is only
            // logged and does not affect the save.
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("recordId", String.valueOf(presenter.getFeeRecord().getId()));
                params.put("structureId", String.valueOf(presenter.getFeeRecord().getStructureId()));
                params.put("studentIds", String.valueOf(presenter.getStudentIds()));
                params.put("ezEMIActive", String.valueOf(presenter.getFeeRecord().getEzEMIActive()));

                EventTracker2.trackInstalmentsSaved(this, params);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void showEzEmiDialog(EzEmiDialogViewModel ezEmiDialogViewModel)  {
        // A missing title or message falls back to the string resources about bank details.
        String title = ezEmiDialogViewModel.getTitle()!=null?ezEmiDialogViewModel.getTitle():getString(R.string.missing_bank_details);
        String message = ezEmiDialogViewModel.getMessage()!=null?ezEmiDialogViewModel.getMessage():getString(R.string.update_bank_details);
        EzEmiActionModel positiveActionModel = ezEmiDialogViewModel.getPrimaryAction();
        EzEmiActionModel negativeActionModel = ezEmiDialogViewModel.getSecondaryAction();
        // Without a primary action that has a deeplink, the positive button would have nowhere to
        // go, so only an error is shown and no dialog.
        if (positiveActionModel == null  || positiveActionModel.getDeeplink() == null){
            showError("Error: Update Bank details first!");
        }else {
            String positiveButtonText = (positiveActionModel.getText()!= null)?positiveActionModel.getText():getString(R.string.proceed);
            // If the secondary action exists but has no text, this gives null. The argument passed
            // to MessageDialog then falls back to the cancel string as well.
            String negativeButtonTxt = (negativeActionModel!=null)?negativeActionModel.getText():getString(R.string.cancel);

            Dialog dialog = new MessageDialog(this, 3,
                    R.drawable.ic_error_new, title, message,
                    positiveButtonText,
                    new MessageDialog.ConfirmListener() {
                        @Override
                        public void negativeBtnClick(int messageDialogType) {
                            // With no secondary action or no deeplink on it, tapping the negative
                            // button opens nothing.
                            if (negativeActionModel != null && negativeActionModel.getDeeplink() != null){
                                DeeplinkRouter.openDeeplink(PaymentsInstallmentsActivity.this,negativeActionModel.getDeeplink(),null);
                            }

                        }

                        @Override
                        public void positiveBtnClick(int messageDialogType) {
                            DeeplinkRouter.openDeeplink(PaymentsInstallmentsActivity.this, positiveActionModel.getDeeplink(), null);
                        }
                    }, true, negativeButtonTxt!=null?negativeButtonTxt:getString(R.string.cancel), true);

            dialog.show();
        }
    }

    @Override
    public void onPermissionResult(int code, boolean isGranted) {
        // 3: storage permission request for receipt downloads
        if (code == 3) {
            if (!isGranted)
                showToast("Storage permission required for downloading receipt !!");
        }
    }

    @Override
    public void onFeeRecordError() {
        showToast("Error displaying Fee Record !!");
        finish();
    }

    @Override
    public void onInstalmentsFetched() {
        setupInstalmentsList();
    }

    @Override
    public void onTaxFetched() {
        // A new record has no stored instalments to load, so its list is built straight away. An
        // existing record is fetched first, and its list is built in onInstalmentsFetched.
        if (presenter.isNewRecord())
            setupInstalmentsList();
        else
            presenter.fetchFeeRecord(presenter.buildRequestBody());
    }

    @Override
    public void onFeeRecordDeleted() {
        AnalyticsManager.getInstance().with(this);
        Analytics.trackEvent("Fee Record Delete");
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFeeRecordAdded() {
        AnalyticsManager.getInstance().with(this);
        Analytics.trackEvent("Fee Record Add");
    }

    public final void initDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupInstalmentsList() {
        // The presenter's list is taken from the record here, so any earlier in-memory edits to
        // the list are replaced by the record's instalments.
        presenter.setInstalmentList(presenter.getFeeRecord().getInstalments());
        rv_fee_record_instalments.setHasFixedSize(true);
        rv_fee_record_instalments.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PaymentsInstallmentsAdapter(this, presenter.getInstalmentList(), presenter.getFeeRecord().getTaxType(), presenter.getTaxValue(), presenter.isNewRecord());
        adapter.setListener(new PaymentsInstallmentsAdapter.OnInstalmentActionListener() {
            @Override
            public void onDownloadInstalment(int position, FeeRecordInstalment feeRecordInstalment) {
                if (!TextUtils.isEmpty(feeRecordInstalment.getReceiptUrl())) {
                    // Without storage permission it asks under request code 3, which
                    // onPermissionResult handles. The download service gets the receipt URL inside
                    // a nested Bundle.
                    if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Intent intent = new Intent(PaymentsInstallmentsActivity.this, DownloadPaymentReceiptService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("param_download_url", feeRecordInstalment.getReceiptUrl());
                        intent.putExtra("param_bundle", bundle);
                        startService(intent);
                        showToast("Receipt is being downloaded!!\nCheck notification");
                    } else
                        askPermissions(3, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE"));
                } else
                    showError("Receipt not available currently !!");
            }

            @Override
            public void onViewRemarks(String remarks) {
                showRemarksSheet(remarks);
            }

            @Override
            public void onEditInstalment(int position, FeeRecordInstalment feeRecordInstalment) {
                Intent i = new Intent(PaymentsInstallmentsActivity.this, AddEditInstallmentActivity.class);
                i.putExtra("param_tax_amount", presenter.getTaxValue());
                i.putExtra("param_tax_type", TaxType.valueOfTax(presenter.getFeeRecord().getTaxType()));
                i.putExtra("param_instalment", feeRecordInstalment);
                i.putExtra("param_fee_record_doj", presenter.getFeeRecord().getDateOfJoining());
                // The position travels to the edit screen and comes back in result 3631, where it
                // picks the list entry to replace.
                i.putExtra("param_list_pos", position);
                i.putExtra("PARAM_IS_EZ_EMI_AVAILABLE", feeRecordInstalment.getEzEMIActive());
                startActivityForResult(i, 3632);
            }

            @Override
            public void onDeleteInstalment(int position, FeeRecordInstalment feeRecordInstalment) {
                ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete instalment", "Delete instalment?", "Are you sure you want to delete this instalment ?");
                dialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // At least one instalment must remain: with one entry left, the delete is
                        // refused and the list is unchanged.
                        if (presenter.getInstalmentList().size() < 2) {
                            dialog.dismiss();
                            showError("Minimum 1 instalment required !!");
                        } else {
                            presenter.getInstalmentList().remove(position);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
            }
        });
        rv_fee_record_instalments.setAdapter(adapter);

        populateFeeRecordDetails();
    }

    public final void populateFeeRecordDetails() {
        FeeRecord feeRecord = presenter.getFeeRecord();
        // The structure fee is rebuilt by adding the discount back, for example 900 discounted
        // plus 100 discount shows 1000.00.
        double feeStructureAmount = feeRecord.getDiscountedAmount() + feeRecord.getDiscount();
        tv_fee_record_total_structure_fee.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", feeStructureAmount));
        tv_fee_record_discount.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%d", feeRecord.getDiscount()));
        tv_fee_record_discounted_amount.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", feeRecord.getDiscountedAmount()));
        tv_fee_record_name.setText(feeRecord.getName());
        tv_fee_record_amount_paid.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", presenter.getAmountPaid()));

        double totalPrice = feeRecord.getDiscountedAmount();

        // When the tax type matches none of the three cases, the tax heading, tax value and total
        // fee views keep their layout text.
        if (feeRecord.getTaxType() == TaxType.NO_TAX.getValue()) {
            tv_fee_record_tax_heading.setText(TaxType.NO_TAX.getName());
            tv_fee_record_tax_value.setText(getString(R.string.rupee_symbol).concat("0"));
            tv_fee_record_total_fee.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", totalPrice));
        } else if (feeRecord.getTaxType() == TaxType.FEES_INCLUDING_TAX.getValue()) {
            tv_fee_record_tax_heading.setText(TaxType.FEES_INCLUDING_TAX.getName());
            tv_fee_record_tax_value.setText("Taxes included");
            tv_fee_record_total_fee.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", totalPrice));
        } else if (feeRecord.getTaxType() == TaxType.FEES_EXCLUDING_TAX.getValue()) {
            tv_fee_record_tax_heading.setText(TaxType.FEES_EXCLUDING_TAX.getName());
            float tax = presenter.getTaxValue();
            // Tax is charged on the discounted amount, for example 1000 at a tax value of 18 gives
            // 180.00 tax and a 1180.00 total.
            double taxValue = (totalPrice * tax) / 100;
            tv_fee_record_tax_value.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", taxValue));
            totalPrice += taxValue;
            tv_fee_record_total_fee.setText(String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", totalPrice));
        }
    }

    public final void setupScreen() {
        setupToolbar();
        ViewCompat.setNestedScrollingEnabled(rv_fee_record_instalments, false);
        // When getTaxValue returns -1, nothing more happens here, and the list is set up only if
        // onTaxFetched is called later.
        if (presenter.getTaxValue() != -1)
            onTaxFetched();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Instalments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showDeleteConfirmation() {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete Record", "Delete Fee Record?", "Are you sure want to delete the fee record ?");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                try{
                    // A tracking failure is logged and does not stop the delete request that
                    // follows.
                    EventTracker2.trackFeeRecordDeleted(PaymentsInstallmentsActivity.this,presenter.getFeeRecord().getEzEMIActive()) ;
                }catch (Exception e){
                    ErrorLogger.log(e);
                }
                presenter.deleteFeeRecord(presenter.buildRequestBody());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    public final void showRemarksSheet(String remarks) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with no parent because the bottom sheet becomes its container through
        // setContentView.
        View viewRemarks = getLayoutInflater().inflate(R.layout.layout_bottomsheet_fee_remarks, null);
        TextView tv_notes_label = viewRemarks.findViewById(R.id.tv_notes_label);
        tv_notes_label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reciept_colorsecondarytext, 0, 0, 0);
        TextView tv_remarks = viewRemarks.findViewById(R.id.tv_remarks);
        tv_remarks.setText(remarks);
        bottomSheetDialog.setContentView(viewRemarks);
        bottomSheetDialog.show();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
