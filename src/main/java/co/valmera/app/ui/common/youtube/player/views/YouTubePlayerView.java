/*
 * A FrameLayout holding a WebView that runs a YouTube player page and exposes it as a
 * YouTubePlayer. Commands go one way, as JavaScript that run evaluates on the main thread; events
 * come back through the Bridge object, which WebView calls off the main thread, and are reposted
 * to the main Handler before reaching the listeners. initialize has to run before any command, and
 * the view has to be registered as a lifecycle observer for pausing and destroying to happen. Full
 * screen here is only a flag plus listener calls; resizing is up to the listeners.
 */
package co.valmera.app.ui.common.youtube.player.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import co.valmera.app.ui.common.youtube.player.YouTubePlayer;
import co.valmera.app.ui.common.youtube.player.listeners.AbstractPlayerListener;

/**
 * A YouTube player in a web page (the org's page, or this view's own IFrame-API page), with the app's own controls
 * over it. The page calls the bridge "YouTubePlayerBridge" (sendReady, sendStateChange, sendCurrentSecond,
 * sendDuration) and offers loadVideo, cueVideo, playVideo, pauseVideo, seekTo and setPlaybackRate. It pauses with the
 * screen and is destroyed with it.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleEventObserver {
    /**
     * The built-in page: it loads the IFrame API and makes a full-size player without YouTube's
     * controls. It reports ready, then the current time every 500 ms, and on each state change
     * both the state and the duration. Its global functions are what Player's scripts call.
     */
    private static final String PAGE = "<!DOCTYPE html><html><body style='margin:0;background:#000'><div id='player'></div>"
            + "<script src='https://www.youtube.com/iframe_api'></script><script>var player;"
            + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
            + "playerVars:{controls:0,rel:0,modestbranding:1,playsinline:1},events:{"
            + "onReady:function(){YouTubePlayerBridge.sendReady();setInterval(function(){"
            + "YouTubePlayerBridge.sendCurrentSecond(player.getCurrentTime());},500);},"
            + "onStateChange:function(e){YouTubePlayerBridge.sendStateChange(e.data);"
            + "YouTubePlayerBridge.sendDuration(player.getDuration());}}});}"
            + "function loadVideo(id,s){player.loadVideoById(id,s);}function cueVideo(id,s){player.cueVideoById(id,s);}"
            + "function playVideo(){player.playVideo();}function pauseVideo(){player.pauseVideo();}"
            + "function seekTo(s){player.seekTo(s,true);}function setPlaybackRate(r){player.setPlaybackRate(r);}"
            + "</script></body></html>";

    private final WebView webView;
    /**
     * Both Player.addListener and addPlayerListener add here; the bridge iterates over copies, so
     * a listener may add another during a callback.
     */
    private final List<AbstractPlayerListener> listeners = new ArrayList<>();
    private final List<FullScreenListener> fullScreenListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private boolean fullScreen;

    public YouTubePlayerView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** html: the page to play in (null: this view's own). */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initialize(String html) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Registered before the page loads, because an interface added to a WebView becomes
        // visible to pages on their next load.
        webView.addJavascriptInterface(new Bridge(), "YouTubePlayerBridge");
        // The page is loaded as if it came from the YouTube site, so its scripts run with that
        // origin; a caller's html must define the same functions and call the same bridge methods.
        webView.loadDataWithBaseURL("https://www.youtube.com", html != null ? html : PAGE, "text/html", "utf-8", null);
    }

    /** The controls' layout, laid over the player. */
    public View inflateCustomView(int layoutId) {
        // Inflated with this view as parent only for its layout params, then added last, so it
        // lies over the WebView added in the constructor.
        View controls = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(controls);
        return controls;
    }

    public void addPlayerListener(AbstractPlayerListener listener) {
        listeners.add(listener);
    }

    public void addPlayerStateListener(FullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enterFullScreen() {
        fullScreen = true;
        for (FullScreenListener listener : fullScreenListeners) listener.onYouTubePlayerEnterFullScreen();
    }

    public void exitFullScreen() {
        fullScreen = false;
        for (FullScreenListener listener : fullScreenListeners) listener.onYouTubePlayerExitFullScreen();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        // ON_PAUSE pauses playback through the page; ON_DESTROY frees the WebView's resources.
        if (event == Lifecycle.Event.ON_PAUSE) player.pause();
        else if (event == Lifecycle.Event.ON_DESTROY) webView.destroy();
    }

    /** Told when the player goes full screen and back. */
    public interface FullScreenListener {
        void onYouTubePlayerEnterFullScreen();

        void onYouTubePlayerExitFullScreen();
    }

    private void run(String script) {
        // Posting keeps evaluateJavascript on the main thread, as WebView requires, whatever
        // thread the command comes from; the script's result is ignored.
        main.post(() -> webView.evaluateJavascript(script, null));
    }

    private final class Player implements YouTubePlayer {
        @Override
        public void loadVideo(String videoId, float startSeconds) {
            // Single quotes are removed from the id because it sits inside a quoted JS string;
            // Locale.US keeps a dot as decimal separator, e.g. id abc at 12.5 s gives
            // loadVideo('abc', 12.500000).
            run(String.format(Locale.US, "loadVideo('%s', %f)", videoId.replace("'", ""), startSeconds));
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            run(String.format(Locale.US, "cueVideo('%s', %f)", videoId.replace("'", ""), startSeconds));
        }

        @Override
        public void play() {
            run("playVideo()");
        }

        @Override
        public void pause() {
            run("pauseVideo()");
        }

        @Override
        public void seekTo(float seconds) {
            // %f writes six decimals, e.g. 30 becomes seekTo(30.000000); the page seeks with
            // allowSeekAhead set to true.
            run(String.format(Locale.US, "seekTo(%f)", seconds));
        }

        @Override
        public void setPlaybackRate(float rate) {
            run(String.format(Locale.US, "setPlaybackRate(%f)", rate));
        }

        @Override
        public void addListener(AbstractPlayerListener listener) {
            listeners.add(listener);
        }
    }

    /** The page's calls, handed to the listeners on the main thread. */
    private final class Bridge {
        @JavascriptInterface
        public void sendReady() {
            // Called on WebView's bridge thread; posting moves delivery to the main thread, and
            // the copy lets listeners change the list while it is walked.
            main.post(() -> {
                for (AbstractPlayerListener listener : new ArrayList<>(listeners)) listener.onReady(player);
            });
        }

        @JavascriptInterface
        public void sendStateChange(int state) {
            main.post(() -> {
                for (AbstractPlayerListener listener : new ArrayList<>(listeners)) listener.onStateChange(player, state);
            });
        }

        @JavascriptInterface
        public void sendCurrentSecond(float second) {
            main.post(() -> {
                // Comes every 500 ms once the built-in page is ready, whether the video is playing
                // or not.
                for (AbstractPlayerListener listener : new ArrayList<>(listeners)) listener.onCurrentSecond(player, second);
            });
        }

        @JavascriptInterface
        public void sendDuration(float duration) {
            main.post(() -> {
                for (AbstractPlayerListener listener : new ArrayList<>(listeners)) listener.onVideoDuration(player, duration);
            });
        }
    }
}
