/*
 * Lets the user pick one chapter for a test through a child single-item selector fragment, and
 * reports the choice to the host activity. setUp reads the arguments, keeps a cloned copy of the
 * test, and adds or reuses the selector. It then waits for the selector's ready callback before
 * filling it, either with the chapters passed in or with chapters the presenter fetches, which
 * come back through onChaptersLoaded. When the selector's done action runs with an item chosen,
 * the chapter id and name are written into the copied test and sent to the host through
 * ChapterListener. onAttach must run before any callback, because it is where the host is captured
 * as the listener.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.utils.Analytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.app.ui.tutor.createtest.chapter.ChapterPresenter;
import co.valmera.app.ui.tutor.createtest.chapter.ChapterView;
import co.valmera.app.utils.ErrorLogger;

public class SelectChapterFragment extends BaseFragment implements ChapterView {

    public static final String TAG = SelectChapterFragment.class.getSimpleName();

    /**
     * Callbacks the host context must implement; onAttach rejects any context that does not.
     */
    public interface ChapterListener {
        void onChapterChanged(Selectable item);
        void onTestChanged(TestBaseModel test);
        void onChaptersChanged(ArrayList<NameId> list);
    }

    /**
     * Stays null until initViews injects it, which is why onDestroy checks it before detaching.
     */
    @Inject
    public ChapterPresenter<ChapterView> presenter;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    /**
     * Set in onAttach and cleared in both onDestroy and onDetach.
     */
    public ChapterListener listener;
    /**
     * Result of clone() on the argument test; if cloning throws, this stays null.
     */
    public TestBaseModel test;
    public SelectSingleItemFragment chapterSelector;
    /**
     * A null list means nothing was passed in, so the ready callback fetches chapters instead of
     * displaying them.
     */
    public ArrayList<NameId> chapters;
    public Selectable selectedChapter;

    /**
     * Packs the arguments under the keys setUp reads back; chapters and selectedChapter may be
     * null.
     */
    public static SelectChapterFragment newInstance(TestBaseModel test, ArrayList<NameId> chapters, Selectable selectedChapter) {
        SelectChapterFragment fragment = new SelectChapterFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_test", test);
        args.putParcelableArrayList("param_chapters_list", chapters);
        args.putParcelable("param_selected_chapter", selectedChapter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUp(View view) {
        TestBaseModel argTest = getArguments().getParcelable("param_test");
        // A CloneNotSupportedException is only printed; setUp carries on without a test copy.
        try {
            this.test = (TestBaseModel) argTest.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        chapters = getArguments().getParcelableArrayList("param_chapters_list");
        selectedChapter = getArguments().getParcelable("param_selected_chapter");
        setupChapterSelector();
        // The selector is filled only once it reports ready; with no chapters passed in, the
        // presenter fetches them by the test's subject and batch ids.
        chapterSelector.setReadyListener(() -> {
            if (chapters == null) {
                presenter.fetchChapters(test.getSubjectId(), test.getBatchId());
            } else {
                refreshChapters();
            }
        });
    }

    @Override
    public void onChaptersLoaded(ArrayList<NameId> chapters) {
        this.chapters = chapters;
        listener.onChaptersChanged(this.chapters);
        refreshChapters();
    }

    @Override
    public void showProgress() {
        // Shows the local progress bar and also the base fragment's loading state.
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
        if (context instanceof ChapterListener) {
            listener = (ChapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_chapter_test, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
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

    /**
     * Binding comes first so progressBar exists, and injection must precede setView because
     * presenter is null until injected.
     */
    public final void initViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
        getBaseActivity().setParentView((ViewGroup) view);
    }

    /**
     * Items are set before the selection so the saved chapter can be matched against the new list.
     */
    public final void refreshChapters() {
        chapterSelector.setItems(chapters);
        if (selectedChapter != null) {
            chapterSelector.setSelectedItem(selectedChapter);
        }
    }

    /**
     * The transaction is only committed for a newly created selector; a restored one is already
     * held by the child fragment manager.
     */
    public final void setupChapterSelector() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A selector restored by the child manager is reused so only one is shown.
        chapterSelector = (SelectSingleItemFragment) getChildFragmentManager().findFragmentByTag(SelectSingleItemFragment.TAG);
        boolean restored = chapterSelector != null;
        if (!restored) {
            // New selectors start with an empty list; items arrive later through refreshChapters.
            chapterSelector = SelectSingleItemFragment.newInstanceWithListener(true, new ArrayList<>(), false, true);
        }
        // The done listener is attached to new and restored selectors alike, so the callback
        // always points at this fragment instance.
        chapterSelector.setDoneListener(new ChildSelectionListener() {
            @Override
            public void onAction() {
                // With nothing selected, only a message is shown and neither the test nor the host
                // changes.
                if (chapterSelector.getSelectedItem() == null) {
                    showMessage("Select Chapter !!");
                } else {
                    // Analytics failures are logged and do not block the selection.
                    try {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("chapterId", chapterSelector.getSelectedItem().getItemId());
                        properties.put("chapterName", chapterSelector.getSelectedItem().getItemName());
                        Analytics.logChapterSelected(requireContext(), properties);
                    } catch (Exception exception) {
                        ErrorLogger.log(exception);
                    }

                    selectedChapter = chapterSelector.getSelectedItem();
                    // The item id must be numeric text: "12" becomes chapter id 12, while a
                    // non-numeric id throws NumberFormatException here.
                    test.setChapterId(Integer.parseInt(selectedChapter.getItemId()));
                    test.setChapterName(selectedChapter.getItemName());
                    // The host is told the chapter first and then the updated test copy.
                    listener.onChapterChanged(selectedChapter);
                    listener.onTestChanged(test);
                }
            }
        });
        if (!restored) {
            transaction.add(R.id.frame_layout, chapterSelector, SelectSingleItemFragment.TAG);
            // The selector is put on the back stack under its tag, the same tag used to find it
            // again after recreation.
            transaction.addToBackStack(SelectSingleItemFragment.TAG);
            transaction.commit();
        }
    }
}
