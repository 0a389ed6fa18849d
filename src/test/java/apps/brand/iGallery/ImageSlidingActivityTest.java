package apps.brand.iGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class ImageSlidingActivityTest {

    File dir;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
    }

    MediaItem media(String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        boolean video = name.endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        MediaItem item = new MediaItem();
        item.setPath(file.getPath());
        item.setMediaType(video ? "1" : "0");
        item.setBucketName(dir.getName());
        return item;
    }

    ImageSlidingActivity open(int position, MediaItem... items) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageSlidingActivity.class);
        intent.putExtra("arrylist", new ArrayList<MediaItem>(Arrays.asList(items)));
        intent.putExtra("position", position);
        ImageSlidingActivity activity = Robolectric.buildActivity(ImageSlidingActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensOnTheGivenItem() throws Exception {
        ImageSlidingActivity activity = open(2, media("a.jpg"), media("b.jpg"), media("c.mp4"));
        assertEquals("c.mp4", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lout_rotate).getVisibility());
        assertEquals(3, ImageSlidingActivity.gallery.getCount());
        assertEquals(2, ImageSlidingActivity.gallery.getSelectedItemPosition());
    }
}
