/*
 * Robolectric tests drive MainActivity's browser tab through launch intents, typed addresses,
 * button clicks and back presses. They check what the visible WebView's shadow last loaded, what
 * the address field shows, and which views, dialogs and snackbars appear. An in-process HttpServer
 * on a free port answers page requests and records each sf_url value posted to /savefrom.php. The
 * vdp.link_service_url and vdp.update_url system properties point the app at that server before
 * each activity starts and are cleared afterwards. Each user action is followed by idle or idleFor
 * so the main looper's queued work runs before the checks, and waitFor polls for results that
 * arrive from other threads.
 */
package com.jalmero.vdpfilemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmero.vdpfilemanager.activity.MainActivity;
import com.jalmero.vdpfilemanager.fragment.BrowserFragment;
import com.jalmero.vdpfilemanager.fragment.FileManagerFragment;
import com.jalmero.vdpfilemanager.helper.AnalyticHelper;
import com.jalmero.vdpfilemanager.model.FirebaseLog;
import com.jalmero.vdpfilemanager.model.GoogleAnalyticsLog;
import com.jalmero.vdpfilemanager.service.DownloadWorker;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.LinkService;

/** The browser tab: shared links, typed words, home/refresh/back, the guide, its dialogs, paste. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends AppTestBase {

    /**
     * Start page the browser tab loads when opened without a link, and the prefix of the expected
     * search URL.
     */
    private static final String GOOGLE = "https://www.google.com/";
    /**
     * Name of the asset that the guide's download must copy, byte for byte, into the
     * VideoDownloaderPro folder.
     */
    private static final String SAMPLE = "VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4";

    /**
     * Answers every request on its free port through serve; it is created before and stopped after
     * each test.
     */
    private HttpServer site;
    /**
     * Started only by the test that needs real link answers; it is null otherwise, which stopAll
     * checks.
     */
    private HttpServer linkService;
    /**
     * Ends with a slash, so a page address is base plus a bare name such as a.html.
     */
    private String base;
    /**
     * Holds sf_url values decoded from form posts. It is synchronized because serve adds from the
     * server's thread while the test reads from its own.
     */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by start. It stays null when a test fails before launching, hence the null check in
     * stopAll.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startSite() throws IOException {
        // Mounted storage lets the app write under the external storage directory, which the guide
        // test reads back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One local site: its pages and clip, and a link service that records what the app posts.
        site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Port 0 above asks the system for any free port; every path goes to serve.
        site.createContext("/", this::serve);
        site.start();
        base = "http://localhost:" + site.getAddress().getPort() + "/";
        // Both properties must be set before an activity starts so the app reads this server's
        // address; one test overwrites the link service value before its own start.
        System.setProperty("vdp.link_service_url", base);
        System.setProperty("vdp.update_url", base);
    }

    @After
    public void stopAll() {
        // Ends the activity's lifecycle before the servers close.
        if (controller != null) controller.pause().stop().destroy();
        site.stop(0);
        if (linkService != null) linkService.stop(0);
        // Cleared so a value from this test cannot reach the next test run in the same JVM.
        System.clearProperty("vdp.link_service_url");
        System.clearProperty("vdp.update_url");
    }

    @Test
    public void sharedLinkOpensBrowserAtStartAndWhileItRuns() throws Exception {
        // An ACTION_SEND text intent at launch must select the browser tab, load the link and post
        // it to the link service. The post arrives on the server thread, hence waitFor.
        MainActivity activity = start(shared(base + "a.html"));
        assertEquals(R.id.action_processing_link, nav(activity).getSelectedItemId());
        assertEquals(base + "a.html", loaded(activity));
        assertEquals(base + "a.html", text(activity, R.id.url));
        waitFor(() -> posted.contains(base + "a.html"));

        // newIntent delivers a second share to the running activity, and the same WebView must
        // load it.
        controller.newIntent(shared(base + "b.html"));
        idle();
        assertEquals(base + "b.html", loaded(activity));
        assertEquals(base + "b.html", text(activity, R.id.url));
    }

    @Test
    public void sharedLinkWhileOnFilesTabOpensBrowserWithIt() throws Exception {
        MainActivity activity = startOnFilesTab();
        // A share that arrives while the files tab is shown must swap the fragment to
        // BrowserFragment, not only load the page.
        controller.newIntent(shared(base + "a.html"));
        idle();
        assertEquals(R.id.action_processing_link, nav(activity).getSelectedItemId());
        assertTrue(current(activity) instanceof BrowserFragment);
        assertEquals(base + "a.html", loaded(activity));
    }

    @Test
    public void typedWordsSearchAndHomeRefreshBackWork() throws Exception {
        MainActivity activity = startOnBrowserTab();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(GOOGLE, loaded(activity));
        // The shadow WebView's history is filled by hand after each load, so the later back press
        // has entries to step through.
        shadowOf(webView).pushEntryToHistory(GOOGLE);

        type(activity, "cute cats");
        // Typed words become a search. The expected URL is GOOGLE plus search?q=, keeping the
        // double slash and the raw space exactly as the app loads it.
        String search = "https://www.google.com//search?q=cute cats";
        assertEquals(search, loaded(activity));
        assertEquals(search, text(activity, R.id.url));
        shadowOf(webView).pushEntryToHistory(search);

        // Home loads the start page, empties the address field and shows the guide button.
        activity.findViewById(R.id.home).performClick();
        assertEquals(GOOGLE, loaded(activity));
        assertEquals("", text(activity, R.id.url));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showGuide).getVisibility());
        shadowOf(webView).pushEntryToHistory(GOOGLE);

        // Back steps to the search page and puts its URL in the field; with history left, the
        // activity stays open.
        activity.onBackPressed();
        assertEquals(search, text(activity, R.id.url));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(search, loaded(activity));
    }

    @Test
    public void addressWithoutSchemeGetsHttpAndBackPastFirstPageLeaves() throws Exception {
        MainActivity activity = startOnBrowserTab();
        WebView webView = activity.findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory(GOOGLE);
        type(activity, "example.com");
        assertEquals("http://example.com", loaded(activity));
        shadowOf(webView).pushEntryToHistory("http://example.com");

        // The first back returns to the start page and clears the field. The second, with no page
        // before it, finishes the activity.
        activity.onBackPressed();
        assertEquals("", text(activity, R.id.url));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideDownloadsSampleRaisesFilesBadgeAndShowsOverlayUntilClosed() throws Exception {
        MainActivity activity = startOnBrowserTab();
        activity.findViewById(R.id.showGuide).performClick();
        assertEquals("https://guide.example/tutorial", loaded(activity));
        // idleFor moves the looper clock forward so the guide's delayed steps run; after 3 s the
        // guide button must be visible.
        idleFor(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonGuide).getVisibility());

        // The guide's download copies the SAMPLE asset. After 2.5 s of looper time, the file, the
        // badge, the snackbar and the downloaded overlay must all be there.
        activity.findViewById(R.id.download).performClick();
        idleFor(2500);
        File copy = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/" + SAMPLE);
        try (InputStream asset = activity.getAssets().open(SAMPLE)) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The navigation bar's first child holds the item views; its first item is the files tab,
        // whose badge must read 1 for the new file.
        ViewGroup filesTab = (ViewGroup) ((ViewGroup) nav(activity).getChildAt(0)).getChildAt(0);
        assertEquals("1", ((TextView) filesTab.findViewById(R.id.notifications_badge)).getText().toString());
        assertTrue(snackbars(activity).contains(activity.getString(R.string.download_complete)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadedGuide).getVisibility());

        // Closing the guide at its downloaded step hides both the overlay and its background once
        // 1.5 s of looper time have passed.
        activity.findViewById(R.id.closeGuide).performClick();
        idleFor(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.downloadedGuide).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.guideBg).getVisibility());
    }

    @Test
    public void closingGuideAtItsFirstStepHidesItAndFreesTheTabs() throws Exception {
        MainActivity activity = startOnBrowserTab();
        activity.findViewById(R.id.showGuide).performClick();
        idleFor(3000);
        // While the guide shows, choosing the downloads tab is refused and the browser tab stays
        // selected.
        nav(activity).setSelectedItemId(R.id.action_downloading);
        assertEquals(R.id.action_processing_link, nav(activity).getSelectedItemId());

        activity.findViewById(R.id.closeGuide).performClick();
        idleFor(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonGuide).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.guideBg).getVisibility());
        nav(activity).setSelectedItemId(R.id.action_downloading);
        assertEquals(R.id.action_downloading, nav(activity).getSelectedItemId());
    }

    @Test
    public void disabledDownloadOnYoutubeLinkShowsDialogThatItsButtonCloses() throws Exception {
        // A shared link under youtube/ leaves download disabled, and a touch on the button opens
        // the no-youtube dialog.
        MainActivity activity = start(shared(base + "youtube/watch"));
        tap(activity.findViewById(R.id.download));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_fragment_tag_no_youtube");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(activity.getString(R.string.no_youtube),
                ((TextView) dialog.getDialog().findViewById(R.id.text_view_no_youtube)).getText().toString());

        // The got-it area dismisses the dialog, which removes its fragment once the looper runs.
        dialog.getDialog().findViewById(R.id.constraint_layout_got_it).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tag_no_youtube"));
    }

    @Test
    public void disabledDownloadOnJustDownloadedLinkSaysAlreadyDownloaded() throws Exception {
        // The real LinkService answers for watch.html. Its address replaces the one startSite set,
        // before start reads it.
        linkService = LinkService.start(0);
        System.setProperty("vdp.link_service_url", "http://localhost:" + linkService.getAddress().getPort() + "/");
        MainActivity activity = start(shared(base + "watch.html"));
        View download = activity.findViewById(R.id.download);
        String already = activity.getString(R.string.already_uploaded_this_video);

        // Before the page is processed the button is disabled, and an ordinary link says nothing.
        tap(download);
        idle();
        assertFalse(snackbars(activity).contains(already));

        // The WebView's part: run the mobile script page, whose frame hands the result to android.getInfo.
        WebView scriptView = activity.findViewById(R.id.webViewForDownloading);
        String script = "http://localhost:8080/android_asset/mobile_script.html";
        waitFor(() -> script.equals(shadowOf(scriptView).getLastLoadedUrl()));
        // The script page must frame savefrom_response.html, the page that carries the result.
        assertTrue(fetch(script).contains("savefrom_response.html"));
        String frame = fetch("http://localhost:8080/android_asset/savefrom_response.html");
        // The result is the text between ".show(" (6 characters) and the frame's last ");"; for
        // sf.videoResult.show({a}); it is {a}.
        String result = frame.substring(frame.indexOf(".show(") + 6, frame.lastIndexOf(");"));
        // The shadow WebView runs no script, so the test calls getInfo on the registered android
        // interface by reflection, as the frame's script would.
        Object android = shadowOf(scriptView).getJavascriptInterface("android");
        android.getClass().getMethod("getInfo", String.class).invoke(android, result);
        idle();

        // Once enabled, a plain click asks for storage permission with request code 1, which grant
        // answers.
        download.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        grant(activity, request);
        // A second touch on the same link must report it as already downloaded and open no youtube
        // dialog.
        tap(download);
        idle();
        assertTrue(snackbars(activity).contains(already));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tag_no_youtube"));
        // The download itself runs on WorkManager's threads; it ends before the test does.
        waitFor(() -> downloadsEnded(activity));
    }

    @Test
    public void pastingIntoUrlFieldSendsCopyPasteEvent() throws Exception {
        MainActivity activity = startOnBrowserTab();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/clip"));
        ((EditText) activity.findViewById(R.id.url)).onTextContextMenuItem(android.R.id.paste);

        AnalyticHelper analytics = new AnalyticHelper(activity);
        FirebaseLog firebase = analytics.getFirebaseLogs().get(0);
        assertEquals("browser_copy_paste", firebase.getFirebaseCategory());
        GoogleAnalyticsLog ga = analytics.getGoogleAnalyticsLogs().get(0);
        assertEquals("browser", ga.getGACategory());
        assertEquals("copy_paste", ga.getGAAction());
        assertEquals("example.com", ga.getGALabel());
    }

    // ---- the app's start and the user's actions

    private MainActivity start(Intent intent) {
        // setup drives create, start, resume and visibility; idle then drains what those steps
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private MainActivity startOnFilesTab() throws Exception {
        // A launcher intent reaches the files tab only after the storage permission requested at
        // start is granted.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        grant(activity, shadowOf(activity).getLastRequestedPermission());
        waitFor(() -> current(activity) instanceof FileManagerFragment);
        return activity;
    }

    private MainActivity startOnBrowserTab() throws Exception {
        MainActivity activity = startOnFilesTab();
        // Selects through the bottom bar, as a tap on the browser item would.
        nav(activity).setSelectedItemId(R.id.action_processing_link);
        idle();
        return activity;
    }

    private static void grant(Activity activity, ShadowActivity.PermissionsRequest request) {
        // Grants in the shadow application too, so later permission checks agree with the
        // callback.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Java zero-fills the array and PERMISSION_GRANTED is 0, so every entry reads as granted.
        // The request needs at least one permission or granted[0] throws.
        int[] granted = new int[request.requestedPermissions.length];
        granted[0] = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    private static Intent shared(String link) {
        // A text/plain ACTION_SEND with the link as EXTRA_TEXT, the shape of a share from another
        // app.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
    }

    private static void type(Activity activity, String words) {
        EditText url = activity.findViewById(R.id.url);
        url.setText(words);
        // IME_ACTION_DONE runs the field's editor action, as pressing done on the keyboard would.
        url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static void tap(View view) {
        // Sends a down at 0 ms and an up at 10 ms at (1,1) through dispatchTouchEvent, so the
        // view's touch handling sees a full gesture; performClick would only run the click
        // listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    // ---- what the user sees

    private static BottomNavigationView nav(Activity activity) {
        return activity.findViewById(R.id.bottom_navigation_bar);
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the whole window, so every snackbar text now in the view tree is found, not only the
     * newest.
     */
    private static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A snackbar text view is taken and not searched further. Any other group is searched
        // child by child, depth first.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ---- time and the local site

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock by millis and runs every task that comes due, delayed posts included.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 200 times, 100 ms of real time apart (about 20 s), running due looper tasks
     * between checks; the looper clock itself does not advance. The final assert fails the test if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean downloadsEnded(Context context) {
        try {
            // An empty list also counts as ended, since allMatch is true for no elements. A failed
            // or interrupted get fails the test.
            return WorkManager.getInstance(context).getWorkInfosByTag(DownloadWorker.class.getName()).get()
                    .stream().allMatch(work -> work.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String fetch(String url) throws IOException {
        // Throws on an error status or a failed connection rather than returning a default.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Every request is answered here; a null body means 404.
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/html";
        if (path.equals("/savefrom.php")) {
            // The form's pairs are split on &. Each sf_url= value has its 7-character prefix cut
            // off, is URL-decoded and is recorded, and the post itself gets a 404.
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                if (pair.startsWith("sf_url=")) posted.add(URLDecoder.decode(pair.substring(7), "UTF-8"));
            }
            body = null;
        } else if (path.equals("/watch.html")) {
            // A page whose video points at sea-720.mp4, relative to this server.
            body = "<html><title>Sea clip</title><video src=\"sea-720.mp4\"></video></html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/sea-720.mp4")) {
            // 4096 zero bytes served as video/mp4.
            body = new byte[4096];
            type = "video/mp4";
        } else {
            // Any other .html path gets a minimal titled page; everything else is a 404.
            body = path.endsWith(".html") ? "<html><title>Page</title></html>".getBytes(StandardCharsets.UTF_8) : null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            // Length -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
        } else if (exchange.getRequestMethod().equals("HEAD")) {
            // HEAD reports the body's length by header but sends no body, so a client learns the
            // size without downloading.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        // Closing ends the exchange on every branch.
        exchange.close();
    }
}
