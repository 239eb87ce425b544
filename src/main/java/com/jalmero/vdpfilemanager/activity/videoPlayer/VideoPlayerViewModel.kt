package com.jalmero.vdpfilemanager.activity.videoPlayer

import androidx.lifecycle.ViewModel

import com.jalmero.vdpfilemanager.model.FileManagerItem

/**
 * Outlives rotation, so the playlist and the media type stay known after recreation.
 */
class VideoPlayerViewModel : ViewModel() {
    var files: ArrayList<FileManagerItem>? = null
    /**
     * Stays true until init checks the first item's extension, or a shared stream's type.
     */
    var isVideo: Boolean = true
}
