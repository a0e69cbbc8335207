/*
 * Feeds a list view from a JSONArray of friend objects: getCount and getItem read the array
 * directly, getView inflates custom_friends rows and keeps their child views in a PlaceHolder
 * stored as the row's tag, and update appends more objects to the same array. Each row shows the
 * name, a "city, country" line and a photo loaded by UrlImageViewHelper, with a default drawable
 * shown until the download finishes.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drarelin.R;
import com.drarelin.Util.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends  BaseAdapter {

    LayoutInflater layoutInflater;
    PlaceHolder placeHolder;
    Context context;
    Global global;
    JSONArray jsonArray;

    public FriendsAdapter(JSONArray jsonArray,Context context){
        this.jsonArray=jsonArray;
        this.context=context;
        // getView needs the inflater to build a new row, so rows can only be created when a
        // non-null context was passed here.
        if ( context != null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           global=new Global(context);
        }
        placeHolder =new PlaceHolder();
    }

    @Override
    public int getCount() {

        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Falls back to an empty string when entry i is not an object or has no "id", so callers
        // get "" instead of an exception.
        String id ="";
        try {
            JSONObject jsonObject =jsonArray.getJSONObject(i);
             id= jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row looks up its child views once and stores them as the view's tag; a recycled
        // row reads that tag back and skips findViewById.
        if(view== null){
            view=layoutInflater.inflate(R.layout.custom_friends,viewGroup,false);
            placeHolder=new PlaceHolder();
            placeHolder.imageView=(RoundedImageView)view.findViewById(R.id.profile_image);
            placeHolder.name=(TextView)view.findViewById(R.id.name);
            placeHolder.country=(TextView)view.findViewById(R.id.country);
            view.setTag(placeHolder);
        }else{
            placeHolder=(PlaceHolder)view.getTag();
        }
        // A missing key stops the binding at that point, so a recycled row keeps the text it held
        // before.
        try {
            JSONObject jsonObject=jsonArray.getJSONObject(i);
            jsonObject.getString("id");
            String name=jsonObject.getString("name");
            String photo=jsonObject.getString("photo");
            String country=jsonObject.getString("country");
            String city=jsonObject.getString("city");
            placeHolder.name.setText(name);
            // Example: city "Lyon" and country "France" give "Lyon, France".
            placeHolder.country.setText(city+", "+country);
            // The photo field is appended to a fixed host prefix; the default drawable stays if
            // the image fails to load.
            UrlImageViewHelper.setUrlDrawable(placeHolder.imageView, "https://datingsite.example"+photo, R.drawable.profile_default_photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    class PlaceHolder{
        RoundedImageView imageView;
        TextView name;
        TextView country;
    }

    /**
     * Appends each object of the new array to the end of the held array and skips entries that are
     * not objects; nothing here calls notifyDataSetChanged, so the caller must do so for the list
     * to redraw.
     */
    public void update(JSONArray jsonArray) {
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                this.jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
