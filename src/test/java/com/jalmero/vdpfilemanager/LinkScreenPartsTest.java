/*
 * Exercises the meta list dialog, the progress dialog, the bundle-reading runnable, the row view
 * holder and the quality-change download. Each test builds its own host under Robolectric and
 * checks what a caller would observe. The dialog tests add a TargetFragment to a bare
 * FragmentActivity, so the dialog's result lands in that fragment's fields, and rows() reads the
 * rendered list back as one line per row. The download test serves bytes from a local HttpServer
 * held in the server field, which stopServer closes after the test whatever its outcome. idle()
 * drains the main looper so that posted work has finished before each assertion.
 */
package com.jalmero.vdpfilemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.activity.MainActivity;
import com.jalmero.vdpfilemanager.fragment.MetaListDialogFragment;
import com.jalmero.vdpfilemanager.fragment.ProgressBarDialogFragment;
import com.jalmero.vdpfilemanager.helper.GetBundleDataRunnable;
import com.jalmero.vdpfilemanager.model.DownloadObject;
import com.jalmero.vdpfilemanager.viewHolder.VidachaViewHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parts of the link-processing screen that MainActivity no longer shows, used as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkScreenPartsTest extends AppTestBase {

    /**
     * Only the download test sets this. It stays null for the other tests, which is why stopServer
     * checks for null before stopping.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A zero delay stops the server at once and releases the port the test bound.
            server.stop(0);
        }
    }

    /** The fragment the meta list reports to; it keeps what onActivityResult got. */
    public static class TargetFragment extends Fragment {
        int requestCode;
        int resultCode;
        /**
         * Stays null until onActivityResult runs, so the cancel test can tell that no result was
         * delivered.
         */
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private static DownloadObject format(String name, String subname, boolean noAudio) {
        // Only the name, subname and no-audio flag vary, while every other field is the same for
        // each format. Two calls with the same three values therefore build objects that differ
        // only in identity.
        return new DownloadObject("http://localhost/v", name, subname, noAudio, "Clip", null, 1000L, "0:10", false);
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions and click
        // handlers, so a test sees their effects on the next line.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static FragmentActivity hostWith(Fragment target) {
        // setup() takes the activity through create, start and resume, so its fragment manager
        // accepts transactions.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the target synchronously, so it is already in the fragment manager
        // when a dialog is told to report to it.
        host.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        return host;
    }

    /** Each row of the dialog's list: its texts and whether its radio button is checked. */
    private static String rows(MetaListDialogFragment dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view_meta_list);
        StringBuilder rows = new StringBuilder();
        // Reads attached children only, so this covers just the rows the RecyclerView has laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The leading marker shows the radio state, and the suffix appears only when the
            // no-audio icon is visible. For example, a checked WEBM hd format without audio reads
            // as "(x) hd webm no audio".
            rows.append(((RadioButton) row.findViewById(R.id.radio_button_user_choise)).isChecked() ? "(x) " : "( ) ")
                    .append(((TextView) row.findViewById(R.id.text_view_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.text_view_subname)).getText())
                    .append(row.findViewById(R.id.image_view_no_audio).getVisibility() == View.VISIBLE ? " no audio" : "")
                    .append('\n');
        }
        return rows.toString();
    }

    @Test
    public void metaListChecksTheCurrentFormatAndHandsTheTappedOneToItsTarget() {
        TargetFragment target = new TargetFragment();
        FragmentActivity host = hostWith(target);
        ArrayList<DownloadObject> formats = new ArrayList<>(Arrays.asList(
                format("MP4", "720", false), format("MP4", "360", false), format("WEBM", "hd", true)));
        // The current format is a copy that matches the second entry by its values.
        MetaListDialogFragment dialog = MetaListDialogFragment.instance(formats, 4, format("MP4", "360", false), target);
        dialog.show(host.getSupportFragmentManager(), "meta");
        idle();
        // The expected text shows each row as subname and then lowercased name, with "p" after
        // numeric subnames such as 720 but not after "hd". The second row is checked because it
        // matches the current format by value.
        assertEquals("( ) 720p mp4\n(x) 360p mp4\n( ) hd webm no audio\n", rows(dialog));

        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view_meta_list);
        // Tapping the third row moves the check to it, and the earlier checked row clears.
        list.getChildAt(2).performClick();
        idle();
        assertEquals("( ) 720p mp4\n( ) 360p mp4\n(x) hd webm no audio\n", rows(dialog));

        dialog.getView().findViewById(R.id.text_view_download).performClick();
        idle();
        // The target receives the dialog's request code and RESULT_OK. The intent carries the
        // tapped format and the position given to instance() unchanged: here 4, although the list
        // holds three entries.
        assertEquals(12356782, target.requestCode);
        assertEquals(Activity.RESULT_OK, target.resultCode);
        DownloadObject chosen = target.data.getParcelableExtra("download_object_user_choice");
        assertEquals("WEBM hd true", chosen.getName() + " " + chosen.getSubname() + " " + chosen.isNoAudio());
        assertEquals(4, target.data.getIntExtra("position", -1));
        // The download button also dismisses the dialog, so its tag is gone from the fragment
        // manager.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("meta"));
    }

    @Test
    public void metaListCancelGivesNothingAndDownloadWithoutTapGivesTheCurrentFormat() {
        TargetFragment target = new TargetFragment();
        FragmentActivity host = hostWith(target);
        ArrayList<DownloadObject> formats = new ArrayList<>(Arrays.asList(format("MP4", "720", false), format("MP3", "128", true)));
        // Here the current format is the list's own second element, not a copy of it.
        MetaListDialogFragment dialog = MetaListDialogFragment.instance(formats, 0, formats.get(1), target);
        dialog.show(host.getSupportFragmentManager(), "meta");
        idle();
        // A row that showed a format with audio, bound again to one without, shows the icon.
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view_meta_list);
        // getChildViewHolder returns the holder already bound to the first row, so the bind that
        // follows is a rebind of a used view.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.image_view_no_audio).getVisibility());
        // Cancel dismisses the dialog without calling onActivityResult on the target.
        dialog.getView().findViewById(R.id.text_view_cancel).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("meta"));
        assertNull(target.data);

        // A fresh instance is needed because the previous one was dismissed.
        dialog = MetaListDialogFragment.instance(formats, 0, formats.get(1), target);
        dialog.show(host.getSupportFragmentManager(), "meta");
        idle();
        // With no row tapped, the download button hands back the current format, MP3 128.
        dialog.getView().findViewById(R.id.text_view_download).performClick();
        idle();
        DownloadObject chosen = target.data.getParcelableExtra("download_object_user_choice");
        assertEquals("MP3 128", chosen.getName() + " " + chosen.getSubname());
    }

    @Test
    public void progressBarDialogShowsOnATransparentWindow() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressBarDialogFragment progress = new ProgressBarDialogFragment();
        progress.show(host.getSupportFragmentManager(), "progress");
        idle();
        Dialog dialog = progress.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ViewGroup) progress.getView()).getChildAt(0) instanceof ProgressBar);
        // Reads the window background through its shadow. The cast requires a ColorDrawable, so
        // any other background fails the test here.
        ColorDrawable background = (ColorDrawable) Shadows.shadowOf(dialog.getWindow()).getBackgroundDrawable();
        assertEquals(Color.TRANSPARENT, background.getColor());
    }

    @Test
    public void bundleDataGivesBackThePlaylistsAndUrl() {
        Bundle saved = new Bundle();
        ArrayList<DownloadObject> first = new ArrayList<>(Arrays.asList(format("MP4", "720", false), format("MP4", "360", false)));
        ArrayList<DownloadObject> second = new ArrayList<>(Arrays.asList(format("MP3", "128", true)));
        // The count tells the runnable how many indexed keys to read: with 2, the test expects
        // array_list_result0 and array_list_result1 to come back in that order.
        saved.putInt("array_list_result_count", 2);
        saved.putParcelableArrayList("array_list_result0", first);
        saved.putParcelableArrayList("array_list_result1", second);
        saved.putString("current_url", "http://localhost/page");
        saved.putBoolean("is_restore_state", true);
        Object[][] got = new Object[2][];
        // The callback stores into an array slot because a lambda can capture only effectively
        // final locals. run() is called directly, and the assertions rely on the callback having
        // fired before it returns.
        new GetBundleDataRunnable(saved, (playlists, url, restore) -> got[0] = new Object[]{playlists, url, restore}).run();
        assertEquals(Arrays.asList(first, second), got[0][0]);
        assertEquals("http://localhost/page", got[0][1]);
        assertEquals(true, got[0][2]);

        // A Bundle without the keys gives no playlists and no url.
        new GetBundleDataRunnable(new Bundle(), (playlists, url, restore) -> got[1] = new Object[]{playlists, url, restore}).run();
        // The restore flag falls back to false, and the missing list becomes empty rather than
        // null.
        assertArrayEquals(new Object[]{new ArrayList<>(), null, false}, got[1]);
    }

    @Test
    public void vidachaViewHolderFindsItsViews() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConstraintLayout row = new ConstraintLayout(host);
        // Views and ids are paired by index, and the getters in found follow the same order, so
        // each getter is checked against the view carrying its id.
        View[] views = {new ImageView(host), new ImageView(host), new TextView(host), new TextView(host),
                new TextView(host), new TextView(host), new ConstraintLayout(host), new ConstraintLayout(host)};
        int[] ids = {R.id.image_view_thumb, R.id.image_view_no_audio, R.id.text_view_title, R.id.text_view_name,
                R.id.text_view_subname, R.id.text_view_duration, R.id.constraint_layout_meta_list, R.id.constraint_layout_download};
        for (int i = 0; i < ids.length; i++) {
            views[i].setId(ids[i]);
            row.addView(views[i]);
        }
        VidachaViewHolder holder = new VidachaViewHolder(row);
        View[] found = {holder.getIvThumb(), holder.getIvNoAudio(), holder.getTvTitle(), holder.getTvName(),
                holder.getTvSubname(), holder.getTvDuration(), holder.getClMetaList(), holder.getClDownload()};
        // assertArrayEquals compares views with equals, which for views is identity, so each
        // getter must return the exact view that was added.
        assertArrayEquals(views, found);
        assertSame(row, holder.itemView);
    }

    @Test
    public void qualityChangeQueuesAndDownloadsTheGivenObject() throws Exception {
        // 300 KiB of a repeating byte pattern, so a truncated or reordered file does not compare
        // equal.
        byte[] video = new byte[300 * 1024];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the url.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // Declaring the exact length tells the client where the body ends.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/clip.mp4";
        // A device's shared storage is mounted; Robolectric's starts out removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The test expects a request with code 2 at start and another with code 1 after
        // onQualityChanged. Each one is granted before the next step.
        answerPermission(activity, 2);
        // The test expects the title "Quality clip" to become the file name under
        // VideoDownloaderPro, with .mp4 added.
        activity.onQualityChanged(new DownloadObject(url, "MP4", "720", false, "Quality clip", null, video.length, "0:05", false), "localhost");
        answerPermission(activity, 1);

        File file = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/Quality clip.mp4");
        // The download finishes asynchronously. The loop polls up to 200 times, 100 ms apart
        // (about 20 seconds), until the file reaches the full length.
        for (int i = 0; i < 200 && !(file.exists() && file.length() == video.length); i++) {
            Thread.sleep(100);
            idle();
        }
        // If the loop ran out of time, this read or comparison fails.
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    /** Allows the storage permission the activity just asked for, as the user would. */
    private static void answerPermission(MainActivity activity, int expectedRequestCode) {
        // getLastRequestedPermission returns only the most recent request, so this helper must run
        // right after the step that asks.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(expectedRequestCode, request.requestCode);
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // An all-zero result array means every permission is granted, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
    }
}
