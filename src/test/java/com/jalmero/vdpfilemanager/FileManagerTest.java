/*
 * Robolectric tests that drive MainActivity's file tab through its views and check both the screen
 * and the files on disk. Each test writes files under the external storage directory with make,
 * then calls start. start launches the activity, grants the storage permission and waits until
 * rows appear. Taps go through open, menu, answer and click, and their results are polled with
 * waitFor, because listings and file work show up only after the looper has run and time has
 * passed. The activity field is shared by every helper, so start, or an equal launch, must come
 * first. Rows are found by the name text of a RecyclerView's attached children, so only rows laid
 * out on screen can be seen.
 */
package com.jalmero.vdpfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.activity.MainActivity;
import com.jalmero.vdpfilemanager.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The files tab from the app's start: browse, folders, rename, delete, copy, move, open, search. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest extends AppTestBase {

    /**
     * Set by start, or directly in the denied-permission test, and read by every helper; null
     * before that, so any helper called earlier fails.
     */
    private MainActivity activity;

    @Test
    public void browsesFoldersWithPathElementsBackArrowAndBackKey() throws Exception {
        // make writes each file's relative path as its content, so a later read shows which source
        // a copy or move came from.
        make("Docs/Sub/deep.txt");
        make("Docs/notes.txt");
        make("Movies/clip.mp4");
        make("Movies/still.jpg");
        start();
        View docs = row("Docs");
        // The date text must be two digits, a word, a comma and four digits, after "Modified ".
        assertTrue(text(docs, R.id.text_view_modified_date).matches("Modified \\d\\d \\w+, \\d{4}"));
        // The shadow drawable records the resource it was inflated from, which confirms the folder
        // icon without comparing bitmaps.
        assertEquals(R.drawable.ic_folder, shadowOf(((ImageView) docs.findViewById(R.id.image_view_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, docs.findViewById(R.id.image_view_play).getVisibility());
        open("Movies");
        waitForRow("clip.mp4");
        // Video rows get both the play overlay and the mask, while the image row below gets the
        // mask only.
        assertEquals(View.VISIBLE, rowShown("clip.mp4", R.id.image_view_play));
        assertEquals(View.VISIBLE, rowShown("clip.mp4", R.id.image_view_mask));
        assertEquals(View.VISIBLE, rowShown("still.jpg", R.id.image_view_mask));
        assertEquals(View.GONE, rowShown("still.jpg", R.id.image_view_play));
        click(R.id.image_view_arrow_previous);
        waitForRow("Docs");
        // At the top folder there is nothing to go back to, so the back arrow is hidden.
        assertEquals(View.GONE, shown(R.id.image_view_arrow_previous));
        open("Docs");
        waitFor(() -> names().contains("notes.txt") && names().contains("Sub"));
        assertEquals("Docs", screenText(R.id.text_view_current_folder));
        open("Sub");
        waitForRow("deep.txt");
        // Path elements are upper-cased and each but the last ends in " > "; the last, the shown
        // folder, ends in a single space.
        assertEquals(List.of("HOME > ", "DOCS > ", "SUB "), pathElements());
        // Tapping an earlier element jumps straight to that folder and skips the levels between.
        clickPathElement("DOCS > ");
        waitForRow("notes.txt");
        open("Sub");
        waitForRow("deep.txt");
        // Each back-key press goes up one folder: Sub to Docs, then Docs to the top.
        activity.onBackPressed();
        waitForRow("notes.txt");
        activity.onBackPressed();
        waitForRow("Docs");
        assertFalse(activity.isFinishing());
        // At the top folder the back key finishes the activity instead of navigating.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listingDropsUnsafeCharactersOnlyWhereTheCleanNameIsFree() throws Exception {
        // "hi!.txt" has no clean twin, while "it's.txt" would clean to "its.txt", which already
        // exists.
        make("Docs/hi!.txt");
        make("Docs/it's.txt");
        make("Docs/its.txt");
        start();
        open("Docs");
        waitForRow("its.txt");
        // Only "hi!.txt" is shown under its cleaned name; "it's.txt" keeps its apostrophe because
        // "its.txt" is taken.
        assertEquals(Set.of("hi.txt", "it's.txt", "its.txt"), new HashSet<>(names()));
        // The existing "its.txt" still holds its own path, so the clean-up did not write over it.
        assertEquals("Docs/its.txt", read(new File(root(), "Docs/its.txt")));
        open("hi.txt");
        // The file opened from the cleaned row is addressed by its cleaned name in the content
        // URI.
        assertEquals("content://com.jalmero.vdpfilemanager.provider/external_files/Docs/hi.txt",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void createsFolderScrollsToItAndRejectsTakenName() throws Exception {
        // Thirty files make Docs longer than the screen, so a later waitForRow for "Fresh"
        // succeeds only if the new folder's row is brought on screen.
        for (int i = 0; i < 30; i++) {
            make("Docs/file" + i + ".txt");
        }
        new File(root(), "Docs/Old").mkdirs();
        start();
        open("Docs");
        // The folder title turns visible once Docs is shown, and only then is the create button
        // tapped.
        waitFor(() -> shown(R.id.text_view_current_folder) == View.VISIBLE);
        click(R.id.image_view_create_directory);
        answer("dialog_fragment_create_directory", R.id.edit_text_directory_name, "Fresh", R.id.button_create);
        waitForRow("Fresh");
        assertTrue(new File(root(), "Docs/Fresh").isDirectory());
        // After a successful create the dialog is gone from the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_create_directory"));
        open("Fresh");
        waitFor(() -> "Fresh".equals(currentFolder()));
        click(R.id.image_view_arrow_previous);
        waitFor(() -> "Docs".equals(currentFolder()));
        click(R.id.image_view_create_directory);
        answer("dialog_fragment_create_directory", R.id.edit_text_directory_name, "Old", R.id.button_create);
        // "Old" already exists, so the dialog only needs the looper run, not a poll, before the
        // toast can be checked.
        idle();
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
        DialogFragment open = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_create_directory");
        // A rejected name leaves the dialog open so another name can be typed.
        assertTrue(open.getDialog().isShowing());
    }

    @Test
    public void renamesFileAndFolderAndRejectsTakenName() throws Exception {
        make("Docs/notes.txt");
        make("Docs/Sub/inner.txt");
        start();
        open("Docs");
        waitForRow("notes.txt");
        menu("notes.txt", R.id.action_rename);
        // The rename dialog opens with the current name already filled in.
        assertEquals("notes.txt", text(dialog("dialog_fragment_rename_file"), R.id.edit_text_file_name));
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "memo.txt", R.id.button_rename);
        waitFor(() -> names().contains("memo.txt") && !names().contains("notes.txt"));
        assertTrue(new File(root(), "Docs/memo.txt").exists());
        assertFalse(new File(root(), "Docs/notes.txt").exists());
        menu("Sub", R.id.action_rename);
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "Box", R.id.button_rename);
        waitFor(() -> names().contains("Box") && !names().contains("Sub"));
        // Renaming a folder keeps its contents: inner.txt is now under Box.
        assertTrue(new File(root(), "Docs/Box/inner.txt").exists());
        menu("memo.txt", R.id.action_rename);
        // "Box" is a folder, so renaming a file to it is refused; files and folders share one set
        // of names.
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "Box", R.id.button_rename);
        idle();
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root(), "Docs/memo.txt").exists());
        // After that refusal the dialog stays, and the next answer reuses it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_rename_file"));
        // A rename that the disk refuses (no such folder) keeps the dialog and says so.
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "none/memo.txt", R.id.button_rename);
        idle();
        assertEquals("The file could not be renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("dialog_fragment_rename_file").isShown());
        assertTrue(new File(root(), "Docs/memo.txt").exists());
    }

    @Test
    public void deletesFileAndFolderOnlyAfterConfirming() throws Exception {
        make("Docs/notes.txt");
        make("Docs/Sub/inner.txt");
        make("Docs/Sub/Deeper/deepest.txt");
        make("Docs/keep.txt");
        start();
        open("Docs");
        waitForRow("notes.txt");
        menu("notes.txt", R.id.action_delete);
        // The message quotes the item's name.
        assertEquals("Delete \"notes.txt\"?", text(dialog("dialog_fragment_tag_confirm_delete"), R.id.text_view_delete_message));
        // Field 0 with a null value makes answer only tap the button.
        answer("dialog_fragment_tag_confirm_delete", 0, null, R.id.button_cancel);
        idle();
        // Cancelling leaves both the file and its row.
        assertTrue(new File(root(), "Docs/notes.txt").exists());
        assertTrue(names().contains("notes.txt"));
        menu("notes.txt", R.id.action_delete);
        answer("dialog_fragment_tag_confirm_delete", 0, null, R.id.button_delete);
        waitFor(() -> !names().contains("notes.txt"));
        assertFalse(new File(root(), "Docs/notes.txt").exists());
        menu("Sub", R.id.action_delete);
        // Sub holds Deeper with a file inside, so the delete must remove a nested tree.
        answer("dialog_fragment_tag_confirm_delete", 0, null, R.id.button_delete);
        waitFor(() -> !names().contains("Sub"));
        assertFalse(new File(root(), "Docs/Sub").exists());
        // keep.txt is the only row left, so no other item went with the deletes.
        assertEquals(List.of("keep.txt"), names());
    }

    @Test
    public void copiesAndMovesIntoTheShownFolderWithMenusHiddenMeanwhile() throws Exception {
        make("Docs/notes.txt");
        make("Docs/Album/In/photo.dat");
        make("Docs/Album/list.dat");
        new File(root(), "Dest").mkdirs();
        start();
        open("Docs");
        waitForRow("notes.txt");
        menu("notes.txt", R.id.action_copy_to);
        // Copy mode shows its bar, hides the bottom navigation, titles the action with the item's
        // name, and hides each row's menu.
        assertEquals(View.VISIBLE, shown(R.id.constraint_layout_copy));
        assertEquals(View.GONE, shown(R.id.bottom_navigation_bar));
        assertEquals("Copy «notes.txt» to", screenText(R.id.text_view_current_mode));
        assertEquals(View.GONE, rowShown("Album", R.id.image_view_menu));
        // Going up a folder keeps copy mode, and the rows there also have no menu.
        click(R.id.image_view_arrow_previous);
        waitForRow("Dest");
        assertEquals(View.GONE, rowShown("Docs", R.id.image_view_menu));
        open("Dest");
        waitFor(() -> "Dest".equals(currentFolder()));
        // The copy goes into the folder shown when "copy" is tapped; the source stays in Docs.
        click(R.id.text_view_copy);
        waitForRow("notes.txt");
        assertTrue(new File(root(), "Dest/notes.txt").exists());
        assertTrue(new File(root(), "Docs/notes.txt").exists());
        // Finishing the copy restores the bottom navigation and the row menus.
        assertEquals(View.GONE, shown(R.id.constraint_layout_copy));
        assertEquals(View.VISIBLE, shown(R.id.bottom_navigation_bar));
        assertEquals(View.VISIBLE, rowShown("notes.txt", R.id.image_view_menu));
        menu("notes.txt", R.id.action_copy_to);
        click(R.id.text_view_copy);
        // Copying into a folder that already has notes.txt adds "(1)" before the extension, and
        // the content is still the source's path.
        waitForRow("notes(1).txt");
        assertEquals("Docs/notes.txt", read(new File(root(), "Dest/notes(1).txt")));
        // After an earlier numbered copy was deleted, the next copy takes a free number.
        Files.write(new File(root(), "Dest/notes(2).txt").toPath(), "kept".getBytes());
        assertTrue(new File(root(), "Dest/notes(1).txt").delete());
        menu("notes.txt", R.id.action_copy_to);
        click(R.id.text_view_copy);
        // Here (1) is gone and (2) exists, so the new copy is (3), one above the highest existing
        // number, rather than reusing (1).
        waitForRow("notes(3).txt");
        // The existing (2) still reads "kept", so it was not overwritten.
        assertEquals("kept", read(new File(root(), "Dest/notes(2).txt")));
        click(R.id.image_view_arrow_previous);
        waitForRow("Docs");
        open("Docs");
        waitForRow("Album");
        menu("Album", R.id.action_move_to);
        // Move mode uses the paste bar, not the copy bar.
        assertEquals(View.VISIBLE, shown(R.id.constraint_layout_paste));
        assertEquals("Move «Album» to", screenText(R.id.text_view_current_mode));
        click(R.id.image_view_arrow_previous);
        waitForRow("Dest");
        open("Dest");
        waitFor(() -> "Dest".equals(currentFolder()));
        click(R.id.text_view_paste);
        waitForRow("Album");
        // A move carries the whole nested tree, nested folder and its file included, with content
        // intact.
        assertEquals("Docs/Album/In/photo.dat", read(new File(root(), "Dest/Album/In/photo.dat")));
        assertTrue(new File(root(), "Dest/Album/list.dat").exists());
        // The source folder is gone only after its contents are in place.
        assertFalse(new File(root(), "Docs/Album").exists());
        open("Album");
        waitForRow("In");
        click(R.id.image_view_arrow_previous);
        waitFor(() -> "Dest".equals(currentFolder()));

        // A move whose copy fails (the source cannot be read) keeps the source.
        Path link = Files.createSymbolicLink(new File(root(), "Docs/gone.txt").toPath(), new File(root(), "nowhere.txt").toPath());
        click(R.id.image_view_arrow_previous);
        waitForRow("Docs");
        open("Docs");
        waitForRow("gone.txt");
        menu("gone.txt", R.id.action_move_to);
        click(R.id.image_view_arrow_previous);
        waitForRow("Dest");
        open("Dest");
        waitFor(() -> "Dest".equals(currentFolder()));
        click(R.id.text_view_paste);
        // The progress bar going back to hidden marks the end of the paste attempt.
        waitFor(() -> shown(R.id.progress_bar_download) == View.GONE);
        // The link itself is still in Docs, so the failed copy did not remove the source.
        assertTrue(Files.isSymbolicLink(link));
    }

    @Test
    public void cancelAndCloseLeaveTheModeWithoutCopying() throws Exception {
        make("Docs/notes.txt");
        start();
        open("Docs");
        waitForRow("notes.txt");
        menu("notes.txt", R.id.action_move_to);
        // Cancelling a move hides the paste bar and the mode title and brings back the row menus.
        click(R.id.text_view_cancel_paste);
        idle();
        assertEquals(View.GONE, shown(R.id.constraint_layout_paste));
        assertEquals(View.GONE, shown(R.id.constraint_layout_title_copy));
        assertEquals(View.VISIBLE, rowShown("notes.txt", R.id.image_view_menu));
        menu("notes.txt", R.id.action_copy_to);
        // The close icon and the cancel text each leave copy mode.
        click(R.id.image_view_close_copy_mode);
        idle();
        assertEquals(View.GONE, shown(R.id.constraint_layout_copy));
        assertEquals(View.VISIBLE, shown(R.id.bottom_navigation_bar));
        menu("notes.txt", R.id.action_copy_to);
        click(R.id.text_view_cancel_copy);
        idle();
        assertEquals(View.VISIBLE, rowShown("notes.txt", R.id.image_view_menu));
        assertEquals(List.of("notes.txt"), names());
        // Docs still holds a single entry, so none of the three exits made a copy.
        assertEquals(1, new File(root(), "Docs").list().length);
    }

    @Test
    public void opensSharesAndPlaysFiles() throws Exception {
        make("Docs/notes.txt");
        make("Docs/photo.jpg");
        make("Docs/pack.zip");
        make("Media/one.mp4");
        make("Media/song.mp3");
        make("Media/two.mp4");
        start();
        open("Docs");
        waitForRow("notes.txt");
        open("notes.txt");
        // Opening a file starts a view intent with the provider's content URI, a MIME type from
        // the extension, and read permission on that URI.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.jalmero.vdpfilemanager.provider/external_files/Docs/notes.txt", view.getData().toString());
        assertEquals("text/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        menu("photo.jpg", R.id.action_open_with);
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        open("pack.zip");
        // A zip opens with "application/zip", not a wildcard type.
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());
        menu("notes.txt", R.id.action_share);
        // Share wraps an ACTION_SEND intent, carrying the same content URI as its stream, in a
        // chooser titled "Share".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.jalmero.vdpfilemanager.provider/external_files/Docs/notes.txt",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("text/plain", share.getType());
        // With activity checking on, Robolectric refuses to start an intent that no installed
        // activity resolves, so the app's no-viewer path runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        open("notes.txt");
        assertEquals("No application can open this file", ShadowToast.getTextOfLatestToast());
        click(R.id.image_view_arrow_previous);
        waitForRow("Media");
        open("Media");
        waitForRow("two.mp4");
        open("two.mp4");
        // Tapping an mp4 starts the player with the folder's two mp4s and not the mp3, at the
        // tapped one's position.
        assertPlays(shadowOf(activity).getNextStartedActivity(), "two.mp4", "one.mp4", "two.mp4");
        open("song.mp3");
        // The mp3 is sent alone, so the list holds only files of the tapped file's own type.
        assertPlays(shadowOf(activity).getNextStartedActivity(), "song.mp3", "song.mp3");
    }

    @Test
    public void searchListsMatchesThatCanBeOpenedRenamedSharedDeletedAndShownInFolder() throws Exception {
        make("Docs/report.txt");
        make("Docs/other.txt");
        make("Music/Reports/x.dat");
        make("Music/Reports/rep.mp4");
        // Thirty more files make Music long, so the later go-to-folder check can only see Reports
        // if its row is on screen.
        for (int i = 0; i < 30; i++) {
            make("Music/song" + i + ".dat");
        }
        start();
        click(R.id.image_view_search);
        idle();
        TextView query = activity.findViewById(R.id.edit_text_search);
        // "REP" matches report.txt, the Reports folder and rep.mp4, so the match ignores case and
        // covers folders and names at any depth.
        query.setText("REP");
        waitFor(() -> found().size() == 3);
        assertEquals(Set.of("report.txt", "Reports", "rep.mp4"), new HashSet<>(found()));
        // The found files go to this app alone.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "intent_filter_broadcast_founded_files".equals(i.getAction())));
        for (Intent intent : sent) {
            // Each broadcast sent has its package set to this app.
            assertEquals(activity.getPackageName(), intent.getPackage());
        }
        // A one-letter query clears the results, which the looper alone settles without polling.
        query.setText("r");
        idle();
        assertEquals(List.of(), found());
        query.setText("rep");
        waitFor(() -> found().size() == 3);
        foundRow("report.txt").findViewById(R.id.view_click_area_item).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.jalmero.vdpfilemanager.provider/external_files/Docs/report.txt", view.getData().toString());
        foundRow("rep.mp4").findViewById(R.id.view_click_area_item).performClick();
        // A found video is played alone, not with the other results.
        assertPlays(shadowOf(activity).getNextStartedActivity(), "rep.mp4", "rep.mp4");
        foundMenu("report.txt", R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        foundMenu("report.txt", R.id.action_rename);
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "repaired.txt", R.id.button_rename);
        // Renaming from the results updates the result list under the new name.
        waitFor(() -> found().contains("repaired.txt"));
        assertTrue(new File(root(), "Docs/repaired.txt").exists());
        foundMenu("repaired.txt", R.id.action_delete);
        answer("dialog_fragment_tag_confirm_delete", 0, null, R.id.button_delete);
        waitFor(() -> !found().contains("repaired.txt"));
        assertFalse(new File(root(), "Docs/repaired.txt").exists());
        // "Go to folder" closes search and shows the folder that holds the item, Music here.
        foundMenu("Reports", R.id.action_go_to_folder);
        waitFor(() -> "Music".equals(currentFolder()) && names().contains("Reports"));
        assertNull(activity.findViewById(R.id.edit_text_search));
    }

    @Test
    public void searchRenameChecksTheFileFolderAndDeleteTakesNestedFolders() throws Exception {
        make("Docs/report.txt");
        make("Docs/other.txt");
        make("Music/rep.txt");
        make("Music/Reports/Deep/x.dat");
        start();
        click(R.id.image_view_search);
        idle();
        ((TextView) activity.findViewById(R.id.edit_text_search)).setText("rep");
        waitFor(() -> found().size() == 3);
        foundMenu("report.txt", R.id.action_rename);
        // The name of a file of the same folder that is not among the results is taken.
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "other.txt", R.id.button_rename);
        idle();
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("Docs/other.txt", read(new File(root(), "Docs/other.txt")));
        // A name with a folder part is refused on disk, and the result keeps its old name.
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "none/report.txt", R.id.button_rename);
        idle();
        assertEquals("The file could not be renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(found().contains("report.txt"));
        // A result of another folder does not take the name here.
        answer("dialog_fragment_rename_file", R.id.edit_text_file_name, "rep.txt", R.id.button_rename);
        waitFor(() -> !found().contains("report.txt"));
        // The renamed file keeps its content, so it was renamed, not recreated.
        assertEquals("Docs/report.txt", read(new File(root(), "Docs/rep.txt")));
        // Reports holds Deep with a file inside, so the delete from search is recursive.
        foundMenu("Reports", R.id.action_delete);
        answer("dialog_fragment_tag_confirm_delete", 0, null, R.id.button_delete);
        waitFor(() -> !found().contains("Reports"));
        assertFalse(new File(root(), "Music/Reports").exists());
    }

    @Test
    public void closingSearchReturnsToTheFilesTab() throws Exception {
        make("Docs/notes.txt");
        start();
        click(R.id.image_view_search);
        idle();
        // The search screen has no file list, so names() is empty.
        assertTrue(names().isEmpty());
        click(R.id.image_view_close);
        // The file list is reached again through a permission answer before it loads, so the
        // latest request is granted again.
        answerPermission();
        waitForRow("Docs");
        assertNull(activity.findViewById(R.id.edit_text_search));
        click(R.id.image_view_search);
        idle();
        // The back key closes search the same way the close icon does.
        activity.onBackPressed();
        answerPermission();
        waitForRow("Docs");
        assertNull(activity.findViewById(R.id.edit_text_search));
    }

    @Test
    public void badgeShowsNinePlusAndClearsWhenTheDownloadFolderIsShown() throws Exception {
        // A count of 12 is stored before the launch so the badge is set from the start.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs_events", 0).edit()
                .putInt("shared_prefs_finished_files_badges", 12).commit();
        start();
        // Counts above nine show as "9+".
        assertEquals("9+", screenText(R.id.notifications_badge));
        // The test makes no folder of this name, so it is listed through the activity's own
        // start-up.
        open("VideoDownloaderPro");
        waitFor(() -> activity.findViewById(R.id.notifications_badge) == null);
        // Showing that folder removes the badge view and stores 0; the default -1 would fail if
        // the key were dropped instead.
        assertEquals(0, activity.getSharedPreferences("shared_prefs_events", 0).getInt("shared_prefs_finished_files_badges", -1));
    }

    @Test
    public void deniedStoragePermissionShowsToastAndNoList() {
        // The activity is launched directly because start would grant the permission.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Permission denied to read your external storage", ShadowToast.getTextOfLatestToast());
        // With the permission denied no file list view exists at all.
        assertNull(list());
    }

    /** The player was started with the files of one type and the position of the tapped one among them. */
    private void assertPlays(Intent intent, String playing, String... files) {
        // The player is chosen by class name on the intent's component.
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        List<String> listed = new ArrayList<>();
        for (FileManagerItem item : intent.<FileManagerItem>getParcelableArrayListExtra("files")) {
            listed.add(item.getName());
        }
        // The names are compared as sets, so the order sent does not matter, but duplicates and
        // extra files do.
        assertEquals(new HashSet<>(Arrays.asList(files)), new HashSet<>(listed));
        // The position indexes the list in the order sent; a missing extra gives -1 and the get
        // throws.
        assertEquals(playing, listed.get(intent.getIntExtra("videoPosition", -1)));
    }

    // ---- helpers ----

    private File root() {
        // Every path in these tests is relative to this directory.
        return Environment.getExternalStorageDirectory();
    }

    private void make(String path) throws Exception {
        File file = new File(root(), path);
        // Parent folders are made first so nested paths like "Docs/Sub/deep.txt" can be written.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(path);
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The launch asks for storage access, and the list loads only after it is granted.
        answerPermission();
        // The wait also needs the "directory_map" preference to be longer than two characters,
        // which the default empty string never is.
        waitFor(() -> !names().isEmpty() && activity.getSharedPreferences("shared_prefs_events", 0)
                .getString("directory_map", "").length() > 2);
    }

    private void answerPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission is granted on the shadow application first, so later permission checks
        // pass too.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and zero is PERMISSION_GRANTED, so each requested
        // permission is reported granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    private void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds of idle plus a 50 ms sleep, about ten seconds of real time, letting
        // work off the main thread finish.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The failure message lists the rows on screen to show where the wait stuck.
        fail("timed out; screen shows " + names());
    }

    private String currentFolder() {
        TextView folder = activity.findViewById(R.id.text_view_current_folder);
        // Null when the title is missing or not visible, so comparing against a folder name fails
        // until it is shown.
        return folder == null || folder.getVisibility() != View.VISIBLE ? null : folder.getText().toString();
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform's default charset, which is enough for the ASCII that make
        // writes.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private List<String> found() {
        return texts(R.id.recycler_view_founded_files, R.id.text_view_name);
    }

    private View foundRow(String name) {
        return rowOf(R.id.recycler_view_founded_files, R.id.text_view_name, name);
    }

    private void foundMenu(String name, int itemId) {
        clickMenuItem(foundRow(name), itemId);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view_files);
    }

    /** The names of the file list's rows on the screen. */
    private List<String> names() {
        return texts(R.id.recycler_view_files, R.id.text_view_name);
    }

    private View row(String name) {
        return rowOf(R.id.recycler_view_files, R.id.text_view_name, name);
    }

    private List<String> pathElements() {
        return texts(R.id.recycler_view_directory_path_elements, R.id.text_view_path_element);
    }

    private void clickPathElement(String label) {
        rowOf(R.id.recycler_view_directory_path_elements, R.id.text_view_path_element, label)
                .findViewById(R.id.text_view_path_element).performClick();
    }

    /** The text of each shown row of a list (none if the list is not on the screen). */
    private List<String> texts(int listId, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        // A list that is not on screen gives an empty result rather than throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), textId));
        }
        return texts;
    }

    private View rowOf(int listId, int textId, String wanted) {
        RecyclerView list = activity.findViewById(listId);
        // Only attached children are searched, so a row scrolled away is not found; an absent list
        // throws here.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), textId).equals(wanted)) {
                return list.getChildAt(i);
            }
        }
        // The message lists the rows that were on screen.
        throw new AssertionError("no row " + wanted + " in " + texts(listId, textId));
    }

    private static String text(View view, int id) {
        // The view under the id must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void open(String name) {
        // Taps the row's click area, which opens a folder or file.
        row(name).findViewById(R.id.view_click_area_item).performClick();
    }

    private void menu(String name, int itemId) {
        clickMenuItem(row(name), itemId);
    }

    private void clickMenuItem(View row, int itemId) {
        // Tapping the menu area creates the popup, which Robolectric records as the latest one.
        row.findViewById(R.id.view_click_area_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's click listener is called directly, so the popup need not be drawn or tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // The looper runs so any dialog or mode the item starts is in place before the next step.
        idle();
    }

    /** Fills the dialog's field (if any) and taps its button. */
    private void answer(String tag, int field, String value, int button) {
        View dialog = dialog(tag);
        // With a null value the field id is ignored, which suits dialogs with no text field.
        if (value != null) {
            ((TextView) dialog.findViewById(field)).setText(value);
        }
        dialog.findViewById(button).performClick();
    }

    private int rowShown(String name, int id) {
        return row(name).findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String screenText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForRow(String name) {
        waitFor(() -> names().contains(name));
    }

    private View dialog(String tag) {
        // Running the looper first commits pending fragment transactions, so a dialog just shown
        // can be found by its tag.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, fragment);
        // requireView throws if the dialog fragment has no view yet.
        return fragment.requireView();
    }
}
