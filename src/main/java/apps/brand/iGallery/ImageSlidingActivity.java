/*
 * Shows a list of media items, passed in the launching intent, in a full-screen pager with a
 * thumbnail strip. From there the user can share, rotate, rename, delete, copy, move, crop, edit,
 * inspect or slideshow the item on screen. Most actions index the shared images list with
 * pager.getCurrentItem(), and file changes are mirrored in three places: the file system,
 * MediaStore rows keyed by the DATA path, and image and video lists kept as Gson JSON through
 * PreferenceHelper. When an action removes the current item, the pager moves to a neighbouring
 * item, or the activity finishes when the list is empty; back navigation returns the same list as
 * the result. Delete, rotate and back first show an interstitial ad when one has loaded, and act
 * once it closes.
 */
package apps.brand.iGallery;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Album;
import unnamed.AlbumListAdapter;
import unnamed.BaseActivity;
import unnamed.ImagePagerAdapter;
import unnamed.MediaItem;
import unnamed.ParamHelper;
import unnamed.PreferenceHelper;
import unnamed.PrivacyDialog;
import unnamed.StorageHelper;

/**
 * The inner listener, adapter and task classes read and write this activity's fields directly, so
 * the pager, dialogs and callbacks share one mutable state.
 */
public class ImageSlidingActivity extends BaseActivity {

    /**
     * Thumbnail strip. It is hidden together with the toolbar and bottom bar when the details
     * screen opens, and shown again only when that screen returns RESULT_OK for request 11.
     */
    public static Gallery gallery;
    GalleryAdapter adapter;
    public static LinearLayout rlbottom;
    public static RelativeLayout rltop;
    ViewPager pager;
    ImagePagerAdapter pageadapter;
    public static ImageView ivBack;
    /**
     * Bottom-bar buttons. rotate_lout is visible only while the current page's media type is "0".
     */
    LinearLayout share_lout, rotate_lout, delete_lout, lout_move;
    TextView option_lout;
    /**
     * Items behind the pager, the thumbnail adapter and most actions, indexed by pager position.
     * Deletes and moves remove entries, renames and edits replace paths, and the list goes back to
     * the caller as the "data" extra when the activity finishes.
     */
    ArrayList<MediaItem> images;
    final int MENU_DELETE = 1;
    private AdView adView;
    private InterstitialAd interstitialad;
    /**
     * Rotation in degrees of the page on screen. setTitle reloads it from the item on each page
     * change, and rotateImage advances it through 0, 90, 180 and 270. The details screen receives
     * this value.
     */
    int rotation;
    /**
     * True from the moment a slideshow starts until it is stopped from the menu or reaches the
     * last item. It also decides the menu entry's title.
     */
    boolean slideshowRunning = false;

    /**
     * A new handler is created on each startSlideshow. The stop branch calls
     * removeCallbacksAndMessages(null) on it, and that branch runs only while slideshowRunning is
     * true, which is set just before the handler is created.
     */
    Handler slideshowHandler;
    AlbumListAdapter albumAdapter;
    /**
     * Album list for the move/copy dialog, loaded from StorageHelper and reloaded after a new
     * album is created.
     */
    ArrayList<Album> albums;
    ListView albumList;
    /**
     * Album name shown in the copy and move toasts. It starts as the item's album name, then
     * follows the user's pick or a newly created album.
     */
    String selectedAlbum;
    /**
     * targetFolder is the folder that a copy or move writes into. MoveCopyClickListener builds
     * destinationPath from it plus the source file name.
     */
    String targetFolder, destinationPath;
    /**
     * Set to false by the menu's copy entry and to true by the move button before the dialog
     * opens. The dialog's OK listener keeps its own final copy of the value.
     */
    boolean moveMode = false;
    /**
     * Start index from the "position" extra, default 0. LoadGalleryTask also uses it to select the
     * matching thumbnail.
     */
    int startPosition;

    /**
     * Gson needs a TypeToken subclass to keep the List<MediaItem> element type at run time.
     * listType parses both the stored image list and the stored video list.
     */
    Gson gson = new Gson();
    Type listType = new ImageListToken().getType();

    /**
     * Scratch list shared by deleteImage and RenameClickListener. Each reloads it from preferences
     * before using it, so no value carries over between calls.
     */
    ArrayList<MediaItem> storedImages = null;

    TextView rltitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws. The
        // fullscreen flag hides the status bar while viewing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagesliding);

        // The interstitial is requested only here. The delete, rotate and back listeners show it
        // only if it has loaded by the time they are tapped.
        loadInterstitialAd();

        // Banner ad with a default request, independent of the interstitial.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);

        Log.i("Imagesliding==>", "oncreate-- ");

        initViews();
    }

    /**
     * Binds the pager to the intent's list and wires the thumbnail strip so that tapping a
     * thumbnail jumps the pager to the same index. The list must be non-empty and the position
     * must lie inside it, because images.get(startPosition) runs before any check.
     */
    public void initViews() {

        gallery = (Gallery) findViewById(R.id.gallery1);

        startPosition = getIntent().getIntExtra("position", 0);
        Log.i("Imagesliding==>", "position-- " + startPosition);
        ivBack = (ImageView) findViewById(R.id.back);

        rltop = (RelativeLayout) findViewById(R.id.toolbar);
        rlbottom = (LinearLayout) findViewById(R.id.loutBottom);

        share_lout = (LinearLayout) findViewById(R.id.lout_share);
        rotate_lout = (LinearLayout) findViewById(R.id.lout_rotate);
        lout_move = (LinearLayout) findViewById(R.id.lout_move);
        delete_lout = (LinearLayout) findViewById(R.id.lout_delete);
        option_lout = (TextView) findViewById(R.id.lout_setting);
        rltitle = (TextView) findViewById(R.id.title);

        // Unchecked cast: the extra must be an ArrayList<MediaItem>. This list is handed to
        // ImagePagerAdapter, and later code changes it and then calls pager.setAdapter so the
        // pager redraws.
        images = (ArrayList<MediaItem>) getIntent().getSerializableExtra("arrylist");
        pager = (ViewPager) findViewById(R.id.pager);
        pageadapter = new ImagePagerAdapter(ImageSlidingActivity.this, images);

        pager.setAdapter(pageadapter);
        // The start page's title, rotation and rotate button are set here directly rather than
        // left to the page listener.
        pager.setCurrentItem(startPosition);

        setTitle(startPosition);

        // registerImage and addImageToAlbum give images media type "0", and the video helpers give
        // "1". Only images get the rotate button.
        if (images.get(startPosition).getMediaType().equals("0"))
            rotate_lout.setVisibility(View.VISIBLE);
        else
            rotate_lout.setVisibility(View.GONE);

        // The listener keeps the title, cached rotation and rotate button in step with every page
        // the user reaches.
        pager.setOnPageChangeListener(new PageChangeListener());

        setClickListeners();

        // Two pixels of space between the 200 by 200 thumbnails made in GalleryAdapter.
        gallery.setSpacing(2);

        // The task creates the adapter off the UI thread and attaches it in onPostExecute. The
        // click listener below can be set first because it only touches pager.
        new LoadGalleryTask().execute();
        gallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A thumbnail's position equals the pager index because both views read the same
                // images list.
                pager.setCurrentItem(position);
                Log.i("===>", "" + position);
            }
        });
    }

    /**
     * Loads the interstitial whose unit id comes from the inst_placement string resource. Until
     * loading finishes, isLoaded() is false and the listeners skip the ad.
     */
    private void loadInterstitialAd() {
        interstitialad = new InterstitialAd(ImageSlidingActivity.this);
        interstitialad.setAdUnitId(getString(R.string.inst_placement));

        AdRequest req = new AdRequest.Builder().build();
        interstitialad.loadAd(req);
    }

    /**
     * Must run after initViews has found the views, since every listener is set on a field
     * assigned there.
     */
    public void setClickListeners() {
        ivBack.setOnClickListener(new BackClickListener());

        share_lout.setOnClickListener(new ShareClickListener());

        rotate_lout.setOnClickListener(new RotateClickListener());

        lout_move.setOnClickListener(new MoveClickListener());

        delete_lout.setOnClickListener(new DeleteClickListener());

        option_lout.setOnClickListener(new PopupMenuClickListener());
    }

    /**
     * Overrides the framework's setTitle(int), whose argument is normally a string resource id;
     * here it is a pager position. It reloads the cached rotation for that item and shows the
     * file's last path segment in the toolbar.
     */
    @Override
    public void setTitle(int pos) {
        rotation = images.get(pos).getRotation();
        rltitle.setText(new File(images.get(pos).getPath()).getName());
    }

    private void shareImage(String path, int pos) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        if (images.get(pos).getMediaType().equals("0"))
            intent.setType("image/*");
        else
            intent.setType("video/*");

        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(intent, "Share Image!"));
    }

    /**
     * Turns the item 90 degrees from the given value, records the new rotation in the stored image
     * list by path, and redraws the pager. For example, 90 gives 180 and 270 wraps to 0. A value
     * outside 0, 90, 180 and 270 leaves rotation unchanged, so that same value is stored again.
     */
    public void rotateImage(int rotate, int pos) {
        switch (rotate) {
            case 270:
                rotation = 0;
                break;
            case 0:
                rotation = 90;
                break;
            case 90:
                rotation = 180;
                break;
            case 180:
                rotation = 270;
                break;
        }

        // RotationListToken and ImageListToken both describe List<MediaItem>, so either one parses
        // this JSON.
        Type rotationListType = new RotationListToken().getType();
        ArrayList<MediaItem> arrList = null;
        // An empty stored string starts a new list instead of being parsed.
        if (PreferenceHelper.getImageList(getApplicationContext()).equals("")) {
            arrList = new ArrayList<MediaItem>();
        } else {
            String json = PreferenceHelper.getImageList(getApplicationContext());
            arrList = gson.fromJson(json, rotationListType);
        }
        // The probe carries only the path. contains and indexOf compare it with stored items
        // through MediaItem.equals.
        MediaItem img = new MediaItem();
        img.setPath(images.get(pos).getPath());

        // A path not yet listed is added with just its path and rotation. A listed path has only
        // its rotation updated in place, so its other stored fields stay.
        if (!arrList.contains(img)) {
            img.setRotation(rotation);
            arrList.add(img);

        } else {
            if (arrList.indexOf(img) != -1)
                arrList.get(arrList.indexOf(img)).setRotation(rotation);

        }

        // The whole list is written back as JSON and replaces the earlier value.
        PreferenceHelper.saveImageList(getApplicationContext(), gson.toJson(arrList));

        Log.i("rotation==>", "" + rotation);
        // The in-memory item is updated as well, and the adapter is reset so the page redraws with
        // the new rotation. setCurrentItem(pos) then keeps the user on the same page.
        images.get(pager.getCurrentItem()).setRotation(rotation);
        pager.setAdapter(pageadapter);
        pager.setCurrentItem(pos);

    }

    /**
     * Removes an item from everywhere it is tracked: the stored list for its media type, the
     * MediaStore row whose DATA equals the path, the file itself and the in-memory list. It then
     * picks the page to show. The delete confirmation calls it with the current item's path and
     * index.
     */
    public void deleteImage(String path, int pos) {
        // Delete image
        File file = new File(path);
        // The media type picks the stored list and the MediaStore table. Any type other than "0"
        // takes the video branch.
        if (images.get(pos).getMediaType().equals("0")) {

            if (PreferenceHelper.getImageList(getApplicationContext()).equals("")) {
                storedImages = new ArrayList<MediaItem>();
            } else {
                String json = PreferenceHelper.getImageList(getApplicationContext());
                storedImages = gson.fromJson(json, listType);
            }

            // The row is matched on the DATA column, the absolute file path, through a bound
            // argument.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?",
                    new String[]{file.getPath()});
            MediaItem img = new MediaItem();
            img.setPath(path);
            // The stored list is written back only when the path was found in it.
            if (storedImages.contains(img)) {
                if (storedImages.indexOf(img) != -1)
                    storedImages.remove(
                            storedImages.indexOf(img));
                PreferenceHelper
                        .saveImageList(
                                getApplicationContext(),
                                gson.toJson(storedImages));
            }
        } else {


            if (PreferenceHelper.getVideoList(getApplicationContext()).equals(""))
                storedImages = new ArrayList<MediaItem>();
            else {
                String videojson = PreferenceHelper.getVideoList(getApplicationContext());
                storedImages = gson.fromJson(videojson, listType);
            }
            // Delete the corresponding media store entry so it doesn't get recreated.
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.VideoColumns.DATA + "=?", new String[]{file.getPath()});
            MediaItem img = new MediaItem();
            img.setPath(path);
            if (storedImages.contains(img)) {
                if (storedImages.indexOf(img) != -1)
                    storedImages.remove(
                            storedImages.indexOf(img));
                PreferenceHelper
                        .saveVideoList(
                                getApplicationContext(),
                                gson.toJson(storedImages));
            }

        }

        // The in-memory removal and page change below happen whatever File.delete returns.
        file.delete();

        notifyMediaScanner();

        // Removing from images shifts later items down by one, which the page choice below relies
        // on.
        images.remove(pos);
        // Page choice, traced with 5 items. Deleting index 4 leaves 4 items with pos equal to
        // size, so index 3 (the new last item) shows. Deleting index 2 shows index 2, which now
        // holds the former index 3. Deleting the only item leaves 0, and the activity finishes and
        // returns the empty list.
        if (images.size() > 0 && pos == images.size()) {
            pager.setAdapter(pageadapter);
            pager.setCurrentItem(pos - 1);
            rltitle.setText(images.get(pos - 1).getName());
        } else if (images.size() > 0
                && pos != images.size()) {
            pager.setAdapter(pageadapter);
            pager.setCurrentItem(pos);
            rltitle.setText(images.get(pos).getName());
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", images);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        // The toast also appears when the branch above has just called finish().
        Toast.makeText(getApplicationContext(), "photo/video deleted", Toast.LENGTH_SHORT)
                .show();

    }

    /**
     * Runs after deletes, moves, renames, copies and saved bitmaps. It always targets the whole
     * external storage root, not the single changed file.
     */
    public void notifyMediaScanner() {
        // Ask the media scanner to rescan the external storage so that
        // changes are immediately available to the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * The first run comes after one interval and shows start itself, so the current page stays up
     * for two intervals before the first advance. The preference is read as seconds: a stored 3
     * gives a 3000 ms delay.
     */
    public void startSlideshow(final int start) {
        slideshowHandler = new Handler();

        slideshowHandler.postDelayed(new SlideshowRunnable(start), ParamHelper.getInt(getApplicationContext(), "param_valid_slideshow_interval") * 1000);
    }

    /**
     * Shows currentPosition, then either stops on the last index or advances and schedules itself
     * again. Traced with 5 items started at 2: the runs show 2, 3 and 4, and the run at 4 ends the
     * slideshow.
     */
    class SlideshowRunnable implements Runnable {

        /**
         * Shadows the activity's startPosition field. It holds the slideshow's own first index.
         */
        final int startPosition;
        int currentPosition;

        SlideshowRunnable(int startPos) {

            startPosition = startPos;
            currentPosition = startPosition;
        }

        @Override
        public void run() {
            // images.size() is read on every run, so the stopping point follows any change made to
            // the list during the slideshow.
            pager.setCurrentItem(currentPosition);
            // On the last item the flag is cleared, pending callbacks are removed and no further
            // run is scheduled.
            if (currentPosition == images.size() - 1) {
                slideshowRunning = false;
                slideshowHandler.removeCallbacksAndMessages(null);
                return;
            } else
                currentPosition++;

            // The interval is read again on each step, so a changed preference applies from the
            // next step.
            slideshowHandler.postDelayed(this, ParamHelper.getInt(getApplicationContext(), "param_valid_slideshow_interval") * 1000);
        }
    }

    /**
     * Builds the overflow menu for the item at pos. The click handler reads pager.getCurrentItem()
     * again rather than using pos.
     */
    private void showPopupMenu(View v, int pos) {

        // create popup menu
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget), v);

        popupMenu.getMenuInflater().inflate(R.menu.menu_popup,
                popupMenu.getMenu());

        // The title mirrors the running state, so one entry both starts and stops the slideshow.
        if (slideshowRunning)
            popupMenu.getMenu().findItem(R.id.menu_startslideshow)
                    .setTitle("Stop slideshow");
        else
            popupMenu.getMenu().findItem(R.id.menu_startslideshow)
                    .setTitle("Start slideshow");

        // Which items are hidden depends on the media type of the page now showing (pos). Type
        // "1" hides the image-only actions.
        if (images.get(pos).getMediaType().equals("1")) {
            popupMenu.getMenu().findItem(R.id.menu_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_crop).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_setwallpaper)
                    .setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_startslideshow)
                    .setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    // Starting passes the current page as the first slideshow index. Stopping
                    // removes every pending run from the handler, so the next start begins fresh.
                    case R.id.menu_startslideshow:
                        if (!slideshowRunning) {
                            item.setTitle("Stop slideshow");
                            slideshowRunning = true;
                            startSlideshow(pager.getCurrentItem());
                        } else {
                            item.setTitle("Start slideshow");
                            slideshowRunning = false;
                            slideshowHandler.removeCallbacksAndMessages(null);
                        }
                        return true;

                    // The bars and strip stay hidden while the details screen is open.
                    // onActivityResult shows them again for request 11, but only on RESULT_OK.
                    case R.id.menu_details:
                        rltop.setVisibility(View.GONE);
                        rlbottom.setVisibility(View.GONE);
                        gallery.setVisibility(View.GONE);
                        Intent i = new Intent(
                                ImageSlidingActivity.this,
                                ImageDetailActivity.class);

                        i.putExtra("imagepath", images.get(pager.getCurrentItem()).getPath()
                                + "");
                        // The cached rotation of the current page, last refreshed by setTitle or
                        // rotateImage.
                        i.putExtra("rotate", rotation);
                        i.putExtra("createdate", images.get(pager.getCurrentItem()).getCreateDate());
                        i.putExtra("addeddate", images.get(pager.getCurrentItem()).getAddedDate());
                        i.putExtra("albumtype", images.get(pager.getCurrentItem()).getMediaType() + "");
                        i.putExtra("resolution", images.get(pager.getCurrentItem()).getResolution() + "");
                        startActivityForResult(i, 11);
                        return true;

                    // The extension is everything after the last dot in the full path:
                    // "/sdcard/DCIM/a.b.jpg" gives "jpg". The dialog later rebuilds the name as
                    // the typed text, a dot and this extension.
                    case R.id.menu_rename:
                        File f = new File(images.get(pager.getCurrentItem()).getPath());
                        showRenameDialog(f.getParent(), f.getName(),
                                images.get(pager.getCurrentItem()).getPath()
                                        .substring(images.get(pager.getCurrentItem()).getPath()
                                                .lastIndexOf(".") + 1), pager.getCurrentItem());
                        return true;

                    case R.id.menu_edit:
                        editImage(images.get(pager.getCurrentItem()).getPath());
                        return true;

                    // moveMode false makes the dialog's OK button copy instead of move.
                    case R.id.menu_copy:
                        moveMode = false;
                        showMoveCopyDialog(images.get(pager.getCurrentItem()).getAlbumName(), images.get(pager.getCurrentItem()).getPath(), moveMode, pager.getCurrentItem());
                        return true;

                    // The crop result comes back under request code 1, which onActivityResult
                    // handles.
                    case R.id.menu_crop:
                        cropImage(Uri.parse("file://"
                                + images.get(pager.getCurrentItem()).getPath()));

                        return true;
                    case R.id.menu_setwallpaper:
                        setAsWallpaper(images.get(pager.getCurrentItem()).getPath());
                        return true;
                    // Request 50 has no branch in onActivityResult, so the settings screen's
                    // result is ignored.
                    case R.id.menu_setting:

                        startActivityForResult(new Intent(ImageSlidingActivity.this, SettingActivity.class), 50);

                        return true;

                    // The menu's delete goes straight to confirmation, without the interstitial
                    // that the bottom-bar delete may show.
                    case R.id.menu_delete:
                        showDeleteConfirm();
                        return true;
                }
                // Returning false leaves any unmatched item to other handlers.
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Hands the file to an app that handles the com.android.camera.action.CROP action. With
     * return-data true, the result may come back as a bitmap extra, which onActivityResult saves
     * as a new PNG for request 1.
     */
    private void cropImage(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 0);
            cropIntent.putExtra("aspectY", 0);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 200);
            // Asks the crop app for a 200 by 150 pixel output.
            cropIntent.putExtra("outputY", 150);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 1);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            // startActivityForResult throws ActivityNotFoundException when no app handles the
            // action, and this toast reports that.
            Toast toast = Toast.makeText(ImageSlidingActivity.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Opens an editor chooser for the file with read permission granted. The result arrives under
     * request 500, where the returned path decides whether a new PNG is saved or the item's path
     * is replaced.
     */
    public void editImage(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, null), 500);
    }

    /**
     * Shows a dialog with the name prefilled without its extension. RenameClickListener does the
     * rename using the same parent, name, extension and position.
     */
    public void showRenameDialog(final String parent, String file, String ext, final int pos) {
        Log.e("parent path", "" + parent);
        Log.e("filename", "" + file);
        Log.e("extension", "" + ext);
        LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
        View subView = inflater.inflate(R.layout.dialog_lout_rename, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageSlidingActivity.this);
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();

        TextView tvCancel = (TextView) subView.findViewById(R.id.tvCancel);
        TextView rename = (TextView) subView.findViewById(R.id.tvSave);

        final EditText etPhotoName = (EditText) subView.findViewById(R.id.etPhotoName);
        // Only a dot after the first character counts: "a.b.jpg" prefills "a.b", while ".hidden"
        // has its dot at index 0 and leaves the field empty.
        if (file.indexOf(".") > 0)
            etPhotoName.setText(file.substring(0, file.lastIndexOf(".")));

        // Cancel only dismisses the dialog, so neither the file nor any list changes.
        tvCancel.setOnClickListener(new CloseDialogListener(alertDialog));

        rename.setOnClickListener(new RenameClickListener(parent, file, etPhotoName, ext, pos, alertDialog));
        alertDialog.show();
    }

    public void setAsWallpaper(String path) {
        // Offer the selected image to apps that can use it, e.g. as wallpaper.
        Uri uri = Uri.fromFile(new File(path));

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // The URI is labelled image/jpg whatever the file's real format. Request 200 has no branch
        // in onActivityResult.
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    /**
     * Confirmation dialog for delete. It can be cancelled by tapping outside, which behaves like
     * No.
     */
    public void showDeleteConfirm() {
        final PrivacyDialog.PrivacyDialogBuilder builder = new PrivacyDialog.PrivacyDialogBuilder(
                ImageSlidingActivity.this);
        builder.setMessage("Do you want to Delete it?");

        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {

                // The index is read when Yes is pressed, not when the dialog opened, so the item
                // on screen at that moment is deleted.
                deleteImage(images.get(pager.getCurrentItem()).getPath(), pager
                        .getCurrentItem());

                dialog.dismiss();
            }

        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Thumbnail adapter over the activity's images list. getCount follows that list's size, so
     * position n is always images[n].
     */
    public class GalleryAdapter extends BaseAdapter {

        private Context context;

        public GalleryAdapter(Context c) {
            context = c;

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself; callers use the index, not an
            // object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imgView = new ImageView(context);
            Glide.with(ImageSlidingActivity.this).load("file://" + images.get(
                    position).getPath()).into(imgView);

            // Thumbnails are 200 by 200 pixels, stretched by FIT_XY to fill the square.
            imgView.setLayoutParams(new Gallery.LayoutParams(
                    200, 200));
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imgView;
        }
    }

    /**
     * Only page selection matters here; the scroll callbacks are empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Refreshes the title and cached rotation through setTitle, and shows the rotate button
         * only for media type "0".
         */
        @Override
        public void onPageSelected(int pos) {
            setTitle(pos);
            if (images.get(pos).getMediaType().equals("0"))
                rotate_lout.setVisibility(View.VISIBLE);
            else
                rotate_lout.setVisibility(View.GONE);

        }

    }

    /**
     * Acts only on RESULT_OK. Request 11 (details closed) restores the bars, request 1 (crop)
     * saves the cropped image, and request 500 (edit) takes in the edited file. Other request
     * codes pass through unhandled.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ImageSklidingAct==>", resultCode + "--" + requestCode + "--" + data);

        if (resultCode == RESULT_OK) {

            // Returning from the details screen
            if (requestCode == 11) {
                rltop.setVisibility(View.VISIBLE);
                rlbottom.setVisibility(View.VISIBLE);
                gallery.setVisibility(View.VISIBLE);
            }

            // A null data Intent means no crop output, so nothing is saved.
            if (requestCode == 1) {
                if (data != null) {

                    // Without a result URI, the bitmap comes from the "data" extra and is saved
                    // next to the current file with addInDb 0, so the pager keeps the original.
                    // With a URI, that file is decoded and saved with addInDb 1, which points the
                    // current item at the new copy.
                    if (data.getData() == null) {
                        Bundle extras = data.getExtras();
                        Log.i("intent data==>", "" + extras + "");

                        Bitmap photo = (Bitmap) extras.getParcelable("data");

                        File f = new File(images.get(pager.getCurrentItem()).getPath());
                        // The name passed is the file name plus "_" and the time. saveBitmap cuts
                        // it at the last dot, so that part falls away again.
                        saveBitmap(f.getParent(), f.getName() + "_" + System.currentTimeMillis(), photo, 0);

                    } else {
                        // getPathFromUri turns the returned URI into a file path through its DATA
                        // column.
                        File imgFile = new File(getPathFromUri(data.getData()));

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        Log.i("imagefile==>", imgFile.getPath() + "");
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
                        saveBitmap(imgFile.getParent(), imgFile.getName() + "_" + System.currentTimeMillis(), myBitmap, 1);
                    }


                }
            }

            // A null data Intent from the editor means nothing to pick up.
            if (requestCode == 500) {
                if (data != null) {
                    Log.i("uri==>", data.getData() + "");
                    File imgFile = new File(getPathFromUri(data.getData()));
                    // If the editor returned the same path, the file is decoded and saved as a new
                    // PNG that the current item then uses. Otherwise the returned file is added to
                    // the stored image list and the current item is switched to it.
                    if (imgFile.getPath().equals(images.get(pager.getCurrentItem()).getPath())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
                        saveBitmap(imgFile.getParent(), imgFile.getName() + "_" + System.currentTimeMillis(), myBitmap, 1);
                    } else {
                        // Registration must come before the path swap, so that the stored list
                        // already holds an entry for the new path.
                        registerImage(imgFile.getPath());

                        int pos = pager.getCurrentItem();
                        images.get(pager.getCurrentItem()).setPath(imgFile.getPath());
                        pager.setAdapter(pageadapter);
                        pager.setCurrentItem(pos);

                    }
                }
            }

        }
    }

    /**
     * Writes the bitmap as a PNG in parent, adds a MediaStore row and a stored-list entry for it,
     * and with addInDb 1 makes the current pager item use the new file. Only the part of newName
     * before its last dot is kept, followed by "_" and the time: "IMG_1.jpg_<t1>" gives
     * "IMG_1_<t2>.png".
     */
    private void saveBitmap(String parent, String newName, Bitmap b, int addInDb) {
        String baseName;
        if (newName.indexOf(".") > 0)
            baseName = newName.substring(0, newName.lastIndexOf("."));
        else
            baseName = null;


        File dir = new File(parent);
        // Missing folders are created first so that the output stream can open.
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, baseName + "_" + System.currentTimeMillis() + ".png");

        FileOutputStream fOut = null;
        // If the file cannot be opened, the method returns before MediaStore, the stored list or
        // the pager are touched.
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        b.compress(Bitmap.CompressFormat.PNG, 85, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // DATE_TAKEN is the file's last-modified time in milliseconds. The row is inserted before
        // registerImage, which looks the path up in MediaStore and would find no row without this
        // insert.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);

        notifyMediaScanner();
        registerImage(file.getPath());

        // The pager item switches to the new file; the original file stays on disk.
        if (addInDb == 1) {
            int pos = pager.getCurrentItem();
            images.get(pager.getCurrentItem()).setPath(file.getPath());
            pager.setAdapter(pageadapter);
            pager.setCurrentItem(pos);

        }
    }

    /**
     * Turns a URI into a file path by reading the DATA column of the first row of the query. When
     * the query returns no cursor, the URI's own path is returned.
     */
    private String getPathFromUri(Uri uri) {

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;

        }
    }

    /**
     * doInBackground only constructs the adapter. onPostExecute then runs on the UI thread,
     * attaches it and selects startPosition, so view work never leaves that thread.
     */
    class LoadGalleryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            return loadAdapter(unused);
        }

        @Override
        protected void onPostExecute(Void unused) {
            applyAdapter(unused);
        }

        protected Void loadAdapter(Void... unused) {
            adapter = new GalleryAdapter(ImageSlidingActivity.this);
            return null;
        }

        protected void applyAdapter(Void unused) {
            // AsyncTask's own onPostExecute does nothing; it is called here from a helper with the
            // same value.
            super.onPostExecute(unused);

            gallery.setAdapter(adapter);
            gallery.setSelection(startPosition);
        }
    }


    /**
     * Lists albums from StorageHelper, lets the user pick a destination or create a new album, and
     * leaves the action to MoveCopyClickListener. targetFolder starts as the file's own folder, so
     * pressing OK without a pick targets the same path: a copy reports that the file already
     * exists, and a move does nothing.
     */
    public void showMoveCopyDialog(final String currentAlbum, String path, boolean move, int pos) {
        selectedAlbum = currentAlbum;
        albums = new ArrayList<Album>();

        LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
        View subView = inflater.inflate(R.layout.lout_photomove_dialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageSlidingActivity.this);
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();

        TextView tvAddAlbum = (TextView) subView.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) subView.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) subView.findViewById(R.id.tvOkay);
        albumList = (ListView) subView.findViewById(R.id.listAlbum);

        albumAdapter = new AlbumListAdapter(ImageSlidingActivity.this);
        albumList.setAdapter(albumAdapter);

        // Default destination is the source file's folder, which the adapter receives along with
        // the album list.
        targetFolder = new File(path).getParent();
        StorageHelper storage = new StorageHelper();

        albums = storage.getAlbums(getApplicationContext());
        albumAdapter.setAlbums(albums, targetFolder);

        albumList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A path that is not a directory points at a file inside the album, so its parent
                // is used. An empty directory is used itself. A non-empty directory leaves
                // targetFolder unchanged.
                selectedAlbum = albums.get(position).getName();
                File f = new File(albums.get(position).getPath());
                if (!f.isDirectory()) {
                    targetFolder = f.getParent();

                } else if (f.listFiles().length == 0) {
                    targetFolder = f.getPath();

                }
                // The adapter receives the list again with the new targetFolder, so the dialog
                // shows the current pick.
                albumAdapter.setAlbums(albums, targetFolder);

            }
        });

        tvAddAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddAlbumDialog();

            }
        });
        // Cancel closes the dialog and leaves targetFolder and selectedAlbum as they are.
        tvCancel.setOnClickListener(new CancelClickListener(alertDialog));
        // The OK listener captures path, mode and position now. targetFolder and selectedAlbum are
        // read from the fields when OK is tapped, so later picks still apply.
        tvOkay.setOnClickListener(new MoveCopyClickListener(path, move, pos, alertDialog));


        // The background is made transparent so only the inflated layout's own shape shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The size is set after show(), at 80 percent of the screen width and 70 percent of its
        // height in pixels; a 1080 by 1920 screen gives 864 by 1344.
        alertDialog.getWindow().setLayout((int) (metrics.widthPixels * 0.80), (int) (metrics.heightPixels * 0.70));

    }


    /**
     * Called after a copy. Looks up the copy's path in the MediaStore video table and, when the
     * source path is in the stored video list, appends an entry for the copy with media type "1"
     * and rotation 0. The list is saved whenever it was loaded, changed or not.
     */
    public void addVideoToAlbum(String path, String previousName) {
        final String[] projection = {MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.RESOLUTION};
        // The bound path limits the query to rows whose DATA equals it.
        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        // retrieve the video list from phone
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                new String[]{path},
                null);

        if (cursor != null) {

            int columnBucketName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int columnVideoName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int columnReso = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);

            ArrayList<MediaItem> arrList = null;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String datetaken = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));

                String datemodified = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));

                String titleName = cursor
                        .getString(columnVideoName);
                String filepath = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                try {

                    MediaItem video = new MediaItem();
                    video.setPath(filepath);
                    video.setTitle(titleName);
                    video.setDateTaken(datetaken);
                    video.setDateModified(datemodified);

                    video.setBucketName(cursor.getString(columnBucketName));
                    video.setBucketId(cursor.getString(columnBucketId));
                    video.setMediaType("1");
                    video.setRotation(0);
                    video.setResolution(cursor.getString(columnReso));

                    // The stored list is parsed again for each cursor row. An empty stored string
                    // leaves arrList null, so nothing is saved.
                    if (!PreferenceHelper.getVideoList(getApplicationContext()).equals("")) {
                        arrList = gson.fromJson(PreferenceHelper.getVideoList(getApplicationContext()), listType);
                        MediaItem prevVideo = new MediaItem();
                        prevVideo.setPath(previousName);
                        if (arrList.contains(prevVideo) && arrList.indexOf(prevVideo) != -1) {
                            arrList.add(video);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // arrList stays null when the stored list was empty or the cursor had no rows; then
            // nothing is saved.
            if (arrList != null)
                PreferenceHelper.saveVideoList(getApplicationContext(), gson.toJson(arrList));
            cursor.close();
        }
    }


    /**
     * Image counterpart of addVideoToAlbum. It appends an entry for the copy only when the source
     * path is in the stored image list, and the copy inherits the source's rotation.
     */
    public void addImageToAlbum(String path, String previousName) {
        final String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.ORIENTATION};
        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        // retrieve the image list from phone
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                new String[]{path},
                null);

        if (cursor != null) {

            int columnBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int columnImageName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);


            ArrayList<MediaItem> arrList = null;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String datetaken = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String datemodified = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                String titleName = cursor
                        .getString(columnImageName);
                String filepath = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                try {

                    MediaItem image = new MediaItem();
                    image.setPath(filepath);
                    image.setTitle(titleName);
                    image.setDateTaken(datetaken);
                    image.setDateModified(datemodified);

                    image.setBucketName(cursor.getString(columnBucketName));
                    image.setBucketId(cursor.getString(columnBucketId));
                    image.setMediaType("0");
                    image.setResolution("");

                    // An empty stored string leaves arrList null, so the save below is skipped.
                    if (!PreferenceHelper.getImageList(getApplicationContext()).equals("")) {
                        arrList = gson.fromJson(PreferenceHelper.getImageList(getApplicationContext()), listType);
                        MediaItem prevImage = new MediaItem();
                        prevImage.setPath(previousName);
                        if (arrList.contains(prevImage) && arrList.indexOf(prevImage) != -1) {
                            // The new entry takes the rotation recorded for the source path, so a
                            // copied image shows turned the same way.
                            image.setRotation(arrList.get(arrList.indexOf(prevImage)).getRotation());
                            arrList.add(image);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is saved whenever it was loaded, even if the source path was not found.
            if (arrList != null)
                PreferenceHelper.saveImageList(getApplicationContext(), gson.toJson(arrList));
            cursor.close();
        }
    }

    // Adds the image at the given path to the stored image list
    public void registerImage(String path) {
        // Reads the path's MediaStore image row and builds a stored entry with media type "0",
        // rotation 0 and an empty resolution.
        final String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.ORIENTATION};
        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        // retrieve the image list from phone
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                new String[]{path},
                null);

        if (cursor != null) {

            int columnBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int columnImageName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String datetaken = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String datemodified = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                String titleName = cursor
                        .getString(columnImageName);
                String filepath = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                try {

                    MediaItem createImage = new MediaItem();
                    createImage.setPath(filepath);
                    createImage.setTitle(titleName);

                    // DATE_TAKEN and DATE_MODIFIED may be null for a row inserted just before; the
                    // current time in milliseconds is used instead.
                    if (datetaken == null)
                        createImage.setDateTaken(String.valueOf(System.currentTimeMillis()));
                    else
                        createImage.setDateTaken(datetaken);

                    if (datemodified == null)
                        createImage.setDateModified(String.valueOf(System.currentTimeMillis()));
                    else
                        createImage.setDateModified(datemodified);

                    createImage.setBucketName(cursor.getString(columnBucketName));
                    createImage.setBucketId(cursor.getString(columnBucketId));
                    createImage.setMediaType("0");
                    createImage.setResolution("");
                    createImage.setRotation(0);
                    // A non-empty stored list is extended. An empty one is replaced by a one-item
                    // list.
                    if (!PreferenceHelper.getImageList(getApplicationContext()).equals("")) {
                        ArrayList<MediaItem> arrList = gson.fromJson(PreferenceHelper.getImageList(getApplicationContext()), listType);
                        // An item that contains() already finds is neither added nor saved again.
                        if (!arrList.contains(createImage)) {
                            arrList.add(createImage);
                            PreferenceHelper.saveImageList(getApplicationContext(), gson.toJson(arrList));
                        }
                    } else
                        // Nothing has been saved yet, so the list starts with this image.
                        PreferenceHelper.saveImageList(getApplicationContext(), gson.toJson(Collections.singletonList(createImage)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
    }

    /**
     * Called after a move. Replaces the stored image entry for previousName with a new one for
     * path, built from its MediaStore row, keeping the entry's index and rotation: with [a, b, c]
     * and b moved, the list becomes [a, b', c].
     */
    public void updateImageEntry(String path, String previousName) {
        final String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.ORIENTATION};
        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        // retrieve the image list from phone
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                new String[]{path},
                null);

        if (cursor != null) {

            int columnBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int columnImageName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);

            ArrayList<MediaItem> arrList = null;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String datetaken = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String datemodified = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                String titleName = cursor
                        .getString(columnImageName);
                String filepath = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                try {

                    MediaItem image = new MediaItem();
                    image.setPath(filepath);
                    image.setTitle(titleName);
                    image.setDateTaken(datetaken);
                    image.setDateModified(datemodified);

                    image.setBucketName(cursor.getString(columnBucketName));
                    image.setBucketId(cursor.getString(columnBucketId));
                    image.setMediaType("0");
                    image.setResolution("");

                    if (!PreferenceHelper.getImageList(getApplicationContext()).equals("")) {
                        arrList = gson.fromJson(PreferenceHelper.getImageList(getApplicationContext()), listType);
                        MediaItem prevImage = new MediaItem();
                        prevImage.setPath(previousName);
                        // Remove and add at the same index keep the list order unchanged.
                        if (arrList.contains(prevImage) && arrList.indexOf(prevImage) != -1) {
                            int pos = arrList.indexOf(prevImage);
                            image.setRotation(arrList.get(pos).getRotation());
                            arrList.remove(pos);
                            arrList.add(pos, image);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is saved whenever it was loaded, so a missing previousName rewrites it
            // unchanged.
            if (arrList != null)
                PreferenceHelper.saveImageList(getApplicationContext(), gson.toJson(arrList));
            cursor.close();
        }
    }


    /**
     * Moves the file to its new path, repoints MediaStore and the stored image list, removes the
     * item from the pager and picks the next page as deleteImage does. Nothing happens when from
     * and to are equal File objects.
     */
    public void moveImage(File from, File to, String album, int pos) {

        if (!from.equals(to)) {
            // Try to rename the old file.
            boolean moved = from.renameTo(to);
            // After a successful rename, the old MediaStore row is deleted and one for the new
            // path is inserted.
            if (moved) {
                getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.DATA + "=?",
                        new String[]{from.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, to.getPath());
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, to.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);

            } else {
                // Renaming failed, copy the file and delete the original
                try {
                    // A failed copy is logged and the move stops there, so the original stays.
                    copyFile(from, to);

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // The copy branch updates MediaStore in the same way, then deletes the original
                // below.
                getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.DATA + "=?",
                        new String[]{from.getPath()});
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, to.getPath());
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, to.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);

                // The original goes only after the copy and the index update have finished.
                from.delete();

            }
            // Both branches reach here, so the scan, stored-list update and pager change happen
            // whichever way the file moved.
            notifyMediaScanner();

            // Must follow the MediaStore insert, because updateImageEntry reads the row for the
            // new path.
            updateImageEntry(to.getPath(), from.getPath());

            // Same page choice as in deleteImage: the item that moves into the slot, the new last
            // item, or finishing when the list is empty.
            images.remove(pos);
            // As after a delete: the item that took its place shows, or the one before when the
            // last was moved.
            if (images.size() > 0 && pos == images.size()) {
                pager.setAdapter(pageadapter);
                pager.setCurrentItem(pos - 1);
                rltitle.setText(images.get(pos - 1).getName());
            } else if (images.size() > 0 && pos != images.size()) {
                pager.setAdapter(pageadapter);
                pager.setCurrentItem(pos);
                rltitle.setText(images.get(pos).getName());
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", images);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            Toast.makeText(getApplicationContext(), "Photo/Video moved to " + album, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as moveImage, for a video, plus the item's duration in the new MediaStore row. It
     * has no same-path check of its own; MoveCopyClickListener calls it only when the paths
     * differ.
     */
    public void moveVideo(File from, File to, String destAlbum, int pos) {
        // renameTo is tried first. If it returns false, the file is copied and the original
        // deleted.
        boolean moved = from.renameTo(to);
        if (moved) {
            getContentResolver().delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.VideoColumns.DATA + "=?",
                    new String[]{from.getPath()});

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.DATA, to.getPath());
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, to.lastModified());
            // The duration comes from the in-memory item, since the inserted row holds only the
            // fields set here.
            values.put(MediaStore.Video.VideoColumns.DURATION, images.get(pos).getDuration());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
            getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
        } else {
            try {
                copyFile(from, to);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            getContentResolver().delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.VideoColumns.DATA + "=?",
                    new String[]{from.getPath()});
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.DATA, to.getPath());
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, to.lastModified());
            values.put(MediaStore.Video.VideoColumns.DURATION, images.get(pos).getDuration());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
            getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
            from.delete();
        }
        notifyMediaScanner();

        // Runs after the insert so that updateVideoEntry finds the row for the new path.
        updateVideoEntry(to.getPath(), from.getPath());


        images.remove(pos);
        if (images.size() > 0 && pos == images.size()) {
            pager.setAdapter(pageadapter);
            pager.setCurrentItem(pos - 1);
            rltitle.setText(images.get(pos - 1).getName());
        } else if (images.size() > 0 && pos != images.size()) {
            pager.setAdapter(pageadapter);
            pager.setCurrentItem(pos);
            rltitle.setText(images.get(pos).getName());
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", images);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        Toast.makeText(getApplicationContext(), "Photo/Video moved to " + destAlbum, Toast.LENGTH_SHORT).show();

    }

    /**
     * Video counterpart of updateImageEntry. It keeps the entry's index but sets rotation 0 and
     * takes the resolution from MediaStore.
     */
    public void updateVideoEntry(String path, String previousName) {
        final String[] projection = {MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.RESOLUTION};
        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        // retrieve the video list from phone
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                new String[]{path},
                null);

        if (cursor != null) {

            int columnBucketName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int columnVideoName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int columnReso = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);

            ArrayList<MediaItem> arrList = null;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String datetaken = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));

                String datemodified = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));

                String titleName = cursor
                        .getString(columnVideoName);
                String filepath = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                try {

                    MediaItem video = new MediaItem();
                    video.setPath(filepath);
                    video.setTitle(titleName);
                    video.setDateTaken(datetaken);
                    video.setDateModified(datemodified);

                    video.setBucketName(cursor.getString(columnBucketName));
                    video.setBucketId(cursor.getString(columnBucketId));
                    video.setMediaType("1");
                    // Videos never carry a rotation, so the replacement entry always has 0.
                    video.setRotation(0);
                    video.setResolution(cursor.getString(columnReso));

                    if (!PreferenceHelper.getVideoList(getApplicationContext()).equals("")) {
                        arrList = gson.fromJson(PreferenceHelper.getVideoList(getApplicationContext()), listType);

                        MediaItem prevVideo = new MediaItem();
                        prevVideo.setPath(previousName);
                        // Remove and add at the same index keep the other entries in place.
                        if (arrList.contains(prevVideo) && arrList.indexOf(prevVideo) != -1) {
                            int pos = arrList.indexOf(prevVideo);
                            arrList.remove(pos);
                            arrList.add(pos, video);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (arrList != null)
                PreferenceHelper.saveVideoList(getApplicationContext(), gson.toJson(arrList));
            cursor.close();
        }
    }

    /**
     * Copies src to dst and returns true. It returns false without touching the files when both
     * resolve to the same absolute path, and it lets IOExceptions reach the caller. An existing
     * dst is truncated and overwritten, as FileOutputStream does.
     */
    private boolean copyFile(File src, File dst)
            throws IOException {
        // Comparing absolute paths also catches a relative and an absolute form of the same path.
        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            // The streams are closed on success and when an IOException propagates to the caller.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
                // 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds two lists: spinner labels ("Internal Storage", then the last segment of each
     * StorageHelper path) and folder paths ending in /PhotoGallery/Pictures. The folder paths are
     * saved as JSON through PreferenceHelper, and Save hands the typed name and spinner choice to
     * CreateAlbumClickListener.
     */
    public void showAddAlbumDialog() {
        LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
        View subView = inflater.inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageSlidingActivity.this);
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();

        final EditText etAlbum = (EditText) subView.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) subView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) subView.findViewById(R.id.tvSave);
        Spinner spinner = (Spinner) subView.findViewById(R.id.storage);
        ArrayList<String> storageList;
        if ((PreferenceHelper.getStorageList(ImageSlidingActivity.this)).equals(""))
            storageList = new ArrayList<>();
        else
            storageList = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        list.add("Internal Storage");

        // From Lollipop on, the internal entry is the external storage directory. Earlier versions
        // choose by the isTab resource and the mount state, reading EMULATED_STORAGE_TARGET when
        // storage is mounted on a non-tablet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storageList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            boolean isTablet = getResources().getBoolean(R.bool.isTab);
            if (isTablet)
                storageList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            else if (isSDPresent)
                storageList.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
            else
                storageList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");

        }

        StorageHelper storageHelper = new StorageHelper();

        for (String storage : storageHelper.getStoragePaths()) {
            Log.e("sdcard path", "" + storage);
            // The label is the final path segment: "/storage/sdcard1" gives the label "sdcard1"
            // and the folder "/storage/sdcard1/PhotoGallery/Pictures".
            String storageName = storage.substring(storage.lastIndexOf('/') + 1);
            list.add(storageName);
            String storagePath = "/storage/" + storageName + "/PhotoGallery/Pictures";
            storageList.add(storagePath);
        }

        // The saved list is rebuilt from scratch each time this dialog opens.
        PreferenceHelper.saveStorageList(getApplicationContext(), gson.toJson(storageList));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        spinner.setAdapter(dataAdapter);
        // Selection changes need no handling; CreateAlbumClickListener reads the spinner when Save
        // is tapped.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        tvCancel.setOnClickListener(new DismissClickListener(alertDialog));

        // The spinner and text field are passed in, so the listener reads their values at tap
        // time.
        tvSave.setOnClickListener(new CreateAlbumClickListener(etAlbum, spinner, alertDialog));

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Creates storagePath/PhotoGallery/Pictures/name with any missing parents; "/storage/sdcard1"
     * and "Trips" give "/storage/sdcard1/PhotoGallery/Pictures/Trips". An existing directory is
     * left alone, and a failed mkdirs is only printed.
     */
    public void createAlbumFolder(String storagePath, String name) {
        String path = storagePath + "/PhotoGallery/Pictures/" + name;
        File dir = new File(path);

        if (!dir.exists() || !dir.isDirectory()) {
            // Creating album folder
            try {
                boolean isCreated = dir.mkdirs();

                if (isCreated)
                    System.out.println("Album created");
                else
                    System.out.println("Album is not created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the list with the changes made here as the "data" extra and RESULT_OK. The back icon
     * does the same, after the ad when one has loaded.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("data", images);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * An empty name only closes the dialog. Otherwise the folder is created, targetFolder and
     * selectedAlbum point at it, and the album list is reloaded so the new album appears in the
     * move/copy dialog.
     */
    class CreateAlbumClickListener implements OnClickListener {
        final EditText text;
        final Spinner spinner;
        final AlertDialog dialog;

        CreateAlbumClickListener(EditText text, Spinner spinner, AlertDialog d) {
            this.text = text;
            this.spinner = spinner;
            dialog = d;
        }

        @Override
        public void onClick(View v) {
            if (text.getText().length() > 0) {
                String path;
                // Position 0 is "Internal Storage" and maps to the external storage directory. Any
                // other position maps to "/storage/" plus its label, matching the order in which
                // showAddAlbumDialog filled the list.
                if (spinner.getSelectedItemPosition() == 0) {
                    path = Environment.getExternalStorageDirectory().getPath();
                } else {
                    path = "/storage/" + spinner.getSelectedItem().toString();
                }
                createAlbumFolder(path,
                        text.getText().toString());

                File f = new File(path + "/PhotoGallery/Pictures/" + text.getText().toString());
                // A newly created folder is empty, so it becomes the target. If it is not a
                // directory, for example when creation failed, the parent Pictures folder is used.
                if (!f.isDirectory()) {
                    targetFolder = f.getParent();

                } else if (f.listFiles().length == 0) {
                    targetFolder = f.getPath();
                }
                selectedAlbum = text
                        .getText().toString();
                StorageHelper storage = new StorageHelper();

                // Reloading picks up the new folder and hands the adapter the updated
                // targetFolder.
                albums = storage
                        .getAlbums(getApplicationContext());

                albumAdapter.setAlbums(albums, targetFolder);
            }

            dialog.dismiss();
        }
    }

    class DismissClickListener implements OnClickListener {
        final AlertDialog dialog;

        DismissClickListener(AlertDialog d) {
            dialog = d;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Copies or moves the item at position into targetFolder, using the source file's name.
     * "/sdcard/DCIM/a.jpg" into "/sdcard/PhotoGallery/Pictures/Trips" gives
     * "/sdcard/PhotoGallery/Pictures/Trips/a.jpg".
     */
    class MoveCopyClickListener implements OnClickListener {
        final String path;
        final boolean moveMode;
        final int position;
        final AlertDialog dialog;

        MoveCopyClickListener(String path, boolean moveMode, int position, AlertDialog dialog) {
            this.path = path;
            this.moveMode = moveMode;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            File file = new File(path);
            // destinationPath is stored in the field and compared with path in the move branch.
            destinationPath = targetFolder + "/"
                    + file.getName();
            File dest = new File(destinationPath);
            // Copy mode adds a MediaStore row and a stored-list entry for the copy, leaving the
            // pager list unchanged. Move mode hands off to moveImage or moveVideo according to the
            // media type.
            if (!moveMode) {
                boolean isCopied = false;
                try {
                    isCopied = copyFile(file,
                            dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // isCopied stays false when copyFile sees the same path or throws, and that case
                // shows the already-exists toast.
                if (isCopied) {
                    if (images.get(position).getMediaType()
                            .equals("0")) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, dest.getPath());
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dest.lastModified());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        getContentResolver().notifyChange(Uri.parse("file://" + dest.getPath()), null);

                        // Runs after the insert so that addImageToAlbum's MediaStore query finds
                        // the copy's row.
                        addImageToAlbum(dest.getPath(), file.getPath());

                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.VideoColumns.DATA, dest.getPath());
                        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dest.lastModified());
                        values.put(MediaStore.Video.VideoColumns.DURATION, images.get(position).getDuration());
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values);
                        getContentResolver().notifyChange(Uri.parse("file://" + dest.getPath()), null);
                        // Like the image branch, the row for the copy is inserted before the
                        // stored video list is updated.
                        addVideoToAlbum(dest.getPath(), file.getPath());
                    }

                    notifyMediaScanner();
                    Toast.makeText(getApplicationContext(),
                            "Photo/Video copied to " + selectedAlbum,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Photo/Video already exists to " + selectedAlbum,
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                // Moving to the same path would change nothing, so the move is skipped.
                if (!path.equals(destinationPath)) {
                    if (images.get(position).getMediaType()
                            .equals("0")) {
                        moveImage(file, dest, selectedAlbum, position);
                    } else {
                        moveVideo(file, dest, selectedAlbum, position);
                    }
                }

            }
            // The dialog closes in every branch, whether the action succeeded, failed or was
            // skipped.
            dialog.cancel();
        }
    }

    class CancelClickListener implements OnClickListener {
        final AlertDialog dialog;

        CancelClickListener(AlertDialog d) {
            dialog = d;
        }

        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    }

    /**
     * If the interstitial has loaded, the confirm dialog opens when the ad closes; otherwise it
     * opens at once.
     */
    class DeleteClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {

            if (interstitialad.isLoaded()) {
                interstitialad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        showDeleteConfirm();
                    }
                });
                interstitialad.show();
            } else {
                showDeleteConfirm();
            }

        }
    }

    /**
     * Opens the dialog in move mode for the current item, starting from its album name and folder.
     */
    class MoveClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            moveMode = true;
            showMoveCopyDialog(images.get(pager.getCurrentItem()).getAlbumName(), images.get(pager.getCurrentItem()).getPath(), moveMode, pager.getCurrentItem());
        }
    }

    /**
     * With a loaded ad, the rotation runs when the ad closes, using the rotation and page current
     * at that moment.
     */
    class RotateClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (interstitialad.isLoaded()) {
                interstitialad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        rotateImage(rotation, pager.getCurrentItem());
                    }
                });
                interstitialad.show();
            } else {
                rotateImage(rotation, pager.getCurrentItem());
            }

        }
    }

    /**
     * Shares the current item; the path and index passed refer to the same entry.
     */
    class ShareClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            shareImage(images.get(pager.getCurrentItem()).getPath(), pager.getCurrentItem());
        }
    }

    /**
     * Either path ends with the same result Intent as onBackPressed. With a loaded ad, finishing
     * waits until the ad closes.
     */
    class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (interstitialad.isLoaded()) {
                interstitialad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("data", images);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                interstitialad.show();
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", images);
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        }
    }

    /**
     * Renames parent/file to parent/<typed name>.<ext>: "/sdcard/DCIM", "a.jpg", "b" and "jpg"
     * give "/sdcard/DCIM/b.jpg". On success it updates the in-memory path, swaps the MediaStore
     * row, changes the stored entry's path and redraws the same page; on failure only a toast
     * shows.
     */
    class RenameClickListener implements OnClickListener {
        final String parent;
        final String file;
        final EditText etPhotoName;
        final String ext;
        final int pos;
        final AlertDialog dialog;

        RenameClickListener(String parent, String file, EditText etPhotoName, String ext, int pos, AlertDialog d) {
            this.parent = parent;
            this.file = file;
            this.etPhotoName = etPhotoName;
            this.ext = ext;
            this.pos = pos;
            dialog = d;
        }

        @Override
        public void onClick(View v) {
            // The in-memory path is updated only when renameTo succeeds.
            File from = new File(parent + "/"
                    + file);
            File to = new File(parent + "/"
                    + etPhotoName.getText() + "." + ext);
            // renameTo returns false when the rename did not happen, and nothing else is then
            // touched.
            if (from.renameTo(to)) {
                images.get(pos).setPath(parent + "/"
                        + etPhotoName.getText() + "." + ext);
                if (images.get(pos).getMediaType()
                        .equals("0")) {

                    // When the stored list is empty, storedImages starts as an empty list.
                    if (!PreferenceHelper.getImageList(getApplicationContext()).equals(""))
                        storedImages = gson.fromJson(PreferenceHelper.getImageList(getApplicationContext()), listType);
                    else
                        storedImages = new ArrayList<MediaItem>();

                    // The old row is deleted and a new one for the new path inserted, so the media
                    // index matches the renamed file.
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.ImageColumns.DATA + "=?",
                            new String[]{from.getPath()});

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, to.getPath());
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, to.lastModified());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);

                    MediaItem img = new MediaItem();
                    img.setPath(from.getPath());
                    // The stored entry keeps its rotation and other fields, and only its path
                    // changes. The list is saved only when the old path was found.
                    if (storedImages.contains(img)) {
                        if (storedImages.indexOf(img) != -1)
                            storedImages.get(
                                    storedImages.indexOf(img)).setPath(to.getPath());
                        PreferenceHelper
                                .saveImageList(
                                        getApplicationContext(),
                                        gson.toJson(storedImages));
                    }

                } else {


                    if (!PreferenceHelper.getVideoList(getApplicationContext()).equals(""))
                        storedImages = gson.fromJson(PreferenceHelper.getVideoList(getApplicationContext()), listType);
                    else
                        storedImages = new ArrayList<MediaItem>();

                    getContentResolver().delete(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.VideoColumns.DATA + "=?",
                            new String[]{from.getPath()});

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.VideoColumns.DATA, to.getPath());
                    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, to.lastModified());
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values);
                    getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);

                    MediaItem img = new MediaItem();
                    img.setPath(from.getPath());
                    if (storedImages.contains(img)) {
                        if (storedImages.indexOf(img) != -1)
                            storedImages.get(
                                    storedImages.indexOf(img)).setPath(to.getPath());

                        PreferenceHelper
                                .saveVideoList(
                                        getApplicationContext(),
                                        gson.toJson(storedImages));
                    }

                }


                // The title is set directly, because pager.setAdapter below does not go through
                // setTitle.
                rltitle.setText(to
                        .getName());
                // Resetting the adapter makes the pager reload the item with its new path, and
                // setCurrentItem keeps the same page.
                pager.setAdapter(pageadapter);
                pager.setCurrentItem(pos);

                notifyMediaScanner();

                Toast.makeText(getApplicationContext(),
                        "File suceesfully renamed",
                        Toast.LENGTH_SHORT).show();

                dialog.dismiss();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Failed to rename file", Toast.LENGTH_SHORT)
                        .show();

                dialog.dismiss();
            }
        }
    }

    class CloseDialogListener implements OnClickListener {
        final AlertDialog dialog;

        CloseDialogListener(AlertDialog d) {
            dialog = d;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }


    /**
     * TypeToken subclass capturing List<MediaItem> so that Gson builds MediaItem elements.
     * RotationListToken below captures the same type, so the two are interchangeable.
     */
    class ImageListToken extends TypeToken<List<MediaItem>> {

    }

    class RotationListToken extends TypeToken<List<MediaItem>> {

    }

    /**
     * PopupMenu needs Honeycomb (API 11) or later. Older devices get a toast instead of the menu.
     */
    class PopupMenuClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {

            // check Android version
            // before showing the menu
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Toast.makeText(getApplicationContext(),
                        "Your Device have not supported",
                        Toast.LENGTH_SHORT).show();
            } else {
                showPopupMenu(view, pager.getCurrentItem());
            }


        }
    }


}
