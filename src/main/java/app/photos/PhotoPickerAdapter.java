/*
 * Backs a photo picker grid with three kinds of tile: camera, gallery and photo. getItemViewType
 * picks the kind from position and path, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then either wires the tile to launch the camera or gallery from the owning
 * ImagePickerFragment, or loads the photo and shows its tick. Tapping a photo toggles its
 * ChatOption's selected flag and reports it to a listener.
 */
package app.photos;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;

import app.chat.core.helper.camera.CameraHelper;
import app.common.view.helper.ContextHelper;
import app.chat.core.model.gallery.ChatOption;
import app.main.chat.ui.picker.ImagePickerFragment;
import app.chat.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.PhotoViewHolder> {

    /**
     * Both listeners go to every holder created and are called after a photo tile's tick has
     * already been toggled.
     */
    public PhotoViewHolder.OnPhotoSelectListener selectListener;
    public PhotoViewHolder.OnPhotoDeselectListener deselectListener;
    /**
     * Must be an ImagePickerFragment, because the camera and gallery handlers cast it and start
     * their activities from it, so results come back to that fragment.
     */
    public Fragment fragment;
    /**
     * Used directly, not copied; toggling a tile writes selected into these same ChatOption
     * objects, so the caller reads the picks from its own list.
     */
    public ArrayList<ChatOption> items;

    public PhotoPickerAdapter(PhotoViewHolder.OnPhotoSelectListener selectListener,
                              PhotoViewHolder.OnPhotoDeselectListener deselectListener,
                              Fragment fragment,
                              ArrayList<ChatOption> items) {
        this.selectListener = selectListener;
        this.deselectListener = deselectListener;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder viewHolder = null;
        View view;
        // All three kinds use PhotoViewHolder and differ only in layout; since getItemViewType
        // returns only 0, 1 or 2, one case always sets viewHolder. Each layout needs a
        // layout_photo_item view, because the holder's constructor attaches a click listener to
        // it.
        switch (viewType) {
            case 0:
                view = ContextHelper.inflate(parent,
                        R.layout.photos_camera_item, parent, false);
                viewHolder = new PhotoViewHolder(view, selectListener,
                        deselectListener);
                break;
            case 1:
                view = ContextHelper.inflate(parent,
                        R.layout.photos_gallery_item, parent, false);
                viewHolder = new PhotoViewHolder(view, selectListener,
                        deselectListener);
                break;
            case 2:
                view = ContextHelper.inflate(parent,
                        R.layout.photos_item, parent, false);
                viewHolder = new PhotoViewHolder(view, selectListener,
                        deselectListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        ChatOption item = items.get(position);
        ColorDrawable placeholder = new ColorDrawable(
                ContextHelper.getColor(R.color.white_alpha_15));
        // For camera and gallery tiles the listener set here replaces the holder's toggle
        // listener, so only photo tiles toggle selection, and item stays unset on the others.
        switch (getItemViewType(position)) {
            case 0:
                holder.layout.setOnClickListener(this::onCameraClick);
                break;
            case 1:
                holder.layout.setOnClickListener(this::onGalleryClick);
                break;
            case 2:
                // Loads through the application context, so the request is not tied to the
                // fragment's lifecycle; the same translucent color fills the tile while loading
                // and after a failed load.
                Glide.with(Application.getInstance().getApplicationContext())
                        .load(item.getPath())
                        .placeholder(placeholder)
                        .centerCrop()
                        .error(placeholder)
                        .into(holder.photo);
                holder.selection.setVisibility(View.VISIBLE
                );
                holder.layout.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.white_alpha_15));
                // item must be assigned before setChecked, which writes the flag back into it;
                // passing the stored flag restores the tick when a tile is rebound after
                // scrolling.
                holder.item = item;
                holder.setChecked(item.selected);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatOption item = items.get(position);
        // Only an entry at position 0 with path camera, or at position 1 with path gallery,
        // becomes a special tile; a camera entry at position 2, for example, gets type 2 and shows
        // as a photo.
        if (position == 0 && item.getPath().equals("camera"))
            return 0;
        else if (position == 1 && item.getPath().equals("gallery"))
            return 1;
        else
            return 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens the camera app to write a new image into a randomly named .jpg in the app's cache;
     * the fragment reads cameraImageUri back when the result arrives.
     */
    public void onCameraClick(View view) {
        // Any Fragment other than an ImagePickerFragment fails here with a ClassCastException.
        ImagePickerFragment imagePickerFragment = (ImagePickerFragment) fragment;
        if (imagePickerFragment == null) {
            throw null;
        } else {
            // use standard intent to capture an image
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // we will handle the returned data in onActivityResult
            File file = new File(imagePickerFragment.requireContext().getCacheDir(), AppUtils.randomString(10) + ".jpg");
            // Stored on the fragment before launching so the result handler knows which file the
            // camera wrote; the camera app may write only this file, through the app's provider.
            imagePickerFragment.cameraImageUri = FileProvider.getUriForFile(imagePickerFragment.requireContext(), CameraHelper.FILE_PROVIDER, file);
            // With EXTRA_OUTPUT the camera writes the full image to this uri rather than returning
            // a small bitmap in the result.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePickerFragment.cameraImageUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Its own request code separates camera results from gallery results.
            imagePickerFragment.startActivityForResult(captureIntent, ImagePickerFragment.REQUEST_CAMERA);
        }
    }

    public void onGalleryClick(View view) {
        Fragment fragment = this.fragment;
        ImagePickerFragment imagePickerFragment = (ImagePickerFragment) fragment;
        if (fragment == null) {
            throw null;
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // show only images
            pickIntent.setType("image/*");
            String[] mimetypes = {"image/jpeg", "image/png"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            }
            // we will handle the returned data in onActivityResult
            imagePickerFragment.startActivityForResult(pickIntent, ImagePickerFragment.REQUEST_GALLERY);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView photo;
        public ImageView selection;
        public ChatOption item;
        public OnPhotoSelectListener selectListener;
        public OnPhotoDeselectListener deselectListener;

        public PhotoViewHolder(View itemView,
                               OnPhotoSelectListener selectListener,
                               OnPhotoDeselectListener deselectListener) {
            super(itemView);
            this.selectListener = selectListener;
            this.deselectListener = deselectListener;
            layout = itemView.findViewById(R.id.layout_photo_item);
            photo = itemView.findViewById(R.id.photo);
            selection = itemView.findViewById(R.id.selection);

            // Updates the tick first and notifies after, so listeners see the item's new selected
            // state.
            layout.setOnClickListener(v -> {
                if (item.isSelected()) {
                    setChecked(false);
                    this.deselectListener.onPhotoDeselected(item);
                } else {
                    setChecked(true);
                    this.selectListener.onPhotoSelected(item);
                }
            });
        }

        /**
         * Switches the tick image and stores the state on the bound ChatOption, so the flag
         * survives this holder being reused for another row.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                selection.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                selection.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
            item.selected = checked;
        }

        public interface OnPhotoDeselectListener {
            void onPhotoDeselected(ChatOption item);
        }

        public interface OnPhotoSelectListener {
            void onPhotoSelected(ChatOption item);
        }
    }
}
