/*
 * Shows album names in a spinner-style list. Both the closed view and the dropdown rows come from
 * getAlbumView, which inflates fb_album_item once per new row and caches its text view in a tag
 * holder.
 */
package app.photos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirorex.chatl.R;

import app.main.chat.model.items.AlbumItem;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter<AlbumItem> {

    public AlbumAdapter(Activity context, int resource, int textViewResourceId,
                        List<AlbumItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getAlbumView(convertView, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAlbumView(convertView, position);
    }

    /**
     * Reuses convertView when the list hands one back, reading the holder from its tag instead of
     * searching the layout again; a new view is inflated only when convertView is null.
     */
    public final View getAlbumView(View convertView, int position) {
        AlbumItem album = getItem(position);
        AlbumViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AlbumViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fb_album_item, null, false);
            viewHolder.titleView = convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        // Runs for both new and reused rows, so a recycled row shows this position's name rather
        // than the one it held before.
        viewHolder.titleView.setText(album.name);

        return convertView;
    }

    private class AlbumViewHolder {
        private TextView titleView;
    }
}
