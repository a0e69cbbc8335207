/*
 * Shows the signed-in user's friends in a list, with a PendingFriendsFregment placed in the
 * pendingFriends container above them. onCreateView binds the inherited recyclerView and
 * progressBar, reads the user id from Global's preferences, adds the child fragment and calls
 * getFriends with a row height of 13% of the screen. getFriends asks for the list from offset 0
 * and fills it only when the first element of the JSON array reports error false.
 */
package com.drarelin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Friends.FriendsAdapter;
import com.drarelin.Friends.PendingFriendsFregment;
import com.drarelin.Home.ViewsBinding;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's pending friend requests, as a child PendingFriendsFregment, above their
 * friends.
 */
public class FriendsFragment extends ViewsBinding {

    FriendsAdapter friendsAdapter;
    Global global;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_main, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.friendsList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        global = new Global(view.getContext());
        userId = global.sharedPreferences.getString("id", "");

        // The child manager ties the pending list to this fragment's lifetime, and replace keeps
        // at most one of them in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.pendingFriends, new PendingFriendsFregment()).commit();
        // itemHeight reads the screen size through the activity, which is attached by the time
        // onCreateView runs.
        getFriends(userId, view.getContext(), itemHeight());
        return view;
    }

    public void getFriends(final String userId, final Context context, final double itemHeight) {
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl + "getfriends.php?id=" + userId + "&from=0", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Starts true, so a reply with no usable first element leaves the list empty: an
                // empty array, a missing key or a non-object first element all end this way. On an
                // empty array, getJSONObject(0) throws JSONException, which is caught below.
                boolean error = true;
                try {
                    error = response.getJSONObject(0).getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                // On error the list is left as it was, and no empty-state layout is shown.
                if (!error) {
                    friendsAdapter = new FriendsAdapter(response, itemHeight, context);
                    llm = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(friendsAdapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request only hides the spinner; the list stays empty.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
