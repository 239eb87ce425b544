/*
 * Declares the playback contract for the video screen: building an ExoPlayer, playing one URI or a
 * list from a start index, pausing, resuming, releasing, muting, and reporting the current title
 * through LiveData.
 */
package com.jalmero.vdpfilemanager.activity.videoPlayer.player

import android.content.Context
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.ExoPlayer
import com.jalmero.vdpfilemanager.model.FileManagerItem

interface MediaPlayer {
    fun play(uri: Uri)
    fun play(items: ArrayList<FileManagerItem>, position: Int)

    fun getPlayer(): ExoPlayer
    fun getPlayerImpl(context: Context): ExoPlayer

    fun pausePlayer()
    fun resumePlayer()
    fun releasePlayer()

    fun mute()
    fun unmute()
    fun isMuted(): Boolean

    fun setLiveData(liveData: MutableLiveData<String>)
}
