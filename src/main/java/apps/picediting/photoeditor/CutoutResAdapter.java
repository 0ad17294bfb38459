/*
 * Shows a list of image URIs as a RecyclerView of thumbnails and reports taps to a listener
 * registered with setListner. Each row is inflated from effect_list_item and filled by Glide from
 * the URI's string form. Each row's click handler looks up its URI by the holder's position in the
 * same list the adapter counts.
 */
package apps.picediting.photoeditor;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CutoutResAdapter extends RecyclerView.Adapter<CutoutResAdapter.ViewHolder>{

    public Context ctx;
    /**
     * Stored by reference and never copied here, so getItemCount and binding read the caller's
     * list as it is now; changes to it need a notify call on the adapter.
     */
    private List<Uri> uriList;
    private OnItemClickListener listener;

    public CutoutResAdapter(Context context, List<Uri> list) {
        this.ctx = context;
        this.uriList = list;
    }

    public interface OnItemClickListener {
        public void onImageClick(int position, Uri uri);
    }

    public void setListner(OnItemClickListener listner) {
        this.listener = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Shows a thumbnail at 10% size first, then the full image, with no fade; the no_image
        // drawable is shown while loading and again if loading fails.
        Glide.with(ctx).load(uriList.get(position).toString()).thumbnail(.1f).dontAnimate().centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return uriList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener has to be set before any row is tapped; the URI is read at the
                    // holder's current layout position.
                    listener.onImageClick(getLayoutPosition() + 1, uriList.get(getLayoutPosition()));
                }
            });
        }
    }
}
