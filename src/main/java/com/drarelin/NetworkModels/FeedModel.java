/*
 * Holds one feed post read from a JSON object, keeping every value as a String except the like
 * flag. The constructor reads all sixteen keys with throwing getters, so one missing key rejects
 * the whole post with JSONException. The post's age comes as six separate parts, from years down
 * to sec. After construction, only the like flag, the like count and p_id can change.
 */
package com.drarelin.NetworkModels;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One feed post as the server sends it. It travels to FeedComments as an Intent extra.
 */
public class FeedModel implements Serializable {

    private String f_id, user_id, post, p_image, t_comments, t_likes, u_name, u_image, p_id;
    private String years, month, days, hours, mints, sec;
    private Boolean like;

    public FeedModel(JSONObject object) throws JSONException {
        f_id = object.getString("f_id");
        user_id = object.getString("user_id");
        post = object.getString("post");
        p_image = object.getString("p_image");
        t_comments = object.getString("t_comments");
        t_likes = object.getString("t_likes");
        // org.json's getBoolean accepts true, false or those words as strings in any case; any
        // other value throws.
        like = object.getBoolean("like");
        u_name = object.getString("u_name");
        u_image = object.getString("u_image");
        p_id = object.getString("p_id");
        years = object.getString("years");
        month = object.getString("month");
        days = object.getString("days");
        hours = object.getString("hours");
        // Stored as mints but read from the key "minutes".
        mints = object.getString("minutes");
        sec = object.getString("sec");
    }

    public String getF_id() {
        return f_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPost() {
        return post;
    }

    public String getP_image() {
        return p_image;
    }

    public String getT_comments() {
        return t_comments;
    }

    public String getT_likes() {
        return t_likes;
    }

    /**
     * The like count stays a String here, so a caller that changes it has to do its own
     * arithmetic.
     */
    public void setT_likes(String t_likes) {
        this.t_likes = t_likes;
    }

    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    public String getU_name() {
        return u_name;
    }

    public String getU_image() {
        return u_image;
    }

    public String getP_Id() {
        return p_id;
    }

    public void setP_Id(String p_id) {
        this.p_id = p_id;
    }

    public String getYears() {
        return years;
    }

    public String getMonth() {
        return month;
    }

    public String getDays() {
        return days;
    }

    public String getHours() {
        return hours;
    }

    public String getMints() {
        return mints;
    }

    public String getSec() {
        return sec;
    }
}
