package app.connections;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.encounters.LikedYouActivity;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.mirorex.chatl.home.popularity.PopularityActivity;
import com.mirorex.chatl.modules.expansionpanel.ExpansionLayout;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import app.common.view.helper.ContextHelper;
import app.chat.adapter.ConversationListAdapter;
import app.chat.adapter.SpotlightAdapter;
import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.util.AppUtils;
import app.widget.PreferenceStore;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This screen lists the current user's connections, with filters for chats, visits and favourites,
 * a horizontal strip of matches, and badges for unread counts. One adapter and one backing list
 * are shared by every filter mode.
 */
public class ConnectionsFragment extends Fragment{

    /**
     * This single list backs the vertical recycler in every mode. Each load replaces it only when
     * the result is non-empty.
     */
    public ArrayList<Connection> messages;
    public ArrayList<Connection> matchedUsers;

    public RecyclerView connectionsRecycler;

    public ExpansionLayout expansionLayout;
    public LinearLayout chatsLayout;
    public LinearLayout onlineLayout;
    public LinearLayout visitsLayout;
    public LinearLayout likesLayout;
    public LinearLayout favoritesLayout;
    public ImageView headerIcon;
    public ImageView clearHeaderIcon;
    public ImageView headerIndicator;
    public TextView counterText;
    public TextView connectionTypeText;
    public TextView chatsCounterText;
    public TextView favoritesCounterText;

    public ImageView clearChatsIcon;
    public ImageView clearOnlineIcon;
    public ImageView clearVisitsIcon;
    public ImageView clearFavoritesIcon;

    public LinearLayout emptyView;
    public LinearLayout emptyLayout;
    public LinearLayout loadingLayout;
    public ImageView emptyImage;
    public TextView titleText;
    public TextView briefText;
    public View lineView;

    public ConversationListAdapter messagesAdapter;
    public SpotlightAdapter spotlightAdapter;

    public AppUser currentUser;

    public String selectedTitle = "";
    public boolean filterOnline;
    public boolean filterActive;

    public PreferenceStore prefsHelper;

    public int counterMessages;
    public int counterFavorites;

    /**
     * These flags record which list mode is active. Load methods set them so that exactly one is
     * true.
     */
    public boolean showingAll = true;
    public boolean showingChats = false;
    public boolean showingVisits = false;
    public boolean showingFavorites = false;

    public ParseLiveQueryClient liveQueryClient;
    public ParseQuery<Connection> currentQuery;
    public ParseQuery<Connection> currentLiveQuery;
    public SubscriptionHandling<Connection> currentSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        matchedUsers = new ArrayList<>();
        spotlightAdapter = new SpotlightAdapter(getActivity(), matchedUsers);

        messages = new ArrayList<>();
        messagesAdapter = new ConversationListAdapter(getActivity(), messages);

        prefsHelper = new PreferenceStore(getActivity());
        // The preferences are re-read here and reset to 0 in onCreateView. These two fields
        // therefore hold the counts left by the previous session until the server counts arrive.
        counterMessages = (prefsHelper.preferences = prefsHelper.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE)).getInt("COUNTER_MESSAGES", 0);
        counterFavorites = (prefsHelper.preferences = prefsHelper.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE)).getInt("COUNTER_FAVORITES", 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_connections, container, false);

        currentUser = (AppUser) ParseUser.getCurrentUser();

        RecyclerView spotlightRecycler = view.findViewById(R.id.spotlight_rv);
        connectionsRecycler = view.findViewById(R.id.connections_rv);

        expansionLayout = view.findViewById(R.id.expansionLayout);
        chatsLayout = view.findViewById(R.id.chats_layout);
        onlineLayout = view.findViewById(R.id.online_layout);
        visitsLayout = view.findViewById(R.id.vitits_layout);
        likesLayout = view.findViewById(R.id.likes_layout);
        favoritesLayout = view.findViewById(R.id.favorites_layout);
        headerIcon = view.findViewById(R.id.icon_header);
        counterText = view.findViewById(R.id.counter_txt);
        connectionTypeText = view.findViewById(R.id.connection_type);
        headerIndicator = view.findViewById(R.id.headerIndicator);
        clearHeaderIcon = view.findViewById(R.id.clear_header);

        chatsCounterText = view.findViewById(R.id.chats_counter_txt);
        favoritesCounterText = view.findViewById(R.id.favorites_counter_txt);

        clearChatsIcon = view.findViewById(R.id.clear_chats);
        clearOnlineIcon = view.findViewById(R.id.clear_online);
        clearVisitsIcon = view.findViewById(R.id.clear_visits);
        clearFavoritesIcon = view.findViewById(R.id.clear_favorites);

        emptyView = view.findViewById(R.id.empty_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadingLayout = view.findViewById(R.id.loading);
        emptyImage = view.findViewById(R.id.image);
        titleText = view.findViewById(R.id.title);
        briefText = view.findViewById(R.id.brief);
        lineView = view.findViewById(R.id.line_view);

        clearChatsIcon.setOnClickListener(onFilterClick);
        clearOnlineIcon.setOnClickListener(onFilterClick);
        clearVisitsIcon.setOnClickListener(onFilterClick);
        clearFavoritesIcon.setOnClickListener(onFilterClick);
        clearHeaderIcon.setOnClickListener(onFilterClick);

        // The online filter row is hidden from the panel, although its click handler stays wired.
        onlineLayout.setVisibility(View.GONE);

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).updatePage(AppUtils.getUserCounter(currentUser), 0, "CONNECTIONS");
        }

        setHasOptionsMenu(true);

        LinearLayoutManager spotlightLayoutManager = new LinearLayoutManager(getActivity());
        spotlightLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        LinearLayoutManager connectionLayoutManager = new LinearLayoutManager(getActivity());
        connectionLayoutManager.setOrientation(RecyclerView.VERTICAL);

        spotlightRecycler.setAdapter(spotlightAdapter);
        spotlightRecycler.setItemViewCacheSize(12);
        spotlightRecycler.setHasFixedSize(true);
        spotlightRecycler.setNestedScrollingEnabled(true);
        spotlightRecycler.setBackgroundResource(R.color.white);
        spotlightRecycler.setBackgroundColor(Color.WHITE);
        spotlightRecycler.setLayoutManager(spotlightLayoutManager);

        connectionsRecycler.setAdapter(messagesAdapter);
        connectionsRecycler.setItemViewCacheSize(12);
        connectionsRecycler.setHasFixedSize(true);
        connectionsRecycler.setNestedScrollingEnabled(true);
        connectionsRecycler.setBackgroundResource(R.color.white);
        connectionsRecycler.setBackgroundColor(Color.WHITE);
        connectionsRecycler.setLayoutManager(connectionLayoutManager);

        // Zeroing the stored counters after reading them into fields means the badges show the old
        // values only until onMessageCountDone and onFavoriteCountDone store fresh ones.
        prefsHelper.putInt("COUNTER_MESSAGES", 0);
        prefsHelper.putInt("COUNTER_FAVORITES", 0);

        loadAll(true);
        // The header counter shows the sum of both counters, for example 3 messages and 2
        // favourites gives 5.
        updateCounters(counterMessages, counterFavorites);

        // The header switches between two states. When expanded it shows the generic title and the
        // indicator. When collapsed it shows the chosen filter title and icons that depend on
        // filterOnline and filterActive.
        ExpansionLayout.Listener expansionListener = (panel, expanded) -> {
            if (expanded) {
                ContextHelper.setTextRes(R.string.connection_all_connections, connectionTypeText);
                headerIcon.setVisibility(View.GONE);
                counterText.setVisibility(View.GONE);
                clearHeaderIcon.setVisibility(View.GONE);
                headerIndicator.setVisibility(View.VISIBLE);
            } else {
                // An empty selectedTitle means no filter has been chosen yet, so the default "all
                // connections" text is shown.
                if (selectedTitle.isEmpty()) {
                    ContextHelper.setTextRes(R.string.connection_all_connections, connectionTypeText);
                } else {
                    connectionTypeText.setText(selectedTitle);
                }
                updateHeaderIcons(filterOnline, filterActive);
            }
        };
        // The lambda is a new instance on every onCreateView, so this check never matches an
        // earlier one. Each view creation adds one more listener.
        if (!expansionLayout.listeners.contains(expansionListener)) {
            expansionLayout.listeners.add(expansionListener);
        }

        chatsLayout.setOnClickListener(view1 -> {
            filterOnline = false;
            filterActive = true;

            expansionLayout.collapse(true);

            ContextHelper.setTextRes(R.string.connection_chats, connectionTypeText);
            // The title is read back from the view after setTextRes so that the collapse listener
            // can restore the resolved string.
            selectedTitle = this.connectionTypeText.getText().toString();

            clearChatsIcon.setVisibility(View.VISIBLE);
            clearOnlineIcon.setVisibility(View.GONE);
            clearVisitsIcon.setVisibility(View.GONE);
            clearFavoritesIcon.setVisibility(View.GONE);

            setCounter(counterMessages);

            loadChats(true);
        });

        onlineLayout.setOnClickListener(view1 -> {
            filterOnline = true;
            filterActive = true;

            headerIcon.setImageResource(R.drawable.ic_connections_filter_online);

            expansionLayout.collapse(true);

            ContextHelper.setTextRes(R.string.connection_online, connectionTypeText);
            selectedTitle = this.connectionTypeText.getText().toString();

            clearChatsIcon.setVisibility(View.GONE);
            clearOnlineIcon.setVisibility(View.VISIBLE);
            clearVisitsIcon.setVisibility(View.GONE);
            clearFavoritesIcon.setVisibility(View.GONE);

            loadOnline();
        });

        visitsLayout.setOnClickListener(view1 -> {
            filterOnline = true;
            filterActive = true;

            headerIcon.setImageResource(R.drawable.ic_navigation_bar_visible);

            expansionLayout.collapse(true);

            ContextHelper.setTextRes(R.string.connection_visits, connectionTypeText);
            selectedTitle = this.connectionTypeText.getText().toString();

            clearChatsIcon.setVisibility(View.GONE);
            clearOnlineIcon.setVisibility(View.GONE);
            clearVisitsIcon.setVisibility(View.VISIBLE);
            clearFavoritesIcon.setVisibility(View.GONE);

            loadVisits(true);
        });

        // Likes does not change the list. It opens a separate screen, and non-premium users are
        // sent to the payment screen instead.
        likesLayout.setOnClickListener(view1 -> {

            expansionLayout.collapse(true);

            if (currentUser.isPremium()) {
                AppUtils.openActivity(getActivity(), LikedYouActivity.class);
            } else {
                AppUtils.openActivityWithExtras(getActivity(), PaymentsActivity.class,
                        "PAYMENT_TYPE", "DATOO_PREMIUM",
                        "PREMIUM_TYPE", "DATOO_PREMIUM_LIKED"
                );
            }
        });

        favoritesLayout.setOnClickListener(view1 -> {

            filterOnline = false;
            filterActive = true;

            expansionLayout.collapse(true);

            ContextHelper.setTextRes(R.string.connection_favorites, connectionTypeText);
            selectedTitle = this.connectionTypeText.getText().toString();

            clearChatsIcon.setVisibility(View.GONE);
            clearOnlineIcon.setVisibility(View.GONE);
            clearVisitsIcon.setVisibility(View.GONE);
            clearFavoritesIcon.setVisibility(View.VISIBLE);

            setCounter(counterFavorites);

            loadFavorites(true);
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // This unsubscribes the subscription created in onResume, with the query it was made for.
        liveQueryClient.unsubscribe(currentLiveQuery, currentSubscription);
    }

    @Override
    public void onResume() {
        super.onResume();

        ParseQuery<Connection> currentConnectionQuery = Connection.getQuery();
        currentConnectionQuery.whereEqualTo("fromUser", currentUser);
        currentConnectionQuery.whereEqualTo("type", "MESSAGE");

        ParseQuery<Connection> otherMatchedQuery = Connection.getQuery();
        otherMatchedQuery.whereEqualTo("toUser", currentUser);
        otherMatchedQuery.whereEqualTo("type", "MESSAGE");

        ArrayList<ParseQuery<Connection>> queriesAll = new ArrayList<>();
        queriesAll.add(otherMatchedQuery);
        queriesAll.add(currentConnectionQuery);

        // The or() combines the two sides of a MESSAGE connection. The constraints added
        // afterwards apply to both branches, so only MATCHED rows where both users exist are
        // returned.
        ParseQuery<Connection> connectionMainQuery = ParseQuery.or(queriesAll);
        connectionMainQuery.whereEqualTo("messageType", "MATCHED");
        connectionMainQuery.orderByDescending("updatedAt");
        connectionMainQuery.whereExists("fromUser");
        connectionMainQuery.whereExists("toUser");
        connectionMainQuery.include("fromUser");
        connectionMainQuery.include("toUser");
        connectionMainQuery.include("message");

        // The spotlight strip only changes when the result is non-empty. On an empty result or an
        // error it keeps its old items, and only the divider line is hidden.
        connectionMainQuery.findInBackground((objects, e) -> {
            if (objects != null && objects.size() > 0) {
                matchedUsers.clear();
                matchedUsers.addAll(objects);
                spotlightAdapter.notifyDataSetChanged();

                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        });

        // This counts unread incoming messages. It runs alongside the favourite count, and each
        // callback reads the other counter back from preferences, so their order does not matter.
        ParseQuery<Connection> qUnviewChats = Connection.getQuery();
        qUnviewChats.whereEqualTo("toUser", currentUser);
        qUnviewChats.whereEqualTo("read", false);
        qUnviewChats.whereEqualTo("type", "MESSAGE");
        qUnviewChats.countInBackground(this::onMessageCountDone);

        // Unlike the message count, this has no read filter, so it counts every incoming
        // favourite.
        ParseQuery<Connection> qUnviewFavorites = Connection.getQuery();
        qUnviewFavorites.whereEqualTo("toUser", currentUser);
        qUnviewFavorites.whereEqualTo("type", "FAVORITE");
        qUnviewFavorites.countInBackground(this::onFavoriteCountDone);

        try {
            // One client serves every resume, at the server's LiveQuery address in the settings.
            if (liveQueryClient == null) {
                liveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI(getString(R.string.parse_live_query_url)));
            }
            liveQueryClient.connectIfNeeded();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        };

        ParseQuery<Connection> receiveFromUserQuery = Connection.getQuery();
        receiveFromUserQuery.whereEqualTo("toUser", currentUser);

        ParseQuery<Connection> sendToUserQuery = Connection.getQuery();
        sendToUserQuery.whereEqualTo("fromUser", currentUser);

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(receiveFromUserQuery);
        queries.add(sendToUserQuery);

        currentLiveQuery = ParseQuery.or(queries);

        // The live query watches every Connection where the current user is on either side.
        // Filtering by mode happens in the event handlers, not in the subscription.
        currentSubscription = liveQueryClient.subscribe(currentLiveQuery);
        // Events may arrive off the main thread, so the list and its adapter change on it.
        currentSubscription.handleEvent(SubscriptionHandling.Event.CREATE, (query, connection) -> connectionsRecycler.post(() -> {
            // A newly created connection is appended to the end of the list. In the "all" mode,
            // loadAll(false) follows and later replaces the whole list.
            if (showingAll) {
                loadAll(false);

                // In the "all" mode the reload is issued before the local append. The append shows
                // the new row at once, and the query result later replaces the list wholesale.
                messages.add(connection);
                messagesAdapter.notifyItemInserted(messages.size() - 1);
            } else if (showingChats) {
                messages.add(connection);
                messagesAdapter.notifyItemInserted(messages.size() - 1);

                // Chats mode appends first and then reloads without the spinner. An empty reload
                // result therefore leaves the appended row in place.
                loadChats(false);
            }
        }));
        currentSubscription.handleEvent(SubscriptionHandling.Event.UPDATE, (query, connection) -> {

            if (showingAll) {
                // update everything
                loadAll(false);

            } else if (showingChats) {
                // update chats
                loadChats(false);
            }
        });
        // Clearing the field on unsubscribe lets the handle go once the live query client confirms
        // that the subscription has ended.
        currentSubscription.handleUnsubscribe((SubscriptionHandling.HandleUnsubscribeCallback<Connection>) query -> currentSubscription = null);

        // This re-runs whichever list mode was active before the pause, without the loading
        // spinner, so the current rows stay visible until the result arrives.
        if (showingAll) {
            loadAll(false);
        } else if (showingChats) {
            loadChats(false);
        } else if (showingVisits) {
            loadVisits(false);
        } else if (showingFavorites) {
            loadFavorites(false);
        }
    }

    /**
     * One handler serves every clear icon. It resets both filters and the title, then reloads the
     * full list with the spinner.
     */
    public View.OnClickListener onFilterClick = (clearView) -> {
        updateCounters(counterMessages, counterFavorites);

        filterOnline = false;
        filterActive = false;

        ContextHelper.setTextRes(R.string.connection_all_connections, connectionTypeText);
        selectedTitle = this.connectionTypeText.getText().toString();

        // The header clear icon resets all the per-row icons. A row icon hides only itself and
        // collapses the panel.
        if (clearView == this.clearHeaderIcon) {
            clearChatsIcon.setVisibility(View.GONE);
            clearOnlineIcon.setVisibility(View.GONE);
            clearVisitsIcon.setVisibility(View.GONE);
            clearFavoritesIcon.setVisibility(View.GONE);
            clearHeaderIcon.setVisibility(View.GONE);
            headerIcon.setVisibility(View.GONE);
            counterText.setVisibility(View.VISIBLE);
            headerIndicator.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
            clearHeaderIcon.setVisibility(View.GONE);

            expansionLayout.collapse(true);
        }
        loadAll(true);
    };

    public void openPopularity(Activity activity){
        AppUtils.openActivity(activity, PopularityActivity.class);
    }

    /**
     * This writes both badge texts and sets the header counter to their sum.
     */
    public final void updateCounters(int counterMessage, int counterFavorite){
        chatsCounterText.setText(String.valueOf(counterMessage));
        favoritesCounterText.setText(String.valueOf(counterFavorite));

        setCounter(counterMessage + counterFavorite);
    }

    public final void setCounter(int counter){
        counterText.setText(String.valueOf(counter));
    }

    /**
     * "online" takes filterOnline. It picks between the filter icon and the numeric
     * counter. "active" picks between the clear icon and the indicator.
     */
    public final void updateHeaderIcons(boolean online, boolean active){
        if (online) {
            headerIcon.setVisibility(View.VISIBLE);
            counterText.setVisibility(View.GONE);
        } else {
            headerIcon.setVisibility(View.GONE);
            counterText.setVisibility(View.VISIBLE);
        }
        if (active) {
            clearHeaderIcon.setVisibility(View.VISIBLE);
            headerIndicator.setVisibility(View.GONE);
        } else {
            headerIndicator.setVisibility(View.VISIBLE);
            clearHeaderIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The isAdded guards stop view updates once the fragment is detached, for example when a
     * background query finishes after the user has left.
     */
    public final void showLoading(){
        if(isAdded()) {
            connectionsRecycler.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the loading view is hidden here, not emptyView. emptyView stays hidden because its
     * parent emptyLayout is gone.
     */
    public final void showList(){
        if(isAdded()) {
            emptyLayout.setVisibility(View.GONE);

            connectionsRecycler.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The caller must have run showLoading earlier, because that is what makes emptyLayout
     * visible. This method does not change emptyLayout.
     */
    public final void showEmptyState(String title, String message, int resId) {
        if(isAdded()) {
            titleText.setText(title);
            briefText.setText(message);
            emptyImage.setImageResource(resId);

            emptyView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            connectionsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Every load method sets exactly one showing flag true. onResume and the live query handlers
     * use those flags to decide which list to refresh.
     */
    public final void loadAll(boolean withLoading) {
        showingAll = true;
        showingChats = false;
        showingVisits = false;
        showingFavorites = false;

        if (withLoading) {
            showLoading();
        }

        ParseQuery<Connection> currentConnectionQuery = Connection.getQuery();
        currentConnectionQuery.whereEqualTo("fromUser", currentUser);
        currentConnectionQuery.whereEqualTo("type", "MESSAGE");

        ParseQuery<Connection> otherMatchedQuery = Connection.getQuery();
        otherMatchedQuery.whereEqualTo("toUser", currentUser);
        otherMatchedQuery.whereEqualTo("type", "MESSAGE");

        ParseQuery<Connection> currentConnectionQueryF = Connection.getQuery();
        currentConnectionQueryF.whereEqualTo("fromUser", currentUser);
        currentConnectionQueryF.whereEqualTo("type", "FAVORITE");

        ParseQuery<Connection> otherMatchedQueryF = Connection.getQuery();
        otherMatchedQueryF.whereEqualTo("toUser", currentUser);
        otherMatchedQueryF.whereEqualTo("type", "FAVORITE");

        ParseQuery<Connection> visitorMatchedQuery = Connection.getQuery();
        visitorMatchedQuery.whereEqualTo("toUser", currentUser);
        visitorMatchedQuery.whereEqualTo("type", "VISITOR");

        // The "all" list is an or() of five branches: sent and received messages, sent and
        // received favourites, and received visits. Sent visits are not included.
        ArrayList<ParseQuery<Connection>> queriesAll = new ArrayList<>();
        queriesAll.add(otherMatchedQuery);
        queriesAll.add(currentConnectionQuery);
        queriesAll.add(currentConnectionQueryF);
        queriesAll.add(otherMatchedQueryF);
        queriesAll.add(visitorMatchedQuery);

        currentQuery = ParseQuery.or(queriesAll);
        currentQuery.orderByDescending("updatedAt");
        currentQuery.include("fromUser");
        currentQuery.include("toUser");
        currentQuery.include("message");
        currentQuery.include("call");

        currentQuery.findInBackground(new ConnectionsPageCallback(this, withLoading));
    }

    public final void loadOnline() {
        showingAll = false;
        showingChats = true;
        showingVisits = false;
        showingFavorites = false;

        showLoading();

        // Get only online user
        ParseQuery<AppUser> userQuery = AppUser.getUserQuery();
        // A user counts as online when their updatedAt is at or after the threshold returned by
        // AppUtils.
        Date minDate = AppUtils.getOnlineThreshold();
        userQuery.whereGreaterThanOrEqualTo("updatedAt", minDate);

        ParseQuery<Connection> currentConnectionQuery = Connection.getQuery();
        currentConnectionQuery.whereEqualTo("fromUser", currentUser);
        currentConnectionQuery.whereEqualTo("type", "MESSAGE");
        currentConnectionQuery.whereMatchesQuery("toUser", userQuery);

        ParseQuery<Connection> otherMatchedQuery = Connection.getQuery();
        otherMatchedQuery.whereEqualTo("toUser", currentUser);
        otherMatchedQuery.whereEqualTo("type", "MESSAGE");
        otherMatchedQuery.whereMatchesQuery("fromUser", userQuery);

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(otherMatchedQuery);
        queries.add(currentConnectionQuery);

        currentQuery = ParseQuery.or(queries);
        // These constraints apply to both or branches. Only CHAT message rows are kept, which
        // leaves out the MATCHED rows shown in the spotlight.
        currentQuery.whereEqualTo("messageType", "CHAT");
        currentQuery.whereEqualTo("type", "MESSAGE");
        currentQuery.orderByDescending("updatedAt");
        currentQuery.include("fromUser");
        currentQuery.include("toUser");
        currentQuery.include("message");

        currentQuery.findInBackground(this::handleOnlineResult);
    }

    public final void loadChats(boolean withLoading) {
        showingAll = false;
        showingChats = true;
        showingVisits = false;
        showingFavorites = false;

        if (withLoading) {
            showLoading();
        }

        ParseQuery<Connection> currentConnectionQuery = Connection.getQuery();
        currentConnectionQuery.whereEqualTo("fromUser", currentUser);
        currentConnectionQuery.whereEqualTo("type", "MESSAGE");

        ParseQuery<Connection> otherMatchedQuery = Connection.getQuery();
        otherMatchedQuery.whereEqualTo("toUser", currentUser);
        otherMatchedQuery.whereEqualTo("type", "MESSAGE");

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(otherMatchedQuery);
        queries.add(currentConnectionQuery);

        currentQuery = ParseQuery.or(queries);
        currentQuery.whereEqualTo("messageType", "CHAT");
        currentQuery.whereEqualTo("type", "MESSAGE");
        currentQuery.orderByDescending("updatedAt");
        currentQuery.include("fromUser");
        currentQuery.include("toUser");
        currentQuery.include("message");

        currentQuery.findInBackground(new ChatsPageCallback(this, withLoading));
    }

    public final void loadVisits(boolean withLoading) {
        showingAll = false;
        showingChats = false;
        showingVisits = true;
        showingFavorites = false;

        if (withLoading) {
            showLoading();
        }

        ParseQuery<Connection> visitsQuery = Connection.getQuery();
        visitsQuery.whereEqualTo("toUser", currentUser);
        visitsQuery.whereEqualTo("type", "VISITOR");
        visitsQuery.include("fromUser");
        // Visits are sorted by creation time, while the chat lists use updatedAt.
        visitsQuery.orderByDescending("createdAt");

        // Visits use a local query and do not replace currentQuery.
        visitsQuery.findInBackground(new VisitsPageCallback(this, withLoading));
    }

    public final void loadFavorites(boolean withLoading) {
        showingAll = false;
        showingChats = false;
        showingVisits = false;
        showingFavorites = true;

        if (withLoading)
        {
            showLoading();
        }

        ParseQuery<Connection> favoriteFromUserQuery = Connection.getQuery();
        favoriteFromUserQuery.whereEqualTo("fromUser", currentUser);
        favoriteFromUserQuery.whereEqualTo("type", "FAVORITE");

        ParseQuery<Connection> favoriteToUserQuery = Connection.getQuery();
        favoriteToUserQuery.whereEqualTo("toUser", currentUser);
        favoriteToUserQuery.whereEqualTo("type", "FAVORITE");

        ArrayList<ParseQuery<Connection>> queries = new ArrayList<>();
        queries.add(favoriteFromUserQuery);
        queries.add(favoriteToUserQuery);

        // The outer FAVORITE constraint repeats what both branches already require.
        ParseQuery<Connection> finalQuery =  ParseQuery.or(queries);
        finalQuery.whereEqualTo("type", "FAVORITE");
        finalQuery.include("toUser");
        finalQuery.include("fromUser");
        finalQuery.orderByDescending("createdAt");

        // This query is also local, so currentQuery keeps its previous value.
        finalQuery.findInBackground(new FavoritesPageCallback(this, withLoading));
    }

    /**
     * A non-empty result replaces the list. An empty result or an error shows an empty state only
     * when withLoading is set. In silent refreshes the old rows stay.
     */
    public void handleChatsResult(boolean withLoading, List<Connection> objects, ParseException e) {
        if (e == null) {
            if (objects.size() > 0) {
                messages.clear();
                messages.addAll(objects);
                messagesAdapter.notifyDataSetChanged();

                showList();
            } else if (withLoading) {
                if (isAdded()) {
                    showEmptyState(
                            getString(R.string.no_chat_yet),
                            getString(R.string.no_chat_yet_explain),
                            R.drawable.ic_tabbar_mess);
                }
            }
        } else {
            // Not-found is treated the same as an empty result, and a failed connection shows the
            // no-connection state. Any other error shows its own localized message as the title.
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (withLoading) {
                    if (isAdded()) {
                        showEmptyState(
                                getString(R.string.no_chat_yet),
                                getString(R.string.no_chat_yet_explain),
                                R.drawable.ic_tabbar_mess);
                    }
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if (withLoading) {
                    if(isAdded()) {
                        showEmptyState(
                                getString(R.string.not_internet_connection),
                                getString(R.string.settings_no_inte),
                                R.drawable.ic_blocker_large_connection_grey1);
                    }
                }
            } else {
                if (withLoading) {
                    if(isAdded()) {
                        showEmptyState(
                                e.getLocalizedMessage(),
                                getString(R.string.error_ocurred),
                                R.drawable.ic_close);
                    }
                }
            }
        }
    }

    /**
     * This has no withLoading flag and no isAdded guard of its own. The empty state always
     * replaces the list, and the guard comes from showEmptyState.
     */
    public void handleOnlineResult(List<Connection> objects, ParseException e) {
        if (e == null) {
            if (objects.size() > 0) {
                messages.clear();
                messages.addAll(objects);
                messagesAdapter.notifyDataSetChanged();

                showList();

            } else {
                // getString runs before showEmptyState checks isAdded.
                showEmptyState(
                        getString(R.string.no_chat_yet),
                        getString(R.string.no_chat_yet_explain),
                        R.drawable.ic_tabbar_mess);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    showEmptyState(
                            getString(R.string.no_chat_yet),
                            getString(R.string.no_chat_yet_explain),
                            R.drawable.ic_tabbar_mess);

            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                    showEmptyState(
                            getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
            } else {
                    showEmptyState(
                            e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
            }
        }
    }

    public void handleConnectionsResult(boolean withLoading, List<Connection> objects, ParseException e) {
        if (e == null) {
            if (objects.size() > 0) {
                messages.clear();
                messages.addAll(objects);
                messagesAdapter.notifyDataSetChanged();

                showList();
            } else if (withLoading) {
                if (isAdded()) {
                    showEmptyState(getString(R.string.no_connection_yet),
                            getString(R.string.no_chat_yet_explain),
                            R.drawable.ic_tabbar_mess);
                }
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (withLoading) {
                    if (isAdded()) {
                        showEmptyState(getString(R.string.no_connection_yet),
                                getString(R.string.no_chat_yet_explain),
                                R.drawable.ic_tabbar_mess);
                    }
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if (withLoading) {
                    if (isAdded()) {
                        showEmptyState(getString(R.string.not_internet_connection),
                                getString(R.string.settings_no_inte),
                                R.drawable.ic_blocker_large_connection_grey1);
                    }
                }
            } else {
                if (withLoading) {
                    if (isAdded()) {
                        showEmptyState(e.getLocalizedMessage(),
                                getString(R.string.error_ocurred),
                                R.drawable.ic_close);
                    }
                }
            }
        }
    }

    /**
     * Favourites and visits call getString without an isAdded check, unlike the chat and
     * connection handlers.
     */
    public void handleFavoritesResult(boolean withLoading, List<Connection> objects, ParseException e) {
        if (e == null) {
            if (objects.size() > 0) {
                messages.clear();
                messages.addAll(objects);
                messagesAdapter.notifyDataSetChanged();

                showList();
            } else if (withLoading) {
                showEmptyState(getString(R.string.no_favorite_yet),
                        getString(R.string.no_favorite_yet_explain),
                        R.drawable.ic_profile_favorite);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (withLoading) {
                    showEmptyState(getString(R.string.no_favorite_yet),
                            getString(R.string.no_favorite_yet_explain),
                            R.drawable.ic_profile_favorite);
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if (withLoading) {
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
                }
            } else {
                if (withLoading) {
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                }
            }
        }
    }

    public void handleVisitsResult(boolean withLoading, List<Connection> objects, ParseException e) {
        if (e == null) {
            if (objects.size() > 0) {
                messages.clear();
                messages.addAll(objects);
                messagesAdapter.notifyDataSetChanged();

                showList();
            } else if (withLoading) {
                showEmptyState(getString(R.string.no_visit_yet),
                        getString(R.string.no_visit_yet_explain),
                        R.drawable.ic_navigation_bar_visible);
            }
        } else {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (withLoading) {
                    showEmptyState(getString(R.string.no_visit_yet),
                            getString(R.string.no_visit_yet_explain),
                            R.drawable.ic_navigation_bar_visible);
                }
            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                if (withLoading) {
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte),
                            R.drawable.ic_blocker_large_connection_grey1);
                }
            } else {
                if (withLoading) {
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                }
            }
        }
    }

    /**
     * The fresh count is stored so that onFavoriteCountDone, which may finish later, can read it
     * back. On an error, nothing is stored or shown.
     */
    public void onMessageCountDone(int counter, ParseException e) {
        if (e == null) {
            counterMessages = counter;
            prefsHelper.putInt("COUNTER_MESSAGES", counter);

            // This reads back the favourite count saved by the other callback, or 0 if it has not
            // arrived yet, so the badges may briefly show a partial sum.
            updateCounters(counter, (prefsHelper.preferences = prefsHelper.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE)).getInt("COUNTER_FAVORITES", 0));
        }
    }

    public void onFavoriteCountDone(int counter, ParseException e) {
        if (e == null) {
            counterFavorites = counter;
            prefsHelper.putInt("COUNTER_FAVORITES", counter);

            updateCounters((prefsHelper.preferences = prefsHelper.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE)).getInt("COUNTER_MESSAGES", 0), counter);
        }
    }
}
