/*
 * Collects a username and a gender choice, writes them with the stored user to the users node
 * keyed by cell, and on success saves the user locally and opens MainActivity. Two toggle views
 * pick the gender and recolour each other, with male selected at the start. A progress bar stays
 * visible while the write is pending.
 */
package com.pelrevel.goapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.application.PelreVelApp;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.data_model.PelreVelUser;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LetsGoScreen extends BasicAppCompatActivity {

    //Views
    EditText usernameText;
    LinearLayout letsGoBtn, male, female;
    TextView maleText, femaleText;

    PelreVelApp pelreVelApp;

    /**
     * Holds the selected gender; it starts true to match the male highlight applied in initValues.
     */
    Boolean ifMale = true;

    MaterialProgressBar materialProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lets_go_screen);
    }

    @Override
    public void initViews() {
        super.initViews();
        usernameText = findViewById(R.id.username);
        letsGoBtn = findViewById(R.id.submitBtn);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        maleText = findViewById(R.id.maleText);
        femaleText = findViewById(R.id.femaleText);
        materialProgressBar = findViewById(R.id.progress);
    }

    @Override
    public void initValues() {
        super.initValues();
        pelreVelApp = PelreVelApp.getmInstance();
        // Highlights the male option at start so the screen agrees with ifMale's default.
        male.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        maleText.setTextColor(Color.WHITE);

    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                maleText.setTextColor(Color.WHITE);
                female.setBackgroundColor(Color.TRANSPARENT);
                femaleText.setTextColor(Color.BLACK);

                ifMale = true;
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                femaleText.setTextColor(Color.WHITE);
                male.setBackgroundColor(Color.TRANSPARENT);
                maleText.setTextColor(Color.BLACK);
                ifMale = false;
            }
        });

        letsGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty username does nothing and shows no message; text of only spaces still
                // passes, because it is not trimmed.
                if (!usernameText.getText().toString().equals("")) {
                    materialProgressBar.setVisibility(View.VISIBLE);
                    // Starts from the user PelreVelUser returns for this context, so its cell keys
                    // the write and any fields not set here are sent unchanged.
                    final User user = PelreVelUser.get(LetsGoScreen.this);
                    if (ifMale)
                        user.setGender("Male");
                    else
                        user.setGender("Female");

                    user.setLocationHidden(false);
                    user.setUsername(usernameText.getText().toString());
                    // setValue replaces the whole record at users/<cell> with this object, so any
                    // field the object lacks is not kept in the database.
                    pelreVelApp.getUsersReference().child(user.getCell()).setValue(user).
                            addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // The local copy is updated only after the database write
                                    // succeeds, so the two stay in step.
                                    if (task.isSuccessful()) {
                                        materialProgressBar.setVisibility(View.GONE);
                                        /*Setting Data in Preferences*/
                                        PelreVelUser.update(LetsGoScreen.this, user);

                                        Intent intent = new Intent(LetsGoScreen.this, MainActivity.class);
                                        // Forwards the "cell" extra this screen was started with
                                        // as "cellNumber"; getExtras() is read without a null
                                        // check, so this screen needs extras to be present.
                                        intent.putExtra("cellNumber", (String) getIntent().getExtras().get("cell"));
                                        startActivity(intent);
                                        // finish takes this screen off the back stack, so Back
                                        // from MainActivity does not return here.
                                        finish();
                                    } else {
                                        materialProgressBar.setVisibility(View.GONE);
                                        // On failure the form keeps what was entered, so the user
                                        // can tap again.
                                        Toast.makeText(pelreVelApp, "something went wrong. please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }
}
