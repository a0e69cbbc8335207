/*
 * Tests ProfileView's four tabs: photos, about, friends and feed, at pager positions 0 to 3. Most
 * tests go through tab(), which opens a profile, moves the pager and returns the wanted fragment's
 * view once that fragment exists. The tests check item clicks, row texts, view recycling, loading
 * the next friends page on scroll, the no-data layout and failed loads. The last test checks that
 * the tabs keep their profile after the activity is recreated.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarelin.Profile.About;
import com.drarelin.Profile.Activity;
import com.drarelin.Profile.Friends;
import com.drarelin.Profile.PhotoView.PhotoView;
import com.drarelin.Profile.Photos;
import com.drarelin.Profile.ProfileView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class ProfileTabsTest extends Harness {

    /** Opens a profile on the tab that shows the given fragment, and returns that fragment's view. */
    private View tab(String id, int position, Class<? extends Fragment> fragment) {
        ProfileView profile = start(ProfileView.class, new Intent().putExtra("id", id));
        // The adapter is set only after the profile loads, so the pager is not moved before then.
        waitFor(() -> ((ViewPager) profile.findViewById(R.id.pager)).getAdapter() != null);
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(position);
        // The wanted fragment may not exist right after setCurrentItem, so the manager is polled
        // until one of that class appears.
        waitFor(() -> profile.getSupportFragmentManager().getFragments().stream().anyMatch(fragment::isInstance));
        return profile.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance)
                .findFirst().get().getView();
    }

    private static void click(AdapterView<?> list, int position) {
        // A new item view is built for the click, so the item does not need to be laid out as a
        // child. The position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void photosTabOpensThePhotoViewerAtTheTappedPhoto() {
        GridView grid = tab("1", 0, Photos.class).findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        // User 1 has two photos.
        assertEquals(2, grid.getAdapter().getCount());

        click(grid, 1);
        Intent photo = nextStarted();
        assertEquals(PhotoView.class.getName(), photo.getComponent().getClassName());
        assertEquals("1", photo.getStringExtra("id"));
        // The tapped index is passed on, so the viewer opens on that photo, as PhotoViewTest
        // expects.
        assertEquals(1, photo.getIntExtra("currentPhoto", -1));
    }

    @Test
    public void aboutTabShowsEightLabelledRows() throws Exception {
        // A last seen of 2 days 1 hour ago must show only the days part.
        server.user("2").put("last_seen", ago(Duration.ofDays(2).plusHours(1)));
        AdapterView<?> list = tab("2", 1, About.class).findViewById(R.id.aboutList);
        waitFor(() -> list.getAdapter() != null);

        // The age is computed from the seeded birthday, so the assertion holds in any year. 30
        // August falls in Virgo.
        int age = Period.between(LocalDate.parse("1992-08-30"), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("About | Surfer and cook", "Birth Sign | Virgo", "Age | " + age + " years old",
                "Interested in | Female", "Sex | Male", "Country | Brazil", "City | Recife", "Last Seen | 2 days ago"), rows(list));
    }

    @Test
    public void friendsTabShowsFriendsThatOpenTheirProfiles() {
        GridView grid = tab("2", 2, Friends.class).findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Alice Martin | Paris, France", "Chen Wei | Shanghai, null", "Emre Yildiz | Izmir, Turkey"), rows(grid));
        // A view made for friend 0 is passed back as the convertView for friend 1. The result must
        // show only friend 1's data, so recycling has to rewrite every field.
        View recycled = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, null, grid);
        assertEquals("Chen Wei | Shanghai, null", texts(grid.getAdapter().getView(1, recycled, grid)));

        click(grid, 2);
        Intent profile = nextStarted();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        // The third friend, Emre Yildiz, is user 5.
        assertEquals("5", profile.getStringExtra("id"));
    }

    @Test
    public void friendsTabLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
        // Eight more friends are added to user 2's three, making 11. That is one more than a page
        // of 10.
        for (int id = 6; id <= 13; id++) {
            server.add("users", new JSONObject().put("id", "" + id).put("name", "Friend " + id).put("photo", "/photos/" + id + ".jpg")
                    .put("country", "Chile").put("city", "Lima"));
            server.add("friends", new JSONArray().put("2").put("" + id));
        }
        GridView grid = tab("2", 2, Friends.class).findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() > 0);
        // Only the first page of 10 is loaded at first.
        assertEquals(10, grid.getAdapter().getCount());

        // Three rows of three show, so the last visible friend is the one before the last.
        grid.getLayoutParams().height = 3 * grid.getChildAt(0).getHeight();
        // Shrinking the grid to three rows makes a visible item the end of the list the adapter
        // checks.
        grid.requestLayout();
        // The second page holds only the 11th friend, who is Friend 13, the last one added.
        waitFor(() -> grid.getAdapter().getCount() == 11);
        assertEquals("Friend 13 | Lima, Chile", rows(grid).get(10));
    }

    @Test
    public void feedTabShowsActivitiesOrTheNoDataLayout() throws Exception {
        // The dates are 7 minutes and 70 days back. Only the largest unit shows: "7 mints ago" and
        // "2 months ago" (70 days is 2 months and some days).
        server.rows("activities", "user_id", "1").get(0).put("date", ago(Duration.ofMinutes(7)));
        server.rows("activities", "user_id", "1").get(1).put("date", ago(Duration.ofDays(70)));
        AdapterView<?> list = tab("1", 3, Activity.class).findViewById(R.id.activityList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Alice added a new photo | 7 mints ago", "Alice and Bruno are now friends | 2 months ago"), rows(list));

        // User 3 is expected to have no activities, so the feed tab must show its no-data image.
        View none = tab("3", 3, Activity.class);
        waitFor(() -> none.findViewById(R.id.noDatImage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedTabLoadsEndTheirSpinnersAndAreNotResentAtOnce() throws Exception {
        ProfileView profile = start(ProfileView.class, new Intent().putExtra("id", "2"));
        ViewPager pager = profile.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // settle() lets the first loads finish before the failures start. Only the requests caused
        // by the two tab switches are counted.
        settle();
        AtomicInteger requests = failServer("{\"error\":true}");
        Runnable spinnersGone = () -> profile.getSupportFragmentManager().getFragments().forEach(
                tab -> assertEquals(View.GONE, tab.getView().findViewById(R.id.progressBar).getVisibility()));
        // The pager jumps straight to Feed, with no animation, and then back to Photos.
        pager.setCurrentItem(3, false);
        settle();
        spinnersGone.run();
        pager.setCurrentItem(0, false);
        settle();
        spinnersGone.run();
        // This count pins the number of loads the two switches make. A failed load that is resent
        // at once would raise it.
        assertEquals(4, requests.get());
    }

    @Test
    public void tabsKeepTheirProfileWhenTheScreenIsRecreated() {
        ActivityController<ProfileView> screen = Robolectric.buildActivity(ProfileView.class,
                new Intent(app, ProfileView.class).putExtra("id", "2")).setup();
        waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.pager)).getAdapter() != null);
        ((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(2, false);
        // recreate() rebuilds the activity. The restored Friends tab must still show user 2's
        // three friends, so the profile id has to survive recreation.
        screen.recreate();
        waitFor(() -> screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(Friends.class::isInstance));
        GridView grid = screen.get().getSupportFragmentManager().getFragments().stream().filter(Friends.class::isInstance)
                .findFirst().get().getView().findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }
}
