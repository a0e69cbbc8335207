/*
 * Checks that the emoji button on both comment screens opens a popup, inserts the chosen emoji
 * into the comment field, and closes the popup again. The button's own icon switches between
 * keyboard and emoji as it does so. Both screens are passed as OtherViews, so one helper covers
 * them.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drarelin.Home.OtherViews;
import com.drarelin.NetworkModels.FeedModel;
import com.drarelin.Profile.PhotoView.Comments;
import com.drarelin.Trending.FeedComments;

import org.junit.Test;

public class EmojiTest extends Harness {

    private void togglesThePanel(OtherViews screen) {
        ImageView button = screen.findViewById(R.id.emojiBtn);
        button.performClick();
        // The panel is the latest popup window that Robolectric recorded for the app.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        assertTrue(shows(button, R.drawable.ic_keyboard));

        ((ViewGroup) panel.getContentView()).getChildAt(0).performClick();
        assertEquals("\uD83D\uDE00", text((View) button.getParent(), R.id.commentText));
        button.performClick();
        assertFalse(panel.isShowing());
        assertTrue(shows(button, R.drawable.ic_emoji));
    }

    @Test
    public void emojiButtonTogglesThePanelOnBothCommentScreens() throws Exception {
        togglesThePanel(start(Comments.class, new Intent().putExtra("photoid", "1")));
        // FeedComments also needs the post's FeedModel, built from the first row of
        // server.feed("1").
        togglesThePanel(start(FeedComments.class, new Intent().putExtra("feedId", "1")
                .putExtra("data", new FeedModel(server.feed("1").getJSONObject(0)))));
    }
}
