/*
 * Shows the comment thread of one photo and lets the signed-in user add to it. onCreate sets up
 * the toolbar and input controls. It reads the photo id and profile flag from the launching
 * intent, and the user's id, name and image from shared preferences, then starts getComments.
 * getComments fills eleven parallel lists, one entry per comment at the same index, and hands them
 * to a CommentAdapter. postComment later appends new comments to the adapter that getComments
 * assigned. The list view, progress bars, input box, buttons and adapter are inherited fields that
 * reference() binds before any other step uses them.
 */
package com.drarelin.Profile.PhotoView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.Adapters.CommentAdapter;
import com.drarelin.Home.OtherViews;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends OtherViews {

    Global global;
    Toolbar toolbar;
    TextView mTitle;
    /**
     * photo_id comes from the intent; user_id, name and my_image are the signed-in user's values
     * from shared preferences, or empty strings when a key is absent.
     */
    String photo_id, user_id, name, my_image;
    /**
     * Passed into CommentAdapter; false unless the launching intent sets "myProfile".
     */
    boolean my_profile;

    /**
     * Parallel lists: index i of every list describes the same comment, because getComments adds
     * to all of them together or to none.
     */
    ArrayList<String> idArray = new ArrayList<>();
    ArrayList<String> user_idArray = new ArrayList<>();
    ArrayList<String> nameArray = new ArrayList<>();
    ArrayList<String> commentArray = new ArrayList<>();
    ArrayList<String> photoArray = new ArrayList<>();

    /**
     * Time parts of each comment as the server sends them, kept as strings at the same indices as
     * the lists above.
     */
    ArrayList<String> yearsArray = new ArrayList<>();
    ArrayList<String> monthArray = new ArrayList<>();
    ArrayList<String> daysArray = new ArrayList<>();
    ArrayList<String> hoursArray = new ArrayList<>();
    ArrayList<String> mintsArray = new ArrayList<>();
    ArrayList<String> secArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // Must run first, since every statement below uses the views or the Global it assigns.
        reference();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setText("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon is only present once the up button is enabled on the line above, so
        // this tint has to follow that call.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.btnText), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Pan instead of resizing, so the focused comment box is kept in view above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Intent intent = getIntent();
        photo_id = intent.getStringExtra("photoid");
        my_profile = intent.getBooleanExtra("myProfile", false);
        user_id = global.sharedPreferences.getString("id", "");
        name = global.sharedPreferences.getString("name", "");
        my_image = global.sharedPreferences.getString("image", "");

        // Starts an asynchronous load; the call returns at once and the list is only filled in the
        // response callback.
        getComments(photo_id);

        sendCommentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comments = emojiconEditText.getText().toString();
                // Empty input sends nothing; text made only of spaces is not empty and is posted.
                if (!TextUtils.isEmpty(comments)) {
                    postComment(comments, user_id, photo_id);
                }
            }
        });

        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new EmojIconActions is built on every click, bound to the input box and this
                // button, and its panel is opened right away.
                emojIcon = new EmojIconActions(Comments.this, view, emojiconEditText, emojiBtn);
                emojIcon.setUseSystemEmoji(false);
                emojIcon.setIconsIds(R.drawable.ic_keyboard, R.drawable.ic_emoji);
                emojIcon.ShowEmojIcon();
            }
        });
    }

    /**
     * Creates Global and binds the views of activity_comments; it has to run after setContentView,
     * or findViewById finds nothing.
     */
    public void reference() {
        global = new Global(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        listView = (ListView) findViewById(R.id.commentList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        commentProgress = (ProgressBar) findViewById(R.id.progress);
        emojiconEditText = (EmojiconEditText) findViewById(R.id.commentText);
        sendCommentImg = (ImageView) findViewById(R.id.sendCommentImg);
        emojiBtn = (ImageView) findViewById(R.id.emojiBtn);
    }

    /**
     * Loads every comment for the photo and appends them to the parallel lists. A failed request
     * ends the progress bar and says so.
     */
    public void getComments(final String id) {
        // Hide the list and show the spinner until a reply arrives; the callbacks reverse this.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        global.configSSL(asyncHttpClient);
        asyncHttpClient.get(global.baseUrl + "getcomments.php?id=" + id + "&date=" + global.getDate(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Starts true, so an empty array takes the error branch. Afterwards it holds
                    // the flag of the last element only, and elements flagged as errors add no
                    // row.
                    Boolean error = true;
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        error = object.getBoolean("error");
                        if (!error) {
                            // These locals shadow the parameter and fields of the same names only
                            // inside this block; the adapter below still receives the field
                            // user_id, the signed-in user.
                            String id = object.getString("id");
                            String user_id = object.getString("user_id");
                            String name = object.getString("name");
                            String photo = object.getString("photo");
                            String comment = object.getString("comment");
                            String year = object.getString("years");
                            String month = object.getString("month");
                            String day = object.getString("days");
                            String hour = object.getString("hours");
                            String min = object.getString("minutes");
                            String sec = object.getString("sec");

                            // Rows are appended and never cleared, so each further call adds to
                            // what earlier calls collected.
                            idArray.add(id);
                            user_idArray.add(user_id);
                            nameArray.add(name);
                            photoArray.add(photo);
                            commentArray.add(comment);
                            yearsArray.add(year);
                            monthArray.add(month);
                            daysArray.add(day);
                            hoursArray.add(hour);
                            mintsArray.add(min);
                            secArray.add(sec);
                        }
                    }
                    // Both branches do the same thing: show the list over whatever rows were
                    // collected, possibly none, and select the last one. With three rows the count
                    // is 3 and the selection index is 2.
                    if (error) {
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        commentAdapter = new CommentAdapter(idArray, user_idArray, nameArray, commentArray, photoArray, yearsArray, daysArray, monthArray, hoursArray, mintsArray, secArray, my_profile, user_id, Comments.this);
                        listView.setAdapter(commentAdapter);
                        listView.setSelection(commentAdapter.getCount() - 1);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        commentAdapter = new CommentAdapter(idArray, user_idArray, nameArray, commentArray, photoArray, yearsArray, daysArray, monthArray, hoursArray, mintsArray, secArray, my_profile, user_id, Comments.this);
                        listView.setAdapter(commentAdapter);
                        listView.setSelection(commentAdapter.getCount() - 1);
                    }
                } catch (JSONException e) {
                    // A missing key or a non-object element ends the loop here, leaving the
                    // spinner showing and the list hidden with no adapter set by this call.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only the spinner is removed; the list stays hidden.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Comments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts one comment. A failed request brings the send button back and says so; the text stays
     * in the box to send again.
     */
    public void postComment(final String content, final String user_id, final String photo_id) {

        // Sent as form fields: the date from Global, the comment text, the author's id and the
        // photo id.
        HashMap<String, String> params = new HashMap<>();
        params.put("date", global.getDate());
        params.put("content", content);
        params.put("user_id", user_id);
        params.put("photo_id", photo_id);

        RequestParams requestParams = new RequestParams(params);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        global.configSSL(asyncHttpClient);
        asyncHttpClient.post(global.baseUrl + "post_comment.php", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The send button is swapped for a small spinner while the request runs; a view
                // that is GONE takes no taps, so the same text cannot be sent twice meanwhile.
                sendCommentImg.setVisibility(View.GONE);
                commentProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The button comes back before the reply is read, so it returns even if
                    // parsing throws below.
                    commentProgress.setVisibility(View.GONE);
                    sendCommentImg.setVisibility(View.VISIBLE);
                    Boolean error = response.getBoolean("error");
                    if (!error) {
                        // On success the box is cleared and the comment is appended locally, using
                        // the id the server returned and the stored name and image, so the thread
                        // does not have to be fetched again.
                        emojiconEditText.setText("");
                        String id = response.getString("id");
                        commentAdapter.add(name, id, content, my_image, user_id);
                        commentAdapter.notifyDataSetChanged();
                        listView.setSelection(commentAdapter.getCount() - 1);
                    } else {
                        Toast.makeText(Comments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception, such as a reply without "error" or "id", is reported the same
                    // way as an error flag from the server.
                    Toast.makeText(Comments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Restores the send button so the text still in the box can be sent again.
                commentProgress.setVisibility(View.GONE);
                sendCommentImg.setVisibility(View.VISIBLE);
                Toast.makeText(Comments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A reply whose body is not JSON arrives here; passing it to the JSONObject
                // overload gives it the same cleanup and message.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
