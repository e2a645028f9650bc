/*
 * Sends a tutor's edits to a test to the server and tells the view the saved time. updateTest
 * turns the test into JSON and drops its id. It converts each time field that is present from the
 * screen's format to the server's, then calls updateTest on the io scheduler and handles the reply
 * on the ui scheduler. Both callbacks return early once the view is detached.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;

/** Saves a test's edited timings and settings; the screen's times (its own format, local) go to the server in its format (UTC). */
public class UpdateTestPresenter<V extends UpdateTestView> extends BasePresenter<V> {

    @Inject
    public UpdateTestPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** endTimeStamp: the time the test list shows (end, or an offline test's start); startTimeStamp: a CMS test's start, else null. */
    public void updateTest(TestBaseModel test, String endTimeStamp, String startTimeStamp) {
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        // The test is addressed by its batch test id in the call, so the id is left out of the
        // body.
        body.remove("id");
        for (String field : new String[]{"startTime", "endTime", "resultTime"})
            if (body.has(field)) body.addProperty(field, toServer(body.get(field).getAsString()));
        // Converted before the request, so the success callback only passes the result on.
        String testTime = toServer(endTimeStamp);
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateTest(getDataManager().getAccessToken(), test.getBatchTestId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(updated -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onTestUpdated(testTime);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Errors that are not a RetrofitException reach handleApiError as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_UPDATE_TEST");
                }));
    }

    private String toServer(String time) {
        try {
            // Parses with the screen's pattern in the English locale, then DateUtils2 writes it
            // with the GMT pattern.
            return DateUtils2.formatServerDate(new SimpleDateFormat(getView().getAppContext().getString(R.string.valmera_date_format), Locale.ENGLISH).parse(time),
                    getView().getAppContext().getString(R.string.date_format_Z_gmt));
        } catch (ParseException | NullPointerException e) {
            // A time that doesn't parse, a null time or a null view sends the string on unchanged.
            return time;
        }
    }
}
