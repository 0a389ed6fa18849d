/*
 * Drives ImageSlidingActivity through its buttons, popup menu, dialogs and activity results under
 * Robolectric. The tests use real files under the emulated external storage and a registered
 * MediaProvider that holds their MediaStore rows. Helpers create media, open the slider on a list,
 * let background work and posted messages finish, and read the JSON lists that PreferenceHelper
 * keeps. The slider's bars and thumbnail strip are static fields, so each check reads them after
 * opening the activity under test. The last tests also cover ImageDetailActivity, SettingActivity
 * and StorageHelper.getAlbums directly.
 */
package apps.brand.iGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.Album;
import unnamed.MediaItem;
import unnamed.ParamHelper;
import unnamed.PreferenceHelper;
import unnamed.StorageHelper;

/**
 * Runs on Robolectric, so Android classes, the main looper and dialogs work in a plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSlidingActivityTest {

    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    Context app;
    File camera, trips;

    /**
     * Registers the MediaStore provider so the inserts in media() and the queries in
     * inMediaStore() and StorageHelper reach it. It then makes the two album folders the tests
     * write into.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        camera.mkdirs();
        trips.mkdirs();
    }

    /** Writes a photo (a real image) or a video in the folder and adds its MediaStore row. */
    MediaItem media(File folder, String name) throws Exception {
        File file = new File(folder, name);
        // The extension alone decides the kind. An .mp4 file is left empty, and any other name
        // gets a 4x4 PNG body, even when it ends in .jpg, so image decoding works.
        boolean video = name.endsWith(".mp4");
        if (video)
            new FileOutputStream(file).close();
        else
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues values = new ContentValues();
        // Only the file path is written to the row.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        app.getContentResolver().insert(video ? VIDEOS : IMAGES, values);
        MediaItem item = new MediaItem();
        item.setPath(file.getPath());
        item.setMediaType(video ? "1" : "0");
        item.setBucketName(folder.getName());
        // The item has path, type and album name only. Rotation stays 0 and the dates stay null
        // unless a test sets them.
        return item;
    }

    MediaItem media(String name) throws Exception {
        return media(camera, name);
    }

    ImageSlidingActivity open(int position, MediaItem... items) throws Exception {
        Intent intent = new Intent(app, ImageSlidingActivity.class);
        // The extras "arrylist" and "position" carry the list and the start index.
        intent.putExtra("arrylist", new ArrayList<MediaItem>(Arrays.asList(items)));
        intent.putExtra("position", position);
        ImageSlidingActivity activity = Robolectric.buildActivity(ImageSlidingActivity.class, intent).setup().get();
        // Waits until the thumbnail strip has its adapter, which happens after background loading.
        // Each round sleeps about 200 ms, so the wait gives up after roughly 20 seconds and the
        // test goes on regardless.
        for (int i = 0; i < 100 && ImageSlidingActivity.gallery.getAdapter() == null; i++)
            settle();
        return activity;
    }

    /** Lets background work (thumbnails, pages) and posted messages, such as an ad closing, land. */
    static void settle() throws InterruptedException {
        // Ten rounds, each a short sleep for background threads followed by running whatever they
        // posted to the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Menu openMenu(Activity activity) {
        // The settings button opens a PopupMenu, and the shadow hands back the latest one.
        activity.findViewById(R.id.lout_setting).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    static void menu(Activity activity, int id) {
        Menu menu = openMenu(activity);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the menu item, which works for hidden
        // items too.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
    }

    static void confirmDelete(Activity activity) throws InterruptedException {
        menu(activity, R.id.menu_delete);
        // Delete from the menu asks first. The positive button confirms, and settle lets the
        // removal and the page change finish.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static AlertDialog dialog() {
        // Always returns the most recently shown dialog, so once a nested dialog opens, callers
        // must keep their own reference to the outer one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    List<MediaItem> stored() {
        String json = PreferenceHelper.getImageList(app);
        // An unsaved list reads as "", which would not parse to a list, so it maps to an empty
        // one.
        return json.equals("") ? new ArrayList<MediaItem>()
                : new Gson().<List<MediaItem>>fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
    }

    void store(String path, int rotation) {
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setRotation(rotation);
        List<MediaItem> list = stored();
        list.add(item);
        // Rewrites the whole list with one more entry that holds only path and rotation.
        PreferenceHelper.saveImageList(app, new Gson().toJson(list));
    }

    MediaItem storedEntry(String path) {
        for (MediaItem item : stored())
            if (item.getPath().equals(path))
                return item;
        // Returns null when no entry has the path; with duplicates, the first match wins.
        return null;
    }

    boolean inMediaStore(Uri table, String path) {
        // Matches rows by the _data column, which holds the full file path.
        Cursor c = app.getContentResolver().query(table, null, "_data = ?", new String[]{path}, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    static Intent started(Activity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Share and wallpaper go through a chooser, with the real intent inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /** Chooses the album in the open chooser and presses OK. */
    static void chooseAlbum(AlertDialog chooser, String name) {
        ListView list = chooser.findViewById(R.id.listAlbum);
        // Clicks every row whose album has the name, then presses OK; with no match, nothing is
        // clicked before OK.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Album) list.getAdapter().getItem(i)).getName().equals(name))
                list.performItemClick(null, i, i);
        click(chooser, R.id.tvOkay);
    }

    static String markedAlbum(AlertDialog chooser) {
        ListView list = chooser.findViewById(R.id.listAlbum);
        String marked = null;
        // Builds fresh row views from the adapter and keeps the last checked name, or null when no
        // row is checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((CheckedTextView) list.getAdapter().getView(i, null, list)).isChecked())
                marked = ((Album) list.getAdapter().getItem(i)).getName();
        return marked;
    }

    @Test
    public void opensOnTheGivenItem() throws Exception {
        // Starting at index 2 of three puts the video c.mp4 in front, which hides rotate, and
        // selects the same thumbnail.
        ImageSlidingActivity activity = open(2, media("a.jpg"), media("b.jpg"), media("c.mp4"));
        assertEquals("c.mp4", title(activity));
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.lout_rotate).getVisibility());
        assertEquals(3, ImageSlidingActivity.gallery.getCount());
        assertEquals(2, ImageSlidingActivity.gallery.getSelectedItemPosition());
        // The banner ad starts loading when the slider opens.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void browseSetsTitleAndRotateAndTogglesTheBars() throws Exception {
        ImageSlidingActivity activity = open(0, media("a.jpg"), media("v.mp4"));
        activity.pager.setCurrentItem(1);
        assertEquals("v.mp4", title(activity));
        // Paging to the video hides rotate. Tapping thumbnail 0 pages back, and the photo shows
        // rotate again.
        assertEquals(View.GONE, activity.findViewById(R.id.lout_rotate).getVisibility());

        ImageSlidingActivity.gallery.performItemClick(null, 0, 0);
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("a.jpg", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lout_rotate).getVisibility());

        // The first page tap hides the top bar, bottom bar and strip together, and the second tap
        // shows them again.
        activity.pager.getChildAt(0).performClick();
        assertEquals(View.GONE, ImageSlidingActivity.rltop.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.rlbottom.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.gallery.getVisibility());
        activity.pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, ImageSlidingActivity.rltop.getVisibility());
        assertEquals(View.VISIBLE, ImageSlidingActivity.gallery.getVisibility());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        MediaItem video = media("v.mp4");
        ImageSlidingActivity activity = open(0, video);
        activity.findViewById(R.id.lout_share).performClick();
        Intent send = started(activity, Intent.ACTION_SEND);
        // A video is sent with the generic video type and a file URI to the item.
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(video.getPath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rotateWaitsForTheAdThenTurnsAQuarterTurnAndStoresIt() throws Exception {
        MediaItem photo = media("a.jpg");
        ImageSlidingActivity activity = open(0, photo);
        View rotate = activity.findViewById(R.id.lout_rotate);
        // The first tap waits for the ad, so nothing turns until settle lets it land.
        rotate.performClick();
        assertEquals(0, activity.images.get(0).getRotation());
        settle();
        // The first pass checks the delayed 90 without tapping. Each later tap adds 90, wrapping
        // from 270 to 0.
        for (int expected : new int[]{90, 180, 270, 0}) {
            if (expected != 90)
                rotate.performClick();
            assertEquals(expected, activity.images.get(0).getRotation());
            assertEquals(expected, storedEntry(photo.getPath()).getRotation());
            assertEquals(expected, activity.pager.getChildAt(0).getRotation(), 0);
        }
        // Four turns update one stored entry instead of adding four.
        assertEquals(1, stored().size());
    }

    @Test
    public void deleteAsksThenRemovesAndShowsTheNeighbour() throws Exception {
        MediaItem a = media("a.jpg"), b = media("b.jpg"), c = media("c.jpg");
        // A stored rotation for b checks that deleting also drops its entry.
        store(b.getPath(), 90);
        ImageSlidingActivity activity = open(1, a, b, c);
        activity.findViewById(R.id.lout_delete).performClick();
        // The delete button's confirmation appears only after settle.
        settle();
        AlertDialog confirm = dialog();
        assertEquals("Do you want to Delete it?", shadowOf(confirm).getMessage().toString());
        // Cancelling leaves the file in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(new File(b.getPath()).exists());

        confirmDelete(activity);
        assertFalse(new File(b.getPath()).exists());
        assertFalse(inMediaStore(IMAGES, b.getPath()));
        assertEquals(null, storedEntry(b.getPath()));
        // The index stays 1 and now shows c, the item after the removed one.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("c.jpg", title(activity));

        confirmDelete(activity);
        // Removing the last item of two steps back to index 0, showing a.
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("a.jpg", title(activity));

        confirmDelete(activity);
        // Removing the only item finishes with RESULT_OK and an empty list under "data".
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0, ((List<?>) shadow.getResultIntent().getSerializableExtra("data")).size());
    }

    @Test
    public void moveMovesToTheChosenAlbumAndShowsTheNeighbour() throws Exception {
        // t.jpg gives MediaStore a row in Trips, which is what makes Trips an album.
        media(trips, "t.jpg");
        MediaItem a = media("a.jpg"), b = media("b.jpg"), c = media("c.jpg");
        store(a.getPath(), 90);
        ImageSlidingActivity activity = open(0, a, b, c);

        activity.findViewById(R.id.lout_move).performClick();
        // The chooser marks the current file's album, and pressing OK on it changes nothing.
        assertEquals("Camera", markedAlbum(dialog()));
        click(dialog(), R.id.tvOkay);
        assertEquals(3, activity.images.size());

        activity.findViewById(R.id.lout_move).performClick();
        AlertDialog chooser = dialog();
        chooseAlbum(chooser, "Trips");
        File moved = new File(trips, "a.jpg");
        assertTrue(moved.exists());
        assertFalse(new File(a.getPath()).exists());
        assertTrue(inMediaStore(IMAGES, moved.getPath()));
        assertFalse(inMediaStore(IMAGES, a.getPath()));
        // The stored rotation follows the file to its new path.
        assertEquals(90, storedEntry(moved.getPath()).getRotation());
        assertEquals("Photo/Video moved to Trips", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.images.size());
        assertEquals(0, activity.pager.getCurrentItem());
        // With a gone, index 0 now shows b.
        assertEquals("b.jpg", title(activity));

        activity.pager.setCurrentItem(1);
        activity.findViewById(R.id.lout_move).performClick();
        chooseAlbum(dialog(), "Trips");
        // Moving the last of two items, c, leaves only b at index 0.
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("b.jpg", title(activity));
    }

    @Test
    public void moveThatCannotWriteKeepsTheOriginal() throws Exception {
        File t = new File(media(trips, "t.jpg").getPath());
        MediaItem a = media("a.jpg"), v = media("v.mp4");
        ImageSlidingActivity activity = open(0, a, v);
        // Pass 0 tries the photo and pass 1 the video, each checked against its own MediaStore
        // table.
        for (int i = 0; i < 2; i++) {
            activity.pager.setCurrentItem(i);
            activity.findViewById(R.id.lout_move).performClick();
            // The chosen album's folder is gone when OK is pressed, so nothing can be written.
            t.delete();
            trips.delete();
            chooseAlbum(dialog(), "Trips");
            MediaItem item = i == 0 ? a : v;
            assertTrue(new File(item.getPath()).exists());
            assertTrue(inMediaStore(i == 0 ? IMAGES : VIDEOS, item.getPath()));
        }
        // Neither failed move removes an item from the slider.
        assertEquals(2, activity.images.size());
    }

    @Test
    public void copyKeepsTheSourceAndItsRotation() throws Exception {
        media(trips, "t.jpg");
        MediaItem a = media("a.jpg");
        ImageSlidingActivity activity = open(0, a, media("v.mp4"));
        File copy = new File(trips, "a.jpg");

        menu(activity, R.id.menu_copy);
        chooseAlbum(dialog(), "Trips");
        assertTrue(copy.exists());
        assertTrue(new File(a.getPath()).exists());
        assertEquals("Photo/Video copied to Trips", ShadowToast.getTextOfLatestToast());
        // A copy of an unrotated photo saves no image list at all.
        assertEquals("", PreferenceHelper.getImageList(app));

        // Once a quarter turn has landed, a second copy carries the rotation to the copy's stored
        // entry, and the source keeps its own.
        activity.findViewById(R.id.lout_rotate).performClick();
        settle();
        menu(activity, R.id.menu_copy);
        chooseAlbum(dialog(), "Trips");
        assertTrue(inMediaStore(IMAGES, copy.getPath()));
        assertEquals(90, storedEntry(copy.getPath()).getRotation());
        assertEquals(90, storedEntry(a.getPath()).getRotation());

        menu(activity, R.id.menu_copy);
        // Pressing OK on the preselected album, which is the photo's own, is refused with a toast.
        click(dialog(), R.id.tvOkay);
        assertEquals("Photo/Video already exists to Camera", ShadowToast.getTextOfLatestToast());

        activity.pager.setCurrentItem(1);
        menu(activity, R.id.menu_copy);
        chooseAlbum(dialog(), "Trips");
        assertTrue(new File(trips, "v.mp4").exists());
        // Copying a video leaves the video list unsaved.
        assertEquals("", PreferenceHelper.getVideoList(app));
    }

    @Test
    public void newAlbumIsMadeListedAndMarked() throws Exception {
        ImageSlidingActivity activity = open(0, media("a.jpg"));
        activity.findViewById(R.id.lout_move).performClick();
        AlertDialog chooser = dialog();
        File pictures = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures");

        click(chooser, R.id.tvAddAlbum);
        // Saving with an empty name makes no folder.
        click(dialog(), R.id.tvSave);
        assertFalse(pictures.exists());

        click(chooser, R.id.tvAddAlbum);
        AlertDialog add = dialog();
        // The storage spinner starts on internal storage, and new albums go under
        // PhotoGallery/Pictures there.
        assertEquals("Internal Storage", ((android.widget.Spinner) add.findViewById(R.id.storage)).getSelectedItem());
        ((EditText) add.findViewById(R.id.etAlbumName)).setText("Holiday");
        click(add, R.id.tvSave);
        assertTrue(new File(pictures, "Holiday").isDirectory());
        // The new album is listed and checked in the still-open chooser, so OK moves the photo
        // into it.
        assertEquals("Holiday", markedAlbum(chooser));

        click(chooser, R.id.tvOkay);
        assertTrue(new File(pictures, "Holiday/a.jpg").exists());
        assertEquals("Photo/Video moved to Holiday", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameKeepsTheExtensionAndRenamesEverywhere() throws Exception {
        MediaItem a = media("trip.day.jpg");
        String before = a.getPath();
        ImageSlidingActivity activity = open(0, a);
        menu(activity, R.id.menu_rename);
        EditText name = dialog().findViewById(R.id.etPhotoName);
        // Only the last extension is cut for editing, and it is put back on save, so "sea" becomes
        // sea.jpg.
        assertEquals("trip.day", name.getText().toString());
        name.setText("sea");
        click(dialog(), R.id.tvSave);
        File sea = new File(camera, "sea.jpg");
        assertTrue(sea.exists());
        assertFalse(new File(before).exists());
        assertTrue(inMediaStore(IMAGES, sea.getPath()));
        assertFalse(inMediaStore(IMAGES, before));
        assertEquals("sea.jpg", title(activity));
        assertEquals(sea.getPath(), activity.images.get(0).getPath());
        assertEquals("File suceesfully renamed", ShadowToast.getTextOfLatestToast());

        // A landed rotation gives the file a stored entry, and the second rename moves that entry,
        // with its 90, from sea.jpg to sky.jpg.
        activity.findViewById(R.id.lout_rotate).performClick();
        settle();
        menu(activity, R.id.menu_rename);
        ((EditText) dialog().findViewById(R.id.etPhotoName)).setText("sky");
        click(dialog(), R.id.tvSave);
        assertEquals(null, storedEntry(sea.getPath()));
        assertEquals(90, storedEntry(new File(camera, "sky.jpg").getPath()).getRotation());
    }

    @Test
    public void renameThatFailsLeavesTheItem() throws Exception {
        MediaItem a = media("a.jpg");
        ImageSlidingActivity activity = open(0, a);
        menu(activity, R.id.menu_rename);
        ((EditText) dialog().findViewById(R.id.etPhotoName)).setText("no/such");
        click(dialog(), R.id.tvSave);
        assertEquals("Failed to rename file", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getPath(), activity.images.get(0).getPath());
        assertTrue(new File(a.getPath()).exists());
        assertEquals("a.jpg", title(activity));
    }

    @Test
    public void detailsHideTheBarsUntilTheyReturn() throws Exception {
        MediaItem a = media("a.jpg");
        // This millisecond value is above 100000000000, so ImageDetailActivity formats it without
        // scaling.
        a.setDateTaken("1700000000000");
        ImageSlidingActivity activity = open(0, a);
        menu(activity, R.id.menu_details);
        // Opening details hides the bars before the result comes back.
        assertEquals(View.GONE, ImageSlidingActivity.rltop.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.gallery.getVisibility());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, request).setup().get();
        String text = ((TextView) details.findViewById(R.id.tvDetails)).getText().toString();
        assertTrue(text, text.contains("Path: " + a.getPath()) && text.contains("Rotation: 0")
                && text.contains("Type: Photo")
                && text.contains("Date taken: " + DateFormat.getDateFormat(details).format(new Date(1700000000000L))));
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Delivering RESULT_OK for the details request brings all three bars back.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, ImageSlidingActivity.rltop.getVisibility());
        assertEquals(View.VISIBLE, ImageSlidingActivity.rlbottom.getVisibility());
        assertEquals(View.VISIBLE, ImageSlidingActivity.gallery.getVisibility());
    }

    @Test
    public void slideshowStepsEachIntervalAndStopsAtTheLast() throws Exception {
        // Sets a two-second interval under the same key that SettingActivity saves under.
        ParamHelper.setInt(app, "param_valid_slideshow_interval", 2);
        ImageSlidingActivity activity = open(0, media("a.jpg"), media("b.jpg"), media("c.jpg"));
        menu(activity, R.id.menu_startslideshow);
        assertEquals("Stop slideshow", openMenu(activity).findItem(R.id.menu_startslideshow).getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds bring the first step and two more bring the second, reaching the last item.
        assertEquals(1, activity.pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, activity.pager.getCurrentItem());

        activity.pager.setCurrentItem(0);
        // Once the last item is reached, the show has ended. Ten seconds from index 0 move
        // nothing, and the menu offers to start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Start slideshow", openMenu(activity).findItem(R.id.menu_startslideshow).getTitle());
    }

    @Test
    public void stopSlideshowStopsIt() throws Exception {
        ImageSlidingActivity activity = open(0, media("a.jpg"), media("b.jpg"));
        menu(activity, R.id.menu_startslideshow);
        // Choosing the item a second time stops the show before any step.
        menu(activity, R.id.menu_startslideshow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, activity.pager.getCurrentItem());
    }

    @Test
    public void editSavesTheEditorsResult() throws Exception {
        MediaItem a = media("a.jpg");
        ImageSlidingActivity activity = open(0, a);
        menu(activity, R.id.menu_edit);
        // Edit is started for a result through a chooser that wraps ACTION_EDIT on the file URI.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.fromFile(new File(a.getPath())), edit.getData());

        // A result pointing back at the file itself is saved as a new PNG beside it, named
        // a_….png. That PNG becomes the current item and gets a MediaStore row.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(edit.getData()));
        File png = new File(activity.images.get(0).getPath());
        assertTrue(png.getName(), png.getName().startsWith("a_") && png.getName().endsWith(".png"));
        assertTrue(png.exists() && png.getParentFile().equals(camera));
        assertTrue(inMediaStore(IMAGES, png.getPath()));

        store(a.getPath(), 0);
        MediaItem edited = media("edited.jpg");
        Cursor row = app.getContentResolver().query(IMAGES, new String[]{"_id"}, "_data = ?", new String[]{edited.getPath()}, null);
        row.moveToFirst();
        // A result given as a MediaStore content URI switches the item to that row's file, which
        // then has a stored entry.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(IMAGES, row.getString(0))));
        assertEquals(edited.getPath(), activity.images.get(0).getPath());
        assertTrue(storedEntry(edited.getPath()) != null);
    }

    @Test
    public void cropSavesTheReturnedBitmapBesideThePhoto() throws Exception {
        // The second photo's name leaves no room for the saved copy's "_<millis>.png".
        ImageSlidingActivity activity = open(0, media("a.jpg"), media(new String(new char[240]).replace('\0', 'x') + ".jpg"));
        // Both photos get a crop result carrying a 4x4 bitmap.
        for (int i = 0; i < 2; i++) {
            activity.pager.setCurrentItem(i);
            menu(activity, R.id.menu_crop);
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());

            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
        String[] pngs = camera.list((d, n) -> n.endsWith(".png"));
        assertEquals(1, pngs.length);
        assertTrue(inMediaStore(IMAGES, new File(camera, pngs[0]).getPath()));
        // Three rows: the two photos and the one PNG that could be saved.
        assertEquals(3, app.getContentResolver().query(IMAGES, null, null, null, null).getCount());

        // With activity checking on, the crop intent finds no handler, and the toast appears
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(activity, R.id.menu_crop);
        assertEquals("Whoops - your device doesn't support the crop action!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperOffersThePhoto() throws Exception {
        MediaItem a = media("a.jpg");
        ImageSlidingActivity activity = open(0, a);
        menu(activity, R.id.menu_setwallpaper);
        Intent attach = started(activity, Intent.ACTION_ATTACH_DATA);
        // Wallpaper uses ATTACH_DATA typed image/jpg on the file URI.
        assertEquals("image/jpg", attach.getType());
        assertEquals(Uri.fromFile(new File(a.getPath())), attach.getData());
    }

    @Test
    public void settingsSaveTheSlideshowInterval() throws Exception {
        ImageSlidingActivity activity = open(0, media("a.jpg"));
        menu(activity, R.id.menu_setting);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), request.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        ((EditText) settings.findViewById(R.id.etInterval)).setText("7");
        // Entering 7 and saving stores the value and closes Settings.
        settings.findViewById(R.id.tvSave).performClick();
        assertEquals(7, ParamHelper.getInt(app, "param_valid_slideshow_interval"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backReturnsTheListAfterTheAd() throws Exception {
        ImageSlidingActivity activity = open(0, media("a.jpg"));
        activity.findViewById(R.id.back).performClick();
        // The back button waits for the ad. Only after settle does it finish, with the one-item
        // list under "data".
        assertFalse(activity.isFinishing());
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, ((List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("data")).size());

        ImageSlidingActivity other = open(0, media("b.jpg"));
        // The system back key finishes at once with RESULT_OK.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void videoMenuHidesPhotoActions() throws Exception {
        ImageSlidingActivity activity = open(0, media("a.jpg"), media("v.mp4"));
        assertTrue(openMenu(activity).findItem(R.id.menu_edit).isVisible());
        activity.pager.setCurrentItem(1);
        Menu menu = openMenu(activity);
        // On a video, the photo-only items are hidden while rename stays.
        for (int id : new int[]{R.id.menu_edit, R.id.menu_crop, R.id.menu_setwallpaper, R.id.menu_startslideshow})
            assertFalse(menu.findItem(id).isVisible());
        assertTrue(menu.findItem(R.id.menu_rename).isVisible());
    }

    @Test
    public void albumsAreMediaFoldersAndEmptyAlbumFolders() throws Exception {
        MediaItem a = media("a.jpg");
        media(trips, "v.mp4");
        File root = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures");
        new File(root, "Empty").mkdirs();
        new File(root, "Full").mkdirs();
        new File(root, "Full/note.txt").createNewFile();
        // Saving the root makes its direct empty subfolders into albums, and Full is skipped
        // because it holds a file.
        PreferenceHelper.saveStorageList(app, new Gson().toJson(Arrays.asList(root.getPath())));

        List<Album> albums = new StorageHelper().getAlbums(app);
        assertEquals(3, albums.size());
        // Images are queried before videos, so Camera comes first with a.jpg as its path. Trips,
        // found through the video, comes second, and the empty folder comes last with itself as
        // its path.
        assertEquals("Camera", albums.get(0).getName());
        assertEquals(a.getPath(), albums.get(0).getPath());
        assertEquals("Trips", albums.get(1).getName());
        assertEquals("Empty", albums.get(2).getName());
        assertEquals(new File(root, "Empty").getPath(), albums.get(2).getPath());
    }
}
