/*
 * Feeds a ListView of comments from a JSONArray, in which an element with error true stands for
 * the empty-list prompt rather than a comment. getView records that flag in checkFirst for each
 * row it builds. addComment relies on that flag: when it is set, the prompt is discarded and the
 * array restarts with the new comment; otherwise the comment is appended. Neither method notifies
 * the list, so the caller has to refresh it after addComment.
 */
package com.drarelin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drarelin.R;
import com.drarelin.Util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedCommentAdapter extends BaseAdapter {
    JSONArray jsonArray;
    Context context;
    LayoutInflater layoutInflater;
    /**
     * A single PlaceHolder is shared by all rows and refilled with the current row's views on
     * every getView call, so it refers only to the row being built.
     */
    PlaceHolder placeHolder;
    /**
     * Error flag of the element most recently bound; addComment reads it to tell whether the array
     * still holds only the prompt.
     */
    boolean checkFirst;
    Global global;

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the JSON element.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public FeedCommentAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeHolder = new PlaceHolder();
        global = new Global(context);

    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        // Reuses the recycled row when one is given. Its views are looked up again each time
        // because the shared holder is not tied to any row.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.comment_list_row, viewGroup, false);
        }

        placeHolder.authorName = (TextView) view.findViewById(R.id.commentAuthor);
        placeHolder.comment = (EmojiconTextView) view.findViewById(R.id.commentText);
        placeHolder.authorImage = (CircleImageView) view.findViewById(R.id.commentAuthorPhoto);
        placeHolder.date = (TextView) view.findViewById(R.id.time);
        placeHolder.commentAction = (ImageView) view.findViewById(R.id.commentAction);
        placeHolder.firstComment = (ImageView) view.findViewById(R.id.firstComment);
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            checkFirst = jsonObject.getBoolean("error");
            // A real comment restores the author views that the prompt branch hides, since a
            // reused row may have shown the prompt.
            if (!checkFirst) {
                placeHolder.firstComment.setVisibility(View.GONE);
                placeHolder.authorImage.setVisibility(View.VISIBLE);
                placeHolder.authorName.setVisibility(View.VISIBLE);
                placeHolder.date.setVisibility(View.VISIBLE);
                placeHolder.commentAction.setVisibility(View.VISIBLE);

                placeHolder.authorName.setText(jsonObject.getString("name"));
                placeHolder.comment.setText(jsonObject.getString("comment"));
                // The photo path is appended to the fixed host; the default photo is shown until
                // it loads.
                UrlImageViewHelper.setUrlDrawable(placeHolder.authorImage, "https://app-host.example" + jsonObject.getString("photo"), R.drawable.profile_default_photo);
                String years = jsonObject.getString("years");
                String month = jsonObject.getString("month");
                String days = jsonObject.getString("days");
                String hours = jsonObject.getString("hours");
                String mints = jsonObject.getString("minutes");
                // The value is unused, but getString throws if sec is absent, which ends the bind
                // in the catch.
                jsonObject.getString("sec");
                // The largest non-zero unit wins: years, month and days "0" with hours "5" gives
                // "5 hour ago". When all are zero, the just-now text is shown without a number.
                if(years.equals("0"))
                    if(month.equals("0"))
                        if(days.equals("0"))
                            if(hours.equals("0"))
                                if(mints.equals("0"))
                                    placeHolder.date.setText(placeHolder.sec);
                                else
                                    placeHolder.date.setText(mints+placeHolder.mints);
                            else
                                placeHolder.date.setText(hours+placeHolder.hours);
                        else
                            placeHolder.date.setText(days+placeHolder.days);
                    else
                        placeHolder.date.setText(month+placeHolder.month);
                else
                    placeHolder.date.setText(years+placeHolder.year);
            } else {
                // On the prompt row, INVISIBLE keeps the name, time and action slots in the
                // layout, while GONE removes the author image.
                placeHolder.authorImage.setVisibility(View.GONE);
                placeHolder.firstComment.setVisibility(View.VISIBLE);
                placeHolder.authorName.setVisibility(View.INVISIBLE);
                placeHolder.date.setVisibility(View.INVISIBLE);
                placeHolder.commentAction.setVisibility(View.INVISIBLE);
                placeHolder.comment.setText("Be the first to post comment!");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    class PlaceHolder {
        TextView authorName;
        EmojiconTextView comment;
        TextView date;
        CircleImageView authorImage;
        ImageView firstComment;
        ImageView commentAction;
        String month = " months ago";
        String days = " days ago";
        String year = " year ago";
        String hours = " hour ago";
        String mints = " mints ago";
        String sec = " just now";

    }

    /**
     * If the array [{error:true}] was bound last, checkFirst is set, so the new comment replaces
     * the prompt and the array becomes [comment]. Otherwise the array grows by one.
     */
    public void addComment(JSONObject jsonObject) {
        if (checkFirst) {
            jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
        } else {
            jsonArray.put(jsonObject);
        }
    }


}
