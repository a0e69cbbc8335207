/*
 * Pages through a user's photos, one custom_photo_view page per entry of the parallel lists
 * photoId, photos, comments, likes and likesByMe, which must share indexes and length. Each page
 * shows the photo through Volley's ImageLoader, the like and comment counts and a LikeButton.
 * Toggling the button changes the count in the likes list at once and then calls post_like.php or
 * deletelike.php through AsyncHttpClient. The comment icon opens Comments for that photo. A server
 * failure only shows a toast and does not change the count back.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.Profile.PhotoView.Comments;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerAdapter extends PagerAdapter{

    Context context;
    LayoutInflater layoutInflater;
    /**
     * One holder is shared by every page and overwritten by each instantiateItem call, so the like
     * listeners look up likeText again on their own page view before using it.
     */
    PlaceHolder placeHolder;
    /**
     * Parallel lists indexed by page position; likes holds counts as decimal strings, which the
     * listeners parse, change by one and store back.
     */
    ArrayList<String> photos,likes,comments,photoId;
    ArrayList<Boolean> likesByMe;
    boolean myProfile;
    Global global;
    ImageLoader imageLoader;

    public ViewPagerAdapter(Context context, ArrayList<String> photoId,ArrayList<String>img, ArrayList<String> comments, ArrayList<String> likes, ArrayList<Boolean> likesByMe,boolean myProfile){
        this.photoId=photoId;
        this.photos=img;
        this.comments=comments;
        this.likes=likes;
        this.myProfile=myProfile;
        this.likesByMe=likesByMe;
        this.context=context;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeHolder=new PlaceHolder();
        global =new Global(context);
        imageLoader= global.getImageLoader();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing identity is
        // enough to match a page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added to the container explicitly at the end of
        // this method.
        View view =layoutInflater.inflate(R.layout.custom_photo_view,container,false);

        placeHolder.imageView=(ImageView)view.findViewById(R.id.photo);
        placeHolder.like=(LikeButton) view.findViewById(R.id.like);
        placeHolder.comment=(ImageView) view.findViewById(R.id.comment);
        placeHolder.likeText=(TextView)view.findViewById(R.id.likeText);
        placeHolder.commentText=(TextView)view.findViewById(R.id.ctext);

       
            // A count of "0" hides the like text; any other count is shown as it is.
            if(likes.get(position).equals("0")){
                placeHolder.likeText.setVisibility(View.GONE);
            }else {
                placeHolder.likeText.setText(likes.get(position));
            }
            placeHolder.commentText.setText(comments.get(position));


        // Set before the like listener below is attached, so showing the initial state does not
        // send a like or unlike request from that listener.
        placeHolder.like.setLiked(likesByMe.get(position));
        imageLoader.get("https://datingsite.example"+photos.get(position), ImageLoader.getImageListener(placeHolder.imageView, R.drawable.photo_placeholder, R.drawable.photo_placeholder));

        placeHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, Comments.class);
                intent.putExtra("photoid",photoId.get(position));
                intent.putExtra("myProfile",myProfile);
                context.startActivity(intent);
            }
        });

        placeHolder.like.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Looks up likeText again on this page's own view because the shared holder may
                // point at another page by now.
                placeHolder.likeText=(TextView)view.findViewById(R.id.likeText);
                // Example: "4" becomes "5" and the text is made visible in case it was hidden at
                // zero. A count that is not an integer string throws NumberFormatException here.
                int pos=Integer.parseInt(likes.get(position));
                likes.set(position,String.valueOf(pos+1));
                placeHolder.likeText.setVisibility(View.VISIBLE);
                placeHolder.likeText.setText(likes.get(position));
                // The user's id comes from Global's shared preferences under "id", with an empty
                // string as the default.
                postLike(global.sharedPreferences.getString("id",""),photoId.get(position));
                // This does not rebuild the page, because getItemPosition is not overridden and
                // PagerAdapter's default keeps existing pages in place.
                notifyDataSetChanged();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                placeHolder.likeText=(TextView)view.findViewById(R.id.likeText);
                int pos=Integer.parseInt(likes.get(position));
                // Example: "1" becomes "0", which hides the text again.
                likes.set(position,String.valueOf(pos-1));
                placeHolder.likeText.setText(likes.get(position));
                if(likes.get(position).equals("0")){
                    placeHolder.likeText.setVisibility(View.GONE);
                }
                // Unlike takes the photo id first and the user id second, the reverse order of
                // postLike.
                Unlike(photoId.get(position),global.sharedPreferences.getString("id",""));
                notifyDataSetChanged();
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts the page to RelativeLayout, so the root of custom_photo_view must be one, or this
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    class PlaceHolder{
        ImageView imageView;
        ImageView comment;
        LikeButton like;
        TextView commentText,likeText;
    }

    /**
     * POSTs user_id, photo_id and global.getDate() to post_like.php. A reply with "error" true, one
     * that cannot be read, or a failed request only shows a toast and leaves the local count as it
     * is.
     */
    public void postLike(String user_id,String photo_id){
        HashMap<String,String> paramMap=new HashMap<>();
        paramMap.put("date", global.getDate());
        paramMap.put("user_id",user_id);
        paramMap.put("photo_id",photo_id);
        RequestParams params=new RequestParams(paramMap);
        AsyncHttpClient client=new AsyncHttpClient();
        global.configSSL(client);
        client.post(global.baseUrl + "post_like.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean error=response.getBoolean("error");
                    if(error){
                        Toast.makeText(context,"Failed,try again",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context,"Failed,try again",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context,"Failed,try again",Toast.LENGTH_SHORT).show();
            }
        });
    }

        /**
         * Sends photo_id and user_id as query parameters in a GET to deletelike.php and expects a
         * JSON array whose first element carries "error". Any JSONException, such as one from an
         * empty array, shows the same failure toast; the local count stays decremented either way.
         */
        public void Unlike(String photoId,String user_id){

            AsyncHttpClient client=new AsyncHttpClient();
            global.configSSL(client);
            client.get(global.baseUrl + "deletelike.php?photo_id=" + photoId + "&user_id=" + user_id, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONObject jsonObject =response.getJSONObject(0);
                        Boolean error=jsonObject.getBoolean("error");
                        if(error){
                            Toast.makeText(context,"Failed,try again",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context,"Failed,try again",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(context,"Failed,try again",Toast.LENGTH_SHORT).show();
                }
            });
        }
}
