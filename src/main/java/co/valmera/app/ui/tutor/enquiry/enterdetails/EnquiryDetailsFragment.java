/*
 * Shows a form for an enquiry's name, phone, subject, source, assigned lead, status, notes,
 * creation date and optional followup, prefilled from fragment arguments. bindViews reads the
 * enquiry and followup flag and seeds the assigned lead. setUp then fills the spinners before
 * applyArguments, because applyArguments needs the status adapter to select a saved status. Each
 * spinner sits behind a TextView label: tapping the label opens the spinner, and choosing an item
 * writes the label. The Done button checks the fields in a fixed order, then builds a new Enquiry
 * and passes it to the host, which must implement EnquiryDetailsListener or attaching fails.
 */
package co.valmera.app.ui.tutor.enquiry.enterdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.pickcontact.PickContactActivity;
import co.valmera.app.ui.custom.NoDefaultSpinner;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment;
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.ui.common.components.listeners.TimeSetListener;
import co.valmera.app.ui.tutor.enquiry.adapters.EnquiryFollowupAdapter;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryStatusAdapter;
import co.valmera.app.ui.tutor.schedule.event.create.CreateEventView;
import co.valmera.app.ui.tutor.schedule.event.create.Presenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils;

public class EnquiryDetailsFragment extends BaseFragment {

    public static final String TAG = EnquiryDetailsFragment.class.getSimpleName();

    /**
     * Used only in openFollowupTimePicker, where a true result from validateTime is treated as a
     * rejected time.
     */
    @Inject
    public Presenter<CreateEventView> timeValidator;

    @BindView(R.id.spinner_followup_type)
    public NoDefaultSpinner spinner_followup_type;

    @BindView(R.id.spinner_source)
    public NoDefaultSpinner spinner_source;

    @BindView(R.id.spinner_enquiry_status)
    public NoDefaultSpinner spinner_enquiry_status;

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.et_phone_no)
    public EditText et_phone;

    @BindView(R.id.et_subject)
    public EditText et_subject;

    @BindView(R.id.et_notes)
    public EditText et_notes;

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @BindView(R.id.tv_select_source)
    public TextView tv_select_source;
    @BindView(R.id.tv_select_follow_up)
    public TextView tv_select_follow_up;

    @BindView(R.id.tv_select_enquiry)
    public TextView tv_select_enquiry;

    @BindView(R.id.b_done)
    public Button b_done;

    @BindView(R.id.tv_lead)
    public TextView tv_lead;

    @BindView(R.id.cb_send_sms)
    public CheckBox cb_send_sms;

    @BindView(R.id.tv_send_sms)
    public TextView tv_send_sms;

    @BindView(R.id.ic_rounded_add)
    public ImageView iv_add_lead;
    @BindView(R.id.ic_contact)
    public ImageView iv_pick_contact;

    @BindView(R.id.tv_select_followup_type)
    public TextView tv_select_followup_type;

    @BindView(R.id.tv_select_followup_date)
    public TextView tv_select_followup_date;

    @BindView(R.id.tv_select_enquiry_status)
    public TextView tv_select_enquiry_status;

    @BindView(R.id.tv_enquiry_date)
    public TextView tv_enquiry_date;

    /**
     * Kept as a field so applyArguments can find the spinner position of an enquiry's saved
     * status.
     */
    public EnquiryStatusAdapter statusAdapter;

    /**
     * Starts at the current time in setUp; the date picker sets its day and the time picker its
     * hour and minute, and submit sends it as the recent followup time.
     */
    public Calendar followupCalendar;
    /**
     * Starts at the current time and is replaced by the enquiry's createdAt when editing; only its
     * date part can be changed by the user.
     */
    public Calendar enquiryCalendar;
    public boolean isEditable = true;
    /**
     * When true, the followup type and followup date become required before Done will submit.
     */
    public boolean showFollowup;

    /**
     * Set in onAttach from the host and cleared in onDetach; submitEnquiry reports through it.
     */
    public EnquiryDetailsListener listener;
    public Enquiry enquiry;

    /**
     * Must be non-null before Done submits; it is seeded from the enquiry's assigned lead or
     * replaced by the AssignLeadActivity result.
     */
    public Selectable selectedLead;

    /**
     * The keys written here must match those read in bindViews and applyArguments; a non-null
     * studentName makes the form prefill name and mobile.
     */
    public static EnquiryDetailsFragment newInstance(Enquiry enquiry, boolean showFollowup, String studentName, String studentMobile, boolean isEditable) {
        EnquiryDetailsFragment fragment = new EnquiryDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_enquiry", enquiry);
        args.putBoolean("param_to_show_followup", showFollowup);
        args.putString("PARAM_NAME", studentName);
        args.putString("PARAM_MOBILE", studentMobile);
        args.putBoolean("PARAM_IS_EDITABLE", isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    public final void bindViews(View view) {
        showFollowup = getArguments().getBoolean("param_to_show_followup");
        enquiry = getArguments().getParcelable("param_enquiry");
        // The lead is seeded only when both its id and name are present; the id is stored as a
        // String, so a non-numeric value throws NumberFormatException here.
        if (enquiry != null && enquiry.getAssignedLead() != null && enquiry.getAssignedLeadName() != null){
            NameId nameId = new NameId();
            nameId.setId(Integer.parseInt(enquiry.getAssignedLead()));
            nameId.setName(enquiry.getAssignedLeadName());
            selectedLead = nameId;
        }

        // Views are bound before injection, and both happen during onCreateView, before setUp uses
        // any view.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
    }

    @Override
    public void setUp(View view) {
        // Both calendars start at now, so without any picker choice the form still has a creation
        // date and a followup time to send.
        followupCalendar = Calendar.getInstance();
        enquiryCalendar = Calendar.getInstance();
        tv_enquiry_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
        tv_select_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
        tv_select_source.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray, 0);
        tv_select_follow_up.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray, 0);
        tv_select_enquiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray, 0);
        // Spinners are filled first so that applyArguments can set the status selection through
        // statusAdapter.
        setupSpinners();
        applyArguments();
    }

    public final void applyArguments() {
        // newInstance always writes this key; if it were missing, getBoolean would return false
        // and the add-lead control would be hidden.
        isEditable = getArguments().getBoolean("PARAM_IS_EDITABLE");
        if (!isEditable)
            iv_add_lead.setVisibility(View.GONE);

        String studentName = getArguments().getString("PARAM_NAME");
        if (studentName != null) {
            et_name.setText(getArguments().getString("PARAM_NAME", ""));
            String phone = getArguments().getString("PARAM_MOBILE", "");
            // A 12-character number starting with 91 or a 13-character one starting with +91 loses
            // its prefix, for example 910123456789 becomes 0123456789; any other form is kept as
            // is.
            if (phone.startsWith("91") && phone.length() == 12) {
                phone = phone.substring(2, 12);
            } else if (phone.startsWith("+91") && phone.length() == 13) {
                phone = phone.substring(3, 13);
            }
            et_phone.setText(phone);
        }

        // The status controls are visible in both branches; only the followup type and date
        // controls depend on the flag.
        if (showFollowup) {
            tv_select_followup_type.setVisibility(View.VISIBLE);
            spinner_followup_type.setVisibility(View.VISIBLE);
            tv_select_followup_date.setVisibility(View.VISIBLE);
            tv_select_date.setVisibility(View.VISIBLE);
            tv_select_enquiry_status.setVisibility(View.VISIBLE);
            spinner_enquiry_status.setVisibility(View.VISIBLE);
            tv_select_enquiry.setVisibility(View.VISIBLE);
            tv_select_follow_up.setVisibility(View.VISIBLE);
        } else {
            tv_select_followup_type.setVisibility(View.GONE);
            tv_select_follow_up.setVisibility(View.GONE);
            spinner_followup_type.setVisibility(View.GONE);
            tv_select_followup_date.setVisibility(View.GONE);
            tv_select_date.setVisibility(View.GONE);
            tv_select_enquiry_status.setVisibility(View.VISIBLE);
            tv_select_enquiry.setVisibility(View.VISIBLE);
            spinner_enquiry_status.setVisibility(View.VISIBLE);
            // The saved status is turned into its EnquiryStatus, and the position of that entry's
            // name in the adapter is selected. This is done only when followup is hidden and a
            // status exists.
            if (statusAdapter != null && enquiry != null && !TextUtils.isEmpty(enquiry.getStatus())) {
                spinner_enquiry_status.setSelection(statusAdapter.getPosition(EnquiryStatus.valueOfStatusName(enquiry.getStatus()).getName()));
            }
        }

        // An enquiry's own values override any name and mobile prefilled above.
        if (enquiry != null) {
            et_name.setText(enquiry.getName() == null ? "" : enquiry.getName());

            String phone = enquiry.getMobile() == null ? "" : enquiry.getMobile();
            if (phone.startsWith("91") && phone.length() == 12) {
                phone = phone.substring(2, 12);
            } else if (phone.startsWith("+91") && phone.length() == 13) {
                phone = phone.substring(3, 13);
            }
            et_phone.setText(phone);

            et_subject.setText(enquiry.getSubject() == null ? "" : enquiry.getSubject());

            // The source spinner's listener blanks this label when position 0 is selected, so the
            // saved source is posted to run behind work already queued on the UI thread instead of
            // being set directly.
            tv_select_source.post(() ->
                    tv_select_source.setText(enquiry.getSource() == null ? "Select source" : enquiry.getSource()));
            et_notes.setText(enquiry.getNotes() == null ? "" : enquiry.getNotes());
            // When editing, the phone cannot be changed and is greyed out, and the send-SMS option
            // is hidden.
            et_phone.setEnabled(false);
            if (!TextUtils.isEmpty(enquiry.getAssignedLeadName())) {
                tv_lead.setText("To : " + enquiry.getAssignedLeadName());
            }
            et_phone.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSecondaryText));
            tv_send_sms.setVisibility(View.GONE);
            cb_send_sms.setVisibility(View.GONE);
            // createdAt is read with the same GMT pattern that submitEnquiry writes, so the
            // creation date survives a round trip.
            enquiryCalendar.setTime(DateUtils.parseDate(enquiry.getCreatedAt(), getString(R.string.date_format_Z_gmt)).getTime());
            updateEnquiryDateLabel();
        } else {
            tv_send_sms.setVisibility(View.VISIBLE);
            cb_send_sms.setVisibility(View.VISIBLE);
            updateEnquiryDateLabel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching throw a
        // RuntimeException.
        if (context instanceof EnquiryDetailsListener) {
            listener = (EnquiryDetailsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enquiry_details, container, false);
        bindViews(view);
        return view;
    }

    @OnClick(R.id.ic_contact)
    public void onPickContactClicked() {
        Intent i = new Intent(getActivity(), PickContactActivity.class);
        // Request code 671 is matched in onActivityResult to fill the phone field from the picked
        // contact.
        startActivityForResult(i, 671);
    }

    public final void submitEnquiry() {
        // A new Enquiry without an id is built from the form; the host adds the id when it is
        // updating an existing record.
        Enquiry enquiry = new Enquiry();

        enquiry.setName(String.valueOf(et_name.getText()));
        enquiry.setMobile(String.valueOf(et_phone.getText()));
        enquiry.setSubject(String.valueOf(et_subject.getText()));
        // onDoneClicked calls this only after checking that selectedLead is non-null.
        enquiry.setAssignedLead(selectedLead.getItemId());
        enquiry.setAssignedLeadName(selectedLead.getItemName());

        String enquiryCreatedAt = DateUtils.formatDate(enquiryCalendar.getTime(), getString(R.string.date_format_Z_gmt));
        if (enquiryCreatedAt != null) {
            enquiry.setCreatedAt(enquiryCreatedAt);
        }

        // The source is set only when the label is non-empty; position 0 of the source spinner
        // leaves it empty.
        if (!TextUtils.isEmpty(tv_select_source.getText())) {
            enquiry.setSource(String.valueOf(tv_select_source.getText()));
        }
        // The followup type is looked up by the spinner item's text; if no followup matches and
        // the lookup returns null, the field stays unset.
        EnquiryFollowup enquiryFollowup = EnquiryFollowup.valueOfFollowupName(String.valueOf(spinner_followup_type.getSelectedItem()));
        if (enquiryFollowup != null)
            enquiry.setRecentFollowUpType(enquiryFollowup.getValue());

        // followupCalendar is never null, so a followup time is sent even when followup is hidden,
        // unless formatDate returns null.
        String followupTime = DateUtils.formatDate(followupCalendar.getTime(), getString(R.string.date_format_Z_gmt));
        if (followupTime != null)
            enquiry.setRecentFollowUpTime(followupTime);

        EnquiryStatus enquiryStatus = EnquiryStatus.valueOfStatusName(String.valueOf(spinner_enquiry_status.getSelectedItem()));
        if (enquiryStatus != null)
            enquiry.setStatus(enquiryStatus.getValue());

        if (!TextUtils.isEmpty(et_notes.getText())) {
            enquiry.setNotes(String.valueOf(et_notes.getText()));
        }
        // The checkbox is sent as 1 when checked and 0 otherwise; it is hidden when editing, so an
        // edit sends 0 unless the box was left checked.
        enquiry.setSendSms(cb_send_sms.isChecked() ? 1 : 0);
        listener.onEnquirySubmit(enquiry);
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        // The checks run in this order (lead, name, phone, then followup type and date only when
        // showFollowup), and only the first failing one shows its error.
        if (selectedLead != null) {
            if (!TextUtils.isEmpty(et_name.getText())) {
                if (!TextUtils.isEmpty(et_phone.getText())) {
                    if (showFollowup) {
                        // Position 0 is the placeholder inserted in setupSpinners, so it means no
                        // followup type was chosen.
                        if (spinner_followup_type.getSelectedItemPosition() != 0) {
                            // The date label is written only after an accepted time is picked, so
                            // a non-empty label means both date and time were chosen.
                            if (!TextUtils.isEmpty(tv_select_date.getText())) {
                                submitEnquiry();
                            } else {
                                showError("Select followup date !!");
                            }
                        } else {
                            showError("Select followup type !!");
                        }
                    } else {
                        submitEnquiry();
                    }
                } else {
                    showError("Enter mobile number !!");
                }
            } else {
                showError("Enter name !!");
            }
        } else {
            showError("Select Person to Assign Lead !!");
        }
    }

    @OnClick({R.id.tv_select_date})
    public void onSelectDateTimeClicked() {
        hideKeyboardAndClearFocus();

        DatePickerFragment datePickerFragment = new DatePickerFragment();

        datePickerFragment.setDate(followupCalendar.get(Calendar.YEAR), followupCalendar.get(Calendar.MONTH), followupCalendar.get(Calendar.DAY_OF_MONTH));
        // Days before today are disabled; the month is zero-based as Calendar uses, and it is
        // passed through unchanged both ways.
        datePickerFragment.setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerFragment.setListener(new DateSelectionListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                followupCalendar.set(Calendar.YEAR, year);
                followupCalendar.set(Calendar.MONTH, month);
                followupCalendar.set(Calendar.DAY_OF_MONTH, day);

                // Choosing a date leads straight to the time picker; the label changes only once a
                // time is accepted.
                openFollowupTimePicker();
            }
        });

        datePickerFragment.show(getChildFragmentManager(), DatePickerFragment.TAG);
    }

    @OnClick({R.id.tv_select_enquiry_date})
    public void onSelectEnquiryDateClicked() {
        hideKeyboardAndClearFocus();

        DatePickerFragment datePickerFragment = new DatePickerFragment();

        datePickerFragment.setDate(enquiryCalendar.get(Calendar.YEAR), enquiryCalendar.get(Calendar.MONTH), enquiryCalendar.get(Calendar.DAY_OF_MONTH));
        // The creation date may be anything from the epoch up to now, and it has no time step.
        datePickerFragment.setMinDate(0);
        datePickerFragment.setMaxDate(System.currentTimeMillis());
        datePickerFragment.setListener((year, month, day) -> {
            enquiryCalendar.set(Calendar.YEAR, year);
            enquiryCalendar.set(Calendar.MONTH, month);
            enquiryCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEnquiryDateLabel();
        });
        datePickerFragment.show(getChildFragmentManager(), DatePickerFragment.TAG);
    }

    public final void updateEnquiryDateLabel() {
        tv_enquiry_date.setText(DateUtils.formatDate(enquiryCalendar.getTime(), getString(R.string.date_format_day_month_year_slash)));
    }

    /**
     * Three spinners are wired here: the source spinner works by index, the followup spinner has a
     * placeholder added, and the status spinner has none.
     */
    public final void setupSpinners() {
        /*Setup Enquiry Source Spinner*/
        ArrayList<String> sourceOptions = getEnquirySourceOptions();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, sourceOptions);
        spinner_source.setAdapter(spinnerArrayAdapter);

        spinner_source.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboardAndClearFocus();
                // With the seven options from getEnquirySourceOptions, index 0 clears the label
                // and index 6 opens the free-text source dialog. Indexes 1 to 5 write their own
                // name into the label.
                if (i == 0)
                    tv_select_source.setText("");
                else if (i == sourceOptions.size() - 1) {
                    showSourceDialog();
                } else
                    tv_select_source.setText(sourceOptions.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /*Setup Enquiry FollowUp Spinner*/

        ArrayList<EnquiryFollowup> enquiryFollowups = EnquiryFollowup.getEnquiryFollowups();
        // Inserting the placeholder at index 0 shifts the real followup types to 1 and up, so list
        // indexes still match spinner positions.
        enquiryFollowups.add(0, new EnquiryFollowup("select", "Select followup type", R.drawable.ic_chevron_down));
        EnquiryFollowupAdapter followupAdapter = new EnquiryFollowupAdapter(getActivity(), enquiryFollowups);
        spinner_followup_type.setAdapter(followupAdapter);

        spinner_followup_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder is never written to the label, so the label keeps its previous
                // text when position 0 is selected.
                if (i != 0)
                    tv_select_follow_up.setText(enquiryFollowups.get(i).getItemName());
                hideKeyboardAndClearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayList<EnquiryStatus> enquiryStatuses = EnquiryStatus.getEnquiryStatuses();
        statusAdapter = new EnquiryStatusAdapter(getActivity(), enquiryStatuses);
        spinner_enquiry_status.setAdapter(statusAdapter);

        spinner_enquiry_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With no placeholder, every selection, including the spinner's first one, writes
                // its status name into the label.
                tv_select_enquiry.setText(enquiryStatuses.get(i).getItemName());
                hideKeyboardAndClearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @OnClick({R.id.tv_select_source})
    public void onSelectSourceClicked() {
        hideKeyboardAndClearFocus();
        // Each label acts as a visible trigger that opens its hidden spinner's dropdown.
        spinner_source.performClick();
    }

    @OnClick({R.id.tv_select_follow_up})
    public void onSelectFollowClicked() {
        hideKeyboardAndClearFocus();
        spinner_followup_type.performClick();
    }

    @OnClick({R.id.tv_select_enquiry})
    public void onSelectEnquiryeClicked() {
        hideKeyboardAndClearFocus();
        spinner_enquiry_status.performClick();
    }

    @OnClick(R.id.iv_add_lead)
    public void onAssignLeadClick() {
        Intent intent = new Intent(getActivity(), AssignLeadActivity.class);
        // The current lead is passed so the picker can show it as selected; request code 123 is
        // matched in onActivityResult.
        intent.putExtra("param_selected_item", selectedLead);
        intent.putExtra("PARAM_TYPE", 1);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 671 && resultCode == Activity.RESULT_OK) {
            // An empty contact list is ignored; otherwise only the first selected contact's mobile
            // is used, with the 91 or +91 prefix removed in the same way as in applyArguments.
            if (data.hasExtra("param_selected_contacts") &&
                    data.getParcelableArrayListExtra("param_selected_contacts").size() > 0) {
                ArrayList<ContactModel> contactModels = data.getParcelableArrayListExtra("param_selected_contacts");
                ContactModel selectedContact = contactModels.get(0);

                String mobileNo = selectedContact.getMobile();
                if (mobileNo.startsWith("91") && mobileNo.length() == 12) {
                    mobileNo = mobileNo.substring(2, 12);
                } else if (mobileNo.startsWith("+91") && mobileNo.length() == 13) {
                    mobileNo = mobileNo.substring(3, 13);
                }

                et_phone.setText(mobileNo);
            }
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // A returned lead replaces the current one and updates the To label. If none comes
            // back and no lead was chosen before, the user is prompted again.
            if (data.hasExtra("param_selected_item") && data.getParcelableExtra("param_selected_item") != null) {
                selectedLead = data.getParcelableExtra("param_selected_item");
                tv_lead.setText("To : " + selectedLead.getItemName());
            } else if (selectedLead == null) {
                showError("Select Person to Assign Lead !!");
            }
        }
    }

    public final void openFollowupTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The time picker opens at followupCalendar's current hour and minute, whose date the date
        // picker has just set.
        timePickerFragment.setTime(followupCalendar.get(Calendar.HOUR_OF_DAY), followupCalendar.get(Calendar.MINUTE), false);
        timePickerFragment.setTimeSetListener(new TimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                // A rejected time shows a message and reopens the picker, and this repeats until a
                // time is accepted or the picker is dismissed. followupCalendar's hour and minute
                // change only after acceptance.
                if (timeValidator.validateTime(followupCalendar, hour, minute)) {
                    showMessage("Enquiry time should be after current time !!");
                    openFollowupTimePicker();
                    return;
                }

                followupCalendar.set(Calendar.HOUR_OF_DAY, hour);
                followupCalendar.set(Calendar.MINUTE, minute);
                // The label shows a 12-hour time with an AM/PM marker, then the short month, the
                // day and a four-digit year; onDoneClicked checks this label for emptiness.
                tv_select_date.setText(DateUtils.formatDate(followupCalendar.getTime(), "hh:mm aa MMM dd, yyyy"));
            }
        });

        timePickerFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
    }

    /**
     * Focus is cleared from all four text fields before the keyboard is hidden, so no field keeps
     * the caret while a picker or dropdown is open.
     */
    public final void hideKeyboardAndClearFocus() {
        et_notes.clearFocus();
        et_subject.clearFocus();
        et_phone.clearFocus();
        et_name.clearFocus();
        hideKeyboard();
    }

    public static ArrayList<String> getEnquirySourceOptions() {
        ArrayList<String> options = new ArrayList<>();
        // The order matters: setupSpinners treats index 0 as "no source" and the last index as the
        // prompt for a custom source.
        options.add(Analytics.LeadSource.DEFAULT.getName());
        options.add(Analytics.LeadSource.JUSTDIAL.getName());
        options.add(Analytics.LeadSource.SULEKHA.getName());
        options.add(Analytics.LeadSource.HOARDINGS.getName());
        options.add(Analytics.LeadSource.ONLINE_MARKETING.getName());
        options.add(Analytics.LeadSource.REFERENCE.getName());
        options.add(Analytics.LeadSource.OTHERS.getName());

        return options;
    }

    public final void showSourceDialog() {
        LinkInputDialog dialog = LinkInputDialog.newInstance("Enter Source",
                "Cancel", "Done", "Enter your message", false, null);
        dialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String link) {
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String link) {
                // Empty input keeps the dialog open with a message; Cancel dismisses it without
                // changing the source label.
                if (TextUtils.isEmpty(link)) {
                    showMessage("Empty source entered !!");
                } else {
                    hideKeyboard();
                    tv_select_source.setText(link);
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getChildFragmentManager(), LinkInputDialog.TAG);
    }

    /**
     * The host receives a newly built Enquiry each time Done passes validation.
     */
    public interface EnquiryDetailsListener {
        void onEnquirySubmit(Enquiry enquiry);
    }
}
