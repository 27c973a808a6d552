package app.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ui.widget.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter filled from a Parse query; items are replaced wholesale on each successful
 * load.
 */
public abstract class QueryAdapter<T extends ParseObject, U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<U> {
    public final ParseQueryAdapter.QueryFactory<T> queryFactory;
    public final List<T> items;
    public final List<ItemsChangedListener> itemsChangedListeners;
    public final List<LoadListener<T>> loadListeners;
    public final boolean stableIds;

    /**
     * Construct the adapter with a QueryFactory and start loading.
     *
     * @param queryFactory
     * @param stableIds    Whether to use stable IDs.
     */
    public QueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean stableIds) {
        this.queryFactory = queryFactory;
        items = new ArrayList<>();
        itemsChangedListeners = new ArrayList<>();
        loadListeners = new ArrayList<>();
        this.stableIds = stableIds;
        setHasStableIds(stableIds);
        // Loading starts in the constructor, so listeners added afterwards miss the first start
        // event.
        this.loadObjects();
    }

    public void loadObjects() {
        for (LoadListener<T> loadListener : loadListeners){
             loadListener.onLoadStarted();
        }
        // A fresh query is built on each load, so repeated loads reflect current query settings.
        ParseQuery<T> query = queryFactory.create();
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> objects, ParseException e) {
                // On error the old items stay, and finish listeners and change notifications are
                // not called.
                if (e == null) {
                    items.clear();
                    items.addAll(objects);
                    for (LoadListener<T> loadListener : loadListeners){
                        // Listeners run before notifyDataSetChanged, so they see the new items but
                        // views are not yet rebound.
                        loadListener.onLoadFinished(objects, e);
                    }
                    notifyDataSetChanged();
                    for (int i = 0; i < itemsChangedListeners.size(); i++) {
                        itemsChangedListeners.get(i).onItemsChanged();
                    }
                }
            }
        });
    }

    /**
     * Get how many items are currently in the adapter.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the position as the ID when stable IDs are enabled.
     */
    @Override
    public long getItemId(int position) {
        if (stableIds) {
            // The position serves as the id, so ids change when items move or a load reorders
            // them.
            return position;
        }
        return super.getItemId(position);
    }

    /**
     * Notified when a query load starts and when it finishes successfully.
     */
    public interface LoadListener<T> {
        void onLoadStarted();

        void onLoadFinished(List<T> objects, ParseException e);
    }

    /**
     * Notified after the adapter's items have been replaced by a successful load.
     */
    public interface ItemsChangedListener {
        void onItemsChanged();
    }
}
