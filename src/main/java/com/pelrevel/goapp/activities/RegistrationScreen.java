/*
 * Signs a user in or registers them, keyed by the full phone number from the country code picker,
 * with User records kept under PelreVelApp's users reference. The initViews, initValues and
 * setOnViewClickListener overrides bind the widgets, read the device's ANDROID_ID and wire the
 * submit button. The submit click runs checkIfUserExists, which starts asynchronous Firebase
 * reads. A locally stored user either gets a popup for a different number or is reloaded and sent
 * to MainActivity. Without one, the number's record and the records carrying this device's
 * androidId decide between signing in, warning about another number, or writing a new record
 * through sendUserToFBDB. The isDataFetched, ifChildAdded and ifFirstTime fields carry state
 * between these callbacks, and onStop detaches the live androidId listeners.
 */
package com.pelrevel.goapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.rilixtech.CountryCodePicker;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.application.PelreVelApp;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.manager.PreferenceManager;
import com.pelrevel.goapp.utils.myDB;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class RegistrationScreen extends BasicAppCompatActivity {

    LinearLayout signInBtn;
    EditText usernameText;
    LinearLayout male, female;
    TextView maleText, femaleText;
    EditText inputContact;
    MaterialProgressBar materialProgressBar;
    Toolbar toolbar;
    String usr;

    CircleImageView profileImage;

    private static final int REQUEST_CODE_CAMERA_PERMISION    = 9;
    private static final int REQUEST_CODE_GALLERY_PERMISSION  = 10;
    RelativeLayout galleryLayout;
    RelativeLayout cameraLayout;
    private static final int GALLERY_INTENT = 2;
    private static final int CAMERA_INTENT = 3;

    /**
     * Male is the starting gender choice, matching the tile highlighted in initValues.
     */
    Boolean ifMale=true;
    Bitmap userImageBitmap=null;


    CountryCodePicker countryCodePicker;
    /**
     * Set in initValues; the androidId queries and their removal in onStop use this field.
     */
    String androidId = "";
    /**
     * Set just before this screen writes a new record, so the androidId child listener does not
     * also sign in and navigate for that same record.
     */
    private Boolean ifFirstTime = false;
    private Boolean ifChildAdded = false;
    /**
     * Reset on each click; the first record handled by onChildAdded sets it, and later child
     * events are then ignored.
     */
    private Boolean isDataFetched = false;
    PelreVelApp pelreVelApp;
    private static final int REQUEST_CODE_WRITE_STORAGE_PERMISION = 8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_screen);
    }

    @Override
    public void initViews() {
        super.initViews();
        usernameText = findViewById(R.id.username);

        signInBtn = findViewById(R.id.submitBtn2);
        male=findViewById(R.id.male);
        female=findViewById(R.id.female);
        maleText=findViewById(R.id.maleText);
        femaleText=findViewById(R.id.femaleText);
        countryCodePicker = findViewById(R.id.ccp);
        inputContact = findViewById(R.id.input_contact);
        materialProgressBar=findViewById(R.id.progress);
        toolbar=findViewById(R.id.toolbar);
        profileImage=findViewById(R.id.profileImage);
    }

    @Override
    public void initValues() {
        super.initValues();
        setSupportActionBar(toolbar);
        toolbar.setTitle("PelreVel");
        // The male tile starts highlighted because ifMale starts true.
        male.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        maleText.setTextColor(Color.WHITE);
        // Links the contact field to the picker; its isValid() and getNumber() are what the rest
        // of the screen checks and uses as the record key.
        countryCodePicker.registerPhoneNumberTextView(inputContact);
        // The shared application instance whose users reference is the root for every read and
        // write here.
        pelreVelApp  = PelreVelApp.getmInstance();
        androidId =  Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on every click so that the first onChildAdded from this attempt's
                // androidId query is handled.
                isDataFetched = false;
                // checkIfUserExists returns true after it shows an error or starts its own reads,
                // which then finish sign-in or registration themselves.
                if(checkIfUserExists())
                    return;

                if(!ifValidValues())
                    return;

                materialProgressBar.setVisibility(View.VISIBLE);
                final User user = new User();
                user.setCell(countryCodePicker.getNumber());
                user.setCountry(countryCodePicker.getSelectedCountryName());
                user.setLocationHidden(false);
                //getting firebase instance id.
                String firebaseInstanceId =PreferenceManager.getInstanceIdToken(RegistrationScreen.this);
                // Only a non-empty token is stored; otherwise the User keeps whatever access token
                // it was created with.
                if(firebaseInstanceId != null && !firebaseInstanceId.equals("")){
                    user.setAccessToken(firebaseInstanceId);
                }

                String androidId = Settings.Secure.getString(RegistrationScreen.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                user.setAndroidId(androidId);
                sendUserToFBDB(user);
            }
        });
    }

    /**
     * For an invalid number, sets an error on the contact field and returns false; a valid number
     * clears any earlier error.
     */
    private Boolean ifValidValues(){

        if (!countryCodePicker.isValid()) {
            // Show a failure message.
            inputContact.setError("valid number required");
            return false;
        } else {
            inputContact.setError(null);
        }
       return true;
    }

    private void sendUserToFBDB(final User user){
        // The full number from the picker is the child key, so writing for a number that already
        // has a record replaces that whole record.
        pelreVelApp.getUsersReference().child(countryCodePicker.getNumber())
                .setValue(user)

                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            materialProgressBar.setVisibility(View.GONE);
                            PelreVelUser.update(RegistrationScreen.this,user);
                            Toast.makeText(pelreVelApp,"data uploaded",Toast.LENGTH_SHORT).show();
                            myDB db = new myDB(RegistrationScreen.this);
                            db.insertNumber(user.getCell());
                            // A new registration goes to LetsGoScreen with the number in "cell";
                            // sign-ins elsewhere in this class go to MainActivity.
                            Intent intent = new Intent(RegistrationScreen.this, LetsGoScreen.class);
                            intent.putExtra("cell", user.getCell());
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so back does not
                            // return to registration.
                            finish();
                        }else{
                            // Shows the exception text and then a retry message; the progress bar
                            // is hidden on both outcomes.
                            Toast.makeText(pelreVelApp,task.getException().toString(),Toast.LENGTH_SHORT).show();
                            materialProgressBar.setVisibility(View.GONE);
                            Toast.makeText(pelreVelApp,"something went wrong. please try again",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * These hold the latest live listeners added to the androidId query so that onStop can detach
     * them; each new attach replaces the stored reference.
     */
    ValueEventListener valueEventListener;
    ChildEventListener childEventListener;
    /**
     * Returns true once it has shown an error or popup or started a Firebase lookup, and the
     * Firebase callbacks then handle navigation. With a stored local user, only that user's number
     * may log in. Without one, the picked number's record and the device's androidId records
     * decide what happens.
     */
    private Boolean checkIfUserExists(){
        Boolean ifUserAlreadyLogin = false;

        // This is the same validity check as in ifValidValues; returning true here stops the click
        // before any read.
        if (!countryCodePicker.isValid()) {
            // Show a failure message.
            inputContact.setError("valid number required");
             return true;
        }

        // Cleared before the reads, so the registration branch further down runs unless the flag
        // is set again before its callback arrives.
        SettingsActivity.ifAccountDelete = false;

         final User user = PelreVelUser.get(this);
        if(user != null && !user.getCell().equals("")){

            // A stored user with a different number blocks this login, and the popup names the
            // number to use.
            if(!user.getCell().equals(countryCodePicker.getNumber())){
                createPopup("Whats Tracker","Your last login with following contact number "+PelreVelUser.get(this).getCell()+". Please use this for login");
                ifUserAlreadyLogin = true;
            }else{
                // The stored user's own number: the record read below opens home, so the click
                // goes no further and writes nothing.
                ifUserAlreadyLogin = true;
                materialProgressBar.setVisibility(View.VISIBLE);
                 // One-shot read of the number's record. Only an existing record leads on: the
                 // local user is replaced with the server copy, and MainActivity opens.
                 pelreVelApp.getUsersReference().child(countryCodePicker.getNumber()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot != null && dataSnapshot.getValue() != null){
                            User user1 = dataSnapshot.getValue(User.class);
                            materialProgressBar.setVisibility(View.GONE);
                            PelreVelUser.update(RegistrationScreen.this,user1);
                            Toast.makeText(pelreVelApp,"data uploaded",Toast.LENGTH_SHORT).show();
                            myDB db = new myDB(RegistrationScreen.this);
                            db.insertNumber(user.getCell());
                            Toast.makeText(pelreVelApp,"success",Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(RegistrationScreen.this,MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        }else{
            // The listeners below sign in to this number's record or register it, so the click
            // goes no further and writes nothing.
            ifUserAlreadyLogin = true;
           // One-shot read of whether the picked number has a record; both outcomes then query all
           // users whose androidId equals this device's.
           pelreVelApp.getUsersReference().child(countryCodePicker.getNumber()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if(dataSnapshot != null && dataSnapshot.getValue() != null){
                       // Unlike the one-shot reads, this listener stays attached: it fires now and
                       // again whenever matching records change, and each firing with data adds
                       // another child listener.
                       valueEventListener = pelreVelApp.getUsersReference().orderByChild("androidId").equalTo(androidId).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot != null && dataSnapshot.getValue() != null){

                                // The child listener reports each matching record through
                                // onChildAdded, but isDataFetched lets only the first one through
                                // per click.
                                childEventListener =     pelreVelApp.getUsersReference().orderByChild("androidId").equalTo(androidId).addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                                            if(dataSnapshot != null && dataSnapshot.getValue() != null && !isDataFetched){
                                                User user = dataSnapshot.getValue(User.class);
                                                ifChildAdded = true;
                                                if(user != null){
                                                    // The device's record matches the picked number, so
                                                    // the user is signed in. Otherwise the device is
                                                    // already tied to the number in the popup.
                                                    if(countryCodePicker.getNumber().equals(dataSnapshot.getKey())){
                                                        // ifFirstTime is set only when this screen has just
                                                        // written a new record; in that case sendUserToFBDB
                                                        // does the navigation instead.
                                                        if(!ifFirstTime && ifChildAdded){
                                                            PelreVelUser.update(RegistrationScreen.this,user);
                                                            startActivity(new Intent(RegistrationScreen.this,MainActivity.class));
                                                            finish();
                                                            ifChildAdded = false;
                                                        }
                                                    } else
                                                        createPopup("Whats Tracker","Your last login with following contact number "+dataSnapshot.getKey()+". Please use this for login");
                                                }
                                                // Set after any record is handled, so later children
                                                // from this or other child listeners are ignored
                                                // until the next click.
                                                isDataFetched = true;
                                            }


                                        }
                                        @Override
                                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                                        }

                                        @Override
                                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                }
                        });
                    }else{
                        // The number has no record yet. If this device's androidId already matches
                        // a record, the popup names that number; only when nothing matches is a
                        // new record registered.
                        valueEventListener = pelreVelApp.getUsersReference().orderByChild("androidId").equalTo(androidId).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot != null && dataSnapshot.getValue() != null){

                                    childEventListener =  pelreVelApp.getUsersReference().orderByChild("androidId").equalTo(androidId).addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                            if(dataSnapshot != null && dataSnapshot.getValue() != null && !isDataFetched) {
                                                ifChildAdded = true;
                                                User user = dataSnapshot.getValue(User.class);
                                                if(user != null){
                                                    if(countryCodePicker.getNumber().equals(dataSnapshot.getKey())){
                                                        if(!ifFirstTime && ifChildAdded){
                                                            PelreVelUser.update(RegistrationScreen.this,user);
                                                            startActivity(new Intent(RegistrationScreen.this,MainActivity.class));
                                                            finish();
                                                            ifChildAdded = false;
                                                        }
                                                    } else
                                                        createPopup("Whats Tracker","Your last login with following contact number "+dataSnapshot.getKey()+". Please use this for login");
                                                }
                                                isDataFetched = true;
                                            }
                                        }

                                        @Override
                                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                                        }

                                        @Override
                                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });

                                }else{
                                    // Registration runs only when no record matches this device
                                    // and the account-deleted flag is clear.
                                    if(!SettingsActivity.ifAccountDelete) {
                                        // Example: after the write lands, the live androidId
                                        // listener fires again with the new record and adds a
                                        // child listener. Its onChildAdded sees the matching key
                                        // but skips sign-in because of this flag, leaving
                                        // navigation to sendUserToFBDB's LetsGoScreen.
                                        ifFirstTime = true;
                                        materialProgressBar.setVisibility(View.VISIBLE);

                                        final User user = new User();
                                        user.setCell(countryCodePicker.getNumber());
                                        user.setCountry(countryCodePicker.getSelectedCountryName());
                                        user.setLocationHidden(false);
                                        //getting firebase instance id.
                                        String firebaseInstanceId = PreferenceManager.getInstanceIdToken(RegistrationScreen.this);
                                        if (firebaseInstanceId != null && !firebaseInstanceId.equals("")) {
                                            user.setAccessToken(firebaseInstanceId);
                                        }

                                        // Stored on the record so that the androidId queries find
                                        // this device's entry on later attempts.
                                        String androidId = Settings.Secure.getString(RegistrationScreen.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                        user.setAndroidId(androidId);
                                        sendUserToFBDB(user);
                                    }
                                }
                           }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
        return  ifUserAlreadyLogin;

    }


    /**
     * Shows a titled message with a single OK button.
     */
    private void createPopup(String heading,String description){

        // Skipped once the activity is finishing, since Firebase callbacks can still arrive after
        // finish() and a dialog needs a live window.
        if(!isFinishing()) {
            AlertDialog.Builder builder;
            // The custom dialog theme is applied only from Lollipop on; older releases use the
            // default dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(heading)
                    .setMessage(description)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The OK button has no action; tapping it only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }


    }

    /**
     * Rebuilds the same androidId query used in checkIfUserExists to detach its live listeners,
     * which would otherwise keep firing after the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(valueEventListener != null ){
            pelreVelApp.getUsersReference().orderByChild("androidId").equalTo(androidId).removeEventListener(valueEventListener);
        }

        if(childEventListener != null){
            pelreVelApp.getUsersReference().orderByChild("androidId").equalTo(androidId).removeEventListener(childEventListener);
        }

    }
}
