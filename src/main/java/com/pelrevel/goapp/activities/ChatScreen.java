/*
 * Shows one conversation and sends messages into it. Through the base class, setContentView in
 * onCreate runs initViews, initValues, initValuesInViews and setOnViewClickListener in turn. That
 * order puts the views in place before the toolbar is set, and reads the contact before its name
 * is shown. A send writes the message to this user's side and to the contact's side. The listener
 * added in onStart rereads this user's side on each change and refills the list, and onStop
 * removes it again.
 */
package com.pelrevel.goapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.application.PelreVelApp;
import com.pelrevel.goapp.data_model.Message;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.data_model.User;

import java.util.ArrayList;

/**
 * The conversation with the user given as the "user" extra. Each message is written under both
 * sides, Chat/&lt;sender&gt;/&lt;receiver&gt; and Chat/&lt;receiver&gt;/&lt;sender&gt;, keyed by
 * its time so that the keys sort in the order sent.
 */
public class ChatScreen extends BasicAppCompatActivity {

    Toolbar toolbar;
    TextView userName;
    ListView messageList;
    EditText messageText;
    Button sendBtn;

    PelreVelApp pelreVelApp;
    User user;
    String myCell;
    ArrayList<String> messages = new ArrayList<>();
    ArrayAdapter<String> messagesAdapter;
    ValueEventListener valueEventListener;
    /**
     * Time of the last message sent from this screen, 0 until the first send; each send takes a
     * value above it.
     */
    long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = findViewById(R.id.toolbar);
        userName = findViewById(R.id.userName);
        messageList = findViewById(R.id.messageList);
        messageText = findViewById(R.id.messageText);
        sendBtn = findViewById(R.id.sendBtn);
    }

    @Override
    public void initValues() {
        super.initValues();
        setSupportActionBar(toolbar);
        pelreVelApp = PelreVelApp.getmInstance();
        // The contact must come as a User under the "user" extra; the shown name, the profile link
        // and both database paths all read it.
        user = (User) getIntent().getSerializableExtra("user");
        // The stored user's cell, or "" when no user is stored, since the stored user then has
        // default fields.
        myCell = PelreVelUser.get(this).getCell();
        messagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();
        userName.setText(user.getUsername());
        messageList.setAdapter(messagesAdapter);
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatScreen.this, ProfileVisited.class);
                intent.putExtra("uNumber", user.getCell());
                intent.putExtra("uName", user.getUsername());
                startActivity(intent);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageText.getText().toString();
                // Blank text such as " " is dropped, but accepted text is stored untrimmed.
                if (!text.trim().equals("")) {
                    // Two messages sent within one millisecond still get keys in sending order.
                    lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
                    Message message = new Message(text, myCell, lastTime);
                    // The same key is used on both sides, so the two copies of one message share a
                    // key.
                    String key = String.valueOf(lastTime);
                    getConversation().child(key).setValue(message);
                    // Contact's side, Chat/<contact>/<me>, which is the path the contact's own
                    // chat screen reads.
                    pelreVelApp.getChatReference().child(user.getCell()).child(myCell).child(key).setValue(message);
                    // The field is cleared only after a send, so blank input stays as typed.
                    messageText.setText("");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        valueEventListener = getConversation().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the whole conversation, so the list is rebuilt rather than
                // appended to; without the clear every message would repeat.
                messages.clear();
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    messages.add(messageSnapshot.getValue(Message.class).getText());
                }
                messagesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener added in onStart, so a stopped screen no longer refills its list.
        getConversation().removeEventListener(valueEventListener);
    }

    /**
     * This user's side, Chat/<me>/<contact>; it needs myCell and user, so it is usable only after
     * initValues has run.
     */
    private DatabaseReference getConversation() {
        return pelreVelApp.getChatReference().child(myCell).child(user.getCell());
    }
}
