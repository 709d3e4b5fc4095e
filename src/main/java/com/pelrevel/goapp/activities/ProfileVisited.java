/*
 * Shows another user's name and phone number, taken from the launching intent's "uNumber" and
 * "uName" extras, and offers buttons to dial, text or chat with that number, close the screen, or
 * open UserLocationActivity. The coordinates for that screen come from the Firebase record at
 * Users/<uNumber>, read through nested single-value reads whose callbacks fill the latitude and
 * longitude fields before the location intent starts. On create, a banner ad loads and a rewarded
 * video is requested at once. The count field, raised on each show and each reward, lets only the
 * first loaded video show itself.
 */
package com.pelrevel.goapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelrevel.goapp.R;

/**
 * Registered as its own rewarded video listener, so the ad callbacks further down run on this
 * activity.
 */
public class ProfileVisited extends AppCompatActivity implements RewardedVideoAdListener {
    TextView txtUserMobileNumber, txtUserName;
    FirebaseDatabase mFirebaseDatabase;
    DatabaseReference mDatabaseReference;
    /**
     * mIntent is the launching intent holding the "uNumber" and "uName" extras; locIntent is built
     * once here, and its extras are set only when a location lookup finishes.
     */
    Intent mIntent, locIntent;
    private static final String AD_UNIT_ID = "/6499/example/rewarded-video";
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Filled by the nested Firebase callbacks in getUserLocation and read when the location intent
     * is built; both stay 0.0 until a read stores them.
     */
    double latitude, longitude;
AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_visited);

        //Ads
        String appId = "ca-app-pub-0000000000000000/0000000000";
        txtUserMobileNumber= findViewById(R.id.txtUserMobileNumber);
        txtUserName= findViewById(R.id.txtUserName);
        mIntent = getIntent();
        locIntent = new Intent(ProfileVisited.this, UserLocationActivity.class);
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        // The launching intent must carry a String "uNumber" extra. With no extras, getExtras() is
        // null and this line throws.
        mDatabaseReference = mFirebaseDatabase.getReference().child("Users").child((String)mIntent.getExtras().get("uNumber"));
        adView = findViewById(R.id.mAdView);

        // The ads SDK is initialised before the banner request below is made.
        MobileAds.initialize(this, appId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Use an activity context to get the rewarded video instance.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Set to zero before the first load so that onRewardedVideoAdLoaded shows that first
        // video.
        count = 0;
        loadRewardedVideoAd();

        txtUserMobileNumber.setText((String)mIntent.getExtras().get("uNumber"));
        txtUserName.setText((String)mIntent.getExtras().get("uName"));
         }

    /**
     * Requests a rewarded video only when none is loaded, so a repeated call, such as the retry
     * after a failed load, doesn't start a new load over a ready ad.
     */
    private void loadRewardedVideoAd() {
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(AD_UNIT_ID,
                    new PublisherAdRequest.Builder().build());
        }
    }
    /**
     * Shows only a loaded video and raises count, which stops onRewardedVideoAdLoaded from showing
     * any later load.
     */
    private void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            count++;
        }
    }

    public void openCall(View view){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"+mIntent.getExtras().get("uNumber")));
        startActivity(callIntent);

    }

    public void openSms(View view){
        // Above API 21 the intent goes to the default SMS app found through Telephony. Older
        // releases use the legacy mms-sms MIME type, with the number in the "address" extra.
        if(Build.VERSION.SDK_INT> 21){
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:" + mIntent.getExtras().get("uNumber")));
            // An empty body opens the composer with no text filled in.
            sendIntent.putExtra("sms_body", "");

            if (defaultSmsPackageName != null)//Can be null in case that there is no default, then the user would be able to choose
                // any app that support this intent.
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            startActivity(sendIntent);
        }else{

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", (String)mIntent.getExtras().get("uNumber"));
        sendIntent.putExtra("sms_body", "");
        startActivity(sendIntent);}


    }

    public void openWhatsapp(View view){
        String whatsAppChatUri = "smsto:" + mIntent.getExtras().get("uNumber"); // Create data url
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(whatsAppChatUri));
        // The smsto: URI plus a fixed package sends the chat request to that one app rather than
        // to any SMS handler.
        intent.setPackage("com.whatsapp");

        // Without WhatsApp on the device nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Closes only this screen, returning to the activity that launched it.
     */
    public void closeScreen(View view){
        finish();
    }

    /**
     * Reads Users/<number> once; if the record is missing, the location screen opens with user
     * "loc_err" and no coordinates. If the record exists, its latitude child is checked: a missing
     * latitude also gives "loc_err", otherwise both coordinates are read and the screen opens with
     * "ok". Each path copies "uName" from the launching intent, and a cancelled read opens
     * nothing.
     */
    public void getUserLocation(View view){

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){

                    DatabaseReference latitudeRef = mDatabaseReference.child("latitude");
                    DatabaseReference longitudeRef = mDatabaseReference.child("longitude");

                    latitudeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){

                                latitudeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Kept in the field rather than a local so that the
                                        // longitude callback can put it into the intent.
                                        latitude = dataSnapshot.getValue(double.class);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                longitudeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        longitude = dataSnapshot.getValue(double.class);
                                        // The latitude listener was added first and is told first, so both
                                        // coordinates are read by now.
                                        locIntent.putExtra("x_coordinate", latitude);
                                        locIntent.putExtra("y_coordinate", longitude);
                                        // "ok" marks that x_coordinate (latitude) and y_coordinate
                                        // (longitude) are present; the other paths send "loc_err"
                                        // with no coordinates.
                                        locIntent.putExtra("user", "ok");
                                        // Read from the activity's own launching intent, the same
                                        // intent held in mIntent.
                                        String name = (String) ProfileVisited.this.getIntent().getExtras().get("uName");
                                        locIntent.putExtra("uName", name);
                                        startActivity(locIntent);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }else{
                                // The latitude child is absent, so the location screen opens with
                                // no coordinate extras.
                                locIntent.putExtra("user", "loc_err");
                                String name = (String) ProfileVisited.this.getIntent().getExtras().get("uName");
                                locIntent.putExtra("uName", name);
                                startActivity(locIntent);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }else{
                    locIntent.putExtra("user", "err");
                    // This put replaces the "err" value set just above, so the extra the location
                    // screen reads is "loc_err".
                    locIntent.putExtra("user", "loc_err");
                    String name = (String) ProfileVisited.this.getIntent().getExtras().get("uName");
                    locIntent.putExtra("uName", name);
                    startActivity(locIntent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only the zero state matters: it decides whether a freshly loaded rewarded video is shown
     * automatically.
     */
    int count;

    @Override
    public void onRewardedVideoAdLoaded() {
    // Only the first loaded video shows itself; once count is above zero, later loads stay
    // unshown.
    if(count == 0)
        showRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {}

    @Override
    public void onRewardedVideoAdClosed() {}

    @Override
    public void onRewarded(RewardItem reward) {
        // A granted reward adds to count on top of the increment from showRewardedVideo; the
        // reward's type and amount are not read.
        count++;

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Retries at once for any error code; loadRewardedVideoAd skips the request if an ad has
        // loaded in the meantime.
        loadRewardedVideoAd();
    }
    @Override
    public void onBackPressed(){
        // finish() marks the activity to close, and super.onBackPressed() then runs the default
        // back handling.
        ProfileVisited.this.finish();
        super.onBackPressed();
    }
}
