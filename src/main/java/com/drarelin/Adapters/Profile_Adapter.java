/*
 * Shows user profile cards from a JSONArray in custom_profiles rows. Each row gets the name, a
 * location line built from city and country with "null" values blanked, an online marker and a
 * photo with an avatar fallback. getItem returns the entry's user_id so a click handler can act on
 * that user, and update appends more entries to the same array.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drarelin.R;
import com.drarelin.Util.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Adapter extends BaseAdapter{

    Context context;
    LayoutInflater inflater;
    Global global;
    PlaceHolders holders;
    JSONArray jsonArray;
    /**
     * Receives the user_id of every row each time that row is bound, so scrolling back adds
     * repeats.
     */
    ArrayList<String> id=new ArrayList<>();

    public Profile_Adapter(Context context,JSONArray jsonArray){
        this.context=context;
        this.jsonArray=jsonArray;
        if(context!=null){
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Unlike the inflater, Global is built even when context is null.
        global =new Global(context);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Starts as the boxed position, so an entry without a user_id yields an Integer index
        // instead of a String; callers must check the type they get back.
        Object uid = i;
        try {
            uid=jsonArray.getJSONObject(i).getString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view==null){
            view=inflater.inflate(R.layout.custom_profiles,viewGroup,false);
            holders=new PlaceHolders();
            holders.image=(RoundedImageView)view.findViewById(R.id.profile_image);
            holders.name=(TextView)view.findViewById(R.id.name);
            holders.country=(TextView)view.findViewById(R.id.country);
            holders.online=(ImageView)view.findViewById(R.id.online);
            view.setTag(holders);
        }else{
            holders=(PlaceHolders)view.getTag();
        }
        // Tags the image with its row position on every bind, so code holding the image view can
        // recover which row it belongs to.
        holders.image.setTag(position);
        try{
            JSONObject jsonObject=jsonArray.getJSONObject(position);
            Boolean error=jsonObject.getBoolean("error");
            if(!error){
                String user_id=jsonObject.getString("user_id");
                String photo=jsonObject.getString("photo");
                String name=jsonObject.getString("name");
                jsonObject.getString("gender");
                String online=jsonObject.getString("last_active");
                String country=jsonObject.getString("country");
                String city=jsonObject.getString("city");
                holders.name.setText(name);
                id.add(user_id);
                // org.json's getString returns the text "null" for a JSON null, so that text is
                // turned into an empty string here.
                if(country.equals("null")){
                    country="";
                }
                if(city.equals("null")){
                    city="";
                }
               // Example: city "Rome" with an empty country gives "Rome"; with country "Italy" it
               // gives "Rome,Italy", with no space after the comma.
               if(country.equals("")||city.equals("")){
                   holders.country.setText(city+country);
               }else{
                   holders.country.setText(city+","+country);
               }

                // A last_active of exactly "0" shows the marker; any other value hides it.
                if(online.equals("0")){
                    holders.online.setVisibility(View.VISIBLE);
                }else{
                    holders.online.setVisibility(View.GONE);
                }
                holders.position=position;
                UrlImageViewHelper.setUrlDrawable(holders.image,"https://datingsite.example"+photo,R.drawable.avater);
            }
        }catch (Exception e){}
        return view;
    }

    private class PlaceHolders{
        RoundedImageView image;
        TextView name;
        TextView country;
        ImageView online;
        int position;
    }

    /**
     * Appends elements of any type, not only objects; the caller must call notifyDataSetChanged
     * for the list to redraw.
     */
    public void update(JSONArray jsonArray){
        for (int i=0;i<jsonArray.length();i++){
            try {
                this.jsonArray.put(jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
