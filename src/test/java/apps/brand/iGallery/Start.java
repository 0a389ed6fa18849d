/*
 * Opens ImageSlidingActivity under Robolectric on the photos and videos of one folder and prints
 * what the screen shows. It lists the folder given by -Dfolder, keeps files whose extension is in
 * PHOTOS or VIDEOS, and builds a MediaItem for each. It also inserts each file into the
 * MediaProvider stub, so anything that queries MediaStore finds the same files. It then launches
 * the activity with the items and the -Dposition index, and runs the main looper until the gallery
 * has an adapter. Last, it prints the title, the page, the thumbnails with the selected one
 * bracketed, and the labels of the visible bottom-bar actions.
 */
package apps.brand.iGallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MediaItem;

/**
 * The start: opens ImageSlidingActivity on a folder's photos and videos, as the app's list screen
 * does, and prints what it shows. mvn -q test -Dtest=Start -Dfolder=DIR -Dposition=N
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static final String PHOTOS = "jpg jpeg png gif bmp webp";
    static final String VIDEOS = "mp4 3gp mkv webm";

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("folder", "."));
        File[] files = folder.listFiles();
        if (files == null) {
            System.out.println("No such folder: " + folder);
            return;
        }
        // Sorting by path fixes the order, so an index in items, the position extra and the
        // printed thumbnail order all refer to the same file.
        Arrays.sort(files);
        // The provider must be registered before the first insert below, or the resolver has
        // nothing to handle the media authority.
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (File file : files) {
            String name = file.getName();
            // Takes the text after the last dot, lowercased, so "a.b.JPG" gives "jpg"; with no
            // dot, lastIndexOf gives -1 and the whole name is used, which is why the next line
            // also rejects names without a dot.
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (!file.isFile() || name.indexOf('.') < 0 || !(PHOTOS + " " + VIDEOS).contains(ext))
                continue;
            boolean video = VIDEOS.contains(ext);
            MediaItem item = new MediaItem();
            // "1" marks a video and "0" a photo.
            item.setMediaType(video ? "1" : "0");
            item.setPath(file.getAbsolutePath());
            item.setTitle(name.substring(0, name.lastIndexOf('.')));
            item.setDateTaken(String.valueOf(file.lastModified()));
            // dateTaken stays in milliseconds while dateModified is in seconds, as the provider's
            // insert stores it, so 5000 ms becomes "5".
            item.setDateModified(String.valueOf(file.lastModified() / 1000));
            item.setBucketName(folder.getAbsoluteFile().getName());
            // Uses the same formula as the provider's insert, the lowercased folder path's
            // hashCode, so the item's bucket id matches the id of its inserted row.
            item.setBucketId(String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
            items.add(item);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, item.getPath());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
            RuntimeEnvironment.getApplication().getContentResolver().insert(video
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (items.isEmpty()) {
            System.out.println("No photo or video in " + folder);
            return;
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSlidingActivity.class);
        intent.putExtra("arrylist", items);
        // -Dposition picks the starting page and defaults to 0, the first sorted file.
        intent.putExtra("position", Integer.getInteger("position", 0));
        ImageSlidingActivity activity = Robolectric.buildActivity(ImageSlidingActivity.class, intent).setup().get();
        // Always runs at least 10 turns of about 20 ms each, then keeps going while the gallery
        // still has no adapter, up to 500 turns (about 10 s); each idle() runs the tasks posted to
        // the main looper.
        for (int i = 0; i < 10 || i < 500 && ImageSlidingActivity.gallery.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        // getCurrentItem is zero-based, so the first page prints as "1 of N".
        System.out.println("page: " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        StringBuilder thumbs = new StringBuilder();
        // Assumes gallery index i is items index i, and brackets the entry at the gallery's
        // selected position.
        for (int i = 0; i < ImageSlidingActivity.gallery.getCount(); i++)
            thumbs.append(i == ImageSlidingActivity.gallery.getSelectedItemPosition() ? " [" : " ")
                    .append(items.get(i).getName()).append(i == ImageSlidingActivity.gallery.getSelectedItemPosition() ? "]" : "");
        System.out.println("thumbnails: " + ImageSlidingActivity.gallery.getCount() + ":" + thumbs);
        StringBuilder actions = new StringBuilder();
        ViewGroup bar = activity.findViewById(R.id.loutBottom);
        // Hidden actions are skipped; each visible child is read as a ViewGroup whose first child
        // is the TextView holding its label.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE)
                actions.append(" ").append(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getText());
        System.out.println("actions:" + actions);
    }
}
