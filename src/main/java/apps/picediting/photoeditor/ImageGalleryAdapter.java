/*
 * Adapter for a grid of saved images, each cell a full-width ImageView 100 dp tall that Glide
 * fills from the image's Uri.
 */
package apps.picediting.photoeditor;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid cells that each show a thumbnail of one saved image.
 */
public class ImageGalleryAdapter extends BaseAdapter {
    private final Context ctx;
    private final List<Uri> uris;

    public ImageGalleryAdapter(Context context, List<Uri> uris) {
        this.ctx = context;
        this.uris = uris;
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the image's Uri; the id is the position.
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(ctx);
            // Size is set only when a cell is first made; recycled cells keep it.
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(ctx, 100)));
        }
        // Loads off the main thread, cropped to fill the cell, showing no_image until done; a new
        // load on a recycled view replaces its earlier request.
        Glide.with(ctx).load(uris.get(position)).centerCrop()
                .placeholder(R.drawable.no_image)
                .into(imageView);
        return imageView;
    }
}
