/*
 * Fills a RecyclerView of photo choices for a chat from a list of ChatOption values. The first two
 * slots can act as camera and gallery buttons, and every other slot is an image that Glide loads
 * from its value. Camera and gallery taps start outside activities whose results come back to the
 * camera helper's activity or to ChatActivity, while a tap on an image passes its value straight
 * to ChatActivity.onPhotoSelected. The activity is cast to ChatActivity on those taps, so the
 * adapter must be created with one.
 */
package app.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.connections.ChatActivity;

import app.chat.core.helper.camera.CameraHelper;
import app.chat.core.model.gallery.ChatOption;
import app.chat.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ChatPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<ChatOption> items;
    public Activity activity;

    public ChatPhotoAdapter(Activity activity, ArrayList<ChatOption> urls) {
        this.activity = activity;
        this.items = urls;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        ChatOption option = items.get(position);

        // The type depends on both position and value: "camera" counts only at index 0 and
        // "gallery" only at index 1, so "gallery" at index 0 becomes type 2 and is loaded as an
        // image.
        if (position == 0 && option.getValue().equals("camera"))
            return 0;
        else if (position == 1 && option.getValue().equals("gallery"))
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ChatPhotoViewHolder viewHolder = (ChatPhotoViewHolder) holder;
        ChatOption option = items.get(position);

        // Only image cells use this placeholder, but it is still built on every bind.
        ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(activity, R.color.white_alpha_15));

        // The type is worked out again here so that the listener matches the layout chosen in
        // onCreateViewHolder; camera and gallery cells load no image.
        switch (getItemViewType(position)) {
            case 0:
                viewHolder.layout.setOnClickListener(this::openCamera);
                break;
            case 1:
                viewHolder.layout.setOnClickListener(this::openGallery);
                break;
            case 2:
                // The listener reads the value from the option captured at bind time and passes it
                // with true.
                viewHolder.layout.setOnClickListener(view ->
                        ((ChatActivity) activity).onPhotoSelected(true, option.getValue()));
                Glide.with(Application.getInstance().getApplicationContext())
                        .load(option.getValue())
                        .placeholder(placeholder)
                        .centerCrop()
                        .error(placeholder)
                        .into(viewHolder.photo);
                break;
        }
    }

    /**
     * The output file gets a random 10-character name in the app's cache; its uri is
     * kept on the helper so the result can later be matched to it.
     */
    public void openCamera(View view) {
        // The camera helper belongs to ChatActivity, and its activity field must be set before a
        // tap; if it is not, the error goes through the helper and no camera starts.
        CameraHelper cameraHelper = ((ChatActivity) activity).cameraHelper;
        if (cameraHelper.activity != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // the camera app may write only this file, through the app's provider
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    cameraHelper.photoUri = FileProvider.getUriForFile(activity, CameraHelper.FILE_PROVIDER, new File(activity.getCacheDir(), AppUtils.randomString(10) + ".jpg")));
            // Without this flag the camera app could not write to the content uri that the
            // provider hands out.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The capture result comes back to the helper's activity, not necessarily to this
            // adapter's activity.
            cameraHelper.activity.startActivityForResult(intent, ChatActivity.REQUEST_CAMERA);
        } else {
            cameraHelper.reportError("Activity not assigned");
        }
    }

    public void openGallery(View view) {
        ChatActivity chatActivity = (ChatActivity) activity;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        // The picked image is returned to ChatActivity.
        chatActivity.startActivityForResult(intent, ChatActivity.REQUEST_GALLERY);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {

        View root;

        // Types 0 to 2 from getItemViewType map to the camera, gallery and image layouts; any
        // other type would return null, but getItemViewType never produces one.
        switch (viewType) {
            case 0:
                root = LayoutInflater.from(group.getContext()).inflate(R.layout.photos_camera_item, group, false);
                return new ChatPhotoViewHolder(root);
            case 1:
                root = LayoutInflater.from(group.getContext()).inflate(R.layout.photos_gallery_item, group, false);
                return new ChatPhotoViewHolder(root);
            case 2:
                root = LayoutInflater.from(group.getContext()).inflate(R.layout.photos_item_chat, group, false);
                return new ChatPhotoViewHolder(root);
        }

        return null;
    }

    /**
     * One static holder serves all three layouts; both fields are looked up by id in whichever
     * layout was inflated.
     */
    public static class ChatPhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photo;
        public RelativeLayout layout;

        public ChatPhotoViewHolder(View root) {
            super(root);
            layout = root.findViewById(R.id.layout_photo_item);
            photo = root.findViewById(R.id.photo);
        }
    }
}
