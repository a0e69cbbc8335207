/*
 * Shows one feed post with its comments, and lets the user like or unlike the post and add a
 * comment. onCreate wires the views, then getComments fetches the comment list for the post id
 * passed in the launching Intent. When that fetch succeeds, the post itself is drawn as a list
 * header from the FeedModel extra. postLike and Unlike send the like change and redraw the header
 * from the server's reply through setHeader. postComment sends new text and appends the server's
 * returned comment to the adapter, so it depends on getComments having already succeeded and
 * created that adapter.
 */
package com.drarelin.Trending;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.Adapters.FeedCommentAdapter;
import com.drarelin.Home.OtherViews;
import com.drarelin.NetworkModels.FeedModel;
import com.drarelin.R;
import com.drarelin.Util.Global;
import com.drarelin.Util.ResizableImageView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedComments extends OtherViews implements View.OnClickListener {

    /**
     * Holds the header row's child views and the time-ago suffixes; it is filled anew on every
     * setHeader call, so it always points at the most recently bound header.
     */
    PlaceHolders placeHolders;

    /**
     * The launching Intent must carry "feedId", used only to fetch comments, and a serializable
     * FeedModel under "data", used for the header and for posting likes and comments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so the custom TextView inside the toolbar shows the title
        // instead, tinted white.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setText("Post");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is tinted with the app's button text color; getNavigationIcon only returns
        // an icon because setDisplayHomeAsUpEnabled was set on the line before.
        toolbar.getNavigationIcon().setColorFilter(this.getResources().getColor(R.color.btnText), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Must run before getComments and the listener setup below, since those read the view
        // fields and the Global instance it assigns.
        reference();
        final Intent intent = getIntent();
        getComments(intent.getStringExtra("feedId"), (FeedModel) intent.getSerializableExtra("data"));
        emojiBtn.setOnClickListener(this);
        sendCommentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = emojiconEditText.getText().toString();
                // An empty field is rejected locally with a toast, so no request is sent; text
                // made only of spaces is not empty and is still posted.
                if (comment.isEmpty()) {
                    Toast.makeText(FeedComments.this, "Please write something to post comment", Toast.LENGTH_SHORT).show();
                } else
                    postComment((FeedModel) intent.getSerializableExtra("data"), comment);
            }
        });
    }

    /**
     * Only the emoji button is routed here; a new EmojIconActions is built on each tap, bound to
     * the comment field and that button, with keyboard and emoji icons to swap between.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.emojiBtn:
                emojIcon = new EmojIconActions(this, view, emojiconEditText, emojiBtn);
                emojIcon.setUseSystemEmoji(false);
                emojIcon.setIconsIds(R.drawable.ic_keyboard, R.drawable.ic_emoji);
                emojIcon.ShowEmojIcon();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Assigns every view and helper this activity uses later, so it has to be called once after
     * setContentView and before any request or listener touches them.
     */
    public void reference() {
        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        commentProgress = (ProgressBar) findViewById(R.id.progress);
        emojiconEditText = (EmojiconEditText) findViewById(R.id.commentText);
        sendCommentImg = (ImageView) findViewById(R.id.sendCommentImg);
        emojiBtn = (ImageView) findViewById(R.id.emojiBtn);
        global = new Global(this);
        placeHolders = new PlaceHolders();
    }

    /**
     * Fetches the comment array with a GET whose query carries the post id and the current date
     * from Global; the spinner shows in onStart and is hidden on both success and failure.
     */
    public void getComments(final String feedId, final FeedModel feed) {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        global.configSSL(httpClient);
        httpClient.get(global.baseUrl + "getfeedscomments.php?id=" + feedId + "&date=" + global.getDate(), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The header is inflated and added only when the fetch succeeds and before
                // setAdapter, so the post is shown at the top of the comments.
                View header = getLayoutInflater().inflate(R.layout.post_list_row, null);
                setHeader(feed, header);
                listView.addHeaderView(header);
                progressBar.setVisibility(View.GONE);
                feedCommentAdapter = new FeedCommentAdapter(response, FeedComments.this);
                listView.setAdapter(feedCommentAdapter);
                // Jumps the list toward its end so the newest comments are in view; the count
                // comes from the adapter and does not include the header row.
                listView.setSelection(feedCommentAdapter.getCount() - 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }

            // A failure that carries a JSON error body is forwarded to the String overload, so
            // both failure paths hide the spinner and show the same toast; the (String) null cast
            // selects that overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Binds a FeedModel onto a post row and is called again after each like or unlike reply, so it
     * resets the icon, tag, counts and listener from the model each time. The comment icon and
     * count are hidden because the comments are listed below.
     */
    private void setHeader(FeedModel feed, View view) {
        placeHolders.uImage = (CircleImageView) view.findViewById(R.id.itemAuthorPhoto);
        placeHolders.uName = (TextView) view.findViewById(R.id.itemAuthor);
        placeHolders.time = (TextView) view.findViewById(R.id.itemTimeAgo);
        placeHolders.postText = (EmojiconTextView) view.findViewById(R.id.itemPost);
        placeHolders.postImage = (ResizableImageView) view.findViewById(R.id.itemImg);
        placeHolders.itemComment = (ImageView) view.findViewById(R.id.itemComment);
        placeHolders.itemLike = (ImageView) view.findViewById(R.id.itemLike);
        placeHolders.itemCommentsCount = (TextView) view.findViewById(R.id.itemCommentsCount);
        placeHolders.itemLikesCount = (TextView) view.findViewById(R.id.itemLikesCount);
        placeHolders.itemComment.setVisibility(View.GONE);
        placeHolders.itemCommentsCount.setVisibility(View.GONE);
        String id = feed.getF_id(),
                user_id = feed.getUser_id(),
                post = feed.getPost(),
                photo = feed.getP_image(),
                comments = feed.getT_comments(),
                likes = feed.getT_likes();
        Boolean isLiked = feed.getLike();
        String userName = feed.getU_name(),
                userPhoto = feed.getU_image(),
                year = feed.getYears(),
                month = feed.getMonth(),
                day = feed.getDays(),
                hour = feed.getHours(),
                mint = feed.getMints(),
                sec = feed.getSec();

        placeHolders.uName.setText(userName);
        UrlImageViewHelper.setUrlDrawable(placeHolders.uImage, "https://media-host.example" + userPhoto, R.drawable.profile_default_photo);
        String value = StringEscapeUtils.unescapeJava(post);
        placeHolders.postText.setText(value);
        placeHolders.itemLikesCount.setText(likes);

        // Picks the largest nonzero unit from years down to minutes. For example year "0", month
        // "0", day "3" gives "3 days ago"; when all five are "0" the text is the bare " just now"
        // suffix, and seconds never appear in the text.
        if (year.equals("0"))
            if (month.equals("0"))
                if (day.equals("0"))
                    if (hour.equals("0"))
                        if (mint.equals("0"))
                            placeHolders.time.setText(placeHolders.sec);
                        else placeHolders.time.setText(mint + placeHolders.mints);
                    else placeHolders.time.setText(hour + placeHolders.hours);
                else placeHolders.time.setText(day + placeHolders.days);
            else placeHolders.time.setText(month + placeHolders.month);
        else placeHolders.time.setText(year + placeHolders.year);
        // A photo path of five characters or fewer is treated as no image, so the picture view is
        // hidden; longer paths are loaded, with the default profile picture shown as the
        // placeholder image.
        if (photo.length() > 5) {
            placeHolders.postImage.setVisibility(View.VISIBLE);
            UrlImageViewHelper.setUrlDrawable(placeHolders.postImage, "https://media-host.example" + photo, R.drawable.profile_default_photo);
        } else placeHolders.postImage.setVisibility(View.GONE);
        // The icon's tag records the liked state so the click handler can read it without the
        // model; getLike is unboxed here, so the model must hold a non-null value.
        if (isLiked) {
            placeHolders.itemLike.setImageResource(R.drawable.perk_active);
            placeHolders.itemLike.setTag(true);
        } else {
            placeHolders.itemLike.setImageResource(R.drawable.perk);
            placeHolders.itemLike.setTag(false);
        }

        placeHolders.itemLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the like icon itself, and findViewById on a View returns that view when its
                // own id matches, so likeB is the same view as v.
                ImageView likeB = (ImageView) v.findViewById(R.id.itemLike);
                boolean isLiked = (boolean) likeB.getTag();
                // Liking plays a short sound and switches the icon at once; the tag is left
                // unchanged until the server reply reruns setHeader, which sets icon and tag from
                // the returned "like" value.
                if (!isLiked) {
                    MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.like);
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each tap creates its own MediaPlayer, which is released here once
                            // the sound finishes playing.
                            mp.release();
                        }
                    });
                    mPlayer.start();
                    likeB.setImageResource(R.drawable.perk_active);
                    postLike(feed, view);

                } else {
                    likeB.setImageResource(R.drawable.perk);
                    Unlike(feed, view);
                }
            }
        });
    }

    /**
     * Sends the like as a POST with the post id, the stored user id ("" when none is saved), the
     * date and the photo id. On a reply whose "error" is false, the model takes the server's like
     * count and state and the header is redrawn.
     */
    private void postLike(final FeedModel model, final View view) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("feed_id", model.getF_id());
        hashMap.put("user_id", global.sharedPreferences.getString("id", ""));
        hashMap.put("date", global.getDate());
        hashMap.put("photo_id", model.getP_Id());

        RequestParams params = new RequestParams(hashMap);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        global.configSSL(httpClient);
        httpClient.post(global.baseUrl + "post_feed_like.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean error = response.getBoolean("error");
                    if (!error) {
                        model.setT_likes(response.getString("t_likes"));
                        model.setLike(response.getBoolean("like"));
                        setHeader(model, view);
                    } else {
                        Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the like with a GET to the same endpoint, passing feed, photo and user ids in the
     * query without a date. The reply is handled exactly like postLike's, so the header ends up
     * matching the server's answer either way.
     */
    private void Unlike(final FeedModel model, final View view) {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        global.configSSL(httpClient);
        httpClient.get(global.baseUrl + "post_feed_like.php?feed_id=" + model.getF_id() + "&photo_id=" + model.getP_Id() + "&user_id=" + global.sharedPreferences.getString("id", ""), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean error = response.getBoolean("error");
                    if (!error) {
                        model.setT_likes(response.getString("t_likes"));
                        model.setLike(response.getBoolean("like"));
                        setHeader(model, view);
                    } else {
                        Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A photo id of "0" is rewritten to "000" on the passed model itself before it is sent, so
     * later calls with the same model also send "000".
     */
    private void postComment(final FeedModel model, final String comment) {
        if (model.getP_Id().equals("0"))
            model.setP_Id("000");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("date", global.getDate());
        hashMap.put("content", comment);
        hashMap.put("user_id", global.sharedPreferences.getString("id", ""));
        hashMap.put("feed_id", model.getF_id());
        hashMap.put("photo_id", model.getP_Id());

        RequestParams params = new RequestParams(hashMap);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        global.configSSL(httpClient);
        // The adapter this handler appends to is created only when getComments succeeds, so a post
        // made before the list loaded has no adapter to append to.
        httpClient.post(global.baseUrl + "post_feed_comment.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                sendCommentImg.setVisibility(View.GONE);
                commentProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The spinner is swapped back for the send icon before the reply is read, so
                    // it is restored even when the "error" key is missing and the catch runs.
                    commentProgress.setVisibility(View.GONE);
                    sendCommentImg.setVisibility(View.VISIBLE);
                    Boolean error = response.getBoolean("error");
                    if (!error) {
                        emojiconEditText.setText("");
                        // The server's reply object is itself handed to the adapter as the new
                        // comment row; the field is cleared only after the post succeeds, so the
                        // typed text survives a failure.
                        feedCommentAdapter.addComment(response);
                        feedCommentAdapter.notifyDataSetChanged();
                        listView.setSelection(feedCommentAdapter.getCount() - 1);
                    } else {
                        Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                commentProgress.setVisibility(View.GONE);
                sendCommentImg.setVisibility(View.VISIBLE);
                Toast.makeText(FeedComments.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }

            // A plain-text failure is forwarded to the JSON overload so the send icon and spinner
            // are restored on either path; the (JSONObject) null cast selects that overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private class PlaceHolders {
        /**
         * Suffixes appended to the number chosen in setHeader, for example "5" + mints gives "5
         * mints ago"; sec is shown alone and carries its own leading space.
         */
        String month = " months ago", days = " days ago", year = " year ago", hours = " hour ago", mints = " mints ago", sec = " just now";
        CircleImageView uImage;
        TextView uName;
        TextView time;
        EmojiconTextView postText;
        ResizableImageView postImage;
        ImageView itemComment;
        ImageView itemLike;
        TextView itemCommentsCount;
        TextView itemLikesCount;
    }
}
