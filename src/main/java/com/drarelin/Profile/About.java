/*
 * Shows a profile's details as a labelled list. The id constructor stores the profile id in the
 * fragment arguments, onCreateView reads it back and calls getAbout, and getAbout fetches a JSON
 * array from the server's getabout endpoint. The response handler copies the values of error-free
 * objects into instance fields, rebuilds the eight row labels and hands labels and values to
 * AboutAdapter. A progress bar replaces the list from the moment the request starts until the
 * handler finishes, so the views must be bound in onCreateView before getAbout runs.
 */
package com.drarelin.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Adapters.AboutAdapter;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class About extends Fragment {
    /**
     * Profile id sent to the server; set by the constructor and set again from the arguments in
     * onCreateView.
     */
    String id;
    ListView listView;
    /**
     * Row labels for AboutAdapter, rebuilt on each successful response.
     */
    ArrayList<String> name = new ArrayList<>();
    Global global;
    AboutAdapter aboutAdapter;
    ProgressBar progressBar;
    /**
     * Time parts copied as plain strings from the years, month, days, hours, minutes and sec keys;
     * nothing here parses them.
     */
    String years, month, days, hours, mints, sec;
    String age,country,city;

    public About(String id) {
        this.id = id;
        // Kept in the arguments too, which the system hands back when it recreates this fragment
        // with the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        setArguments(arguments);
    }

    /**
     * Used when the system restores the fragment; the id then comes only from the arguments
     * Bundle.
     */
    public About() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        listView = (ListView) view.findViewById(R.id.aboutList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        global = new Global(view.getContext());
        // Needs the Bundle set by the id constructor; a fragment built only with the empty
        // constructor has no arguments to read here.
        id = getArguments().getString("id");

        getAbout(id, view.getContext());

        return view;
    }

    public void getAbout(final String id, final Context context) {

        // The list stays hidden and the spinner shows until one of the response callbacks decides
        // what to display.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Current device time in yyyy-MM-dd HH:mm:ss form, sent as the date parameter next to the
        // id.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());

        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.get(global.baseUrl + "getabout.php?id=" + id + "&date=" + currentDateandTime, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Every error-free object overwrites the same fields, so with several
                            // the last one wins. Objects flagged as errors are skipped. If none
                            // pass, the fields keep whatever they held before, which is null on
                            // the first load.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                Boolean error = obj.getBoolean("error");
                                if (!error) {
                                    age = obj.getString("birthday");
                                    about = obj.getString("about");
                                    country = obj.getString("country");
                                    city = obj.getString("city");
                                    gender = obj.getString("gender");
                                    years = obj.getString("years");
                                    month = obj.getString("month");
                                    days = obj.getString("days");
                                    hours = obj.getString("hours");
                                    mints = obj.getString("minutes");
                                    sec = obj.getString("sec");
                                    birth_sign=obj.getString("birth_sign");
                                    interested_in=obj.getString("interested_in");
                                }
                            }

                            // Cleared first so a second call does not append a second set of
                            // labels. The adapter receives the values in a fixed order, so the
                            // label order here is what lines them up.
                            name.clear();
                            name.add("About");
                            name.add("Birth Sign");
                            name.add("Age");
                            name.add("Interested in");

                            name.add("Sex");
                            name.add("Country");
                            name.add("City");

                            name.add("Last Seen");


                            // Labels and every value go in as separate arguments; how each label
                            // is paired with its value is decided inside AboutAdapter.
                            aboutAdapter = new AboutAdapter(name, context, years, month, days, hours, mints, sec, gender, city, country,about,age,birth_sign,interested_in);

                            listView.setAdapter(aboutAdapter);

                            progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);


                        } catch (JSONException e) {
                            // A missing key or a non-boolean error value aborts parsing. The list
                            // is still made visible, with whatever adapter it already had.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Only the spinner is hidden; the list stays GONE, so a failed request
                        // leaves the area empty.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Also filled by the response handler; these are ordinary instance fields even though they are
     * declared after the methods.
     */
    String gender;
    String about;
    String birth_sign;
    String interested_in;
}
