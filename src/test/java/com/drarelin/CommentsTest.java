/*
 * Exercises the photo comments screen: loading, relative time labels, posting, deleting, and which
 * rows show a delete icon. It also covers how loads, posts and deletes behave when the server
 * fails. The open helper waits until the screen has set its list adapter, which happens once the
 * load answer arrives. deleteShown binds a fresh row for a position to read its delete icon. Tests
 * change server rows, such as comment dates or ids, before starting the screen, so the screen
 * loads the changed data.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarelin.Profile.PhotoView.Comments;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class CommentsTest extends Harness {

    private ListView open(Comments screen) {
        ListView list = screen.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static int deleteShown(ListView list, int row) {
        // Passing null as the convert view forces a newly bound row, so the result reflects the
        // adapter's current data and not a recycled view.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.delete).getVisibility();
    }

    @Test
    public void commentsListPostAndDeleteOwnComments() throws Exception {
        // Backdating the two comments pins their labels to "5 hour ago" and "3 mints ago" whenever
        // the test runs.
        server.rows("comments", "id", "1").get(0).put("date", ago(Duration.ofHours(5)));
        server.rows("comments", "id", "2").get(0).put("date", ago(Duration.ofMinutes(3)));
        // Signed in as user 2, only row 0, the comment that user wrote, shows its delete icon.
        signIn("2");
        Comments screen = start(Comments.class, new Intent().putExtra("photoid", "1"));
        ListView list = open(screen);

        assertEquals(Arrays.asList("Bruno Costa | Beautiful light! | 5 hour ago", "Chen Wei | Where is this? | 3 mints ago"), rows(list));
        assertEquals(View.VISIBLE, deleteShown(list, 0));
        assertEquals(View.GONE, deleteShown(list, 1));

        // The text field is still empty here, so the click must post nothing and photo 1 keeps two
        // comments.
        screen.findViewById(R.id.sendCommentImg).performClick();
        settle();
        assertEquals(2, server.rows("comments", "photo_id", "1").size());

        ((EditText) screen.findViewById(R.id.commentText)).setText("Lovely");
        screen.findViewById(R.id.sendCommentImg).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Bruno Costa | Lovely | 2 sec ago", rows(list).get(2));
        // The server gives the new comment id 4, and its row shows the delete icon because the
        // signed-in user wrote it.
        assertEquals("Lovely", server.rows("comments", "id", "4").get(0).getString("comment"));
        assertEquals(View.VISIBLE, deleteShown(list, 2));

        // Deleting row 0 removes comment 1 from the server, and the remaining rows move up.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Chen Wei | Where is this? | 3 mints ago", "Bruno Costa | Lovely | 2 sec ago"), rows(list));
        assertEquals(0, server.rows("comments", "id", "1").size());
    }

    @Test
    public void onOnesOwnProfileEveryCommentCanBeDeletedAndAFailedDeleteRestoresTheIcon() throws Exception {
        Comments screen = start(Comments.class, new Intent().putExtra("photoid", "1").putExtra("myProfile", true));
        ListView list = open(screen);
        assertEquals(View.VISIBLE, deleteShown(list, 0));
        assertEquals(View.VISIBLE, deleteShown(list, 1));

        // After this change, the screen's delete still carries the id it loaded, so it matches no
        // server row and fails.
        server.rows("comments", null, null).get(1).put("id", "gone");
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.deleteLayout).performClick();
        // The spinner replaces the icon as soon as the click is handled, before any answer
        // arrives.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
        waitFor(() -> "Please try agian".equals(toast()));
        // After the failure toast the icon and spinner swap back, and the row stays in the list.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadAndPostEndTheirSpinnersAndAreNotResentAtOnce() throws Exception {
        // Every request now gets a 500 response with a JSON error body.
        AtomicInteger requests = failServer("{\"error\":true}");
        Comments screen = start(Comments.class, new Intent().putExtra("photoid", "1"));
        settle();
        // The failed load must still hide the loading spinner.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        ((EditText) screen.findViewById(R.id.commentText)).setText("Lovely");
        screen.findViewById(R.id.sendCommentImg).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendCommentImg).getVisibility());
        assertEquals("Failed,try again", toast());
        // Two requests, one load and one post, show that neither was repeated within the settle
        // window.
        assertEquals(2, requests.get());
    }
}
