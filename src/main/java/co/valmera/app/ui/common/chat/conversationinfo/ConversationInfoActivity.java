/*
 * Shows the details of a chat conversation: it reads a conversation and one other participant from
 * the launching intent and hands them, with the current user's participant, to the injected
 * presenter. It then lists the participants in a RecyclerView and binds a switch to the
 * presenter's reply setting. Views must be bound and the presenter given this view before any
 * setup runs, and the presenter is detached again in onDestroy.
 */
package co.valmera.app.ui.common.chat.conversationinfo;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.chat.Conversation;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.contacts.ChatContactsAdapter;
import co.valmera.gca.R;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.chat.conversationinfo.ConversationInfoPresenter;
import co.valmera.app.ui.common.chat.conversationinfo.ConversationInfoView;

public class ConversationInfoActivity extends BaseActivity implements ConversationInfoView {

    /**
     * Created in setupParticipants, so it stays null when the required extras are missing and the
     * screen finishes early.
     */
    public ChatContactsAdapter participantsAdapter;
    @Inject
    public ConversationInfoPresenter<ConversationInfoView> presenter;
    @BindView(R.id.rv_participants)
    public RecyclerView rv_participants;

    @BindView(R.id.switch_toggle_replies)
    public SwitchCompat switch_toggle_replies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before injectDependencies because the ButterKnife bind inside it looks
        // up the bound views in this content.
        setContentView(R.layout.activity_conversation_info);
        injectDependencies();
        // Both parcels are required; if either is missing the screen shows a toast and closes
        // without touching the views.
        if (!getIntent().hasExtra("Conversation_Parcel") || !getIntent().hasExtra("Participant_Parcel")) {
            showToast("Error\nTry Again");
            finish();
        } else {
            // The list holds the other participant first and the current user second, and it keeps
            // that order when handed to the presenter.
            ArrayList participants = new ArrayList<>();
            participants.add(getIntent().getParcelableExtra("Participant_Parcel"));
            participants.add(presenter.getCurrentUserParticipant());
            presenter.setParticipants(participants);
            presenter.setConversation((Conversation) getIntent().getParcelableExtra("Conversation_Parcel"));
            setupParticipants();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's close icon acts as home, so selecting it simply finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Injection comes before setView so the presenter field is filled when it receives this view.
     */
    public final void injectDependencies() {
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void setupReplyToggle() {
        // The stored value is applied before the listener is attached, so setting it here does not
        // trigger an update call.
        switch_toggle_replies.setChecked(presenter.isReplyEnabled());
        switch_toggle_replies.setOnCheckedChangeListener((button, isChecked) -> {
            presenter.setReplyEnabled(isChecked);
            presenter.updateReplySetting();
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Conversation details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the toolbar, fills the list and then wires the switch; it is called only after the
     * presenter holds the participants and the conversation.
     */
    public final void setupParticipants() {
        setupToolbar();
        // The adapter starts with an empty list and is filled below by updateContacts with the
        // mapped participants.
        participantsAdapter = new ChatContactsAdapter(this, new ArrayList<>());
        rv_participants.setHasFixedSize(true);
        rv_participants.setLayoutManager(new LinearLayoutManager(this));
        rv_participants.setAdapter(participantsAdapter);
        participantsAdapter.updateContacts(presenter.mapToContacts(presenter.getParticipants()));
        setupReplyToggle();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void setRepliesChecked(boolean isChecked) {
        switch_toggle_replies.setChecked(isChecked);
    }
}
