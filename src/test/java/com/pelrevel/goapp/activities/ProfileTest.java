/*
 * Checks the profile screen reached by tapping the contact's name in a chat opened through
 * Screens.chatWith. One test presses the buttons in turn, reading each intent the screen starts;
 * the other two open the location screen for a contact with and without coordinates.
 */
package com.pelrevel.goapp.activities;

import static com.pelrevel.goapp.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelrevel.goapp.data_model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Signs in a fixed user first, so every test's contact appears in that user's chat history.
     */
    private static ProfileVisited profileOf(User contact) {
        ChatScreen chat = chatWith(user("+12025550100", "Ann", null, null), contact);
        chat.userName.performClick();
        return next(chat, ProfileVisited.class);
    }

    @Test
    public void profileShowsNumberAndNameAndCallsTextsAndCloses() {
        ProfileVisited profile = profileOf(user("+12025550101", "Bob", null, null));
        assertEquals("+12025550101", profile.txtUserMobileNumber.getText().toString());
        assertEquals("Bob", profile.txtUserName.getText().toString());

        click(profile, "Call");
        // getNextStartedActivity removes the intent it returns, so each click's intent is read in
        // turn and a later null means nothing new was started.
        Intent call = shadowOf(profile).getNextStartedActivity();
        // The dial action only fills in the number; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+12025550101", call.getDataString());

        click(profile, "WhatsApp");
        Intent whatsApp = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, whatsApp.getAction());
        assertEquals("smsto:+12025550101", whatsApp.getDataString());
        // The package pins the intent to WhatsApp, so no other messaging app may handle it.
        assertEquals("com.whatsapp", whatsApp.getPackage());

        click(profile, "SMS");
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+12025550101", sms.getDataString());
        assertEquals("", sms.getStringExtra("sms_body"));

        // A device without WhatsApp opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(profile, "WhatsApp");
        assertNull(shadowOf(profile).getNextStartedActivity());

        click(profile, "Close");
        assertTrue(profile.isFinishing());
    }

    @Test
    public void locationOpensTheMapAtTheUsersCoordinates() {
        ProfileVisited profile = profileOf(user("+12025550101", "Bob", 40.71, -74.01));
        click(profile, "Location");
        UserLocationActivity location = next(profile, UserLocationActivity.class);
        Intent intent = location.getIntent();
        // The extra "user" is "ok" when coordinates exist and "loc_err" when they do not;
        // x_coordinate holds the latitude and y_coordinate the longitude.
        assertEquals("ok", intent.getStringExtra("user"));
        assertEquals(40.71, intent.getDoubleExtra("x_coordinate", 0), 0);
        assertEquals(-74.01, intent.getDoubleExtra("y_coordinate", 0), 0);
        assertEquals("Bob", location.userName.getText().toString());
        assertEquals(View.GONE, location.locationError.getVisibility());

        // A later move of the user opens nothing more.
        db("Users/+12025550101/latitude").setValue(40.72);
        idle();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void locationWithoutCoordinatesSaysItIsNotAvailable() {
        ProfileVisited profile = profileOf(user("+12025550101", "Bob", null, null));
        click(profile, "Location");
        UserLocationActivity location = next(profile, UserLocationActivity.class);
        assertEquals("loc_err", location.getIntent().getStringExtra("user"));
        assertEquals("Bob", location.userName.getText().toString());
        assertEquals(View.VISIBLE, location.locationError.getVisibility());
    }
}
