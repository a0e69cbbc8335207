/*
 * Binds notification entries from a JSONArray to custom_notifications rows. Each row shows bold
 * HTML text built from the sender name and the action, an age taken from the largest non-zero time
 * unit, a bell while status is 0, and the sender photo, which opens ProfileView for that user when
 * tapped. getAction handles a tap on a whole row: it routes by action to the friends or messages
 * fragment through Home.instance(), or to the Comments screen. update appends further entries to
 * the held array.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drarelin.Fragments.FriendsFragment;
import com.drarelin.Fragments.MessageFragment;
import com.drarelin.Home.Home;
import com.drarelin.Profile.PhotoView.Comments;
import com.drarelin.Profile.ProfileView;
import com.drarelin.R;
import com.drarelin.Util.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

    JSONArray jsonArray;
    Context context;
    LayoutInflater layoutInflater;
    /**
     * One holder is shared by every row; getView refills its view fields from the current row on
     * each call, so it only ever describes the row being bound.
     */
    PlaceHolder holders;
    Global global;
    /**
     * Height in pixels given to every bound row; it is truncated to int when applied.
     */
    double itemHeight;
    ViewGroup.LayoutParams layoutParams;
    /**
     * Receives the action of each row every time that row is bound, so binding a row again adds a
     * repeat.
     */
    ArrayList<String> actions;

    public NotificationAdapter(JSONArray jsonArray,Context context,double itemHeight){
        actions=new ArrayList<>();
        this.jsonArray=jsonArray;
        this.context=context;
        this.itemHeight=itemHeight;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders=new PlaceHolder();
        this.global =new Global(context);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {

        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // Only the layout is recycled; the child views are looked up again on every call because
        // nothing is stored as a tag.
        if(view==null){
            view=layoutInflater.inflate(R.layout.custom_notifications,viewGroup,false);
        }

        holders.image=(RoundedImageView)view.findViewById(R.id.profile_image);
        holders.name=(TextView)view.findViewById(R.id.name);
        holders.time=(TextView)view.findViewById(R.id.time);
        holders.layout=(RelativeLayout)view.findViewById(R.id.custom_conversation);
        holders.alert=(ImageView)view.findViewById(R.id.bell);


        try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Entries whose "error" is true are not bound, so a recycled view keeps its old
                // content; a missing "error" key throws and goes to the catch.
                Boolean error = jsonObject.getBoolean("error");
                if (!error) {
                    jsonObject.getString("id");
                    jsonObject.getString("user_id");
                    String name = jsonObject.getString("name");
                    String photo = jsonObject.getString("image");
                    jsonObject.getString("image_id");
                    String action = jsonObject.getString("action");
                    int status = jsonObject.getInt("status");
                    String years = jsonObject.getString("years");
                    String month = jsonObject.getString("month");
                    String days = jsonObject.getString("days");
                    String hours = jsonObject.getString("hours");
                    String mints = jsonObject.getString("minutes");
                    String sec = jsonObject.getString("sec");

                    holders.name.setText(Html.fromHtml(generateNotification(name, action)));
                    actions.add(action);
                    // Show the largest non-zero time unit
                    if (years.equals("0")) {
                        // Example: years "0", month "0", days "3" and hours "5" give "3 days ago".
                        // The units are compared as strings, so only the exact text "0" counts as
                        // zero.
                        if (month.equals("0")) {
                            if (days.equals("0")) {
                                if (hours.equals("0")) {
                                    if (mints.equals("0")) {
                                        holders.time.setText(sec + holders.sec);
                                    } else {
                                        holders.time.setText(mints + holders.mints);
                                    }
                                } else {
                                    holders.time.setText(hours + holders.hours);
                                }
                            } else {
                                holders.time.setText(days + holders.days);
                            }
                        } else {
                            holders.time.setText(month + holders.month);
                        }
                    } else {
                        holders.time.setText(years + holders.year);
                    }


                    // A status of 0 shows the bell; any other value hides it.
                    if (status == 0) {
                        holders.alert.setVisibility(View.VISIBLE);
                    } else {
                        holders.alert.setVisibility(View.GONE);
                    }
                    // Changes the row's own layout params object in place, which is why no
                    // setLayoutParams call follows.
                    layoutParams = view.getLayoutParams();
                    layoutParams.height = (int) itemHeight;
                    UrlImageViewHelper.setUrlDrawable(holders.image, "https://datingsite.example"+photo, R.drawable.profile_default_photo);

                    // The listener reads entry i again at tap time instead of keeping the user_id;
                    // update only appends, so that index still holds the same entry.
                    holders.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject jsonObject =jsonArray.getJSONObject(i);
                                Intent intent=new Intent(context, ProfileView.class);
                                intent.putExtra("id",jsonObject.getString("user_id"));
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
        }catch (JSONException e){
            // Any missing or mistyped field logs the exception and shows a toast, and the row is
            // returned with whatever had been bound so far.
            Log.e("Error",String.valueOf(e));
           Toast.makeText(context,"Unknown Error",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Wraps the name in bold tags for Html.fromHtml. An action other than the four known values
     * gives an empty string, so the row shows no text. Example: name "Sam" with "photolike" gives
     * "<b>Sam</b>  liked your photo".
     */
    private String generateNotification(String n,String action) {
        String name="<b>"+n+"</b> ";
        String notification = "";

        switch (action){
            case "friend":
                notification=name+" sent friend request";
                break;
            case "photolike":
                notification=name+" liked your photo";
                break;
            case "photocomment":
               notification=name+" commented on your photo";
                break;
            case "icebreaker":
                notification="You have a new message from "+name;
                break;
                default:
                    notification="";
                    break;
        }
        return notification;
    }

    /**
     * Takes a row position, reads its action and navigates. "photolike" has no case and falls
     * through to the toast. The friend and icebreaker cases call goToFragment on whatever
     * Home.instance() returns. A missing action, or a missing image_id for "photocomment", throws
     * JSONException to the caller.
     */
    public void getAction(int pos) throws JSONException {
        JSONObject jsonObject=jsonArray.getJSONObject(pos);
        String action= jsonObject.getString("action");

        Home home=Home.instance();
        switch (action){
            case "friend":
                home.goToFragment(new FriendsFragment(),"4");

                break;
            case "photocomment":
                Intent intent=new Intent(context, Comments.class);
                intent.putExtra("photoid",jsonObject.getString("image_id"));
                intent.putExtra("myProfile",true);
                context.startActivity(intent);
                break;
            case "icebreaker":
                home.goToFragment(new MessageFragment(),"2");
                break;
            default:
                Toast.makeText(context,"Sorry there is problem we'll fix it soon",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Besides the row's views, holds the suffixes that getView appends to the chosen time number.
     */
    private class PlaceHolder{
        RoundedImageView image;
        TextView name,time;
        RelativeLayout layout;
        ImageView alert;
        String month=" months ago";
        String days=" days ago";
        String year=" year ago";
        String hours=" hour ago";
        String mints=" mints ago";
        String sec=" sec ago";
    }

    /**
     * Appends each object of jArr to the held array and skips entries that are not objects; the
     * caller must call notifyDataSetChanged afterwards.
     */
    public void update(JSONArray jArr) {
        for (int i=0; i < jArr.length(); i++) {
            try {
                JSONObject jsonObject = jArr.getJSONObject(i);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
