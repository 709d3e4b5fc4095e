/*
 * Exercises the map screen under Robolectric, seeding the platform location service, preferences
 * and the Firebase database through the Screens helpers before opening the map from home. The
 * first test follows one path end to end: the user's fix is uploaded, the two visible nearby users
 * form one cluster, its popup lists them nearest first, and a row opens a chat. The second drives
 * permission results and the lifecycle by hand to check when the position is uploaded again and
 * when Users changes stop reaching the screen. The third calls the UserLocation distance helpers
 * directly.
 */
package com.pelrevel.goapp.activities;

import static com.pelrevel.goapp.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.manager.PreferenceManager;
import com.pelrevel.goapp.utils.UserLocation;
import com.pelrevel.goapp.utils.ValueComparatorUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Test
    public void mapShowsNearUsersInAClusterWhosePopupOpensAChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.70);
        here.setLongitude(-74.00);
        // The screen's position comes from this last known GPS fix; 40.70, -74.00 is the value
        // later expected in preferences and in the user's record.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The signed-in user is written without coordinates, so any latitude and longitude found
        // in its record later can only have come from the map screen.
        signIn(user("+12025550100", "Ann", null, null));
        // This user stands exactly at the signed-in position but is hidden, so its absence from
        // the cluster shows hidden users are left off the map.
        User hidden = user("+12025550103", "Hidden", 40.70, -74.00);
        hidden.setLocationHidden(true);
        // Near is 0.01 degrees north, about 1.1 km; Far is 0.03 north and 0.01 west, about 3.4 km;
        // Elsewhere, 0.8 north or about 89 km, must be left out, as the cluster counts only two.
        for (User other : Arrays.asList(user("+12025550101", "Far", 40.73, -74.01), user("+12025550102", "Near", 40.71, -74.00),
                hidden, user("+12025550104", "Elsewhere", 41.50, -74.00))) {
            db("Users/" + other.getCell()).setValue(other);
        }

        MainActivity home = launch();
        click(home, "Map");
        MapsScreen map = next(home, MapsScreen.class);

        assertEquals(View.GONE, map.overlay_Layout.getVisibility());
        // The latitude is kept as a string; 40.70 is expected as "40.7", the form Double.toString
        // gives it.
        assertEquals("40.7", PreferenceManager.getPreferences(app).getString(PreferenceManager.LATITUDE, null));
        assertEquals(40.70, read("Users/+12025550100/latitude").getValue(double.class), 0);
        assertEquals(-74.00, read("Users/+12025550100/longitude").getValue(double.class), 0);

        // The cluster manager is private, so it is read by reflection; renaming the field makes
        // getDeclaredField throw, which the throws clause turns into a test failure.
        Field clusterManager = MapsScreen.class.getDeclaredField("mClusterManager");
        clusterManager.setAccessible(true);
        assertEquals(1, map.markers.size());
        Marker cluster = map.markers.iterator().next();
        assertEquals("2", cluster.getTitle());
        ((ClusterManager<?>) clusterManager.get(map)).onMarkerClick(cluster);
        idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView rows = rows((RecyclerView) popup.findViewById(R.id.RV));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Near", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // 0.01 degrees of latitude is about 1.11 km, shown with one decimal as "1.1 km"; Far, at
        // about 3.4 km, follows because rows run nearest first.
        assertEquals("1.1 km", ((TextView) rows.getChildAt(0).findViewById(R.id.detail)).getText().toString());
        assertEquals("Far", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // The first row's user is expected as the chat partner; next also checks that the started
        // intent targets ChatScreen.
        rows.getChildAt(0).performClick();
        ChatScreen chat = next(map, ChatScreen.class);
        assertEquals("+12025550102", chat.user.getCell());

        // Cancel only dismisses the popup; the map stays open until back is pressed.
        popup.findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void mapOutlivesACancelledPermissionRequestAndUploadsAgainOnReturn() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No permission is granted yet, unlike the first test; the fix times 1, 2 and 3 make each
        // later fix strictly newer than the one before.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.70, 1));
        signIn(user("+12025550100", "Ann", null, null));
        db("Users/+12025550101").setValue(user("+12025550101", "Near", 40.71, -74.00));
        MainActivity home = launch();
        click(home, "Map");
        ActivityController<MapsScreen> screen = open(home, MapsScreen.class);
        MapsScreen map = screen.get();

        // The permission request is cancelled, then granted.
        map.onRequestPermissionsResult(11, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Same request code as the cancelled call; the upload of 40.70 is expected only after this
        // granted result.
        map.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(40.70, read("Users/+12025550100/latitude").getValue(double.class), 0);

        // A new fix uploads again; once the screen stops, changes of Users reach it no more.
        map.onLocationChanged(location(40.70, 2));
        idle();
        screen.pause().stop();
        // The collection is kept by reference; assertSame fails if a Users change after stop made
        // the screen build a new one.
        Collection<Marker> markers = map.markers;
        db("Users/+12025550102").setValue(user("+12025550102", "Late", 40.71, -74.01));
        idle();
        assertSame(markers, map.markers);

        // Back on the screen, it uploads where the user is now.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.80, 3));
        screen.restart().resume();
        idle();
        assertEquals(40.80, read("Users/+12025550100/latitude").getValue(double.class), 0);
    }

    private static Location location(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-74.00);
        location.setTime(time);
        return location;
    }

    @Test
    public void distancesLeaveOutThisUserAndThoseWithoutCoordinatesAndSortNearestFirst() {
        signIn(user("+12025550100", "Ann", null, null));
        HashMap<String, User> users = new HashMap<>();
        for (User user : Arrays.asList(user("+12025550100", "Ann", 40.70, -74.00), user("+12025550101", "Far", 40.80, -74.00),
                user("+12025550102", "Near", 40.71, -74.00), user("+12025550103", "Same", 40.71, -74.00), user("+12025550104", "None", null, null))) {
            users.put(user.getCell(), user);
        }
        // One-element arrays and a final map let the anonymous callback hand its results back; the
        // assertions after the call rely on getNearestUser calling back before it returns.
        final float[] nearest = new float[1];
        final TreeMap<String, Float> sorted = new TreeMap<>();
        UserLocation.getNearestUser(RuntimeEnvironment.getApplication(), 40.70, -74.00, users, new com.pelrevel.goapp.interfaces.Location() {
            @Override
            public void get(Location value) {
            }

            @Override
            public void nearestUserDistance(float distance) {
                nearest[0] = distance;
            }

            @Override
            public void sortedDistanceList(HashMap<String, Float> distanceMap) {
                sorted.putAll(distanceMap);
            }
        });
        assertEquals(3, sorted.size());
        // Near and Same stand at the same point, so the nearest distance equals Near's entry,
        // about 1.1 km.
        assertEquals(sorted.get("+12025550102"), nearest[0], 0);

        // The two tied distances must both survive this value-ordered map, with Near ahead of
        // Same, for the expected order to hold.
        TreeMap<String, Float> byDistance = new TreeMap<>(new ValueComparatorUtility(sorted));
        byDistance.putAll(sorted);
        ArrayList<User> ordered = UserLocation.getUsers(byDistance, new ArrayList<>(users.values()));
        assertEquals(Arrays.asList("Near", "Same", "Far"), Arrays.asList(ordered.get(0).getUsername(), ordered.get(1).getUsername(), ordered.get(2).getUsername()));
    }
}
