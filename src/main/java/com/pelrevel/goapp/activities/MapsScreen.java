/*
 * Shows a Google map of the device's surroundings, writes the device's last known position into
 * the logged-in user's record in a Firebase users node, and then draws the other users from that
 * node as clustered markers. Control runs from setupGoogleClient, which asks for coarse location,
 * connects the Play services client and checks location settings, to onConnected, which reads the
 * last location and uploads it. The users listener is attached only after that write succeeds.
 * Each users snapshot rebuilds userHashMap and users, computes distances, and replaces the cluster
 * manager and all markers. userLocation must be set before the upload and the marker pass, which
 * both read it; tapping a cluster lists its users by distance in a dialog that opens a chat.
 */
package com.pelrevel.goapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.pelrevel.goapp.R;
import com.pelrevel.goapp.adapter.UsersAdapter;
import com.pelrevel.goapp.application.PelreVelApp;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.interfaces.ClickedUser;
import com.pelrevel.goapp.manager.PreferenceManager;
import com.pelrevel.goapp.utils.CustomMarkerInfo;
import com.pelrevel.goapp.utils.MyClusterItem;
import com.pelrevel.goapp.utils.UserLocation;
import com.pelrevel.goapp.utils.ValueComparatorUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Acts as its own location listener, Play services connection callback and map-ready callback, so
 * all the asynchronous steps of the screen land on this one instance and share its fields.
 */
public class MapsScreen extends BasicAppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    Toolbar toolbar;

    ImageView userImage;

    ImageView backImage;

    RelativeLayout overlay_Layout;

    /**
     * Replaced with a new instance each time setupGoogleClient runs; onStop disconnects it and
     * onResume builds a fresh one.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Stays null until onMapReady fires, so code that touches the map before then has nothing to
     * draw on; initializeMap uses the null to decide whether to ask for the map.
     */
    private GoogleMap mMap;
    /**
     * Whole kilometres to the nearest other user plus five, written by the nearestUserDistance
     * callback.
     */
    int distanceToNearestUser;
    PelreVelApp pelreVelApp;

    /**
     * Request code for the fine-location prompt; the coarse-location prompt uses the literal 11,
     * and onRequestPermissionsResult tells the two apart by these codes.
     */
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 111;

    /**
     * Holds only the most recently shown users popup, which onBackPressed dismisses.
     */
    AlertDialog alertDialog;

    /**
     * Keyed by the user's cell value, so two database children with the same cell collapse into
     * one entry, the later one winning.
     */
    HashMap<String, User> userHashMap = new HashMap<>();
    Collection<Marker> markers = new ArrayList<>();

    /**
     * Filled from each users snapshot and passed to getSortedList for ordering by distance.
     */
    ArrayList<User> users = new ArrayList<>();

    LocationManager locationManager;

    /**
     * Built from the distance map with a comparator over its values, so iteration follows the
     * order ValueComparatorUtility gives to the distances rather than the order of the keys.
     */
    TreeMap<String, Float> userDistanceMap;
    ArrayList<User> sortedUsers = new ArrayList<>();
    /**
     * Last known device position; updateLocationOfUserToFBDB, setUsersMarkersOnMap and
     * getNearestUserDistance all read it, so it must be set before any of them runs.
     */
    Location userLocation;
    /**
     * Created in setupGoogleClient and reused whenever location updates are requested after a
     * permission grant or a missing last location.
     */
    LocationRequest locationRequest;
    /**
     * The one users listener currently attached; kept so it can be removed before a new one is
     * added and again in onStop.
     */
    ValueEventListener valueEventListener;

    /**
     * Recreated on every users snapshot by setUpCluster, so listeners set in addItems belong to
     * the newest manager only.
     */
    private ClusterManager<MyClusterItem> mClusterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Starts the whole chain: the client connection leads to onConnected, the upload, and then
        // the users listener.
        setupGoogleClient();
    }

    @Override
    protected void onStop() {
        // Location updates can be removed only through a connected client, hence the check; the
        // disconnected client is what onResume later detects and rebuilds.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, MapsScreen.this);

            googleApiClient.disconnect();
        }
        // Without this the users listener would keep firing and redrawing markers while the screen
        // is stopped.
        if (valueEventListener != null){
            // Detaches the one listener of the latest upload.
            pelreVelApp.getUsersReference().removeEventListener(valueEventListener);
        }

        super.onStop();
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = findViewById(R.id.toolbar);
        userImage = findViewById(R.id.userImage);
        overlay_Layout = findViewById(R.id.overlay_layout);
        backImage = findViewById(R.id.backImage);
    }

    @Override
    public void initValues() {
        super.initValues();
        // The toolbar must be set as the action bar before its title is set.
        setSupportActionBar(toolbar);
        toolbar.setTitle("PelreVel");

        // The application instance supplies the users database reference used for the upload and
        // for the listener.
        pelreVelApp = PelreVelApp.getmInstance();

        // Asks for the map early so onMapReady can run in parallel with the client connection.
        initializeMap();
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous activity.
                MapsScreen.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects after onStop has disconnected the client; one still connecting or connected is
        // left alone. setupGoogleClient builds a new client, requests permission again if needed,
        // and re-runs the settings check.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
            setupGoogleClient();
        }

    }

    /**
     * Builds and connects a new client, requesting coarse location with code 11 if it is missing,
     * then checks the device's location settings against a high-accuracy request.
     */
    private void setupGoogleClient() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Registers this activity for the connection callbacks, so onConnected or
        // onConnectionFailed follows the connect call below.
        googleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(LocationServices.API).
                addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        // The permission prompt is asynchronous; the connect below runs anyway and onConnected
        // checks the permission again before reading the location.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    11);
        }
        googleApiClient.connect();

        // Now create a location request to get update on 10s interval.
        locationRequest = LocationRequest.create();

        // Set the location priority to PRIORITY_HIGH_ACCURACY
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the interval between location check to 10s.
        locationRequest.setInterval(10 * 1000);

        // Set the fastest interval to 1 second.
        locationRequest.setFastestInterval(1 * 1000);

        // Setting the builder to create location setting request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Asks for the settings dialog to be shown without a "never" choice when settings need
        // changing.
        builder.setAlwaysShow(true);

        // The check runs through the client that was just told to connect, and its answer arrives
        // in the callback below.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());

        // The instance of the inner class is created
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates state = locationSettingsResult
                        .getLocationSettingsStates();
                // Only a success acts on the map here, and initializeMap does nothing once the map
                // is ready; other codes leave the map as it is.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        initializeMap();
                        break;
                    // Opens the system dialog to turn location on, using request code 1000; a
                    // failure to send it is swallowed and the screen simply carries on.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Showing the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(MapsScreen.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Looks up the map fragment and requests the map asynchronously; the answer arrives in
     * onMapReady.
     */
    private void initializeMap() {
        // mMap is assigned only in onMapReady, so a second call made before the map arrives asks
        // for it again.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(MapsScreen.this);
        }
    }

    /**
     * Keeps the map, then enables the my-location layer and controls only if fine or coarse
     * permission is already held; otherwise it returns and the layer is enabled later in
     * onConnected or onRequestPermissionsResult.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Turn on the My Location layer and the related control on the map.
        mMap.setMyLocationEnabled(true);

        // Show the my-location button on the map
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Enables/disables whether zoom controls (the plus and minus buttons in the
        // bottom right corner of the map) are enabled.
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Top padding of 100 pixels moves the map's controls and centre down by that much.
        mMap.setPadding(0, 100, 0, 0);
    }

    /**
     * Handles both prompts: code 11 is the coarse-location prompt from setupGoogleClient,
     * PERMISSION_REQUEST_ACCESS_FINE_LOCATION the fine one asked for when no last location is
     * known.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives empty results, and nothing is granted.
        if (grantResults.length == 0) {
            return;
        }
        // On a coarse grant this repeats what onConnected does: read the last location, upload it,
        // or else ask for fine location or start updates.
        if ((requestCode == 11) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // May be null when the fused provider has no fix yet, which sends control to the else
            // branch.
            Location userLocationResult = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            mMap.setMyLocationEnabled(true);

            if (userLocationResult != null) {

                userLocation = userLocationResult;
                overlay_Layout.setVisibility(View.GONE);

                // The coordinates are stored as decimal strings, for example 52.52 becomes
                // "52.52".
                PreferenceManager.updateLatLongOfUser(MapsScreen.this, Double.toString(userLocationResult.getLatitude()), Double.toString(userLocationResult.getLongitude()));

                // Runs only after userLocation is assigned above, since the upload reads it.
                updateLocationOfUserToFBDB();

            } else {

                try {
                    // Both branches ask for the same fine permission with the same code, so the
                    // rationale check does not change what happens.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            ActivityCompat.
                                    requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                        } else {
                            ActivityCompat.
                                    requestPermissions(this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                        }
                    } else {
                        // With fine permission held, updates start and onLocationChanged fires at
                        // most every second and about every ten seconds.
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, MapsScreen.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mMap.setPadding(0, 100, 0, 0);

        } else if ((requestCode == 11) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permissions[0]);
        } else if ((requestCode == PERMISSION_REQUEST_ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, MapsScreen.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores the reported location and instead reconnects the client, so onConnected runs again
     * and reads getLastLocation, which by then holds a fix, and uploads it.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (googleApiClient != null) {
            // A client that is connected or connecting is dropped and reconnected; an idle one is
            // only connected.
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()){
                googleApiClient.disconnect();
                googleApiClient.connect();
            }else if (!googleApiClient.isConnected()){
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Runs after each successful connect, including the reconnects from onResume and
     * onLocationChanged, and does nothing without coarse permission.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // Null when no fix is cached, in which case fine permission or location updates are
            // requested below.
            Location userLocationResult = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            // The map may not be ready yet; onMapReady then turns the layer on itself.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }

            // The overlay is hidden only once a real position is known.
            if (userLocationResult != null) {

                userLocation = userLocationResult;
                overlay_Layout.setVisibility(View.GONE);

                PreferenceManager.updateLatLongOfUser(MapsScreen.this, Double.toString(userLocationResult.getLatitude()), Double.toString(userLocationResult.getLongitude()));

                // Triggers the write of this user's record and, after it, the users listener.
                updateLocationOfUserToFBDB();

            } else {

                try {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            ActivityCompat.
                                    requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                        } else {
                            ActivityCompat.
                                    requestPermissions(this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                        }
                    } else {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, MapsScreen.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Swaps the users listener for a new one; a value listener fires once with the current data
     * and then on every change under the users node.
     */
    private void getUsersFromFBDB() {
        // The listener of an earlier upload is removed first, so one stays attached and onStop
        // removes it.
        if (valueEventListener != null) {
            pelreVelApp.getUsersReference().removeEventListener(valueEventListener);
        }
        valueEventListener = pelreVelApp.getUsersReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An empty users node leaves the previous lists and markers untouched.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {

                    // Each snapshot replaces the lists rather than adding to them, so removed
                    // users disappear from the next draw.
                    userHashMap.clear();
                    users.clear();

                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Get User object from database
                        User userData = ds.getValue(User.class);
                        if (userData != null) {
                            // Children that fail to map to User are skipped instead of adding a
                            // null entry.
                            userHashMap.put(userData.getCell(), userData);
                            users.add(userData);
                        }
                    }

                    // Distances are worked out first because getSortedList and the popup ordering
                    // read userDistanceMap, which the distance callback fills.
                    getNearestUserDistance();

                    getSortedList(users);

                    setUsersMarkersOnMap();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the logged-in user's current position, and the stored instance id token when there is
     * one, to that user's child in the users node, then starts listening to all users.
     */
    private void updateLocationOfUserToFBDB() {
        User loggedInUser = PelreVelUser.get(MapsScreen.this);
        // A blank username or cell skips the write, and with it the users listener; the cell is
        // used as the child key below.
        if (loggedInUser != null && !loggedInUser.getUsername().equals("") && !loggedInUser.getCell().equals("")) {
            loggedInUser.setLongitude(userLocation.getLongitude());
            loggedInUser.setLatitude(userLocation.getLatitude());
            // A null or empty stored token leaves whatever token the user object already has.
            if (PreferenceManager.getInstanceIdToken(MapsScreen.this) != null && !PreferenceManager.getInstanceIdToken(MapsScreen.this).equals("")) {
                loggedInUser.setAccessToken(PreferenceManager.getInstanceIdToken(MapsScreen.this));
            }

            // The users listener is attached only when the write succeeds; a failed write leaves
            // the map without other users.
            pelreVelApp.getUsersReference().child(loggedInUser.getCell()).setValue(loggedInUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        getUsersFromFBDB();
                    }
                }
            });
        }
    }

    /**
     * Marks each visible other user with a location from UserLocation.getLocation, then rebuilds
     * the clusters around the device position.
     */
    private void setUsersMarkersOnMap() {

        if (userHashMap != null && userHashMap.size() > 0) {
            Set<Map.Entry<String, User>> set = userHashMap.entrySet();
            Iterator<Map.Entry<String, User>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, User> element = iterator.next();
                String key = element.getKey();

                User thisUser = userHashMap.get(key);

                // A user is shown only if the hidden flag is present and false, and the cell
                // differs from the logged-in user's.
                if (thisUser != null && thisUser.getLocationHidden() != null && !thisUser.getLocationHidden() && !thisUser.getCell().equals(PelreVelUser.get(MapsScreen.this).getCell())) {
                    thisUser.setLocation(UserLocation.getLocation(MapsScreen.this, userLocation, thisUser));
                    this.users.add(thisUser);
                }
            }

            // Called only when the map holds at least one user, so an empty snapshot leaves the
            // old clusters in place.
            setUpCluster(userLocation);
        }
    }

    /**
     * Centres the map on the given position at zoom level 8 and replaces the cluster manager, so
     * markers from the previous snapshot do not pile up.
     */
    private void setUpCluster(Location location) {

        // Position the map.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 8));

        // Initialize the manager with the context and the map, once the markers of the previous
        // manager are cleared from it.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        mMap.clear();
        // The manager needs the map, so it can only be created after onMapReady has set mMap.
        mClusterManager = new ClusterManager<>(this, mMap);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        mMap.setOnCameraIdleListener(mClusterManager);
        // Routing marker taps through the manager is what makes the cluster and item click
        // listeners in addItems fire.
        mMap.setOnMarkerClickListener(mClusterManager);

        // Add cluster items (markers) to the cluster manager.
        addItems();
    }

    /**
     * Adds one cluster item per visible other user with both coordinates present, then wires the
     * info window adapter and the click handlers onto the new manager.
     */
    private void addItems() {

        if (userHashMap != null && userHashMap.size() > 0) {
            Set<Map.Entry<String, User>> set = userHashMap.entrySet();
            Iterator<Map.Entry<String, User>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, User> element = iterator.next();
                String key = element.getKey();
                User thisUser = userHashMap.get(key);

                // Users without a latitude or longitude are left out, since a LatLng needs both
                // values.
                if (thisUser != null && thisUser.getLatitude() != null && thisUser.getLongitude() != null && !thisUser.getCell().equals(PelreVelUser.get(MapsScreen.this).getCell()) && thisUser.getLocationHidden() != null && !thisUser.getLocationHidden()) {
                    LatLng position = new LatLng(thisUser.getLatitude(), thisUser.getLongitude());
                    MyClusterItem newItem = new MyClusterItem(position, thisUser);
                    mClusterManager.addItem(newItem);
                }
            }
        }

        // Takes the cluster marker collection's markers at this moment; clustering on camera idle
        // can change what the map shows afterwards.
        markers = mClusterManager.getClusterMarkerCollection().getMarkers();

        final CustomMarkerInfo customMarkerInfo = new CustomMarkerInfo(MapsScreen.this);
        // The adapter is set on the individual item markers, so single users use CustomMarkerInfo
        // for their info windows.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(customMarkerInfo);

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyClusterItem> cluster) {

                ArrayList<User> clusterUsers = new ArrayList<>();

                for (MyClusterItem myClusterItem : cluster.getItems()){
                    User user = myClusterItem.getUser();
                    // The logged-in user is filtered again so they never appear in their own
                    // popup.
                    if (!user.getCell().equals(PelreVelUser.get(MapsScreen.this).getCell())){
                       clusterUsers.add(user);
                    }
                }

                getPopupSortedList(clusterUsers);

                // Returning false leaves the tap unconsumed, so the map's default marker behaviour
                // still runs after the popup opens.
                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyClusterItem>() {
            @Override
            public boolean onClusterItemClick(MyClusterItem item) {
                // Single-item taps are not handled here; returning false lets the default info
                // window appear.
                return false;
            }
        });
    }

    /**
     * Hands the device position and all loaded users to UserLocation.getNearestUser, which reports
     * back through the nearestUserDistance and sortedDistanceList callbacks.
     */
    private void getNearestUserDistance() {
        UserLocation.getNearestUser(MapsScreen.this, userLocation.getLatitude(), userLocation.getLongitude(), userHashMap, new com.pelrevel.goapp.interfaces.Location() {
            @Override
            public void get(Location value) {

            }

            @Override
            public void nearestUserDistance(float distance) {
                // Nearest user's distance from current user
                distanceToNearestUser = (int) (distance / 1000) + 5; // adding 5 km
            }

            @Override
            public void sortedDistanceList(HashMap<String, Float> distanceMap) {
                // The comparator reads the given distance map, and putAll then fills the tree from
                // that same map.
                ValueComparatorUtility valueComparator = new ValueComparatorUtility(distanceMap);
                userDistanceMap = new TreeMap<>(valueComparator); //TreeMap is a map implemented as a binary tree
                userDistanceMap.putAll(distanceMap);
            }
        });
    }

    /**
     * Clears the old list and then replaces it with the list UserLocation.getUsers builds from the
     * distance order and the given users.
     */
    private void getSortedList(ArrayList<User> users) {
        sortedUsers.clear();
        sortedUsers = UserLocation.getUsers(userDistanceMap, users);
    }

    /**
     * Orders the tapped cluster's users by the distances from the latest snapshot before showing
     * them; a null list shows nothing.
     */
    private void getPopupSortedList(ArrayList<User> users) {

        if (users != null) {

            ArrayList<User> sortedUsersLeast = UserLocation.getUsers(userDistanceMap, users);

            populatePopup(sortedUsersLeast);
        }
    }

    /**
     * Builds a dialog holding a list of the given users; it closes only through the cancel image
     * or the back handler, and tapping a user opens a chat.
     */
    private void populatePopup(ArrayList<User> popup_users) {

        // Inflated without a parent because the dialog supplies its own container once the view is
        // set.
        View alertView = LayoutInflater.from(MapsScreen.this).inflate(R.layout.user_popup_layout, null);

        RecyclerView recyclerView = alertView.findViewById(R.id.RV);
        ImageView cancelImage = alertView.findViewById(R.id.cancel);


        recyclerView.setLayoutManager(new LinearLayoutManager(MapsScreen.this));
        UsersAdapter usersAdapter = new UsersAdapter(MapsScreen.this, popup_users);
        recyclerView.setAdapter(usersAdapter);

        AlertDialog.Builder usersDialogBuilder = new AlertDialog.Builder(MapsScreen.this);
        usersDialogBuilder.setView(alertView);
        alertDialog = usersDialogBuilder.create();
        // The transparent window background lets the popup layout's own background show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Touching outside or pressing back in the dialog does not close it.
        alertDialog.setCancelable(false);

        alertDialog.show();

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        usersAdapter.setClickedUser(new ClickedUser() {
            @Override
            public void getUser(User thisUser) {
                // The tapped user goes to ChatScreen as the "user" extra, so User must be a
                // Serializable or Parcelable type for this to compile.
                startActivity(new Intent(MapsScreen.this, ChatScreen.class).putExtra("user", thisUser));
            }
        });
    }

    /**
     * Closes the latest users popup before the activity finishes, so its window does not outlive
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (alertDialog != null) {

            alertDialog.dismiss();
        }

        super.onBackPressed();
    }
}
