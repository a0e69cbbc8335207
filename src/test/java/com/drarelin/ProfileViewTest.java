/*
 * Tests ProfileView's header. It checks the name and place, the friend button's icon, dimming and
 * toasts, the message button, the blurred header image, the tab titles, and a failed load. open()
 * starts the screen and waits until the name is filled in.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.drarelin.Chat.PrivateMessage;
import com.drarelin.Profile.ProfileView;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class ProfileViewTest extends Harness {

    private ProfileView open(String id) {
        ProfileView profile = start(ProfileView.class, new Intent().putExtra("id", id));
        // The name is empty until the profile answer arrives, so a non-empty name marks the load
        // as done.
        waitFor(() -> !text(profile, R.id.name).isEmpty());
        return profile;
    }

    @Test
    public void profileShowsNamePlaceFriendStateBlurredHeaderAndTabs() {
        ProfileView profile = open("3");

        assertEquals("Chen Wei", text(profile, R.id.name));
        assertEquals("Shanghai", text(profile, R.id.country));
        // User 3 is already a friend of the viewer, so the button shows the alreadyfrnd icon.
        assertTrue(shows((ImageView) profile.findViewById(R.id.friend), R.drawable.alreadyfrnd));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.message).getVisibility());
        Bitmap header = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.back)).getDrawable()).getBitmap();
        assertEquals(120, header.getWidth());
        TabLayout tabs = profile.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Feed", tabs.getTabAt(3).getText());
    }

    @Test
    public void ownProfileHidesTheFriendAndMessageButtons() {
        ProfileView profile = open("1");

        // On the viewer's own profile, the country line is "Paris,France": city and country joined
        // by a comma with no space.
        assertEquals("Paris,France", text(profile, R.id.country));
        assertEquals(View.GONE, profile.findViewById(R.id.friend).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void friendButtonSendsARequestOnceAndSaysSo() throws Exception {
        ProfileView profile = open("5");
        ImageView friend = profile.findViewById(R.id.friend);
        assertTrue(shows(friend, R.drawable.frnd));

        friend.performClick();
        waitFor(() -> "Request Sent".equals(toast()));
        assertEquals("5", server.rows("requests", "from", "1").get(0).getString("to"));
        // A sent request dims the button to 0.6 alpha, the same as the pending request on user 4's
        // profile.
        assertEquals(0.6f, friend.getAlpha(), 0.001);
        // The second click only shows a toast. The requests table holds 2 rows: the one already
        // pending for user 4 plus the new one.
        friend.performClick();
        assertEquals("Friend request already sent", toast());
        assertEquals(2, server.rows("requests", null, null).size());
    }

    @Test
    public void friendButtonOfAPendingRequestOrAFriendSaysSo() {
        ImageView pending = open("4").findViewById(R.id.friend);
        assertEquals(0.6f, pending.getAlpha(), 0.001);
        pending.performClick();
        assertEquals("Friend request already sent", toast());

        // User 2 is already a friend, so the click shows a different toast.
        open("2").findViewById(R.id.friend).performClick();
        assertEquals("Already friends", toast());
    }

    @Test
    public void messageButtonOpensPrivateMessageToThatUser() {
        open("2").findViewById(R.id.message).performClick();

        Intent message = nextStarted();
        assertEquals(PrivateMessage.class.getName(), message.getComponent().getClassName());
        assertEquals("2", message.getStringExtra("receiver_id"));
    }

    @Test
    public void aProfileThatFailsToLoadSaysSoAndIsNotAskedForAgainAtOnce() throws Exception {
        // The server fails before the screen starts. The load must be tried once and end in a
        // toast.
        AtomicInteger requests = failServer("{\"error\":true}");
        start(ProfileView.class, new Intent().putExtra("id", "2"));
        settle();
        assertEquals(1, requests.get());
        assertEquals("Failed,try again", toast());
    }
}
