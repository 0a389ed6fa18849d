/*
 * Builds each page on demand as an ImageView that Glide fills from the item's file, turned by the
 * item's rotation. The view itself is the page key, which is why isViewFromObject compares
 * identity. A tap on any page flips the static bar and strip views of ImageSlidingActivity
 * together.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import apps.brand.iGallery.ImageSlidingActivity;

/**
 * The slider's pages: each draws its item's file at the item's rotation. A tap on a page hides or
 * shows the top bar, bottom bar and thumbnail strip.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<MediaItem> images;

    public ImagePagerAdapter(Context context, ArrayList<MediaItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Rotation is applied only when the page is built. A page already on screen keeps its
        // angle unless its view is turned directly.
        page.setRotation(images.get(position).getRotation());
        Glide.with(context).load("file://" + images.get(position).getPath()).into(page);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is taken from the top bar alone, so all three views end up the
                // same even if they had differed.
                int visibility = ImageSlidingActivity.rltop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                ImageSlidingActivity.rltop.setVisibility(visibility);
                ImageSlidingActivity.rlbottom.setVisibility(visibility);
                ImageSlidingActivity.gallery.setVisibility(visibility);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
