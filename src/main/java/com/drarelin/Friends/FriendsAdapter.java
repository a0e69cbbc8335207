/*
 * Shows a list of friends from a JSON array, one fixed-height row per object, with the name,
 * "city,country" and a photo loaded from a path on the app host. Rows read the array by position
 * on each bind, so getItemCount, binding and the click handler all share the same jsonArray.
 * Tapping a row reads that row's id and opens ProfileView with it. update appends further objects
 * to the same array.
 */
package com.drarelin.Friends;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drarelin.Profile.ProfileView;
import com.drarelin.R;
import com.drarelin.Util.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MessageHolder> {
    /**
     * Backing data, shared by binding, update and the row click handler. Each element should be an
     * object with an error flag and, when that flag is false, id, name, photo, country and city
     * strings.
     */
    JSONArray jsonArray;
    Context context;
    LayoutInflater layoutInflater;
    Global global;
    ViewGroup.LayoutParams layoutParams;
    double itemHeight;

    public FriendsAdapter(JSONArray jsonArray, double itemHeight, Context context){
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
        // Every row gets the same height, truncated from the double, e.g. 96.6 becomes 96. The
        // layoutParams field is overwritten on each inflate.
        layoutParams.height = (int) itemHeight;
        return new MessageHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MessageHolder placeHolder, int position) {

        try {
            JSONObject object = jsonArray.getJSONObject(position);
            // getBoolean throws if error is missing, so that row is skipped through the catch
            // below. Rows whose error is true set nothing.
            Boolean error = object.getBoolean("error");


            if(!error){
                String id = object.getString("id");
                String name = object.getString("name");
                String photo = object.getString("photo");
                String country = object.getString("country");
                String city  = object.getString("city");

                placeHolder.name.setText(name);
                placeHolder.city.setText(city+","+country);
                // photo is appended as-is after the host string. The default profile drawable
                // shows while the image loads or when loading fails.
                UrlImageViewHelper.setUrlDrawable(placeHolder.image,"https://app.example"+photo, R.drawable.profile_default_photo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes with the row whenever the array changes.
        return i;
    }


    /**
     * Appends each object of newArray to the end of jsonArray, in order. An element that is not an
     * object is printed and skipped. getItemCount grows by the number appended, since it reads
     * jsonArray's length.
     */
    public void update(JSONArray newArray){
        for(int i = 0; i<newArray.length(); i++){
            try {
                JSONObject jsonObject = newArray.getJSONObject(i);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    class MessageHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView city;
        RoundedImageView image;

        MessageHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            city = (TextView) view.findViewById(R.id.city);
            image = (RoundedImageView) view.findViewById(R.id.profile_image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getLayoutPosition is read at click time rather than when the holder is
                    // created, so a recycled holder opens the profile of the row it currently
                    // shows.
                    int pos = getLayoutPosition();
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                        Intent intent  = new Intent(context, ProfileView.class);
                        intent.putExtra("id",jsonObject.getString("id"));
                        context.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }
}
