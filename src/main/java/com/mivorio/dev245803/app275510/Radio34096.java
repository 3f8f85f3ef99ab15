/*
 * Lists a radio playlist and drives playback through a bound AudioService. onStart binds the
 * service and registers three receivers, and onStop saves the playlist, unbinds and unregisters
 * them. The playlist is either built in onCreate or requested from the playlist manager service
 * through LOAD, EXPAND and SAVE intents, and PlaylistManagerReceiver installs the answers. Play,
 * pause, stop and track moves go to the service as startService intents, and the screen changes
 * when AudioServiceReceiver gets the service's broadcasts. Package-visible fields (playlist,
 * audioService, seekBar, currentTimeView, statusText, timeBlink) and the static call wrappers are
 * the state and entry points shared with those receivers and helper runnables.
 */
package com.mivorio.dev245803.app275510;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio34096 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids used with showDialog: the track info dialog shows gathered details, and the
     * getting-info dialog is a spinner shown while they are read.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids; onContextItemSelected switches on the group, while each item's own
     * id carries the list position.
     */
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int ALARM_SOUND_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;
    /**
     * Single file name given to the playlist manager for load, expand and save, so all three act
     * on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio34096_playlist.json";
    /**
     * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
     */
    int themeIndex = -1;
    /**
     * Created with the activity, so runnables posted here run on the UI thread after the current
     * callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * The activity's playlist; replaced whole by PlaylistManagerReceiver when a loaded or expanded
     * playlist arrives.
     */
    Playlist playlist;
    BackgroundTask backgroundTask;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Mirrors the text last put in the title view by setTrackTitle; it is saved across recreation
     * and compared against no_track by the receivers.
     */
    String statusText;
    /**
     * The bound playback service, or null while unbound and after onDestroy; uses test it directly
     * or through isPlaylistPlaying.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * The running track-info task, kept so onDestroy can cancel it.
     */
    Cancellable infoTask;
    private Toast toast = null;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    boolean serviceReady;
    /**
     * Together these stop a second bindService call: the requested flag is set as soon as a bind
     * is asked for, before the connection arrives, and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Gates for the context menu entries and the share provider; with these starting values only
     * the share entry is offered and the share item is removed from the options menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;
    /**
     * Never read.
     */
    boolean actionPending = false;
    /**
     * Each connection object is built once with this activity and reused across every bind and
     * unbind.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * A non-null receiver is registered; onStart registers only null ones and onStop unregisters
     * them and sets them back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Runs BlinkRunnable repeatedly while playback is paused; startTimeBlink and stopTimeBlink
     * keep its running flag in step with the posted callback.
     */
    RepeatingTask timeBlink = new RepeatingTask(new BlinkRunnable(this));
    /**
     * Posted on the time view one second after refreshPlaybackUi when the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);
    /**
     * True when the playlist comes from the manager service rather than being built in place; it
     * decides the load, restart and save paths.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied and cleared in
     * onResume.
     */
    private Parcelable savedListState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    private LoadTask pendingLoadTask;
    /**
     * The refresh menu item, or null when the menu has not been built or no refresh action is
     * needed.
     */
    private MenuItem refreshItem;
    /**
     * A request to show refresh progress that arrived before the menu item existed.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean refreshActionNeeded;
    /**
     * Added to a list position to get a playlist index.
     */
    private int listOffset;
    /**
     * Content view of the track info dialog, inflated by onCreateDialog and filled by
     * onPrepareDialog.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched; it is saved across recreation so a fetch still counts
     * as requested in onCreate.
     */
    AudioItem trackInfoItem;
    /**
     * Fetched details and scroll offset of the track info dialog, saved and restored by the bundle
     * keys in onSaveInstanceState and onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Looked up on first use by setCurrentTimeText, resetSeekBar and the receivers' null checks.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    /** The blink phase of BlinkRunnable: true when the time view is to show next. */
    boolean showTimeNext;
    
    /**
     * Builds the screen, restores the saved dialog and title state, then gets a playlist: either
     * by asking the manager to load or by building one directly, unless the manager is already
     * busy and its broadcast will deliver it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        
        // The controls stub is pointed at the radio controls layout; NO_ID leaves the inflated
        // root with the id from its own layout.
        final ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null){
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(ViewStub.NO_ID);
            View inflatedView = controlsView.inflate();
            if (inflatedView == null) {
                controlsView.setVisibility(View.GONE);
            }
        }
        
        // Play, pause and stop send clicks to onClick, which dispatches on the view id.
        if (playButton == null) {
        playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        
        // Read only once; a value already set is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, themeIndex);
        }
        
        final ListView listView = getListView();
        // Long presses on list rows then call onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.radio34096_background_image);
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }
        
        boolean trackInfoRequested;
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was pending or a dialog that was showing both count as a track info
            // request for the load below.
            trackInfoRequested = (trackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the saved title back on screen and keeps statusText unchanged.
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoRequested = false;
        }
        
        // Only when the manager is idle does this activity ask for a playlist; otherwise a request
        // already running will answer through PlaylistManagerReceiver.
        if (!Radio34096_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                // Expandable playlists need the refresh menu item, so the refresh action is marked
                // as needed before the menu is built.
                refreshActionNeeded = true;
                // Reload immediately while track info is shown, otherwise accept a playlist up to a day old
                loadPlaylist(!showingTrackInfo && !trackInfoRequested ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else {
                // A fixed playlist is built in place from its path with the stored order and no
                // repeat, and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio34096/radio_playlist_275510_245803_34096")
                        .setContext(this)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setOrder(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }
        else {
            // On a fresh start the flags are not in the bundle, so they are computed here; after
            // recreation the restored values are kept.
            if (savedInstanceState == null) {
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this);
            }
            // showRefreshProgress only marks the request if the menu item does not exist yet.
            if (Radio34096_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.activityCreated(this);
        StartupHelper.run(this);
    }
    
    /**
     * Asks the playlist manager service to read PLAYLIST_FILENAME, passing maxAge in milliseconds
     * unchanged; the LOADED or NOT_LOADED answer is handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        final Intent loadIntent = new Intent("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.action.LOAD", null, this, Radio34096_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }
    
    /**
     * Creates the adapter the first time and otherwise gives the existing one the current
     * playlist, then scrolls to the position saveListPosition stored. A null listView skips
     * everything.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        
        // Restore list position from shared preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int index = settings.getInt("listIndex", 0);
            int top = settings.getInt("listTop", 0);
            // Defaults of 0 and 0 put the first row at the top.
            getListView().setSelectionFromTop(index, top);
        }
        }
    }
    
    static void callUpdateListAdapter(Radio34096 radio, ListView listView) {
        radio.updateListAdapter(listView);
    }
    
    /**
     * Applies the order to the activity's playlist and to the service's playlist, which can be a
     * different object, and stores it under PLAYLIST_MODE, where getPlaylistOrder looks first. A
     * null or empty message keeps it silent, as the menu items use.
     */
    private void setPlaylistOrder(PlaylistOrder mode, String msgText) {
        if (playlist != null) {
            playlist.setOrder(mode);
        }
        
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setOrder(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app275510.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (msgText != null && msgText.length() > 0) {
            showToast(msgText);
        }
    }
    
    /**
     * Same pattern for repeat mode: service, activity playlist, then REPEAT_MODE in the shared
     * preferences file; the toast is skipped for a null or empty message.
     */
    private void setRepeatMode(RepeatMode newMode, String msgText) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app275510.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        
        if (msgText != null && msgText.length() > 0) {
            showToast(msgText);
        }
    }
    
    /**
     * One Toast is kept and reused, so a new message replaces the text of the previous one.
     */
    @SuppressLint("ShowToast")
    private void showToast(String msgText) {
        if (msgText != null && msgText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msgText);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playback started and the service holds this activity's
     * playlist; otherwise play shows. For example a service playing another playlist leaves play
     * visible even if startedPlaying is true. Exactly one of the two found buttons is visible
     * afterwards.
     */
    private void updatePlayPauseButtons(boolean startedPlaying) {
        final boolean showPause = startedPlaying && isPlaylistPlaying();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
            playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only with the cache service bound, a non-empty URI and an existing file at the path the
     * cache service gives for it.
     */
    static boolean isCached(Radio34096 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes trackIndex current, hands the playlist to the service with stop-after-current cleared
     * and sends the play action with the index. startService keeps playback running after an
     * unbind.
     */
    private void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The adapter's position is taken to equal the playlist index here; onListItemClick passes
        // position plus listOffset.
        final AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setStopAfterCurrent(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev245803.app275510.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes refreshPlaybackUi set the title from the
            // service's now-playing text.
            trackTitleView = null;
            // A first play binds with the same intent; the connection then updates the screen,
            // otherwise the screen is refreshed now.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }
    
    /**
     * Installs newPlaylist in the service while keeping the track the service is on. If the
     * service holds no playlist it is simply installed. If the service's playlist matches neither
     * the activity's playlist nor the new one, the method returns and the service keeps what it
     * has.
     */
    static void syncServicePlaylist(Radio34096 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = radio.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // The receivers have already stored newPlaylist in radio.playlist, so this tests
                // whether the service holds that same object; if so no index mapping is needed.
                if (!audioServicePlaylist.isSameAs(radio.playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int newTrackIndex = audioServicePlaylist.getCurrentIndex();
                    // The service playlist's index is trusted only when its item is the one the
                    // service is playing. Otherwise the playing item is searched in the new
                    // playlist, first as an item and then by URI: a track playing at index 3 that
                    // now sits at index 5 yields 5.
                    if (newTrackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(newTrackIndex), radio.audioService.getCurrentItem())) {
                        AudioItem playlistAudioItem = radio.audioService.getCurrentItem();
                        if (playlistAudioItem != null) {
                            newTrackIndex = newPlaylist.indexOfItem(playlistAudioItem);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(playlistAudioItem.getUri());
                            }
                        }
                        else {
                            newTrackIndex = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new playlist's own current index as
                    // it is.
                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // Copies the service's playback state so the list can mark the track as playing or
                // paused.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshState();
        }
    }
    
    static void callUpdatePlayPauseButtons(Radio34096 radio, boolean startedPlaying) {
        radio.updatePlayPauseButtons(startedPlaying);
    }

    /**
     * Asks SetRingtoneService to use the track at index as a ringtone, notification or alarm
     * sound. It needs mounted external storage, a playlist, a valid index and a non-stream track,
     * and each failed check shows its own toast. The result comes back as a broadcast for
     * SetRingtoneReceiver.
     */
    private void setTrackAsSound(int index, final int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(index)) {
                    track = playlist.getItem(index);
                }
                
                if (track != null) {
                    if (track.getType().isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks
                        // a device without telephony.
                        boolean isPhone = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

                        // Ringtones are not set on devices without telephony
                        if (isPhone || soundType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev245803.app275510.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev245803.app275510.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev245803.app275510.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this,
                        R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the time view on first use; the text is dropped when the layout has no such view.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType)
    {
        String typeName = null;
        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);                    
        }
        return typeName;
    }

    /**
     * statusText is kept equal to the shown title so it can be saved and compared even when the
     * view is missing.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Clears the field and returns the cleared value.
     */
    static AudioItem clearTrackInfoItem(Radio34096 radio) {
        radio.trackInfoItem = null;
        return null;
    }
    
    static int resetTrackInfoScrollY(Radio34096 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }
    
    /**
     * Repeat mode given to every playlist the manager delivers and used when cycling repeat with
     * no playlist.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }
    
    static Cancellable clearInfoTask(Radio34096 radio) {
        radio.infoTask = null;
        return null;
    }
    
    /**
     * Sends the manager a bare playlist for the same path together with the resource arrays of
     * files, titles, descriptions and types, asking it to expand and then save. Progress shows
     * until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or the expand error.
     */
    void expandPlaylist() {
        final Intent expandIntent = new Intent("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.action.EXPAND", null, this, Radio34096_PlaylistManager.class);
        final Playlist basePlaylist = new PlaylistBuilder(this)
                .setPath("Radio34096/radio_playlist_275510_245803_34096")
                .setSource(PlaylistSource.AUTOMATIC)
                .setOrder(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (basePlaylist != null) {
            expandIntent.putExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.PLAYLIST", basePlaylist);
            expandIntent.putExtra(
                    "com.mivorio.dev245803.app275510.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Radio34096_track_files);
            expandIntent.putExtra(
                    "com.mivorio.dev245803.app275510.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Radio34096_track_titles);
            expandIntent.putExtra(
                    "com.mivorio.dev245803.app275510.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Radio34096_track_descriptions);
            expandIntent.putExtra(
                    "com.mivorio.dev245803.app275510.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Radio34096_track_types);
            expandIntent.putExtra(
                    "com.mivorio.dev245803.app275510.PlaylistManager.extra.FILENAME",
                        PLAYLIST_FILENAME);
            expandIntent.putExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else {
            // If no playlist was built, the list is still refreshed with whatever playlist the
            // activity holds.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The order stored under PLAYLIST_MODE, else the playlist's, else the service's.
     */
    PlaylistOrder getPlaylistOrder() {
        // valueOf needs the stored string to be a constant name; setPlaylistOrder writes
        // mode.name(), which always parses.
        String storedMode = getSharedPreferences("com.mivorio.dev245803.app275510.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistOrder mode = storedMode != null ? PlaylistOrder.valueOf(storedMode) : null;
    
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getOrder();
            }
            else if (audioService != null) {
                mode = audioService.getOrder();
            }
            else {
                mode = PlaylistOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset: row 12 scrolled 30 pixels off the top is
     * saved as 12 and -30, and updateListAdapter restores it with setSelectionFromTop(12, -30).
     * The playback state and current index of the playlist are stored with it.
     */
    private void saveListPosition() {
        final int index = getListView().getFirstVisiblePosition();
        final View coveredView = getListView().getChildAt(0);
        final int coveredY = (coveredView == null ? 0 : coveredView.getTop());
        // getPreferences is this activity's own file, separate from the shared file that holds the
        // order and repeat mode.
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", coveredY);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    static void callSetTrackTitle(Radio34096 radio, String title) {
        radio.setTrackTitle(title);
    }
    
    static void callSetCurrentTimeText(Radio34096 radio, String text) {
        radio.setCurrentTimeText(text);
    }

    /**
     * Says whether the service holds a playlist matching this one, not whether sound is playing;
     * the receivers and play/pause buttons depend on it.
     */
    boolean isPlaylistPlaying() {
        return (audioService != null
                            && playlist != null
                            && playlist.matches(audioService.getPlaylist()));
    }
    
    /**
     * Builds the share text in order of preference. The service's now-playing text is used unless
     * it equals no_track, plus the URI when the current item allows sharing it. Without a loaded
     * track, the playlist's current item is described. If either gives nothing, the text falls
     * back to "listening to" plus the action bar title.
     */
    private Intent createShareIntent() {
        String listeningText = "";
        
        if (audioService != null &&  audioService.isTrackLoaded()) {
            String mediaTitle = audioService.getNowPlayingText();
            if (mediaTitle != null && mediaTitle.length() > 0) {
                if (!mediaTitle.equals(getString(R.string.no_track))) {
                    listeningText = getString(R.string.listening_to) + " " + mediaTitle;
                }
            }
            
            AudioItem selectedTrack = audioService.getCurrentItem();
            if (selectedTrack != null) {
                if (selectedTrack.shareWithUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += selectedTrack.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningText = buildListeningText(playlist.getCurrentItem()); 
        }
        
        if (listeningText.length() == 0) {
            String title = ActionBarHelper.getTitle(this, themeIndex);
            listeningText = getString(R.string.listening_to) + " " + title;
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);

        return shareIntent;
    }
    
    /**
     * Builds "prefix title (artist, album, year)" with empty parts and their commas left out, then
     * adds the URI when the item allows it. For example title Song, artist A and year 1999 with no
     * album give "prefix Song (A, 1999)". With no title only the URI is used, and with neither the
     * result is empty.
     */
    private String buildListeningText(AudioItem track) {
        String listeningText = "";
        if (track != null) {
            String prefixText = getString(R.string.listening_to);
            String trackName = track.getTitle();
            if (trackName != null && trackName.length() > 0) {
                listeningText = prefixText + " " + trackName;
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    listeningText += " (";
                    if (hasArtist) {
                        listeningText += artist;
                        if (hasAlbum) { listeningText += ", " + album; }
                        if (hasYear) { listeningText += ", " + year; }
                    }
                    else if (hasAlbum) {
                        listeningText += album;
                        if (hasYear) { listeningText += ", " + year; }
                    }
                    else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                if (track.shareWithUri()) {
                    listeningText += (listeningText.length() > 0 ? " " : "");
                    listeningText += track.getUri();
                }
            }
            else {
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    listeningText = prefixText + " " + track.getUri();
                }
            }
        }
        return listeningText;
    }
    
    /**
     * Removes the pending blink callback and clears the running flag so startTimeBlink can post
     * again, then makes the time visible in case a blink left it hidden. Nothing happens while the
     * time view has not been found.
     */
    static void stopTimeBlink(Radio34096 radio) {
        if (radio.timeBlink != null && radio.currentTimeView != null) {
            RepeatingTask timeBlink = radio.timeBlink;
            timeBlink.handler.removeCallbacks(timeBlink.runner);
            timeBlink.running = false;
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * With no menu item yet, the request is remembered in refreshProgressPending and applied by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else {
            refreshProgressPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a later onCreateOptionsMenu does not show progress again.
     */
    void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Looks the seek bar up if onStop cleared it, then shows zero progress and 0:00.
     */
    static void resetSeekBar(Radio34096 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTimeText("0:00");
    }
    
    /**
     * Brings the screen in line with the service, only when the service holds this playlist. The
     * title is set only when the cached title view is null, which playTrack and onStop arrange. An
     * unknown position of -1, or no loaded track, shows 0:00. A playing service gets the position
     * updater posted one second later.
     */
    void refreshPlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isTrackLoaded()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getCurrentPosition();
            if (position != -1) {
                setCurrentTimeText(TimeFormatter.format(position));
            }
            else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                currentTimeView.postDelayed(positionUpdater, 1000);
            }
            }
            else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager to write to PLAYLIST_FILENAME; the PLAYLIST_SAVED
     * answer is ignored by PlaylistManagerReceiver.
     */
    void savePlaylist() {
        final Intent saveIntent = new Intent("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.action.SAVE", null, this, Radio34096_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        saveIntent.putExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }
    
    /**
     * The running flag keeps a single blink callback pending, posted after the task's interval; a
     * second call while running does nothing.
     */
    static void startTimeBlink(Radio34096 radio) {
        if (radio.timeBlink != null) {
            RepeatingTask timeBlink = radio.timeBlink;
            if (!timeBlink.running) {
                timeBlink.handler.postDelayed(timeBlink.runner, timeBlink.interval);
                timeBlink.running = true;
            }
        }
    }
    
    static BackgroundTask clearBackgroundTask(Radio34096 radio) {
        radio.backgroundTask = null;
        return null;
    }
    
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }
    
    /**
     * Same result as formatPosition.
     */
    static String formatTime(int position) {
        return formatPosition(position);
    }
    
    /**
     * The stop flag handed to the service with a playlist: false, as setStopAfterCurrent
     * gets it on every other path.
     */
    static boolean defaultStopAfterCurrent() {
        return false;
    }
    
    void setElapsedTimeText(String text) {
        setCurrentTimeText(text);
    }
    
    void updatePausedState() {
        startTimeBlink(this);
    }
    
    /**
     * Drops the cache service reference; isCached and the download entries then use intents
     * instead.
     */
    void releaseCacheService() {
        audioCacheService = null;
    }
    
    void clearTrackInfoItem() {
        clearTrackInfoItem(this);
    }
    
    void resetTrackInfoScrollY() {
        resetTrackInfoScrollY(this);
    }
    
    void clearInfoTask() {
        clearInfoTask(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleTracker.backPressed(this);
        
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        // Play and pause only send intents; the button swap and title wait for the service's
        // STATE_CHANGED broadcast.
        if (v != null) {
        int id = v.getId();
            if (id == R.id.play) {
            if (audioService != null) {
                    // The service is given this activity's playlist before the play action, so the
                    // play button always switches the service to this list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshState();
                    
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With no playlist the play action asks for index 0.
                intent.putExtra("com.mivorio.dev245803.app275510.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev245803.app275510.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
            if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
            if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }

            else if (id == R.id.prev) {
            // When the service is not on this playlist, prev and next move only the local current
            // index and redraw the list; nothing is played.
            if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
                    // Allow user to move to previous track even if player hasn't started
                    if (playlist != null) {
                        playlist.movePrevious();
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
                    // Allow user to move to next track even if player hasn't started
                    if (playlist != null) {
                        playlist.moveNext(AdvanceMode.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
            // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
            if (getPlaylistOrder() == PlaylistOrder.SEQUENTIAL) {
                setPlaylistOrder(PlaylistOrder.SHUFFLE, "Shuffle is on.");
            }
            else {
                setPlaylistOrder(PlaylistOrder.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap moves on from the playlist's current mode: OFF, ONE_TRACK, ALL_TRACKS.
                final RepeatMode current = playlist != null ? playlist.getRepeatMode() : defaultRepeatMode();
                switch(current) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Displays track title in header
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a real item; a missing item only changes the
                // header.
                menu.add(TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneAllowed) {
            menu.add(RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        boolean listChanged = false;
        
        int index = item.getItemId();
        if (index != -1) {
            // Item ids hold list positions; add the list offset to get the playlist index
            int newIndex = index + listOffset;
            switch(item.getGroupId()) {
                case RINGTONE_GROUP_ID:
                    if (ringtoneAllowed) {
                        setTrackAsSound(newIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationAllowed) {
                        setTrackAsSound(newIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case ALARM_SOUND_GROUP_ID:
                    if (alarmAllowed) {
                        setTrackAsSound(newIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case SHARE_GROUP_ID:
                    if (shareAllowed) {
                        String msg = null;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(newIndex);
                            
                            if (track != null) {
                                msg = buildListeningText(track);
                                // An item with neither title nor URI falls back to the action bar
                                // title.
                                if (msg.length() == 0) {
                                    String title = ActionBarHelper.getTitle(this, themeIndex);
                                    msg = getString(R.string.listening_to) + " " + title;
                                }
                                
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            }
                            else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        
                        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(newIndex);
                        if (track != null) {
                            // onPrepareDialog starts reading the details of this item when the
                            // progress dialog shows.
                            trackInfoItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    // Download the track and play it afterwards
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(newIndex);
                        if (track != null && track.isDownloadable() && !track.getType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev245803.app275510.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    // Download the track without playing it
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(newIndex);
                        if (track != null && track.isDownloadable() && !track.getType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, false);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev245803.app275510.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // A cancel is sent only through a bound cache service; there is no intent
                    // fallback as in the download cases.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(newIndex);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    playTrack(newIndex);
                    handled = true;
                    break;
                case 15:
                    playTrack(newIndex);
                    handled = true;
                    break;
                case 16:
                    // Pause is sent only when the row is the current track of the playlist the
                    // service holds, with stop-after-current cleared first.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
                        audioService.refreshState();
                        audioService.setStopAfterCurrent(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
                        audioService.refreshState();
                        audioService.setStopAfterCurrent(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                // Removes the track's cache entry. If it is the current track of the service's
                // playlist the player is reset first, and the list is marked changed even when no
                // cache service is bound; another row changes only with a bound cache service.
                case 18:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
                            audioService.refreshState();
                            audioService.setStopAfterCurrent(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.removeEntry(playlist.entryAt(newIndex), 0);
                            }
                            listChanged = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.removeEntry(playlist.entryAt(newIndex), 0);
                            listChanged = true;
                        }
                        if (listChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    // Delete the downloaded file
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(newIndex);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(track.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev245803.app275510.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                handled = super.onContextItemSelected(item);
                    break;
                }
            }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case ActionBarHelper.DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner goes to CancelTrackLoadListener with this activity.
                progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareProviderEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The intent is built once, when the menu is created.
                final ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (refreshActionNeeded) {
            // A progress request made before the menu existed is applied now that refreshItem is
            // set.
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        }
        else {
            // With no refresh action the item is dropped and refreshItem left null, so progress
            // requests are only remembered.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.activityDestroyed(this);
        
        super.onDestroy();
        
        // Cancels a running track-info task so its callback has nothing to fill.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }


        trackInfoItem = null;
        this.audioService = null;
        
        if (backgroundImage != null) {
            // The image view lets go of its drawables and the field is cleared.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        }
        else if (itemId == R.id.refresh) {
            // The scroll position is saved first so updateListAdapter restores it after the
            // expanded list arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
        }
        else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        }
        else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistOrder(PlaylistOrder.SHUFFLE, null);
        }
        else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistOrder(PlaylistOrder.SEQUENTIAL, null);
        }
        else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (itemId == R.id.goto_current_track) {
            int currentIndex = -1;
            if (playlist != null) {
                // When the service holds this playlist its own index is used, since the service
                // may have moved on. For example index 7 with offset 0 selects row 7.
                currentIndex = (isPlaylistPlaying() ? audioService.getPlaylist() : playlist).getCurrentIndex();
            }
            // The toast is shown only when there is no current track to scroll to.
            if (currentIndex != -1) {
                getListView().setSelection(currentIndex - listOffset);
            }
            else {
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }
        return (handled
                || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        LifecycleTracker.pauseTracking();
        LifecycleTracker.activityPaused(this);
        
        super.onPause();
        
        saveListPosition();
        
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView txtTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (txtTitle != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        txtTitle.setText(trackInfoTitle);
                    }
                    else {
                        txtTitle.setText(getString(R.string.no_title));
                    }
                }

                View headingArtist = trackInfoView.findViewById(R.id.artist_heading);
                View lineArtist = trackInfoView.findViewById(R.id.artist_line);
                TextView txtArtist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingArtist != null) {
                        headingArtist.setVisibility(View.VISIBLE);
                    }
                    if (lineArtist != null) {
                        lineArtist.setVisibility(View.VISIBLE);
                    }
                    if (txtArtist != null) {
                        txtArtist.setText(trackInfoArtist);
                        txtArtist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingArtist != null) {
                        headingArtist.setVisibility(View.GONE);
                    }
                    if (lineArtist != null) {
                        lineArtist.setVisibility(View.GONE);
                    }
                    if (txtArtist != null) {
                        txtArtist.setVisibility(View.GONE);
                    }
                }

                View headingAlbum = trackInfoView.findViewById(R.id.album_heading);
                View lineAlbum = trackInfoView.findViewById(R.id.album_line);
                TextView txtAlbum = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingAlbum != null) {
                        headingAlbum.setVisibility(View.VISIBLE);
                    }
                    if (lineAlbum != null) {
                        lineAlbum.setVisibility(View.VISIBLE);
                    }
                    if (txtAlbum != null) {
                        txtAlbum.setText(trackInfoAlbum);
                        txtAlbum.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingAlbum != null) {
                        headingAlbum.setVisibility(View.GONE);
                    }
                    if (lineAlbum != null) {
                        lineAlbum.setVisibility(View.GONE);
                    }
                    if (txtAlbum != null) {
                        txtAlbum.setVisibility(View.GONE);
                    }
                }

                View headingYear = trackInfoView.findViewById(R.id.year_heading);
                View lineYear = trackInfoView.findViewById(R.id.year_line);
                TextView txtYear = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingYear != null) {
                        headingYear.setVisibility(View.VISIBLE);
                    }
                    if (lineYear != null) {
                        lineYear.setVisibility(View.VISIBLE);
                    }
                    if (txtYear != null) {
                        txtYear.setText(trackInfoYear);
                        txtYear.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingYear != null) {
                        headingYear.setVisibility(View.GONE);
                    }
                    if (lineYear != null) {
                        lineYear.setVisibility(View.GONE);
                    }
                    if (txtYear != null) {
                        txtYear.setVisibility(View.GONE);
                    }
                }

                View headingShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
                View lineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView txtShoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingShoutcast != null) {
                        headingShoutcast.setVisibility(View.VISIBLE);
                    }
                    if (lineShoutcast != null) {
                        lineShoutcast.setVisibility(View.VISIBLE);
                    }
                    if (txtShoutcast != null) {
                        txtShoutcast.setText(trackInfoShoutcast);
                        txtShoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingShoutcast != null) {
                        headingShoutcast.setVisibility(View.GONE);
                    }
                    if (lineShoutcast != null) {
                        lineShoutcast.setVisibility(View.GONE);
                    }
                    if (txtShoutcast != null) {
                        txtShoutcast.setVisibility(View.GONE);
                    }
                }

                View headingDescription = trackInfoView.findViewById(R.id.description_heading);
                View lineDescription = trackInfoView.findViewById(R.id.description_line);
                TextView txtDescription = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingDescription != null) {
                        headingDescription.setVisibility(View.VISIBLE);
                    }
                    if (lineDescription != null) {
                        lineDescription.setVisibility(View.VISIBLE);
                    }
                    if (txtDescription != null) {
                        txtDescription.setText(trackInfoDescription);
                        txtDescription.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // post queues the scroll after the current pass, once the dialog's
                            // views have been laid out.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (headingDescription != null) {
                        headingDescription.setVisibility(View.GONE);
                    }
                    if (lineDescription != null) {
                        lineDescription.setVisibility(View.GONE);
                    }
                    if (txtDescription != null) {
                        txtDescription.setVisibility(View.GONE);
                    }
                }

            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Streams are read through their URI; other items are resolved through
                // TrackResolveCallback.
                if (audioItem.getType().isStream()) {
                    final ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, audioItem);
                    final UriInfoTask uriInfoTask = new UriInfoTask(callback);
                    infoTask = uriInfoTask;
                    uriInfoTask.execute(audioItem.getUri());
                }
                else {
                    TrackResolveCallback callback = new TrackResolveCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        infoTask = assetInfoTask;
                        try {
                            String assetName = audioItem.getUri();
                            // Assets live under the playlist's folder when it has one: folder
                            // music and URI a.mp3 open music/a.mp3.
                            String folderName = playlist.getFolder();
                            if (folderName != null && !"".equals(folderName)) {
                                assetName = folderName + "/" + assetName;
                            }
                            assetInfoTask.execute(getAssets().openFd(assetName));
                        } catch (IOException e) {
                            // A missing asset clears the task and item and posts
                            // ShowTrackInfoRunnable for the item.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, audioItem));
                            }
                        }
                    }
                    else {
                        ItemInfoTask fileInfoTask = new ItemInfoTask(callback);
                        infoTask = fileInfoTask;
                        fileInfoTask.execute(audioItem.getUri());
                    }
                }
            }
            else {
                // Without an item there is nothing to read, so an error runnable is posted to the
                // UI thread.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to the activity an expandable playlist is refreshed from the manager's status:
     * EXPANDED expands again, SAVED reloads, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.activityRestarted();
            final PlaylistStatus status = Radio34096_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist, accepting it if it is at most a day old
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call super class so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume, which applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        
        LifecycleTracker.activityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        
        savedListState =  getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the view only while the dialog shows; otherwise
        // trackInfoScrollY keeps its last value and the key is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleTracker.activityStarted(this);
        
        ActionBarHelper.refresh(getSupportActionBar(), themeIndex);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            
            // The bind uses the START action; playTrack later starts the service explicitly.
            Intent intent = new Intent("com.mivorio.dev245803.app275510.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev245803.app275510.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter audioFilters = new IntentFilter("com.mivorio.dev245803.app275510.broadcast.STATE_CHANGED");
            audioFilters.addAction("com.mivorio.dev245803.app275510.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilters.addAction("com.mivorio.dev245803.app275510.broadcast.POSITION_CHANGED");
            audioFilters.addAction("com.mivorio.dev245803.app275510.broadcast.TRACK_CHANGED");
            audioFilters.addAction("com.mivorio.dev245803.app275510.broadcast.ERROR");
            audioFilters.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilters);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilters = new IntentFilter("com.mivorio.dev245803.app275510.SetRingtoneService.RINGTONE_SET");
            ringtoneFilters.addAction("com.mivorio.dev245803.app275510.SetRingtoneService.ERROR");
            ringtoneFilters.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilters);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        
        // Update track title/time in case playback changed while the activity was stopped
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Radio34096_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        
        // Unbinding does not stop playback, since the service was also started with startService.
        // A bind still waiting for its connection is undone too, so onStart binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Views are looked up again later, and the null title view makes the next
        // refreshPlaybackUi take the title from the service.
        trackTitleView = null;
        seekBar = null;
        
        // Progress is hidden and any pending request dropped, since the receivers that would end
        // it are now unregistered.
        hideRefreshProgress();
        
        LifecycleTracker.activityStopped();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }

}
