/*
 * Runs the chat home screen: a vertical paged list of conversations plus two horizontal strips,
 * one for unreplied conversations and one for disappearing groups, all filled by the injected
 * presenter through the on...Loaded callbacks. onAttach reads the arguments and requires the host
 * activity to implement ChatsListListener. onCreateView calls initView, which binds views, injects
 * the presenter and creates the search subject and disposables, before setUp builds the adapters
 * and subscriptions. Socket events from the application chat bus and debounced search text both
 * end in presenter fetches or adapter updates on the main-thread handler. Guest users get a
 * sign-up empty state, and no lists are built for them.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.tracking.chat.ChatTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.conversations.ConversationAdapter;
import co.valmera.app.ui.common.conversations.ConversationAdapterConfig;
import co.valmera.app.ui.common.chat.ChatAnalytics;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.constants.HelpVideoType;
import co.valmera.app.utils.constants.UserType;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;
import co.valmera.app.utils.events.ChatGroupCreatedEvent;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;


public class ChatsListFragment extends BaseFragment implements ChatsView, ConversationAdapter.ConversationAdapterListener {
    /**
     * Copied from the first non-empty list passed to updateBottomSheetOptions; later lists do not
     * replace it, so the bottom sheet is built from that first copy.
     */
    public ArrayList<BottomSheetOption> bottomSheetOptions;
    /**
     * The first help video whose type equals HelpVideoType.CHAT, picked in setupHelpVideo; it
     * stays null when no such entry exists.
     */
    public HelpVideoData helpVideo = null;

    // set from the fragment arguments
    public int conversationType = 1;

    /**
     * Tag used when logging chat bus errors.
     */
    public static final String LOG_TAG = ChatsListFragment.class.getSimpleName();

    /**
     * Stays null until initView runs getActivityComponent().inject(this), which is why
     * reloadConversations, loadData and onDestroy check it for null.
     */
    @Inject
    public ChatsPresenter<ChatsView> presenter;

    @BindView(R.id.rvUnRepliedConversations)
    public RecyclerView rvUnRepliedConversations;

    @BindView(R.id.llHeader)
    public LinearLayout llHeader;

    @BindView(R.id.tvHeaderTitle)
    public TextView tvHeaderTitle;

    @BindView(R.id.llUnRepliedConversationContainer)
    public LinearLayout llUnRepliedConversationContainer;

    @BindView(R.id.tvMessages)
    public TextView tvMessages;

    @BindView(R.id.tvStudentGroups)
    public TextView tvStudentGroups;

    @BindView(R.id.recyclerViewConversations)
    public RecyclerView recyclerViewConversations;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.svBatches)
    public SearchView svBatches;

    @BindView(R.id.tvUnreadConversationTitle)
    public TextView tvUnreadConversationTitle;

    @BindView(R.id.rvDisappearingGroup)
    public RecyclerView rvDisappearingGroup;

    @BindView(R.id.tvDisappearingGroupTitle)
    public TextView tvDisappearingGroupTitle;

    @BindView(R.id.llDisappearingGroupsContainer)
    public LinearLayout llDisappearingGroupsContainer;

    /**
     * Created in setUp and setupUnRepliedConversations/setupDisappearingGroups, so they stay null
     * for guests, whose setUp returns before that point; the two strip adapters both use
     * DisappearingGroupConfig.
     */
    public ConversationAdapter unRepliedAdapter, conversationAdapter, disappearingGroupAdapter;
    /**
     * The host activity, cast in onAttach; onResume asks it whether the chats tab is showing
     * before registering the activity search listener.
     */
    public ChatsListListener homeTabListener;

    /**
     * Recreated in every initView; fed by SearchView text changes and by the host activity's
     * search listener, then debounced before fetching.
     */
    public PublishSubject<String> searchSubject = null;
    /**
     * Holds the debounced search subscription and the chat bus subscription; initView disposes any
     * previous set and replaces it, and onDestroy disposes it.
     */
    public CompositeDisposable disposables = null;

    /**
     * Built lazily and only once by setupBottomSheet; the FAB click listener shows it.
     */
    public BottomSheetDialog bottomSheetDialog;

    /**
     * Id of the conversation opened last from the list; reset to 0 on every resume and passed to
     * addOrUpdateConversation for socket "add" events.
     */
    public int selectedConversationId;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.fabChat)
    public FloatingActionButton fabChat;

    @BindView(R.id.ll_no_chat)
    public View ll_no_chat;

    @BindView(R.id.tvSearch)
    public TextView tvSearch;

    @BindView(R.id.llSearchLayout)
    public LinearLayout llSearchLayout;

    /**
     * Session helper from the application; fetched in onAttach and again in each onResume.
     */
    public ChatAnalytics chatAnalytics;

    /**
     * Stores the flag under TO_PERFORM_API_WORK; onAttach copies it into toPerformApiWork, and
     * when true setUp starts the first load itself instead of waiting for loadData.
     */
    public static ChatsListFragment newInstance(boolean toPerformWork) {
        Bundle args = new Bundle();

        ChatsListFragment fragment = new ChatsListFragment();
        args.putBoolean("TO_PERFORM_API_WORK", toPerformWork);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the type under the key EXTRA_COVERSATION_TYPE, which must match the key read in
     * onAttach. Type 2 switches the tutor empty-state texts and skips the help video. newInstance
     * always sets arguments, so the null check only guards.
     */
    public static ChatsListFragment newInstanceWithType(boolean toPerformWork, int conversationType) {
        ChatsListFragment instance = newInstance(toPerformWork);
        if(instance.getArguments() != null) {
            instance.getArguments().putInt("EXTRA_COVERSATION_TYPE", conversationType);
        }

        return instance;
    }

    /**
     * One reusable task: each typing event cancels the pending run and reposts it, so the
     * indicator clears 3000 ms after the latest event.
     */
    public TypingTimerTask typingTask = new TypingTimerTask();
    /**
     * Bound to the main looper; every adapter change from socket events, the delayed reload after
     * group creation, and the typing timeout run through it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * TO_PERFORM_API_WORK is not set here, so onAttach reads false and the first load waits for
     * loadData.
     */
    public static ChatsListFragment newInstanceFromMessage(DbMessage message) {
        // The message is stored under "param_message"; TO_PERFORM_API_WORK is not set, as the
        // comment above notes.
        Bundle args = new Bundle();
        args.putParcelable("param_message", message);
        ChatsListFragment fragment = new ChatsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the application context to be ValmeraApplication, or onAttach throws
        // ClassCastException.
        chatAnalytics = ((ValmeraApplication)(context.getApplicationContext())).getSessionHelper();
        /*
         * check if the activity is implementing the listener or not
         * throw an exception if the containing activity has not implemented it
         * */
        if (context instanceof ChatsListListener) {
            // Any host that does not implement ChatsListListener fails here with a
            // RuntimeException at attach time.
            homeTabListener = (ChatsListListener) context;
        } else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");

        // A missing flag reads as false and a missing type as 1. This runs before onCreateView, so
        // initView hands the right type to the presenter.
        if (getArguments() != null) {
            toPerformApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
            conversationType = getArguments().getInt("EXTRA_COVERSATION_TYPE", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_chats_list, container, false);

        // Must run before setUp: setUp uses the bound views, the injected presenter and the
        // disposables that initView creates.
        initView(view);

        return view;
    }

    @Override
    public void setUp(View view) {
        // Guest path: swaps the empty state for a sign-up button, hides the search row, disables
        // pull-to-refresh and returns before any adapter, scroll listener or bus subscription is
        // set up.
        if(presenter.isGuest()) {
            ((TextView) view.findViewById(R.id.tv_sub_title)).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.llMessagesHeader)).setVisibility(View.GONE);
            view.findViewById(R.id.tvEmptyTitle).setVisibility(View.GONE);
            view.findViewById(R.id.bt_signup).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_nochat_common).setVisibility(View.GONE);
            view.findViewById(R.id.iv_nochat_guest).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bt_signup).setOnClickListener(v -> {
                trackEvent("Sign up button click");
                openLoginRegistration();
            });
            llSearchLayout.setVisibility(View.GONE);
            swipe_refresh_layout.setEnabled(false);
            return;
        }

        // Non-tutors lose the subtitle; tutors on conversation type 2 get the student-group
        // wording instead of the default empty texts.
        if (!presenter.isTutor()) {
            ((TextView) view.findViewById(R.id.tv_sub_title)).setVisibility(View.GONE);
        } else {
            if(conversationType == 2) {
                ((TextView) view.findViewById(R.id.tvEmptyTitle)).setText("No student groups yet");
                ((TextView) view.findViewById(R.id.tv_sub_title)).setText("Students will be able to create study groups. They will not know that you can view these chats");
            }
        }

        setupUnRepliedConversations();

        setupDisappearingGroups();

        recyclerViewConversations.setHasFixedSize(true);
        recyclerViewConversations.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts empty with the default config; onConversationsLoaded and the socket handlers fill
        // it.
        conversationAdapter = new ConversationAdapter(requireActivity(), new ArrayList<>(), this, new ConversationAdapterConfig.DefaultConversationConfig());
        recyclerViewConversations.setAdapter(conversationAdapter);

        // load the next page once the last item becomes visible
        recyclerViewConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging: with 20 items and item 19 the last visible, 19 + 1 == 20 triggers a
                // next-page fetch, unless a load is running or the presenter reports no more
                // pages. The current query is passed so paging stays inside search results.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = (linearLayoutManager != null) ? linearLayoutManager.findLastVisibleItemPosition() : 0;
                int totalItemCount = recyclerViewConversations.getAdapter().getItemCount();

                if (linearLayoutManager != null && lastVisibleItemPosition + 1 == totalItemCount)
                    if (!presenter.isConversationsLoading() &&
                            presenter.hasMoreConversations()) {
                        presenter.fetchConversations(false, svBatches.getQuery().toString());
                    }
            }
        });
        // Pull-to-refresh goes through refreshConversations, which also collapses the search view.
        swipe_refresh_layout.setOnRefreshListener(this::refreshConversations);
        setupSearch();
        setupHelpVideo();

        // The bus is subscribed on io and observed on the main thread; each event type is tested
        // by its own if. An error is only logged, and in RxJava it also ends this subscription, so
        // no more events arrive until setUp runs again.
        disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getChatRxBus().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseSocketEvent>() {
                    @Override
                    public void accept(BaseSocketEvent baseSocketEvent) {
                        if (baseSocketEvent instanceof ConversationSocketEvent) {
                            handleConversationEvent((ConversationSocketEvent) baseSocketEvent);
                        }

                        if (baseSocketEvent instanceof TypingSocketEvent) {
                            handleTypingEvent((TypingSocketEvent) baseSocketEvent);
                        }

                        if (baseSocketEvent instanceof OnlineOfflineSocketEvent) {
                            handleOnlineOfflineEvent((OnlineOfflineSocketEvent) baseSocketEvent);
                        }


                        if(baseSocketEvent instanceof ChatGroupCreatedEvent) {
                            ChatGroupCreatedEvent event = (ChatGroupCreatedEvent) baseSocketEvent;

                            // Waits 1000 ms before reloading the lists. The new chat window is
                            // opened at once.
                            handler.postDelayed(() -> reloadConversations(), 1000L);
                            // The toast and the new chat window appear at once, before the delayed
                            // reload runs.
                            showToast("Group created successfully!");
                            startActivity(new Intent(requireActivity(), ChatWindowActivity.class)
                                    .putExtra("PARAM_CONVERSATION_ID", event.getConversationId()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(LOG_TAG, String.valueOf(throwable.getMessage()));
                    }
                }));

        new Handler();

        // Loads here only when the arguments asked for it and nothing is loaded yet. Otherwise the
        // first load happens in loadData.
        if (toPerformApiWork && !isDataLoaded()) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        // Guests have no adapters, so everything below is skipped for them.
        super.onResume();

        if(presenter.isGuest()) {
            return;
        }

        // The activity search listener is registered only once data is loaded and the host says
        // the chats tab is active.
        if (isDataLoaded() && homeTabListener.isChatsTabActive()) {

            registerActivityListener();
        }

        // Cleared on return from a chat window, so later "add" events no longer treat that
        // conversation as open.
        selectedConversationId = 0;

        // reload un replied conversations and disappearing groups
        presenter.fetchUnRepliedConversations(true);
        // Both strips are reloaded from the first page on every resume; the main list is not.
        presenter.fetchDisappearingGroups(true);

        // Re-reads the session helper and pushes the presenter's current chat-enabled flag to it
        // on every resume.
        chatAnalytics = ((ValmeraApplication) requireActivity().getApplication()).getSessionHelper();
        boolean isChatEnabled = presenter.isChatEnabled();

        chatAnalytics.setChatEnabled(isChatEnabled);
    }

    @OnClick(R.id.tvSearch)
    public void onSearchClicked() {
        // Acts only while the SearchView is collapsed: hides the placeholder label and expands the
        // search field.
        if (svBatches.isIconified()) {
            tvSearch.setVisibility(View.GONE);
            svBatches.setIconified(false);
        }
    }

    @Override
    public void updateBottomSheetOptions(ArrayList<BottomSheetOption> options) {
        // A null or empty list hides the FAB. The first non-empty list is copied and the sheet is
        // built; later lists only show the FAB again.
        if(options != null && options.size() > 0) {
            fabChat.show();

            if(bottomSheetOptions == null ) {
                bottomSheetOptions = new ArrayList<>(options);
                setupBottomSheet();
            }
        } else {
            fabChat.hide();
        }
    }

    /**
     * Refreshes all three lists with an empty query, without the loaded or refreshing checks of
     * refreshConversations; used by the delayed reload after a group is created.
     */
    public void reloadConversations() {
        if(presenter != null) {
            presenter.fetchConversations(true, "");
            presenter.fetchUnRepliedConversations(true);
            presenter.fetchDisappearingGroups(true);
        }
    }

    /**
     * Runs only when isDataLoaded() and isLoading() both return true (see isLoading). Fetches all
     * three lists with an empty query and collapses the search view.
     */
    public final void refreshConversations() {
        if (isDataLoaded() && !isLoading()) {
            presenter.fetchConversations(true, "");
            presenter.fetchUnRepliedConversations(true);
            presenter.fetchDisappearingGroups(true);
            if (svBatches != null) {
                svBatches.setIconified(true);
            }
        }
    }

    /**
     * Casts the activity to BaseHomeActivity; a failed cast or null activity is caught and logged.
     * Queries reach searchSubject only when the tab title equals the chats tab string.
     */
    public void registerActivityListener() {
        try {
            ((BaseHomeActivity) getActivity()).setSearchListener((tabTitle, query) -> {
                if (tabTitle.equals(getString(R.string.view_pager_home_chats))) {
                    searchSubject.onNext(query);
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Opens the login/registration screen through the deeplink navigator with the guest user type.
     */
    public final void openLoginRegistration() {
        DeeplinkModel deeplink = new DeeplinkModel();
        deeplink.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplink.setParamOne("level_0");
        DeeplinkNavigator.openDeeplink(requireContext(), deeplink, UserType.GUEST.getValue());
    }

    public final void initView(View v) {

        // ButterKnife binds the @BindView fields; the returned unbinder is handed to the base
        // class.
        setUnbinder(ButterKnife.bind(this, v));
        // Injection must come before any presenter call below.
        getActivityComponent().inject(this);

        presenter.setView(this);
        // The type is set before any fetch so the presenter loads the right kind of conversation.
        presenter.setConversationType(conversationType);

        searchSubject = PublishSubject.create();
        // When the view is recreated, the old subscriptions are disposed so they stop feeding a
        // detached view.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();

        // Debounce: typing "m", "ma", "mat" within 750 ms of each other yields one refresh fetch
        // for "mat" 750 ms after the last keystroke.
        disposables.add(searchSubject.debounce(750L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    presenter.fetchConversations(true, query);
                }, Throwable::printStackTrace));
    }


    @Override
    public void setHeaderTitle(String title) {
        // A null or empty title is ignored, leaving the previous text and visibility.
        if (!TextUtils.isEmpty(title)) {
            if (tvHeaderTitle.getVisibility() == View.GONE)
                tvHeaderTitle.setVisibility(View.VISIBLE);
            tvHeaderTitle.setText(title);
        }
    }


    /**
     * Builds the sheet once. An option with a deeplink opens it and dismisses the sheet; a null
     * deeplink leaves the sheet open. The FAB click listener is only set here, so the FAB does
     * nothing until options have arrived.
     */
    public final void setupBottomSheet() {
        if(bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(requireActivity());
            View layout_bottom_sheet = requireActivity().getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null, false);
            RecyclerView rvBottomSheetOptions = layout_bottom_sheet.findViewById(R.id.rvBottomSheetOptions);
            rvBottomSheetOptions.setLayoutManager(new LinearLayoutManager(requireContext()));
            rvBottomSheetOptions.setAdapter(new BottomSheetOptionsAdapter(bottomSheetOptions, new BottomSheetOptionsAdapter.OptionClickListener() {
                @Override
                public void onOptionClicked(DeeplinkModel deepLink) {
                    if (deepLink != null) {
                        DeeplinkNavigator.openDeeplink(requireContext(), deepLink, null);
                        bottomSheetDialog.dismiss();
                    }
                }
            }));

            TextView tvCancel = layout_bottom_sheet.findViewById(R.id.tvCancel);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.setContentView(layout_bottom_sheet);
            fabChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Tracking failures are logged and do not stop the sheet from opening.
                        ChatTracker.trackChatEvent(requireContext(),
                                ChatTracker.getFabClickEvent(),
                                null, null);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    bottomSheetDialog.show();
                }
            });
        }
    }

    @Override
    public void hideRefreshing() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showRefreshing() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public boolean isLoading() {
        // True when the refresh layout is bound and not currently showing its refresh spinner.
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    public final void setupHelpVideo(){
        // Type 2 shows no help video, and the row keeps its layout visibility.
        if (conversationType == 2) {
            return;
        }
        if(presenter.getHelpVideos() != null){
            for (HelpVideoData helpVideoData: presenter.getHelpVideos()) {
                // Takes the first non-null entry of type CHAT and stops.
                if (helpVideoData != null && helpVideoData.getType().equals(HelpVideoType.CHAT.getValue())) {
                    helpVideo = helpVideoData;
                    break;
                }
            }
            // The row shows only for tutors with a matching video. Its click listener is set even
            // when it is hidden, and may pass a null helpVideo.
            if (helpVideo != null && presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                ((TextView) ll_help_videos.findViewById(R.id.tv_help_text)).setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }
            ll_help_videos.setOnClickListener(v -> DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo));
        }
    }

    public final void setupSearch() {
        // Paints the inner search plate white; the id is the support SearchView's own plate.
        svBatches.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        svBatches.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the expanded field take the full row width and hides the placeholder label.
                svBatches.setMaxWidth(Integer.MAX_VALUE);
                tvSearch.setVisibility(View.GONE);
            }
        });

        svBatches.setOnCloseListener(() -> {
            tvSearch.setVisibility(View.VISIBLE);
            // Returning false lets the SearchView run its default collapse.
            return false;
        });

        svBatches.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is left to the default handling; search runs only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change goes through the debounce, including clearing the field, which then
                // reloads the full list with "".
                searchSubject.onNext(newText);
                return true;
            }
        });
    }


    @Override
    public void onDestroy() {
        // Disposing first stops bus and search callbacks before the presenter lets go of the view.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }

        if(presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

    public void onEmptyHook() {

    }

    /**
     * Toggles the empty-state layout; callers pass true when the main list has no items.
     */
    public void setNoChatVisible(boolean makeVisible) {
        if (makeVisible) {
            ll_no_chat.setVisibility(View.VISIBLE);
        } else {
            ll_no_chat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        // Code 1 matches the askPermissions call in onConversationClicked. A denial only shows a
        // toast, and a grant does not reopen the tapped conversation.
        if (requestCode == 1) {
            if (!isGranted)
                showToast("Camera and Storage permission required for Chat functionality !!");
            return;
        }
    }


    @Override
    public void loadData() {
        m.r.a.p_2.b("SCREEN_CHATS");

        // Null when called before initView has injected it.
        if (presenter == null) {
            return;
        }

        // Only the first call fetches; later calls just keep the loaded flag set.
        if (!isDataLoaded()) {
            presenter.fetchConversations(true, "");
            presenter.fetchUnRepliedConversations(true);
            presenter.fetchDisappearingGroups(true);
        }
        setDataLoaded(true);
    }

    /**
     * Horizontal strip of disappearing groups, paged with the same last-item rule as the main list
     * but without a search query.
     */
    public final void setupDisappearingGroups() {
        disappearingGroupAdapter = new ConversationAdapter(requireContext(), new ArrayList<>(0), this, new ConversationAdapterConfig.DisappearingGroupConfig());
        rvDisappearingGroup.setAdapter(disappearingGroupAdapter);
        rvDisappearingGroup.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rvDisappearingGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = (linearLayoutManager != null) ? linearLayoutManager.findLastVisibleItemPosition() : 0;
                int totalItemCount = rvDisappearingGroup.getAdapter().getItemCount();

                // Fetches the next page only when the last item is visible, no load is running and
                // more pages exist.
                if (linearLayoutManager != null && lastVisibleItemPosition + 1 == totalItemCount)
                    if (!presenter.isDisappearingGroupsLoading() &&
                            presenter.hasMoreDisappearingGroups()) {
                        presenter.fetchDisappearingGroups(false);
                    }
            }
        });
    }

    public final void setupUnRepliedConversations() {
        // Unreplied strip, also horizontal and also using DisappearingGroupConfig, paged the same
        // way.
        unRepliedAdapter = new ConversationAdapter(requireContext(), new ArrayList<>(0), this, new ConversationAdapterConfig.DisappearingGroupConfig());
        rvUnRepliedConversations.setAdapter(unRepliedAdapter);
        rvUnRepliedConversations.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rvUnRepliedConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = (linearLayoutManager != null) ? linearLayoutManager.findLastVisibleItemPosition() : 0;
                int totalItemCount = rvUnRepliedConversations.getAdapter().getItemCount();

                if (linearLayoutManager != null && lastVisibleItemPosition + 1 == totalItemCount)
                    if (!presenter.isUnRepliedLoading() &&
                            presenter.hasMoreUnReplied()) {
                        presenter.fetchUnRepliedConversations(false);
                    }
            }
        });
    }

    @Override
    public void onConversationClicked(Conversation conversation) {

        // A tracking failure is logged and does not block opening the chat.
        try {
            ChatTracker.trackChatEvent(requireContext(),
                    ChatTracker.getConversationClickEvent(),
                    conversation.getConversationSource(), conversation.getConversationId());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Both storage and camera permissions are required; otherwise they are requested with code
        // 1 and the chat is not opened.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                && hasPermission("android.permission.CAMERA")) {

            // Remembered so later socket "add" events can be matched against the open chat until
            // the next resume.
            selectedConversationId = conversation.getConversationId();
            Intent intent = new Intent(getBaseActivity(), ChatWindowActivity.class);
            intent.putExtra("Conversation_Parcel", conversation);
            // The integer online flag becomes a boolean: 1 is online, any other value is offline.
            intent.putExtra("PARAM_IS_ONLINE", conversation.isOnline() == 1);
            // The participant parcel carries only the conversation's image and name.
            DbParticipant dbParticipant = new DbParticipant();
            dbParticipant.setImageUrl(conversation.getConversationImage());
            dbParticipant.setName(conversation.getConversationName());
            intent.putExtra("Participant_Parcel", dbParticipant);
            intent.putExtra("PARAM_CONVERSATION_ID", conversation.getConversationId());
            // Request code 6022 is handled in onActivityResult.
            startActivityForResult(intent, 6022);
        } else {
            askPermissions(1, presenter.getPermissionRequests(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}));
        }
    }

    @Override
    public void onConversationUpdated(Conversation conversation) {
        // Applies only to the main list; the two strips are not touched.
        if(conversationAdapter != null && conversation != null) {
            conversationAdapter.updateConversation(conversation);
        }
    }

    @Override
    public void onConversationsLoaded(boolean isRefresh, ConversationModelV2.ConversationResponse response, String conversationTitle) {
        // Clears the loading flag first so scroll paging can fetch again. A refresh empties the
        // list before adding; a null list adds nothing.
        presenter.setConversationsLoading(false);

        if (isRefresh) {
            conversationAdapter.clear();
        }

        if (response.getConversationList() != null) {
            conversationAdapter.addConversations(response.getConversationList());
        }

        if (!TextUtils.isEmpty(conversationTitle)) {
            tvMessages.setText(conversationTitle);
        }

        // The student-groups link appears only with a non-empty title and is not hidden again
        // here; a click without a deeplink does nothing.
        if (response.getStudentGroups() != null && !TextUtils.isEmpty(response.getStudentGroups().getTitle())) {
            tvStudentGroups.setVisibility(View.VISIBLE);
            tvStudentGroups.setText(response.getStudentGroups().getTitle());
            tvStudentGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (response.getStudentGroups().getDeeplink() != null) {
                        DeeplinkNavigator.openDeeplink(requireContext(), response.getStudentGroups().getDeeplink(), null);
                    }
                }
            });
        }

        if (conversationAdapter.getItemCount() <= 0) {
            //Show no chat available
            setNoChatVisible(true);
        } else {
            setNoChatVisible(false);
        }
    }

    @Override
    public void onUnRepliedConversationsLoaded(boolean isRefresh, ArrayList<Conversation> conversations, String conversationHeaderTitle) {
        // Same pattern as the main list; the strip's container hides whenever the adapter ends
        // with zero items.
        presenter.setUnRepliedLoading(false);

        if (isRefresh) {
            unRepliedAdapter.clear();
        }

        unRepliedAdapter.addConversations(conversations);
        if (!TextUtils.isEmpty(conversationHeaderTitle)) {
            tvUnreadConversationTitle.setText(conversationHeaderTitle);
        }

        if (unRepliedAdapter.getItemCount() == 0) {
            llUnRepliedConversationContainer.setVisibility(View.GONE);
        } else {
            llUnRepliedConversationContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDisappearingGroupsLoaded(boolean isRefresh, ArrayList<Conversation> conversations, String conversationTitle) {
        // The title is updated before the items; the container hides when the adapter ends empty.
        presenter.setDisappearingGroupsLoading(false);

        if (isRefresh) {
            disappearingGroupAdapter.clear();
        }

        if (!TextUtils.isEmpty(conversationTitle)) {
            tvDisappearingGroupTitle.setText(conversationTitle);
        }

        disappearingGroupAdapter.addConversations(conversations);
        if (disappearingGroupAdapter.getItemCount() == 0) {
            llDisappearingGroupsContainer.setVisibility(View.GONE);
        } else {
            llDisappearingGroupsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three independent, case-insensitive type checks. "add" and "permissions" need a
     * conversation; "delete" uses only the id and removes it from the unreplied and main lists,
     * not from disappearing groups. Each change is posted, so it runs after the current bus
     * callback returns.
     */
    public final void handleConversationEvent(ConversationSocketEvent event) {
        if(!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("add") && event.getConversation() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A last message sent by the logged-in user resets the unread count to 0
                    // before the conversation is inserted.
                    if(event.getConversation().getLastMessageDetails().getLastMessageCreatedBy() == presenter.getLoggedInUser().getId()) {
                        event.getConversation().setUnreadMessageCount(0);
                    }

                    conversationAdapter.addOrUpdateConversation(event.getConversation(), selectedConversationId);

                    // Every added conversation reports a "receive" status for its last message id.
                    chatAnalytics.trackMessageStatus(event.getConversation().getConversationId(),
                            event.getConversation().getLastMessageDetails().getLastMessageId(), "receive");

                    setNoChatVisible(conversationAdapter.getItemCount() > 0 ? false : true);
                }
            });
        }

        if(!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("permissions") && event.getConversation() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A permissions event updates the existing entry, then the empty state is
                    // recomputed.
                    conversationAdapter.updateConversation(event.getConversation());
                    if(conversationAdapter.getItemCount() <= 0) {
                        setNoChatVisible(true);
                    } else {
                        setNoChatVisible(false);
                    }
                }
            });
        }

        if(!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("delete")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unRepliedAdapter.removeConversation(event.getConversationId());
                    conversationAdapter.removeConversation(event.getConversationId());
                }
            });
        }
    }

    public final void handleTypingEvent(TypingSocketEvent event) {
        // Shows typing at once and restarts the 3000 ms timeout. With events at 0 s and 2 s the
        // indicator clears at 5 s. Only the latest event is kept, so the timeout clears the
        // indicator for that event's conversation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                conversationAdapter.setTyping(event, true);
            }
        });

        handler.removeCallbacks(typingTask);
        typingTask.setTypingEvent(event);
        handler.postDelayed(typingTask, 3000L);
    }

    public final void handleOnlineOfflineEvent(OnlineOfflineSocketEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Online status is applied to the unreplied and main lists only.
                unRepliedAdapter.updateOnlineStatus(event);
                conversationAdapter.updateOnlineStatus(event);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 6022 with RESULT_OK and the update extra refreshes that single conversation (id -1
        // if missing). Other 6022 results and code 169 fall through, where RESULT_OK refetches
        // with the current query; any other code is ignored.
        if (requestCode != 169) {
            if (requestCode != 6022) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                int conversationId = data.getIntExtra("PARAM_CONVERSATION_ID", -1);
                presenter.updateConversation(conversationId);
                return;
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            presenter.fetchConversations(true, svBatches.getQuery().toString());
        }
    }

    /**
     * Although it is a TimerTask, it runs as a Runnable on the main-thread handler, so it may
     * touch the adapter directly.
     */
    public class TypingTimerTask extends TimerTask {
        public TypingSocketEvent typingEvent;

        public void setTypingEvent(TypingSocketEvent event) {
            this.typingEvent = event;
        }

        @Override
        public void run() {
            conversationAdapter.setTyping(typingEvent, false);
        }
    }

    /**
     * Sends a map with a single ACTION entry; tracking failures are logged and swallowed.
     */
    public final void trackEvent(String action) {
        try {
            HashMap<String,Object> eventMap = new HashMap<>();
            eventMap.put("ACTION", action);
            ChatTracker.trackEvent(eventMap, requireContext());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The host activity must implement this; onResume uses it to check whether the chats tab is
     * the one shown.
     */
    public interface ChatsListListener {
        boolean isChatsTabActive();
    }
}
