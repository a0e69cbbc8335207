/*
 * Shows a chat conversation in a RecyclerView from a JSON array, one message object per row.
 * getItemViewType compares each message's user_id with the current user's id to choose the mine or
 * other layout. onBindViewHolder then fills the holder with the unescaped text, a time cut from
 * the date string and the sender's image. Binding an unread message calls seen, which sends a read
 * update for it, and a tap on the avatar opens ProfileView for that sender. updateData swaps in a
 * new array.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarelin.Profile.ProfileView;
import com.drarelin.R;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {

    private static final int MY_MESSAGE = 0;
    private static final int OTHER_MESSAGE = 1;
    private Context mContext;
    /**
     * Messages as JSON objects. A null array counts as empty.
     */
    JSONArray jsonArray;
    Global global;
    ImageLoader imageLoader;
    String conv_id;
    /**
     * The current user's id, matched against each message's user_id to decide which side the
     * message is drawn on.
     */
    String id;
    /**
     * image is the other participant's picture path and user_image is the current user's.
     */
    String image;
    String user_image;

    public ChatMessageAdapter(Context context,JSONArray jsonArray,String conv_id,String image,
                               String userId,String user_image) {
        mContext = context;
        this.jsonArray = jsonArray;
        this.conv_id = conv_id;
        this.id = userId;
        this.image = image;
        this.user_image = user_image;
        global = new Global(mContext);
        imageLoader = global.getImageLoader();
    }

    @Override
    public int getItemCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public int getItemViewType(int position) {
        // If a message has no readable user_id, this empty default is compared instead, so a parse
        // failure does not throw from here.
        String user_id = "";
        try {
             user_id = jsonArray.getJSONObject(position).getString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user_id.equals(id) ? MY_MESSAGE : OTHER_MESSAGE;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so both methods must agree on MY_MESSAGE
        // versus OTHER_MESSAGE.
        return viewType == MY_MESSAGE ?
                new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_message, parent, false))
                : new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_other_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {

        try {
            JSONObject obj = jsonArray.getJSONObject(position);
            // Rows flagged with error true are left unbound and keep whatever a recycled holder
            // showed.
            Boolean error = obj.getBoolean("error");
            if(!error){

                String chatId = obj.getString("id");
                String date = obj.getString("date");
                String content = obj.getString("content");
                final String user_id = obj.getString("user_id");
                String read = obj.getString("read");

                // Own messages load user_image and others load image. Both fall back to
                // profile_default_photo.
                if(user_id.equals(this.id)){
                    imageLoader.get("https://media.example" + user_image,
                            ImageLoader.getImageListener(holder.img, R.drawable.profile_default_photo, R.drawable.profile_default_photo));
                }
                else {
                    imageLoader.get("https://media.example" + image,
                            ImageLoader.getImageListener(holder.img, R.drawable.profile_default_photo, R.drawable.profile_default_photo));
                }
                // A read value of "0" triggers a server update on every bind. A message that is
                // still unread therefore sends again when it scrolls back into view.
                if(read.equals("0")){
                    seen(chatId,conv_id);
                }
                String decoded = StringEscapeUtils.unescapeJava(content);
                holder.message.setText(decoded);
                // Takes characters 11 to 15. For a date string shaped like "yyyy-MM-dd HH:mm:ss"
                // that is the HH:mm part. A shorter string throws, and the outer catch then skips
                // the rest of this row's binding.
                holder.time.setText(date.substring(11,16));

                holder.chatMessageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // user_id is final so the listener can capture it. The profile opened is
                        // always the message sender's.
                        Intent intent = new Intent(mContext,ProfileView.class);
                        intent.putExtra("id",user_id);
                        mContext.startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
        }
    }


    /**
     * Sends the read update for one message. A failed update is not resent here; the message stays
     * unread, so its next bind sends it again.
     */
    public void seen(final String message_id, final String conv_id){
        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        // Configures SSL on a fresh client, then sends message_id and conv_id as query parameters
        // to update.php under baseUrl.
        client.get(global.baseUrl + "update.php?message_id="+message_id+"&conv_id="+conv_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for(int i=0; i<response.length(); i++){
                        Boolean error = response.getJSONObject(i).getBoolean("error");
                        if(!error){

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        ChatMessageView chatMessageView;
        EmojiconTextView message;
        TextView time;
        CircleImageView img;
        /**
         * Looks up the four views once per holder, so binding only has to set their content.
         */
        MessageHolder(View itemView) {
            super(itemView);
            chatMessageView = (ChatMessageView) itemView.findViewById(R.id.chatMessageView);
            message = (EmojiconTextView) itemView.findViewById(R.id.tv_message);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            img = (CircleImageView) itemView.findViewById(R.id.img);
        }
    }
    /**
     * Replaces the backing array only. It does not call notifyDataSetChanged itself, so the rows
     * change only after a notify call.
     */
    public void updateData(JSONArray jsonArray){
        this.jsonArray = jsonArray;
    }
}
