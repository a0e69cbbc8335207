/*
 * Lists activity posts, each row showing the post text, a relative time and a profile image. The
 * time parts arrive as parallel lists indexed like post, while one image path is shared by every
 * row. getView binds a row from index i of each list. It then asks the Volley ImageLoader from
 * Global to fill the image, with a default drawable shown while loading and on error.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.BubbleImageView;
import com.drarelin.R;
import com.drarelin.Util.Global;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {

    /**
     * Row texts. Its size is the row count, so every time list must have at least as many entries.
     */
    ArrayList<String> post;
    /**
     * A single image path, appended to the host prefix for every row.
     */
    String  images;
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

    public ActivityAdapter(ArrayList<String> post, String images,ArrayList<String> years,ArrayList<String> days,ArrayList<String> months,
                           ArrayList<String> hours,ArrayList<String> mints,ArrayList<String> sec, Context context) {
        this.post = post;
        this.images = images;
        this.years = years;
        this.days = days;
        this.months = months;
        this.hours = hours;
        this.mints = mints;
        this.sec = sec;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeHolder = new PlaceHolder();
        // Each adapter builds its own Global and takes its ImageLoader from it.
        global = new Global(context);
        imageLoader = global.getImageLoader();
    }

    @Override
    public int getCount() {
        return post.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.custom_activities, viewGroup, false);
        }
        // The shared holder's views are looked up again on each call, so they never point at
        // another row's views when text is set.
        placeHolder.post = (TextView) view.findViewById(R.id.post);
        placeHolder.date = (TextView) view.findViewById(R.id.date);
        placeHolder.imageView = (BubbleImageView) view.findViewById(R.id.img);

        placeHolder.post.setText(post.get(i));

        // Uses the first non-zero unit from years down to minutes, else seconds. For example,
        // years "0" with months "2" gives "2 months ago".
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

        // Requests the image by appending the shared path to a fixed host. The listener shows
        // profile_default_photo until the load finishes and if it fails.
        imageLoader.get("https://media.example"+images,
                ImageLoader.getImageListener(placeHolder.imageView, R.drawable.profile_default_photo, R.drawable.profile_default_photo));

        return view;
    }
    class PlaceHolder{
        TextView post;
        TextView date;
        BubbleImageView imageView;
        String month = " months ago";
        String days = " days ago";
        String year = " year ago";
        String hours = " hour ago";
        String mints = " mints ago";
        String sec = " sec ago";
    }
}
