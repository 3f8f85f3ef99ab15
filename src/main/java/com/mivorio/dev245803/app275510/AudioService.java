package com.mivorio.dev245803.app275510;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * The radio's playback service. It plays the items of the playlist it is given through
 * MediaPlayerWrapper, holds the audio focus and a notification while playing, and broadcasts its
 * state. Radio34096 binds it with the START action and starts it with the actions below, so
 * playback goes on after the activity unbinds. SoundboardService overrides its actions and hooks.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

    /**
     * Prefix of every extra name, e.g. EXTRA + "STATE".
     */
    static final String EXTRA = "com.mivorio.dev245803.app275510.extra.";

    /** The volume while another app holds the focus and lets this one duck. */
    static final float DUCK_VOLUME = 0.1f;

    PlaybackState playbackState = PlaybackState.Stopped;
    MediaPlayerWrapper player;
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    /**
     * Created with the service on the main thread, so the posted info requests run there.
     */
    final Handler handler = new Handler();
    AudioItem currentItem;
    Playlist playlist;
    boolean stopAfterCurrent;
    /** The PLAYER_TYPE extra of the last intent, reported with each state change. */
    int playerType;
    /** The notification's text, e.g. the title and " (playing)". */
    String statusText = "";
    /** The cache service, bound while this service runs; AudioServiceConnection sets both. */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);

    public String getPlayAction() {
        return "com.mivorio.dev245803.app275510.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev245803.app275510.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev245803.app275510.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.mivorio.dev245803.app275510.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.mivorio.dev245803.app275510.audio.action.REWIND";
    }

    /** Next skips to the next item; previous rewinds to the one before. */
    String getNextAction() {
        return getSkipAction();
    }

    String getPreviousAction() {
        return getRewindAction();
    }

    /**
     * startForeground with the same id replaces the notification instead of adding one.
     */
    int getNotificationId() {
        return 1;
    }

    int getPlaybackType() {
        return playerType;
    }

    protected void onTrackChanged(String trackTitle) {
        sendBroadcast(broadcast("TRACK_CHANGED"));
    }

    /**
     * These hooks do nothing here; SoundboardService overrides them.
     */
    protected void onTrackChangedWithDuration(String trackTitle, long duration) {
    }

    protected void onPlaybackPause() {
    }

    protected void onPlaybackReset() {
    }

    protected void onServiceStart() {
    }

    protected void onServiceStop() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        player = new MediaPlayerWrapper();
        player.onPreparedListener = this;
        player.onCompletionListener = this;
        player.onErrorListener = this;
        // Bound for this service's whole life and unbound in onDestroy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        onServiceStart();
    }

    @Override
    public void onDestroy() {
        // Pending requests refer to this service, so they are dropped before the player is
        // released and none runs afterwards.
        handler.removeCallbacksAndMessages(null);
        unbindService(cacheConnection);
        player.release();
        abandonAudioFocus();
        onServiceStop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Keeps the previous type when the extra is absent.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        return new CacheBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action is ignored.
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
            final String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                handlePlay(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getRewindAction().equals(action)) {
                rewind();
            }
        }
        // If the process is killed, the service is not recreated until it is started again.
        return START_NOT_STICKY;
    }

    /**
     * Plays the item at the TRACK_INDEX extra, or the current item when there is none. The item
     * already loaded (the same uri) resumes when paused and goes on when playing or preparing.
     */
    void handlePlay(Intent intent) {
        // -1 means no index was given. isValidIndex rejects it, so the current item plays.
        final int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        AudioItem item = currentItem;
        if (playlist != null && playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            item = playlist.getItem(index);
        }
        // A different item, or any item after a stop, loads from scratch. The loaded item resumes
        // when paused and is left alone while playing or preparing.
        if (item != null && (playbackState == PlaybackState.Stopped || currentItem == null
                || !item.getUri().equals(currentItem.getUri()))) {
            playItem(item);
        } else if (playbackState == PlaybackState.Paused) {
            // A user pause gave up the focus, so it is asked for again before resuming.
            requestAudioFocus();
            startPlaying();
        }
    }

    /** Plays the URL in the intent's data, as an item of its own. */
    void playUrl(Intent intent) {
        if (intent.getData() != null) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.url = intent.getDataString();
            builder.title = builder.url;
            playItem(builder.build());
        }
    }

    /**
     * Loads the item and prepares it; onPrepared starts it. An asset is opened from the
     * playlist's folder, so "a.mp3" in folder "f" is "f/a.mp3".
     */
    void playItem(AudioItem item) {
        // Lookups for the previous item are cancelled first, or their answers would rename the new
        // one.
        cancelInfoRequests();
        currentItem = item;
        // Kept as started, for restarts and status lookups, while currentItem is rebuilt with each
        // now-playing text.
        streamSource = item;
        // Each new play gets its own restart.
        restartAttempted = false;
        requestAudioFocus();
        // reset lets the player take a new source whatever state it is in.
        player.reset();
        try {
            if (item.isAsset()) {
                String assetName = item.getUri();
                String folderName = (playlist != null) ? playlist.getFolder() : null;
                // A null or empty folder means the asset sits at the root of the assets.
                if (folderName != null && !"".equals(folderName)) {
                    assetName = folderName + "/" + assetName;
                }
                AssetFileDescriptor afd = getAssets().openFd(assetName);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer leaves the descriptor to the caller, who may close it once
                // setDataSource has returned.
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
        } catch (IOException | IllegalArgumentException e) {
            // A missing asset or a bad uri ends playback with a message, and nothing is prepared.
            onPlaybackError(getString(R.string.error_accessing_audio_file));
            return;
        }
        setPlaybackState(PlaybackState.Preparing);
        notifyItemChanged();
        onTrackChanged(getTrackTitle());
        updateStatus(getTrackTitle() + " (loading)");
        // The foreground notification goes up before the prepare, which can take long for a
        // stream.
        refreshNotification();
        // onPrepared or onError follows.
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        startPlaying();
        onTrackChangedWithDuration(getTrackTitle(), mediaPlayer.getDuration());
        // Needs currentItem, which playItem set before preparing.
        requestNowPlaying();
    }

    private void startPlaying() {
        setPlaybackState(PlaybackState.Playing);
        updateStatus(getTrackTitle() + " (playing)");
        refreshNotification();
    }

    /**
     * Moves on by the playlist's repeat mode and order: ONE_TRACK plays the item again, OFF stops
     * after the last item, ALL_TRACKS wraps. With stopAfterCurrent set, playback stops here.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Without a playlist there is nothing to move to.
        if (stopAfterCurrent || playlist == null) {
            stop();
        } else {
            // AUTOMATIC, so under ONE_TRACK the same item stays current and plays again from the
            // start.
            playlist.moveNext(AdvanceMode.AUTOMATIC);
            playCurrentItem();
        }
    }

    /** Plays the playlist's current item; past its ends there is none, and playback stops. */
    private void playCurrentItem() {
        final AudioItem item = playlist.getCurrentItem();
        if (item != null) {
            playItem(item);
        } else {
            stop();
        }
    }

    /**
     * A media error stops playback with an error message. For a stream, the station's status
     * decides first (StreamErrorCallback): online, the stream is restarted once.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // A stream error is not final yet: the status lookup decides between a restart and an
        // error.
        if (currentItem != null && currentItem.getType().isStream()) {
            new UriInfoTask(new StreamErrorCallback(this)).execute(currentItem.getUrl());
            // True marks the error as handled, so MediaPlayer does not also call onCompletion.
            return true;
        }
        onPlaybackError(getString(R.string.error_accessing_audio_file));
        return true;
    }

    void onPlaybackError(String message) {
        endPlayback();
        // Sent after the Stopped state, which clears the title the message is shown in.
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    /**
     * Pauses what plays. A pause asked for by the user gives up the focus; one caused by losing
     * the focus keeps listening for its return, which resumes playback.
     */
    void pause(boolean abandonFocus) {
        // Only Playing pauses; a pause while preparing or stopped does nothing.
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getCurrentPosition()));
            if (abandonFocus) {
                abandonAudioFocus();
            }
            // true also removes the notification.
            stopForeground(true);
            onPlaybackPause();
        }
    }

    void stop() {
        player.reset();
        endPlayback();
        // Ends the started service; it is destroyed only once no client is bound either.
        stopSelf();
    }

    /** Resets the player, so it lets go of the loaded file, and stops. */
    void resetPlayer() {
        // Unlike stop, the service keeps running.
        player.reset();
        endPlayback();
        onPlaybackReset();
    }

    /**
     * Shared by stop, reset and errors; it leaves the player and the service to the caller.
     */
    private void endPlayback() {
        cancelInfoRequests();
        setPlaybackState(PlaybackState.Stopped);
        abandonAudioFocus();
        stopForeground(true);
    }

    void skip() {
        if (playlist != null) {
            // MANUAL, so a skip leaves the track even under ONE_TRACK.
            playlist.moveNext(AdvanceMode.MANUAL);
            playCurrentItem();
        }
    }

    void rewind() {
        if (playlist != null) {
            // With no item before the first, playCurrentItem stops playback.
            playlist.movePrevious();
            playCurrentItem();
        }
    }

    /** Playing starts the player, ducked while another app holds the focus and lets it duck. */
    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (state == PlaybackState.Playing) {
            // Starting while ducked keeps the low volume; onFocusGained restores 1.0 later.
            final float volume = (focusState == FocusState.NoFocusCanDuck) ? DUCK_VOLUME : 1.0f;
            player.setVolume(volume, volume);
            // Every change to Playing starts the player here, both after a prepare and when
            // resuming from a pause.
            player.start();
        }
        refreshState();
    }

    /** Gives the playlist the playback state, so its rows show it, and broadcasts it. */
    void refreshState() {
        if (playlist != null) {
            playlist.setPlaybackState(playbackState);
        }
        notifyStateChanged();
    }

    void notifyStateChanged() {
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", playbackState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", getPlaybackType()));
    }

    void notifyItemChanged() {
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    private static Intent broadcast(String name) {
        return new Intent("com.mivorio.dev245803.app275510.broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    void requestAudioFocus() {
        // Asked for only when not focused. A refused request leaves the state as it is, and
        // playback goes on regardless.
        if (focusState != FocusState.Focused && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focusState = FocusState.Focused;
        }
    }

    private void abandonAudioFocus() {
        // The state changes only when the helper reports that the focus was given up.
        if (audioFocusHelper.abandonFocus()) {
            focusState = FocusState.NoFocusNoDuck;
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        // Recorded before acting, so a later start knows whether to duck.
        focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        if (!canDuck) {
            // pause(false) keeps listening for the focus, so onFocusGained can resume. It does
            // nothing unless playing.
            pause(false);
        } else if (playbackState == PlaybackState.Playing) {
            player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        }
    }

    @Override
    public void onFocusGained() {
        focusState = FocusState.Focused;
        if (playbackState == PlaybackState.Paused) {
            // A pause caused by losing the focus ends here.
            startPlaying();
        } else if (playbackState == PlaybackState.Playing) {
            player.setVolume(1.0f, 1.0f);
        }
    }

    void updateStatus(String text) {
        statusText = text;
    }

    void refreshNotification() {
        showNotification(buildNotification());
    }

    Notification buildNotification() {
        final Notification.Builder builder;
        // From Android O a notification needs a channel. It is created on every build, which
        // Android allows for an existing id. Low importance makes status changes silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("playback", getString(R.string.audio_playback), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "playback");
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.audio_notification).setContentTitle(getNowPlayingText())
                .setContentText(statusText).setOngoing(true).build();
    }

    void showNotification(Notification notification) {
        // Each refresh calls startForeground again, which also updates the shown notification.
        startForeground(getNotificationId(), notification);
    }

    String getTrackTitle() {
        return (currentItem != null) ? currentItem.getTitle() : getString(R.string.no_track);
    }

    /** Stream metadata keeps the now-playing text in the item's artist field. */
    public String getNowPlayingText() {
        // An empty artist falls back to the title, as a null one does.
        if (currentItem != null && currentItem.getArtist() != null && currentItem.getArtist().length() > 0) {
            return currentItem.getArtist();
        }
        return getTrackTitle();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setStopAfterCurrent(boolean stopAfterCurrent) {
        this.stopAfterCurrent = stopAfterCurrent;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistOrder getOrder() {
        // SEQUENTIAL while no playlist is set.
        return (playlist != null) ? playlist.getOrder() : PlaylistOrder.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** A track is loaded from setting its source until it is stopped, reset or fails. */
    public boolean isTrackLoaded() {
        return player.isActive();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** The position in milliseconds, or -1 when no track is loaded. */
    public int getCurrentPosition() {
        return isTrackLoaded() ? player.getCurrentPosition() : -1;
    }

    // Stream information: the now-playing text of a stream is polled from its ICY
    // metadata (MetadataTask, UrlRetryCallback); once its retries run out, from the station's
    // status page (UriInfoTask, StreamResolvedCallback). A file's tags give its text once
    // (ItemInfoTask, ResolvedUrlCallback). Delays are in milliseconds.
    static final long TRACK_INFO_DELAY_PREFERRED = 15000;
    /**
     * Other connections wait twice as long (30 s against 15 s) and give up after 5 metadata
     * retries instead of 10.
     */
    static final long TRACK_INFO_DELAY_OTHER = 30000;
    static final long METADATA_DELAY_PREFERRED = 15000;
    static final long METADATA_DELAY_OTHER = 30000;
    static final long RETRY_DELAY_PREFERRED = 30000;
    static final long RETRY_DELAY_OTHER = 60000;
    static final int MAX_RETRIES_PREFERRED = 10;
    static final int MAX_RETRIES_OTHER = 5;

    /** The item as it was started; currentItem is rebuilt with each now-playing text. */
    AudioItem streamSource;
    /** Failed metadata requests since the last usable title. */
    int retryCount;
    /** Set once a failed stream was restarted, so it is restarted once per play. */
    boolean restartAttempted;
    final Runnable restartRunnable = new ServiceActionRunnable(this);
    private Runnable trackInfoRequest, metadataRequest;
    /**
     * Each running task is kept so that cancelInfoRequests can stop it.
     */
    private Cancellable trackInfoTask, metadataTask, trackResultTask;

    /** A builder of the next currentItem, from the current one or, when there is none, from streamSource. */
    AudioItemBuilder currentItemBuilder() {
        return new AudioItemBuilder(currentItem != null ? currentItem : streamSource);
    }

    /** Starts the now-playing lookup of the item just started: a stream's metadata, a file's tags. */
    private void requestNowPlaying() {
        // Each new item starts with a full set of retries.
        retryCount = 0;
        if (currentItem.getType().isStream()) {
            // The first metadata request goes out at once.
            scheduleMetadataRequest(currentItem.getUrl(), 0);
        } else if (!currentItem.isAsset()) {
            ItemInfoTask task = new ItemInfoTask(new ResolvedUrlCallback(this));
            trackResultTask = task;
            task.execute(currentItem.getUrl());
        }
    }

    private void cancelInfoRequests() {
        cancelTrackInfoRequest();
        cancelMetadataRequest();
        if (trackResultTask != null) {
            trackResultTask.cancel(true);
            trackResultTask = null;
        }
    }

    /** Restarts the failed stream (restartRunnable, posted by StreamErrorCallback). */
    void restartStream() {
        playItem(streamSource);
        // Set after playItem, which clears it, so a second failure of the same play is not
        // restarted.
        restartAttempted = true;
    }

    /** Reads the station's status page of the stream now. */
    void loadUrl(String url) {
        UriInfoTask task = new UriInfoTask(new StreamResolvedCallback(this));
        trackInfoTask = task;
        task.execute(url);
    }

    void scheduleTrackInfoRequest(String url, long delay) {
        // Only one request of each kind is pending: scheduling cancels the earlier one and its
        // running task.
        cancelTrackInfoRequest();
        trackInfoRequest = new LoadUrlRunnable(this, url);
        handler.postDelayed(trackInfoRequest, delay);
    }

    void cancelTrackInfoRequest() {
        if (trackInfoRequest != null) {
            handler.removeCallbacks(trackInfoRequest);
            trackInfoRequest = null;
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    /** Reads the stream's now-playing title from its metadata now. */
    void reloadUrl(String url) {
        MetadataTask task = new MetadataTask(new UrlRetryCallback(this));
        metadataTask = task;
        task.execute(url);
    }

    void scheduleMetadataRequest(String url, long delay) {
        cancelMetadataRequest();
        metadataRequest = new ReloadUrlRunnable(this, url);
        handler.postDelayed(metadataRequest, delay);
    }

    void cancelMetadataRequest() {
        if (metadataRequest != null) {
            handler.removeCallbacks(metadataRequest);
            metadataRequest = null;
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    /** A usable title starts the retries afresh. */
    void onMetadataResolved() {
        retryCount = 0;
    }

    /** When the metadata retries have just run out, the station's status page is polled instead. */
    void onMetadataRequestFinished() {
        int maxRetries = NetworkUtils.isPreferredConnection(this) ? MAX_RETRIES_PREFERRED : MAX_RETRIES_OTHER;
        // == rather than >=, so the status page is scheduled once, by the request that reaches the
        // limit.
        if (retryCount == maxRetries) {
            // Uses the url as the stream was started, not the rebuilt currentItem's.
            scheduleTrackInfoRequest(streamSource.getUrl(), 0);
        }
    }

    void onTrackResultFinished() {
        // Dropped once the tag lookup ends, so a later cancel passes over it.
        trackResultTask = null;
    }
}
