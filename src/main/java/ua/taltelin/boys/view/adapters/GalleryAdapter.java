/*
 * Pager adapter over Model's collections. Each page is an inflated item_skin ImageView that
 * Picasso fills with the collection's first preview from the app's assets. The count and contents
 * are read from Model on every call, so the pager must be notified if the collection list changes.
 * Clicks go to the listener set through setiGalleryAdapter, which is checked at tap time, so it
 * can be set after the pages exist.
 */
package ua.taltelin.boys.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.model.SkinsCollection;

/**
 * One page per collection of Model, showing its first skin. A tap reports the collection's index.
 */
public class GalleryAdapter extends PagerAdapter {

    public interface IGalleryAdapter {
        void onGalleryItemClick(int index);
    }

    private IGalleryAdapter iGalleryAdapter;

    public void setiGalleryAdapter(IGalleryAdapter iGalleryAdapter) {
        this.iGalleryAdapter = iGalleryAdapter;
    }

    /**
     * The preview URL of the collection's first skin, or null for a collection with no skins.
     */
    public static String getPreviewPath(SkinsCollection skinsCollection) {
        if (skinsCollection.skins.isEmpty()) {
            return null;
        }
        return "file:///android_asset/collections/" + skinsCollection.name + "/" + skinsCollection.skins.get(0).preview;
    }

    @Override
    public int getCount() {
        return Model.getInstance().getCollections().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its view itself, because instantiateItem returns the image.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_skin, container, false);
        Picasso.get()
                .load(getPreviewPath(Model.getInstance().getCollections().get(position)))
                .noFade()
                .into(image);
        // position is captured when the page is created, so a tap reports the index the page was
        // built for.
        image.setOnClickListener(v -> {
            if (iGalleryAdapter != null) {
                iGalleryAdapter.onGalleryItemClick(position);
            }
        });
        // The pager requires instantiateItem to add the view to the container; destroyItem removes
        // it again through the same object.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
