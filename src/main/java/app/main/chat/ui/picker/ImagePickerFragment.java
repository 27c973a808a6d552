/*
 * Fills a three-column grid with two fixed tiles followed by device photos, and a spinner of
 * albums whose first entry is all photos. onCreateView shows that first album at once, then asks
 * to read storage; on a grant, listAlbums adds the device's album names and reloads the selected
 * album. showAlbum refills the shared items list on every album change. A tapped photo tile or a
 * successful camera or gallery result ends in the host activity's uploadPhoto, so the host must be
 * an UploadsActivity.
 */
package app.main.chat.ui.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.uploads.UploadsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.chat.core.model.gallery.ChatOption;
import app.main.chat.model.items.AlbumItem;
import app.permissions.core.PermissionManager;
import app.photos.AlbumAdapter;
import app.photos.PhotoPickerAdapter;

/**
 * Picks a photo to add: the camera, the gallery, or a photo of the device from the chosen album.
 * A picked photo goes to the uploads screen.
 */
public class ImagePickerFragment extends Fragment implements PhotoPickerAdapter.PhotoViewHolder.OnPhotoSelectListener,
        PhotoPickerAdapter.PhotoViewHolder.OnPhotoDeselectListener {
    /**
     * onActivityResult tells the two kinds of result apart by these codes.
     */
    public static final int REQUEST_GALLERY = 1001;
    public static final int REQUEST_CAMERA = 1002;

    /**
     * Uploaded on a camera result only when it is not null.
     */
    public Uri cameraImageUri;
    public final ArrayList<ChatOption> items = new ArrayList<>();
    /**
     * Spinner positions index this list; entry 0 is always the all-photos album with a null
     * bucket.
     */
    public final List<AlbumItem> albums = new ArrayList<>();
    public PhotoPickerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_picker, container, false);
        RecyclerView grid = view.findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new PhotoPickerAdapter(this, this, this, items);
        grid.setAdapter(adapter);
        // Added before the spinner gets its adapter, so position 0 exists for the first showAlbum
        // call.
        albums.add(new AlbumItem(getString(R.string.all_photos), null));
        Spinner spinner = view.findViewById(R.id.album_spinner);
        spinner.setAdapter(new AlbumAdapter(getActivity(), R.layout.fb_album_item, R.id.text1, albums));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                showAlbum(albums.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Without the permission, canReadPhotos is false and only the camera and gallery tiles
        // show.
        showAlbum(albums.get(0));
        // Attaching before request matters because request checks permissions against the attached
        // activity.
        PermissionManager.instance.attach(getActivity());
        PermissionManager.instance.request(new PermissionManager.DefaultPermissionCallback() {
            @Override
            public void onPermissionResult(PermissionManager.PermissionResult result) {
                // A denial does nothing, leaving the grid with the two fixed tiles.
                if (result.isGranted()) {
                    listAlbums(spinner);
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
        return view;
    }

    /**
     * The device's albums, once its photos may be read, and the photos of the chosen one.
     */
    public void listAlbums(Spinner spinner) {
        // Putting DISTINCT in front of the column returns each bucket name once; the name is used
        // both as the label and as the bucket filter.
        try (Cursor cursor = query(new String[]{"DISTINCT " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null)) {
            // The resolver may return null; try-with-resources skips close for a null resource,
            // and the null check stops the loop.
            while (cursor != null && cursor.moveToNext()) {
                albums.add(new AlbumItem(cursor.getString(0), cursor.getString(0)));
            }
        }
        ((AlbumAdapter) spinner.getAdapter()).notifyDataSetChanged();
        // Reloads whichever album is selected now, because its photos have only just become
        // readable.
        showAlbum(albums.get(spinner.getSelectedItemPosition()));
    }

    private boolean canReadPhotos() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null bucket means no selection and so every image; otherwise the name is bound to the ?
     * placeholder. For example, bucket Camera gives the selection BUCKET_DISPLAY_NAME = ? with
     * arguments {Camera}. Both cases are sorted by DATE_ADDED, newest first.
     */
    private Cursor query(String[] projection, String bucket) {
        return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                bucket == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                bucket == null ? null : new String[]{bucket}, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    /**
     * The camera and gallery tiles, then the album's photos, newest first.
     */
    public void showAlbum(AlbumItem album) {
        // Clearing first keeps a switch of album from appending to the previous album's photos.
        items.clear();
        items.add(new ChatOption("camera"));
        items.add(new ChatOption("gallery"));
        if (canReadPhotos()) {
            // The DATA column holds each image's file path, which becomes the tile's path for
            // onPhotoSelected.
            try (Cursor cursor = query(new String[]{MediaStore.Images.Media.DATA}, album.bucket)) {
                while (cursor != null && cursor.moveToNext()) {
                    items.add(new ChatOption(cursor.getString(0)));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the tile's path into a file Uri; the cast throws ClassCastException if the host is not
     * an UploadsActivity.
     */
    @Override
    public void onPhotoSelected(ChatOption item) {
        ((UploadsActivity) getActivity()).uploadPhoto(Uri.fromFile(new File(item.getPath())));
    }

    @Override
    public void onPhotoDeselected(ChatOption item) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A gallery result needs both data and its Uri; a missing one uploads nothing.
        if (requestCode == REQUEST_CAMERA && cameraImageUri != null) {
            ((UploadsActivity) getActivity()).uploadPhoto(cameraImageUri);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            ((UploadsActivity) getActivity()).uploadPhoto(data.getData());
        }
    }
}
