/*
 * Lists incoming friend requests in the friends row layout, adding accept and ignore buttons. Each
 * button posts the row's request id to the server, and the row is dropped once the server reports
 * success. Binding records each row's requestId in idArray at the row's position, and the button
 * handlers read that id back to start a request. progressPos and progressIgnore remember which row
 * is waiting on each kind of call, so a rebind keeps its spinner and a reply clears it. Both
 * replies end in notifyDataSetChanged, which rebinds every row.
 */
package com.drarelin.Friends;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFriendsAdapter extends RecyclerView.Adapter<PendingFriendsAdapter.MessageHolder> {
    JSONArray jsonArray;
    Context context;
    LayoutInflater layoutInflater;
    Global global;
    /**
     * Request ids indexed like jsonArray. Slots are filled as rows are bound. On success both
     * lists shrink at the same index, which keeps them aligned.
     */
    ArrayList<String> idArray = new ArrayList<>();
    ViewGroup.LayoutParams layoutParams;
    double itemHeight;
    /**
     * Position whose accept button shows a spinner, or -1 for none. Only one row at a time can be
     * marked.
     */
    int progressPos = -1;
    /**
     * Same as progressPos, but for the ignore button.
     */
    int progressIgnore = -1;

    public PendingFriendsAdapter(JSONArray jsonArray, double itemHeight, Context context){
        this.jsonArray = jsonArray;
        this.context = context;
        this.itemHeight = itemHeight;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        global = new Global(context);
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.custom_friends_main, parent, false);
        layoutParams = convertView.getLayoutParams();
        layoutParams.height = (int) itemHeight;
        return new MessageHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MessageHolder placeHolder, final int i) {
        // Holders are recycled, so every visibility is set on each bind rather than left over from
        // a previous row.
        placeHolder.pendingFriendsBtn.setVisibility(View.VISIBLE);

        // Example: with progressPos 2, row 2 shows the accept spinner and every other row shows
        // the accept text.
        if(i == progressPos){
            placeHolder.acceptText.setVisibility(View.GONE);
            placeHolder.acceptProgress.setVisibility(View.VISIBLE);
        }else{
            placeHolder.acceptText.setVisibility(View.VISIBLE);
            placeHolder.acceptProgress.setVisibility(View.GONE);
        }

        if(i == progressIgnore){
            placeHolder.ignoreText.setVisibility(View.GONE);
            placeHolder.ignoreProgress.setVisibility(View.VISIBLE);
        }else{
            placeHolder.ignoreText.setVisibility(View.VISIBLE);
            placeHolder.ignoreProgress.setVisibility(View.GONE);
        }

        try {
            JSONObject object = jsonArray.getJSONObject(i);
            Boolean error = object.getBoolean("error");


            if(!error){
                String id = object.getString("requestId");
                String name = object.getString("name");
                String photo = object.getString("photo");
                String country = object.getString("country");
                String city  = object.getString("city");

                // Kept at the row's position, so that each row's buttons send its own id.
                while(idArray.size() <= i){
                    idArray.add("");
                }
                // Example: binding row 3 while idArray has size 1 pads slots 1 to 3 with empty
                // strings, then stores this id in slot 3.
                idArray.set(i, id);

                placeHolder.name.setText(name);
                placeHolder.city.setText(city+","+country);
                UrlImageViewHelper.setUrlDrawable(placeHolder.image,"https://app.example"+photo, R.drawable.profile_default_photo);
            }

            // The listeners capture i from this bind. After any removal, notifyDataSetChanged
            // rebinds the rows, so each row gets listeners for its new position.
            placeHolder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view is the clicked button, so these lookups find the text and spinner
                    // inside that button.
                    TextView acceptText = (TextView) view.findViewById(R.id.acceptText);
                    ProgressBar acceptProgress = (ProgressBar) view.findViewById(R.id.progressTwo);

                    acceptText.setVisibility(View.GONE);
                    acceptProgress.setVisibility(View.VISIBLE);
                    // Recorded so that if the row is rebound before the reply arrives,
                    // onBindViewHolder keeps its spinner showing.
                    progressPos = i;

                    acceptRequest(idArray.get(i), i);
                }
            });

            placeHolder.ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView ignoreText = (TextView) view.findViewById(R.id.ignoreText);
                    ProgressBar ignoreProgress = (ProgressBar) view.findViewById(R.id.progress);

                    ignoreText.setVisibility(View.GONE);
                    ignoreProgress.setVisibility(View.VISIBLE);
                    // Lets a rebind keep the ignore spinner, as progressPos does for accept.
                    progressIgnore = i;

                    ignoreRequest(idArray.get(i), i);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they shift whenever an accepted or ignored row is removed.
        return i;
    }


    class MessageHolder extends RecyclerView.ViewHolder {
        TextView name, ignoreText ;
        TextView city, acceptText;
        RoundedImageView image;
        LinearLayout pendingFriendsBtn;
        RelativeLayout accept, ignore;
        ProgressBar acceptProgress, ignoreProgress;

        MessageHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            city = (TextView) view.findViewById(R.id.city);
            image = (RoundedImageView) view.findViewById(R.id.profile_image);
            pendingFriendsBtn = (LinearLayout) view.findViewById(R.id.pendingFriendsBtn);
            accept = (RelativeLayout) view.findViewById(R.id.AcceptBtn);
            ignore = (RelativeLayout) view.findViewById(R.id.IgnoreBtn);
            acceptText = (TextView) view.findViewById(R.id.acceptText);
            ignoreText = (TextView) view.findViewById(R.id.ignoreText);
            acceptProgress = (ProgressBar) view.findViewById(R.id.progressTwo);
            ignoreProgress = (ProgressBar) view.findViewById(R.id.progress);
        }
    }

    /**
     * Posts requestId to addfriend.php. On error false, the row that holds reqId by then is dropped;
     * otherwise its spinner ends and a toast says so.
     */
    public void acceptRequest(String reqId, final int pos){
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("requestId", reqId);

        RequestParams params = new RequestParams(paramMap);

        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        // For an accept, addfriend.php receives requestId. ignoreRequest posts deleteRequestId to
        // the same script instead.
        client.post(global.baseUrl+"addfriend.php", params, new JsonHttpResponseHandler(){
            // JSONArray.remove exists only from API 19, which this annotation records.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // A missing error flag, an error of true, or any exception during removal
                    // falls through to the onFailure call below. Exceptions are swallowed by the
                    // empty catch.
                    boolean error = response.getBoolean("error");

                    if(!error){
                        // The row is found by its id at reply time, not by the clicked position,
                        // because other rows may have been removed while this call was pending.
                        // Removing at the same index in both lists keeps them aligned.
                        int at = idArray.indexOf(reqId);
                        jsonArray.remove(at);
                        idArray.remove(at);
                        // Cleared before the rebind so that no row keeps showing the accept
                        // spinner.
                        progressPos = -1;
                        notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                }
                // Reuses the failure path with no throwable and no body. The spinner clears and
                // the toast shows for any unsuccessful reply.
                onFailure(statusCode, headers, null, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Resets only the accept marker, so an ignore spinner on another row stays
                // visible.
                progressPos = -1;
                notifyDataSetChanged();
                Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors acceptRequest for the ignore button, posting deleteRequestId. When error is false,
     * it removes the row found by that id. Otherwise it clears progressIgnore, rebinds and shows
     * the same toast.
     */
    public void ignoreRequest(String reqId, final int pos){
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("deleteRequestId", reqId);

        RequestParams params = new RequestParams(paramMap);

        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.post(global.baseUrl+"addfriend.php", params, new JsonHttpResponseHandler(){
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    boolean error = response.getBoolean("error");

                    if(!error){
                        // Looked up by id for the same reason as in acceptRequest, since rows may
                        // shift while the call is pending.
                        int at = idArray.indexOf(reqId);
                        jsonArray.remove(at);
                        idArray.remove(at);
                        progressIgnore = -1;
                        notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                }
                onFailure(statusCode, headers, null, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressIgnore = -1;
                notifyDataSetChanged();
                Toast.makeText(context, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
