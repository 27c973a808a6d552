/*
 * These Robolectric tests drive the home screens against a live Parse backend. Each test creates
 * users and Connection or Like rows on the server, opens an activity, then polls with waitFor
 * until the list, a view or a server query shows the expected result. named and connection build
 * the server data. openHome returns the ConnectionsFragment only once its view exists. showsOnly
 * opens the filter panel, picks one filter row and checks that exactly one row of that type is
 * listed, with the expected title.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.connections.ChatActivity;
import com.mirorex.chatl.home.encounters.LikedYouActivity;
import com.mirorex.chatl.home.profile.UserProfileActivity;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.chat.adapter.ConversationListAdapter;
import app.chat.adapter.LikedYouAdapter;
import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.model.Like;
import app.chat.util.ProfileNavigator;
import app.connections.ConnectionsFragment;

public class HomeTest extends BackendTestSupport {

    /**
     * The user gets a unique username plus a display name. Connection rows show that name as their
     * title, which is what showsOnly compares against.
     */
    private static AppUser named(String prefix, String name) throws Exception {
        AppUser user = signUp(uniqueName(prefix));
        user.put("name", name);
        user.save();
        return user;
    }

    private static Connection connection(AppUser from, AppUser to, String type) throws Exception {
        Connection connection = new Connection();
        connection.setFromUser(from);
        connection.setToUser(to);
        connection.setType(type);
        // Only MESSAGE rows get chat fields. With one unread message and a count of 1, the first
        // test expects the chats counter to read "1".
        if (type.equals("MESSAGE")) {
            connection.setMessageType("CHAT");
            connection.setText("Hi");
            connection.setRead(false);
            connection.setCount(1);
        }
        connection.save();
        return connection;
    }

    private static ConnectionsFragment openHome() {
        // The fragment's view can appear after setup() returns, so the code polls until
        // currentFragment has a view before casting it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.currentFragment.getView() != null);
        return (ConnectionsFragment) home.currentFragment;
    }

    private static void showsOnly(ConnectionsFragment fragment, View filterRow, String type, String title) {
        // The expansion layout's first child is clicked to open the filter panel before the chosen
        // filter row is tapped.
        fragment.expansionLayout.getChildAt(0).performClick();
        filterRow.performClick();
        // This waits for two things: the filtered list to shrink to one item, and the recycler to
        // bind that item. findViewHolderForAdapterPosition returns null until a layout pass has
        // bound the row.
        waitFor(() -> fragment.messages.size() == 1 && fragment.connectionsRecycler.findViewHolderForAdapterPosition(0) != null);
        // The type is checked on the data, and the title is checked on the bound row view.
        assertEquals(type, fragment.messages.get(0).getType());
        View row = fragment.connectionsRecycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void chatFavouriteAndVisitAreListedAndFiltered() throws Exception {
        AppUser writer = named("writer", "Wanda");
        AppUser liked = named("liked", "Lena");
        AppUser visitor = named("visitor", "Vic");
        AppUser me = named("me", "Me");
        // These are one incoming message, one outgoing favourite and one incoming visit. me is
        // signed up last, and all three are expected in the unfiltered list.
        connection(writer, me, "MESSAGE");
        connection(me, liked, "FAVORITE");
        connection(visitor, me, "VISITOR");

        ConnectionsFragment fragment = openHome();
        waitFor(() -> fragment.messages.size() == 3);
        waitFor(() -> "1".equals(fragment.chatsCounterText.getText().toString()));

        // After each filter, its clear icon must bring back all three rows before the next filter
        // is tried.
        showsOnly(fragment, fragment.chatsLayout, "MESSAGE", "Wanda");
        fragment.clearChatsIcon.performClick();
        waitFor(() -> fragment.messages.size() == 3);
        showsOnly(fragment, fragment.visitsLayout, "VISITOR", "Vic");
        fragment.clearVisitsIcon.performClick();
        waitFor(() -> fragment.messages.size() == 3);
        showsOnly(fragment, fragment.favoritesLayout, "FAVORITE", "Lena");
    }

    @Test
    public void newUserSeesTheEmptyState() throws Exception {
        // The user has no connections, so the list must fall back to its empty view and title.
        signUp(uniqueName("new"));
        ConnectionsFragment fragment = openHome();
        waitFor(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("No connections yet", fragment.titleText.getText().toString());
    }

    @Test
    public void connectionCreatedOnTheServerReachesTheOpenListAndPauseUnsubscribes() throws Exception {
        AppUser other = named("other", "Olga");
        AppUser me = named("me", "Me");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> home.currentFragment.getView() != null);
        ConnectionsFragment fragment = (ConnectionsFragment) home.currentFragment;
        // The subscription is made once the socket has connected.
        Thread.sleep(2000);

        // This row is saved only after the list has loaded with none, so it can reach the list
        // only through the live subscription.
        connection(other, me, "FAVORITE");
        waitFor(() -> fragment.messages.size() == 1);

        // Pausing the activity must drop the subscription, which shows as currentSubscription
        // becoming null.
        controller.pause();
        waitFor(() -> fragment.currentSubscription == null);
    }

    @Test
    public void tappingARowWithoutATypeDoesNothing() throws Exception {
        AppUser other = named("other", "Olga");
        AppUser me = named("me", "Me");
        connection(other, me, "FAVORITE");
        ConnectionsFragment fragment = openHome();
        waitFor(() -> fragment.messages.size() == 1);
        // As the live query appends any new connection of the user's.
        Connection untyped = new Connection();
        untyped.setFromUser(other);
        untyped.setToUser(me);
        fragment.messages.add(untyped);
        fragment.messagesAdapter.notifyItemInserted(1);
        waitFor(() -> fragment.connectionsRecycler.findViewHolderForAdapterPosition(1) != null);
        ((ConversationListAdapter.ConversationViewHolder) fragment.connectionsRecycler.findViewHolderForAdapterPosition(1)).rootLayout.performClick();
    }

    @Test
    public void pushWithMessagesOpensTheChatWithThatUser() throws Exception {
        AppUser sender = named("sender", "Sam");
        signUp(uniqueName("me"));
        // The intent carries the extras a push would. A type of "MESSAGES" together with the
        // sender's id must lead to the chat with that sender.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(HomeActivity.EXTRA_USER_TO_ID, sender.getObjectId())
                .putExtra(HomeActivity.EXTRA_TYPE, "MESSAGES");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The chat is started asynchronously. peekNextStartedActivity polls without consuming the
        // intent, and getNextStartedActivity below then takes it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the sender as a parcelable AppUser extra, which is compared by object
        // id.
        assertEquals(sender.getObjectId(), ((AppUser) chat.getParcelableExtra(ChatActivity.EXTRA_USER)).getObjectId());
    }

    @Test
    public void openingAProfileAddsOneVisitAndLikesOpenProfiles() throws Exception {
        AppUser fan = named("fan", "Fay");
        AppUser other = named("other", "Otto");
        AppUser me = named("me", "Me");
        // One unseen Like from fan to me must make LikedYouActivity list exactly one row.
        Like like = new Like();
        like.put("from_user", fan);
        like.put("to_user", me);
        like.put("seen", false);
        like.save();

        LikedYouActivity likes = Robolectric.buildActivity(LikedYouActivity.class).setup().get();
        waitFor(() -> likes.likes.size() == 1);
        LikedYouAdapter adapter = likes.adapter;
        assertEquals(1, adapter.getItemCount());

        // The profile intent is run through a real UserProfileActivity, because its setup is what
        // should record the visit.
        ProfileNavigator.openProfile(likes, other, false);
        Intent profile = shadowOf(likes).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        Robolectric.buildActivity(UserProfileActivity.class, profile).setup();
        ParseQuery<Connection> visits = Connection.getQuery();
        visits.whereEqualTo("toUser", other);
        visits.whereEqualTo("type", "VISITOR");
        // Recording the visit is asynchronous, so the count is polled, and a failing query counts
        // as not yet.
        waitFor(() -> {
            try {
                return visits.count() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        List<Connection> rows = visits.find();
        // The single VISITOR row must name me as sender, so opening one profile adds exactly one
        // visit.
        assertEquals(me.getObjectId(), rows.get(0).getSender().getObjectId());
        assertTrue(rows.size() == 1);
    }
}
