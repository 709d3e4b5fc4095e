/*
 * Follows a fresh install from the licence page to registration, then checks how a submitted
 * number is handled against a user stored on the device and a record already in Users. A valid new
 * number is normalised, written to Users, stored as the local user, recorded in the myDB numbers
 * table and handed to LetsGoScreen; the other cases end in a popup, the home screen or an error on
 * the field. The last test completes the profile on LetsGoScreen.
 */
package com.pelrevel.goapp.activities;

import static com.pelrevel.goapp.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.manager.PreferenceManager;
import com.pelrevel.goapp.utils.myDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Both "(202) 555-0123" and "2025550123" are expected to become this form, the ten digits
     * prefixed with +1.
     */
    static final String NUMBER = "+12025550123";

    /**
     * register expects this id as the record's androidId, and one test uses it to match a record
     * to this device.
     */
    @Before
    public void setUp() {
        // A device always has an id; Robolectric's has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void licenceShowsThePageAndAgreeOpensRegistration() {
        LicenseAgreementActivity licence = next(launch(), LicenseAgreementActivity.class);
        assertEquals("https://terms.example/license", shadowOf(licence.webView).getLastLoadedUrl());
        // The shadow web view only records loaded URLs, so the page callbacks are called by hand
        // to see the progress bar shown and then hidden.
        WebViewClient client = shadowOf(licence.webView).getWebViewClient();
        client.onPageStarted(licence.webView, "https://terms.example/license", null);
        assertEquals(View.VISIBLE, licence.progressBar.getVisibility());
        client.onPageFinished(licence.webView, "https://terms.example/license");
        assertEquals(View.GONE, licence.progressBar.getVisibility());

        licence.agree.performClick();
        // Agreeing stores the licence flag and finishes the licence screen before registration
        // opens.
        assertTrue(PreferenceManager.isLicenseAgreed(licence));
        assertTrue(licence.isFinishing());
        next(licence, RegistrationScreen.class);
    }

    private RegistrationScreen registration() {
        // Nothing is seeded, so launch shows the licence first and it must be agreed to reach
        // registration.
        LicenseAgreementActivity licence = next(launch(), LicenseAgreementActivity.class);
        licence.agree.performClick();
        return next(licence, RegistrationScreen.class);
    }

    private void submit(RegistrationScreen registration, String number) {
        registration.inputContact.setText(number);
        registration.signInBtn.performClick();
        idle();
    }

    @Test
    public void invalidNumberAsksForAValidOneAndWritesNothing() {
        RegistrationScreen registration = registration();
        submit(registration, "123");
        assertEquals("valid number required", registration.inputContact.getError().toString());
        // A rejected number leaves Users absent and starts nothing.
        assertFalse(read("Users").exists());
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    /**
     * Registers the formatted number and checks each place it lands: the Users record, the stored
     * user, the device id from setUp, the first row of the local numbers table and the extra
     * passed to LetsGo.
     */
    private LetsGoScreen register() {
        RegistrationScreen registration = registration();
        submit(registration, "(202) 555-0123");

        assertEquals(NUMBER, read("Users/" + NUMBER).getValue(User.class).getCell());
        assertEquals(NUMBER, PelreVelUser.get(registration).getCell());
        assertEquals("device-1", read("Users/" + NUMBER + "/androidId").getValue());
        Cursor numbers = new myDB(registration).getReadableDatabase().rawQuery("SELECT number FROM numbers", null);
        assertTrue(numbers.moveToFirst());
        assertEquals(NUMBER, numbers.getString(0));
        LetsGoScreen letsGo = next(registration, LetsGoScreen.class);
        assertEquals(NUMBER, letsGo.getIntent().getStringExtra("cell"));
        return letsGo;
    }

    @Test
    public void newNumberIsWrittenStoredRecordedAndOpensLetsGo() {
        register();
    }

    @Test
    public void storedUserWithAnotherNumberGetsThePopup() {
        // The stored user's number differs from the one typed; the popup names the stored number
        // and Users stays unwritten.
        PelreVelUser.update(RuntimeEnvironment.getApplication(), user("+12025550100", "Ann", null, null));
        RegistrationScreen registration = registration();
        submit(registration, "2025550123");

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(android.R.id.message)).getText().toString().contains("+12025550100"));
        assertFalse(read("Users").exists());
    }

    @Test
    public void storedUsersOwnNumberReadsTheRecordAndOpensHome() {
        User ann = user(NUMBER, "Ann", null, null);
        // Here the stored user and the Users record share the typed number, so registration opens
        // home and leaves the record's name as it was.
        PelreVelUser.update(RuntimeEnvironment.getApplication(), ann);
        db("Users/" + NUMBER).setValue(ann);
        RegistrationScreen registration = registration();
        submit(registration, "2025550123");
        next(registration, MainActivity.class);
        assertEquals("Ann", read("Users/" + NUMBER).getValue(User.class).getUsername());
    }

    @Test
    public void thisDevicesRecordSignsInWithoutAStoredUserAndIsKept() {
        User ann = user(NUMBER, "Ann", null, null);
        // No stored user, but the record's androidId matches the device id set in setUp, so the
        // record is adopted as the signed-in user.
        ann.setAndroidId("device-1");
        db("Users/" + NUMBER).setValue(ann);
        RegistrationScreen registration = registration();
        submit(registration, "2025550123");
        assertEquals("Ann", PelreVelUser.get(next(registration, MainActivity.class)).getUsername());
        assertEquals("Ann", read("Users/" + NUMBER).getValue(User.class).getUsername());
    }

    @Test
    public void letsGoIgnoresAnEmptyNameThenSavesTheProfileAndOpensHome() {
        LetsGoScreen letsGo = register();
        // With an empty name the button starts nothing, and the record still holds the empty
        // username written at registration.
        letsGo.letsGoBtn.performClick();
        idle();
        assertNull(shadowOf(letsGo).getNextStartedActivity());
        assertEquals("", read("Users/" + NUMBER).getValue(User.class).getUsername());

        letsGo.usernameText.setText("Ann");
        letsGo.female.performClick();
        letsGo.letsGoBtn.performClick();
        MainActivity home = next(letsGo, MainActivity.class);

        DataSnapshot saved = read("Users/" + NUMBER);
        assertEquals("Ann", saved.getValue(User.class).getUsername());
        // Choosing female stores "Female" as gender, and the saved record has locationHidden
        // false.
        assertEquals("Female", read("Users/" + NUMBER + "/gender").getValue());
        assertEquals(false, read("Users/" + NUMBER + "/locationHidden").getValue());
        assertEquals("Ann", PelreVelUser.get(home).getUsername());
        assertFalse(home.isFinishing());
    }
}
