/*
 * Sends one message to the user whose id arrives as the receiver_id extra. A tap on send refuses
 * empty text with a toast; otherwise sendMessage posts the sender id from Global's preferences,
 * the receiver id, the escaped content and the current time to sendmessage.php. The send button
 * stays disabled while the request runs. The screen closes only when the JSON reply reports error
 * false.
 */
package com.drarelin.Chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Writes one message to the user in the extra receiver_id, and closes once it is sent.
 */
public class PrivateMessage extends AppCompatActivity {

    Global global;
    EditText messageText;
    Button send;
    String receiver_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_message);

        global = new Global(this);
        messageText = (EditText) findViewById(R.id.messageText);
        send = (Button) findViewById(R.id.send);
        receiver_id = getIntent().getStringExtra("receiver_id");

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = messageText.getText().toString();
                // Only the empty string is refused; text made only of spaces is sent.
                if (content.isEmpty()) {
                    Toast.makeText(PrivateMessage.this, "Please write a message", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(content);
                }
            }
        });
    }

    public void sendMessage(String content) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("sender_id", global.sharedPreferences.getString("id", ""));
        paramMap.put("receiver_id", receiver_id);
        // The lists unescape what they show.
        paramMap.put("content", StringEscapeUtils.escapeJava(content));
        // The time comes from the phone's clock, in Global.getDate's yyyy-MM-dd HH:mm:ss form.
        paramMap.put("date", global.getDate());

        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.post(global.baseUrl + "sendmessage.php", new RequestParams(paramMap), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Disabled while the post is in flight, so a second tap cannot send the same
                // message again; both outcomes enable it again.
                send.setEnabled(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                send.setEnabled(true);
                // optBoolean falls back to true, so a reply without an error key counts as a
                // failure and the screen stays open.
                if (!response.optBoolean("error", true)) {
                    Toast.makeText(PrivateMessage.this, "Message sent", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PrivateMessage.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                send.setEnabled(true);
                // A network or HTTP failure gives the same toast as a server-side error, and the
                // typed text is kept for another try.
                Toast.makeText(PrivateMessage.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
