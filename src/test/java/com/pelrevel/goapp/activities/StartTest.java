/*
 * Checks the three routes out of the launcher: the licence for a new install, registration once
 * the licence flag is set, and home with working Map and Chat History buttons for a signed-in
 * user.
 */
package com.pelrevel.goapp.activities;

import static com.pelrevel.goapp.activities.Screens.*;
import static org.junit.Assert.assertTrue;

import com.pelrevel.goapp.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newInstallOpensTheLicence() {
        MainActivity main = launch();
        // Sending the user on to another screen finishes the launcher.
        assertTrue(main.isFinishing());
        next(main, LicenseAgreementActivity.class);
    }

    @Test
    public void agreedLicenceWithoutUserOpensRegistration() {
        PreferenceManager.toShowLicense(RuntimeEnvironment.getApplication(), true);
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        next(main, RegistrationScreen.class);
    }

    @Test
    public void registeredUserGetsHomeWithMapAndChatHistory() {
        signIn(user("+12025550100", "Ann", null, null));
        MainActivity main = launch();
        click(main, "Map");
        next(main, MapsScreen.class);
        // The same home screen opens the chat history after the map, so it stays usable.
        click(main, "Chat History");
        next(main, ChatHistoryActivity.class);
    }
}
