/*
 * Checks the notification, search and profile adapters inside Robolectric activities. Each test
 * builds rows in the JSON shapes the adapters read and sets an adapter on a ListView. It then
 * compares the row texts, gathered by the inherited rows helper, with the expected strings. The
 * notification test also runs each action and watches Home's tabs and fragments change. Seed users
 * come from the inherited server, whose records supply photo, name, gender, country and city.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.drarelin.Adapters.NotificationAdapter;
import com.drarelin.Adapters.Profile_Adapter;
import com.drarelin.Adapters.SearchAdapter;
import com.drarelin.Home.Home;
import com.drarelin.Profile.PhotoView.Comments;
import com.drarelin.Profile.ProfileView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The public adapters that a caller outside this part of the app creates. */
public class AdaptersTest extends Harness {

    /**
     * ages must hold six values, ordered years, month, days, hours, minutes, sec; fewer make the
     * loop throw.
     */
    private static JSONObject notification(String userId, String action, int status, String... ages) throws Exception {
        JSONObject row = new JSONObject().put("error", false).put("id", "9").put("user_id", userId).put("name", "Bruno Costa")
                .put("image", "/photos/bruno.jpg").put("image_id", "1").put("action", action).put("status", status);
        String[] keys = {"years", "month", "days", "hours", "minutes", "sec"};
        for (int i = 0; i < keys.length; i++) {
            row.put(keys[i], ages[i]);
        }
        return row;
    }

    /** Seed users as the search and profile lists' rows. */
    private JSONArray users(String... ids) throws Exception {
        JSONArray rows = new JSONArray();
        for (String id : ids) {
            JSONObject user = server.user(id);
            rows.put(new JSONObject().put("error", false).put("user_id", id).put("photo", user.getString("photo"))
                    .put("name", user.getString("name")).put("gender", user.getString("gender"))
                    .put("last_active", id.equals("2") ? "0" : "15").put("country", user.get("country")).put("city", user.get("city")));
        }
        return rows;
    }

    @Test
    public void notificationsTextAgeBellAndActions() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The age shows the largest non-zero part. The first row has days 3 and hours 4 and reads
        // "3 days ago". The third row has years 1 and month 2 and reads "1 year ago".
        JSONArray rows = new JSONArray().put(notification("2", "friend", 0, "0", "0", "3", "4", "0", "0"))
                .put(notification("2", "photolike", 1, "0", "0", "0", "0", "0", "42"))
                .put(notification("2", "photocomment", 1, "1", "2", "0", "0", "0", "0"))
                .put(notification("2", "icebreaker", 1, "0", "0", "0", "0", "5", "0"));
        ListView list = new ListView(home);
        NotificationAdapter adapter = new NotificationAdapter(rows, home, 100);
        list.setAdapter(adapter);

        assertEquals(Arrays.asList("Bruno Costa sent friend request | 3 days ago", "Bruno Costa liked your photo | 42 sec ago",
                "Bruno Costa commented on your photo | 1 year ago", "You have a new message from Bruno Costa  | 5 mints ago"), rows(list));
        // The friend row, with status 0, shows the bell; the photolike row, with status 1, hides
        // it.
        assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.bell).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, list).findViewById(R.id.bell).getVisibility());

        // Tapping the picture opens ProfileView for the row's user_id.
        adapter.getView(0, null, list).findViewById(R.id.profile_image).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("id"));

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // The friend row's action switches Home to the Friends content, tag "4", and selects the
        // second tab.
        adapter.getAction(0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("4") != null);
        assertEquals(1, tabs.getSelectedTabPosition());
        // Selecting the first tab brings back the Messages content, and the seeded server then
        // supplies two conversations.
        tabs.getTabAt(0).select();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("2") != null);
        RecyclerView conversations = home.findViewById(R.id.recyclerView);
        waitFor(() -> conversations.getChildCount() == 2);
        tabs.getTabAt(1).select();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("4") != null);
        // The icebreaker row switches back to Messages and the first tab. Because replace is used,
        // only one fragment remains in Home's manager.
        adapter.getAction(3);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("2") != null);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        // The photo comment row opens Comments for image_id "1" as the user's own profile.
        adapter.getAction(2);
        Intent comments = nextStarted();
        assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("photoid"));
        assertTrue(comments.getBooleanExtra("myProfile", false));
        // The photolike row's action only shows a toast.
        adapter.getAction(1);
        assertEquals("Sorry there is problem we'll fix it soon", toast());
    }

    @Test
    public void searchResultsShowNamesAndGiveUserIds() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new SearchAdapter(host, users("2", "3")));

        assertEquals(Arrays.asList("Bruno Costa", "Chen Wei"), rows(list));
        // getItem returns the user id, not the row object.
        assertEquals("3", list.getAdapter().getItem(1));
    }

    @Test
    public void profilesListShowsNamePlaceAndOnlineMarkerAndGrows() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        Profile_Adapter adapter = new Profile_Adapter(host, users("1", "2"));
        list.setAdapter(adapter);
        // update appends: two rows plus one make three.
        adapter.update(users("3"));

        // A row shows "name | city,country", except user 3's row, which shows only the city.
        assertEquals(Arrays.asList("Alice Martin | Paris,France", "Bruno Costa | Recife,Brazil", "Chen Wei | Shanghai"), rows(list));
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.online).getVisibility());
        // Only user 2, whose last_active is "0", shows the online marker.
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.online).getVisibility());
        assertEquals("3", adapter.getItem(2));
    }
}
