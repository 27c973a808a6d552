/*
 * Shows a list of image paths or urls in a RecyclerView, each loaded into an ImageView through
 * Glide with center crop and a flat color placeholder. An item fades in when its position is
 * higher than any position animated so far. That high-water mark lives in the shared static
 * AppUtils.lastAnimatedPosition, so it carries across adapters and nothing here resets it.
 */
package app.photos;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;

import app.chat.util.AppUtils;
import app.common.view.helper.ContextHelper;

import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> paths;

    public PhotoListAdapter(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        String url = paths.get(position);
        View itemView = viewHolder.itemView;
        // Example: with the mark at 4, binding position 5 animates and moves the mark to 5, while
        // scrolling back to 3 does not animate.
        if (position > AppUtils.lastAnimatedPosition) {
            itemView.startAnimation(AnimationUtils.loadAnimation(Application.getInstance(), android.R.anim.fade_in));
            AppUtils.lastAnimatedPosition = position;
        }

        ColorDrawable placeholder = new ColorDrawable(ContextHelper.getColor(R.color.white_alpha_15));
        Glide.with(Application.getInstance().getApplicationContext())
                .load(url)
                .placeholder(placeholder)
                .centerCrop()
                .error(placeholder)
                .into(viewHolder.photo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {

        View root = ContextHelper.inflate(group, R.layout.photos_list_item, group, false);
        return new PhotoViewHolder(root);
    }

    /**
     * Inner class that holds only the image view found by id.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photo;

        public PhotoViewHolder(View root) {
            super(root);
            photo = root.findViewById(R.id.photo);
        }
    }
}
