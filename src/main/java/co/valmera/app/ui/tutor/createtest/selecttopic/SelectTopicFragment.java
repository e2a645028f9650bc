/*
 * Lets the user pick one topic for a test from two tabs in a ViewPager, each holding a single-item
 * selector: the tutor's own topics on page 0 and all topics on page 1, with tab titles showing
 * counts. setUp reads the arguments, keeps a cloned test, and builds the pager. Topics are loaded
 * only after both selectors report ready, either from the arguments or through a presenter fetch
 * by chapter and batch. Choosing an item in one selector clears the other. Done writes the chosen
 * topic into the test copy and notifies the host in the order topic, tab, test. A preview opens
 * the topic's preview URL in a web view activity.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemAdapter;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.gca.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.utils.Analytics;
import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.ui.tutor.createtest.topic.TopicPresenter;
import co.valmera.app.ui.tutor.createtest.topic.TopicView;
import co.valmera.app.utils.ErrorLogger;

public class SelectTopicFragment extends BaseFragment implements TopicView, SelectSingleItemAdapter.PreviewListener {

    public static final String TAG = SelectTopicFragment.class.getSimpleName();

    /**
     * Host callbacks; onAttach throws unless the context implements this interface.
     */
    public interface TopicSelectionListener {
        void onTopicSelected(Selectable item);

        void onTestUpdated(TestBaseModel test);

        void onTabSelected(String tab);

        void onAllTopicsUpdated(ArrayList<Topic> allTopics);

        void onTutorTopicsUpdated(ArrayList<Topic> tutorTopics);
    }

    @Inject
    public TopicPresenter<TopicView> presenter;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.tab_layout)
    public TabLayout tab_layout;

    @BindView(R.id.view_pager)
    public ViewPager view_pager;


    public TopicSelectionListener listener;
    public TestBaseModel test;
    public String selectedTabName;
    public Selectable selectedTopic;
    /**
     * Tracks the visible page and decides which selector onDoneClicked reads from.
     */
    public TopicTab currentTab;
    /**
     * Null until loaded; loadTopics fetches only when both topic lists are null.
     */
    public ArrayList<Topic> allTopics;
    public ArrayList<Topic> tutorTopics;


    public SelectSingleItemFragment allTopicsSelector;
    public SelectSingleItemFragment tutorTopicsSelector;

    /**
     * The int field called name is a page index, TUTOR_TOPICS 0 and ALL_TOPICS 1, matching the
     * order setupViewPager adds pages. toString gives the label used for tab titles, for pager
     * lookup and as the stored selectedTabName.
     */
    public enum TopicTab {

        ALL_TOPICS(1),
        TUTOR_TOPICS(0);

        public int name;

        TopicTab(int name) {
            this.name = name;
        }

        public int getName() {
            return name;
        }

        @Override
        public String toString() {
            return this == ALL_TOPICS ? "ALL TOPICS" : "YOUR TOPICS";
        }
    }

    public BatchDetailsPagerAdapter pagerAdapter;
    /**
     * Counts selector ready callbacks; the topics load when it reaches 2.
     */
    public int loadCount;

    /**
     * selectedTabName is expected to be a TopicTab label, which updateSelection compares against
     * to pick the page to open.
     */
    public static SelectTopicFragment newInstance(TestBaseModel test, ArrayList<Topic> tutorTopics, ArrayList<Topic> allTopics, Selectable selectedTopic, String selectedTabName) {
        SelectTopicFragment fragment = new SelectTopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_test", test);
        args.putParcelableArrayList("param_tutor_topics", tutorTopics);
        args.putParcelableArrayList("param_all_topics", allTopics);
        args.putParcelable("param_selected_topic", selectedTopic);
        args.putString("param_selection_containing_fragment", selectedTabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUp(View view) {
        TestBaseModel argTest = getArguments().getParcelable("param_test");
        try {
            // If cloning throws, the exception is only printed and test stays null.
            this.test = (TestBaseModel) argTest.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        tutorTopics = getArguments().getParcelableArrayList("param_tutor_topics");
        allTopics = getArguments().getParcelableArrayList("param_all_topics");
        selectedTopic = getArguments().getParcelable("param_selected_topic");
        selectedTabName = getArguments().getString("param_selection_containing_fragment");

        // Reset before registering so that the two ready callbacks count 1 and then 2, and
        // loadTopics runs exactly once at the second one.
        loadCount = 0;
        setupViewPager();
        // Topics are loaded once both selectors are ready
        allTopicsSelector.setReadyListener(() -> {
            loadCount++;
            if (loadCount == 2) {
                loadTopics();
            }
        });

        tutorTopicsSelector.setReadyListener(() -> {
            loadCount++;
            if (loadCount == 2) {
                loadTopics();
            }
        });

    }

    @Override
    public void onTopicsLoaded(ArrayList<Topic> tutorTopics, ArrayList<Topic> allTopics) {
        this.tutorTopics = tutorTopics;
        this.allTopics = allTopics;
        listener.onTutorTopicsUpdated(this.tutorTopics);
        listener.onAllTopicsUpdated(this.allTopics);
        pagerAdapter.updateTitles(getTabTitles());
        updateSelection();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        showLoading();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TopicSelectionListener) {
            listener = (TopicSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_topic_test, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter view before dropping the listener.
        if (presenter != null) {
            presenter.detachView();
        }
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        if (currentTab == TopicTab.ALL_TOPICS) {

            if (allTopicsSelector.getSelectedItem() == null) {
                showMessage("Select Topic !!");
            } else {
                selectedTopic = allTopicsSelector.getSelectedItem();
                // Records which tab the topic came from, using the same label updateSelection
                // matches on.
                selectedTabName = TopicTab.ALL_TOPICS.toString();

                // The id must be numeric text; "57" becomes batch test id 57, and anything else
                // throws NumberFormatException.
                test.setBatchTestId(Integer.parseInt(selectedTopic.getItemId()));
                test.setTestName(selectedTopic.getItemName());
                test.setOnlineTestType(((Topic) selectedTopic).getOnlineTestType());

                listener.onTopicSelected(selectedTopic);
                listener.onTabSelected(selectedTabName);
                listener.onTestUpdated(test);
            }

        } else {

            if (tutorTopicsSelector.getSelectedItem() == null) {
                showMessage("Select Topic !!");
            } else {
                selectedTopic = tutorTopicsSelector.getSelectedItem();
                selectedTabName = TopicTab.TUTOR_TOPICS.toString();

                test.setBatchTestId(Integer.parseInt(selectedTopic.getItemId()));
                test.setTestName(selectedTopic.getItemName());
                test.setOnlineTestType(((Topic) selectedTopic).getOnlineTestType());

                listener.onTopicSelected(selectedTopic);
                listener.onTabSelected(selectedTabName);
                listener.onTestUpdated(test);
            }

        }

    }


    public final void initViews(View view) {
        // Binding comes first so the pager views exist, and injection must precede setView because
        // presenter is null until injected.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
        getBaseActivity().setParentView((ViewGroup) view);
    }

    /**
     * Runs only after both selectors are ready; each one's item listener clears the other, so at
     * most one selector holds a selection.
     */
    public final void loadTopics() {

        tutorTopicsSelector.setPreviewListener(this);
        tutorTopicsSelector.setItemSelectedListener(id -> allTopicsSelector.clearSelection());
        allTopicsSelector.setPreviewListener(this);
        allTopicsSelector.setItemSelectedListener(id -> tutorTopicsSelector.clearSelection());

        // A fetch happens only when both lists are null; if either was passed in, the given lists
        // are shown as they are.
        if (tutorTopics == null && allTopics == null) {
            presenter.fetchTopics(test.getChapterId(), test.getBatchId());
        } else {
            updateSelection();
        }
    }

    /**
     * A null list counts as 0; titles are ordered tutor first, then all, to match pages 0 and 1.
     * For example, 3 tutor topics and null allTopics give "YOUR TOPICS (3)" and "ALL TOPICS (0)".
     */
    public final ArrayList<String> getTabTitles() {

        ArrayList<String> tabTitles = new ArrayList<>();

        int allTopicsCount = 0;
        int tutorTopicsCount = 0;

        if (allTopics != null) {
            allTopicsCount = allTopics.size();
        }

        if (tutorTopics != null) {
            tutorTopicsCount = tutorTopics.size();
        }


        tabTitles.add(TopicTab.TUTOR_TOPICS.toString().concat(" (").concat(String.valueOf(tutorTopicsCount)).concat(")"));
        tabTitles.add(TopicTab.ALL_TOPICS.toString().concat(" (").concat(String.valueOf(allTopicsCount)).concat(")"));
        return tabTitles;

    }


    /**
     * Sets both item lists and then passes the saved topic to both selectors. It moves the pager
     * to page 1 only for the ALL TOPICS label; any other saved name opens page 0.
     */
    public final void updateSelection() {
        allTopicsSelector.setItems(allTopics);
        tutorTopicsSelector.setItems(tutorTopics);

        if (selectedTopic != null) {
            allTopicsSelector.setSelectedItem(selectedTopic);
            tutorTopicsSelector.setSelectedItem(selectedTopic);

            if (selectedTabName != null) {
                if (selectedTabName.equals(TopicTab.ALL_TOPICS.toString())) {
                    view_pager.setCurrentItem(TopicTab.ALL_TOPICS.getName());
                } else {
                    view_pager.setCurrentItem(TopicTab.TUTOR_TOPICS.getName());
                }
            }

        }

    }

    /**
     * Each title is added before indexOfTitle is called, so a selector restored in the child
     * manager for that page is found and reused instead of duplicated.
     */
    public final void setupViewPager() {

        pagerAdapter = new BatchDetailsPagerAdapter(getChildFragmentManager());
        pagerAdapter.addTitle(TopicTab.TUTOR_TOPICS.toString());
        tutorTopicsSelector = (SelectSingleItemFragment) BatchDetailsPagerAdapter.findFragment(getChildFragmentManager(), view_pager.getId(), pagerAdapter.indexOfTitle(TopicTab.TUTOR_TOPICS.toString()));
        if (tutorTopicsSelector == null) {
            tutorTopicsSelector = SelectSingleItemFragment.newInstanceWithAssign(new ArrayList<>(), true, false, true);
        }
        pagerAdapter.addFragment(tutorTopicsSelector);


        pagerAdapter.addTitle(TopicTab.ALL_TOPICS.toString());
        allTopicsSelector = (SelectSingleItemFragment) BatchDetailsPagerAdapter.findFragment(getChildFragmentManager(), view_pager.getId(), pagerAdapter.indexOfTitle(TopicTab.ALL_TOPICS.toString()));
        if (allTopicsSelector == null) {
            allTopicsSelector = SelectSingleItemFragment.newInstanceWithAssign(new ArrayList<>(), true, false, true);
        }
        pagerAdapter.addFragment(allTopicsSelector);

        view_pager.setAdapter(pagerAdapter);
        // Keeps both pages alive at once, so both selectors exist and can send the ready callbacks
        // that setUp counts.
        view_pager.setOffscreenPageLimit(pagerAdapter.getCount());

        tab_layout.setupWithViewPager(view_pager);
        // Titles are filled right away from the argument lists, with 0 for a null list.
        pagerAdapter.updateTitles(getTabTitles());

        // Keeps currentTab in step as the user swipes or taps tabs.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == TopicTab.ALL_TOPICS.getName()) {
                    currentTab = TopicTab.ALL_TOPICS;
                } else {
                    currentTab = TopicTab.TUTOR_TOPICS;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the starting tab from the pager's current item, because onPageSelected does not
        // fire for the initial page.
        if (view_pager.getCurrentItem() == TopicTab.ALL_TOPICS.getName()) {
            currentTab = TopicTab.ALL_TOPICS;
        } else {
            currentTab = TopicTab.TUTOR_TOPICS;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8324 && resultCode == Activity.RESULT_OK) {
            onDoneClicked();
        }
    }

    @Override
    public void onPreview(Topic item) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("topicId", item.getId());
            hashMap.put("topicName", item.getName());
            Analytics.logTopicPreviewed(requireContext(), hashMap);

            HashMap<String, Object> trackerMap = new HashMap<>();
            trackerMap.put("ACTION", "Online test preview click");
            trackerMap.put("topicName", item.getName());
            AnalyticsTracker.track(trackerMap, requireContext());
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
        Intent i = new Intent(requireContext(), CMSWebviewActivity.class);
        i.putExtra("PARAM_CMS_URL", item.getPreviewUrl());
        startActivity(i);
    }
}
