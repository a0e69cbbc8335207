/*
 * Lists search results from a JSONArray as custom_search rows. Each row shows the name and a
 * circular photo fetched through the Volley ImageLoader that Global supplies. getItem returns the
 * entry's user_id, or the Integer position when that key is missing.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.drarelin.R;
import com.drarelin.Util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter{

    Context context;
    JSONArray jsonArray;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    Global global;

    /**
     * Leaves every field null, so getCount and getView only work on an instance built with the
     * two-argument constructor.
     */
    public SearchAdapter(){
    }

    public SearchAdapter(Context context,JSONArray jsonArray){
        this.context=context;
        this.jsonArray=jsonArray;
        this.global =new Global(context);
        this.imageLoader= this.global.getImageLoader();
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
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
        // A new holder is made on every call and never stored as a tag, so the child views are
        // looked up again each time.
        PlaceHolders placeHolders=new PlaceHolders();
        if(view==null){
            // Inflating with a null parent means the root's layout attributes in custom_search are
            // not applied.
            view=inflater.inflate(R.layout.custom_search,null);
        }
        placeHolders.image=(CircleImageView)view.findViewById(R.id.profile_image);
        placeHolders.name=(TextView)view.findViewById(R.id.name);

        try {
            JSONObject jsonObject=jsonArray.getJSONObject(position);
            // Entries whose "error" is true are skipped; any exception below is swallowed and the
            // row is returned as it was.
            Boolean error=jsonObject.getBoolean("error");
            if(!error){
                jsonObject.getString("user_id");
                String photo=jsonObject.getString("photo");
                String name=jsonObject.getString("name");
                placeHolders.name.setText(name);

                // The same placeholder drawable is used while loading and when the request fails.
                imageLoader.get("https://datingsite.example" + photo,ImageLoader.getImageListener(placeHolders.image,R.drawable.profile_default_photo,R.drawable.profile_default_photo));
            }
        }catch (Exception e){
        }
        return view;
    }

    private class PlaceHolders{
        CircleImageView image;
        TextView name;
    }
}
