/*
 * Binds a list of FeedModel posts to rows that show the author, avatar, text, optional image, age
 * and comment and like counts. Each row also lets the user like, open the comments or open the
 * author's profile. A like tap is sent to the server by postLike or Unlike. On a successful reply
 * the model's like count and state are replaced by the server's values, and the whole list is
 * rebound, which refreshes the like icon and its tag. update appends models built from JSON to the
 * same list that binding reads.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.NetworkModels.FeedModel;
import com.drarelin.Profile.ProfileView;
import com.drarelin.R;
import com.drarelin.Trending.FeedComments;
import com.drarelin.Util.Global;
import com.drarelin.Util.ResizableImageView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MessageHolder> {

    /**
     * Shared with update, which appends to it; binding reads it by position.
     */
    List<FeedModel> feedModel;
    LayoutInflater layoutInflater;
    Context context;
    Global global;
    ImageLoader imageLoader;

    public FeedAdapter(List<FeedModel> feedModel, Context context) {
        this.feedModel = feedModel;
        this.context = context;
        // With a null context the inflater, Global and image loader stay unset. Global supplies
        // the base URL, the stored user id, the date and the SSL setup used by the like requests.
        if (context != null) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            global = new Global(context);
            imageLoader = global.getImageLoader();
        }
    }

    @Override
    public int getItemCount() {
        return feedModel.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.post_list_row, parent, false);
        return new MessageHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageHolder placeHolders, int position) {
        final FeedModel f = feedModel.get(position);
        final String user_id = f.getUser_id();
        String post = f.getPost();
        String p_image = f.getP_image();
        String t_comments = f.getT_comments();
        String t_likes = f.getT_likes();
        Boolean like = f.getLike();
        String u_name = f.getU_name();
        String u_image = f.getU_image();
        String years = f.getYears();
        String month = f.getMonth();
        String days = f.getDays();
        String hours = f.getHours();
        String mints = f.getMints();

        placeHolders.uName.setText(u_name);
        // The avatar path is appended to the fixed host, with the default profile photo shown
        // until it loads.
        UrlImageViewHelper.setUrlDrawable(placeHolders.uImage, "https://app-host.example" + u_image, R.drawable.profile_default_photo);
        // Converts Java-style escape sequences in the post back into characters before display.
        String decoded = StringEscapeUtils.unescapeJava(post);
        placeHolders.postText.setText(decoded);
        placeHolders.itemCommentsCount.setText(t_comments);
        placeHolders.itemLikesCount.setText(t_likes);

        // Picks the largest non-zero unit: years and month "0", days "2" gives "2 days ago". When
        // every unit is "0", only the holder's just-now text is shown, with no number, because no
        // seconds field is read.
        if(years.equals("0"))
            if(month.equals("0"))
                if(days.equals("0"))
                    if(hours.equals("0"))
                        if(mints.equals("0"))
                            placeHolders.time.setText(placeHolders.sec);
                        else
                            placeHolders.time.setText(mints+placeHolders.mints);
                    else
                        placeHolders.time.setText(hours+placeHolders.hours);
                else
                    placeHolders.time.setText(days+placeHolders.days);
            else
                placeHolders.time.setText(month+placeHolders.month);
        else
            placeHolders.time.setText(years+placeHolders.year);

        // An image path of five characters or fewer counts as no image, and the view is hidden so
        // it takes no space. An empty string hides it; "/a/b.jpg" shows it.
        if (p_image.length() > 5) {
            placeHolders.postImage.setVisibility(View.VISIBLE);
            UrlImageViewHelper.setUrlDrawable(placeHolders.postImage, "https://app-host.example" + p_image, R.drawable.img_loading);
        } else {
            placeHolders.postImage.setVisibility(View.GONE);
        }

        // The like state is also stored as a Boolean tag on the button, because the click handler
        // reads the tag, not the model, to choose between liking and unliking.
        if (like) {
            placeHolders.itemLike.setImageResource(R.drawable.perk_active);
            placeHolders.itemLike.setTag(true);
        } else {
            placeHolders.itemLike.setImageResource(R.drawable.perk);
            placeHolders.itemLike.setTag(false);
        }

        placeHolders.itemLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is itself the like button, so this lookup returns v.
                ImageView likeB = (ImageView) v.findViewById(R.id.itemLike);
                boolean isLiked = (boolean) likeB.getTag();
                // The tag is not changed here. It is reset only when a successful reply updates
                // the model and notifyDataSetChanged rebinds the row.
                if (!isLiked) {
                    // Plays the like sound once; the completion listener releases each tap's
                    // player after playback.
                    final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.like);
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mPlayer.start();
                    likeB.setImageResource(R.drawable.perk_active);
                    postLike(f);

                } else {
                    likeB.setImageResource(R.drawable.perk);
                    Unlike(f);

                }

            }
        });

        placeHolders.itemComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comments screen without a transition animation, passing the feed id
                // and the whole model as extras.
                Intent intent = new Intent(context, FeedComments.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("feedId", f.getF_id());
                intent.putExtra("data", f);
                context.startActivity(intent);
            }
        });

        // Tapping the author's name opens that user's profile, using the user_id captured from the
        // bound model.
        placeHolders.uName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileView.class);
                intent.putExtra("id", user_id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds a FeedModel from each element and appends it, skipping any element that fails to
     * parse. No notify call is made, so the caller must refresh the adapter.
     */
    public void update(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FeedModel feedModel = new FeedModel(jsonObject);
                this.feedModel.add(feedModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    class MessageHolder extends RecyclerView.ViewHolder {

        CircleImageView uImage;
        TextView uName;
        TextView time;
        EmojiconTextView postText;
        ResizableImageView postImage;
        ImageView itemComment;
        ImageView itemLike;
        TextView itemCommentsCount;
        TextView itemLikesCount;
        /**
         * Suffixes placed after the number; sec is shown alone when every unit is zero.
         */
        String month = " months ago";
        String days = " days ago";
        String year = " year ago";
        String hours = " hour ago";
        String mints = " mints ago";
        String sec = " just now";

        MessageHolder(View v) {
            super(v);
            uImage = (CircleImageView) v.findViewById(R.id.itemAuthorPhoto);
            uName = (TextView) v.findViewById(R.id.itemAuthor);
            time = (TextView) v.findViewById(R.id.itemTimeAgo);
            postText = (EmojiconTextView) v.findViewById(R.id.itemPost);
            postImage = (ResizableImageView) v.findViewById(R.id.itemImg);
            itemComment = (ImageView) v.findViewById(R.id.itemComment);
            itemLike = (ImageView) v.findViewById(R.id.itemLike);
            itemCommentsCount = (TextView) v.findViewById(R.id.itemCommentsCount);
            itemLikesCount = (TextView) v.findViewById(R.id.itemLikesCount);
        }

    }

    /**
     * Sends the like as a POST of the feed id, the stored user id ("" when none), the current date
     * from Global and the photo id.
     */
    private void postLike(final FeedModel model) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("feed_id", model.getF_id());
        paramMap.put("user_id", global.sharedPreferences.getString("id", ""));
        paramMap.put("date", global.getDate());
        paramMap.put("photo_id", model.getP_Id());
        RequestParams params = new RequestParams(paramMap);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.post(global.baseUrl + "post_feed_like.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    Boolean error = jsonObject.getBoolean("error");
                    // On success the server's t_likes and like values replace the model's, and
                    // notifyDataSetChanged rebinds all rows so that the counts, icon and tag match
                    // the reply.
                    if (!error) {
                        model.setT_likes(jsonObject.getString("t_likes"));
                        model.setLike(jsonObject.getBoolean("like"));
                        notifyDataSetChanged();
                    }
                    else {
                        // A reply with error true, a missing field or a network failure only shows
                        // a toast. The model is untouched, so the next bind sets the icon from the
                        // unchanged like state.
                        Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Removes the like with a GET to the same endpoint, passing the feed id, photo id and stored
     * user id in the query string; no date is sent.
     */
    private void Unlike(final FeedModel model) {
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl + "post_feed_like.php?feed_id=" + model.getF_id() + "&photo_id=" + model.getP_Id() + "&user_id=" + global.sharedPreferences.getString("id", ""), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    Boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        model.setT_likes(jsonObject.getString("t_likes"));
                        model.setLike(jsonObject.getBoolean("like"));
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();

            }
        });

    }

}
