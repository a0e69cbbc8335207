/*
 * Shows a profile's feed of actions in a list. The id and photo constructor stores both in the
 * fragment arguments, and onCreateView reads them back and calls getActivity, which fetches the
 * entries from the getactivities endpoint. The handler clears and refills a set of parallel string
 * lists, one element per error-free entry. It then either builds an ActivityAdapter over them or
 * shows a no-data view. The list is hidden and a progress bar is shown while the request runs, so
 * the views must be bound before getActivity is called.
 */
package com.drarelin.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Adapters.ActivityAdapter;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Activity extends Fragment {

    /**
     * photo is not drawn by this fragment itself; it is handed once to ActivityAdapter for every
     * row.
     */
    String id,photo;
    LinearLayout noData;
    ListView activities;
    Global global;
    ProgressBar progressBar;
    ActivityAdapter activityAdapter;
    /**
     * Parallel lists: index i in each one belongs to the same feed entry, so all of them must be
     * cleared and appended together to stay aligned.
     */
    ArrayList<String> postArray = new ArrayList<>();
    ArrayList<String> fromId = new ArrayList<>();
    ArrayList<String> yearsArray = new ArrayList<>();
    ArrayList<String> monthArray = new ArrayList<>();
    ArrayList<String> daysArray = new ArrayList<>();
    ArrayList<String> hoursArray = new ArrayList<>();
    ArrayList<String> mintsArray = new ArrayList<>();
    ArrayList<String> secArray = new ArrayList<>();

    /**
     * Used when the system restores the fragment; id and photo then come only from the arguments
     * Bundle.
     */
    public Activity() {}

    @SuppressLint("ValidFragment")
    public Activity(String id,String photo) {
        this.id=id;this.photo=photo;
        // Kept in the arguments too, which the system hands back when it recreates this fragment
        // with the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putString("photo", photo);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_, container, false);

        activities=(ListView)view.findViewById(R.id.activityList);
        progressBar =(ProgressBar)view.findViewById(R.id.progressBar);
        noData = (LinearLayout)view.findViewById(R.id.noDatImage);

        global=new Global(view.getContext());
        // Both values must be present in the Bundle set by the two-argument constructor; the empty
        // constructor alone leaves no arguments.
        id=getArguments().getString("id");photo=getArguments().getString("photo");
        getActivity(id,view.getContext());

        return view;
    }

    public void getActivity(final String id, final Context context){

        // The spinner replaces the list until a callback chooses the list or the no-data view.
        activities.setVisibility(View.GONE);progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl+"getactivities.php?id="+id+"&date="+global.getDate(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                try{
                    // Starts true so that an empty array, which never enters the loop, ends in the
                    // no-data view.
                    Boolean error = true;
                    // Cleared before parsing so that a repeated call rebuilds the lists instead of
                    // adding to the old entries.
                    fromId.clear();postArray.clear();yearsArray.clear();monthArray.clear();
                    daysArray.clear();hoursArray.clear();mintsArray.clear();secArray.clear();
                    for(int i=0;i<response.length();i++){
                        JSONObject obj = response.getJSONObject(i);
                        // Overwritten for each object, so after the loop only the last object's
                        // flag picks the branch below. For example, with [ok, ok, error] two
                        // entries are collected but the no-data view is shown.
                        error=obj.getBoolean("error");
                        if(!error){
                            String from=obj.getString("from");
                            String action_text=obj.getString("action_text");

                            String year=obj.getString("years");
                            String month=obj.getString("month");
                            String day=obj.getString("days");
                            String hour=obj.getString("hours");
                            String min=obj.getString("minutes");
                            String sec=obj.getString("sec");
                            fromId.add(from);postArray.add(action_text);yearsArray.add(year);monthArray.add(month);
                            daysArray.add(day);
                            hoursArray.add(hour);
                            mintsArray.add(min);
                            secArray.add(sec);

                        }
                    }
                    if(error){
                        progressBar.setVisibility(View.GONE);activities.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }else {
                        // The adapter reads each entry's text and time parts from these lists by
                        // position.
                        activityAdapter=new ActivityAdapter(postArray,photo,yearsArray,daysArray,monthArray,hoursArray,mintsArray,secArray,context);
                        activities.setAdapter(activityAdapter);
                        progressBar.setVisibility(View.GONE);activities.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e){
                    // A malformed object stops parsing; the list is still made visible with
                    // whatever adapter it had before.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    activities.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The list stays GONE here, so only the no-data view shows after a failed request.
                progressBar.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        });

    }
}
