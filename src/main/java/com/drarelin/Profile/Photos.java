/*
 * Shows a grid of one user's photos and opens PhotoView at the tapped position. The user id is
 * kept in the fragment's arguments, and onCreateView reads it back before calling getPhotos. That
 * request also sends the signed-in user's id. It fills the shared photos list from rows whose
 * error is false, then sets a new PhotosAdapter on the grid. PhotosAdapter reads that list
 * directly and puts the site address in front of each stored path when loading a cell.
 */
package com.drarelin.Profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Home.ViewsBinding;
import com.drarelin.Profile.PhotoView.PhotoView;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A grid of one user's photos; a tap opens PhotoView at that photo.
 */
public class Photos extends ViewsBinding {

    String id;
    Global global;
    /**
     * Shared with PhotosAdapter, which reads this list itself rather than a copy, so a change here
     * shows in the grid.
     */
    ArrayList<String> photos = new ArrayList<>();

    /**
     * Used by the system when it recreates the fragment; the id then comes only from the
     * arguments.
     */
    public Photos() {}

    /**
     * SuppressLint silences the lint warning about fragments with constructors that take
     * arguments.
     */
    @SuppressLint("ValidFragment")
    public Photos(String id) {
        this.id = id;
        // Kept in the arguments too, which the system hands back when it recreates this fragment
        // with the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photos, container, false);

        gridView = (GridView) v.findViewById(R.id.grid);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        global = new Global(v.getContext());
        // Read from the arguments rather than the field, because the field is empty after the
        // system recreates the fragment.
        id = getArguments().getString("id");
        getPhotos(id);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(view.getContext(), PhotoView.class);
                intent.putExtra("id", id);
                // i is an index into photos, not into the server's rows. For rows [photo, error,
                // photo], the second cell sends 1.
                intent.putExtra("currentPhoto", i);
                startActivity(intent);
            }
        });
        return v;
    }

    public void getPhotos(final String id) {
        // The grid stays hidden until a load succeeds, and on failure it remains hidden.
        gridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl + "getphotoview.php?id=" + id + "&my_id=" + global.sharedPreferences.getString("id", ""), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Clearing first makes a reload replace the list instead of appending to it.
                photos.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        // Error rows are skipped rather than left as gaps, so the cells never hold
                        // empty paths.
                        if (!object.getBoolean("error")) {
                            photos.add(object.getString("photo"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                gridView.setAdapter(new PhotosAdapter());
                progressBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    class PhotosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int i) {
            return photos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position also serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled cell when the grid offers one; the cast below needs custom_photo's
            // root to be an ImageView.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.custom_photo, viewGroup, false);
            }
            // The stored value is a path on the site, so the site address is put in front of it;
            // the placeholder shows until the image arrives.
            UrlImageViewHelper.setUrlDrawable((ImageView) view, "https://datingsite.example" + photos.get(i), R.drawable.photo_placeholder);
            return view;
        }
    }
}
