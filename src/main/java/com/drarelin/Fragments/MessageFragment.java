/*
 * Lists the signed-in user's conversations, or shows the noData layout when none come back.
 * onCreateView stores this instance in a static field, binds the views, reads the user id from
 * Global's preferences and calls getConversations. That method fetches a JSON array and either
 * sets a ConversationAdapter on the list or shows noData. Other code can reach the fragment on
 * screen through instance().
 */
package com.drarelin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Adapters.ConversationAdapter;
import com.drarelin.Home.ViewsBinding;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's conversations, or the no-data layout when there are none.
 */
public class MessageFragment extends ViewsBinding {

    /**
     * Replaced on every onCreateView, so it holds the fragment whose view was created last; it is
     * null until the first one.
     */
    private static MessageFragment messageFragment;
    ConversationAdapter conversationAdapter;
    Global global;
    LinearLayout noData;

    public static MessageFragment instance() {
        return messageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the view exists, so a caller of instance() can get this fragment while its
        // request is still pending.
        messageFragment = this;
        View view = inflater.inflate(R.layout.fragment_new_friends_fregment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noData = (LinearLayout) view.findViewById(R.id.noDatImage);

        global = new Global(view.getContext());
        userId = global.sharedPreferences.getString("id", "");

        getConversations(userId, view.getContext(), itemHeight());
        return view;
    }

    public void getConversations(final String userId, final Context context, final double itemHeight) {
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl + "getconversations.php?user_id=" + userId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Starts true, so an empty array or a first element without a boolean error key
                // also leads to the noData layout, through the caught JSONException.
                boolean error = true;
                try {
                    error = response.getJSONObject(0).getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                if (error) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    // The whole array goes to the adapter, including the first element that
                    // carried the error flag.
                    conversationAdapter = new ConversationAdapter(response, context, itemHeight);
                    llm = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(conversationAdapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                // To the user, a network or HTTP failure looks the same as having no
                // conversations.
                noData.setVisibility(View.VISIBLE);
            }
        });
    }
}
