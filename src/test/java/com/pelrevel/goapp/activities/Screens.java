/*
 * Every helper works on shared static state: Robolectric's main looper, the default
 * FirebaseDatabase instance and the application's preferences. Steps that can queue work end by
 * idling the looper, so callbacks posted to the main thread have run before a test asserts. Tests
 * seed data with signIn, user and db first, then call launch, then follow each click with open or
 * next to build the screen it started.
 */
package com.pelrevel.goapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelrevel.goapp.data_model.Message;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.manager.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Drives the app as a person would: starts the launcher, follows the screens it opens, and reads
 * the database back.
 */
class Screens {

    /**
     * Runs every task queued on the main looper, including database callbacks and anything the
     * screens posted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity launch() {
        // setup takes the activity through create, start, resume and visible in one call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Opens the screen that the given one started last, as Android would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        idle();
        // The returned intent is removed from the queue; if nothing was started it is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from the very intent that was started, so its extras reach it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /**
     * Coordinates are boxed so null stands for a user with no known position.
     */
    static User user(String cell, String name, Double latitude, Double longitude) {
        User user = new User();
        user.setCell(cell);
        user.setUsername(name);
        user.setLocationHidden(false);
        user.setLatitude(latitude);
        user.setLongitude(longitude);
        return user;
    }

    /** A user who agreed to the licence, registered and was written to Users. */
    static User signIn(User user) {
        // Setting this flag to true is what takes launch past the licence page, as StartTest
        // shows.
        PreferenceManager.toShowLicense(RuntimeEnvironment.getApplication(), true);
        PelreVelUser.update(RuntimeEnvironment.getApplication(), user);
        db("Users/" + user.getCell()).setValue(user);
        return user;
    }

    /** Signs in as the first user and opens the chat with the second from the chat history. */
    static ChatScreen chatWith(User me, User contact) {
        signIn(me);
        db("Users/" + contact.getCell()).setValue(contact);
        // One message under Chat, keyed by both cells, gives the history screen a single row, the
        // contact.
        db("Chat/" + me.getCell() + "/" + contact.getCell() + "/1").setValue(new Message("hi", contact.getCell(), 1));
        MainActivity home = launch();
        click(home, "Chat History");
        ChatHistoryActivity history = next(home, ChatHistoryActivity.class);
        rows(history.recyclerView).getChildAt(0).performClick();
        return next(history, ChatScreen.class);
    }

    static RecyclerView rows(RecyclerView recyclerView) {
        // A fixed 480 by 800 layout makes the list create its row views; without it getChildAt
        // returns null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    static DatabaseReference db(String path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path.split("/")) {
            reference = reference.child(key);
        }
        return reference;
    }

    static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        // The listener fills the array only if the read succeeds; a cancelled read leaves null to
        // be returned.
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return read[0];
    }

    static View view(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches text ignoring case and accepting any text that contains the search string;
        // get(0) throws when no view matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void click(Activity activity, String text) {
        view(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }
}
