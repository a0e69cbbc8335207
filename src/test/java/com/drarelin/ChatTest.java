/*
 * Drives the chat screens against the test server and checks the server tables through server.rows
 * to confirm what the app wrote. One test opens a conversation and checks its rows, alignment,
 * read reporting and avatar click. Two tests send a private message or refuse an empty one. The
 * last feeds a chat adapter one unread row while every request fails. Assertions run only after
 * waitFor or settle has let the asynchronous answers reach the main looper.
 */
package com.drarelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarelin.Adapters.ChatMessageAdapter;
import com.drarelin.Chat.Chat;
import com.drarelin.Chat.PrivateMessage;
import com.drarelin.Profile.ProfileView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatTest extends Harness {

    @Test
    public void chatShowsTheConversationAndReportsUnreadMessagesSeen() throws Exception {
        Chat chat = start(Chat.class, new Intent().putExtra("conv_id", "1").putExtra("image", "/photos/bruno.jpg")
                .putExtra("name", "Bruno Costa"));
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The conversation loads asynchronously, so the assertions below only hold once all three
        // message rows are laid out.
        waitFor(() -> list.getChildCount() == 3);

        assertEquals("Bruno Costa", text(chat, R.id.name));
        assertEquals(Arrays.asList("Hey Alice, how was the exhibition? | 09:00", "It went great, thanks! | 09:05",
                "Coffee on Friday? | 18:40"), rows(list));
        // Masking with Gravity.END keeps only the horizontal end bits, so vertical gravity flags
        // on the row don't affect the check; row 1 sits at the end and row 2 at the start.
        assertEquals(Gravity.END, ((LinearLayout) list.getChildAt(1)).getGravity() & Gravity.END);
        assertEquals(Gravity.START, ((LinearLayout) list.getChildAt(2)).getGravity() & Gravity.START);
        // Message 3 is marked read on the server only after the screen reports it, so this polls
        // the table instead of asserting once.
        waitFor(() -> server.rows("messages", "id", "3").get(0).optString("read").equals("1"));

        // The signed-in user is 1, and row 0's avatar opens the profile of user 2.
        list.getChildAt(0).findViewById(R.id.img).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("id"));
    }

    @Test
    public void privateMessageSendsToTheReceiverAndCloses() throws Exception {
        PrivateMessage screen = start(PrivateMessage.class, new Intent().putExtra("receiver_id", "4"));
        ((EditText) screen.findViewById(R.id.messageText)).setText("Hi Dana \"\uD83D\uDC4B\"");
        screen.findViewById(R.id.send).performClick();
        waitFor(screen::isFinishing);

        assertEquals("Message sent", toast());
        // Sending to receiver 4 creates conversation 3, whose member list holds the sender, 1,
        // then the receiver.
        List<JSONObject> conversations = server.rows("conversations", "conv_id", "3");
        assertEquals("[\"1\",\"4\"]", conversations.get(0).getJSONArray("users").toString());
        JSONObject message = server.rows("messages", "conv_id", "3").get(0);
        assertEquals("1", message.getString("user_id"));
        assertEquals("Hi Dana \\\"\\uD83D\\uDC4B\\\"", message.getString("content"));
    }

    @Test
    public void anEmptyMessageSendsNothing() throws Exception {
        PrivateMessage screen = start(PrivateMessage.class, new Intent().putExtra("receiver_id", "4"));
        screen.findViewById(R.id.send).performClick();
        settle();

        assertEquals("Please write a message", toast());
        // Five is the count of messages already on the server, so an unchanged total shows that no
        // row was added.
        assertEquals(5, server.rows("messages", null, null).size());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aFailedReadUpdateIsNotResentAtOnce() throws Exception {
        AtomicInteger requests = failServer("Server error");
        // The single row is unread (read "0") and written by user 2, so binding it makes the
        // adapter try to mark it read.
        list(new ChatMessageAdapter(app, new JSONArray().put(new JSONObject().put("error", false).put("id", "3").put("user_id", "2")
                .put("date", "2026-12-17 18:40:00").put("content", "Coffee on Friday?").put("read", "0")), "1", "", "1", ""));
        settle();
        // One request within the 700 ms settle window means the failed read update was not
        // retried.
        assertEquals(1, requests.get());
    }
}
