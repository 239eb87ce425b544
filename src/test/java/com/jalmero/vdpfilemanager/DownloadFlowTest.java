/*
 * Robolectric tests follow a download from the browser tab to the file in the VideoDownloaderPro
 * folder. Each test starts the app anew on the browser tab with storage granted. A local
 * HttpServer on a free port serves pages and seeded random video bytes from the served map: some
 * are held at a latch, one answers 500 and one is sent without its length. A LinkService answers
 * the app's posts, and the app's own Server on port 8080 exposes the script and answer pages that
 * fetch reads. Each test types an address, waits until the answer page changes, hands the show
 * argument to the android interface's getInfo, then taps download and answers the permission
 * request.
 */
package com.jalmero.vdpfilemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmero.vdpfilemanager.activity.MainActivity;
import com.jalmero.vdpfilemanager.fragment.BrowserFragment;
import com.jalmero.vdpfilemanager.fragment.FileManagerFragment;
import com.jalmero.vdpfilemanager.service.Server;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.LinkService;

/**
 * The browser's way from a page to the video file on disk, from the app's start: a local web server
 * serves pages and videos, the link service stand-in answers for them, and the test plays the
 * hidden WebView (which runs no script under Robolectric) and the user.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest extends AppTestBase {

    /**
     * Served by the app's own Server. The hidden WebView loading this URL is the sign that the app
     * sent a page for processing.
     */
    private static final String SCRIPT_PAGE = "http://localhost:8080/android_asset/mobile_script.html";
    /**
     * Holds the latest link service answer; a change in its content is how awaitAnswer detects a
     * new answer.
     */
    private static final String ANSWER_PAGE = "http://localhost:8080/android_asset/savefrom_response.html";
    /**
     * Captures the argument of sf.videoResult.show(...) or sf.audioResult.show(...). The greedy .*
     * backs off to the last ); on the same line.
     */
    private static final Pattern SHOW = Pattern.compile("sf\\.(?:video|audio)Result\\.show\\((.*)\\);");
    // The slow video stops at SLOW_GATE bytes until the test opens the gate: past 512 KB, so the
    // worker has reported progress (512 blocks of 1 KB of 585 = 87 %) by then.
    private static final int SLOW = 600_000, SLOW_GATE = 560_000;

    /**
     * Maps a path to its response bytes. It is filled in startAppOnBrowserTab before the server
     * starts and only read afterwards by the server's threads.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Once opened it stays open, so every later request for slow.mp4 or late.mp4 then sends its
     * tail at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    // late.mp4 answers only once this opens, then goes on as slow.mp4.
    private final CountDownLatch late = new CountDownLatch(1);
    /**
     * Counts response bodies being written; stopServersAndApp waits for it to reach 0 before
     * stopping the server.
     */
    private final AtomicInteger sending = new AtomicInteger();
    /**
     * web serves pages and videos; links is the LinkService the app posts pages to.
     */
    private HttpServer web, links;
    private String base;
    /**
     * Folder in which downloads are expected to appear.
     */
    private File folder;
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    /**
     * The last permission request answered. answerPermission and several asserts compare against
     * it by identity to tell a new request from an old one.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Before
    public void startAppOnBrowserTab() throws Exception {
        // Each page carries a title and a video; clip.html offers two formats, the others one.
        page("/clip.html", "My Clip", "<video src=\"clip_720.mp4\"></video><a href=\"clip_360.mp4\">360p</a>");
        page("/mirror.html", "My Clip", "<video src=\"mirror/clip_360.mp4\"></video>");
        page("/slow.html", "Slow Clip", "<video src=\"slow.mp4\"></video>");
        page("/empty.html", "Nothing here", "<p>No video on this page</p>");
        page("/broken.html", "Broken Clip", "<video src=\"broken.mp4\"></video>");
        page("/late.html", "Late Clip", "<video src=\"late.mp4\"></video>");
        page("/tiny.html", "Tiny Clip", "<video src=\"tiny.mp4\"></video>");
        page("/live.html", "Live Clip", "<video src=\"live.mp4\"></video>");
        // Equal sizes give equal bytes, since video seeds Random with the size: clip_360 and
        // mirror/clip_360 are identical, and so are slow and late.
        served.put("/clip_720.mp4", video(400_000));
        served.put("/clip_360.mp4", video(300_000));
        served.put("/mirror/clip_360.mp4", video(300_000));
        served.put("/slow.mp4", video(SLOW));
        served.put("/broken.mp4", video(1000));
        served.put("/tiny.mp4", video(700));
        served.put("/late.mp4", video(SLOW));
        served.put("/live.mp4", video(5000));
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A cached pool lets a held slow download and other requests be served at the same time.
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/", this::serve);
        web.start();
        base = "http://localhost:" + web.getAddress().getPort();
        links = LinkService.start(0);
        // Set before the activity is built so the app posts to this LinkService.
        System.setProperty("vdp.link_service_url", "http://localhost:" + links.getAddress().getPort() + "/");
        folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        app = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = app.get();
        // Launch asks for storage with request code 2; granting it lets the files tab appear
        // before the test switches to the browser.
        assertEquals(2, answerPermission());
        waitFor("files tab", () -> current() instanceof FileManagerFragment);
        nav().setSelectedItemId(R.id.action_processing_link);
        idle();
        assertTrue(current() instanceof BrowserFragment);
        assertTrue("the app's Server could not take port 8080", Server.getServer().isAlive());
    }

    @After
    public void stopServersAndApp() throws Exception {
        // Opening both latches frees any server thread still held; then up to 100 × 50 ms = 5 s is
        // allowed for bodies in flight to finish.
        gate.countDown();
        late.countDown();
        for (int i = 0; i < 100 && sending.get() > 0; i++) Thread.sleep(50);
        web.stop(0);
        links.stop(0);
        System.clearProperty("vdp.link_service_url");
        // The activity is torn down last.
        app.pause().stop().destroy();
    }

    @Test
    public void typedAndWebViewReachedPagesArePostedToTheLinkService() throws Exception {
        // The answer for clip.html names its title and both video URLs, absolute on this server.
        // Processing alone does not enable download; that needs getInfo.
        String answer = open("/clip.html");
        assertTrue(answer, answer.contains("My Clip") && answer.contains(base + "/clip_720.mp4")
                && answer.contains(base + "/clip_360.mp4"));
        assertFalse(downloadEnabled());
        WebView webView = activity.findViewById(R.id.webView);
        // A link followed inside the WebView goes through the client's shouldOverrideUrlLoading.
        // It must be posted, and shown in the address field, like a typed one.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/mirror.html");
        assertTrue(awaitAnswer(answer).contains(base + "/mirror/clip_360.mp4"));
        assertEquals(base + "/mirror.html", text(activity.findViewById(R.id.url)));
    }

    @Test
    public void onlyAPageWithFilesEnablesTheDownloadButton() throws Exception {
        // A page without video leaves the button disabled, and a click asks for no permission: the
        // last request is still the one answered at launch.
        runScript(open("/empty.html"));
        assertFalse(downloadEnabled());
        downloadButton().performClick();
        assertSame(answered, shadowOf(activity).getLastRequestedPermission());

        // A 404 page shows the not-supported toast and must leave the answer page as it was.
        String before = fetch(ANSWER_PAGE);
        typeUrl("/missing.html");
        waitFor("not supported toast",
                () -> "Downloading from this website is not supported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, fetch(ANSWER_PAGE));
        assertFalse(downloadEnabled());

        // The answer for clip.html enables the button, and a click asks for storage with request
        // code 1.
        runScript(open("/clip.html"));
        assertTrue(downloadEnabled());
        downloadButton().performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void downloadWritesTheChosenFormatUnderItsTitleAndNumbersASecondCopy() throws Exception {
        // Baseline of tracked events; across the three downloads below, exactly one more event is
        // expected.
        int adjustEvents = Adjust.getTrackedEvents().size();
        tapDownload("/clip.html");
        assertEquals(1, answerPermission());
        idle();
        // shows lays the window out first, so the progress text counts only when it is visible.
        assertTrue(shows("Download in progress"));
        // Of the two formats the smaller one (360) is chosen.
        awaitFile("My Clip.mp4", served.get("/clip_360.mp4"));
        waitFor("finish snackbar", () -> shows("Download complete"));
        Notification notification = latestNotification();
        assertEquals("My Clip.mp4", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Download complete", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor("badge 1", () -> "1".equals(badge()));

        // mirror.html has the same title, so its file takes the name My Clip(1).mp4, and the badge
        // rises to 2.
        tapDownload("/mirror.html");
        assertEquals(1, answerPermission());
        awaitFile("My Clip(1).mp4", served.get("/mirror/clip_360.mp4"));
        waitFor("badge 2", () -> "2".equals(badge()));
        // With that download done, no download is flagged in progress.
        assertFalse(inProgress());
        // With the first copy deleted, the next one takes a free number.
        assertTrue(new File(folder, "My Clip.mp4").delete());
        tapDownload("/clip.html");
        assertEquals(1, answerPermission());
        awaitFile("My Clip(2).mp4", served.get("/clip_360.mp4"));
        assertEquals(adjustEvents + 1, Adjust.getTrackedEvents().size());
    }

    @Test
    public void aFileUnderOneBlockFinishesAndOneSentWithoutItsLengthIsNotReportedDone() throws Exception {
        // tiny.mp4 is 700 bytes, less than one 1 KB block, and must still end as complete.
        tapDownload("/tiny.html");
        assertEquals(1, answerPermission());
        awaitFile("Tiny Clip.mp4", served.get("/tiny.mp4"));
        waitFor("complete", () -> "Download complete".equals(latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        waitFor("badge 1", () -> "1".equals(badge()));

        // live.mp4 comes chunked without a length. The download ends without reporting complete
        // and leaves no file.
        tapDownload("/live.html");
        assertEquals(1, answerPermission());
        waitFor("failed download ended", () -> !inProgress());
        assertNotEquals("Download complete", latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(new File(folder, "Live Clip.mp4").exists());
    }

    @Test
    public void deniedPermissionRefusedFileAndMissingStorageEndTheDownloadWithAToast() throws Exception {
        tapDownload("/clip.html");
        answered = shadowOf(activity).getLastRequestedPermission();
        // Denying code 1 ends the attempt with a toast, and no download is flagged.
        activity.onRequestPermissionsResult(1, answered.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your external storage", ShadowToast.getTextOfLatestToast());
        assertFalse(inProgress());

        // broken.mp4 answers HEAD with a length of 1000 but GET with 500. The download starts,
        // then toasts no response and clears the flag.
        tapDownload("/broken.html");
        assertEquals(1, answerPermission());
        assertTrue(inProgress());
        waitFor("server error toast", () -> "No response from the server".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("failed download ended", () -> !inProgress());

        // With storage removed, the same flow toasts No SD card found and writes nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tapDownload("/mirror.html");
        assertEquals(1, answerPermission());
        waitFor("no storage toast", () -> "No SD card found".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("failed download ended", () -> !inProgress());
        assertFalse(new File(folder, "My Clip.mp4").exists());
    }

    @Test
    public void downloadsTabFollowsTheFileAndItsEndOpensTheDownloadFolder() throws Exception {
        tapDownload("/slow.html");
        assertEquals(1, answerPermission());
        nav().setSelectedItemId(R.id.action_downloading);
        idle();
        View tab = current().getView();
        ProgressBar progress = tab.findViewById(R.id.progress_bar_download);
        // Progress stops at 87 while slow.mp4 is held at the gate.
        waitFor("progress", () -> progress.getProgress() == 87);
        assertEquals("Slow Clip", text(tab.findViewById(R.id.text_view_title)));
        assertEquals("video/mp4", text(tab.findViewById(R.id.text_view_format)));
        // The size shows as 0.6 for 600 000 bytes.
        assertEquals("0.6", text(tab.findViewById(R.id.text_view_size)));
        assertEquals("Calculating time left…", text(tab.findViewById(R.id.text_view_time)));

        // Opening the gate sends the last 40 000 bytes. At the end the app asks for storage again
        // with code 2 and shows the files tab listing the new file, after which the badge is gone.
        gate.countDown();
        awaitFile("Slow Clip.mp4", served.get("/slow.mp4"));
        waitFor("files tab asked for", () -> shadowOf(activity).getLastRequestedPermission() != answered);
        assertEquals(100, progress.getProgress());
        assertEquals("1", badge());
        assertEquals(2, answerPermission());
        waitFor("download folder listed", () -> current() instanceof FileManagerFragment && shows("Slow Clip.mp4"));
        assertNull(badge());
    }

    @Test
    public void aSecondLinkWaitsUntilTheRunningDownloadEnds() throws Exception {
        tapDownload("/slow.html");
        assertEquals(1, answerPermission());
        // A file length equal to SLOW_GATE means the first download is running and held at the
        // gate.
        waitFor("first download running", () -> new File(folder, "Slow Clip.mp4").length() == SLOW_GATE);
        // The app went to the background and came back meanwhile.
        app.pause().resume();
        tapDownload("/clip.html");
        assertEquals(1, answerPermission());
        nav().setSelectedItemId(R.id.action_downloading);
        idle();
        // The second link waits in the queue and writes nothing while the first one runs.
        assertEquals(Collections.singletonList("My Clip: Waiting in queue"), rows());
        assertTrue(inProgress());
        assertFalse(new File(folder, "My Clip.mp4").exists());

        // Opening the gate finishes the first file, then the queued one starts and finishes too.
        gate.countDown();
        awaitFile("Slow Clip.mp4", served.get("/slow.mp4"));
        awaitFile("My Clip.mp4", served.get("/clip_360.mp4"));
        waitFor("no download in progress", () -> !inProgress());
    }

    @Test
    public void downloadsTabMenusCancelRestartAndDelete() throws Exception {
        tapDownload("/slow.html");
        assertEquals(1, answerPermission());
        nav().setSelectedItemId(R.id.action_downloading);
        idle();
        View block = current().getView().findViewById(R.id.constraint_layout_current_download_block);
        ProgressBar progress = block.findViewById(R.id.progress_bar_download);
        waitFor("progress", () -> progress.getProgress() == 87);

        // Cancel hides the current block and lists the download in the queue as Canceled, with a
        // Canceled notification.
        menu(block.findViewById(R.id.image_view_menu), R.id.action_cancel);
        waitFor("canceled", () -> block.getVisibility() == View.GONE
                && rows().equals(Collections.singletonList("Slow Clip: Canceled")));
        assertFalse(inProgress());
        assertEquals("Canceled", latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Restart from the queue row runs it again as Slow Clip(1).mp4, which is held at the
        // still-closed gate.
        menu(row(0).findViewById(R.id.image_view_menu), R.id.action_restart);
        waitFor("restarted", () -> rows().isEmpty() && block.getVisibility() == View.VISIBLE
                && new File(folder, "Slow Clip(1).mp4").length() == SLOW_GATE);
        assertTrue(inProgress());

        nav().setSelectedItemId(R.id.action_processing_link);
        idle();
        // A second link queues behind the restarted one; delete on its row removes it at once.
        tapDownload("/clip.html");
        assertEquals(1, answerPermission());
        nav().setSelectedItemId(R.id.action_downloading);
        idle();
        assertEquals(Collections.singletonList("My Clip: Waiting in queue"), rows());
        menu(row(0).findViewById(R.id.image_view_menu), R.id.action_delete);
        assertTrue(rows().isEmpty());

        View current = current().getView().findViewById(R.id.constraint_layout_current_download_block);
        assertEquals(View.VISIBLE, current.getVisibility());
        // Deleting the current download hides its block and clears the flag.
        menu(current.findViewById(R.id.image_view_menu), R.id.action_delete);
        // The deleted queue entry does not start in its place.
        waitFor("current deleted", () -> current.getVisibility() == View.GONE && !inProgress());
        assertFalse(new File(folder, "My Clip.mp4").exists());
    }

    @Test
    public void theRunningDownloadIsDeletedAfterTheAppWasRecreated() throws Exception {
        // late.mp4 holds its response until late opens, so the download is still waiting when the
        // activity is recreated.
        tapDownload("/late.html");
        assertEquals(1, answerPermission());
        app.recreate();
        // recreate builds a new activity; the field must point at it for nav, current and the
        // other helpers.
        activity = app.get();
        nav().setSelectedItemId(R.id.action_downloading);
        idle();
        // late.mp4 now sends up to the gate, giving 87 % again.
        late.countDown();
        View block = current().getView().findViewById(R.id.constraint_layout_current_download_block);
        ProgressBar progress = block.findViewById(R.id.progress_bar_download);
        waitFor("progress", () -> progress.getProgress() == 87);
        // Delete on the recreated tab must still stop the download, which shows as a Canceled
        // notification.
        menu(block.findViewById(R.id.image_view_menu), R.id.action_delete);
        waitFor("download stopped", () -> "Canceled".equals(latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertFalse(inProgress());
    }

    // ---- the web server: pages, and videos that answer HEAD with their length ----

    private void page(String path, String title, String body) {
        // A full HTML page with the given title and body, stored under path.
        served.put(path, ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] video(int size) {
        byte[] bytes = new byte[size];
        // Random is seeded with size, so the bytes are the same on every run and for every video
        // of equal size.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Unknown paths get 404; the outer finally closes the exchange on every branch.
        byte[] body = served.get(path);
        try {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // Content-Length is set for every known path so that HEAD reports the size.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            if (exchange.getRequestMethod().equals("HEAD")) {
                // Length -1: headers only, no body.
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            sending.incrementAndGet();
            try (OutputStream out = exchange.getResponseBody()) {
                // broken.mp4 answers HEAD but refuses the download itself.
                // live.mp4 is sent in chunks, without its length.
                if (path.equals("/live.mp4")) exchange.getResponseHeaders().remove("Content-Length");
                // late.mp4 holds its headers until late opens or 30 s pass.
                if (path.equals("/late.mp4")) late.await(30, TimeUnit.SECONDS);
                // A length of 0 makes HttpServer send chunked, which live.mp4 uses; broken.mp4
                // gets status 500 but still its body.
                exchange.sendResponseHeaders(path.equals("/broken.mp4") ? 500 : 200, path.equals("/live.mp4") ? 0 : body.length);
                boolean slow = path.equals("/slow.mp4") || path.equals("/late.mp4");
                // Slow videos send their first SLOW_GATE bytes and flush, so the client sees them
                // while this thread waits at the gate for up to 30 s.
                out.write(body, 0, slow ? SLOW_GATE : body.length);
                out.flush();
                if (slow) {
                    gate.await(30, TimeUnit.SECONDS);
                    out.write(body, SLOW_GATE, body.length - SLOW_GATE);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the pool thread.
                Thread.currentThread().interrupt();
            } finally {
                // Decremented on every path, so the teardown wait can end.
                sending.decrementAndGet();
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Reads a URL with 5 s connect and read timeouts. Any IO error, a 404 included, gives an empty
     * string instead of throwing.
     */
    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    // ---- the user and the hidden WebView ----

    private void typeUrl(String path) {
        // Types the absolute address on this server and presses done, without idling; the callers'
        // waits supply that.
        TextView url = activity.findViewById(R.id.url);
        url.setText(base + path);
        url.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Types the page's address and waits until the link service's answer reaches the hidden WebView. */
    private String open(String path) throws InterruptedException {
        // The answer page is read before typing, so that a change afterwards marks the new answer.
        String before = fetch(ANSWER_PAGE);
        typeUrl(path);
        return awaitAnswer(before);
    }

    private String awaitAnswer(String before) throws InterruptedException {
        WebView hidden = activity.findViewById(R.id.webViewForDownloading);
        // A one-element array lets the lambda keep the last fetched answer, which must be
        // non-empty and differ from before; an answer equal to the previous one is not seen as
        // new.
        String[] answer = {""};
        waitFor("link service answer", () -> SCRIPT_PAGE.equals(shadowOf(hidden).getLastLoadedUrl())
                && !(answer[0] = fetch(ANSWER_PAGE)).isEmpty() && !answer[0].equals(before));
        return answer[0];
    }

    /** What the hidden WebView does: its script page frames the answer, whose script calls android.getInfo. */
    private void runScript(String answer) throws Exception {
        // The script page must frame the answer page by its src.
        assertTrue(fetch(SCRIPT_PAGE).contains("src=\"" + ANSWER_PAGE + "\""));
        Matcher show = SHOW.matcher(answer);
        // When the answer holds no show call, nothing is handed to getInfo.
        if (show.find()) {
            Object android = shadowOf((WebView) activity.findViewById(R.id.webViewForDownloading))
                    .getJavascriptInterface("android");
            // getInfo is called by reflection on the object the app registered as android.
            android.getClass().getMethod("getInfo", String.class).invoke(android, show.group(1));
        }
        idle();
    }

    private void tapDownload(String path) throws Exception {
        runScript(open(path));
        // Fails the test unless the answer enabled the button.
        assertTrue(downloadEnabled());
        downloadButton().performClick();
    }

    /** Answers a new storage permission request as a user who allows it; returns its code, 0 if none. */
    private int answerPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A null request, or the same object as answered, means no new request and returns 0.
        if (request == null || request == answered) return 0;
        answered = request;
        // The shadow application grants too, so later permission checks see the permission.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // One GRANTED entry answers the request, and the request's own code is handed back.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return request.requestCode;
    }

    /** Opens the popup menu of anchor and picks the item, as a tap on it would. */
    private void menu(View anchor, int itemId) {
        // The click opens the popup; idle lets it show before its window is read.
        anchor.performClick();
        idle();
        // The content of the latest popup window holds the menu ListView, found depth first.
        ListView list = listIn(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick with the item's position and id selects it.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Reached only when no item has itemId.
        fail("no menu item " + itemId);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // A view that is not a group ends the loop at once; the first ListView found depth first
        // wins, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    // ---- what the user sees ----

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Each of up to 200 rounds sleeps 100 ms of real time and moves the looper clock 100
            // ms, so delayed posts run too. After about 20 s the assert fails, naming what was
            // awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    private void awaitFile(String name, byte[] content) throws Exception {
        File file = new File(folder, name);
        // Waits for the full length, then compares every byte.
        waitFor(name, () -> file.length() == content.length);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    private BottomNavigationView nav() {
        return activity.findViewById(R.id.bottom_navigation_bar);
    }

    private FloatingActionButton downloadButton() {
        return activity.findViewById(R.id.download);
    }

    private boolean downloadEnabled() {
        // Enabled is read from the button's tint: its default colour must equal floating_enabled.
        return downloadButton().getBackgroundTintList().getDefaultColor()
                == ContextCompat.getColor(activity, R.color.floating_enabled);
    }

    private boolean inProgress() {
        // The app's flag for a running download, read from its shared preferences; false when
        // unset.
        return activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                .getBoolean("shared_prefs_is_download_in_progress", false);
    }

    private String badge() {
        // null when the bar has no badge view, as after the files tab is opened.
        TextView badge = nav().findViewById(R.id.notifications_badge);
        return badge == null ? null : text(badge);
    }

    private Notification latestNotification() {
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last posted notification; throws if none has been posted.
        return all.get(all.size() - 1);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at 1080×1920 so new views, RecyclerView rows above
        // all, exist and have a size before they are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private boolean shows(String text) {
        layout();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Matches a shown TextView whose text equals text exactly, searching depth first.
        if (view instanceof TextView && view.isShown() && text.equals(text((TextView) view))) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private RecyclerView queue() {
        layout();
        // Laid out first, so the queue's current rows are its children.
        return current().getView().findViewById(R.id.recycler_view_download_queue);
    }

    private View row(int position) {
        // The child at position among the laid-out rows.
        return queue().getChildAt(position);
    }

    /** The downloads tab's queue, a row as "title: status". */
    private List<String> rows() {
        RecyclerView queue = queue();
        List<String> rows = new ArrayList<>();
        // A hidden queue yields an empty list.
        for (int i = 0; queue.isShown() && i < queue.getChildCount(); i++) {
            View row = queue.getChildAt(i);
            rows.add(text(row.findViewById(R.id.text_view_title)) + ": " + text(row.findViewById(R.id.text_view_status)));
        }
        return rows;
    }
}
