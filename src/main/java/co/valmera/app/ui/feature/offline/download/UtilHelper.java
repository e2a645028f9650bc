package co.valmera.app.ui.feature.offline.download;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Records the offline downloads for the download service. */
@Singleton
public class UtilHelper {
    @Inject
    public UtilHelper() {
    }
}
