/*
 * Routes the launcher: the licence screen until the licence is agreed, then registration until a
 * cell is stored, and otherwise the home screen with its two buttons.
 */
package com.pelrevel.goapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrevel.goapp.R;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.manager.PreferenceManager;

/**
 * The launcher: a new install reads the licence, then registers; a registered user gets the home
 * screen, which opens the map and the chat history.
 */
public class MainActivity extends BasicAppCompatActivity {

    Button mapBtn, chatHistoryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The licence check comes first, so registration is never shown before agreement; finish()
        // drops this screen so back does not return to it.
        if (!PreferenceManager.isLicenseAgreed(this)) {
            startActivity(new Intent(this, LicenseAgreementActivity.class));
            finish();
        } else if (PelreVelUser.get(this).getCell().equals("")) {
            // An empty cell means no user is stored, since the stored user defaults to empty
            // fields.
            startActivity(new Intent(this, RegistrationScreen.class));
            finish();
        } else {
            // Only this branch sets the layout, so views and listeners exist only for a registered
            // user.
            setContentView(R.layout.activity_main);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        mapBtn = findViewById(R.id.mapBtn);
        chatHistoryBtn = findViewById(R.id.chatHistoryBtn);
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MapsScreen.class));
            }
        });

        chatHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ChatHistoryActivity.class));
            }
        });
    }
}
