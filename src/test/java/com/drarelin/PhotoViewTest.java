/*
 * Tests PhotoView, the pager over one user's photos. It checks that the pager opens at the
 * requested index. It checks that the like button updates its count and label locally and adds and
 * removes the like row on the server. It checks the intent that the comment button starts. It also
 * checks how failed likes, unlikes and loads are reported, and that each is sent exactly once.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarelin.Profile.PhotoView.Comments;
import com.drarelin.Profile.PhotoView.PhotoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

public class PhotoViewTest extends Harness {

    @Test
    public void photoViewerOpensAtThePhotoLikesUnlikesAndOpensItsComments() {
        // currentPhoto 1 should start the pager on the second photo.
        PhotoView viewer = start(PhotoView.class, new Intent().putExtra("id", "1").putExtra("currentPhoto", 1));
        ViewPager pager = viewer.findViewById(R.id.photoView);
        waitFor(() -> pager.getChildCount() == 2);
        assertEquals(1, pager.getCurrentItem());
        View first = pager.getChildAt(0), second = pager.getChildAt(1);
        // Which pager child holds which photo is not fixed, so the page is picked by its comment
        // count "0". The later assertions expect that page to be photo 2.
        View page = text(first, R.id.ctext).equals("0") ? first : second;
        assertEquals("2", text(page == first ? second : first, R.id.likeText));
        // With zero likes, the count text is hidden. The other photo shows "2".
        assertEquals(View.GONE, page.findViewById(R.id.likeText).getVisibility());

        // The count and label change at once on the click, before the server answers. The server's
        // like row is then polled for.
        page.findViewById(R.id.like).performClick();
        assertEquals("1", text(page, R.id.likeText));
        assertEquals("\u2665 Liked", text(page, R.id.like));
        waitFor(() -> !server.rows("likes", "photo_id", "2").isEmpty());
        // The like is stored for user 1, the user viewing.
        assertEquals("1", server.rows("likes", "photo_id", "2").get(0).optString("user_id"));

        page.findViewById(R.id.like).performClick();
        assertEquals("0", text(page, R.id.likeText));
        waitFor(() -> server.rows("likes", "photo_id", "2").isEmpty());

        page.findViewById(R.id.comment).performClick();
        Intent comments = nextStarted();
        assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
        assertEquals("2", comments.getStringExtra("photoid"));
        // myProfile is true because these photos belong to user 1, the same user whose like was
        // stored above.
        assertTrue(comments.getBooleanExtra("myProfile", false));
    }

    @Test
    public void failedLikesUnlikesAndLoadsSaySoAndAreNotResentAtOnce() throws Exception {
        PhotoView viewer = start(PhotoView.class, new Intent().putExtra("id", "1"));
        ViewPager pager = viewer.findViewById(R.id.photoView);
        waitFor(() -> pager.getChildCount() == 2);
        // From here on, every request gets an error body. The counter lets the test check how many
        // requests each action made.
        AtomicInteger requests = failServer("{\"error\":true}");
        View like = pager.getChildAt(0).findViewById(R.id.like);
        like.performClick();
        settle();
        like.performClick();
        settle();
        // Two clicks give two requests and two toasts, so a failed like or unlike is neither
        // retried nor silent.
        assertEquals(2, requests.get());
        assertEquals(2, ShadowToast.shownToastCount());

        // A new viewer opened while the server fails makes one more request. It must then hide its
        // progress bar rather than spin forever.
        PhotoView failed = start(PhotoView.class, new Intent().putExtra("id", "1"));
        settle();
        assertEquals(3, requests.get());
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
    }
}
