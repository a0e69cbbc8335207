/*
 * Shows a profile's friends in a paged grid. onCreateView binds the views, requests the first page
 * from the getfriends endpoint at offset 0, and makes a tap open that friend's profile. A scroll
 * listener asks for the next page when the grid nears its end, with global.loadingMore keeping
 * requests from overlapping; each callback clears that flag. The first good page creates a
 * FriendsAdapter, and later pages are merged through its update method. Whether friendsAdapter is
 * null is what tells the callbacks if any page has loaded yet.
 */
package com.drarelin.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Adapters.FriendsAdapter;
import com.drarelin.Home.ViewsBinding;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gridView and progressBar are assigned here but not declared here, so they come from
 * ViewsBinding.
 */
public class Friends extends ViewsBinding {

    FriendsAdapter friendsAdapter;
    Global global;
    LinearLayout nooData;
    String id;
    /**
     * Used when the system restores the fragment; the id then comes only from the arguments
     * Bundle.
     */
    public Friends() {}

    @SuppressLint("ValidFragment")
    public Friends(String id){
        this.id=id;
        // Kept in the arguments too, which the system hands back when it recreates this fragment
        // with the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_friends,container,false);

        gridView=(GridView)v.findViewById(R.id.grid);
        progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
        nooData = (LinearLayout)v.findViewById(R.id.noDatImage);

        global =new Global(v.getContext());
        // Requires the Bundle set by the id constructor.
        id=getArguments().getString("id");
        getFriends(id,v.getContext(),"0");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(view.getContext(),ProfileView.class);
                // The adapter's item at the tapped position is taken as the friend's id string and
                // opened in a new ProfileView.
                intent.putExtra("id",(String)friendsAdapter.getItem(i));
                startActivity(intent);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 10 and 9 items visible this gives 19. A grid holding 20
                // items then matches totalItemCount - 1, and the next request asks for items from
                // offset 20. The test is an exact equality, so a request starts only when the sum
                // lands on that value.
                int lastVisibleItemCount=firstVisibleItem+visibleItemCount;

                // load the next page once the user scrolls near the end of the grid
                if ((totalItemCount - 1) == lastVisibleItemCount && global.loadingMore == false
                        && (totalItemCount != 0)) {
                    // Set before the request so that scroll events arriving in the meantime cannot
                    // start a second one.
                    global.loadingMore = true;
                    getFriends(id,view.getContext(),String.valueOf(lastVisibleItemCount + 1));


                }
            }
        });

        return v;
    }

    public void getFriends(final String id, final Context context,final String limit){

        // Runs for every page, so the grid also disappears during a load-more until a callback
        // shows it again.
        gridView.setVisibility(View.GONE);progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        // from is the offset the server starts the page at.
        client.get(global.baseUrl + "getfriends.php?id=" + id+"&from="+limit, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                boolean error = false;

                try {
                    // Only the first object's flag is read. An empty array makes getJSONObject(0)
                    // throw, which leaves error false, so an empty reply still goes down the data
                    // path.
                    JSONObject obj = response.getJSONObject(0);
                    error = obj.getBoolean("error");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared on every success before the display branches, so paging can resume.
                global.loadingMore=false;


                // The first good page creates the adapter, and later pages go through update. A
                // later error reply leaves the existing grid as it was.
                if(friendsAdapter==null) {
                    if (!error) {
                        friendsAdapter = new FriendsAdapter(response, getContext());
                        gridView.setAdapter(friendsAdapter);
                        progressBar.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        nooData.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(!error) {
                        friendsAdapter.update(response);
                        friendsAdapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                global.loadingMore=false;
                progressBar.setVisibility(View.GONE);
                // With no page loaded yet there is nothing to show but the no-data view; otherwise
                // the grid that was hidden for this request comes back.
                if(friendsAdapter==null){
                    nooData.setVisibility(View.VISIBLE);
                }else{
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        });


    }



}
