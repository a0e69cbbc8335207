/*
 * Robolectric tests of the Home screen's conversation list. The first test sets message dates and
 * a last-seen time on the test server relative to now, builds Home, and waits for two rows. It
 * then checks the row texts, the screens that a row tap and an avatar tap start, and that
 * selecting tab 1 shows the friends fragment. The second test signs in as user 4, expects no
 * conversations, and checks for the empty layout.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.drarelin.Chat.Chat;
import com.drarelin.Fragments.FriendsFragment;
import com.drarelin.Home.Home;
import com.drarelin.Profile.ProfileView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class HomeTest extends Harness {

    @Test
    public void messagesListsConversationsThatOpenChatAndProfiles() throws Exception {
        // The dates are relative to now so the expected age texts stay stable. 3 h 5 min shows as
        // "3 hour ago" and 11 days as "11 days ago", because only the largest unit that is not
        // zero is shown (see RulesTest).
        server.rows("messages", "id", "3").get(0).put("date", ago(Duration.ofHours(3).plusMinutes(5)));
        server.rows("messages", "id", "5").get(0).put("date", ago(Duration.ofDays(11)));
        // A last seen of 20 seconds ago makes user 3's row (Chen Wei) read "online"; Bruno's row
        // has no such part.
        server.user("3").put("last_seen", ago(Duration.ofSeconds(20)));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);

        // Newer conversations come first. The clicks below rely on this order: row 0 is Bruno's
        // and row 1 is Chen's.
        assertEquals(Arrays.asList("Bruno Costa | Coffee on Friday? | 3 hour ago",
                "Chen Wei | online | Sure, tomorrow | 11 days ago"), rows(list));

        // A tap on the whole row opens Chat and passes the conversation id, photo and name as
        // extras.
        list.getChildAt(0).performClick();
        Intent chat = nextStarted();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("conv_id"));
        assertEquals("/photos/bruno.jpg", chat.getStringExtra("image"));
        assertEquals("Bruno Costa", chat.getStringExtra("name"));

        // A tap on just the avatar of row 1 opens that user's profile instead of the chat.
        list.getChildAt(1).findViewById(R.id.profile_image).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("id"));

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The tab switch must add a FriendsFragment under the tag "4".
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("4") instanceof FriendsFragment);
    }

    @Test
    public void messagesWithoutConversationsShowTheNoDataLayout() throws Exception {
        // The test expects user 4 to have no conversations.
        signIn("4");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> home.findViewById(R.id.noDatImage).isShown());
        // The list must also stay empty, not just show the no-data image.
        assertTrue(((RecyclerView) home.findViewById(R.id.recyclerView)).getChildCount() == 0);
    }
}
