package app.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.parse.ParseQuery;
import com.parse.ui.widget.ParseQueryAdapter;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;
import app.widget.QueryAdapter;

/**
 * A grid of users, one tile each, loaded a page (the query's limit) at a time: binding the last
 * tile of a full page loads the next. Loads start when loadObjects is called, and the listeners
 * also hear of a failed load, with null users.
 */
public class PagedQueryAdapter extends QueryAdapter<AppUser, PagedQueryAdapter.UserViewHolder> {
    public final Activity activity;
    /**
     * False while QueryAdapter's constructor runs, so its first load waits for loadObjects.
     */
    private boolean ready;
    private boolean loading;
    private boolean hasMore;
    /**
     * Counts the loads started: the answer to a load that a newer one replaced is dropped.
     */
    private int generation;

    public PagedQueryAdapter(ParseQueryAdapter.QueryFactory<AppUser> queryFactory, boolean stableIds, Activity activity) {
        super(queryFactory, stableIds);
        this.activity = activity;
        ready = true;
    }

    @Override
    public void loadObjects() {
        if (ready) {
            loadPage(0);
        }
    }

    private void loadPage(int skip) {
        // Each load takes a new number, and the callback compares it, so a reply from an older
        // load never touches items.
        int load = ++generation;
        loading = true;
        for (LoadListener<AppUser> loadListener : loadListeners) {
            loadListener.onLoadStarted();
        }
        ParseQuery<AppUser> query = queryFactory.create();
        query.setSkip(skip);
        query.findInBackground((users, e) -> {
            // A stale reply also leaves loading and the listeners untouched, because the newer
            // load owns them.
            if (load != generation) {
                return;
            }
            loading = false;
            if (e == null) {
                // The first page replaces the list, and every later page appends to it.
                if (skip == 0) {
                    items.clear();
                }
                items.addAll(users);
                // A page shorter than the limit is the last one. With a limit of 20, a page of 20
                // users may have more after it, while a page of 13 does not. When the total is an
                // exact multiple of the limit, one extra empty load follows.
                hasMore = users.size() == query.getLimit();
                notifyDataSetChanged();
                for (ItemsChangedListener listener : itemsChangedListeners) {
                    listener.onItemsChanged();
                }
            }
            for (LoadListener<AppUser> loadListener : loadListeners) {
                // On failure, items stay as they were and hasMore keeps its last value, so binding
                // the last tile again retries the load.
                loadListener.onLoadFinished(e == null ? items : null, e);
            }
        });
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        AppUser user = items.get(position);
        AppUtils.loadAvatar(user, holder.photo);
        holder.name.setText(user.getBirthday() == null ? user.getFullName()
                : activity.getString(R.string.name_and_age, user.getFullName(), AppUtils.getAge(user.getBirthday())));
        holder.itemView.setOnClickListener(v -> ProfileNavigator.openProfile(activity, user, false));
        // Only the last tile starts a load, and only when none is running, so at most one page
        // request is out at a time.
        if (position == items.size() - 1 && hasMore && !loading) {
            // The skip equals the number of tiles already shown; with 40 tiles, the next query
            // skips 40.
            loadPage(items.size());
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final TextView name;

        public UserViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.nearby_user_photo);
            name = view.findViewById(R.id.nearby_user_name);
        }
    }
}
