/*
 * Tests VideoPlayerActivity under Robolectric by building it from the same intents that open it,
 * then reading back the SimpleExoPlayer on its PlayerView, its views and its notification. files()
 * writes small media files and wraps them as FileManagerItem. open() builds the activity and keeps
 * its controller in the field that leavePlayer tears down after each test. Any step that prepares,
 * seeks or moves the player is followed by idle(), because SimpleExoPlayer reports the timeline,
 * the ready state and the tracks from runnables posted to the main looper.
 */
package com.jalmero.vdpfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalmero.vdpfilemanager.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The player as the file manager and the search open it: a list of video or audio files and the
 * position of the tapped one, or a stream shared by another app.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends AppTestBase {

    /**
     * Set by open() or by sharedStreamPlays so leavePlayer can reach whichever activity the test
     * built; it stays null if a test fails before building one.
     */
    private ActivityController<VideoPlayerActivity> controller;

    @After
    public void leavePlayer() {
        // App.mediaPlayer is shared by all tests: each leaves its activity destroyed.
        if (controller != null && !controller.get().isDestroyed()) {
            // Runs the remaining lifecycle steps in the order Android calls them, so the activity
            // ends in the same destroyed state whatever point the test stopped at.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void videoListPlaysTappedItemTitleFollowsMuteAndClose() throws Exception {
        ArrayList<FileManagerItem> files = files(Environment.DIRECTORY_MOVIES, "a.mp4", "b.mp4", "c.mp4");
        VideoPlayerActivity activity = open(files, 1);
        SimpleExoPlayer player = player(activity);

        Timeline timeline = player.getCurrentTimeline();
        // One window per item, in list order; Uri.fromFile gives the file URI of each item's path,
        // so window 1 is b.mp4.
        assertEquals(3, timeline.getWindowCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(Uri.fromFile(new File(files.get(i).getPath())), timeline.getWindowUri(i));
        }
        // The index equals the position extra passed to open(), here 1.
        assertEquals(1, player.getCurrentWindowIndex());
        assertTrue(player.getPlayWhenReady());
        assertEquals("b.mp4", text(activity, R.id.videoTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.audioContainer).getVisibility());

        player.next();
        // Runs the onSeekProcessed and onTracksChanged calls the seek posted, so the title is read
        // after the player has reported the new window.
        idle();
        assertEquals("c.mp4", text(activity, R.id.videoTitle));

        // Mute, then unmute, gives back the volume the player had.
        player.setVolume(0.4f);
        ImageButton volume = activity.findViewById(R.id.volume);
        volume.performClick();
        assertEquals(0f, player.getVolume(), 0f);
        // A Drawable carries no resource id of its own, so resId() asks the Robolectric shadow
        // which resource it was loaded from.
        assertEquals(R.drawable.ic_volume_off_black, resId(volume.getDrawable()));
        assertNotNull(volume.getBackground());
        volume.performClick();
        assertEquals(0.4f, player.getVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off, resId(volume.getDrawable()));
        assertNull(volume.getBackground());

        // Leaving for another app pauses a video; coming back plays it again.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());

        // Finishing is only requested here; leavePlayer still destroys the activity afterwards.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioListShowsAudioLayoutAndNotificationUntilLeft() throws Exception {
        ArrayList<FileManagerItem> files = files(Environment.DIRECTORY_MUSIC, "one.mp3", "two.mp3");
        VideoPlayerActivity activity = open(files, 0);
        SimpleExoPlayer player = player(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioContainer).getVisibility());
        // Audio lists lock the screen to portrait, unlike the video test, which never checks
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("one.mp3", text(activity, R.id.audioTitle));
        // No album art in the media store: the app's icon shows.
        assertEquals(R.drawable.ic_audio_player,
                resId(((ImageView) activity.findViewById(R.id.audioImage)).getDrawable()));
        // The title is read from the notification posted under id 1, which notificationTitle()
        // looks up.
        assertEquals("one.mp3", notificationTitle());

        player.next();
        idle();
        assertEquals("two.mp3", text(activity, R.id.audioTitle));
        assertEquals("two.mp3", notificationTitle());

        // Switching to dark mode recreates the activity: the list and the audio layout stay.
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        idle();
        // After recreation the controller holds a new activity, so the old reference would read
        // stale views.
        activity = controller.get();
        // The same instance proves the player survived recreation instead of being built and
        // prepared again.
        assertSame(player, player(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioContainer).getVisibility());
        assertEquals("two.mp3", text(activity, R.id.audioTitle));
        assertEquals("two.mp3", notificationTitle());

        // Audio keeps playing in the background with its notification.
        controller.pause().stop();
        assertTrue(player.getPlayWhenReady());
        assertEquals("two.mp3", notificationTitle());

        controller.destroy();
        // Once destroyed, no notification remains under id 1, so notificationTitle() returns null.
        assertNull(notificationTitle());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Only release() empties the timeline, while stop() keeps the playlist, so an empty
        // timeline shows the player was released.
        assertEquals(0, player.getCurrentTimeline().getWindowCount());
    }

    @Test
    public void sharedStreamPlays() {
        // A content URI from another app: no file backs it, and the player shown here never opens
        // it.
        Uri stream = Uri.parse("content://com.example.files/shared/clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .setAction(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, stream);
        // setup() drives the activity through create, start and resume before idle() lets the
        // posted prepare callbacks run.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        idle();
        SimpleExoPlayer player = player(controller.get());

        assertEquals(1, player.getCurrentTimeline().getWindowCount());
        assertEquals(stream, player.getCurrentTimeline().getWindowUri(0));
        assertTrue(player.getPlayWhenReady());
        // STATE_READY is set only inside the runnable posted by prepare, which is why idle() must
        // come first.
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals(View.GONE, controller.get().findViewById(R.id.audioContainer).getVisibility());
    }

    @Test
    public void turningDeviceKeepsPlayerAndList() throws Exception {
        ArrayList<FileManagerItem> files = files(Environment.DIRECTORY_MOVIES, "a.mp4", "b.mp4", "c.mp4");
        VideoPlayerActivity before = open(files, 1);
        SimpleExoPlayer player = player(before);

        Configuration landscape = new Configuration(before.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A changed orientation makes Robolectric recreate the activity, as a device turn would.
        controller.configurationChange(landscape);
        idle();
        VideoPlayerActivity after = controller.get();

        // Checks identity, not equality, to prove a second activity instance exists.
        assertTrue(after != before);
        assertSame(player, player(after));
        assertEquals(3, player.getCurrentTimeline().getWindowCount());
        assertEquals(1, player.getCurrentWindowIndex());
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals("b.mp4", text(after, R.id.videoTitle));

        player.next();
        idle();
        assertEquals("c.mp4", text(after, R.id.videoTitle));
    }

    /** Media files on the storage, listed as the file manager lists them. */
    private static ArrayList<FileManagerItem> files(String dir, String... names) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ArrayList<FileManagerItem> items = new ArrayList<>();
        for (String name : names) {
            File file = new File(new File(root, dir), name);
            // Creates the Movies or Music directory on the first file; for later files it already
            // exists.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Four bytes give each file content and a modification time; their values are
                // never read here.
                out.write(new byte[]{0, 0, 0, 24});
            }
            // The last argument is the text after the last dot, so "b.mp4" gives "mp4"; a name
            // with no dot would give the whole name, since lastIndexOf returns -1.
            items.add(new FileManagerItem(name, file.lastModified(), file.getPath(),
                    dir + "/" + name, name.substring(name.lastIndexOf('.') + 1)));
        }
        return items;
    }

    /** Opens the player as FileManagerFragment.onVideoClick does. */
    private VideoPlayerActivity open(ArrayList<FileManagerItem> files, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // putParcelableArrayListExtra compiles only because FileManagerItem is Parcelable, so the
        // list goes into the intent as the app sends it.
        intent.putParcelableArrayListExtra("files", files);
        intent.putExtra("videoPosition", position);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // Lets the posted timeline, ready state and track reports run before the caller asserts on
        // them.
        idle();
        return controller.get();
    }

    private static SimpleExoPlayer player(VideoPlayerActivity activity) {
        // The cast holds only while the PlayerView's player is a SimpleExoPlayer; the tests rely
        // on getVolume and setVolume from that class.
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.videoView)).getPlayer();
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        return Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    private static String notificationTitle() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification was posted under id 1 or it was cancelled, which the
        // audio test checks after destroy.
        Notification notification = Shadows.shadowOf(manager).getNotification(1);
        return notification == null ? null
                : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void idle() {
        // Runs every task due now on the main looper, including those that SimpleExoPlayer posted
        // through its Handler.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
