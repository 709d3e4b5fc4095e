/*
 * Walks through the screens a user would see at launch, printing each screen's class and visible
 * texts. It launches MainActivity, then keeps starting whatever activity the current one asked for
 * until a screen starts nothing, and prints that last screen too.
 */
package com.pelrevel.goapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevel.goapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher icon would, on Robolectric, and prints each screen that shows
 * with its texts: `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // setup() runs create, start, resume and visible, so any redirect made in onCreate is
        // already recorded.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            print(activity);
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            // Runs tasks posted to the main thread, such as listener callbacks, before the next
            // screen is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Needs an explicit intent naming a class; the cast assumes that class is an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Button labels print too, since a Button is a TextView; only the view's own visibility is
        // checked, so texts inside a hidden parent still print.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
