/*
 * Tests the Friends tab inside Home: the friend list, and the pending requests shown by its child
 * fragment. It covers accepting and ignoring requests, leaving the tab before its answers arrive,
 * the empty state, overlapping accepts, an error-flagged row in the pending adapter, and failed
 * requests. friendsTab opens the tab under tag "4" and waits until both the tab and its child
 * exist, and pending returns that child's view. Results are checked on screen and against the
 * server's requests table and its friendships.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarelin.Fragments.FriendsFragment;
import com.drarelin.Fragments.MessageFragment;
import com.drarelin.Friends.PendingFriendsAdapter;
import com.drarelin.Home.Home;
import com.drarelin.Profile.ProfileView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class FriendsTest extends Harness {

    /** Opens the Friends tab as NotificationAdapter does; its pending requests are its child. */
    private Fragment friendsTab(Home home) {
        // Later lookups, including the leave-tab test, find this fragment by the tag "4".
        home.goToFragment(new FriendsFragment(), "4");
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("4") != null);
        Fragment friends = home.getSupportFragmentManager().findFragmentByTag("4");
        // The pending requests fragment is added as a child after the tab itself, so a second wait
        // is needed before pending can read it.
        waitFor(() -> !friends.getChildFragmentManager().getFragments().isEmpty());
        return friends;
    }

    private static View pending(Fragment friends) {
        // Index 0 relies on the tab holding a single child fragment, as the leave-tab test checks.
        return friends.getChildFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void friendsAndAcceptedRequests() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Fragment tab = friendsTab(home);
        RecyclerView friends = tab.getView().findViewById(R.id.friendsList);
        RecyclerView pending = pending(tab).findViewById(R.id.recyclerView);
        // Both lists fill from separate answers, so one wait covers them together.
        waitFor(() -> friends.getChildCount() == 2 && pending.getChildCount() == 1);

        assertEquals(Arrays.asList("Bruno Costa | Recife,Brazil", "Chen Wei | Shanghai,null"), rows(friends));
        assertEquals(Collections.singletonList("Dana Novak | Brno,Czechia | Accept | Ignore"), rows(pending));
        // Row 1 is Chen Wei, user 3, and clicking it opens that user's profile.
        friends.getChildAt(1).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("id"));

        // Accepting removes the only request from the list and from the server, and creates the
        // friendship between user 1 and user 4, who sent it.
        pending.getChildAt(0).findViewById(R.id.AcceptBtn).performClick();
        waitFor(() -> pending.getAdapter().getItemCount() == 0);
        assertTrue(server.rows("requests", null, null).isEmpty());
        assertTrue(server.friends("1", "4"));
    }

    @Test
    public void anIgnoredRequestGoesWithoutAFriendship() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView pending = pending(friendsTab(home)).findViewById(R.id.recyclerView);
        waitFor(() -> pending.getChildCount() == 1);

        // Ignoring also deletes the request, but no friendship follows.
        pending.getChildAt(0).findViewById(R.id.IgnoreBtn).performClick();
        waitFor(() -> pending.getAdapter().getItemCount() == 0);
        assertTrue(server.rows("requests", null, null).isEmpty());
        assertTrue(!server.friends("1", "4"));
    }

    @Test
    public void leavingTheFriendsTabBeforeItsAnswersArriveDoesNotCrash() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.goToFragment(new FriendsFragment(), "4");
        // Idling once attaches the child fragment but lets no network answer through, so the tab
        // is left with its loads still in flight.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("4").getChildFragmentManager().getFragments().size() == 1);
        home.goToFragment(new MessageFragment(), "2");
        // The late answers arrive after the tab is removed; the test passes only if handling them
        // throws nothing.
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("4") == null);
    }

    @Test
    public void noPendingRequestsShowTheNoDataLayout() throws Exception {
        // User 2 has no pending requests, so the child shows its no-data image.
        signIn("2");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View pending = pending(friendsTab(home));
        waitFor(() -> pending.findViewById(R.id.noDatImage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void twoRequestsAcceptedBeforeTheFirstAnswerEachTakeTheirOwnRow() throws Exception {
        // Two more requests to user 1, from users 5 and 3, give three pending rows.
        server.add("requests", new JSONObject().put("id", "2").put("from", "5").put("to", "1"));
        server.add("requests", new JSONObject().put("id", "3").put("from", "3").put("to", "1"));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView pending = pending(friendsTab(home)).findViewById(R.id.recyclerView);
        waitFor(() -> pending.getChildCount() == 3);

        pending.getChildAt(0).findViewById(R.id.AcceptBtn).performClick();
        // Sleeping without idling the main looper lets the server record the first friendship
        // while its answer stays undelivered, so the second click lands before the first row is
        // removed.
        for (int i = 0; i < 500 && !server.friends("1", "4"); i++) {
            Thread.sleep(10);
        }
        pending.getChildAt(1).findViewById(R.id.AcceptBtn).performClick();
        waitFor(() -> pending.getChildCount() == 1);
        // Each accept removed its own row, leaving only the request from user 3.
        assertEquals(Collections.singletonList("Chen Wei | Shanghai,null | Accept | Ignore"), rows(pending));
    }

    @Test
    public void aRowWithTheErrorFlagDoesNotShiftTheRequestsOfTheRowsAfterIt() throws Exception {
        // Row 0 carries only the error flag, and row 1 is Dana Novak's request 1.
        RecyclerView list = list(new PendingFriendsAdapter(new JSONArray().put(new JSONObject().put("error", true))
                .put(new JSONObject().put("error", false).put("requestId", "1").put("name", "Dana Novak").put("photo", "")
                        .put("country", "Czechia").put("city", "Brno")), 100, app));
        waitFor(() -> list.getChildCount() == 2);
        // Accepting row 1 must send request 1, which the friendship between users 1 and 4
        // confirms.
        list.getChildAt(1).findViewById(R.id.AcceptBtn).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(server.friends("1", "4"));
    }

    @Test
    public void aFailedAcceptOrIgnoreKeepsTheRowAndIsNotResentAtOnce() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView pending = pending(friendsTab(home)).findViewById(R.id.recyclerView);
        waitFor(() -> pending.getChildCount() == 1);
        // The server fails only after the row has loaded.
        AtomicInteger requests = failServer("{\"error\":true}");
        pending.getChildAt(0).findViewById(R.id.AcceptBtn).performClick();
        settle();
        pending.getChildAt(0).findViewById(R.id.IgnoreBtn).performClick();
        settle();
        assertEquals(2, requests.get());
        assertEquals("Failed,try again", toast());
        // Both failures leave the row as it was.
        assertEquals(Collections.singletonList("Dana Novak | Brno,Czechia | Accept | Ignore"), rows(pending));
    }

    @Test
    public void failedLoadsShowTheNoDataLayoutAndAreNotResentAtOnce() throws Exception {
        // Failing before Home starts makes every load of the tab fail.
        AtomicInteger requests = failServer("{\"error\":true}");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View pending = pending(friendsTab(home));
        waitFor(() -> pending.findViewById(R.id.noDatImage).getVisibility() == View.VISIBLE);
        settle();
        // The extra settle after the no-data image appears gives any retry time to arrive; three
        // requests in all show that none came.
        assertEquals(3, requests.get());
    }
}
