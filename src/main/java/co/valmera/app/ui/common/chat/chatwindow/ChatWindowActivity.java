/*
 * Runs one chat conversation screen: it takes a conversation id or a participant from the launch
 * intent, asks the presenter to load messages and settings, and shows messages in a reversed list
 * whose position 0 sits at the bottom. Typed text is added to the list at once and then sent over
 * the chat socket. Picked files and edited images are handed to the presenter for upload, and
 * sendMessageViaService hands a message to a background service before it is sent. Socket events
 * arrive through the application's shared Rx bus and are applied on the main thread. The loaded
 * conversation's permissions decide which option sheets, banners and input controls appear, and
 * the screen publishes its conversation id to the application only while resumed.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Content;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.gca.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xprep.library.doodling.DoodleActivity;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.inject.Inject;

import co.valmera.app.data.tracking.chat.ChatTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.chat.ChatAnalytics;
import co.valmera.app.ui.common.chat.MessageEventListener;
import co.valmera.app.ui.common.chat.window.ChatPresenter;
import co.valmera.app.ui.common.chat.window.ChatWindowView;
import co.valmera.app.ui.common.chat.window.DeleteConversationListener;
import co.valmera.app.ui.common.chat.window.DeleteGroupListener;
import co.valmera.app.ui.common.chat.window.LeaveGroupListener;
import co.valmera.app.ui.common.chat.window.MessageEventHelper;
import co.valmera.app.ui.common.chat.window.RecyclerTouchListener;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ImageLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Serves as the ChatWindowView of the injected presenter. Presenter callbacks such as
 * onMessagesLoaded, onConversationLoaded, onUsersLoaded and onActionResult drive most of the UI
 * changes, and this class stores the screen state that those callbacks and the click handlers
 * share.
 */
public class ChatWindowActivity extends BaseActivity implements ChatWindowView {

    public static final String TAG = ChatWindowActivity.class.getSimpleName();

    @BindView(R.id.btn_send_message)
    public LinearLayout layoutSendChatMessage;
    @BindView(R.id.image_view_profile_image)
    public CircularImageView imageViewProfile;
    @BindView(R.id.edit_text_chat_message_window)
    public EditText editTextChatWindow;
    @BindView(R.id.image_view_send_message)
    public ImageView ivSendMessage;
    @BindView(R.id.text_view_chat_menu)
    public ImageView imageViewInfo;
    @BindView(R.id.text_view_chat_title)
    public TextView textViewChatsTitle;
    @BindView(R.id.text_view_chat_subtitle)
    public TextView textViewChatsSubTitle;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.recycler_view_messages_chat)
    public RecyclerView recyclerViewMessagesChat;
    @BindView(R.id.swipe_refresh_layout_chat_window)
    public SwipeRefreshLayout swipeRefreshLayoutChatWindow;
    @BindView(R.id.layout_back_image)
    public LinearLayout layoutBackImage;
    @BindView(R.id.rl_no_messages)
    public RelativeLayout rlNoMessages;
    @BindView(R.id.text_view_internet_banner)
    public TextView textViewInternetBanner;
    @BindView(R.id.layout_replies_toggler)
    public LinearLayout layoutRepliesToggler;
    @BindView(R.id.iv_status)
    public ImageView ivOnlineStatus;
    @BindView(R.id.tv_disappearing_group_expires_at_text)
    public TextView tvDisappearingGroupExpiresAtText;
    @BindView(R.id.ll_content)
    public LinearLayout llContent;
    @BindView(R.id.ll_header_content)
    public LinearLayout llHeaderContainer;
    @BindView(R.id.ll_message_editor)
    public LinearLayout ll_message_editor;
    @BindView(R.id.ll_message_send)
    public LinearLayout llMessageSend;

    /**
     * Injected by injectDependencies during onCreate, so it must not be touched before that call.
     * The presenter holds the current conversation, participant and user that almost every method
     * here reads back.
     */
    @Inject
    public ChatPresenter<ChatWindowView> presenter;

    /**
     * True while long-press selection is active. It turns false when toggleMessageSelection
     * removes the last id, when a tap finds no selected ids, or after copy, delete or cancel in
     * the selection sheet.
     */
    public boolean selectionMode = false;
    /**
     * headerHidden records whether onScrolled last ran the hide animation, so each direction
     * change animates only once. headerVisible is true only when the latest onScrolled delta was
     * zero, and onScrollStateChanged animates only in that case.
     */
    public boolean headerHidden = false;
    public boolean headerVisible = true;
    public BottomSheetDialog optionsSheet, selectionSheet;
    public ChatWindowAdapterV2 adapter;
    /**
     * Kept in step with selectedIds: toggleMessageSelection adds or removes a message and its id
     * together. The sheet copies text from these messages and sends the ids for deletion.
     */
    public List<MessageV2> selectedMessages = new ArrayList<>();
    public List<Integer> selectedIds = new ArrayList<>();
    public BottomSheetDialog attachSheet;
    /**
     * Recomputed in onConversationLoaded whenever permissions are present. It gates the send
     * button, the attach and voice buttons, and whether the default text is placed.
     */
    public boolean canReply = true;
    /**
     * Stays -1 until a conversation loads. After a refresh with a positive value, onMessagesLoaded
     * scrolls that many positions up from position 0.
     */
    public int unreadCount = -1;
    /**
     * Message id of the last item in the most recently loaded page. It is passed as the paging
     * cursor when the user scrolls to the far end of the list.
     */
    public int lastMessageId = -1;
    /**
     * -1 until the intent or a loaded conversation supplies an id. It is also published to
     * ValmeraApplication.activeChatId while the screen is resumed.
     */
    public int conversationId = -1;
    /**
     * Set in onConversationLoaded: 4 for one-to-one chats, and 2, 5, 8 or 3 for groups depending
     * on the conversation source. showGroupOptions and updateReplyBanner branch on it.
     */
    public int uiType = -1;
    /**
     * Created at the end of onCreate on the main thread, so everything posted through it runs on
     * the main looper. onDestroy removes all of its pending callbacks.
     */
    public Handler handler;
    /**
     * Kept as a single instance so that handleTypingEvent can cancel and repost the same runnable,
     * which restarts the clear timer.
     */
    public Runnable clearTypingRunnable;
    /**
     * Collects the Rx subscriptions made in initViews, so onDestroy can dispose of them in one
     * call.
     */
    public CompositeDisposable disposables;
    public PublishSubject<String> typingSubject;
    public String defaultText;
    public boolean defaultTextApplied = false;
    /**
     * Set when the conversation is reloaded after the group screen returns, or when messages are
     * deleted or cleared. onBackPressed then returns an update result, and onConversationLoaded
     * rebuilds the participant from the conversation.
     */
    public boolean conversationChanged = false;
    /**
     * Read from the intent when the screen starts with a participant instead of a conversation id.
     * Both values are passed to presenter.sendMessage whenever no conversation exists yet.
     */
    public int conversationSource = -1;
    public int conversationSourceId = -1;
    public NetworkChangeReceiver networkReceiver;
    /**
     * True only between a successful recorder start and stopRecording. The dialog's release
     * handler checks it, so a failed start never leads to a stop call.
     */
    public boolean recording;
    public MediaRecorder recorder;
    public long recordStartTime = 0;
    /**
     * Holds the local path of the current voice note. stopRecording sets it to null when the
     * recording is too short, which skips the upload.
     */
    public Attachment audioAttachment;
    public LottieAnimationView recordingAnimation;
    public ChatAnalytics chatSocket;
    /**
     * Set by onMessageEdit and consumed by the next onMessagesLoaded that delivers at least one
     * message. That call attaches pendingSharePath to the first loaded message and then clears
     * both fields.
     */
    public boolean pendingShare = false;
    public String pendingSharePath = null;
    /**
     * Type of the other participant, taken from onUsersLoaded. The profile tap in initViews
     * compares it with the tutor user type.
     */
    public int userType = -1;

    /**
     * Assigned only in showContent, and only ever to true. Once a video header has been shown, the
     * scroll listener starts animating the header for the rest of the screen's life.
     */
    public boolean hasVideoContent = false;
    /**
     * Built in showContent. The hide animation detaches it when it starts and the show animation
     * reattaches it when it ends, so the header content does not respond to taps while it is
     * hidden.
     */
    public View.OnClickListener contentClickListener;
    public Animation hideAnimation;
    public Animation showAnimation;

    /**
     * Creates the typing-clear runnable here so it exists before any handler call. It null-checks
     * the subtitle view because the runnable may run late.
     */
    public ChatWindowActivity() {
        this.clearTypingRunnable = new Runnable() {
            @Override
            public void run() {
                if (textViewChatsSubTitle != null) {
                    textViewChatsSubTitle.setText("");
                }
            }
        };
    }

    /**
     * Rebuilds the group options sheet from the current conversation's permissions and replaces
     * any earlier sheet. onConversationLoaded calls it for group conversations. When permissions
     * are null no sheet is built, and optionsSheet keeps its previous value.
     */
    public final void showGroupOptions() {
        if (presenter.getConversation().getPermissions() != null) {
            this.optionsSheet = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView textViewOption1 =  view.findViewById(R.id.tv_option_1);
            TextView textViewOption2 = view.findViewById(R.id.tv_option_2);
            TextView textViewOption3 = view.findViewById(R.id.tv_option_3);
            TextView textViewOption4 = view.findViewById(R.id.tv_option_4);
            TextView textViewOption5 = view.findViewById(R.id.tv_option_5);
            TextView textViewOption6 = view.findViewById(R.id.tv_option_6);
            TextView textViewCancel = view.findViewById(R.id.tv_cancel);

            // Admins get an info option labelled by uiType: group info for 8 and 2, batch info for
            // 3 and course info for 5. Case 2 also offers delete when allowed, and the reply
            // toggle is offered to admins only.
            if (presenter.getConversation().getPermissions().isAdmin() == Analytics.YesNo.YES.getValue()) {
                switch (uiType) {
                    case 8: {
                        textViewOption5.setText(R.string.label_group_info);
                        textViewOption5.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        textViewOption5.setText(R.string.label_group_info);
                        textViewOption5.setVisibility(View.VISIBLE);
                        if (presenter.getConversation().getPermissions().getCanDeleteChat() == Analytics.YesNo.YES.getValue()) {
                            textViewOption6.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 3: {
                        textViewOption5.setText(R.string.label_batch_info);
                        textViewOption5.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5: {
                        textViewOption5.setText(R.string.label_course_info);
                        textViewOption5.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                if (presenter.getConversation().getPermissions().getCanTurnOffReply() == Analytics.YesNo.YES.getValue()) {
                    textViewOption1.setVisibility(View.VISIBLE);
                }
            }

            // Non-admins see the info option only in uiType 8, which onConversationLoaded assigns
            // to study-group sources.
            if (presenter.getConversation().getPermissions().isAdmin() ==  Analytics.YesNo.NO.getValue() &&
                    uiType == 8) {
                    textViewOption5.setText(R.string.label_group_info);
                    textViewOption5.setVisibility(View.VISIBLE);

            }

            if (presenter.getConversation().getPermissions().getCanMute() == Analytics.YesNo.YES.getValue()) {
                textViewOption2.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation().getPermissions().getCanClearChat() == Analytics.YesNo.YES.getValue()) {
                textViewOption3.setVisibility(View.VISIBLE);
            }

            if (presenter.getConversation().getPermissions().getCanDeleteChat() == Analytics.YesNo.YES.getValue()) {
                textViewOption6.setVisibility(View.VISIBLE);
            }

            // Slot 4 becomes a leave option with fixed text and the delete icon whenever the
            // permission allows leaving.
            if (presenter.getConversation().getPermissions().getCanLeave() == Analytics.YesNo.YES.getValue()) {
                textViewOption4.setVisibility(View.VISIBLE);
                textViewOption4.setText("Leave Group");
                textViewOption4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            }

            textViewOption1.setText(R.string.label_turn_off_reply);
            textViewOption2.setText(R.string.label_mute_conversation);
            textViewOption3.setText(R.string.label_clear_conversation);
            textViewOption6.setText(R.string.label_delete_group);
            textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            textViewOption3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_conversation, 0, 0, 0);
            textViewOption6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            textViewOption5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0);

            // The tracking call is wrapped in try so a tracking failure cannot stop the sheet from
            // closing or the leave confirmation from opening. LeaveGroupListener receives this
            // activity for the confirm step.
            textViewOption4.setOnClickListener(v -> {
                try {
                    if (presenter.getConversation().getConversationSource() == 8) {
                        ChatTracker.trackEvent(this, ChatTracker.getLeaveGroupEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                optionsSheet.dismiss();
                MessageDialog dialog = new MessageDialog(ChatWindowActivity.this, 3, R.drawable.ic_delete_dialog, "Leave Confirmation", "Are you sure you want to leave this chat group? All related information will be lost forever.", "LEAVE GROUP",new LeaveGroupListener(this),false,"",true);
                dialog.show();
            });

            // Passes the opposite of the current reply status. For a 0 or 1 flag, 1 - x flips it:
            // 1 - 0 = 1 and 1 - 1 = 0.
            textViewOption1.setOnClickListener(v -> {
                presenter.updateConversationSetting(conversationId, 1 - presenter.getConversation().getTurnOffReplyStatus(), 5);
                optionsSheet.dismiss();
            });

            textViewOption2.setOnClickListener(v -> {
                // Toggles mute the same way, by subtracting the current isMute value from 1.
                presenter.updateMute(conversationId, (1 - presenter.getConversation().getPermissions().isMute()));
                optionsSheet.dismiss();
            });
            textViewOption3.setOnClickListener(v -> {
                presenter.updateConversationSetting(conversationId, 1, 3);
                optionsSheet.dismiss();
            });
            // Group delete follows the leave pattern: guarded tracking, then the sheet is
            // dismissed, then a confirmation dialog opens that uses DeleteGroupListener.
            textViewOption6.setOnClickListener(v -> {
                try {
                    if (presenter.getConversation().getConversationSource() == 8) {
                        ChatTracker.trackEvent(this, ChatTracker.getDeleteGroupEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                optionsSheet.dismiss();
                MessageDialog dialog = new MessageDialog(ChatWindowActivity.this,3,R.drawable.ic_delete_dialog,"Delete Confirmation","Are you sure you want to delete this chat group? This will be removed from the group participant's end as well.","DELETE GROUP",new DeleteGroupListener(this),false,"",true);
                dialog.show();

            });
            // Opens the group screen with request code 1234 and passes the conversation and
            // permission flags. The 1234 case in onActivityResult reloads the conversation when
            // that screen reports a change.
            textViewOption5.setOnClickListener(v -> {
                optionsSheet.dismiss();
                Intent intent = new Intent(ChatWindowActivity.this, CreateGroupActivity.class);
                intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
                intent.putExtra("PARAM_UI_TYPE", uiType);
                intent.putExtra("PARAM_IS_ADMIN", presenter.getConversation().getPermissions().isAdmin());
                intent.putExtra("PARAM_CAN_ADD_MEMBERS", presenter.getConversation().getPermissions().getCanAddMembers());
                intent.putExtra("PARAM_CAN_DELETE_MEMBERS", presenter.getConversation().getPermissions().getCanDeleteMembers());
                intent.putExtra("PARAM_CONVERSATION", presenter.getConversation());
                startActivityForResult(intent, 1234);
            });
            textViewCancel.setOnClickListener(v -> optionsSheet.dismiss());

            // Labels and icons are refreshed each time the sheet shows because the sheet is built
            // once per conversation load, while mute and reply state can change through these
            // toggles without a rebuild.
            optionsSheet.setOnShowListener(dialog -> {
                if (presenter.getConversation().getTurnOffReplyStatus() == Analytics.YesNo.YES.getValue()) {
                    textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
                    textViewOption1.setText(R.string.label_turn_on_reply);
                } else {
                    textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
                    textViewOption1.setText(R.string.label_turn_off_reply);
                }

                if (presenter.getConversation().getPermissions().isMute() == Analytics.YesNo.YES.getValue()) {
                    textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
                    textViewOption2.setText(R.string.label_unmute_conversation);
                } else {
                    textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
                    textViewOption2.setText(R.string.label_mute_conversation);
                }
            });
            this.optionsSheet.setContentView(view);
        }
    }

    /**
     * Does nothing when the presenter has no participant. Groups get a fixed circle drawable,
     * while one-to-one chats load the participant image by URL with the name passed along. The
     * title always shows the participant name.
     */
    public final void updateHeader() {
        DbParticipant participant = presenter.getParticipant();
        if (participant != null) {
            if (presenter.isGroup()) {
                Glide.with(this).load(R.drawable.shape_circle_group_chat_white_background).into(imageViewProfile);
            } else {
                ImageLoader.loadProfileImage(imageViewProfile, participant.getImageUrl(), participant.getName());
            }
            textViewChatsTitle.setText(participant.getName());
        }
    }

    /**
     * Delegates to the back button path, so the task-root and changed-conversation results in
     * onBackPressed also apply when the presenter closes the screen.
     */
    @Override
    public void closeScreen() {
        onBackClicked();
    }
    /**
     * The banner TextView is shared with the connectivity banners, so the background is reset to
     * orange first. Admins see a replies-off notice, non-admins whose replies are blocked see a
     * notice that depends on the group type, and everyone else gets the banner hidden.
     */
    public final void updateReplyBanner() {
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        if (presenter.getConversation().getPermissions().isAdmin() == Analytics.YesNo.YES.getValue() &&
                (presenter.getConversation().getTurnOffReplyStatus() == Analytics.YesNo.YES.getValue() ||
                        presenter.getConversation().getPermissions().getCanReply() == Analytics.YesNo.NO.getValue())) {
            // uiType 4 is the one-to-one case, so the message names the other party through the
            // conversation name instead of addressing everyone.
            String label = uiType == 4 ?
                    "Replies are turned OFF, " + presenter.getConversation().getConversationName() + " will not be able to send you messages" : "Replies are turned OFF, no one will be able to send you messages now";
            textViewInternetBanner.setText(label);
            textViewInternetBanner.setVisibility(View.VISIBLE);
        }else if(presenter.getConversation().getPermissions().isAdmin() == Analytics.YesNo.NO.getValue() &&
                (presenter.getConversation().getTurnOffReplyStatus() == Analytics.YesNo.YES.getValue() || presenter.getConversation().getPermissions().getCanReply() == Analytics.YesNo.NO.getValue())
        ) {
                // For group conversations with source 8, tutor users and other users get different
                // wording. All other blocked non-admins get the generic text.
                if (presenter.getConversation().getConversationType() == Analytics.ConversationType.GROUP.getValue() &&
                        presenter.getConversation().getConversationSource() == 8) {
                    if (presenter.isTutorUser()) {
                        String label = "You won’t be able to interact with students in this group.";
                        textViewInternetBanner.setText(label);
                    } else {
                        String label = "Replies are turned OFF, only admin will be able to send messages.";
                        textViewInternetBanner.setText(label);
                    }
                } else {
                    String label = "Your replies have been turned off";
                    textViewInternetBanner.setText(label);
                }
                textViewInternetBanner.setVisibility(View.VISIBLE);
            } else {
                textViewInternetBanner.setVisibility(View.GONE);
        }

        // Places the intent's default text once, and only when replies are allowed.
        // defaultTextApplied is shared with applyDefaultText, so whichever runs first wins.
        if (canReply && !TextUtils.isEmpty(this.defaultText) && !defaultTextApplied) {
            defaultTextApplied = true;
            editTextChatWindow.setText(defaultText);
        }

        // Hides the whole send row when replies are not allowed, which is a second guard next to
        // the canReply check in onSendMessageClicked.
        llMessageSend.setVisibility(canReply ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from onCreate after injection, so it can read the presenter and the bound views. It
     * wires the list, the input field and the socket event subscription, and builds the attach
     * sheet at the end.
     */
    public final void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerViewMessagesChat.setHasFixedSize(true);
        // Turning off change animations makes in-place updates, such as status or selection
        // changes, rebind without the default crossfade.
        if (recyclerViewMessagesChat.getItemAnimator() != null && recyclerViewMessagesChat.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerViewMessagesChat.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
            recyclerViewMessagesChat.getItemAnimator().setChangeDuration(0);
        }

        // Opens a profile only when the participant is known with an id other than -1, the current
        // user is a tutor, the other user is not a tutor, and the chat is not a group. Request
        // code 123 comes back to onActivityResult with an image URL.
        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getParticipant() != null && presenter.getParticipant().getUserId() != -1) {
                    if (presenter.isTutorUser() && userType != Analytics.UserType2.TUTOR.getValue())
                            if (!presenter.isGroup()){
                                Intent intent = new Intent(ChatWindowActivity.this, UserProfileActivity.class);
                                intent.putExtra("EXTRA_USER_ID", String.valueOf(presenter.getParticipant().getUserId()));
                                startActivityForResult(intent, 123);
                            }
                }
            }
        });

        // With reverse layout, position 0 is drawn at the bottom. Newly added messages therefore
        // appear there, and older pages extend upward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(false);
        recyclerViewMessagesChat.setLayoutManager(layoutManager);
        // The adapter starts empty with a chat type derived from isGroup. onConversationLoaded
        // later sets the type from the loaded conversation.
        adapter = new ChatWindowAdapterV2(this, new ArrayList<MessageV2>(), presenter.isGroup() ? Analytics.ChatType.GROUP : Analytics.ChatType.ONE_2_ONE, presenter);
        adapter.setPermissionListener(new ChatWindowAdapterV2.PermissionListener() {
            @Override
            public void requestPermission() {
                // The adapter asks through this callback for storage and camera access, using
                // request code 2222.
                ActivityCompat.requestPermissions(ChatWindowActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2222);
            }
        });

        recyclerViewMessagesChat.setAdapter(adapter);

        recyclerViewMessagesChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Header animations run only when a video header exists and the last scroll delta
                // was zero, so drag starts hide the header and other state changes show it.
                if (!hasVideoContent || !headerVisible)
                    return;

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    llHeaderContainer.startAnimation(hideAnimation);
                } else {
                    llHeaderContainer.startAnimation(showAnimation);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // Reaching the far end of the reversed list loads the next page. For example,
                    // with 20 items and last visible position 19, 19 + 1 == 20 triggers a load.
                    // The presenter's loading and hasMore flags stop duplicate or endless
                    // requests.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
                        if (!presenter.isLoading() && presenter.hasMore()) {
                            presenter.loadMessages(false, conversationId, lastMessageId);
                        }
                    }
                }

                // Any non-zero delta marks the header as not visible for the next
                // onScrollStateChanged check.
                headerVisible = dy == 0;

                if (!hasVideoContent)
                    return;

                // Positive dy shows the header and negative dy hides it. headerHidden makes sure
                // each animation starts only on a direction change.
                if (dy > 0) {
                    if (headerHidden) {
                        llHeaderContainer.startAnimation(showAnimation);
                        headerHidden = false;
                    }
                } else if (dy < 0) {
                    if (!headerHidden) {
                        llHeaderContainer.startAnimation(hideAnimation);
                        headerHidden = true;
                    }
                }
            }
        });

        recyclerViewMessagesChat.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerViewMessagesChat, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onClick(View view, int position) {
                if (position == -1 && adapter.getItem(position).getMessageId() == -1 && adapter.getItem(position).isDeleted() == 1) {
                    return;
                }
                // A tap with no ids selected leaves selection mode, so taps toggle a message only
                // while a selection is in progress.
                if (selectedIds.size() == 0) {
                    selectionMode = false;
                }
                if (selectionMode) {
                    toggleMessageSelection(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // Long press starts a fresh selection only for messages whose id is not -1 and
                // that are not marked deleted, and only when selection is not already active.
                if (adapter.getItem(position).getMessageId() != -1 && !selectionMode && adapter.getItem(position).isDeleted() != 1) {
                    selectedIds = new ArrayList<>();
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    toggleMessageSelection(position);
                }
            }
        }));

        updateHeader();
        // The send button starts greyed out at 0.8 alpha. The text watcher below switches it
        // between this state and active blue.
        ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
        layoutSendChatMessage.setAlpha(.8f);
        editTextChatWindow.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing signals are sent only for non-blank text and only once a conversation
                // exists. Before onResume assigns chatSocket, nothing here may run.
                if (!TextUtils.isEmpty(s.toString().trim()) && presenter.getConversation() != null) {
                    chatSocket.sendTyping(presenter.getConversation().getConversationId(), presenter.getCurrentUser().getName());
                }

                // Colour follows the untrimmed text, so "   " turns the button blue even though
                // onSendMessageClicked ignores blank input after trimming.
                if (!TextUtils.isEmpty(s.toString())) {
                    ivSendMessage.setColorFilter(ContextCompat.getColor(ChatWindowActivity.this, R.color.royalblue), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(1f);
                } else {
                    ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(.8f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        typingSubject = PublishSubject.<String>create();
        disposables = new CompositeDisposable();

        Disposable disposable = typingSubject
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        chatSocket.sendTyping(presenter.getConversation().getConversationId(), s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });

        disposables.add(disposable);

        // Socket events come from the application's shared bus and are observed on the main
        // thread. Each event type goes to its own handler, and the subscription is added to
        // disposables so onDestroy ends it.
        Disposable rxEventsDisposable = ((ValmeraApplication) getApplicationContext()).getChatRxBus().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseSocketEvent>() {
                    @Override
                    public void accept(BaseSocketEvent o) {
                        // The instanceof checks are independent ifs, so an event that matches more
                        // than one type would reach each matching handler.
                        if (o instanceof MessageSocketEvent) {
                            dispatchMessageEvent((MessageSocketEvent) o);
                        }

                        if (o instanceof ConversationSocketEvent) {
                            handleConversationEvent((ConversationSocketEvent) o);
                        }

                        if (o instanceof TypingSocketEvent) {
                            handleTypingEvent((TypingSocketEvent) o);
                        }

                        if (o instanceof OnlineOfflineSocketEvent) {
                            handleOnlineEvent((OnlineOfflineSocketEvent) o);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged. By Rx rules an error also ends this
                        // subscription, so no further socket events reach the screen after one.
                        Log.d(TAG, throwable.getMessage());
                    }
                });

        disposables.add(rxEventsDisposable);

        setupAttachSheet();
    }

    /**
     * Records a mono AAC voice note in an MPEG-4 container into a file from ReceiptFileStorage. If
     * no file can be created it returns silently, and recording stays false.
     */
    public final void startRecording() {
        File file = DownloadManager.ReceiptFileStorage.createRecordingFile(this);

        if (file == null)
            return;

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file.getPath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        // Caps the recording at 5 * 60 * 1000 = 300000 ms, which is five minutes.
        recorder.setMaxDuration(5 * 60 * 1000);
        recorder.setAudioEncodingBitRate(16000);
        recorder.setAudioSamplingRate(48000);

        // If prepare or start throws, recording stays false, so releasing the button does not call
        // stopRecording.
        try {
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start succeeds. stopRecording measures the note's
            // length from it.
            recordStartTime = System.currentTimeMillis();
            recording = true;
            audioAttachment = new Attachment();
            audioAttachment.setLocalPath(file.getPath());
            recordingAnimation.playAnimation();
            // Vibrates for 100 ms. VibrationEffect is used from API 26 (O) on, and the older
            // long-based call is used below that.
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(100);
                }
            }
            showToast("Recording started");
        } catch (Exception e) {
            showToast("Recording failed");
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    /**
     * Shows a green Connected notice in the shared banner. When hide is true, it clears the notice
     * after 3000 ms and calls updateReplyBanner, so a replies-off notice returns if it applies.
     */
    public void showConnectedBanner(boolean hide) {
        textViewInternetBanner.setText("Connected");
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen));
        textViewInternetBanner.setVisibility(View.VISIBLE);

        if (hide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewInternetBanner.setVisibility(View.GONE);
                    updateReplyBanner();
                }
            }, 3000);
        }
    }

    /**
     * Called when the record button is released or the touch is cancelled. It stops and releases
     * the recorder, drops notes that are too short, checks the file size and then uploads the note
     * through the presenter.
     */
    public final void stopRecording() {
        recording = false;
        recordingAnimation.cancelAnimation();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null)
        v.vibrate(100);

        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example right after
            // start. The finally block still releases the recorder and clears the field.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }

        long duration = System.currentTimeMillis() - recordStartTime;

        // A note lasting 1000 ms or less is discarded. For example, a 700 ms press ends here with
        // audioAttachment set to null, so the upload block is skipped.
        if (duration <= 1000) {
            showToast("Recording too short");
            audioAttachment = null;
        }

        if (audioAttachment != null) {
            File file = new File(audioAttachment.getLocalPath());
            // When FileUtils.isValidFileSize rejects the file, the toast names the 1KB to 40MB
            // range and nothing is uploaded.
            if (!FileUtils.isValidFileSize(file)) {
                showToast("File should be 1KB - 40MB");
                return;
            }
            try {
                ChatTracker.trackEvent(this,ChatTracker.getRecordingCompletedEvent(), conversationSource, conversationId);
                Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            // Hands the recorded file to the presenter with type code 1221 and an empty caption.
            presenter.uploadAttachment(file, 1221, "");
        }
    }

    @Override
    public void hideRefreshing() {
        // Waits 500 ms before stopping the spinner, then disables the refresh layout.
        // Pull-to-refresh is enabled only between showRefreshing and this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayoutChatWindow.setRefreshing(false);
                swipeRefreshLayoutChatWindow.setEnabled(false);
            }
        }, 500);
    }

    @Override
    public void showRefreshing() {
        swipeRefreshLayoutChatWindow.setEnabled(true);
        swipeRefreshLayoutChatWindow.setRefreshing(true);
    }

    /**
     * Adds the message's id and object to the selection if absent, or removes both if present, and
     * then pushes the id list to the adapter for highlighting.
     */
    public final void toggleMessageSelection(int position) {
        MessageV2 message = adapter.getItem(position);
        Log.d(TAG, String.valueOf(message.getMessageId()));
        if (message != null) {
            if (selectedIds.contains(message.getMessageId())) {
                // Integer.valueOf makes List.remove match by value. Passing the int directly would
                // call remove(int index) and drop whatever sits at that position.
                selectedIds.remove(Integer.valueOf(message.getMessageId()));
                selectedMessages.remove(message);
                // Removing the last selected message ends selection mode without any extra tap.
                if (selectedIds.isEmpty()) {
                    selectionMode = false;
                }
            } else {
                selectedIds.add(message.getMessageId());
                selectedMessages.add(message);
            }
            adapter.setSelectedIds(selectedIds);
        }
    }

    @Override
    public void onChatInitiated() {
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Chat Initiate");
    }

    @Override
    public void onGroupLeft() {
        try {
            if (presenter.getConversation().getConversationSource() == 8) {
                ChatTracker.trackEvent(this, ChatTracker.getGroupLeftEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        showToast("Group left successfully!");
        finishWithResult();
    }

    /**
     * Formats the current time with the pattern from the date_format_Z_gmt string resource, in the
     * GMT time zone. buildMessage stamps outgoing messages with this value.
     */
    @Override
    public String getCurrentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    @Override
    public void onChatError() {
        showToast("Error setting up chat !!\nTry again...");
        finish();
    }

    /**
     * Builds a local key for matching the server's echo of a message to its optimistic copy. It is
     * "android:", then a non-negative random int below Integer.MAX_VALUE, then a literal 1, so a
     * draw of 42 gives "android:421".
     */
    @Override
    public String generateIdentifierKey() {
        Random random = new Random();
        return "android:" + random.nextInt(Integer.MAX_VALUE) + "1";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The profile screen opened from the header returns a new image URL. The participant
            // is updated in place and the header is redrawn.
            case 123: {
                if (resultCode == RESULT_OK && data != null && data.hasExtra("img_url")) {
                    presenter.getParticipant().setImageUrl(data.getStringExtra("img_url"));
                    updateHeader();
                }
                break;
            }
            case 234: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Uri> selDocs = new ArrayList<>(data.getParcelableArrayListExtra("SELECTED_DOCS"));
                    if (selDocs.size() < 1) {
                        showToast("No Document(s) selected.");
                    } else {
                        // Only the first picked document is used, which matches the picker's max
                        // count of 1. It must pass the size check before upload.
                        File file = new File(FileUtils.getPath(this, selDocs.get(0).toString()));
                        if (!FileUtils.isValidFileSize(file)) {
                            showToast("File should be 1KB - 40MB");
                            return;
                        }
                        // The current input text, trimmed, goes along as the attachment caption
                        // with type code 4321.
                        presenter.uploadAttachment(file, 4321, String.valueOf(editTextChatWindow.getText()).trim());
                    }
                }
                break;
            }
            case 233: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Uri> selPhotos = new ArrayList<>();

                    selPhotos.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));

                    if (selPhotos.size() < 1)
                        return;

                    // A picked photo is not uploaded directly. It is sent to the doodle editor,
                    // whose result comes back under request code 12342.
                    File file = new File(FileUtils.getPath(this, selPhotos.get(0).toString()));

                    openDoodle(file.getAbsolutePath());

                }
                break;
            }
            case 1234: {
                // Any result from the group screen that carries the update flag marks the
                // conversation as changed and reloads it, which rebuilds the sheets and
                // permissions.
                if (data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                    conversationChanged = true;
                    presenter.loadConversation(conversationId);
                }
                break;
            }
            case 12342: {
                if (resultCode == RESULT_OK && data != null) {
                    // The edited image path from the doodle screen is checked for size and then
                    // uploaded with the trimmed input text as caption and type code 1234.
                    File file = new File(data.getStringExtra("edited_image_path"));

                    if (!FileUtils.isValidFileSize(file)) {
                        showToast("File should be 1KB - 40MB");
                        return;
                    }

                    presenter.uploadAttachment(file, 1234, String.valueOf(editTextChatWindow.getText()).trim());
                }
                break;
            }
            default:
                break;
        }
    }

    @OnClick({R.id.message_attach})
    public void onAttachClicked() {
        // The attach sheet opens only when it exists and replies are allowed.
        if (attachSheet != null && canReply) {
            attachSheet.show();
        }
    }

    @OnClick(R.id.layout_back_image)
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, for example after a deep link, back opens
        // the landing screen on the chats tab instead of leaving the app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, LoginLandingActivity.class).putExtra("PARAM_TAB_NAME", Analytics.TabName.CHATS.getValue()));
            finish();
        } else if (conversationChanged) {
            Intent intent = new Intent();
            intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true);
            intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The header menu button serves two purposes: with a selection it opens the selection sheet,
     * otherwise the options sheet. Both sheets exist only after a conversation has loaded.
     */
    @OnClick({R.id.text_view_chat_menu})
    public void onChatInfoClicked() {
        if (presenter.getConversation() != null) {
            if (selectionMode) {
                for (MessageV2 msg : selectedMessages) {
                    // Type 2 is the attachment type set by buildMessage. Non-tutor users are
                    // blocked from opening the copy sheet when any selected message is an
                    // attachment.
                    if (msg.getMessageType() == 2) {
                        if (!presenter.isTutorUser()) {
                            showToast("Messages can't be copied");
                            return;
                        }
                    }
                }
                if (selectionSheet != null)
                    selectionSheet.show();
            } else {
                if (optionsSheet != null)
                    optionsSheet.show();
            }
        }
    }

    /**
     * Order matters: the layout must be set before ButterKnife binds views in injectDependencies,
     * and the presenter must be injected before any load call. The handler is created last, after
     * the receiver and views that post to it are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        injectDependencies();
        // A conversation id starts a message load at once with refresh true and cursor -1. An id
        // of -1 only logs and loads nothing.
        if (getIntent().hasExtra("PARAM_CONVERSATION_ID")) {
            conversationId = getIntent().getIntExtra("PARAM_CONVERSATION_ID", -1);

            if (conversationId == -1) {
                Log.d(TAG, "Conversation doesn't exist");
            } else {
                presenter.loadMessages(true, conversationId, -1);
            }
        } else if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            DbParticipant participant = getIntent().getParcelableExtra("Participant_Parcel");
            conversationSource = getIntent().getIntExtra("CONVERSATION_SOURCE", -1);
            conversationSourceId = getIntent().getIntExtra("CONVERSATION_SOURCE_ID", -1);
            presenter.loadParticipant(participant.getUserId());
        }

        if (getIntent().hasExtra("PARAM_DEFAULT_TEXT")) {
            defaultText = getIntent().getStringExtra("PARAM_DEFAULT_TEXT");
        }

        // The participant parcel is also stored on the presenter directly, so updateHeader has a
        // name and image before any load completes.
        if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            presenter.setParticipant((DbParticipant) getIntent().getParcelableExtra("Participant_Parcel"));
        }
        // The initial online dot comes from the intent. Later online events update it through
        // handleOnlineEvent.
        if (getIntent().getBooleanExtra("PARAM_IS_ONLINE", false)) {
            ivOnlineStatus.setVisibility(View.VISIBLE);
        } else {
            ivOnlineStatus.setVisibility(View.INVISIBLE);
        }
        // Starts the presenter with an empty message list for this screen.
        presenter.setMessages(new ArrayList<DbMessage>());
        // Registered here and unregistered in onDestroy. The receiver ignores the first broadcast
        // it gets after registration.
        registerNetworkReceiver();
        initViews();

        // The hide animation detaches the content click listener when it starts and removes the
        // content from layout when it ends. The show animation reverses both steps in the opposite
        // order.
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_up);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_visible_down);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setOnClickListener(contentClickListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        handler = new Handler();
    }

    /**
     * Releases everything the screen started: Rx subscriptions, pending handler callbacks such as
     * banner and typing timers, the presenter's view, the network receiver and any recorder still
     * held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (presenter != null){
            presenter.detachView();
        }

        if (networkReceiver != null){
            unregisterReceiver(networkReceiver);
        }

        if (recorder != null) {
            recording = false;
            recorder.release();
            recorder = null;
        }

        // Clears the active chat id in case onPause did not run last.
        ValmeraApplication.activeChatId = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the active chat id so the application treats no chat as open while this screen is
        // not in front.
        ValmeraApplication.activeChatId = -1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Publishes the current conversation id while the screen is in front. A later id change
        // from onConversationLoaded is published only on the next resume.
        ValmeraApplication.activeChatId = conversationId;
        presenter.getConversation();

        // Takes the chat socket from the application on each resume and initialises it with the
        // presenter's listener. Text-watcher and send paths rely on this having run.
        chatSocket = ((ValmeraApplication) getApplication()).getSessionHelper();
        chatSocket.init(presenter.getChatListener());
    }

    /**
     * Sends the trimmed input. Without a conversation, the presenter sends it with the source ids.
     * Otherwise a local message is shown at once, the list scrolls down and the message goes over
     * the socket.
     */
    @OnClick({R.id.btn_send_message})
    public void onSendMessageClicked() {
        if (!canReply) {
            return;
        }
        if (String.valueOf(editTextChatWindow.getText()).trim().isEmpty())
            return;

        // No conversation exists yet, so the presenter gets the text along with conversationSource
        // and conversationSourceId instead of a conversation id.
        if (presenter.getConversation() == null) {
            presenter.sendMessage(editTextChatWindow.getText().toString().trim(), "", null, conversationSource, conversationSourceId);
            editTextChatWindow.setText("");
        } else {
            // Passing true to updateUnreadCount before adding the message updates the adapter's
            // unread state for an outgoing send.
            adapter.updateUnreadCount(true);
            adapter.notifyDataSetChanged();
            String text = editTextChatWindow.getText().toString().trim();

            // The message is built with NOT_SENT status and a fresh identifier key, so the
            // socket's echo can later be matched in dispatchMessageEvent.
            MessageV2 message = buildMessage(presenter.getConversation().getConversationId(), text, null, null);
            adapter.addMessage(message);
            if (adapter.getItemCount() == 0) {
                rlNoMessages.setVisibility(View.VISIBLE);
            } else {
                rlNoMessages.setVisibility(View.GONE);
            }
            scrollToLatest();
            // The socket callback may arrive off the main thread, so the event is posted to the
            // handler before dispatchMessageEvent touches the adapter.
            chatSocket.sendMessage(message, new MessageEventListener() {
                @Override
                public void onMessageEvent(MessageSocketEvent event) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchMessageEvent(event);
                        }
                    });
                }
            });
            editTextChatWindow.setText("");
        }
    }


    /**
     * Returns RESULT_OK with an empty intent, which onGroupLeft and a group delete use to close
     * the screen.
     */
    public void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public final void showAudioRecordDialog() {
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Voice Note Announcement");

        // Both microphone and storage access are needed. Otherwise they are requested with code
        // 101, and the user must tap again after granting.
        if (hasPermission(Manifest.permission.RECORD_AUDIO) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.layout_dialog_audio_record);
            recordingAnimation = dialog.findViewById(R.id.lavVoice);
            Button btnStartStopRecording = dialog.findViewById(R.id.btnStartStopRecording);
            // Hold-to-record: press starts recording, and release or cancel closes the dialog and
            // stops. Returning true consumes those events so the button does not also handle them
            // as clicks.
            btnStartStopRecording.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The recording check skips stopRecording when start failed or never ran,
                        // since the recorder would be null then.
                        if (recording) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            stopRecording();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            });
            dialog.show();
        } else {
            askPermissions(101, presenter.getPermissionRequests(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    @OnClick(R.id.message_attach_audio)
    public void recordAndSendAudio() {
        if (canReply) {
            showAudioRecordDialog();
        }
    }


    /**
     * Opens the document picker for a single file sorted by name, if camera and storage are
     * granted. Otherwise it requests both with code 1, and onPermissionResult only shows a toast
     * on denial.
     */
    public final void openDocumentPicker() {
        if (hasPermission(Manifest.permission.CAMERA) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FilePickerBuilder options = FilePickerBuilder.getInstance();
            options.setMaxCount(1);
            options.setActivityTheme(R.style.FilePickerTheme);
            options.a(true);
            options.sortDocumentsBy(SortingTypes.NAME);
            options.pickFile(this);
        } else {
            askPermissions(1, presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        }
    }

    /**
     * Puts the intent's default text into the input once. It shares defaultTextApplied with
     * updateReplyBanner but does not check canReply.
     */
    @Override
    public void applyDefaultText() {
        if (!defaultTextApplied && !TextUtils.isEmpty(this.defaultText)) {
            defaultTextApplied = true;
            editTextChatWindow.setText(defaultText);
        }
    }

    /**
     * Same permission gate as the document picker, but for a single photo. The result arrives
     * under the photo request code and goes to the doodle editor.
     */
    public final void openImagePicker() {
        if (hasPermission(Manifest.permission.CAMERA) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FilePickerBuilder options = FilePickerBuilder.getInstance();
            options.setMaxCount(1);
            options.setActivityTheme(R.style.FilePickerTheme);
            options.a(true);
            options.sortDocumentsBy(SortingTypes.NONE);
            options.pickPhoto(this);
        } else {
            askPermissions(1, presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        }
    }

    /**
     * Posted to the list so the scroll runs after pending layout, for example right after a
     * message is added. Position 0 is the bottom of the reversed list.
     */
    public void scrollToLatest() {
        if (recyclerViewMessagesChat == null)
            return;

        recyclerViewMessagesChat.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerViewMessagesChat.getLayoutManager();
                if (layoutManager != null)
                    layoutManager.scrollToPosition(0);
            }
        });
    }

    /**
     * Built once from initViews and reused. It offers documents and images, and each choice closes
     * the sheet before opening its picker.
     */
    public final void setupAttachSheet() {
        attachSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
        TextView textViewDocs = view.findViewById(R.id.tv_option_1);
        TextView textViewImage = view.findViewById(R.id.tv_option_2);
        TextView textViewCancel = view.findViewById(R.id.tv_cancel);

        textViewDocs.setVisibility(View.VISIBLE);
        textViewImage.setVisibility(View.VISIBLE);

        textViewDocs.setText(R.string.label_docs);
        textViewImage.setText(R.string.label_image);

        textViewDocs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0);
        textViewImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0);

        textViewDocs.setOnClickListener(v -> {
            attachSheet.dismiss();
            openDocumentPicker();
        });
        textViewImage.setOnClickListener(v -> {
            attachSheet.dismiss();
            openImagePicker();
        });
        textViewCancel.setOnClickListener(v -> attachSheet.dismiss());
        attachSheet.setContentView(view);
    }

    /**
     * Injection must come first so the presenter exists. Binding must come after setContentView in
     * onCreate, and setView gives the presenter this screen for its callbacks.
     */
    public final void injectDependencies() {
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    /**
     * Shows an orange No Internet notice in the shared banner. With hide false, which the network
     * receiver uses, it stays until another banner update replaces it.
     */
    @Override
    public void showNoInternet(boolean hide) {
        textViewInternetBanner.setText("No Internet");
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        textViewInternetBanner.setVisibility(View.VISIBLE);

        if (hide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewInternetBanner.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * One-to-one version of the options sheet: mute, reply toggle, clear and delete, each shown
     * only when its permission is granted. Delete opens a confirmation that uses
     * DeleteConversationListener.
     */
    public final void showOneToOneOptions() {

        if (presenter.getConversation().getPermissions() != null) {
            this.optionsSheet = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView textViewOption1 = view.findViewById(R.id.tv_option_1);
            TextView textViewOption2 = view.findViewById(R.id.tv_option_2);
            TextView textViewOption3 = view.findViewById(R.id.tv_option_3);
            TextView textViewOption4 = view.findViewById(R.id.tv_option_4);
            TextView textViewCancel = view.findViewById(R.id.tv_cancel);

            if (presenter.getConversation().getPermissions().getCanMute() == Analytics.YesNo.YES.getValue()) {
                textViewOption2.setVisibility(View.VISIBLE);
            }

            if (presenter.getConversation().getPermissions().getCanTurnOffReply() == Analytics.YesNo.YES.getValue()) {
                textViewOption1.setVisibility(View.VISIBLE);
            }

            if (presenter.getConversation().getPermissions().getCanDeleteChat() == Analytics.YesNo.YES.getValue()) {
                textViewOption4.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation().getPermissions().getCanClearChat() == Analytics.YesNo.YES.getValue()) {
                textViewOption3.setVisibility(View.VISIBLE);
            }

            textViewOption1.setText(R.string.label_turn_off_reply);
            textViewOption2.setText(R.string.label_mute_conversation);
            textViewOption3.setText(R.string.label_clear_conversation);
            textViewOption4.setText(R.string.label_delete_conversation);
            textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            textViewOption3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            textViewOption4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);

            textViewOption1.setOnClickListener(v -> {
                presenter.updateConversationSetting(conversationId, 1 - presenter.getConversation().getTurnOffReplyStatus(), 5);
                optionsSheet.dismiss();
            });

            textViewOption2.setOnClickListener(v -> {
                presenter.updateMute(conversationId, (1 - presenter.getConversation().getPermissions().isMute()));
                optionsSheet.dismiss();
            });
            textViewOption3.setOnClickListener(v -> {
                presenter.updateConversationSetting(conversationId , 1 , 3);
                optionsSheet.dismiss();
            });
            textViewOption4.setOnClickListener(v -> {
                optionsSheet.dismiss();
                MessageDialog dialog = new MessageDialog(ChatWindowActivity.this, 3, R.drawable.ic_delete_dialog, "Delete Confirmation", "Are you sure you want to delete this conversation?", "DELETE", new DeleteConversationListener(this), false,"", true);
                dialog.show();
            });
            textViewCancel.setOnClickListener(v -> optionsSheet.dismiss());

            // Labels are refreshed on every show so the toggle options reflect the current reply
            // and mute state rather than their state at build time.
            optionsSheet.setOnShowListener(dialog -> {
                if (presenter.getConversation().getTurnOffReplyStatus() == Analytics.YesNo.YES.getValue()) {
                    textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
                    textViewOption1.setText(R.string.label_turn_on_reply);
                } else {
                    textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
                    textViewOption1.setText(R.string.label_turn_off_reply);
                }

                if (presenter.getConversation().getPermissions().isMute() == Analytics.YesNo.YES.getValue()) {
                    textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
                    textViewOption2.setText(R.string.label_unmute_conversation);
                } else {
                    textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
                    textViewOption2.setText(R.string.label_mute_conversation);
                }
            });
            this.optionsSheet.setContentView(view);
        }
    }

    public final void registerNetworkReceiver() {
        // Uses the connectivity-change broadcast action by its string name. The receiver reacts on
        // the main thread through the handler.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Built on each conversation load and shown from the header menu while selection is active.
     * Copy is always offered, and delete is offered only with the delete-message permission.
     */
    public final void showSelectionSheet() {
        if (presenter.getConversation().getPermissions() != null) {
            this.selectionSheet = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.layout_select_bottomsheet_chats_new, null);

            TextView textViewOption1 = view.findViewById(R.id.tv_option_1);
            TextView textViewOption2 = view.findViewById(R.id.tv_option_2);
            ImageView ivCancel = view.findViewById(R.id.iv_cancel);
            TextView tvHeader = view.findViewById(R.id.tv_header);

            tvHeader.setText("Selected");
            tvHeader.setVisibility(View.VISIBLE);

            textViewOption2.setText(getString(R.string.label_copy_message));
            textViewOption2.setVisibility(View.VISIBLE);
            textViewOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_copy_new, 0, 0, 0);

            textViewOption2.setOnClickListener(v -> {
                StringBuilder stringBuilder = new StringBuilder();
                for (MessageV2 msg : selectedMessages) {
                    // Each selected text is followed by a newline, so "hi" and "ok" copy as
                    // "hi\nok\n", in selection order.
                    stringBuilder.append(msg.getMessageText()).append("\n");
                }
                ErrorLogger.copyToClipboard(this, String.valueOf(stringBuilder));
                selectionMode = false;
                adapter.clearSelection();
                selectedIds.clear();
                selectedMessages.clear();
                selectionSheet.dismiss();
            });
            if (presenter.getConversation().getPermissions().getCanDeleteMessage() == Analytics.YesNo.YES.getValue()) {
                textViewOption1.setVisibility(View.VISIBLE);
                textViewOption1.setText(getString(R.string.label_delete_message));
                textViewOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);

                textViewOption1.setOnClickListener(v -> {
                    // The presenter gets the selected ids, the adapter marks them deleted at once,
                    // and then the selection is cleared.
                    presenter.deleteMessages(conversationId, selectedIds);
                    selectionMode = false;
                    if (adapter != null) {
                        adapter.markDeleted(selectedIds);
                        selectedIds.clear();
                        selectedMessages.clear();
                    }
                    selectionSheet.dismiss();
                });
            }

            ivCancel.setOnClickListener(v -> {
                selectionSheet.dismiss();
                selectionMode = false;
            });

            // On every show, the header displays the count. For example, three selected ids give
            // "Selected (3)", and no ids give "Selected". Copy is hidden when any selected message
            // is an attachment.
            selectionSheet.setOnShowListener(dialog -> {
                tvHeader.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Selected");
                if (selectedIds.size() > 0) {
                    stringBuilder.append(" (");
                    stringBuilder.append(selectedIds.size());
                    stringBuilder.append(")");
                }
                tvHeader.setText(stringBuilder.toString());
                textViewOption2.setVisibility(View.VISIBLE);
                for (MessageV2 message: selectedMessages) {
                    if (message.getMessageType() == 2) {
                        textViewOption2.setVisibility(View.GONE);
                        break;
                    }
                }
            });
            this.selectionSheet.setContentView(view);
        }
    }

    /**
     * Applies a page of messages from the presenter: it fills any pending share path, updates the
     * paging cursor, then replaces the list on refresh or appends older messages otherwise, and
     * finally toggles the empty view.
     */
    @Override
    public void onMessagesLoaded(boolean refresh, ArrayList<MessageV2> messages) {
        // A pending share from onMessageEdit attaches its local path to the first message of this
        // page, and only when the page is not empty.
        if (pendingShare && messages.size() > 0 && !TextUtils.isEmpty(pendingSharePath)) {
            pendingShare = false;
            presenter.updateAttachmentPath(messages.get(0).getMessageId(), pendingSharePath);
            pendingSharePath = null;
        }

        // An empty page leaves the cursor unchanged, so the next scroll asks with the same
        // lastMessageId.
        if (messages.size() > 0) {
            lastMessageId = messages.get(messages.size() - 1).getMessageId();
        }

        if (refresh) {
            adapter.replaceMessages(messages, unreadCount);
            // Waits 250 ms so the replaced items are laid out, then scrolls to the unread
            // position. With 5 unread, the list scrolls to position 5, five items up from the
            // bottom.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerViewMessagesChat != null) {
                        if (recyclerViewMessagesChat.getLayoutManager() != null && unreadCount > 0) {
                            recyclerViewMessagesChat.getLayoutManager().scrollToPosition(unreadCount);
                        }
                    }
                }
            }, 250);

        } else {
            adapter.appendMessages(messages);
        }

        if (adapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
    }

    /**
     * Every user other than the current one overwrites the participant's user id and userType, so
     * in a list with several others, the last one wins.
     */
    @Override
    public void onUsersLoaded(List<ChatUser> chatUserList) {
        for (ChatUser chatUser : chatUserList) {
            if (chatUser.getUserId() != presenter.getCurrentUserId() && presenter.getParticipant() != null) {
                presenter.getParticipant().setUserId(chatUser.getUserId());
                userType = chatUser.getUserType();
            }
        }
    }

    /**
     * Listens for connectivity changes. Reconnecting reloads the latest messages and
     * shows a short Connected banner; losing the connection shows a lasting No Internet banner.
     * Both banners wait 1 second.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        // The first broadcast arrives on registration and is ignored
        public boolean skipInitialEvent = true;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (skipInitialEvent) {
                skipInitialEvent = false;
                return;
            }
            if (isNetworkConnected()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectedBanner(true);
                    }
                }, 1000);
                // Reconnecting reloads from the newest message, the same refresh with cursor -1 as
                // the first load, so the list is replaced rather than extended.
                presenter.loadMessages(true, conversationId, -1);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternet(false);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Applies one message event. An add for this conversation either confirms the user's own
     * optimistic message or inserts someone else's and acknowledges it. Every event then goes
     * through MessageEventHelper, and seen events mark or remove messages. Errors are logged, and
     * the list still scrolls to the bottom.
     */
    public final void dispatchMessageEvent(MessageSocketEvent event) {
        try {
            if (event.getType() != null && event.getType().equalsIgnoreCase("add")) {
                if (event.getMessage() != null && event.getMessage().getConversationId() == conversationId) {
                    // The user's own messages come back from the server with the event's
                    // identifier key copied onto them, so the adapter can replace the local copy
                    // instead of adding a duplicate.
                    if (event.getMessage().getUserId() == presenter.getCurrentUser().getId()) {
                        event.getMessage().setMessageIdentifierKey(event.getMessageIdentifierKey());
                        adapter.updateSentMessage(event.getMessage());
                    } else {
                        adapter.addMessage(event.getMessage());
                        adapter.updateUnreadCount(false);
                        if (adapter.getItemCount() == 0) {
                            rlNoMessages.setVisibility(View.VISIBLE);
                        } else {
                            rlNoMessages.setVisibility(View.GONE);
                        }
                        // Incoming messages are acknowledged as received at once and as seen 250
                        // ms later.
                        chatSocket.sendStatus(event.getMessage().getConversationId(), event.getMessage().getMessageId(), "receive");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatSocket.sendStatus(event.getMessage().getConversationId(), event.getMessage().getMessageId(), "seen");
                            }
                        }, 250);
                    }
                }
            }

            MessageEventHelper.INSTANCE.apply(event, adapter);

            if (event.getType() != null && event.getType().equalsIgnoreCase("seen")) {
                // Read marks apply only when the event names this conversation with an id other
                // than -1 and carries a message id.
                if (event.getConversationId() != null && event.getConversationId() != -1 && conversationId == event.getConversationId()) {
                    if (event.getMessageId() != null) {
                        adapter.markMessageRead(event.getMessageId());
                    }
                }

                // A seen event that carries both a message and a non-empty id list also removes
                // those ids from the adapter.
                if (event.getMessage() != null && event.getMessageIdList() != null &&  event.getMessageIdList().size() > 0) {
                    adapter.removeMessages(event.getMessageIdList());
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        scrollToLatest();
    }

    /**
     * Opens the image editor with request code 12342, whose result is uploaded from
     * onActivityResult.
     */
    @Override
    public void openDoodle(String path) {
        Intent intent = new Intent(ChatWindowActivity.this, DoodleActivity.class);
        intent.putExtra("image_path", path);
        startActivityForResult(intent, 12342);
    }

    /**
     * Shows the message at once, then hands it to SendChatMessageService together with a
     * ResultReceiver. When the service reports success, the returned message is sent over the
     * socket, or through the presenter if no conversation exists yet.
     */
    @Override
    public void sendMessageViaService(MessageV2 message) {
        // Copies the conversation id onto the message only when a conversation with an id other
        // than -1 is loaded. Otherwise the presenter path below handles creation.
        if (presenter.getConversation() != null && presenter.getConversation().getConversationId() != -1) {
            message.setConversationId(presenter.getConversation().getConversationId());
        }

        message.setMessageIdentifierKey(generateIdentifierKey());
        adapter.addMessage(message);
        adapter.updateUnreadCount(true);

        if (adapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
        scrollToLatest();

        // The receiver is built with a handler on the main thread, so result callbacks can touch
        // the adapter and show toasts directly.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    // Result 1 carries the processed message under "message". Result 2 means the
                    // attachment upload failed. Other codes are ignored.
                    if (resultCode == 1) {
                        MessageV2 message = (MessageV2) resultData.get("message");
                        if (message != null) {
                            if (presenter.getConversation() != null && presenter.getConversation().getConversationId() != -1) {
                                chatSocket.sendMessage(message, new MessageEventListener() {
                                    @Override
                                    public void onMessageEvent(MessageSocketEvent event) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dispatchMessageEvent(event);
                                            }
                                        });
                                    }
                                });
                            } else {
                                presenter.sendMessage(message.getMessageText(), message.getMessageAttachmentUrl(),
                                        message, conversationSource, conversationSourceId);
                            }
                        }
                    } else if (resultCode == 2) {
                        showToast("Attachment upload failed.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The receiver and message travel inside a bundle under "param_bundle" instead of as
        // direct extras.
        Intent intent = new Intent(this, SendChatMessageService.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_result_receiver", resultReceiver);
        bundle.putParcelable("param_message", message);
        intent.putExtra("param_bundle", bundle);
        startService(intent);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        // A denied permission only shows a toast, and the user has to start the action again.
        if (!granted) {
            showToast("Camera and Storage permission required for sending media files!!");
        }
    }

    /**
     * Handles conversation events by type. Permission and edit events reload the conversation
     * through onConversationLoaded, and a delete event shows a dialog whose confirm button closes
     * the screen. Each action is posted to the main thread and applies only to this conversation's
     * id.
     */
    public final void handleConversationEvent(ConversationSocketEvent event) {
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("permissions")) {
            if (event.getConversation() != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The conversation id is checked again inside the posted runnable because
                        // conversationId may have changed between posting and running.
                        if (event.getConversation() != null && conversationId == event.getConversation().getConversationId()) {
                            onConversationLoaded(event.getConversation());
                        }
                    }
                });
            }
        }

        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("edit")) {
            if (event.getConversation() != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getConversation() != null && conversationId == event.getConversation().getConversationId()) {
                            onConversationLoaded(event.getConversation());
                        }
                    }
                });
            }
        }

        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("delete")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationId == event.getConversationId()) {
                        // Confirming the deletion notice finishes the screen without returning a
                        // result, and the negative action does nothing.
                        MessageDialog dialog = new MessageDialog(ChatWindowActivity.this, 3, R.drawable.ic_delete_dialog, "Conversation Deleted", "This conversation has been deleted", "OKAY", new MessageDialog.ConfirmListener() {
                            @Override
                            public void negativeBtnClick(int id) {
                            }

                            @Override
                            public void positiveBtnClick(int id) {
                                finish();
                            }
                        }, false, "", false);
                        dialog.show();
                    }
                }
            });

        }
    }


    /**
     * One-to-one chats show "is typing..." alone, and groups prefix the typist's name with %s.
     * Only events for this conversation with a non-empty name change the subtitle.
     */
    @SuppressLint("SetTextI18n")
    public final void handleTypingEvent(TypingSocketEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getConversationId() != -1 && event.getConversationId() == conversationId && !TextUtils.isEmpty(event.getUserName())) {
                    if (textViewChatsSubTitle != null && presenter.getConversation() != null) {
                        if (presenter.getConversation().getConversationType() == Analytics.ConversationType.ONE_2_ONE.getValue()) {
                            textViewChatsSubTitle.setText("is typing...");
                        } else {
                            textViewChatsSubTitle.setText(String.format("%s is typing...", event.getUserName()));
                        }
                    }
                }
            }
        });

        // The 3000 ms clear timer is restarted for every typing event, so the subtitle clears
        // three seconds after the last one received.
        handler.removeCallbacks(clearTypingRunnable);
        handler.postDelayed(clearTypingRunnable, 3000);
    }

    /**
     * Shows or hides the online dot for events that match this conversation, using INVISIBLE so
     * the header layout does not shift.
     */
    public final void handleOnlineEvent(OnlineOfflineSocketEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getConversationId() != -1 && event.getConversationId() == conversationId && ivOnlineStatus != null) {
                    if (event.isOnline() == Analytics.YesNo.YES.getValue()) {
                        ivOnlineStatus.setVisibility(View.VISIBLE);
                    } else {
                        ivOnlineStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Main setup path for a loaded conversation. A null conversation closes the screen. Otherwise
     * it adopts the id, refreshes the participant and header, marks messages read, builds the
     * sheets for the conversation type, recomputes reply rights and shows any header content.
     */
    @Override
    public void onConversationLoaded(Conversation conversation) {
        if (conversation != null) {
            sendAnalytics("Chat card click", presenter.getCustomMessageCount());

            // Only positive ids replace the current one, so a conversation without a valid id
            // leaves the screen's id as it was.
            if (conversation.getConversationId() > 0)
                conversationId = conversation.getConversationId();

            presenter.setConversation(conversation);
            adapter.setChatType(conversation.getConversationType());

            // A participant is built from the conversation name and image when none exists, or
            // after a change, so renames made in the group screen reach the header.
            if (presenter.getParticipant() == null || conversationChanged) {
                DbParticipant participant = new DbParticipant();
                participant.setImageUrl(presenter.getConversation().getConversationImage());
                participant.setName(presenter.getConversation().getConversationName());
                presenter.setParticipant(participant);
            }

            updateHeader();

            presenter.markAsRead(conversationId);

            // Stored here so the next refresh in onMessagesLoaded can scroll to the first unread
            // message.
            unreadCount = conversation.getUnreadMessageCount();

            showSelectionSheet();

            // Any conversation type other than one-to-one or group closes the screen, after the
            // header and selection sheet have already been set up.
            if (conversation.getConversationType() == Analytics.ConversationType.ONE_2_ONE.getValue()) {
                uiType = 4;
                showOneToOneOptions();
            } else if (conversation.getConversationType() == Analytics.ConversationType.GROUP.getValue()) {
                if (conversation.getConversationSource() == Analytics.ConversationSource.INDIVIDUAL.getValue()) {
                    uiType = 2;
                } else if (conversation.getConversationSource() == Analytics.ConversationSource.ONLINE_COURSE.getValue()) {
                    uiType = 5;
                } else if (conversation.getConversationSource() == Analytics.ConversationSource.STUDY_GROUP.getValue()) {
                    uiType = 8;
                } else {
                    uiType = 3;
                }
                showGroupOptions();
            } else {
                closeScreen();
            }

            // Admins can always reply. Others need the reply permission and replies not turned
            // off. For example, a non-admin with canReply YES and reply status YES gets canReply
            // false.
            if (presenter.getConversation().getPermissions() != null) {
                canReply = (presenter.getConversation().getPermissions().isAdmin() == Analytics.YesNo.YES.getValue() ||
                        (presenter.getConversation().getPermissions().getCanReply() == Analytics.YesNo.YES.getValue() && presenter.getConversation().getTurnOffReplyStatus() == Analytics.YesNo.NO.getValue()));

                updateReplyBanner();
            }


            // Without content the header block is hidden, but hasVideoContent keeps any true value
            // it got earlier.
            if (conversation.getContent() != null) {
                showContent(conversation.getContent());
            } else {
                llContent.setVisibility(View.GONE);
            }
        } else {
            closeScreen();
        }
    }

    /**
     * Fills the header content block. Header text has its own view, and the block shows only when
     * the content has a type. Each text and the image are set only when non-empty, so missing
     * fields keep whatever the layout already held.
     */
    public final void showContent(Content content) {
        if (!TextUtils.isEmpty(content.getHeaderText())) {
            tvDisappearingGroupExpiresAtText.setVisibility(View.VISIBLE);
            tvDisappearingGroupExpiresAtText.setText(content.getHeaderText());
        } else {
            tvDisappearingGroupExpiresAtText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content.getType())) {
            llContent.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(content.getNameText())) {
                TextView tvNameText = llContent.findViewById(R.id.tvNameText);
                tvNameText.setText(content.getNameText());
            }

            if (!TextUtils.isEmpty(content.getTutorText())) {
                TextView tvTutorText = llContent.findViewById(R.id.tvTutorText);
                tvTutorText.setText(content.getTutorText());
            }

            if (!TextUtils.isEmpty(content.getTimeText())) {
                TextView tvTextTime = llContent.findViewById(R.id.tvTime);
                tvTextTime.setText(content.getTimeText());
            }

            if (!TextUtils.isEmpty(content.getImageUrl())) {
                ImageView iv_thumbnail = llContent.findViewById(R.id.iv_thumbnail);

                Glide.with(llContent.getContext())
                        .load(content.getImageUrl())
                        .into(iv_thumbnail);
            }

            // Video content shows the play overlays and sets hasVideoContent, which turns on
            // header hiding while scrolling.
            if (content.getType() != null && content.getType().equalsIgnoreCase("video")) {
                hasVideoContent = true;
                llContent.findViewById(R.id.iv_thumbnail_video).setVisibility(View.VISIBLE);
                llContent.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
            }

            TextView tv_video_duration = llContent.findViewById(R.id.tv_video_duration);
            if (!TextUtils.isEmpty(content.getDuration())) {
                tv_video_duration.setVisibility(View.VISIBLE);
                tv_video_duration.setText(content.getDuration());
            } else {
                tv_video_duration.setVisibility(View.GONE);
            }

            // Tapping the content follows its deeplink, passing the current user's type. A null
            // deeplink makes the tap do nothing.
            contentClickListener = v -> {
                if (content.getDeeplink() != null) {
                    DeeplinkRouter.DeeplinkNavigator.navigate(this, content.getDeeplink(), presenter.getCurrentUser().getType());
                }
            };

            llContent.setOnClickListener(contentClickListener);
        }
    }

    /**
     * Reacts to presenter action results by type: 2 reports deleted messages, 3 clears the list, 1
     * closes after a group delete, and 4 and 5 choose a toast from value. Types 2 and 3 set
     * conversationChanged so going back reports an update.
     */
    @Override
    public void onActionResult(int actionType, int value) {
        switch (actionType) {
            case 2: {
                try {
                    if (presenter.getConversation().getConversationSource() == 8) {
                       ChatTracker.trackEvent(this,ChatTracker.getMessageDeletedEvent(),
                                presenter.getConversation().getConversationSource(),
                                presenter.getConversation().getConversationId());
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                conversationChanged = true;
                showToast("Message(s) deleted!");
                break;
            }
            case 3: {
                if (adapter != null) {
                    // The adapter is emptied locally and the empty view is shown, without
                    // reloading from the presenter.
                    adapter.clearMessages();
                    rlNoMessages.setVisibility(View.VISIBLE);
                }
                conversationChanged = true;
                showToast("Conversation cleared!");
                break;
            }
            case 1: {
                showToast("Group deleted successfully!");
                finishWithResult();
                break;
            }
            case 4: {
                if (value == Analytics.YesNo.YES.getValue()) {
                    showToast("Conversation muted!");
                } else {
                    showToast("Conversation unmuted!");
                }
                break;
            }
            case 5: {
                if (value == Analytics.YesNo.YES.getValue()) {
                    showToast("Replies turned off!");
                } else {
                    showToast("Replies turned on!");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates a local outgoing message with NOT_SENT status, stamped with the GMT timestamp, the
     * current user's identity and a fresh identifier key. An empty attachment URL gives type 1,
     * which is text; otherwise type 2 with the URL and attachment type.
     */
    public final MessageV2 buildMessage(int conversationId, String text, String attachmentUrl, String attachmentType) {
        MessageV2 message = new MessageV2();
        message.setConversationId(conversationId);
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        message.setMessageText(text);

        if (TextUtils.isEmpty(attachmentUrl)) {
            message.setMessageType(1);
        } else {
            message.setMessageType(2);
            message.setMessageAttachmentUrl(attachmentUrl);
            message.setMessageAttachmentType(attachmentType);
        }

        message.setMessageTime(getCurrentTimestamp());
        message.setUserId(presenter.getCurrentUser().getId());
        message.setUserName(presenter.getCurrentUser().getName());
        message.setUserImageUrl(presenter.getCurrentUser().getImageUrl());
        message.setMessageIdentifierKey(generateIdentifierKey());

        return message;
    }

    /**
     * Switches to the message's conversation, clears the input and records the attachment's local
     * path. The next non-empty onMessagesLoaded applies that path.
     */
    @Override
    public void onMessageEdit(MessageV2 messageV2) {
        conversationId = messageV2.getConversationId();
        editTextChatWindow.setText("");
        pendingSharePath = messageV2.getMessageAttachmentLocalPath();
        pendingShare = true;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Sends a tracking event with ACTION set to the event name. The custom message count is added
     * only when it is not -1, and any failure is logged rather than thrown.
     */
    public final void sendAnalytics(String event, int customMessageCount) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ACTION", event);
            if (customMessageCount != -1)
                params.put("orgCustomMessageCount", customMessageCount);
            ChatTracker.trackEvent(params, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onChatCreated() {

    }
}
