/*
 * Lists comments and lets the viewer delete the ones they are allowed to remove. Each comment sits
 * at the same index across eleven parallel lists, and add and removeView change all of them
 * together so they stay aligned. getView shows the delete control on every row to the profile
 * owner, and otherwise only on the viewer's own comments. A tap stores the row in progressPos,
 * swaps the icon for a spinner and calls deleteComments. The server reply either removes the row
 * by id and redraws, or restores the icon and shows a toast.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    /**
     * Server ids of the comments. They build the delete request and are used to find the row again
     * once the reply arrives.
     */
    ArrayList<String> id;
    /**
     * Author ids, compared with my_id so viewers can delete their own comments.
     */
    ArrayList<String> user_idArray;
    ArrayList<String> name;
    ArrayList<String> comment;
    ArrayList<String> photo;
    ArrayList<String> years;
    ArrayList<String> days;
    ArrayList<String> months;
    ArrayList<String> hours;
    ArrayList<String> mints;
    ArrayList<String> sec;
    Context context;
    LayoutInflater layoutInflater;
    PlaceHolder placeHolder;
    Global global;
    ImageLoader imageLoader;
    /**
     * When true, every row gets a delete control whoever wrote it.
     */
    boolean myProfile;
    String my_id;
    /**
     * Index of the row whose delete is pending, or -1 for none. getView shows the spinner instead
     * of the icon on this row, so a redraw keeps the pending state visible.
     */
    int progressPos = -1;

    public CommentAdapter(ArrayList<String> id,ArrayList<String> user_idArray,ArrayList<String> name, ArrayList<String> comment,
                          ArrayList<String> photo,ArrayList<String> years,ArrayList<String> days,ArrayList<String> months,
                          ArrayList<String> hours,ArrayList<String> mints,ArrayList<String> sec, boolean myProfile,String my_id,
                          Context context) {
        this.id = id;
        this.user_idArray = user_idArray;
        this.name = name;
        this.comment = comment;
        this.photo = photo;
        this.years = years;
        this.days = days;
        this.months = months;
        this.hours = hours;
        this.mints = mints;
        this.sec = sec;
        this.myProfile = myProfile;
        this.my_id = my_id;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeHolder = new PlaceHolder();
        global = new Global(context);
        imageLoader = global.getImageLoader();
    }

    @Override
    public int getCount() {
        // The size of name sets the count, so every parallel list must hold at least that many
        // entries.
        return name.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Appends a new comment at the end of every list. post is stored as the name shown in the row,
     * and the time parts make the row display "2 sec ago".
     */
    public void add(String post,String _id,String comment,String photo,String user_id){
        name.add(post);
        id.add(_id);
        this.comment.add(comment);
        this.photo.add(photo);
        user_idArray.add(user_id);
        years.add("0");
        months.add("0");
        days.add("0");
        hours.add("0");
        mints.add("0");
        sec.add("2");
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.custom_comments, viewGroup, false);
        }
        // The single holder's views are looked up again on each call before any of them are
        // touched.
        placeHolder.name = (TextView) view.findViewById(R.id.name);
        placeHolder.comment = (TextView) view.findViewById(R.id.comment);
        placeHolder.imageView = (RoundedImageView) view.findViewById(R.id.img);
        placeHolder.date = (TextView) view.findViewById(R.id.date);
        placeHolder.delete = (ImageView) view.findViewById(R.id.delete);
        placeHolder.progress = (ProgressBar) view.findViewById(R.id.progress);
        placeHolder.deleteLayout = (RelativeLayout) view.findViewById(R.id.deleteLayout);


        placeHolder.name.setText(name.get(i));
        placeHolder.comment.setText(comment.get(i));

        // In owner mode every row is deletable, so only progressPos decides between the icon and
        // the spinner.
        if(myProfile){
            Log.e("HERE","dd"+progressPos);
            if(i == progressPos){
                placeHolder.delete.setVisibility(View.GONE);
                placeHolder.progress.setVisibility(View.VISIBLE);
            }
            else {
                placeHolder.progress.setVisibility(View.GONE);
                placeHolder.delete.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Otherwise only the viewer's own comments get the control, and other rows hide both
            // the icon and the spinner.
            if(user_idArray.get(i).equals(my_id)){
                if(i == progressPos){
                    placeHolder.delete.setVisibility(View.GONE);
                    placeHolder.progress.setVisibility(View.VISIBLE);
                }
                else {
                    placeHolder.progress.setVisibility(View.GONE);
                    placeHolder.delete.setVisibility(View.VISIBLE);
                }
            }
            else{
                placeHolder.delete.setVisibility(View.GONE);
                placeHolder.progress.setVisibility(View.GONE);
            }
        }

        placeHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting progressPos first keeps the spinner on this row if the list redraws
                // before the reply arrives.
                progressPos = i;
                // Here view is the clicked deleteLayout, so these lookups find the icon and
                // spinner inside it for this row.
                ImageView delete = (ImageView) view.findViewById(R.id.delete);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
                delete.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                // Passes the index captured at click time. A successful response removes the row
                // that holds this comment's id by then.
                deleteComments(id.get(i),progress,delete,i);
            }
        });

        // Takes the first non-zero unit from years down to minutes, else seconds. A comment added
        // through add therefore shows "2 sec ago".
        if(years.get(i).equals("0")) {
            if(months.get(i).equals("0")){
                if(days.get(i).equals("0")){
                    if(hours.get(i).equals("0")){
                        if(mints.get(i).equals("0")){
                            placeHolder.date.setText(sec.get(i)+placeHolder.sec);
                        }
                        else{
                            placeHolder.date.setText(mints.get(i)+placeHolder.mints);
                        }
                    }
                    else{
                        placeHolder.date.setText(hours.get(i)+placeHolder.hours);
                    }
                }
                else{
                    placeHolder.date.setText(days.get(i)+placeHolder.days);
                }
            }
            else{
                placeHolder.date.setText(months.get(i)+placeHolder.month);
            }
        }
        else{
            placeHolder.date.setText(years.get(i)+placeHolder.year);
        }

        // Appends the row's photo path to a fixed host. profile_default_photo is shown while the
        // image loads and if the load fails.
        imageLoader.get("https://media.example"+photo.get(i),
                ImageLoader.getImageListener(placeHolder.imageView, R.drawable.profile_default_photo, R.drawable.profile_default_photo));

        return view;
    }
    class PlaceHolder{
        TextView name;
        TextView comment;
        RoundedImageView imageView;
        TextView date;
        ImageView delete;
        ProgressBar progress;
        RelativeLayout deleteLayout;
        String month = " months ago";
        String days = " days ago";
        String year = " year ago";
        String hours = " hour ago";
        String mints = " mints ago";
        String sec = " sec ago";
    }

    /**
     * The id parameter hides the list field of the same name, so the list is reached below as
     * CommentAdapter.this.id.
     */
    public void deleteComments(String id, final ProgressBar progress, final ImageView delete, final int pos){
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        // Sends the comment id as a query parameter to deletecomment.php. Only the first object of
        // the reply array is read.
        client.get(global.baseUrl + "deletecomment.php?id="+id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean error = response.getJSONObject(0).getBoolean("error");
                    if(!error){
                        // Looks the row up by id rather than by the clicked index, so a removal
                        // that finished in the meantime cannot make it drop a neighbour. It then
                        // clears progressPos and redraws.
                        removeView(CommentAdapter.this.id.indexOf(id));
                        progressPos = -1;
                        notifyDataSetChanged();
                    }
                    else{
                        // When the error flag is set, the row stays, progressPos is cleared, and
                        // the captured icon and spinner are switched back directly.
                        progressPos = -1;
                        Toast.makeText(context,"Please try agian",Toast.LENGTH_SHORT).show();
                        delete.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is handled the same way as an error flag.
                    e.printStackTrace();
                    progressPos = -1;
                    Toast.makeText(context,"Please try agian",Toast.LENGTH_SHORT).show();
                    delete.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A transport or HTTP failure restores the same state as a failed delete.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressPos = -1;
                Toast.makeText(context,"Please try agian",Toast.LENGTH_SHORT).show();
                delete.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Removes index num from all eleven lists together so the later rows stay aligned. It does not
     * redraw the list.
     */
    public void removeView(int num){
        id.remove(num);
        user_idArray.remove(num);
        name.remove(num);
        comment.remove(num);
        photo.remove(num);
        years.remove(num);
        days.remove(num);
        months.remove(num);
        hours.remove(num);
        mints.remove(num);
        sec.remove(num);
    }
}
