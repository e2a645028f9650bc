/*
 * Collects the inputs for a new student fee record (students, transaction name, joining date, fee
 * structure, discount, tax type and handling-fee payer), checks them, and turns them into a
 * FeeRecord with per-instalment amounts and due dates that is handed to the instalment screen.
 * Student and structure choices come back from picker screens through onActivityResult and are
 * mirrored into the presenter. The presenter also owns the joining-date Calendar that the due-date
 * math reads. Fee settings are fetched on every resume, and onFeeSettingsLoaded stores the flags
 * that drive the EMI credit section, the structure-picker header and the extra checks before
 * proceeding.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import app.analytics.EventTracker2;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.constants.TaxType;
import co.valmera.app.utils.constants.InstalmentTrigger;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

/**
 * Screen side of the fee-record flow; the presenter calls back into it through FeeRecordView
 * methods such as onFeeSettingsLoaded, openFeeStructure and closeScreen.
 */
public class FeeRecordActivity extends BaseActivity implements FeeRecordView {

    @Inject
    public FeeRecordPresenter<FeeRecordView> presenter;

    @BindView(R.id.tv_student_name)
    public TextView tv_student_name;

    @BindView(R.id.et_transaction_name)
    public EditText et_transaction_name;

    @BindView(R.id.et_discount)
    public EditText et_discount;

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @BindView(R.id.spinner_handling_charge)
    public Spinner spinner_handling_charge;

    @BindView(R.id.tv_fee_structure)
    public TextView tv_fee_structure;

    @BindView(R.id.tv_gst_label)
    public TextView tv_gst_label;

    @BindView(R.id.tv_gst_type)
    public TextView tv_gst_type;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.llEzCreditContainer)
    public LinearLayout llEzCreditContainer;

    @BindView(R.id.tvEzCredStatus)
    public TextView tvEzCredStatus;

    @BindView(R.id.cbAllowEzCredit)
    public CheckBox cbAllowEzCredit;

    @BindView(R.id.llEzCreditLearnMore)
    public LinearLayout llEzCreditLearnMore;

    @BindView(R.id.tvEzCreditLearnMore)
    public TextView tvEzCreditLearnMore;

    @BindView(R.id.tvEmiSchemes)
    public TextView tvEmiSchemes;

    /**
     * Selection state returned by the student list screen; it is kept here so reopening that
     * screen restores the previous choice, and it is also copied into the presenter.
     */
    public int isAllSelected = 0;
    public ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
    public ArrayList<StudentBaseModel> unselectedStudents = new ArrayList<>();
    public String selectedFilters = null;

    public HelpVideoData helpVideo = null;

    /**
     * Bottom sheet built once in setupBottomSheet; gstType holds the value chosen in it and is
     * only written to the record when the structure is taxed.
     */
    public BottomSheetDialog gstDialog;
    public int gstType;

    /**
     * Filled by onFeeSettingsLoaded and sent back when the user confirms turning the EMI credit
     * option on.
     */
    public int feeSettingsId = -1;
    /**
     * Defaults to DISABLED, so the EMI credit checks and views stay inactive until fee settings
     * arrive.
     */
    public int orgEmiAllowed = Analytics.OrgEmiOption.DISABLED;
    /**
     * -1 is the value before settings load, and also the value for which the learn-more block and
     * the picker header are shown.
     */
    public int ezEmiAvailable = -1;

    /**
     * Text from fee settings, reused both as the learn-more text and as the header passed to the
     * structure picker.
     */
    public String ezEmiMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_record);

        // Injection must finish before initScreen, because the screen setup reads the presenter
        // (calendar, help videos).
        initDependencies();
        initScreen();
    }


    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    public final void initDependencies() {
        // Views are bound before the presenter gets the view, so any callback from the presenter
        // finds the fields already set.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    /**
     * Shows the settings message, or a built-in text when it is null or empty. Clicks on it are
     * forwarded to the presenter with no extra data.
     */
    public final void setupEzCreditLearnMore(String message) {

        if(TextUtils.isEmpty(message)){
            message = "EZCred EMI allows you the flexibility of taking fees from your students upfront while they pay in easy instalments. Learn more";
        }
        tvEzCreditLearnMore.setText(message);

        tvEzCreditLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onLearnMoreClicked(null);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Detaches the view so presenter callbacks that arrive after the screen is gone do not
        // touch destroyed views.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public final void initScreen() {
        setupToolbar();
        setupBottomSheet();
        setupHandlingChargeSpinner();
        // Seeds the presenter's joining-date Calendar with today. The date label is not updated
        // here, so it keeps its layout text until a date is picked, and onNextClicked requires
        // that.
        presenter.setCalendar(Calendar.getInstance()); //set current date
        setupHelpVideos();

        EventTracker2.trackFeeRecordScreen(this);

        tvEmiSchemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker2.trackEmiSchemesClicked(FeeRecordActivity.this, "record");

                Intent intent = new Intent(FeeRecordActivity.this, EzCreditSchemesActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * The picker header is requested only when the org has EMI enabled but availability is still
     * -1, that is, not yet switched on or off.
     */
    public final boolean shouldShowHeader() {
        return orgEmiAllowed == Analytics.OrgEmiOption.ENABLED &&
                ezEmiAvailable == -1;
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payment Record");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.tv_gst_type)
    public void onSelectGstTypeClicked() {
        if (gstDialog != null) {
            gstDialog.show();
        }
    }

    @OnClick(R.id.tv_select_date)
    public void onSelectDateClicked() {
        DatePickerFragment fragment = new DatePickerFragment();
        // Opens the picker on the date currently held in the presenter's Calendar.
        fragment.setDate(presenter.getCalendar().get(Calendar.YEAR), presenter.getCalendar().get(Calendar.MONTH), presenter.getCalendar().get(Calendar.DATE));
        // A minimum of 0 ms since the epoch leaves past joining dates selectable.
        fragment.setMinDate(0L);
        fragment.setListener(new DateSelectionListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Mutates the shared Calendar in place, so getDueDate and the date of joining in
                // proceedToInstalments both see the new date.
                presenter.getCalendar().set(Calendar.YEAR, year);
                presenter.getCalendar().set(Calendar.MONTH, month);
                presenter.getCalendar().set(Calendar.DATE, day);
                updateSelectedDate();
            }
        });
        fragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    public final void updateSelectedDate() {
        // Display format only; the record itself stores the date in the GMT format from resources.
        tv_select_date.setText(DateUtils2.formatDate(presenter.getCalendar().getTime(), "dd MMM yyyy"));
    }

    /**
     * Passes the cached structure list and current selection so the picker does not reload. The
     * result returns under request code 1234, and the header flag and text come from the loaded
     * fee settings.
     */
    public final void openSelectFeeStructure() {
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.getFeeStructures());
        intent.putExtra("param_selected_item", presenter.getSelectedStructure());
        intent.putExtra("param_add_option_type", Analytics.AddOptionType.Structure);
        intent.putExtra("param_add_option_id", 0);
        intent.putExtra("PARAM_IS_FEE_STRUCTURE_SELECTION", true);
        intent.putExtra("PARAM_TO_SHOW_HEADER", shouldShowHeader());
        intent.putExtra("PARAM_HEADER_TEXT", ezEmiMessage);

        startActivityForResult(intent, 1234);

    }

    @OnClick(R.id.tv_fee_structure)
    public void onSelectFeeStructureClicked() {
        // Without a cached list the presenter fetches structures first; openFeeStructure is the
        // callback that then opens the picker.
        if (presenter.getFeeStructures() != null) {
            openSelectFeeStructure();
        } else {
            presenter.fetchFeeStructures(presenter.getAccessToken());
        }
    }

    @OnClick(R.id.btn_next)
    public void onNextClicked() {

        EventTracker2.trackFeeRecordNext(this);

        // Each check compares the shown text with its placeholder string, so a field counts as
        // chosen once its label no longer shows the placeholder. Checks run in order: student,
        // name, date, structure, discount, and only the first failing one shows a toast.
        if (!tv_student_name.getText().equals(getString(R.string.text_select_student))) {
            if (!TextUtils.isEmpty(et_transaction_name.getText())) {
                if (!tv_select_date.getText().equals(getString(R.string.select_date))) {
                    if (!tv_fee_structure.getText().equals(getString(R.string.text_select_structure))) {
                        if (!TextUtils.isEmpty(et_discount.getText())) {
                            // The discount must be strictly less than the structure amount. With
                            // an amount of 5000, a discount of 4999 passes, while 5000 shows the
                            // toast.
                            if (presenter.getSelectedStructure().getAmount() > Integer.parseInt(String.valueOf(et_discount.getText()))) {
                                proceedToInstalments();
                            } else {
                                showToast("Discount cannot be greater than structure amount !!");
                            }
                        } else {
                            // An empty discount field skips the amount check and counts as no
                            // discount.
                            proceedToInstalments();
                        }
                    } else {
                        showToast("Select structure !!");
                    }
                } else {
                    showToast("Select joining date !!");
                }
            } else {
                showToast("Enter transaction name !!");
            }
        } else {
            showToast("Select student !!");
        }
    }

    public final void proceedToInstalments() {


        // These extra rules apply only when the org has EMI enabled, availability is on and the
        // user ticked the box; otherwise the record proceeds without them.
        if(orgEmiAllowed == Analytics.OrgEmiOption.ENABLED &&
                ezEmiAvailable == Analytics.EmiAction.TURN_ON &&
                cbAllowEzCredit.isChecked()){
            double totalAmount = presenter.getSelectedStructure().getAmount();

            double discount =  !TextUtils.isEmpty(et_discount.getText())?
                    (Integer.parseInt(et_discount.getText().toString())):0;

            // Net fee must reach 15000. For example, 16000 with a 2000 discount gives 14000, which
            // is rejected.
            if((totalAmount - discount) < 15000){
                showToast("EzCred not applicable for fees less than 15,000/-");
                return;
            }

            // The EMI credit option also requires a structure with exactly one instalment.
            if(presenter.getSelectedStructure().getInstalments().size() != 1){
                showToast("EzCred applicable only if number of installment is 1");
                return;
            }
        }

        // The resulting yes/no value is stored both on the record and on every instalment built
        // below.
        int emiValue = (ezEmiAvailable == Analytics.OrgEmiOption.ENABLED &&
                ezEmiAvailable == Analytics.EmiAction.TURN_ON
                && cbAllowEzCredit.isChecked())?
                Analytics.YesNo.YES.getValue():
                Analytics.YesNo.NO.getValue();



        FeeRecord feeRecord = new FeeRecord();
        // An id of -1 is sent as the id for this new record.
        feeRecord.setId(-1);
        feeRecord.setLocalSelectedStudents(presenter.getSelectedStudents());
        feeRecord.setLocalDeselectedStudents(presenter.getDeselectedStudents());
        feeRecord.setLocalIsAllSelected(presenter.getIsAllSelected());
        feeRecord.setLocalFilterString(presenter.getFilterString());
        feeRecord.setStructureId(presenter.getSelectedStructure().getId());
        feeRecord.setName(String.valueOf(et_transaction_name.getText()).trim());
        feeRecord.setTaxType(presenter.getSelectedStructure().getTaxType());
        feeRecord.setEzEMIActive(emiValue);


        // Untaxed structures get tax type -1; taxed ones use the value picked in the bottom sheet.
        if (presenter.getSelectedStructure().getTaxType() == TaxType.NO_TAX.getValue()) {
            feeRecord.setGstType(-1);
        } else {
            feeRecord.setGstType(gstType);
        }

        if (!TextUtils.isEmpty(et_discount.getText())) {
            feeRecord.setDiscount(Integer.parseInt(String.valueOf(et_discount.getText())));
        }
        feeRecord.setNumberOfInstalments(presenter.getSelectedStructure().getInstalments().size());
        // Joining date is serialized from the shared Calendar using the GMT date format string
        // resource.
        feeRecord.setDateOfJoining(DateUtils2.formatDate(presenter.getCalendar().getTime(), getString(R.string.date_format_Z_gmt)));

        // Reads the discount back from the record, so the instalments are split from the same
        // value that is stored on it.
        feeRecord.setInstalments(buildInstalments(feeRecord.getDiscount(), emiValue));

        // Amount is truncated to int before subtracting. A 20000.0 structure with a 1500 discount
        // gives 18500.
        feeRecord.setDiscountedAmount((int) presenter.getSelectedStructure().getAmount() - feeRecord.getDiscount());

        // Spinner items are the HandlingFeePayer values themselves; student-paid maps to 1 and any
        // other choice to 0.
        if ((Analytics.HandlingFeePayer) spinner_handling_charge.getSelectedItem() == Analytics.HandlingFeePayer.BY_STUDENT) {
            feeRecord.setHandlingFeePayerType(1);
        } else {
            feeRecord.setHandlingFeePayerType(0);
        }

        Intent intent = new Intent(this, PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", feeRecord);
        // Request code 13222; a successful result there closes this screen too.
        startActivityForResult(intent, 13222);

    }

    /**
     * Due date is the joining date moved forward by the trigger value, either in days or in
     * calendar months. Any other trigger leaves the joining date unchanged. For example, a months
     * trigger with value 2 gives the joining date two months later, formatted yyyy-MM-dd.
     */
    public final String getDueDate(StructureInstalment structureInstalment) {
        InstalmentTrigger trigger = InstalmentTrigger.valueOf(structureInstalment.getTrigger());
        String dueDate = null;
        Calendar dueCalendar = Calendar.getInstance();
        // Copies the time into a fresh Calendar so adding days or months does not change the
        // shared joining date.
        dueCalendar.setTime(presenter.getCalendar().getTime());
        if (trigger == InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ) {
            dueCalendar.add(Calendar.DAY_OF_MONTH, structureInstalment.getTriggerValue());
        } else if (trigger == InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ) {
            dueCalendar.add(Calendar.MONTH, structureInstalment.getTriggerValue());
        }
        dueDate = DateUtils2.formatDate(dueCalendar.getTime(), "yyyy-MM-dd");
        return dueDate;
    }

    /**
     * Splits an integer amount into instalmentSize whole parts that add back to the total. For
     * example, 1000 over 3 gives [334, 333, 333]. A size of 0 returns an empty list, and the loop
     * never divides by it.
     */
    public final ArrayList<Integer> splitAmount(int discount, int instalmentSize) {

        ArrayList<Integer> discountList = new ArrayList<>(instalmentSize);

        for (int i = 0; i < instalmentSize; i++) {
            int avg = discount / instalmentSize;
            int rem = discount % instalmentSize;
            Integer amt = avg;

            // the remainder goes to the first instalment
            if (i == 0) {
                amt += rem;
            }

            discountList.add(amt);
        }

        return discountList;
    }

    /**
     * Builds one record instalment per structure instalment, in the same order. Each one gets its
     * share of the discount subtracted from its own amount. For example, three instalments of 5000
     * with a 1000 discount become 4666, 4667 and 4667.
     */
    public final ArrayList<FeeRecordInstalment> buildInstalments(int discount, int emiValue) {

        ArrayList<Integer> splitDiscount = splitAmount(discount, presenter.getSelectedStructure().getInstalments().size());

        ArrayList<FeeRecordInstalment> instalments = new ArrayList<>();

        for (int i = 0; i < presenter.getSelectedStructure().getInstalments().size(); i++) {
            StructureInstalment structureInstalment = presenter.getSelectedStructure().getInstalments().get(i);
            FeeRecordInstalment instalment = new FeeRecordInstalment();
            instalment.setDiscountedAmount(structureInstalment.getAmount() - splitDiscount.get(i));
            instalment.setDueDate(getDueDate(structureInstalment));
            instalment.setEzEMIActive(emiValue);

            instalments.add(instalment);
        }

        return instalments;
    }

    public final void setupBottomSheet() {
        gstDialog = new BottomSheetDialog(this);
        // Uses a four-option sheet layout with only the first two buttons shown: one for
        // state-and-central GST and one for IGST.
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_4_radio_buttons, null);
        TextView tv_header = sheetView.findViewById(R.id.tv_header);
        RadioGroup rg_gst = sheetView.findViewById(R.id.radio_group);
        RadioButton gst = sheetView.findViewById(R.id.radio_btn_zero);
        RadioButton igst = sheetView.findViewById(R.id.radio_btn_one);
        RadioButton two = sheetView.findViewById(R.id.radio_btn_two);
        RadioButton three = sheetView.findViewById(R.id.radio_btn_three);

        tv_header.setText("GST Type");
        gst.setText(Analytics.GstType.S_C_GST.getName());
        igst.setText(Analytics.GstType.IGST.getName());

        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);

        // Each pick stores the value, updates the visible label and closes the sheet.
        rg_gst.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_zero:
                    gstType = Analytics.GstType.S_C_GST.getValue();
                    break;
                case R.id.radio_btn_one:
                    gstType = Analytics.GstType.IGST.getValue();
                    break;
            }
            tv_gst_type.setText(Analytics.GstType.valueOfGST(gstType).getName());
            gstDialog.dismiss();
        });

        // The listener is attached before this call, so checking the first button fires it. That
        // sets gstType and the label to the state-and-central default even if the user never opens
        // the sheet.
        gst.setChecked(true);

        TextView tv_cancel = sheetView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(view -> gstDialog.dismiss());

        gstDialog.setContentView(sheetView);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar back arrow just finishes without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.tvSelectStudent)
    public void onSelectStudentClicked() {
        // Sends the current selection, all-selected flag and filters so the list screen opens in
        // its previous state; the result returns under 5742.
        Intent intent = new Intent(this, StudentListActivity.class);
        intent.putParcelableArrayListExtra("param_selected_items", selectedStudents);
        intent.putParcelableArrayListExtra("param_unselected_items", unselectedStudents);
        intent.putExtra("param_is_al_selected", isAllSelected);
        intent.putExtra("param_selected_filters", selectedFilters);
        startActivityForResult(intent, 5742);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Student results are kept in the activity fields for the next reopen and pushed into the
        // presenter, which supplies them to the record. The label text comes ready-made from the
        // list screen.
        if (requestCode == 5742 && resultCode == RESULT_OK) {
            //Student(/s) is selected
            selectedStudents = data.getParcelableArrayListExtra("param_selected_items");
            unselectedStudents = data.getParcelableArrayListExtra("param_unselected_items");
            isAllSelected = data.getIntExtra("param_is_al_selected", 0);
            selectedFilters = data.getStringExtra("param_selected_filters");

            presenter.setSelectedStudents(selectedStudents);
            presenter.setDeselectedStudents(unselectedStudents);
            presenter.setIsAllSelected(isAllSelected);
            presenter.setFilterString(selectedFilters);
            tv_student_name.setText(data.getStringExtra("param_selection_text"));
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                // The picker returns the full list along with the choice, and the presenter's
                // cache is replaced with it.
                presenter.setFeeStructures(data.getParcelableArrayListExtra("param_selectable_list"));
                presenter.setSelectedStructure((FeeStructure) data.getParcelableExtra("param_selected_item"));
                tv_fee_structure.setText(presenter.getSelectedStructure().getName());
                // Tax type decides whether the tax label and selector are visible.
                if (presenter.getSelectedStructure().getTaxType() != TaxType.NO_TAX.getValue()) {
                    tv_gst_label.setVisibility(View.VISIBLE);
                    tv_gst_type.setVisibility(View.VISIBLE);
                } else {
                    tv_gst_label.setVisibility(View.GONE);
                    tv_gst_type.setVisibility(View.GONE);
                }

                // The box is re-evaluated on every structure pick: ticked only when the org allows
                // EMI, availability is on and the structure itself allows it, and unticked
                // otherwise.
                boolean autoTick = orgEmiAllowed == Analytics.OrgEmiOption.ENABLED &&
                        ezEmiAvailable == Analytics.EmiAction.TURN_ON &&
                        presenter.getSelectedStructure().getEzEMIAllowed() == Analytics.YesNo.YES.getValue();

                cbAllowEzCredit.setChecked(autoTick);


            } else if (resultCode == RESULT_CANCELED) {
                // Even on cancel the returned list is cached, so the next open does not fetch
                // again.
                presenter.setFeeStructures(data.getParcelableArrayListExtra("param_selectable_list"));
            }
        } else if (requestCode == 13222 && resultCode == RESULT_OK) {
            // Passes success up to whoever opened this screen once the instalment step completes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from other screens (for example after turning the
        // option on) refreshes the EMI state.
        presenter.fetchFeeSettings(presenter.getAccessToken());
    }

    @Override
    public void openFeeStructure() {
        openSelectFeeStructure();
    }

    public final void setupHelpVideos() {

        // With no help-video list the block does nothing, leaving the layout's own visibility in
        // place.
        if (presenter.getHelpVideos() != null) {

            for (HelpVideoData video : presenter.getHelpVideos()) {

                // Keeps the first non-null video whose type matches fee payment; later matches are
                // ignored.
                if (video != null && video.getType().equals(Analytics.HelpVideoType.FEE_PAYMENT.getValue())) {
                    helpVideo = video;
                    break;
                }
            }

            if (helpVideo != null && presenter.isHelpVideosEnabled()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            // The click listener is set even when the block is hidden, and helpVideo may still be
            // null here.
            ll_help_videos.setOnClickListener(v -> {
                DeeplinkRouter.DeeplinkNavigator.openHelpVideo(this, helpVideo);
            });
        }
    }

    public final void setupHandlingChargeSpinner() {

        ArrayAdapter<Analytics.HandlingFeePayer> faqsAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, Analytics.HandlingFeePayer.values());

        spinner_handling_charge.setAdapter(faqsAdapter);
        spinner_handling_charge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a payer hides the keyboard left open by the text fields.
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                hideKeyboard();
            }
        });

        // Defaults the payer to the student by the enum's own index into the adapter.
        spinner_handling_charge.setSelection(Analytics.HandlingFeePayer.BY_STUDENT.getIndex());
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
        // Stores the settings before updating the UI, because the EMI checks in
        // proceedToInstalments and onActivityResult read these fields later.
        feeSettingsId = feeSettingsModel.getFeeSettings().getId();
        orgEmiAllowed = feeSettingsModel.getFeeSettings().getOrgEMIAllowed();
        ezEmiAvailable = feeSettingsModel.getFeeSettings().getEzEMIAvailable();

        ezEmiMessage = feeSettingsModel.getFeeSettings().getEzEMIMsg();

        setupEzCreditLearnMore(ezEmiMessage);

        handleEzCreditState(orgEmiAllowed, ezEmiAvailable);
    }

    /**
     * Acts only when the org has EMI enabled. Availability on shows the active state, off shows
     * the disabled state, and -1 shows the learn-more block. Any other combination leaves the
     * views as they are.
     */
    public final void handleEzCreditState(int orgEmiAllowed,
                                     int ezEmiAvailable) {

        if(orgEmiAllowed == Analytics.OrgEmiOption.ENABLED){
            if(ezEmiAvailable == Analytics.EmiAction.TURN_ON){
                showEzCreditOnState();
            }

            if(ezEmiAvailable == Analytics.EmiAction.TURN_OFF){
                showEzCreditOffState();
            }


            if(ezEmiAvailable == -1){
                llEzCreditLearnMore.setVisibility(View.VISIBLE);
            }

        }




    }

    public final void showEzCreditOffState() {
        llEzCreditLearnMore.setVisibility(View.GONE);
        llEzCreditContainer.setVisibility(View.VISIBLE);
        // In the off state the checkbox cannot be ticked; tapping the container or status text
        // offers the turn-on dialog instead.
        cbAllowEzCredit.setEnabled(false);

        llEzCreditContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEzCreditTurnOnDialog();
            }
        });

        // The last 7 characters are the words "Turn on", which are styled as an underlined link.
        SpannableString ss = new SpannableString("* You have turned off EzCred Services. Turn on");
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View textView) {

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.linkColor = ContextCompat.getColor(FeeRecordActivity.this,R.color.link);
            }
        };
        ss.setSpan(clickableSpan1, ss.length() - 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEzCredStatus.setText(ss);
        tvEzCredStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEzCreditTurnOnDialog();
            }
        });



    }

    public final void showEzCreditTurnOnDialog() {

        // The dialog appears only while the stored availability value is 0. Confirming asks the
        // presenter to turn the option on for this settings id.
        if(this.ezEmiAvailable == 0){
            MessageDialog dialog = new MessageDialog(this, 3,
                    R.drawable.ic_publish_dialog,
                    "EZCred EMI Services",
                    "Are you sure you want to turn on EZCred EMI Services to collect your fees?",
                    "YES, TURN IT ON", new MessageDialog.ConfirmListener() {
                @Override
                public void positiveBtnClick(int action) {
                    presenter.updateEzEmiStatus(feeSettingsId, Analytics.EmiAction.TURN_ON, presenter.getAccessToken());
                }

                @Override
                public void negativeBtnClick(int action) {

                }
            }, true, "CANCEL", true
            );

            dialog.show();
        }
    }

    public final void showEzCreditOnState() {
        llEzCreditLearnMore.setVisibility(View.GONE);
        llEzCreditContainer.setVisibility(View.VISIBLE);
        // In the on state the box becomes tickable and the status shows the 15000 minimum that
        // proceedToInstalments enforces.
        cbAllowEzCredit.setEnabled(true);
        tvEzCredStatus.setText("* Not applicable on fees less than 15,000/-.");

        // Ticks the box if the current structure allows the option, but never unticks it here.
        if (presenter.getSelectedStructure() != null &&
                presenter.getSelectedStructure().getEzEMIAllowed() == Analytics.YesNo.YES.getValue()) {
            cbAllowEzCredit.setChecked(true);
        }

    }

    @Override
    public void closeScreen() {
        finish();
    }
}
