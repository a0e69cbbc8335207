/*
 * Fills a fixed list of profile rows, one per label in name, pairing each label with a value
 * passed to the constructor. getView picks the value by row position: 0 the about text, 1 the
 * birth sign, 2 the age, 3 interested-in, 4 gender, 5 country, 6 city, and 7 a relative time built
 * from the year-down-to-second counts. Numeric codes are turned into display words, and the shared
 * PlaceHolder supplies the text suffixes. A row at position 8 or above gets no new text and keeps
 * whatever its view already showed.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarelin.R;

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter {

    /**
     * Row labels. Its size sets the row count, and the label at index k heads the row whose value
     * is chosen by position branch k.
     */
    ArrayList<String> name;
    Context context;
    LayoutInflater layoutInflater;
    PlaceHolder placeHolder;
    /**
     * Elapsed-time parts as decimal strings. Only the first one not equal to "0", from year down
     * to min, is shown, and sec is the fallback.
     */
    String year,month,day,hour,min,sec;
    String gender,city,country,about,age,birth_sign,interested_in;

    public AboutAdapter(ArrayList<String> name, Context context,String year,String month, String day,String hour,String min, String sec,
                        String gender,String city,String country,String about,String age,String birth_sign,String interested_in) {
        this.name = name;
        this.context = context;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.gender = gender;
        this.city = city;
        this.country = country;
        this.about = about;
        this.age = age;
        this.birth_sign = birth_sign;
        this.interested_in = interested_in;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One holder is shared by every row. getView looks its view fields up again on each call
        // before using them, so it carries nothing from one row to the next.
        placeHolder = new PlaceHolder();
    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's data.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled row is offered. A reused view keeps its old text until a
        // branch below overwrites it.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.custom_about, viewGroup, false);
        }
        placeHolder.name = (TextView) view.findViewById(R.id.name);
        placeHolder.data = (TextView) view.findViewById(R.id.data);

        // Row 0 has its own if, so the chain that starts at row 1 is still tested for it but
        // matches nothing.
        if(i == 0){
            placeHolder.name.setText(name.get(0));
            placeHolder.data.setText(about);
        }
        if(i == 1){
            placeHolder.name.setText(name.get(1));
            placeHolder.data.setText(birth_sign);
        }
        else
        if(i == 2){
            placeHolder.name.setText(name.get(2));
            // Appends " years old", so age "25" shows "25 years old".
            placeHolder.data.setText(age+placeHolder.age);
        }
        else if(i == 3){
            placeHolder.name.setText(name.get(3));
            // Codes "0", "1" and "2" map to Male, Female and Both. Any other code leaves the
            // previous text in place.
            if(interested_in.equals("0")){
                placeHolder.data.setText("Male");
            }
            else
            if(interested_in.equals("1")){
                placeHolder.data.setText("Female");
            }
            else
            if(interested_in.equals("2")){
                placeHolder.data.setText("Both");
            }
        }
        else if(i == 4) {
            placeHolder.name.setText(name.get(4));
            // Anything other than "0", including an unexpected code, shows Female.
            if(gender.equals("0")){
                placeHolder.data.setText("Male");
            }
            else{
                placeHolder.data.setText("Female");
            }
        }
        else if(i == 5) {
            placeHolder.name.setText(name.get(5));
            placeHolder.data.setText(country);
        }
        else if(i == 6){
            placeHolder.name.setText(name.get(6));
            placeHolder.data.setText(city);
        }
        else if(i == 7){
            placeHolder.name.setText(name.get(7));
            // Picks the largest non-zero unit. With year "0", month "0" and day "3", the row shows
            // "3 days ago". Seconds appear only when every larger unit is "0".
            if(year.equals("0")) {
                if(month.equals("0")){
                    if(day.equals("0")){
                        if(hour.equals("0")){
                            if(min.equals("0")){
                                placeHolder.data.setText(sec+placeHolder.sec);
                            }
                            else{
                                placeHolder.data.setText(min+placeHolder.mints);
                            }
                        }
                        else{
                            placeHolder.data.setText(hour+placeHolder.hours);
                        }
                    }
                    else{
                        placeHolder.data.setText(day+placeHolder.days);
                    }
                }
                else{
                    placeHolder.data.setText(month+placeHolder.month);
                }
            }
            else{
                placeHolder.data.setText(year+placeHolder.year);
            }
        }
        return view;
    }
    /**
     * Holds the two row views plus fixed suffix strings that are appended to the numeric values.
     */
    class PlaceHolder{
        TextView name;
        TextView data;

        String month = " months ago";
        String days = " days ago";
        String year = " year ago";
        String hours = " hour ago";
        String mints = " mints ago";
        String sec = " sec ago";
        String age = " years old";
    }
}
