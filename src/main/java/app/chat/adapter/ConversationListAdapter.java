/*
 * Binds a list of Connection records to conversation rows: each row gets an avatar, a title, a
 * preview line, badges and a tap target chosen from the record's type and from which side of the
 * connection the current user is on. onCreateViewHolder inflates the row and caches its child
 * views in ConversationViewHolder. onBindViewHolder fills those views for position i from the
 * shared conversations list, which getItemCount also reads. The "other user" is the receiver when
 * the current user is the sender, and the sender otherwise. The same objectId test chooses the
 * avatar, the title, the tap target and the user whose online dot is shown.
 */
package app.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.modules.circularimageview.CircleImageView;

import app.rtm.ActivityTiming;
import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;
import view.support.TimeFormatter;

import java.util.List;

/**
 * RecyclerView reuses holders, so any view a bind branch leaves alone keeps what an earlier row
 * set on it. That is why the type branches below set the visibility of statusImage, countContainer
 * and iconBadge, and clear compound drawables, even when a row doesn't use them.
 */
public class ConversationListAdapter extends RecyclerView.Adapter {

    /**
     * Looks up each child view by id once per inflated row, so binding never searches the view
     * tree again. statusImage comes from the favourite id and statusIndicator from the
     * person-status id.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public CircleImageView avatarImage;
        public CircleImageView statusIndicator;
        public TextView titleText;
        public FrameLayout countContainer;
        public TextView countBadge;
        public ImageView iconBadge;
        public TextView messageText;
        public ImageView statusImage;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
            avatarImage = itemView.findViewById(R.id.image);
            titleText = itemView.findViewById(R.id.title);
            countContainer = itemView.findViewById(R.id.countContainer);
            countBadge = itemView.findViewById(R.id.countBadge);
            iconBadge = itemView.findViewById(R.id.iconBadge);
            messageText = itemView.findViewById(R.id.message);
            statusImage = itemView.findViewById(R.id.favourite);
            statusIndicator = itemView.findViewById(R.id.peopleNearby_personStatus);
        }
    }

    /**
     * Read by position in onBindViewHolder and sized by getItemCount. The constructor stores the
     * caller's list reference without copying it, so changes the caller makes show up once the
     * adapter is notified.
     */
    public List<Connection> conversations;
    /**
     * Supplies strings, colours and dimensions, and is the context passed to openChat, openProfile
     * and showMessage.
     */
    public Activity activity;

    public ConversationListAdapter(Activity activity, List<Connection> conversations) {
        this.conversations = conversations;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so RecyclerView attaches the row itself while the parent still
        // supplies layout params. The view type i is ignored, and every row uses the same layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_conversation, viewGroup, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // This cast holds because onCreateViewHolder only ever creates ConversationViewHolder.
        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
        Connection connection = conversations.get(i);
        // A null entry changes nothing in the row: no text, no listener and no online dot are set.
        if (connection != null) {
            // Types are matched as exact strings. A non-null type other than MESSAGE, VISITOR or
            // FAVORITE fills no content but still reaches the click listener and online-dot code
            // below.
            if (connection.getType() != null && connection.getType().equals("MESSAGE")){
                viewHolder.statusImage.setVisibility(View.GONE);
                // Identity is compared by objectId rather than by object reference, so different
                // instances of the same user still match.
                if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                    AppUtils.loadAvatar(connection.getReceiver(), viewHolder.avatarImage);
                    viewHolder.titleText.setText(connection.getReceiver().getFullName());
                } else {
                    AppUtils.loadAvatar(connection.getSender(), viewHolder.avatarImage);
                    viewHolder.titleText.setText(connection.getSender().getFullName());
                }
                // MATCHED rows swap the unread count for the match icon. The preview is the
                // you_matched string, a space, then the relative time of updatedAt, built with the
                // "%s %s" format.
                if (connection.getString("messageType").equals("MATCHED")) {
                    viewHolder.countContainer.setVisibility(View.GONE);
                    viewHolder.iconBadge.setVisibility(View.VISIBLE);
                    viewHolder.iconBadge.setImageResource(R.drawable.ic_badge_feature_match);
                    viewHolder.messageText.setText(String.format("%s %s", activity.getString(R.string.you_matched),
                            TimeFormatter.getRelativeTime(connection.getUpdatedAt().getTime())));
                    viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                    // Clears any video icon a CALL row may have left on this recycled TextView.
                    viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    viewHolder.iconBadge.setVisibility(View.GONE);
                    // Only CHAT, IMAGE and CALL set the preview text. Any other message type
                    // leaves the text as the recycled row had it, although the unread badge below
                    // is still updated.
                    switch (connection.getString("messageType")) {
                        case "CHAT":
                            viewHolder.messageText.setText(connection.getString("text"));
                            // The preview is black only for an unread message from the other user.
                            // Read messages and the current user's own messages are dark gray.
                            // IMAGE uses the same rule below.
                            if (connection.isRead() || connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                            } else {
                                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.black));
                            }

                            viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case "IMAGE":
                            // The image preview uses different strings for images the current user
                            // sent and images they received.
                            if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                                viewHolder.messageText.setText(activity.getString(R.string.image_message));
                            } else {
                                viewHolder.messageText.setText(activity.getString(R.string.image_message_received));
                            }
                            if (connection.isRead() || connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                            } else {
                                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.black));
                            }

                            viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case "CALL":
                            // Puts the video icon at the start of the text. The padding from
                            // call_connection_padding keeps it apart from the words.
                            viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_generic_media_video,0,0,0);
                            int padding = activity.getResources().getDimensionPixelSize(R.dimen.call_connection_padding);
                            viewHolder.messageText.setCompoundDrawablePadding(padding);
                            // Caller side: the current user is the sender, so the strings name the
                            // receiver. An accepted call shows the first name and the duration in
                            // dark gray, picking the voice or video string by isVoiceCall. Any
                            // other call is shown as missed, in red.
                            if (connection.getCall() != null &&
                                    connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())) {
                                    if (connection.getCall().isAccepted()){
                                        if (connection.getCall().isVoiceCall()) {
                                            // The format arguments go in this order: the
                                            // receiver's first name, then the call duration.
                                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_caller_user_voice), connection.getReceiver().getFirstName(), connection.getCall().getDuration()));
                                        }
                                        else {
                                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_caller_user), connection.getReceiver().getFirstName(), connection.getCall().getDuration()));
                                        }
                                        viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                                        // Tints the video icon the same colour as the text, so a
                                        // missed call shows both in red.
                                        AppUtils.setDrawableTint(viewHolder.messageText, R.color.gray_dark);
                                    } else {
                                        viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_caller_missed_user), connection.getReceiver().getFirstName()));
                                        viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.generic_red));
                                        AppUtils.setDrawableTint(viewHolder.messageText, R.color.generic_red);
                                    }
                            } else if (connection.getCall() != null &&
                                    connection.getReceiver().getObjectId().equals(AppUser.getCurrentUser().getObjectId())) {
                                    // Callee side mirrors the caller branch, but names the sender
                                    // and uses the callee strings.
                                    if (connection.getCall() != null && connection.getCall().isAccepted()){
                                        if (connection.getCall().isVoiceCall()) {
                                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_callee_user_voice), connection.getSender().getFirstName(), connection.getCall().getDuration()));
                                        }
                                        else {
                                            viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_callee_user), connection.getSender().getFirstName(), connection.getCall().getDuration()));
                                        }
                                        viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                                        AppUtils.setDrawableTint(viewHolder.messageText, R.color.gray_dark);
                                    } else {
                                        viewHolder.messageText.setText(String.format(activity.getString(R.string.calls_callee_missed_user), connection.getSender().getFirstName()));
                                        viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.generic_red));
                                        AppUtils.setDrawableTint(viewHolder.messageText, R.color.generic_red);
                                    }
                            } else {
                                // Reached when getCall() is null, or when the current user is
                                // neither the sender nor the receiver.
                                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                                viewHolder.messageText.setText(activity.getString(R.string.call_no_object));
                            }
                            break;
                    }
                    // The unread badge shows only for an unread message from the other user. It
                    // shows the connection's count field as text, so a count of 3 shows "3".
                    // countBadge is only ever made visible here; rows that need no badge hide its
                    // container instead.
                    if (!connection.isRead() && !connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                        viewHolder.countContainer.setVisibility(View.VISIBLE);
                        viewHolder.countBadge.setVisibility(View.VISIBLE);
                        viewHolder.countBadge.setText(String.valueOf(connection.getInt("count")));
                    } else {
                        viewHolder.countContainer.setVisibility(View.GONE);
                    }
                }
            } else if (connection.getType() != null && connection.getType().equals("VISITOR")) {
                // Visitor rows always show the sender, the user who made the visit, with no
                // favourite star, count or icon badge.
                viewHolder.statusImage.setVisibility(View.GONE);
                viewHolder.countContainer.setVisibility(View.GONE);
                viewHolder.iconBadge.setVisibility(View.GONE);
                AppUtils.loadAvatar(connection.getSender(), viewHolder.avatarImage);
                viewHolder.titleText.setText(connection.getSender().getFullName());
                viewHolder.messageText.setText(String.format("%s %s", activity.getString(R.string.visited_you),
                        TimeFormatter.getRelativeTime(connection.getUpdatedAt().getTime())));
                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (connection.getType() != null && connection.getType().equals("FAVORITE")) {
                // Favourite rows clear the call icon and show the star. ic_profile_favorite_added
                // is used when the current user is the sender, and ic_profile_favorite otherwise.
                viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.countContainer.setVisibility(View.GONE);
                viewHolder.iconBadge.setVisibility(View.GONE);
                viewHolder.messageText.setText(String.format("%s %s", activity.getString(R.string.your_favorite),
                        TimeFormatter.getRelativeTime(connection.getUpdatedAt().getTime())));
                viewHolder.messageText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                    AppUtils.loadAvatar(connection.getReceiver(), viewHolder.avatarImage);
                    viewHolder.titleText.setText(connection.getReceiver().getFullName());
                    viewHolder.statusImage.setImageResource(R.drawable.ic_profile_favorite_added);
                } else {
                    AppUtils.loadAvatar(connection.getSender(), viewHolder.avatarImage);
                    viewHolder.titleText.setText(connection.getSender().getFullName());
                    viewHolder.statusImage.setImageResource(R.drawable.ic_profile_favorite);
                }
            }

            // The lambda captures this row's connection and is replaced on every bind, so a
            // recycled row always acts on its current entry.
            viewHolder.rootLayout.setOnClickListener(v -> {
                // A row whose type is null matches no case, so a tap does nothing.
                switch (String.valueOf(connection.getType())) {
                    // MESSAGE opens a chat with the other user. If that user is blocked, only the
                    // alert is shown and no chat opens.
                    case "MESSAGE":
                        if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                            if (connection.getReceiver().isBlocked()) {
                                // Tapping a blocked user shows the blocked alert.
                                AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
                            } else {
                                AppUtils.openChat(activity, connection.getReceiver());
                            }
                        } else {
                            if (connection.getSender().isBlocked()) {
                                AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
                            } else {
                                AppUtils.openChat(activity, connection.getSender());
                            }
                        }

                        break;
                    // FAVORITE opens the other user's profile instead of a chat, with the same
                    // blocked check.
                    case "FAVORITE":
                        if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                            if (connection.getReceiver().isBlocked()) {
                                AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
                            } else {
                                ProfileNavigator.openProfile(activity, connection.getReceiver(), false);
                            }
                        } else {
                            if (connection.getSender().isBlocked()) {
                                AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
                            } else {
                                ProfileNavigator.openProfile(activity, connection.getSender(), false);
                            }
                        }

                        break;
                    // VISITOR always targets the sender, matching how the row was bound.
                    case "VISITOR":
                        if (connection.getSender().isBlocked()) {
                            AppUtils.showMessage(activity, activity.getString(R.string.user_blocked_by_admin_alert), true);
                        } else {
                            ProfileNavigator.openProfile(activity, connection.getSender(), false);
                        }
                        break;
                }
            });

            // Online dot for the other user. It is hidden when that user has no lastSeen, when
            // either user hides their online status, or when their updatedAt is older than
            // OFFLINE_MILLIS. It is orange past AWAY_MILLIS and green otherwise. lastSeen is only
            // checked for null, and the age is always measured from updatedAt. Because the offline
            // test runs first, the orange band exists only if OFFLINE_MILLIS is larger than
            // AWAY_MILLIS.
            if (connection.getSender().getObjectId().equals(AppUser.getCurrentUser().getObjectId())){
                if (connection.getReceiver().getLastSeen() != null) {
                    if (AppUser.getCurrentUser().isOnlineStatusHidden()) {
                        viewHolder.statusIndicator.setVisibility(View.GONE);
                    } else if (connection.getReceiver().isOnlineStatusHidden()) {
                        viewHolder.statusIndicator.setVisibility(View.GONE);
                    } else {
                        if (System.currentTimeMillis() - connection.getReceiver().getUpdatedAt().getTime()> ActivityTiming.OFFLINE_MILLIS) {
                            viewHolder.statusIndicator.setVisibility(View.GONE);
                        }
                        else if (System.currentTimeMillis() - connection.getReceiver().getUpdatedAt().getTime()> ActivityTiming.AWAY_MILLIS) {
                            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
                            // A colour resource passed to setImageResource fills the circular
                            // image with that solid colour.
                            viewHolder.statusIndicator.setImageResource(R.color.orange_500);
                        } else {
                            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
                            viewHolder.statusIndicator.setImageResource(R.color.green_500);
                        }
                    }
                } else {
                    viewHolder.statusIndicator.setVisibility(View.GONE);
                }
            } else {
                // When the current user is the receiver, the same rules apply to the sender.
                if (connection.getSender().getLastSeen() != null) {
                    if (AppUser.getCurrentUser().isOnlineStatusHidden()) {
                        viewHolder.statusIndicator.setVisibility(View.GONE);
                    } else if (connection.getSender().isOnlineStatusHidden()) {
                        viewHolder.statusIndicator.setVisibility(View.GONE);
                    } else {
                        if (System.currentTimeMillis() - connection.getSender().getUpdatedAt().getTime()> ActivityTiming.OFFLINE_MILLIS) {
                            viewHolder.statusIndicator.setVisibility(View.GONE);
                        }
                        else if (System.currentTimeMillis() - connection.getSender().getUpdatedAt().getTime()> ActivityTiming.AWAY_MILLIS) {
                            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
                            viewHolder.statusIndicator.setImageResource(R.color.orange_500);
                        } else {
                            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
                            viewHolder.statusIndicator.setImageResource(R.color.green_500);
                        }
                    }
                } else {
                    viewHolder.statusIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so the count follows any changes the caller makes
        // to that list.
        return conversations.size();
    }
}
