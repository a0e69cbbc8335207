/*
 * Fetches the pending friend requests for the user id stored under "id" in shared preferences and
 * shows them in a vertical list through PendingFriendsAdapter. When the server flags an error or
 * the call fails, an error layout is shown instead. onCreateView binds the views, shows the
 * progress bar, starts the request and works out the row height. The reply handler then builds the
 * adapter and the layout manager. recyclerView, progressBar, userId and llm are fields inherited
 * from ViewsBinding.
 */
package com.drarelin.Friends;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Home.ViewsBinding;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFriendsFregment extends ViewsBinding implements View.OnClickListener{


    PendingFriendsAdapter pendingFriendsAdapter;
    Global global;
    LinearLayout errorLayout;
    double itemHeight;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_friends_fregment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) view.findViewById(R.id.noDatImage);

        global = new Global(view.getContext());
        userId = global.sharedPreferences.getString("id", "");

        progressBar.setVisibility(View.VISIBLE);

        // The reply is delivered on the main thread after onCreateView returns, so itemHeight
        // below is already set when the adapter is built.
        getPendingFriends(userId);

        Display display = getActivity().getWindowManager().getDefaultDisplay(); //for get the size of screen
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        // Each row takes 13% of the screen height. For example, 1920 pixels gives 249.6, which the
        // adapter truncates to 249.
        itemHeight = screenHeight * 0.13;

        return view;
    }

    @Override
    public void onClick(View view) {

    }

    public void getPendingFriends(final String userId){
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        // The reply is read as a JSON array whose first object carries the error flag for the
        // whole list.
        client.get(global.baseUrl+"getfriends.php?user_id="+userId, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                boolean error = false;
                try {
                    // Only the first element's flag decides. An empty array makes getJSONObject(0)
                    // throw, leaving error false, so an empty list is shown rather than the error
                    // layout.
                    error = response.getJSONObject(0).getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!error){
                    recyclerView.invalidate();
                    // A new adapter is built for each reply, using the response array itself as
                    // its backing data.
                    pendingFriendsAdapter = new PendingFriendsAdapter(response, itemHeight, recyclerView.getContext());
                    progressBar.setVisibility(View.GONE);

                    llm = new LinearLayoutManager(recyclerView.getContext());
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(pendingFriendsAdapter);

                }else{
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

}
