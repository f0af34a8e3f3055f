/*
 * Receives Media3 player callbacks for one of four activities and turns a few of them into UI and
 * storage changes on that activity. The constructor fixes mode and host for the listener's
 * lifetime. Every acting callback casts host to the activity type matching mode, so a mismatched
 * pair throws ClassCastException on the first such callback. The heavier work sits in the error,
 * playback-state and first-frame callbacks. That work includes releasing the episode preview,
 * retrying or stopping the home preview, going live or falling back on TV, and saving or clearing
 * progress on the watch screen. The listener keeps no state beyond its two final fields.
 */
package app.lanrenia.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.lanrenia.rebuild.EpisodesActivity;
import app.lanrenia.rebuild.HomeActivity;
import app.lanrenia.rebuild.TvActivity;
import app.lanrenia.rebuild.WatchActivity;
import app.lanrenia.tasks.DelayedUiTask;

import java.util.List;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

/**
 * Routes player callbacks to one of four host screens, chosen by mode. Only onIsPlayingChanged,
 * onPlaybackStateChanged, onTimelineChanged, onRenderedFirstFrame, onMediaMetadataChanged and
 * onPlayerError act; every other callback leaves the host untouched.
 */
public final class PlayerEventListener implements Player.Listener {
    // Selects the host screen: 0 episodes, 1 home, 2 TV, anything else watch.
    public final int mode;
    /**
     * Declared as BaseActivity but only read through casts to EpisodesActivity, HomeActivity,
     * TvActivity or WatchActivity. Its runtime class must be the one that mode selects.
     */
    public final BaseActivity host;

    /**
     * Takes the host first and the mode second. Nothing is checked here, so a bad pairing only
     * shows up when a callback casts host.
     */
    public PlayerEventListener(BaseActivity baseActivity, int i) {
        this.mode = i;
        this.host = baseActivity;
    }

    private final void skipIndexedFlagForEpisodes(int index, boolean flag) {
    }

    private final void skipIndexedFlagForHome(int index, boolean flag) {
    }

    private final void skipIndexedFlagForTv(int index, boolean flag) {
    }

    private final void skipIndexedFlagForWatch(int index, boolean flag) {
    }

    private final void skipListForEpisodes(List list) {
    }

    private final void skipPositionChangeForEpisodes(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
    }

    private final void skipCuesForEpisodes(CueGroup cues) {
    }

    private final void skipPositionChangeForHome(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
    }

    private final void skipPositionChangeForTv(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
    }

    private final void skipListForHome(List list) {
    }

    private final void skipPositionChangeForWatch(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
    }

    private final void skipCuesForHome(CueGroup cues) {
    }

    private final void skipFrameShownForWatch() {
    }

    private final void skipListForTv(List list) {
    }

    private final void skipLevelForEpisodes(int value) {
    }

    private final void skipCuesForTv(CueGroup cues) {
    }

    private final void skipLevelForHome(int value) {
    }

    private final void skipListForWatch(List list) {
    }

    private final void skipLevelForTv(int value) {
    }

    private final void skipCuesForWatch(CueGroup cues) {
    }

    private final void skipLevelForWatch(int value) {
    }

    private final void skipMetadataForEpisodes(MediaMetadata metadata) {
    }

    private final void skipSwitchForEpisodes(boolean flag) {
    }

    private final void skipMetadataForHome(MediaMetadata metadata) {
    }

    private final void skipSwitchForHome(boolean flag) {
    }

    private final void skipMetadataForTv(MediaMetadata metadata) {
    }

    private final void skipSwitchForTv(boolean flag) {
    }

    private final void skipOptionForEpisodes(boolean flag) {
    }

    private final void skipSwitchForWatch(boolean flag) {
    }

    private final void skipOptionForHome(boolean flag) {
    }

    private final void skipToggleForEpisodes(boolean flag) {
    }

    private final void skipOptionForTv(boolean flag) {
    }

    private final void skipToggleForHome(boolean flag) {
    }

    private final void skipOptionForWatch(boolean flag) {
    }

    private final void skipToggleForTv(boolean flag) {
    }

    private final void skipPlayingForEpisodes(boolean flag) {
    }

    private final void skipToggleForWatch(boolean flag) {
    }

    private final void skipPlayingForTv(boolean flag) {
    }

    private final void skipPairForEpisodes(int first, int second) {
    }

    private final void skipPlayingForWatch(boolean flag) {
    }

    private final void skipPairForHome(int first, int second) {
    }

    private final void skipGroupForEpisodes(MediaItem group, int reason) {
    }

    private final void skipPairForTv(int first, int second) {
    }

    private final void skipGroupForHome(MediaItem group, int reason) {
    }

    private final void skipPairForWatch(int first, int second) {
    }

    private final void skipGroupForTv(MediaItem group, int reason) {
    }

    private final void skipStepForEpisodes(int value) {
    }

    private final void skipGroupForWatch(MediaItem group, int reason) {
    }

    private final void skipStepForHome(int value) {
    }

    private final void skipStateSetForEpisodes(Player.Commands states) {
    }

    private final void skipStepForWatch(int value) {
    }

    private final void skipStateSetForHome(Player.Commands states) {
    }

    private final void skipVideoSizeForEpisodes(VideoSize size) {
    }

    private final void skipMediaItemForEpisodes(Metadata item) {
    }

    private final void skipStateSetForTv(Player.Commands states) {
    }

    private final void skipVideoSizeForHome(VideoSize size) {
    }

    private final void skipStateSetForWatch(Player.Commands states) {
    }

    private final void skipVideoSizeForTv(VideoSize size) {
    }

    private final void skipEventsForEpisodes(Player.Events events) {
    }

    private final void skipVideoSizeForWatch(VideoSize size) {
    }

    private final void skipEventsForHome(Player.Events events) {
    }

    private final void skipSelectionForEpisodes(TrackSelectionParameters selection) {
    }

    private final void skipEventsForTv(Player.Events events) {
    }

    private final void skipSelectionForHome(TrackSelectionParameters selection) {
    }

    private final void skipEventsForWatch(Player.Events events) {
    }

    private final void skipSelectionForTv(TrackSelectionParameters selection) {
    }

    private final void skipMediaItemForHome(Metadata item) {
    }

    private final void skipIndexedToggleForEpisodes(int index, boolean flag) {
    }

    private final void skipSelectionForWatch(TrackSelectionParameters selection) {
    }

    private final void skipIndexedToggleForHome(int index, boolean flag) {
    }

    private final void skipParametersForEpisodes(PlaybackParameters parameters) {
    }

    private final void skipIndexedToggleForTv(int index, boolean flag) {
    }

    private final void skipParametersForHome(PlaybackParameters parameters) {
    }

    private final void skipIndexedToggleForWatch(int index, boolean flag) {
    }

    private final void skipParametersForTv(PlaybackParameters parameters) {
    }

    private final void skipInfoForEpisodes(Tracks info) {
    }

    private final void skipParametersForWatch(PlaybackParameters parameters) {
    }

    private final void skipInfoForHome(Tracks info) {
    }

    private final void skipFactorForEpisodes(float value) {
    }

    private final void skipInfoForTv(Tracks info) {
    }

    private final void skipFactorForHome(float value) {
    }

    private final void skipInfoForWatch(Tracks info) {
    }

    private final void skipFactorForTv(float value) {
    }

    private final void skipCountForEpisodes(int value) {
    }

    private final void skipFactorForWatch(float value) {
    }

    private final void skipCountForHome(int value) {
    }

    private final void skipCountForTv(int value) {
    }

    private final void skipCountForWatch(int value) {
    }

    private final void skipStateForHome(int value) {
    }

    private final void skipErrorForEpisodes(PlaybackException error) {
    }

    private final void skipMediaItemForTv(Metadata item) {
    }

    private final void skipErrorForHome(PlaybackException error) {
    }

    private final void skipMediaItemForWatch(Metadata item) {
    }

    private final void skipErrorForTv(PlaybackException error) {
    }

    private final void skipErrorForWatch(PlaybackException error) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters) {
        int mode = this.mode;
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
        int mode = this.mode;
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
        int mode = this.mode;
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        int mode = this.mode;
    }

    /**
     * Only home reacts. Its live indicator pulses while the player is playing and the activity's
     * resumed flag is set, and stops as soon as either is false. A null indicator is skipped. Mode
     * 0 breaks and every other mode returns, so none of them touches its host.
     */
    @Override
    public final void onIsPlayingChanged(boolean playing) {
        switch (mode) {
            case 0:
                break;
            case 1:
                {
                    HomeActivity homeActivity = (HomeActivity) this.host;
                    PulseView liveIndicator = homeActivity.liveIndicator;
                    if (liveIndicator != null) {
                        liveIndicator.setPulsing(homeActivity.resumed && playing);
                    }
                    break;
                }
            default:
                return;
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        int mode = this.mode;
    }

    /**
     * Mode decides what a state change means. Episodes releases its preview once playback ends,
     * and home ignores every state. TV updates its label or loading text. The watch screen acts on
     * ready and ended and ignores idle and buffering.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        switch (mode) {
            case 0:
                // Only STATE_ENDED releases the episodes player. Idle, buffering and ready leave
                // it as it is.
                if (state == Player.STATE_ENDED) {
                    ((EpisodesActivity) this.host).releasePlayer();
                }
                return;
            case 1:
                break;
            case 2:
                {
                    TvActivity tvActivity = (TvActivity) this.host;
                    // State 3 shows the live label. State 2 shows the loading text instead. Any
                    // other state leaves the TV screen as it is.
                    if (state == Player.STATE_READY) {
                        tvActivity.updateLiveLabel();
                        break;
                    }
                    if (state == Player.STATE_BUFFERING) {
                        tvActivity.footerText.setText("Cargando emisi\u00f3n\u2026");
                    }
                    break;
                }
            default:
                {
                    WatchActivity watchActivity = (WatchActivity) this.host;
                    // On STATE_READY the status text is cleared at once. A DelayedUiTask built
                    // with 11 and this listener is then posted on playerView to run 3000 ms later.
                    // Each READY transition posts another one, since no earlier post is removed
                    // first.
                    if (state == Player.STATE_READY) {
                        watchActivity.statusView.setText("");
                        watchActivity.playerView.postDelayed(new DelayedUiTask(11, this), 3000L);
                    } else if (state == Player.STATE_ENDED) {
                        // Reaching the end clears the in-memory resume offset first. The stored
                        // resume entry is then removed, so the field and storage both drop the old
                        // position.
                        watchActivity.resumePosition = 0L;
                        String seriesId = watchActivity.seriesId;
                        // AppUtils.saveProgress is called with position 0 and true only when
                        // seriesId is set. An item with a null seriesId skips this call, but still
                        // loses its resume entry below.
                        if (seriesId != null) {
                            AppUtils.saveProgress(watchActivity, seriesId, watchActivity.currentEpisode.streamId, 0L, true);
                        }
                        // The key is currentEpisode.group followed directly by streamId, with no
                        // separator. For group "g" and streamId "42" it is "g42". apply() queues
                        // the write without blocking the main thread.
                        watchActivity.getSharedPreferences("resume", Context.MODE_PRIVATE).edit()
                                .remove(watchActivity.currentEpisode.group + watchActivity.currentEpisode.streamId).apply();
                        // "Finalizado" only becomes visible because the status text's parent is
                        // made visible next; setting the text alone does not show it.
                        watchActivity.statusView.setText("Finalizado");
                        ((View) watchActivity.statusView.getParent()).setVisibility(View.VISIBLE);
                    }
                    return;
                }
        }
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
        int mode = this.mode;
    }

    @Override
    public final void onCues(CueGroup cues) {
        int mode = this.mode;
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
        int mode = this.mode;
    }

    /**
     * Only the TV screen reacts. It refreshes its seek controls on every timeline change, whatever
     * the reason, while the other modes ignore it.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        switch (mode) {
            case 0:
            case 1:
                break;
            case 2:
                ((TvActivity) this.host).updateSeekControls();
                break;
            default:
                return;
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        int mode = this.mode;
    }

    /**
     * Once a frame has been drawn, modes 0 to 2 each cancel a pending task on their handler. Watch
     * mode does nothing here. Removing a runnable that already ran or was never posted has no
     * effect.
     */
    @Override
    public final void onRenderedFirstFrame() {
        switch (mode) {
            case 0:
                {
                    EpisodesActivity episodesActivity = (EpisodesActivity) this.host;
                    // hidePlayerTask is cancelled before the fade starts, so it cannot run after
                    // the video appears. The view then animates from its current alpha to fully
                    // opaque over 450 ms.
                    episodesActivity.handler.removeCallbacks(episodesActivity.hidePlayerTask);
                    episodesActivity.playerView.animate().alpha(1.0F).setDuration(450L).start();
                    return;
                }
            case 1:
                {
                    HomeActivity homeActivity = (HomeActivity) this.host;
                    // Home only removes its pending timeoutTask. The preview itself is left
                    // untouched.
                    homeActivity.handler.removeCallbacks(homeActivity.timeoutTask);
                    return;
                }
            case 2:
                {
                    TvActivity tvActivity = (TvActivity) this.host;
                    // fallbackRunnable is removed as soon as a frame appears. The channel is then
                    // remembered, subject to the check below.
                    tvActivity.uiHandler.removeCallbacks(tvActivity.fallbackRunnable);
                    CatalogItem channel = tvActivity.currentChannel;
                    // Adult channels, and channels whose title ParentalControl flags, are never
                    // stored as the last channel. A null currentChannel stores nothing.
                    if (channel != null && !channel.adult && !ParentalControl.isAdult(channel.title)) {
                        // The last channel is stored in the private "last-tv" preferences as its
                        // streamId. The key is the user name read from the account preferences, so
                        // each account keeps its own entry, and a later frame overwrites it.
                        tvActivity.getSharedPreferences("last-tv", Context.MODE_PRIVATE).edit()
                                .putString(AppUtils.getAccountPrefs(tvActivity).getString("user", ""), channel.streamId)
                                .apply();
                    }
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
        int mode = this.mode;
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        int mode = this.mode;
    }

    /**
     * Only the watch screen reacts, refreshing its info each time the media metadata changes.
     * Modes 0, 1 and 2 break without touching their hosts.
     */
    @Override
    public final void onMediaMetadataChanged(MediaMetadata metadata) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                ((WatchActivity) host).refreshInfo();
                break;
        }
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        int mode = this.mode;
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        int mode = this.mode;
    }

    @Override
    public final void onCues(List<Cue> cues) {
        int mode = this.mode;
    }

    /**
     * Each mode recovers from a player error in its own way. Episodes releases its player, home
     * retries once, TV goes live or tries a fallback, and the watch screen explains the error and
     * offers a retry.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        switch (this.mode) {
            case 0:
                ((EpisodesActivity) this.host).releasePlayer();
                return;
            case 1:
                {
                    HomeActivity homeActivity = (HomeActivity) this.host;
                    // Home retries once. The first error restarts the preview with true. Once
                    // tsStream is set, the preview is stopped and the label offers the TV screen
                    // instead.
                    if (!homeActivity.tsStream) {
                        homeActivity.startPlayback(true);
                    } else {
                        homeActivity.stopPlayback();
                        homeActivity.lastChannelLabel.setText("Vista previa no disponible \u00b7 Ver televisi\u00f3n");
                    }
                    return;
                }
            case 2:
                {
                    // The error code is read before the host cast, and is used only to tell the
                    // live-window case apart from every other error.
                    int errorCode = error.errorCode;
                    TvActivity tvActivity = (TvActivity) this.host;
                    // ERROR_CODE_BEHIND_LIVE_WINDOW means playback fell behind the stream's
                    // available live window. It is handed to goLive instead of the fallback path,
                    // and no message is shown.
                    if (errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        tvActivity.goLive();
                    } else if (!tvActivity.tryFallback()) {
                        tvActivity.footerText.setText("Canal no disponible en estos momentos.");
                        // In fullscreen, the controls are refreshed with the channel title plus
                        // the message. Its hide task is removed so the panel stays up until
                        // something else closes it.
                        if (tvActivity.fullscreen) {
                            tvActivity.showControls();
                            tvActivity.titleText.setText(tvActivity.infoTitle.getText() + " \u00b7 Canal no disponible en estos momentos.");
                            tvActivity.uiHandler.removeCallbacks(tvActivity.hideControlsRunnable);
                        }
                    }
                    return;
                }
            default:
                {
                    // The watch screen turns the error into a Spanish message. Two codes get their
                    // own advice, and any other code is reported by name through the lookup chain
                    // below.
                    WatchActivity watchActivity = (WatchActivity) this.host;
                    TextView statusView = watchActivity.statusView;
                    int errorCode = error.errorCode;
                    String message;
                    // ERROR_CODE_IO_BAD_HTTP_STATUS points the user at the account and its
                    // connection limit. ERROR_CODE_DECODING_FORMAT_UNSUPPORTED says the device
                    // cannot play the channel's video format.
                    if (errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
                        message = "El proveedor rechaz\u00f3 el enlace. Comprueba la cuenta y su l\u00edmite de conexiones.";
                    } else if (errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED) {
                        message = "Este dispositivo no admite el formato de v\u00eddeo del canal.";
                    } else {
                        // The generic message wraps a name looked up from the numeric code. For
                        // example, 2001 gives "No se pudo reproducir. Código
                        // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED. Puedes reintentar."
                        StringBuilder builder = new StringBuilder("No se pudo reproducir. C\u00f3digo ");
                        int code = error.errorCode;
                        String codeName;
                        // The codes -100, -6, -4, -3, -2, 7000 and 7001 are tested one by one by
                        // these nested ifs. Every other code falls through to the switches below,
                        // which go group by group.
                        if (code != -100) {
                            if (code != -6) {
                                if (code != -4) {
                                    if (code != -3) {
                                        if (code != -2) {
                                            if (code != 7000) {
                                                if (code != 7001) {
                                                    // This first switch names -110 to -102. Anything
                                                    // else, including -101 and -1, goes on to the next
                                                    // group.
                                                    switch (code) {
                                                        case -110:
                                                            codeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                                                            break;
                                                        case -109:
                                                            codeName = "ERROR_CODE_END_OF_PLAYLIST";
                                                            break;
                                                        case -108:
                                                            codeName = "ERROR_CODE_SETUP_REQUIRED";
                                                            break;
                                                        case -107:
                                                            codeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                                                            break;
                                                        case -106:
                                                            codeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                                                            break;
                                                        case -105:
                                                            codeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                                                            break;
                                                        case -104:
                                                            codeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                                                            break;
                                                        case -103:
                                                            codeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                                                            break;
                                                        case -102:
                                                            codeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                                                            break;
                                                        default:
                                                            // This switch names the general codes 1000 to 1004.
                                                            switch (code) {
                                                                case 1000:
                                                                    codeName = "ERROR_CODE_UNSPECIFIED";
                                                                    break;
                                                                case 1001:
                                                                    codeName = "ERROR_CODE_REMOTE_ERROR";
                                                                    break;
                                                                case 1002:
                                                                    codeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                                                                    break;
                                                                case 1003:
                                                                    codeName = "ERROR_CODE_TIMEOUT";
                                                                    break;
                                                                case 1004:
                                                                    codeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                                                                    break;
                                                                default:
                                                                    // This switch names the input and network codes 2000
                                                                    // to 2008.
                                                                    switch (code) {
                                                                        case 2000:
                                                                            codeName = "ERROR_CODE_IO_UNSPECIFIED";
                                                                            break;
                                                                        case 2001:
                                                                            codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                                                                            break;
                                                                        case 2002:
                                                                            codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                                                                            break;
                                                                        case 2003:
                                                                            codeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                                                                            break;
                                                                        case 2004:
                                                                            codeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                                                                            break;
                                                                        case 2005:
                                                                            codeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                                                                            break;
                                                                        case 2006:
                                                                            codeName = "ERROR_CODE_IO_NO_PERMISSION";
                                                                            break;
                                                                        case 2007:
                                                                            codeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                                                                            break;
                                                                        case 2008:
                                                                            codeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                                                                            break;
                                                                        default:
                                                                            // This switch names 3001 to 3004. 3000 is not listed
                                                                            // here, so it drops through every later group.
                                                                            switch (code) {
                                                                                case 3001:
                                                                                    codeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                                                                    break;
                                                                                case 3002:
                                                                                    codeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                                                                    break;
                                                                                case 3003:
                                                                                    codeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                                                                    break;
                                                                                case 3004:
                                                                                    codeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                                                                    break;
                                                                                default:
                                                                                    // This switch names the decoder codes 4001 to 4006.
                                                                                    switch (code) {
                                                                                        case 4001:
                                                                                            codeName = "ERROR_CODE_DECODER_INIT_FAILED";
                                                                                            break;
                                                                                        case 4002:
                                                                                            codeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                                                                                            break;
                                                                                        case 4003:
                                                                                            codeName = "ERROR_CODE_DECODING_FAILED";
                                                                                            break;
                                                                                        case 4004:
                                                                                            codeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                                                                            break;
                                                                                        case 4005:
                                                                                            codeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                                                                            break;
                                                                                        case 4006:
                                                                                            codeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                                                                            break;
                                                                                        default:
                                                                                            // This switch names the audio track codes 5001 to
                                                                                            // 5004.
                                                                                            switch (code) {
                                                                                                case 5001:
                                                                                                codeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                                                                                break;
                                                                                                case 5002:
                                                                                                codeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                                                                                break;
                                                                                                case 5003:
                                                                                                codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                                                                                break;
                                                                                                case 5004:
                                                                                                codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                                                                                break;
                                                                                                default:
                                                                                                // This switch names the DRM codes 6000 to 6008.
                                                                                                switch (code) {
                                                                                                case 6000:
                                                                                                codeName = "ERROR_CODE_DRM_UNSPECIFIED";
                                                                                                break;
                                                                                                case 6001:
                                                                                                codeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                                                                                break;
                                                                                                case 6002:
                                                                                                codeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                                                                                break;
                                                                                                case 6003:
                                                                                                codeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                                                                                                break;
                                                                                                case 6004:
                                                                                                codeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                                                                                break;
                                                                                                case 6005:
                                                                                                codeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                                                                                break;
                                                                                                case 6006:
                                                                                                codeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                                                                                                break;
                                                                                                case 6007:
                                                                                                codeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                                                                                                break;
                                                                                                case 6008:
                                                                                                codeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                                                                                break;
                                                                                                default:
                                                                                                // A code missing from every group ends here. A code
                                                                                                // of 1000000 or more is labelled custom, and
                                                                                                // anything lower, such as 3000 or -1, is labelled
                                                                                                // invalid.
                                                                                                codeName = code >= 1000000 ? "custom error code"
                                                                                                        : "invalid error code";
                                                                                                break;
                                                                                                }
                                                                                                break;
                                                                                            }
                                                                                            break;
                                                                                    }
                                                                                    break;
                                                                            }
                                                                            break;
                                                                    }
                                                                    break;
                                                            }
                                                            break;
                                                    }
                                                } else {
                                                    codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                                                }
                                            } else {
                                                codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                                            }
                                        } else {
                                            codeName = "ERROR_CODE_INVALID_STATE";
                                        }
                                    } else {
                                        codeName = "ERROR_CODE_BAD_VALUE";
                                    }
                                } else {
                                    codeName = "ERROR_CODE_PERMISSION_DENIED";
                                }
                            } else {
                                codeName = "ERROR_CODE_NOT_SUPPORTED";
                            }
                        } else {
                            codeName = "ERROR_CODE_DISCONNECTED";
                        }
                        // The name is placed between the fixed opening and the closing invitation
                        // to retry. Every unmatched code still produces a full sentence.
                        message = builder.append(codeName).append(". Puedes reintentar.").toString();
                    }
                    // On every error, whatever its code, the message is set and both the retry
                    // button and the status container are made visible.
                    statusView.setText(message);
                    watchActivity.retryButton.setVisibility(View.VISIBLE);
                    ((View) watchActivity.statusView.getParent()).setVisibility(View.VISIBLE);
                    return;
                }
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        int mode = this.mode;
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        int mode = this.mode;
    }

    @Override
    public final void onVolumeChanged(float volume) {
        int mode = this.mode;
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        int mode = this.mode;
    }

    @Override
    public final void onVideoSizeChanged(VideoSize size) {
        int mode = this.mode;
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters selection) {
        int mode = this.mode;
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        int mode = this.mode;
    }
}
