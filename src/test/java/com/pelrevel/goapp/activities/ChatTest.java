/*
 * Exercises the chat screen and the chat history on Robolectric through helpers from Screens. It
 * checks that sending writes each non-blank message to both sides in order. It checks that the
 * history shows one row per contact with its last message, and follows new messages only while
 * started. It also checks that an empty history shows its empty text and that its two image
 * buttons work.
 */
package com.pelrevel.goapp.activities;

import static com.pelrevel.goapp.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.data_model.Message;
import com.pelrevel.goapp.data_model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static final User ANN = user("+12025550100", "Ann", null, null);
    static final User BOB = user("+12025550101", "Bob", null, null);

    private static List<String> texts(String path) {
        ArrayList<String> texts = new ArrayList<>();
        for (DataSnapshot message : read(path).getChildren()) {
            texts.add(message.getValue(Message.class).getText());
        }
        return texts;
    }

    @Test
    public void chatSendsMessagesToBothSidesInOrderAndNoEmptyOne() {
        ChatScreen chat = chatWith(ANN, BOB);
        assertEquals("Bob", chat.userName.getText().toString());
        // " " is blank and must be skipped, so three clicks produce two writes per side.
        for (String text : Arrays.asList("one", "two", " ")) {
            chat.messageText.setText(text);
            chat.sendBtn.performClick();
        }
        // Lets the pending database writes and listener callbacks run before anything is read.
        idle();
        // The sender's side already held "hi" before these sends, and the new messages follow it
        // in sending order.
        assertEquals(Arrays.asList("hi", "one", "two"), texts("Chat/+12025550100/+12025550101"));
        // The receiver's side holds only the two sent messages.
        assertEquals(Arrays.asList("one", "two"), texts("Chat/+12025550101/+12025550100"));
        // The open screen's list mirrors the sender's side through its listener.
        assertEquals(Arrays.asList("hi", "one", "two"), chat.messages);

        MainActivity home = launch();
        click(home, "Chat History");
        RecyclerView rows = rows(next(home, ChatHistoryActivity.class).recyclerView);
        // The first history row shows "two", the last message sent.
        assertEquals("two", ((TextView) rows.getChildAt(0).findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void historyShowsOneRowPerContactWithItsLastMessage() {
        signIn(ANN);
        User carl = user("+12025550102", "Carl", null, null);
        for (User contact : Arrays.asList(BOB, carl)) {
            db("Users/" + contact.getCell()).setValue(contact);
            db("Chat/+12025550100/" + contact.getCell() + "/1").setValue(new Message("hi " + contact.getUsername(), ANN.getCell(), 1));
            // Keys "1" and "2" put the "bye" message last for each contact.
            db("Chat/+12025550100/" + contact.getCell() + "/2").setValue(new Message("bye " + contact.getUsername(), contact.getCell(), 2));
        }
        MainActivity home = launch();
        click(home, "Chat History");
        ActivityController<ChatHistoryActivity> screen = open(home, ChatHistoryActivity.class);
        ChatHistoryActivity history = screen.get();

        RecyclerView rows = rows(history.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // With chats present, the empty text is hidden.
        assertEquals(View.GONE, history.textView.getVisibility());
        for (int i = 0; i < 2; i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
            // Row order is not assumed: each row is checked against its own name, so Carl's row
            // must read "bye Carl".
            assertEquals("bye " + name, ((TextView) rows.getChildAt(i).findViewById(R.id.detail)).getText().toString());
        }

        // A new message shows while the screen is open, and none after it stops.
        db("Chat/+12025550100/+12025550101/3").setValue(new Message("later", BOB.getCell(), 3));
        idle();
        // Bob's row now shows "later"; sets are compared because row order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("later", "bye Carl")), shown(history));
        // After stop the history no longer listens, so "latest" must not replace "later".
        screen.pause().stop();
        db("Chat/+12025550100/+12025550101/4").setValue(new Message("latest", BOB.getCell(), 4));
        idle();
        assertEquals(new HashSet<>(Arrays.asList("later", "bye Carl")), shown(history));
    }

    private static Set<String> shown(ChatHistoryActivity history) {
        Set<String> texts = new HashSet<>();
        for (Message message : history.messages) {
            texts.add(message.getText());
        }
        return texts;
    }

    @Test
    public void historyWithoutChatsShowsTheEmptyText() {
        signIn(ANN);
        MainActivity home = launch();
        click(home, "Chat History");
        ChatHistoryActivity history = next(home, ChatHistoryActivity.class);
        assertEquals(View.VISIBLE, history.textView.getVisibility());
        // The progress bar is hidden once loading ends, even when there are no chats.
        assertEquals(View.GONE, history.progressBar.getVisibility());
        history.mapImage.performClick();
        next(history, MapsScreen.class);
        history.backImage.performClick();
        // The back image closes the screen rather than opening another.
        assertTrue(history.isFinishing());
    }
}
