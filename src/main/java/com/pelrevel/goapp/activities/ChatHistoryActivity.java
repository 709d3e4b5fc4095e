/*
 * Lists the signed-in user's chat contacts, one row per contact showing that contact's latest
 * message, and opens ChatScreen when a row is tapped. From onStart to onStop it listens on the
 * user's node under the chat reference, keyed by the user's cell. Each change starts, for every
 * child key, a one-time read of that contact's user record, then a one-time read of the newest
 * message in that conversation. All these nested callbacks write into the one shared messages
 * list, which is handed to the adapter after each read. An interstitial ad is requested on create
 * and shown as soon as it loads.
 */
package com.pelrevel.goapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.adapter.UserChatAdapter;
import com.pelrevel.goapp.application.PelreVelApp;
import com.pelrevel.goapp.data_model.Message;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.interfaces.ClickedUser;

import java.util.ArrayList;

public class ChatHistoryActivity extends BasicAppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    UserChatAdapter usersAdapter;
    /**
     * This one list is given to the adapter at construction and again on every update; older rows
     * for a contact are removed before its newest message is added.
     */
    ArrayList<Message> messages = new ArrayList<>();
    ImageView backImage;
    PelreVelApp pelreVelApp;
    ProgressBar progressBar;
    TextView textView;
    ValueEventListener valueEventListener;
    /**
     * Counts messages added across all callbacks; it is never reset between refreshes.
     */
    int count = 0;
    ImageView mapImage;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);

        //Intialising the Ad
        interstitialAd = new InterstitialAd(this);
        //Setting Ad Unit
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        //Creating a Request
        AdRequest adRequest = new AdRequest.Builder().build();
        //Calling Interstitial Ad to load ad
        interstitialAd.loadAd(adRequest);

        // Shows the interstitial as soon as it finishes loading, with no user action; the isLoaded
        // check keeps show from being called on an ad that is not ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

    }

    @Override
    public void initViews() {
        super.initViews();
        backImage = findViewById(R.id.backImage);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
        // The adapter is built on the same messages list object that populateData later passes to
        // updateList.
        usersAdapter = new UserChatAdapter(this, messages);
        pelreVelApp = PelreVelApp.getmInstance();
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.text);
        mapImage = findViewById(R.id.mapImage);
    }

    @Override
    public void initValues() {
        super.initValues();
        setSupportActionBar(toolbar);
        toolbar.setTitle("Chat History");
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(usersAdapter);
        // The empty-state text starts hidden and is shown only when the chat node or the contacts'
        // messages turn out empty.
        textView.setVisibility(View.GONE);
        // Tapping a row hands back the contact's User, which goes to ChatScreen as the "user"
        // extra, so User must be Parcelable or Serializable for putExtra to accept it.
        usersAdapter.setClickedUser(new ClickedUser() {
            @Override
            public void getUser(User u) {
                Intent intent = new Intent(ChatHistoryActivity.this, ChatScreen.class);
                intent.putExtra("user", u);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Attaches the chat listener each time the screen becomes visible, paired with its removal
        // in onStop.
        getChatUsersFromDB();
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatHistoryActivity.this, MapsScreen.class));
            }
        });

    }


    private void getChatUsersFromDB() {
        // Only this outer listener stays attached, and onStop removes it. It is told of every change
        // under the node, and each time the contacts and their last messages below are read once.
        valueEventListener = pelreVelApp.getChatReference().child(PelreVelUser.get(ChatHistoryActivity.this).getCell()).
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node gives a null value, which goes to the else branch and
                        // shows the empty-state text.
                        if (dataSnapshot != null
                                && dataSnapshot.getValue() != null) {
                            textView.setVisibility(View.GONE);
                            for (final DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                                // Each child key under the user's chat node is also used as a key
                                // in the users node, where that contact's profile is read once.
                                pelreVelApp.getUsersReference()
                                        .child(messageSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // A contact with no user record is skipped, so that chat
                                        // never shows up in the list.
                                        if (dataSnapshot != null
                                                && dataSnapshot.getValue() != null) {

                                            final User toUser = dataSnapshot.getValue(User.class);

                                            // limitToLast(1) reads only the newest entry of this
                                            // conversation under Firebase's default key ordering.
                                            pelreVelApp.getChatReference().
                                                    child(PelreVelUser.get(ChatHistoryActivity.this).getCell())
                                                    .child(messageSnapshot.getKey()).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                                                        // Drops this contact's older row, so the shared list
                                                        // keeps one row per contact with its latest message.
                                                        for (int i = messages.size() - 1; i >= 0; i--) {
                                                            if (messages.get(i).getToUser().getCell().equals(toUser.getCell()))
                                                                messages.remove(i);
                                                        }
                                                        // Because of limitToLast(1), this loop runs at most
                                                        // once; the message is tagged with the contact so
                                                        // the removal loop above can match it by cell later.
                                                        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                                                            Message message = messageSnapshot.getValue(Message.class);
                                                            message.setToUser(toUser);
                                                            messages.add(message);
                                                            count++;
                                                        }

                                                        // Reached only when nothing has been added for any
                                                        // contact yet; the spinner is then hidden and the
                                                        // empty-state text is shown.
                                                        if (messages.size() == 0) {
                                                            progressBar.setVisibility(View.GONE);
                                                            textView.setVisibility(View.VISIBLE);
                                                        }

                                                        // Every finished contact read refreshes the whole
                                                        // list, so with three contacts the adapter is
                                                        // updated three times for each change.
                                                        populateData(messages);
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
                        } else {
                            // The user has no chats, so the spinner is hidden and the empty-state
                            // text is shown.
                            progressBar.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The listener is removed in onStop and added again in onStart, so returning to the screen
     * does not stack a second outer listener.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The same path is rebuilt here so that removeEventListener acts on the reference the
        // listener was added to; the null check covers a stop before any listener was attached.
        if (valueEventListener != null)
            pelreVelApp.getChatReference().child(PelreVelUser.get(ChatHistoryActivity.this).getCell())
                    .removeEventListener(valueEventListener);
    }

    /**
     * Hides the spinner and hands the list to the adapter; temp is the same messages list the
     * adapter was built on.
     */
    private void populateData(ArrayList<Message> temp) {
        progressBar.setVisibility(View.GONE);
        usersAdapter.updateList(temp);
    }
}
