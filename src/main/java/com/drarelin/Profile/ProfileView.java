/*
 * Shows one user's profile. onCreate binds the views through references, takes the profile id from
 * the intent and the signed-in id from shared preferences, hides the friend and message buttons
 * and calls fetchData. On a good reply, fetchData fills in the name and location, stores the photo
 * path and friend code, reveals the buttons on someone else's profile, and loads the photo. Only
 * after that does it build the four tabs and their Pager. The friend button sends a request
 * through addFriend, and the friend code tracks whether one is pending. The message button opens
 * PrivateMessage for this profile.
 */
package com.drarelin.Profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drarelin.Chat.PrivateMessage;
import com.drarelin.R;
import com.drarelin.Util.BlurBuilder;
import com.drarelin.Util.Global;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileView extends AppCompatActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    Pager adapter;
    ImageView image,addFriend,message;
    RoundedImageView profile_image;
    String id;
    TextView name,country;
    Global global;
    String myid;
    /**
     * friend holds the server's relation code as a string: "0" means a request was sent, "1" means
     * already friends, and "null" means neither. onClick and addFriend both read and change it.
     */
    String friend,photo;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);

        references();

        // id is the profile on screen; myid is the signed-in user's id, or empty if none is
        // stored.
        id=getIntent().getStringExtra("id");
        myid=global.sharedPreferences.getString("id","");
        // Both buttons stay hidden until fetchData succeeds, and that same step sets friend, so
        // friend is filled in before either button can be tapped.
        addFriend.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        fetchData(id,myid);


        // The header background is a fixed drawable blurred by BlurBuilder, not the user's photo.
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.test);

        Bitmap blurredBitmap = BlurBuilder.blur( this, originalBitmap );

        image.setImageBitmap(blurredBitmap);

        addFriend.setOnClickListener(this);
        message.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.message:
                Intent intent = new Intent(this, PrivateMessage.class);
                intent.putExtra("receiver_id", id);
                startActivity(intent);
                break;
            case R.id.friend:
                if(friend.equals("0")){
                    Toast.makeText(this, "Friend request already sent", Toast.LENGTH_SHORT).show();
                }else if(friend.equals("1")){
                    Toast.makeText(this, "Already friends", Toast.LENGTH_SHORT).show();
                }else {
                    // The request is marked as sent before the network call, so a second tap
                    // during the call hits the "already sent" branch. addFriend sets the state
                    // back to "null" if the request fails.
                    addFriend.setAlpha(0.6f);
                    friend = "0";

                    addFriend(id);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab taps move the pager; the page listener added in configuringTabs moves the tabs when
        // the pager is swiped.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Must run before anything uses global or the views, which is why onCreate calls it straight
     * after setContentView.
     */
    public void references(){
        global=new Global(this);
        tabLayout=(TabLayout)findViewById(R.id.tabLayout);
        viewPager=(ViewPager)findViewById(R.id.pager);
        image=(ImageView)findViewById(R.id.back);
        profile_image=(RoundedImageView)findViewById(R.id.profile_image);
        name=(TextView)findViewById(R.id.name);
        country=(TextView)findViewById(R.id.country);
        addFriend=(ImageView)findViewById(R.id.friend);
        message=(ImageView)findViewById(R.id.message);
        imageLoader =global.getImageLoader();

    }

    public void fetchData(final String id,final String myid){

        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        // The server receives both ids so that the friend field can describe how the two users are
        // related.
        client.get(global.baseUrl+"getInfo.php?id="+id+"&my_id="+myid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    JSONObject obj = response.getJSONObject(0);
                    Boolean error=obj.getBoolean("error");
                    if(!error){
                        photo=obj.getString("photo");
                        String name_t=obj.getString("name");
                        String country_t=obj.getString("country");
                        String city=obj.getString("city");
                        friend=obj.getString("friend");
                        name.setText(name_t);

                        // The server sends the text "null" for missing values. With city "Lyon"
                        // and country "France" the line reads "Lyon,France"; if either is missing
                        // only the other shows, with no comma, and if both are missing the line is
                        // empty.
                        if(country_t.equals("null")){
                            country_t="";
                        }
                        if(city.equals("null")){
                            city="";
                        }
                        if(country_t.equals("")||city.equals("")){
                                country.setText(city+country_t);
                        }else {
                            country.setText(city+","+country_t);
                        }

                        // The add and message buttons are not shown on the user's own profile.
                        if(!id.equals(myid)){
                            addFriend.setVisibility(View.VISIBLE);
                            message.setVisibility(View.VISIBLE);
                        }
                        // Any other code leaves the icon as the layout defines it.
                        if(friend.equals("0")){
                            addFriend.setAlpha(0.6f);
                        }else if(friend.equals("1")){
                            addFriend.setImageResource(R.drawable.alreadyfrnd);
                        }else if(friend.equals("null")){
                            addFriend.setImageResource(R.drawable.frnd);
                        }



                        // photo is a path appended to a fixed host; the default image shows while
                        // the photo loads and if it fails.
                        imageLoader.get("https://app-host.example"+photo, ImageLoader.getImageListener(profile_image, R.drawable.profile_default_photo,
                                R.drawable.profile_default_photo));
                        // Tabs are built only here, after photo is known, because Pager passes
                        // photo on to the Feed page. A failed or error reply leaves the screen
                        // without tabs.
                        configuringTabs();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Nothing else changes on failure, so the buttons stay hidden and no tabs appear.
                Toast.makeText(ProfileView.this, "Failed,try again", Toast.LENGTH_SHORT).show();
            }
        });

    }


    public void configuringTabs(){
        tabLayout.addTab(tabLayout.newTab().setText("Photos"));
        tabLayout.addTab(tabLayout.newTab().setText("About"));
        tabLayout.addTab(tabLayout.newTab().setText("Friends"));
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // getTabCount is 4 at this point, matching the four positions Pager can build.
        adapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount(),id,photo);
        viewPager.setAdapter(adapter);




        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);

    }

    /**
     * Posts from_id, to_id and a yyyy-MM-dd HH:mm:ss timestamp. Unlike the other requests in this
     * screen, the reply is read as a single JSON object.
     */
    public void addFriend(final String to_id){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        HashMap<String, String> paramMap=new HashMap<>();
        paramMap.put("from_id",global.sharedPreferences.getString("id",""));
        paramMap.put("to_id",to_id);
        paramMap.put("date",currentDateandTime);
        RequestParams params=new RequestParams(paramMap);

        AsyncHttpClient client = new AsyncHttpClient();
        global.configSSL(client);
        client.post(global.baseUrl + "addfriend.php",params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try{
                    Boolean error=response.getBoolean("error");
                    // Success confirms the pending state that onClick already set. An error flag
                    // restores full opacity and the "null" state so that the user can try again.
                    if(!error){
                        addFriend.setAlpha(0.6f);
                        friend = "0";
                        Toast.makeText(ProfileView.this, "Request Sent", Toast.LENGTH_SHORT).show();
                    }else {
                        addFriend.setAlpha(1f);
                        friend = "null";
                        Toast.makeText(ProfileView.this, "Here is problem ,while sending request", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    // A reply without a boolean error field keeps the pending state set by
                    // onClick.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request is reset the same way as an error flag.
                addFriend.setAlpha(1f);
                friend = "null";
                Toast.makeText(ProfileView.this, "Here is problem ,while sending request", Toast.LENGTH_SHORT).show();
            }
        });

    }


}
