/*
 * Binds each PlaceItem's address into an item_places row. On a tap it casts the stored activity to
 * ManualLocationActivity to hand the place back, and it uses the list passed in directly rather
 * than a copy.
 */
package app.photos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.nearby.ManualLocationActivity;

import app.common.view.helper.ContextHelper;
import app.main.chat.model.items.PlaceItem;

import java.util.List;

/**
 * Lists place search results; tapping a row sends its place id and address back to the hosting
 * activity.
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {

    public List<PlaceItem> places;
    /**
     * Must be a ManualLocationActivity, because onPlaceClick casts to it and any other Activity
     * fails with a ClassCastException.
     */
    public Activity activity;

    public PlacesAdapter(Activity activity, List<PlaceItem> places) {
        this.places = places;
        this.activity = activity;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ContextHelper.inflate(parent, R.layout.item_places, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        PlaceItem place = places.get(position);
        holder.addressText.setText(place.address);
        // The listener captures the place bound now and is replaced on each bind, so a recycled
        // row reports the item it currently shows.
        holder.layout.setOnClickListener(v -> onPlaceClick(place, v));
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public void onPlaceClick(PlaceItem place, View view) {
        ((ManualLocationActivity) activity)
                .onPlaceSelected(place.placeId, place.address);
    }

    /**
     * Inner class, so each holder keeps a reference to the adapter; it finds the row layout and
     * address view once, when the row is inflated.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public TextView addressText;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.place_layout);
            addressText = itemView.findViewById(R.id.place_address);
        }
    }
}
