/*
 * Fills a RecyclerView of conversations from a JSONArray. Each element carries an error flag,
 * conversation and user ids, a name, an image path, an activity flag, the last message and an age
 * split into years down to seconds. The constructor loads the unread conversation ids from TinyDB
 * once, and onCreateViewHolder gives every row a fixed height. onBindViewHolder reads the element
 * at the row position to set the name, message, age, online marker, unread styling and avatar. The
 * holder's click listeners read the same array at the row's layout position, so elements appended
 * by update are seen both by binding and by later clicks.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drarelin.Chat.Chat;
import com.drarelin.Fragments.MessageFragment;
import com.drarelin.Profile.ProfileView;
import com.drarelin.R;
import com.drarelin.Util.Global;
import com.drarelin.Util.TinyDB;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MessageHolder> {

    /**
     * Backing data shared by binding, the click handlers and update; rows map directly to array
     * indices.
     */
    JSONArray jsonArray;
    LayoutInflater inflater;
    ViewGroup.LayoutParams layoutParams;
    Context context;
    double itemHeight;
    MessageFragment conversations;
    TinyDB tinyDB;
    /**
     * Conversation ids marked unread, read once in the constructor, so ids stored later are not
     * seen by this adapter instance.
     */
    ArrayList<String> unRead;
    Global global;

    @Override

    public int getItemCount() {
        return jsonArray.length();
    }

    public ConversationAdapter(JSONArray jsonArray, Context context, double itemHeight) {
        tinyDB = new TinyDB(context);
        unRead = tinyDB.getListString("unread");
        this.context = context;
        this.jsonArray = jsonArray;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemHeight = itemHeight;
        conversations = MessageFragment.instance();
        global = new Global(context);
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_conversation, parent, false);
        // Passing the parent with false to inflate is what gives the view layout params to change
        // here; the height is cast to int, so 120.7 becomes 120.
        layoutParams = v.getLayoutParams();
        layoutParams.height = (int) itemHeight;
        return new MessageHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageHolder holders, int i) {
        Boolean error = true;
        try {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // An element with error true is skipped entirely, and none of the row's views are
            // touched.
            error = jsonObject.getBoolean("error");
            if (!error) {

                // The value is unused, but getString throws when user_id is absent, sending the
                // element to the catch before any view is set.
                jsonObject.getString("user_id");

                String conv_id = jsonObject.getString("conv_id");
                String name = jsonObject.getString("name");
                String images = jsonObject.getString("image");
                String online = jsonObject.getString("last_active");
                String years = jsonObject.getString("years");
                String month = jsonObject.getString("month");
                String days = jsonObject.getString("days");
                String hours = jsonObject.getString("hours");
                String mints = jsonObject.getString("minutes");
                String sec = jsonObject.getString("sec");
                String lastMessage = jsonObject.getString("last_message");

                holders.name.setText(name);
                String decoded = StringEscapeUtils.unescapeJava(lastMessage);
                holders.lastMessage.setText(decoded);
                // Shows only the largest non-zero unit with the holder's suffix: years "0", month
                // "0", days "3" gives "3 days ago". Each check is against the exact string "0".
                if(years.equals("0"))
                    if(month.equals("0"))
                        if(days.equals("0"))
                            if(hours.equals("0"))
                                if(mints.equals("0"))
                                    holders.time.setText(sec+holders.sec);
                                else
                                    holders.time.setText(mints+holders.mints);
                            else
                                holders.time.setText(hours+holders.hours);
                        else
                            holders.time.setText(days+holders.days);
                    else
                        holders.time.setText(month+holders.month);
                else
                    holders.time.setText(years+holders.year);

                // A last_active value of exactly "0" shows the online marker; any other value
                // hides it, which also resets a reused row.
                if (online.equals("0")) {
                    holders.online.setVisibility(View.VISIBLE);
                } else {

                    holders.online.setVisibility(View.GONE);

                }
                // A matching id bolds the name and message in black and stops the scan. Each
                // non-matching id before a match applies the normal gray style, which the match
                // then overrides. With no unread ids the loop sets no style.
                for (int s = 0; s < unRead.size(); s++) {
                    if (conv_id.equals(unRead.get(s))) {

                        holders.name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        holders.lastMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        holders.lastMessage.setTextColor(context.getResources().getColor(R.color.black));
                        break;
                    } else {
                        holders.image.setBorderColor(context.getResources().getColor(R.color.gray));
                        holders.time.setTextColor(context.getResources().getColor(R.color.gray));
                        holders.name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        holders.lastMessage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        holders.lastMessage.setTextColor(context.getResources().getColor(R.color.gray));

                    }
                }
                // The image field is a path appended to the fixed host; the default profile photo
                // is shown until the download completes.
                UrlImageViewHelper.setUrlDrawable(holders.image, "https://app-host.example" + images, R.drawable.profile_default_photo);
            }


        } catch (JSONException e) {
            // A malformed element logs the exception and shows a short toast, once per failed
            // bind.
            Log.e("Error", String.valueOf(e));
            Toast.makeText(context, "Unknown Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Appends each element of the new page to the existing array and skips any that cannot be read
     * as an object. It does not notify the RecyclerView, so the caller must refresh the adapter
     * for the rows to appear.
     */
    public void update(JSONArray jsonArrays) {
        for (int i = 0; i < jsonArrays.length(); i++) {

            try {
                JSONObject jsonObject = jsonArrays.getJSONObject(i);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    class MessageHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView name, time, online;
        EmojiconTextView lastMessage;
        RelativeLayout layout;
        /**
         * Suffixes placed after the number in the age text.
         */
        String month = " months ago";
        String days = " days ago";
        String year = " year ago";
        String hours = " hour ago";
        String mints = " mints ago";
        String sec = " sec ago";

        MessageHolder(View v) {
            super(v);
            image = (RoundedImageView) v.findViewById(R.id.profile_image);
            name = (TextView) v.findViewById(R.id.name);
            lastMessage = (EmojiconTextView) v.findViewById(R.id.lastMessage);
            time = (TextView) v.findViewById(R.id.time);
            online = (TextView) v.findViewById(R.id.online);
            layout = (RelativeLayout) v.findViewById(R.id.custom_conversation);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the handler uses whichever element
                    // currently sits at that row.
                    int position = getLayoutPosition();
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                        // Opens the chat screen with the conversation id, image path and name
                        // taken from that element.
                        Intent intent = new Intent(context, Chat.class);
                        intent.putExtra("conv_id",jsonObject.getString("conv_id"));
                        intent.putExtra("image",jsonObject.getString("image"));
                        intent.putExtra("name",jsonObject.getString("name"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A tap on the avatar is handled here rather than by the row listener, and opens the
            // profile for the element's user_id.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                        Intent intent = new Intent(context, ProfileView.class);
                        intent.putExtra("id", jsonObject.getString("user_id"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }
}
