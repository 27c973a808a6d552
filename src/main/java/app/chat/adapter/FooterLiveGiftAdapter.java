/*
 * Fills the footer strip of live-stream gifts. Each row plays the gift's Lottie animation, loaded
 * from its file URL at 0.8 speed, above its credit price. The gift list is stored by reference and
 * read by position at bind time. A tap sends that row's gift through the host activity. The host
 * must be a LiveStreamingActivity, because the stored Activity is cast to that type on every tap
 * rather than when the adapter is built.
 */
package app.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.mirorex.chatl.R;
import com.mirorex.chatl.home.live.LiveStreamingActivity;

import app.chat.model.Gift;

import java.util.List;

public class FooterLiveGiftAdapter extends RecyclerView.Adapter {

    public class FooterLiveGiftViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public LottieAnimationView icon;
        public TextView price;

        public FooterLiveGiftViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root_view);
            icon = itemView.findViewById(R.id.itemLiveGift_iconImage);
            price = itemView.findViewById(R.id.itemLiveGift_priceText);
        }
    }

    public List<Gift> gifts;
    public Activity activity;

    public FooterLiveGiftAdapter(Activity activity, List<Gift> gifts) {
        this.gifts = gifts;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_item_live_gift_large, viewGroup, false);
        return new FooterLiveGiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        FooterLiveGiftViewHolder viewHolder = (FooterLiveGiftViewHolder) holder;
        Gift gift = gifts.get(i);
        // The animation is requested by URL on each bind, so a recycled row loads the animation of
        // its new gift.
        viewHolder.icon.setAnimationFromUrl(gift.getFile().getUrl());
        // A speed of .8f plays the animation at 80 percent of its normal rate.
        viewHolder.icon.setSpeed(.8f);
        viewHolder.price.setText(String.valueOf(gift.getCredits()));
        // The cast runs at tap time, so a host of another type fails only when a gift is tapped.
        viewHolder.root.setOnClickListener(v -> ((LiveStreamingActivity) activity).sendGift(gift));
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }
}
