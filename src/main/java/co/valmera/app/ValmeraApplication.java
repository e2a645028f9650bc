/*
 * Sets up process-wide state when the app starts. onCreate registers analytics, builds the
 * dependency-injection component and injects the fields below, creates the four event buses,
 * configures the image loader and restores the saved session. Offline media uses a chain of
 * objects built on first use: the storage directory, then the database provider, then the download
 * cache, and initActionsAndDownloads builds the DownloadManager and DownloadTracker on top of them
 * once. The static fields are globals that other classes read and write, such as activeChatId,
 * which FcmMessagingService checks. CleverTap notification clicks come back through
 * onNotificationClickedPayloadReceived, which reports them to the server through DataManager.
 */
package co.valmera.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import timber.log.Timber;

import co.valmera.app.data.model.chatV2.events.SocketEventRxBus;
import co.valmera.gca.R;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CTPushNotificationListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import io.intercom.android.sdk.Intercom;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.utils.events.EventBus;
import co.valmera.app.data.DataManager;
import app.analytics.facebook.FacebookLogHelper;
import co.valmera.app.data.analytics.uxcam.UxCamTracker;
import co.valmera.app.di.component.AppComponent;
import co.valmera.app.di.component.AppComponentFactory;
import co.valmera.app.di.module.ApplicationModule;
import co.valmera.app.ui.common.chat.ChatAnalytics;
import co.valmera.app.ui.feature.offline.download.DownloadTracker;
import co.valmera.app.ui.feature.offline.download.UtilHelper;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AppInitializer;
import co.valmera.app.utils.IntercomConfig;
import co.valmera.app.utils.rx.SchedulerProvider;

import org.json.JSONObject;

public class ValmeraApplication extends Application implements CTPushNotificationListener {

    public static final String TAG = ValmeraApplication.class.getSimpleName();
    /**
     * Set in onCreate, right after super.onCreate. Static helpers such as getAndroidId dereference
     * it, so they throw a NullPointerException if called before that point.
     */
    public static Context appContext;
    /**
     * The chat open on screen, or -1 when none is open. FcmMessagingService compares it with the
     * chat id in a push and drops the notification on a match.
     */
    public static int activeChatId = -1;
    public static boolean isAppVisible = true;
    public static String orgCode = null;
    public static SMFeedbackFragment feedbackFragment = null;
    public static boolean isTrackingEnabled = true;
    public static boolean isPushEnabled = true;
    public static boolean isLoggingEnabled = true;
    public static String appOpenEvent = "APP_OPEN";
    public static boolean isFirstLaunch = true;
    static {
        // Runs once when the class is loaded, before any activity exists. It turns on AppCompat's
        // handling of vector drawables that are referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Inject
    public DataManager dataManager;

    @Inject
    public ChatAnalytics sessionHelper;

    @Inject
    public SchedulerProvider schedulerProvider;

    @Inject
    public UxCamTracker repository;

    @Inject
    public FacebookLogHelper dataSource;

    @Inject
    public UtilHelper utilHelper;

    public boolean isAppReady = true;
    /**
     * Holds a DownloadManager, while downloadManager below holds a DownloadTracker. Both stay null
     * until initActionsAndDownloads runs, so read them through the getters, which call it first.
     */
    public DownloadManager actionsManager;
    public DownloadTracker downloadManager;
    public EventBus primaryEventBus;
    public EventBus secondaryEventBus;
    public SocketEventRxBus chatRxBus;
    public SocketEventRxBus socketRxBus;
    public AppComponent appComponent;

    public DownloadNotificationHelper downloadNotificationHelper;
    public DatabaseProvider databaseProvider;
    public int retryCount;
    public String userAgent;
    public File storageDirectory;
    public Cache downloadCache;

    /**
     * Reads go through the given cache, and cached bytes are read with FileDataSource. The
     * cache-write sink factory is null, so data fetched from upstream is not written back. Only
     * content already stored in the cache is served from it.
     */
    public static CacheDataSourceFactory createCacheFactory(DataSource.Factory dataSourceFactory, Cache downloadCache) {
        return new CacheDataSourceFactory(
                downloadCache,
                dataSourceFactory,
                new FileDataSource.Factory(),
                /* cacheWriteDataSinkFactory= */ null,
                /* flags= */ 2,
                /* eventListener= */ null);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Reads ANDROID_ID through the static appContext, so it only works after onCreate has run.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, ahead of onCreate, so that classes in secondary dex files can load on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    public DataSource.Factory createCachedDataSourceFactory() {
        // Wraps HTTP fetching, using userAgent, in DefaultDataSourceFactory, which also opens
        // local URIs. The result reads through the download cache without writing to it. Calling
        // this creates the cache if it does not exist yet.
        return createCacheFactory(new DefaultDataSourceFactory(this, createHttpDataSourceFactory()), getDownloadCache());
    }

    public HttpDataSource.Factory createHttpDataSourceFactory() {
        // userAgent is assigned in onCreate and is null before then.
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    public boolean isExtensionEnabled() {
        // Returns false, so createRenderersFactory always chooses EXTENSION_RENDERER_MODE_OFF.
        return false;
    }

    public EventBus getPrimaryEventBus() {
        return primaryEventBus;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public final DatabaseProvider getDatabaseProvider() {
        // Created on the first call and reused afterwards, so the download cache and the download
        // index share one database.
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    public EventBus getSecondaryEventBus() {
        return secondaryEventBus;
    }

    /**
     * Synchronized so that only one SimpleCache is created. SimpleCache locks its folder, so a
     * second instance over the same "downloads" directory would fail. With NoOpCacheEvictor
     * nothing is evicted automatically, and downloaded media stays until it is removed.
     */
    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getStorageDirectory(), "downloads");
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    public final File getStorageDirectory() {
        // Prefers app-specific external storage. getExternalFilesDir returns null when that
        // storage is unavailable, and the internal files directory is used instead. The choice is
        // cached, so a later change in availability does not move the downloads.
        if (storageDirectory == null) {
            storageDirectory = getExternalFilesDir(null);
            if (storageDirectory == null) {
                storageDirectory = getFilesDir();
            }
        }
        return storageDirectory;
    }

    public DownloadManager getActionsManager() {
        // Builds the whole download stack if needed before returning, so callers do not depend on
        // onCreate having built it.
        initActionsAndDownloads();
        return actionsManager;
    }

    public DownloadNotificationHelper getDownloadNotificationHelper() {
        if (downloadNotificationHelper == null) {
            // The channel id is fixed here, so every download notification built by this helper
            // uses the same channel.
            downloadNotificationHelper = new DownloadNotificationHelper(this, "offline_download_channel");
        }
        return downloadNotificationHelper;
    }

    public DownloadTracker getDownloadManager() {
        // Same lazy build as getActionsManager. The tracker and the manager are created together.
        initActionsAndDownloads();
        return downloadManager;
    }

    public FacebookLogHelper getDataSource() {
        return dataSource;
    }

    public SocketEventRxBus getSocketRxBus() {
        return socketRxBus;
    }

    public UtilHelper getUtilHelper() {
        return utilHelper;
    }

    public void onCreate() {
        CleverTapAPI.g("YOUR_CLEVERTAP_ACCOUNT_ID", "YOUR_CLEVERTAP_TOKEN");
        // Registered before super.onCreate, so activity lifecycle callbacks are in place before
        // anything else starts.
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        appContext = this;

        String schoolId = getResources().getString(R.string.valmera_org_id);

        // Compares the org id resource with the string form of 113678. On an exact match, three
        // extra setup calls run and the last one gets true. Any other org id skips the first two
        // and passes false.
        if (schoolId.equals(Integer.toString(113678))) {
            m.i.e.d(getApplicationContext());
            m.i.t.g.a(this);
            m.i.e.a(true);
        } else {
            m.i.e.a(false);
        }

        m.k.a.f.b.a.a(this);

        // Must run before any HTTP data source factory is built, because
        // createHttpDataSourceFactory reads userAgent.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");

        primaryEventBus = new EventBus();
        secondaryEventBus = new EventBus();
        chatRxBus = new SocketEventRxBus();
        socketRxBus = new SocketEventRxBus();

        Intercom.initialize(this, IntercomConfig.getApiKey(), IntercomConfig.getAppId());

        // The component has to be built and this object injected before dataManager and
        // sessionHelper are used below. FcmMessagingService also reads it through getAppComponent
        // to build its own component.
        AppComponentFactory.AppComponentBuilder componentBuilder = AppComponentFactory.create();
        componentBuilder.module(new ApplicationModule(this));
        appComponent = componentBuilder.build();
        appComponent.inject(this);

        // Stored in a static field so code without a Context, such as the click tracker below, can
        // include it.
        orgCode = getString(R.string.valmera_org_code);

        AppInitializer.init();

        initImageLoader();


        // Clevertap initialization
        CleverTapAPI clevertap = AnalyticsManager.getInstance().init(this);
        // AnalyticsManager.init may return null. In that case no listener is set, and notification
        // clicks never reach onNotificationClickedPayloadReceived.
        if (clevertap != null) clevertap.setCTPushNotificationListener((CTPushNotificationListener)this);

        // Loaded first so that getLoginMode and getUserToken return stored values. The chat
        // session starts only when the stored mode is MODE_LOGGED_IN.
        dataManager.loadSession();
        if (dataManager.getLoginMode() == AppConstants.UserMode.MODE_LOGGED_IN.getType()) {
            sessionHelper.init(dataManager.getUserToken());
        }

        m.r.a.p_2.a(this);
    }

    /** Reloads the stored session, and restarts the chat session for a logged-in user. */
    public void resetSession() {
        dataManager.loadSession();
        // Unlike onCreate, this checks only that a token exists, not the login mode.
        if (dataManager.getUserToken() != null) sessionHelper.init(dataManager.getUserToken());
    }

    public SocketEventRxBus getChatRxBus() {
        return chatRxBus;
    }

    public ChatAnalytics getSessionHelper() {
        return sessionHelper;
    }

    public UxCamTracker getRepository() {
        return repository;
    }

    /**
     * Synchronized and guarded by the null check, so the stack is built once even when several
     * getters race. Legacy action files are migrated into the database-backed index before
     * DownloadManager reads it, and entries from "tracked_actions" are added as completed.
     * Runnable::run makes the downloader factory execute work inline on the calling thread. The
     * tracker is created last because it needs the finished manager.
     */
    public final synchronized void initActionsAndDownloads() {
        if (actionsManager == null) {
            DefaultDownloadIndex actionIndex = new DefaultDownloadIndex(getDatabaseProvider());
            upgradeActionFile("actions", actionIndex, /* addNewDownloadsAsCompleted= */ false);
            upgradeActionFile("tracked_actions", actionIndex, /* addNewDownloadsAsCompleted= */ true);

            DownloaderConstructorHelper manifestFetcher = new DownloaderConstructorHelper(getDownloadCache(), createHttpDataSourceFactory());
            actionsManager = new DownloadManager(this, actionIndex, new DefaultDownloaderFactory(manifestFetcher.getCacheDataSourceFactory(), Runnable::run));

            downloadManager =
                    new DownloadTracker(
                            this,
                            createCachedDataSourceFactory(),
                            actionsManager);
        }
    }

    public final void initImageLoader() {

        // RGB_565 uses half the memory of ARGB_8888 but drops alpha. CircleBitmapDisplayer is the
        // default displayer, so images loaded with default options are displayed as circles.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        // Thread priority 3 is below Thread.NORM_PRIORITY, which is 5. With LIFO, the most
        // recently requested images load first. Only one size of each image URI is kept in the
        // memory cache, and disk cache files are named by an MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);

    }

    public void startDownloads() {
        // Builds the stack on the first call. After that, the tracker does the actual work.
        if (downloadManager == null) {
            initActionsAndDownloads();
        }
        downloadManager.startDownloads();
    }

    public long getDownloadCacheSize() {
        // Returns 0 when the cache object has not been created yet, even if files already exist on
        // disk. It does not create the cache to measure it.
        return downloadCache != null ? downloadCache.getCacheSpace() : 0;
    }

    public DataSource.Factory createCacheDataSourceFactory() {
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this, createHttpDataSourceFactory());
        // Unlike createCachedDataSourceFactory, the two-argument constructor also writes fetched
        // data into the download cache.
        return new CacheDataSourceFactory(getDownloadCache(), upstreamFactory);
    }

    public RenderersFactory createRenderersFactory(boolean preferExtensionDecoders) {
        // Trace: isExtensionEnabled() is false, so the result is MODE_OFF whatever
        // preferExtensionDecoders is. If extensions were enabled, true would give PREFER and false
        // would give ON.
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                isExtensionEnabled() ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        renderersFactory.setExtensionRendererMode(extensionRendererMode);
        return renderersFactory;
    }

    public final void upgradeActionFile(
            String fileName, DefaultDownloadIndex actionIndex, boolean addNewDownloadsAsCompleted) {
        try {
            // Moves entries from a legacy action file in the storage directory into the index and
            // deletes the file. Because deleteOnFailure is true, the file is also deleted when
            // parsing fails.
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getStorageDirectory(), fileName),
                    /* downloadIdProvider= */ null,
                    actionIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // Logged, not rethrown, so one bad file does not stop initActionsAndDownloads from
            // building the stack.
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    @Override
    public void onNotificationClickedPayloadReceived(HashMap<String, Object> hashMap) {
        Timber.d("Clevertap Received Click: \n" + hashMap);

        JsonObject targetMap = new JsonObject();

        JSONObject jsonObject = new JSONObject();
        String jsonString = (String)hashMap.get("eventMetadata");

        try {
            // Missing metadata leaves the empty object, so source becomes "unknown". For example,
            // {"source":"campaign"} gives source "campaign".
            if (jsonString != null) jsonObject = new JSONObject(jsonString);
            String source = jsonObject.optString("source", "unknown");
            jsonObject.put("userId", dataManager.getUserId());
            jsonObject.put("orgId", getString(R.string.valmera_org_id));
            jsonObject.put("orgCode", orgCode);
            jsonObject.put("userType", dataManager.getUserType());

            targetMap.addProperty("index", "notifications");
            targetMap.addProperty("type", "clicked");
            targetMap.addProperty("source", source);
            targetMap.add("payload", new JsonParser().parse(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }

        Disposable disposable[] = new Disposable[1]; // Array element in-order to use in lambda

        // The subscription disposes itself on either success or error, so nothing else needs to
        // hold or clear it.
        disposable[0] = dataManager.trackNotificationClick(targetMap)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(model -> {
                        Timber.d("Tracking Response: ", model);
                        disposable[0].dispose();
                    },
                    e -> {
                        Timber.e("Tracking Error: ", e);
                        disposable[0].dispose();
                    });
    }
}
