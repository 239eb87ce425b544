/*
 * Plays either a list of files or a single shared stream through the app-wide player in
 * App.mediaPlayer, showing a video surface or an audio screen with album art. onCreate binds the
 * view model, click handlers and title LiveData, then init reads the intent, sets isVideo,
 * attaches the player to the PlayerView and starts playback. After a configuration change, only
 * the LiveData and the existing player are reattached, while the view model keeps the list and the
 * flag. For audio lists, a notification built from DescriptionAdapter follows the player until
 * onDestroy cancels it.
 */
package com.jalmero.vdpfilemanager.activity.videoPlayer

import android.app.PendingIntent
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.PlayerView
import com.jalmero.vdpfilemanager.App
import com.jalmero.vdpfilemanager.R
import com.jalmero.vdpfilemanager.model.FileManagerItem

import java.io.File
import java.io.FileNotFoundException

/**
 * Intent extra key for the index of the item to start from; init reads it with a default of 0.
 */
const val POSITION = "videoPosition"
/**
 * Intent extra key for the FileManagerItem list; a share intent comes without it.
 */
const val VIDEOS = "files"

class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Set only for audio lists by setNotificationChannel, otherwise it stays null, hence the
     * null-safe calls on it.
     */
    private var playerNotificationManager: PlayerNotificationManager? = null
    private lateinit var viewModel: VideoPlayerViewModel
    /**
     * Created anew in every onCreate and passed to App.mediaPlayer in setLiveData, so titles reach
     * the observer of the current activity instance.
     */
    private lateinit var titles: MutableLiveData<String>

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        titles = MutableLiveData()
        viewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        clicks()

        // A share intent runs init and starts its stream whether or not savedInstanceState is set.
        if (intent.action == Intent.ACTION_SEND && intent.type != null) {
            init(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            val videoView = findViewById<PlayerView>(R.id.videoView)
            videoView.setUseArtwork(false)
        } else {
            //If starting Activity for the first time
            if (savedInstanceState == null) {
                init()
            } else {
                // The view model still holds files and isVideo here, and onPause and onDestroy
                // skipped the player during the change, so only the observer and the view's player
                // need reattaching.
                setLiveData()
                val videoView = findViewById<PlayerView>(R.id.videoView)
                videoView.setPlayer(App.mediaPlayer.getPlayer())
            }
            val videoView = findViewById<PlayerView>(R.id.videoView)
            videoView.setUseArtwork(false)
        }
    }


    //when leaving a video, pause it
    override fun onPause() {
        super.onPause()
        //if user isn't rotating the screen, pause the player
        if (!isChangingConfigurations) {
            if (viewModel.isVideo)
                App.mediaPlayer.pausePlayer()
        }
    }

    //resume the video playback when the application is back in focus
    override fun onResume() {
        super.onResume()
        App.mediaPlayer.resumePlayer()
        // The immersive flags are applied 150 ms later through a Handler on the main looper, where
        // runOnUiThread runs them at once.
        setFullScreenDelayed()
        //If item is Audio
        if (!viewModel.isVideo) {
            // Audio is held in portrait, and the controller never hides by itself: a timeout of 0
            // and no hide on touch keep the controls on screen.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<LinearLayout>(R.id.videoTopBar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.audioContainer).visibility = View.VISIBLE
            findViewById<PlayerView>(R.id.videoView).controllerShowTimeoutMs = 0
            findViewById<PlayerView>(R.id.videoView).controllerHideOnTouch = false
            findViewById<LinearLayout>(R.id.videoTopBar).visibility = View.VISIBLE
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            // Id 1 is the notification id given to createWithNotificationChannel.
            NotificationManagerCompat.from(this).cancel(1)
            App.mediaPlayer.releasePlayer()
            playerNotificationManager?.setPlayer(null)
        }
    }

    private fun setFullScreenDelayed() {
        Handler().postDelayed({ runOnUiThread { setFullScreen() } }, 150)
    }

    internal fun setFullScreen() {
        // With IMMERSIVE_STICKY a swipe shows the bars only for a moment, and the LAYOUT flags
        // keep the content sized as if the bars were absent.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun init(uri: Uri? = null) {
        setLiveData()
        findViewById<LinearLayout>(R.id.videoTopBar).visibility = View.VISIBLE
        // Null for a share intent, which both the isVideo choice and the play call below test for.
        val items = intent.getParcelableArrayListExtra<FileManagerItem>(VIDEOS)
        viewModel.files = items
        // Only the first item decides the type for the whole list; the match is exact and
        // case-sensitive, and any other extension counts as audio. A shared stream comes without a
        // list: its type decides, and what needs the list is skipped.
        viewModel.isVideo = if (items == null) intent.type!!.startsWith("video/") else
                items[0].extension == "3gpp" || items[0].extension == "webm" ||
                items[0].extension == "mp4"
        // A fresh start uses getPlayerImpl with this activity, while the restore branch in
        // onCreate reuses getPlayer().
        findViewById<PlayerView>(R.id.videoView).player = App.mediaPlayer.getPlayerImpl(this)
        if (!viewModel.isVideo && items != null)
            setNotificationChannel(items)
        // A shared uri wins; otherwise the list plays from POSITION, so an extra of 2 starts at
        // the third item.
        uri?.let { App.mediaPlayer.play(uri) }
            ?: App.mediaPlayer.play(items, intent.getIntExtra(POSITION, 0))
    }

    private fun setNotificationChannel(items: ArrayList<FileManagerItem>) {
        // Takes the channel name, its resource id, the description and notification id 1, while
        // the adapter supplies title and art for the player's current window.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
            this,
            getString(R.string.channel_name),
            R.string.channel_name,
            R.string.channel_description,
            1,
            DescriptionAdapter(items)
        )
        playerNotificationManager?.setSmallIcon(R.drawable.ic_audio_player)
        playerNotificationManager?.setPlayer(findViewById<PlayerView>(R.id.videoView).player)
    }

    private fun setLiveData() {
        // The top bar shows and hides together with the player controls.
        findViewById<PlayerView>(R.id.videoView).setControllerVisibilityListener { visibility ->
            findViewById<LinearLayout>(R.id.videoTopBar).visibility = visibility
        }
        //update the text with each new title
        val titleObserver =
            Observer<String> {
                if (viewModel.isVideo)
                    findViewById<TextView>(R.id.videoTitle).text = it
                else {
                    // The item is found by a name equal to the new title; first throws if no item
                    // has that name.
                    val uri =
                        getArtUriFromMusicFile(
                            File(
                                viewModel.files?.first { item -> item.name == it }?.path
                            )
                        )
                    if (uri != Uri.EMPTY) {
                        findViewById<ImageView>(R.id.audioImage).setImageURI(uri)
                    }
                    // Falls back to the audio icon when no art row was found or setImageURI left
                    // the view without a drawable.
                    if (findViewById<ImageView>(R.id.audioImage).drawable == null || uri == Uri.EMPTY)
                        findViewById<ImageView>(R.id.audioImage).setImageResource(
                            R.drawable.ic_audio_player
                        )
                    findViewById<TextView>(R.id.audioTitle).text = it
                }
            }
        titles.observe(this, titleObserver)
        // The player gets the LiveData here, and nothing in this activity posts to it.
        App.mediaPlayer.setLiveData(titles)
    }

    private fun clicks() {
        findViewById<ImageButton>(R.id.volume).setOnClickListener {
            // The icon shows the state after the click: unmuting clears the background, muting
            // sets volume_off_bg behind it.
            if (App.mediaPlayer.isMuted()) {
                App.mediaPlayer.unmute()
                findViewById<ImageButton>(R.id.volume).setImageResource(R.drawable.ic_volume_off)
                findViewById<ImageButton>(R.id.volume).background = null
            } else {
                App.mediaPlayer.mute()
                findViewById<ImageButton>(R.id.volume).setImageResource(R.drawable.ic_volume_off_black)
                findViewById<ImageButton>(R.id.volume)
                    .setBackgroundResource(R.drawable.volume_off_bg)
            }
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            // The close button acts like back.
            onBackPressed()
        }
    }

    /**
     * Finds the music row whose DATA column equals the file's absolute path and appends its
     * ALBUM_ID to the albumart uri, so album 42 gives that uri ending in /42. Only the first row
     * is read, and Uri.EMPTY is returned when the cursor is null or empty.
     */
    private fun getArtUriFromMusicFile(file: File): Uri {
        val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
        val selection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
                MediaStore.Audio.Media.DATA + " = ?"
        val selectionArgs = arrayOf(file.absolutePath)
        val cursor =
            contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            val albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
            cursor.close()
            return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"),
                albumId
            )
        } else {
            cursor?.close()
            return Uri.EMPTY
        }
    }


    /**
     * Feeds the audio notification, indexing the list it was built with by the player's current
     * window, so that list's order must match the play order.
     */
    inner class DescriptionAdapter(private val items: ArrayList<FileManagerItem>) :
        PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): String {
            val windowIndex = player.currentWindowIndex
            // A null name gives an empty title.
            return items[windowIndex].name
                ?: ""
        }

        override fun createCurrentContentIntent(player: Player):
                PendingIntent? {
            // Tapping the notification reopens this activity with its current intent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
            // code 0.
            return PendingIntent.getActivity(
                this@VideoPlayerActivity, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        override fun getCurrentContentText(player: Player): String? =
            null

        /**
         * Returns the current item's album art directly instead of through the callback, and falls
         * back to the audio icon when there is no art.
         */
        override fun getCurrentLargeIcon(
            player: Player?,
            callback: PlayerNotificationManager.BitmapCallback?
        ): Bitmap? {
            if (player != null) {
                try {
                    val uri =
                        getArtUriFromMusicFile(
                            File(
                                viewModel.files?.get(player.currentWindowIndex)?.path
                            )
                        )
                    if (uri != Uri.EMPTY)
                        // A missing art entry throws FileNotFoundException, which is caught so the
                        // icon is used instead.
                        return MediaStore.Images.Media.getBitmap(contentResolver, uri)
                } catch (ignored: FileNotFoundException) {
                }
            }
            val drawable = ContextCompat.getDrawable(this@VideoPlayerActivity, R.drawable.ic_audio_player)
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            } else if (drawable == null) {
                throw NullPointerException()
            } else {
                // A drawable that isn't a bitmap is drawn into a new ARGB_8888 bitmap of its
                // intrinsic size, with 1 pixel as the floor when a size is undefined.
                val width: Int = if (drawable.intrinsicWidth <= 0) 1 else drawable.intrinsicWidth
                val height =
                    if (drawable.intrinsicHeight <= 0) 1 else drawable.intrinsicHeight
                val bitmap =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return bitmap
            }
        }
    }

}
