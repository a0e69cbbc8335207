/*
 * Shows one conversation's messages. onCreate reads the conversation id and the other person's
 * image and name from the Intent, and the signed-in user's id and image from Global's preferences.
 * It then calls getMessages, which fetches the messages as a JSON array. On success the array and
 * those four values go to a ChatMessageAdapter on a vertical list that is scrolled to its end. On
 * failure the spinner hides and a toast asks the user to try again.
 */
package com.drarelin.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Adapters.ChatMessageAdapter;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One conversation (extras conv_id, image and name of the other person), oldest message first.
 */
public class Chat extends AppCompatActivity {

    Global global;
    TextView title;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ChatMessageAdapter chatMessageAdapter;
    String conv_id, image, userId, user_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        global = new Global(this);
        title = (TextView) findViewById(R.id.name);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Intent intent = getIntent();
        conv_id = intent.getStringExtra("conv_id");
        image = intent.getStringExtra("image");
        title.setText(intent.getStringExtra("name"));
        // These must be set before getMessages runs, because its success callback hands them to
        // the adapter.
        userId = global.sharedPreferences.getString("id", "");
        user_image = global.sharedPreferences.getString("image", "");

        getMessages(conv_id);
    }

    /**
     * The request is asynchronous: the method returns at once, and the handler hides the spinner
     * later, whichever way the request ends.
     */
    public void getMessages(final String conv_id) {
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl + "getmessages.php?conv_id=" + conv_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                progressBar.setVisibility(View.GONE);
                // Each success builds a new adapter, so calling getMessages again replaces the
                // list instead of appending to it.
                chatMessageAdapter = new ChatMessageAdapter(Chat.this, response, conv_id, image, userId, user_image);
                recyclerView.setLayoutManager(new LinearLayoutManager(Chat.this));
                recyclerView.setAdapter(chatMessageAdapter);
                // Scrolls to the newest message, which is the last item; for 5 messages that is
                // position 4.
                recyclerView.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Chat.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
