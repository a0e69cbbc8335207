/*
 * Opens a swipeable viewer over one user's photos, starting at a chosen photo. onCreate reads the
 * profile owner's id and the start index from the intent. It marks the viewer as the user's own
 * when that id matches the stored one, then calls getPhotoView. The reply fills five parallel
 * lists, one entry per photo at the same index, which ViewPagerAdapter receives together with the
 * ownership flag.
 */
package com.drarelin.Profile.PhotoView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Adapters.ViewPagerAdapter;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoView extends AppCompatActivity {

    Global global;
    /**
     * Parallel lists indexed by photo: the photo value, its id, comment count, like count, and
     * whether the signed-in user liked it.
     */
    ArrayList<String> photos = new ArrayList<>();
    ArrayList<String> photosId = new ArrayList<>();
    ArrayList<String> t_comments = new ArrayList<>();
    ArrayList<String> t_likes = new ArrayList<>();
    ArrayList<Boolean> likesByMeArray = new ArrayList<>();

    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    ProgressBar progressBar;

    String id, my_id;

    /**
     * Page to open first; 0 when the intent does not set "currentPhoto".
     */
    int currentPhoto;

    boolean myprofile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        reference();

        Intent intent = getIntent();
        my_id = global.sharedPreferences.getString("id", "");
        currentPhoto = intent.getIntExtra("currentPhoto", 0);
        id = intent.getStringExtra("id");

        // The intent must carry "id", because a null extra makes this call throw. A match means
        // the viewer shows the signed-in user's own photos.
        if (id.equals(my_id)) {
            myprofile = true;
        }
        getPhotoView(id, currentPhoto);
    }

    public void reference() {
        global = new Global(getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.photoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void getPhotoView(final String id, final int position) {
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        global.configSSL(asyncHttpClient);
        asyncHttpClient.get(global.baseUrl + "getphotoview.php?id=" + id + "&my_id=" + my_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Starts true, so an empty array still shows an empty pager. It ends holding
                    // only the last element's flag, and flagged elements add no row.
                    Boolean error = true;
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        error = object.getBoolean("error");
                        if (!error) {
                            String id = object.getString("id");
                            String photo = object.getString("photo");
                            String comments = object.getString("t_comments");
                            String likes = object.getString("t_likes");
                            boolean likeByMe = object.getBoolean("like");
                            photosId.add(id);
                            photos.add(photo);
                            t_comments.add(comments);
                            t_likes.add(likes);
                            likesByMeArray.add(likeByMe);
                        }
                    }
                    // Both branches show the pager over the collected rows. ViewPager clamps the
                    // start index to the last page, so position 7 with 3 photos opens index 2.
                    if (error) {
                        viewPager.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        viewPagerAdapter = new ViewPagerAdapter(PhotoView.this, photosId, photos, t_comments, t_likes, likesByMeArray, myprofile);
                        viewPager.setAdapter(viewPagerAdapter);
                        viewPager.setCurrentItem(position);
                    } else {
                        viewPager.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        viewPagerAdapter = new ViewPagerAdapter(PhotoView.this, photosId, photos, t_comments, t_likes, likesByMeArray, myprofile);
                        viewPager.setAdapter(viewPagerAdapter);
                        viewPager.setCurrentItem(position);
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing here and leaves the spinner up with the pager
                    // hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only the spinner is removed; the pager stays hidden.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PhotoView.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
