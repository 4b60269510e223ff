/*
 * Robolectric tests of Geometry, the map screen that tracks a patrol. They feed it simulated GPS
 * fixes and orientation events, answer its posts through TestServer, and check the map status,
 * overlays, buttons and the screens it starts. A patrol either begins with a start post that
 * returns a new record id, or resumes a record named in the intent by loading its saved points.
 * Fixes are then posted under that record until the user pauses, files a summary, stops or signs.
 */
package com.landavel.water_5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.landavel.water_5.R;
import com.landavel.water_5.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        TestServer.reset();
        // Fine location is granted so that the screen receives the simulated GPS fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A GPS fix, 5 s (the scan span) after the last. */
    static void fix(double lat, double lng) {
        // Moving the looper clock 5 s forward matches the scan span, so every call gives a fresh
        // fix even when two calls come back to back.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy, wall time and elapsed time are all set so that the location counts as
        // complete.
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling afterwards delivers the location callback before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Geometry as its callers start it, for a user and a river, resuming a record when recordId isn't 0. */
    static Geometry start(int recordId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Geometry.class)
                .putExtra("UserId", 3).putExtra("RiverId", 5).putExtra("RecordId", recordId);
        return Robolectric.buildActivity(Geometry.class, intent).setup().get();
    }

    /** Resumes record 7, which has no saved points, and takes a first fix. */
    static Geometry resumed() throws Exception {
        // An empty array means the record exists but has no saved points, so no line is drawn
        // before the fix.
        TestServer.answer("checkRecord/getCheckLocation_allow", 200, "[]");
        Geometry geometry = start(7);
        // Taking the load request here means the caller's next request() sees the following post.
        TestServer.request("checkRecord/getCheckLocation_allow");
        fix(30.5, 114.3);
        return geometry;
    }

    /** Begins a patrol at a first fix; the server gives record 42. */
    private Geometry patrolling() throws Exception {
        Geometry geometry = start(0);
        fix(30.5, 114.3);
        // Record 42 is the id that later fixes must be posted under.
        TestServer.answer("checkRecord/startCheckRecord_allow", 200, "{\"code\":200,\"data\":42}");
        geometry.findViewById(R.id.begin).performClick();
        // The pause button, push, becomes visible only once the server has accepted the start.
        TestServer.until(() -> geometry.push.getVisibility() == View.VISIBLE);
        return geometry;
    }

    private static PolylineOptions lastLine(Geometry geometry) {
        List<OverlayOptions> overlays = geometry.mBaiduMap.getOverlays();
        // The newest line is the last overlay added.
        return (PolylineOptions) overlays.get(overlays.size() - 1);
    }

    /** The README's start command: the launcher intent opens the map, the first fix centres it. */
    @Test
    public void launcherOpensTheMapAndTheFirstFixCentresIt() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The test builds whatever activity the launcher intent names, so it follows the manifest
        // instead of naming Geometry.
        Activity map = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(map instanceof Geometry);
        Geometry geometry = (Geometry) map;
        assertEquals(View.GONE, geometry.push.getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.begin).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.stop).getVisibility());

        // The first fix centres the map on itself at zoom 18.
        fix(30.5, 114.3);
        MapStatus status = geometry.mBaiduMap.getMapStatus();
        assertEquals(30.5, status.target.latitude, 0);
        assertEquals(114.3, status.target.longitude, 0);
        assertEquals(18f, status.zoom, 0);

        // No answer was set, so the default code 200 lets begin succeed, and stop replaces begin.
        map.findViewById(R.id.begin).performClick();
        TestServer.until(() -> map.findViewById(R.id.stop).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.begin).getVisibility());
    }

    /** Begin posts the start of a record and shows stop and pause. */
    @Test
    public void beginStartsARecord() throws Exception {
        Geometry geometry = patrolling();
        // The start post carries the user, the river and the latest fix.
        Map<String, String> form = TestServer.request("checkRecord/startCheckRecord_allow");
        assertEquals("5", form.get("riverId"));
        assertEquals("3", form.get("userId"));
        assertEquals("30.5", form.get("lat"));
        assertEquals("114.3", form.get("lng"));
        assertEquals(View.VISIBLE, geometry.findViewById(R.id.stop).getVisibility());
        assertEquals(View.INVISIBLE, geometry.findViewById(R.id.begin).getVisibility());
    }

    @Test
    public void beginRefusedByTheServerSaysSo() throws Exception {
        Geometry geometry = start(0);
        // Code 500 refuses the start, so pause and stop stay hidden.
        TestServer.answer("checkRecord/startCheckRecord_allow", 200, "{\"code\":500}");
        geometry.findViewById(R.id.begin).performClick();
        TestServer.until(() -> "开始巡河失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, geometry.push.getVisibility());
        assertEquals(View.GONE, geometry.findViewById(R.id.stop).getVisibility());
    }

    /** A later fix is posted under the record id the server gave; only an accepted point joins the red line. */
    @Test
    public void laterFixesArePostedAndDrawn() throws Exception {
        Geometry geometry = patrolling();
        // The start request is taken first, so the next request() returns the fix post.
        TestServer.request("checkRecord/startCheckRecord_allow");
        fix(30.6, 114.4);
        Map<String, String> form = TestServer.request("checkRecord/addCheckLocation_allow");
        assertEquals("42", form.get("recordId"));
        assertEquals("30.6", form.get("lat"));
        assertEquals("114.4", form.get("lng"));
        // The line is drawn only after the server answers, so the test waits for it.
        TestServer.until(() -> !geometry.mBaiduMap.getOverlays().isEmpty());
        PolylineOptions line = lastLine(geometry);
        // The colour is red with alpha 0xAA. The two points are the first fix and this one.
        assertEquals(0xAAFF0000, line.getColor());
        assertEquals(2, line.getPoints().size());
        assertEquals(30.6, line.getPoints().get(1).latitude, 0);

        // A refused point (code 404) is still posted but not drawn. Once the loading dialog
        // closes, the overlay count is still 1.
        TestServer.answer("checkRecord/addCheckLocation_allow", 200, "{\"code\":404}");
        fix(30.7, 114.5);
        TestServer.request("checkRecord/addCheckLocation_allow");
        TestServer.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, geometry.mBaiduMap.getOverlays().size());
    }

    /** Pause stops posting fixes, continue resumes it. */
    @Test
    public void pauseStopsPostingAndContinueResumesIt() throws Exception {
        Geometry geometry = patrolling();
        TestServer.request("checkRecord/startCheckRecord_allow");
        // Pause hides push and shows goon, the continue button.
        geometry.push.performClick();
        assertEquals(View.VISIBLE, geometry.goon.getVisibility());
        fix(30.6, 114.4);
        geometry.goon.performClick();
        assertEquals(View.VISIBLE, geometry.push.getVisibility());
        fix(30.7, 114.5);
        // The next post carries 30.7, which shows that the 30.6 fix taken while paused was never
        // sent.
        assertEquals("30.7", TestServer.request("checkRecord/addCheckLocation_allow").get("lat"));
    }

    /** A record id in the intent loads and draws the saved path, then tracking goes on. */
    @Test
    public void resumingARecordDrawsItsPathAndTracks() throws Exception {
        TestServer.answer("checkRecord/getCheckLocation_allow", 200,
                "[{\"lat\":\"30.1\",\"lng\":\"114.1\"},{\"lat\":\"30.2\",\"lng\":\"114.2\"}]");
        Geometry geometry = start(7);
        assertEquals("7", TestServer.request("checkRecord/getCheckLocation_allow").get("recordId"));
        // Once the saved points are loaded, pause and stop are shown and begin is hidden.
        TestServer.until(() -> geometry.push.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, geometry.findViewById(R.id.stop).getVisibility());
        assertEquals(View.GONE, geometry.findViewById(R.id.begin).getVisibility());
        // Both saved points make up the line, in the order the server sent them.
        assertEquals(2, lastLine(geometry).getPoints().size());
        assertEquals(114.2, lastLine(geometry).getPoints().get(1).longitude, 0);

        fix(30.3, 114.3);
        fix(30.4, 114.4);
        // The post read here carries 30.4, so the first fix after resuming, 30.3, was not posted
        // as a point.
        Map<String, String> form = TestServer.request("checkRecord/addCheckLocation_allow");
        assertEquals("7", form.get("recordId"));
        assertEquals("30.4", form.get("lat"));
    }

    /** The orientation sensor turns the arrow; a turn of a degree or less between two events doesn't. */
    @Test
    public void compassTurnsTheArrow() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadow.addSensor(compass);
        Geometry geometry = start(0);
        // Heading 90 sets the arrow's direction. The 90.5 event differs by half a degree, which is
        // within 1, so the direction stays at 90.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90f, 0, 0}).build());
        assertEquals(90f, geometry.mBaiduMap.getLocationData().direction, 0);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90.5f, 0, 0}).build());
        assertEquals(90f, geometry.mBaiduMap.getLocationData().direction, 0);
    }

    /** The summary needs a record; with one it opens ConfirmActivity for it. */
    @Test
    public void summaryNeedsARecord() throws Exception {
        Geometry fresh = start(0);
        // Without a record id, the summary is refused with a toast and no screen is started.
        fresh.summary.performClick();
        assertEquals("尚未开始巡河，不能填写总结", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(fresh).getNextStartedActivity());

        // resumed() supplies record 7, and the summary intent carries it.
        Geometry resumed = resumed();
        resumed.summary.performClick();
        Intent confirm = shadowOf(resumed).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(7, confirm.getIntExtra("RecordId", 0));
    }

    /** Stop opens the record screen; its filed record (result 300) closes the map. */
    @Test
    public void filingTheRecordClosesTheMap() throws Exception {
        Geometry geometry = resumed();
        geometry.findViewById(R.id.stop).performClick();
        // Stop starts the record screen for a result. Building ConfirmActivity from that same
        // intent gives it record 7 and the fix.
        Intent intent = shadowOf(geometry).getNextStartedActivityForResult().intent;
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        confirm.confirm_content.setText("河道清洁");
        confirm.confirm_btn.performClick();
        Map<String, String> form = TestServer.request("checkRecord/endCheckRecord_allow");
        assertEquals("7", form.get("recordId"));
        assertEquals("河道清洁", form.get("content"));
        // No pictures were chosen, so imgs is posted empty.
        assertEquals("", form.get("imgs"));
        assertEquals("30.5", form.get("lat"));
        assertEquals("114.3", form.get("lng"));
        TestServer.until(confirm::isFinishing);
        assertEquals(300, shadowOf(confirm).getResultCode());

        // Delivering result 300 back to the map closes it.
        shadowOf(geometry).receiveResult(intent, 300, null);
        assertTrue(geometry.isFinishing());
    }

    /** A signature (result 100) is uploaded, then the record ends with it and the map closes. */
    @Test
    public void signatureEndsThePatrol() throws Exception {
        Geometry geometry = resumed();
        // With no signature file, result 100 only shows a toast and sends nothing.
        new File(Geometry.path).delete();
        geometry.findViewById(R.id.stop).performClick();
        shadowOf(geometry).receiveResult(shadowOf(geometry).getNextStartedActivityForResult().intent, 100, null);
        assertEquals("上传签名失败", ShadowToast.getTextOfLatestToast());
        TestServer.none();

        // Any bytes will do as the signature, because the upload must carry them unchanged in
        // base64.
        FileOutputStream out = new FileOutputStream(Geometry.path);
        out.write("signature".getBytes());
        out.close();
        TestServer.answer("checkRecord/uploadPic_allow", 200, "{\"code\":200,\"data\":\"sign.png\"}");
        geometry.findViewById(R.id.stop).performClick();
        shadowOf(geometry).receiveResult(shadowOf(geometry).getNextStartedActivityForResult().intent, 100, null);

        String base64 = TestServer.request("checkRecord/uploadPic_allow").get("base64");
        assertEquals("signature", new String(Base64.decode(base64, Base64.DEFAULT)));
        // The end post follows the upload and carries the returned name as signImg.
        Map<String, String> form = TestServer.request("checkRecord/endCheckRecord_allow");
        assertEquals("7", form.get("recordId"));
        assertEquals("30.5", form.get("lat"));
        assertEquals("114.3", form.get("lng"));
        assertEquals("sign.png", form.get("signImg"));
        TestServer.until(geometry::isFinishing);
    }

    /** Back closes the map. */
    @Test
    public void backClosesTheMap() {
        Geometry geometry = start(0);
        // The back icon finishes the map without needing a record.
        geometry.findViewById(R.id.backT1).performClick();
        assertTrue(geometry.isFinishing());
    }
}
