/*
 * Callbacks for TopicPresenter: its own progress indicator, then the tutor's topics and all
 * topics, in that order.
 */
package co.valmera.app.ui.tutor.createtest.topic;

import java.util.ArrayList;

import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.BaseView;

public interface TopicView extends BaseView {
    void onTopicsLoaded(ArrayList<Topic> tutorTopics, ArrayList<Topic> allTopics);

    void showProgress();

    void hideProgress();
}
