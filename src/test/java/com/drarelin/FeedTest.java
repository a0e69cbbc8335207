/*
 * Covers a feed post's comment screen and the feed list adapter. It checks what a post and its
 * comments show, commenting, liking and unliking, and opening comments and authors. It also checks
 * what happens when every request fails. post finds a feed row by f_id and wraps it in a
 * FeedModel; open starts FeedComments with that model and waits for its adapter; comment types
 * into the input box outside the list and taps send. feed puts a FeedAdapter into a bare host
 * activity, so its rows can be read without an app screen.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarelin.Adapters.FeedAdapter;
import com.drarelin.NetworkModels.FeedModel;
import com.drarelin.Profile.ProfileView;
import com.drarelin.Trending.FeedComments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedTest extends Harness {

    private FeedModel post(String id) throws Exception {
        JSONArray feed = server.feed("1");
        for (int i = 0; i < feed.length(); i++) {
            JSONObject row = feed.getJSONObject(i);
            if (row.getString("f_id").equals(id)) {
                return new FeedModel(row);
            }
        }
        // Reaching here means no feed row has that f_id, which fails the test with the id as its
        // message.
        throw new AssertionError(id);
    }

    private ListView open(String id) throws Exception {
        // The screen takes both the post id and its model, the model travelling as the "data"
        // extra.
        FeedComments screen = start(FeedComments.class, new Intent().putExtra("feedId", id).putExtra("data", post(id)));
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static void comment(ListView list, String text) {
        // The input box is not inside the list, so it is found from the list's root view as the
        // parent of the emoji button.
        View box = (View) list.getRootView().findViewById(R.id.emojiBtn).getParent();
        ((EditText) box.findViewById(R.id.commentText)).setText(text);
        box.findViewById(R.id.sendCommentImg).performClick();
    }

    @Test
    public void feedPostShowsThePostAndItsCommentsAndTakesANewOne() throws Exception {
        // Backdating post 1 by three days and two hours and comment 1 by five hours fixes their
        // labels as "3 days ago" and "5 hour ago".
        server.rows("feeds", "f_id", "1").get(0).put("date", ago(Duration.ofDays(3).plusHours(2)));
        server.rows("feed_comments", "id", "1").get(0).put("date", ago(Duration.ofHours(5)));
        ListView list = open("1");

        // Row 0 is the post header, ending in its like count of 2; row 1 is the one stored
        // comment.
        assertEquals(Arrays.asList("Bruno Costa | 3 days ago | Caught the best wave of the year today | 2",
                "Alice Martin | Amazing! | 5 hour ago"), rows(list));

        comment(list, "");
        settle();
        assertEquals("Please write something to post comment", toast());
        comment(list, "Great ride");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The new comment's time label begins with a space, which the " | " joiner leaves as a
        // double space.
        assertEquals("Alice Martin | Great ride |  just now", rows(list).get(2));
        assertEquals("Great ride", server.rows("feed_comments", "feed_id", "1").get(1).getString("comment"));
    }

    @Test
    public void feedPostUnlikesAndLikesAgain() throws Exception {
        ListView list = open("1");
        // One header row is bound and kept, so its texts and icon can be polled as the like
        // answers arrive.
        View header = list.getAdapter().getView(0, null, list);
        ImageView like = header.findViewById(R.id.itemLike);
        // Post 1 starts liked by user 1, so the first click unlikes it: the count falls from 2 to
        // 1 and one like row remains on the server.
        assertTrue(shows(like, R.drawable.perk_active));

        like.performClick();
        waitFor(() -> text(header, R.id.itemLikesCount).equals("1"));
        assertTrue(shows(like, R.drawable.perk));
        assertEquals(1, server.rows("feed_likes", "feed_id", "1").size());

        // The second click likes the post again and adds a row for user 1 after the remaining one.
        like.performClick();
        waitFor(() -> text(header, R.id.itemLikesCount).equals("2"));
        assertTrue(shows(like, R.drawable.perk_active));
        assertEquals("1", server.rows("feed_likes", "feed_id", "1").get(1).getString("user_id"));
    }

    @Test
    public void aPostWithoutCommentsPromptsForTheFirstWhichReplacesThePrompt() throws Exception {
        ListView list = open("2");
        // Post 2 has no comments, so row 1 is a prompt and not a comment.
        assertEquals("Be the first to post comment!", rows(list).get(1));

        comment(list, "Me!");
        waitFor(() -> rows(list).get(1).startsWith("Alice Martin | Me!"));
        // The first comment takes the prompt's place, so the count stays at two.
        assertEquals(2, list.getAdapter().getCount());
    }

    private RecyclerView feed() throws Exception {
        // A plain activity hosts the list, so the adapter is tested apart from any app screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        FeedAdapter adapter = new FeedAdapter(new ArrayList<>(), host);
        adapter.update(server.feed("1"));
        list.setAdapter(adapter);
        // The tests that call this use the h2000dp configuration, which makes the screen tall
        // enough for both posts to be laid out as children.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void feedAdapterBindsPostsLikesAndOpensCommentsAndAuthors() throws Exception {
        // A post thirty seconds old is labeled " just now".
        server.rows("feeds", "f_id", "2").get(0).put("date", ago(Duration.ofSeconds(30)));
        RecyclerView list = feed();

        // Post 2's two trailing numbers start at 0, its image view is hidden, and the like click
        // changes only the first number.
        assertEquals("Chen Wei |  just now | Anyone up for a game of chess? | 0 | 0", rows(list).get(1));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.itemImg).getVisibility());
        list.getChildAt(1).findViewById(R.id.itemLike).performClick();
        waitFor(() -> rows(list).get(1).endsWith("| 1 | 0"));
        assertEquals("1", server.rows("feed_likes", "feed_id", "2").get(0).getString("user_id"));

        // Row 0 is post 1, so its comment button passes feedId "1" with the post's model, and its
        // author opens profile 2.
        list.getChildAt(0).findViewById(R.id.itemComment).performClick();
        Intent comments = nextStarted();
        assertEquals(FeedComments.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("feedId"));
        assertEquals("Bruno Costa", ((FeedModel) comments.getSerializableExtra("data")).getU_name());
        list.getChildAt(0).findViewById(R.id.itemAuthor).performClick();
        Intent author = nextStarted();
        assertEquals(ProfileView.class.getName(), author.getComponent().getClassName());
        assertEquals("2", author.getStringExtra("id"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void feedAdapterSaysSoWhenALikeOrUnlikeFailsAndDoesNotResendIt() throws Exception {
        RecyclerView list = feed();
        // The server fails only after the adapter has loaded its rows.
        AtomicInteger requests = failServer("{\"error\":true}");
        // Post 1 is liked and post 2 is not, so these clicks send one unlike and one like.
        list.getChildAt(0).findViewById(R.id.itemLike).performClick();
        list.getChildAt(1).findViewById(R.id.itemLike).performClick();
        settle();
        // Each failure reaches the server once and shows one toast.
        assertEquals(2, requests.get());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aPostThatFailsToLoadOrToTakeACommentEndsItsSpinners() throws Exception {
        // The model is taken while the first server still runs, since failServer stops it.
        FeedModel post = post("1");
        AtomicInteger requests = failServer("Server error");
        FeedComments screen = start(FeedComments.class, new Intent().putExtra("feedId", "1").putExtra("data", post));
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        comment(screen.findViewById(R.id.listView), "Great ride");
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendCommentImg).getVisibility());
        // Two requests, the load and the comment, were each sent once.
        assertEquals(2, requests.get());
    }

    @Test
    public void failedLikesUnlikesAndCommentsOfAPostSaySoAndAreNotResentAtOnce() throws Exception {
        // Both screens open before the server fails, so their loads succeed; post 1 starts liked
        // and post 2 does not.
        ListView liked = open("1"), unliked = open("2");
        AtomicInteger requests = failServer("{\"error\":true}");
        liked.getAdapter().getView(0, null, liked).findViewById(R.id.itemLike).performClick();
        unliked.getAdapter().getView(0, null, unliked).findViewById(R.id.itemLike).performClick();
        comment(liked, "Great ride");
        settle();
        // The unlike, the like and the comment each reach the server once and each show a toast.
        assertEquals(3, requests.get());
        assertEquals(3, ShadowToast.shownToastCount());
        // The send button shows again after the failed comment.
        assertEquals(View.VISIBLE, liked.getRootView().findViewById(R.id.sendCommentImg).getVisibility());
    }
}
