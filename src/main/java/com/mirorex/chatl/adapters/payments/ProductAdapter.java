/*
 * Binds each SkuDetails to a row showing its title and price, and marks the row whose index equals
 * selectedPosition through both its radio button and its selected state. A tap stores the tapped
 * row's index and hands that row's product to the listener, so the screen learns the choice
 * without reading the adapter.
 */
package com.mirorex.chatl.adapters.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.mirorex.chatl.R;

import java.util.List;

/**
 * The products of the payments screen, one row each; the selected one is marked, and the first
 * is selected until a row is tapped.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    public final Context context;
    public final ViewHolder.Listener listener;
    public final List<SkuDetails> products;
    /**
     * Index into products of the marked row; as an int field it starts at 0, the first product.
     */
    public int selectedPosition;

    public ProductAdapter(Context context, ViewHolder.Listener listener, List<SkuDetails> products) {
        this.context = context;
        this.listener = listener;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SkuDetails product = products.get(position);
        holder.titleText.setText(product.getTitle());
        holder.priceText.setText(product.getPrice());
        // Both marks come from the same comparison, so among bound rows only the one at
        // selectedPosition shows as checked and selected.
        holder.check.setChecked(position == selectedPosition);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position at tap time instead of capturing the bound position, so
            // the index matches where the row is when it is tapped.
            selectedPosition = holder.getAdapterPosition();
            listener.onSkuSelected(products.get(selectedPosition));
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public interface Listener {
            void onSkuSelected(SkuDetails sku);
        }

        public final RadioButton check;
        public final TextView titleText;
        public final TextView priceText;

        public ViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.product_check);
            titleText = view.findViewById(R.id.product_title);
            priceText = view.findViewById(R.id.product_price);
        }
    }
}
