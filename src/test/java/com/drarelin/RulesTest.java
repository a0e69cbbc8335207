/*
 * Tests app rules directly through its classes. It checks the Last Seen, Interested in, Sex and
 * Age rows of AboutAdapter, and the bold, black text of unread conversations in Home. It checks
 * FeedModel against a row built by the test server's own feed(). It checks BlurBuilder on a bitmap
 * that is half black and half white.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarelin.Adapters.AboutAdapter;
import com.drarelin.Home.Home;
import com.drarelin.NetworkModels.FeedModel;
import com.drarelin.Util.BlurBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class RulesTest extends Harness {

    /**
     * Builds an AboutAdapter with the eight row labels and fixed profile values, then returns the
     * text of one row. ages holds the six parts of the last-seen span: years, months, days, hours,
     * minutes and seconds.
     */
    private static String aboutRow(Activity host, int row, String[] ages, String gender, String interestedIn) {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("About", "Birth Sign", "Age", "Interested in", "Sex", "Country", "City", "Last Seen"));
        AboutAdapter adapter = new AboutAdapter(names, host, ages[0], ages[1], ages[2], ages[3], ages[4], ages[5],
                gender, "Paris", "France", "About me", "30", "Leo", interestedIn);
        return texts(adapter.getView(row, null, new ListView(host)));
    }

    @Test
    public void ageTextShowsOnlyTheLargestUnitThatIsNotZero() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each case sets some smaller parts too. For example {0,3,5,...} must read "3 months ago",
        // so the 5 days below the months must be ignored.
        String[][] ages = {{"1", "0", "0", "0", "0", "0"}, {"0", "3", "5", "0", "0", "0"}, {"0", "0", "2", "7", "0", "0"},
                {"0", "0", "0", "4", "9", "0"}, {"0", "0", "0", "0", "9", "8"}, {"0", "0", "0", "0", "0", "8"}};
        String[] texts = {"1 year ago", "3 months ago", "2 days ago", "4 hour ago", "9 mints ago", "8 sec ago"};
        for (int i = 0; i < ages.length; i++) {
            assertEquals("Last Seen | " + texts[i], aboutRow(host, 7, ages[i], "0", "0"));
        }
    }

    @Test
    public void aboutRowsDecodeInterestAndGender() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] none = {"0", "0", "0", "0", "0", "0"};
        assertEquals("Interested in | Male", aboutRow(host, 3, none, "0", "0"));
        assertEquals("Interested in | Female", aboutRow(host, 3, none, "0", "1"));
        assertEquals("Interested in | Both", aboutRow(host, 3, none, "0", "2"));
        // Interest code "7" is not one of 0, 1 or 2, so the row shows only its label.
        assertEquals("Interested in", aboutRow(host, 3, none, "0", "7"));
        assertEquals("Sex | Male", aboutRow(host, 4, none, "0", "0"));
        // Gender "0" shows Male; the empty gender here shows Female.
        assertEquals("Sex | Female", aboutRow(host, 4, none, "", "0"));
        // The age row uses the "30" passed to the adapter, not the ages array.
        assertEquals("Age | 30 years old", aboutRow(host, 2, none, "0", "0"));
    }

    @Test
    public void unreadConversationsShowInBold() {
        // The "unread" preference holds "2". The test expects this to mark the second row, Chen
        // Wei's, as unread.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unread", "2").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);

        TextView unread = list.getChildAt(1).findViewById(R.id.lastMessage), read = list.getChildAt(0).findViewById(R.id.lastMessage);
        assertEquals(Typeface.BOLD, unread.getTypeface().getStyle());
        assertEquals(app.getColor(R.color.black), unread.getCurrentTextColor());
        assertEquals(Typeface.NORMAL, read.getTypeface().getStyle());
        assertEquals(app.getColor(R.color.gray), read.getCurrentTextColor());
    }

    @Test
    public void feedModelReadsTheServersRowAndRefusesAnIncompleteOne() throws Exception {
        // The row comes from the test server's feed(), so FeedModel is checked against the format
        // the server sends.
        JSONObject row = server.feed("1").getJSONObject(0);
        FeedModel post = new FeedModel(row);
        assertEquals("1", post.getF_id());
        assertEquals("3", post.getP_Id());
        assertEquals("Bruno Costa", post.getU_name());
        assertEquals("/photos/bruno-1.jpg", post.getP_image());
        assertEquals("1", post.getT_comments());
        assertTrue(post.getLike());
        // The minutes depend on the current time, so they are compared with the row itself.
        assertEquals(row.getString("minutes"), post.getMints());

        // Without u_image, the constructor must throw JSONException rather than build a partial
        // model.
        row.remove("u_image");
        try {
            new FeedModel(row);
            throw new AssertionError("parsed without u_image");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void blurSoftensAnEdgeAndKeepsTheSize() {
        // The left half is black and the right half white. A blur should mix the colours at the
        // edge at x = 20 but keep the size.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                image.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = BlurBuilder.blur(app, image);

        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        int edge = Color.red(blurred.getPixel(20, 10));
        // The edge pixel's red value must fall strictly between 30 and 225, so it is a mixed grey.
        // The far columns stay pure black (0) and pure white (255).
        assertTrue("edge " + edge, edge > 30 && edge < 225);
        assertEquals(0, Color.red(blurred.getPixel(0, 10)));
        assertEquals(255, Color.red(blurred.getPixel(39, 10)));
    }
}
