/*
 * Wraps a SimpleExoPlayer so it can play either one URI or a list of local files joined into a
 * single playlist, and posts the name of the item now playing to an optional LiveData.
 * getPlayerImpl must run first, because it stores the context and builds the player that every
 * other method reads through lateinit fields. Each play call registers this object as the player's
 * event listener, and each track change refreshes the title. Mute state is kept here so that
 * unmute can restore the earlier volume.
 */
package com.jalmero.vdpfilemanager.activity.videoPlayer.player

import android.content.Context
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.C.TIME_UNSET
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jalmero.vdpfilemanager.R
import com.jalmero.vdpfilemanager.model.FileManagerItem

import java.io.File

class MediaPlayerImpl: MediaPlayer, Player.EventListener {

    private lateinit var context: Context
    private lateinit var exoPlayer: SimpleExoPlayer
    /**
     * The list is kept in the same order as the joined sources, so the player's window index is
     * also an index into it. It is null until a list is played and again after release.
     */
    private var items: ArrayList<FileManagerItem>? = null

    private var title: MutableLiveData<String>? = null

    /**
     * Holds the player volume (0 to 1) that mute saves and unmute writes back.
     */
    private var volumeBeforeMute = 0f
    private var muted = false

    /**
     * Posts the current name at once, so an observer attached after playback started still sees
     * it. Nothing is posted if no list has been played yet.
     */
    override fun setLiveData(liveData: MutableLiveData<String>) {
        this.title = liveData
        setTitle()
    }

    override fun play(items: ArrayList<FileManagerItem>, position: Int) {

        this.items = items

        val userAgent: String = Util.getUserAgent(
            context,
            context.getString(R.string.app_name)
        )
        // Each file becomes one window of this source, in list order. With items [a, b, c], window
        // 2 plays c.
        val concatenatingMediaSource = ConcatenatingMediaSource()

        for (item in items) {
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, userAgent)
            val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
                dataSourceFactory,
                extractorsFactory
            ).createMediaSource(Uri.fromFile(File(item.path)))

            concatenatingMediaSource.addMediaSource(mediaSource)
        }

        // resetPosition and resetState are false, so the seek below decides where playback starts.
        exoPlayer.prepare(concatenatingMediaSource, false, false)
        exoPlayer.addListener(this)
        // Selects window "position", and TIME_UNSET starts it at that window's default position.
        // With position 1 in [a, b, c], playback starts on b.
        exoPlayer.seekTo(position, TIME_UNSET)
        // Playback starts as soon as enough data is buffered. pausePlayer and resumePlayer only
        // toggle this same flag.
        exoPlayer.playWhenReady = true
    }

    override fun play(uri: Uri) {

        val userAgent: String = Util.getUserAgent(
            context,
            context.getString(R.string.app_name)
        )

        //Setup DataSource
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, userAgent)
        val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()

        //Setup MediaSource
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
            dataSourceFactory,
            extractorsFactory
        ).createMediaSource(uri)

        exoPlayer.addListener(this)
        exoPlayer.prepare(mediaSource)
        exoPlayer.playWhenReady = true
    }

    override fun getPlayer(): SimpleExoPlayer {
        return exoPlayer
    }

    /**
     * Call this before any other method. Each call builds a new player and replaces the stored
     * reference.
     */
    override fun getPlayerImpl(context: Context): ExoPlayer {
        this.context = context
        initializePlayer()
        return exoPlayer
    }

    private fun initializePlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl)
    }

    override fun pausePlayer() {
        exoPlayer.playWhenReady = false
    }

    override fun resumePlayer() {
        exoPlayer.playWhenReady = true
    }

    /**
     * A released player cannot be reused, so getPlayerImpl must run again before the next play.
     * Clearing the list and the mute state means the next session starts unmuted and has no source
     * for titles.
     */
    override fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()

        this.items = null

        volumeBeforeMute = 0f
        muted = false
    }

    override fun mute() {
        volumeBeforeMute = exoPlayer.volume
        exoPlayer.volume = 0f

        muted = true
    }

    override fun unmute() {
        exoPlayer.volume = volumeBeforeMute

        muted = false
    }

    override fun isMuted(): Boolean {
        return muted
    }

    /**
     * Reads the name at the player's current window index. With items [a, b, c] and playback on
     * window 1, this posts b. It relies on items matching the prepared sources one for one.
     */
    private fun setTitle() {
        if (items != null && title != null) {
            title!!.value = items!![exoPlayer.currentWindowIndex].name
        }
    }

    /**
     * The other listener callbacks are left empty; only track changes are used.
     */
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
    }

    /**
     * Tracks change when playback moves to another window, including the automatic advance at the
     * end of a file, so the title follows the playlist.
     */
    override fun onTracksChanged(
        trackGroups: TrackGroupArray?,
        trackSelections: TrackSelectionArray?
    ) {
        setTitle()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
    }

    override fun onSeekProcessed() {
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

}
