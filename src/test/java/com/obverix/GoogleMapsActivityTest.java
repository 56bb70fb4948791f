/*
 * Robolectric tests for GoogleMapsActivity's session playback. Each test writes a session file,
 * launches the activity with start-point, duration and start-time extras, and checks the map,
 * marker, progress line, timer text, seek bar and board readings. Private fields are read by
 * reflection. The Choreographer is paused after setup, so the animation advances only as idle()
 * moves the main looper clock in 10 ms steps. Expected points are formatted from POINTS, so they
 * compare exactly with the doubles the activity parses from SESSION.
 */
package com.obverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsActivityTest {

    // Four points: 2000, 1000 and 3000 ms apart; speeds 10, 30, 20, 25.
    private static final String SESSION =
            "1@10.0|20.0|10|2000|5|-3|1500\n"
            + "2@10.001|20.001|30|4000|10|4|2500\n"
            + "3@10.002|20.003|20|5000|-2|7|3000\n"
            + "4@10.004|20.004|25|8000|0|0|3200\n";
    /**
     * These are SESSION's coordinates in file order, and points(i, ...) turns chosen indexes into
     * the same text that path() gives.
     */
    private static final double[][] POINTS = {{10.0, 20.0}, {10.001, 20.001}, {10.002, 20.003}, {10.004, 20.004}};

    private GoogleMapsActivity mActivity;
    private ActivityController<GoogleMapsActivity> mController;

    /**
     * setup() takes the activity through create, start and resume until it is visible, then lets
     * the main looper run.
     */
    private void start(String session) throws Exception {
        build(session).setup();
        // Animation frames then come only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
    }

    // The map is ready only once the main looper runs after create().
    private ActivityController<GoogleMapsActivity> build(String session) throws Exception {
        // The session text is written to SessionData.txt in the app's files folder before the
        // activity is built.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SessionData.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(session);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapsActivity.class);
        // Extras are byte arrays of decimal text. A duration of 3725 s gives the 01:02:05 shown by
        // the timer, and startTime 1000 is taken off each sample time, so the sample at 4000 shows
        // 00:00:03.
        intent.putExtra("beginPointLat", "9.999".getBytes());
        intent.putExtra("beginPointLon", "19.999".getBytes());
        intent.putExtra("duration", "3725".getBytes());
        intent.putExtra("startTime", "1000".getBytes());
        mController = Robolectric.buildActivity(GoogleMapsActivity.class, intent);
        mActivity = mController.get();
        return mController;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = GoogleMapsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(mActivity);
    }

    /**
     * Gives "lat,lng " for each point, with a trailing space, or "" for an empty list. It is
     * package-visible so that GoogleMapsVerticesActivityTest can reuse it.
     */
    static String path(List<LatLng> points) {
        StringBuilder text = new StringBuilder();
        for (LatLng point : points) {
            text.append(point.latitude).append(',').append(point.longitude).append(' ');
        }
        return text.toString();
    }

    private static String points(int... indexes) {
        StringBuilder text = new StringBuilder();
        for (int i : indexes) {
            text.append(POINTS[i][0]).append(',').append(POINTS[i][1]).append(' ');
        }
        return text.toString();
    }

    private String marker() throws Exception {
        return path(Collections.singletonList(this.<Marker>field("mCurrentMarker").getPosition()));
    }

    private String progressLine() throws Exception {
        Polyline line = field("mCurrentPathPolyline");
        // A line that does not exist yet is reported as "", the same as an empty one.
        return line == null ? "" : path(line.getPoints());
    }

    private LatLng cameraAt(int x, int y) throws Exception {
        GoogleMap map = field("mMap");
        // Turns a screen pixel into a map position through the map's own projection. The tests use
        // (160, 235) as the view centre.
        return map.getProjection().fromScreenLocation(new Point(x, y));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    // One animation frame each 10 ms.
    private static void idle(long ms) {
        // The time is rounded up to a whole number of frames, so idle(1900) runs 190 frames and
        // idle(2100) runs 210.
        for (long time = 0; time < ms; time += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void drag(int progress) {
        SeekBar bar = mActivity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The start and stop tracking callbacks wrap setProgress, as a real drag would, so code
        // that reacts on stop sees the new progress.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private void assertFitted() throws Exception {
        // The bounds' centre is the camera target; the 0.004° wide path fills the 320 px width
        // less 100 px padding on each side.
        LatLng centre = cameraAt(160, 235);
        assertEquals(10.002, centre.latitude, 1e-9);
        assertEquals(20.002, centre.longitude, 1e-9);
        // This pixel is 60 px left of centre at 0.004 / 120 degrees per pixel, so 20.002 - 0.002 =
        // 20.0. Latitude's 0.004° over the taller view needs fewer degrees per pixel, so longitude
        // sets the zoom.
        assertEquals(20.0, cameraAt(100, 235).longitude, 1e-9);
    }

    @Test
    public void openShowsPathMarkerTimerAndFitsCamera() throws Exception {
        start(SESSION);

        assertEquals(points(0, 1, 2, 3), path(this.<Polyline>field("mFullPathPolyline").getPoints()));
        // Before play the marker stands at the intent's start point, not at the first sample, and
        // the seek bar's max is the last sample index, 3.
        assertEquals("9.999,19.999 ", marker());
        assertFitted();
        assertEquals("00:00:00 / 01:02:05", text(R.id.durationTimer));
        assertEquals(3, ((SeekBar) mActivity.findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void playMovesToTheEndAndPlayThenRestartsFromPointZero() throws Exception {
        start(SESSION);

        click(R.id.playBtn);
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.playBtn).getVisibility());
        // Play at once shows the next sample's readings, progress and time (4000 - 1000 ms = 3 s),
        // while the marker is still moving toward it.
        assertEquals("30 km/h", text(R.id.boardSpeedTxt));
        assertEquals("00:00:03 / 01:02:05", text(R.id.durationTimer));
        assertEquals(1, ((SeekBar) mActivity.findViewById(R.id.seekBar)).getProgress());

        // The first step takes the 2000 ms between the samples.
        idle(1900);
        // At 1900 ms the 2000 ms step has not ended, so no progress line exists yet.
        assertEquals("", progressLine());
        idle(200);
        assertEquals(points(0, 1), progressLine());

        idle(10000);
        assertEquals(points(3), marker());
        assertEquals(points(0, 1, 2, 3), progressLine());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.playBtn).getVisibility());
        assertEquals(3, ((SeekBar) mActivity.findViewById(R.id.seekBar)).getProgress());
        assertEquals("25 km/h", text(R.id.boardSpeedTxt));
        // The top speed is the highest of 10, 30, 20 and 25. Power 3200 shows as 3.20 kWh, and
        // pitch 0 shows as "0° F".
        assertEquals("30 km/h", text(R.id.boardTopSpeedTxt));
        assertEquals("0° F", text(R.id.boardPitchTxt));
        assertEquals("3.20 kWh", text(R.id.boardPowerTxt));
        assertEquals("00:00:07 / 01:02:05", text(R.id.durationTimer));

        // Play at the last sample restarts from point 0, so the line shrinks back to its first
        // point.
        click(R.id.playBtn);
        assertEquals(points(0), progressLine());
        idle(2100);
        assertEquals(points(0, 1), progressLine());
    }

    @Test
    public void pauseStopsAfterTheCurrentStep() throws Exception {
        start(SESSION);

        click(R.id.playBtn);
        // Pause shows the play button at once but lets the running step to point 1 finish, as the
        // assertions after idle show.
        click(R.id.pauseBtn);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.playBtn).getVisibility());

        idle(10000);
        assertEquals(points(1), marker());
        assertEquals(points(0, 1), progressLine());

        // Play during the paused step goes on with that step: the next takes its 1000 ms.
        click(R.id.playBtn);
        click(R.id.pauseBtn);
        click(R.id.playBtn);
        idle(1100);
        assertEquals(points(0, 1, 2), progressLine());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.playBtn).getVisibility());
    }

    @Test
    public void destroyCancelsThePlaybackTimer() throws Exception {
        start(SESSION);
        click(R.id.playBtn);
        Timer timer = field("mTimer");

        // Timer.schedule throws IllegalStateException once a timer has been cancelled, which is
        // how this shows that destroy cancelled mTimer.
        mController.pause().stop().destroy();

        try {
            timer.schedule(new TimerTask() { public void run() { } }, 0);
            fail("timer still running");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void seekAndUploadBeforeTheMapIsReadyDoNothing() throws Exception {
        // create() alone leaves the map unready. Seek and upload must then keep the marker at the
        // start point, draw no line and start no activity.
        build(SESSION).create();

        drag(2);
        click(R.id.uploadBtn);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("9.999,19.999 ", marker());
        assertNull(field("mCurrentPathPolyline"));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void seekMovesBackwardAndForwardAndPlayingGoesOn() throws Exception {
        start(SESSION);
        click(R.id.playBtn);
        idle(10000);

        // After playing to the end, seeking while stopped moves the marker and the line straight
        // to the chosen sample. Roll 4 shows as "4° L".
        drag(1);
        assertEquals(points(1), marker());
        assertEquals(points(0, 1), progressLine());
        assertEquals("30 km/h", text(R.id.boardSpeedTxt));
        assertEquals("4° L", text(R.id.boardRollTxt));
        assertEquals("00:00:03 / 01:02:05", text(R.id.durationTimer));
        drag(3);
        assertEquals(points(0, 1, 2, 3), progressLine());
        drag(0);
        assertEquals(points(0), progressLine());

        click(R.id.playBtn);
        // Seeking while playing keeps the play button hidden, and playback then runs on from
        // sample 2 to the end.
        drag(2);
        assertEquals(points(2), marker());
        assertEquals(points(0, 1, 2), progressLine());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.playBtn).getVisibility());
        idle(10000);
        assertEquals(points(3), marker());
        assertEquals(points(0, 1, 2, 3), progressLine());
    }

    @Test
    public void playSpeedCyclesAndShortensTheSteps() throws Exception {
        start(SESSION);

        // Each click moves the speed through x1, x2, x5, x10, x20 and back to x1.
        click(R.id.playSpeedTxt);
        assertEquals("x2", text(R.id.playSpeedTxt));
        // At x2 the 2000 ms step takes 1000 ms and the next 1000 ms step 500 ms.
        click(R.id.playBtn);
        // At x2 the first step ends at 1000 ms, so 1100 ms is enough to draw the segment to point
        // 1.
        idle(1100);
        assertEquals(points(0, 1), progressLine());

        for (String speed : new String[] {"x5", "x10", "x20", "x1"}) {
            click(R.id.playSpeedTxt);
            assertEquals(speed, text(R.id.playSpeedTxt));
        }
    }

    @Test
    public void centreFitsTheCameraToThePath() throws Exception {
        start(SESSION);
        // The camera is moved far from the path, so the centre button has to fit it again.
        this.<GoogleMap>field("mMap").moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));

        click(R.id.centerBtn);

        assertFitted();
    }

    @Test
    public void boardDataButtonCyclesThePanels() throws Exception {
        start(SESSION);
        View speedPanel = mActivity.findViewById(R.id.statsSpeedPower);
        View levelPanel = mActivity.findViewById(R.id.statsBoardLevel);

        click(R.id.boardDataBtn);
        // The first click animates the level panel out and the speed panel's bottom margin down to
        // -160, and 1000 ms lets that finish. The second click hides the speed panel, and the
        // third shows both again with margin 10.
        idle(1000);
        assertEquals(View.INVISIBLE, levelPanel.getVisibility());
        assertEquals(-160, ((LinearLayout.LayoutParams) speedPanel.getLayoutParams()).bottomMargin);

        click(R.id.boardDataBtn);
        assertEquals(View.INVISIBLE, speedPanel.getVisibility());

        click(R.id.boardDataBtn);
        assertEquals(View.VISIBLE, speedPanel.getVisibility());
        assertEquals(View.VISIBLE, levelPanel.getVisibility());
        assertEquals(10, ((LinearLayout.LayoutParams) speedPanel.getLayoutParams()).bottomMargin);
    }

    @Test
    public void uploadSavesAPngAndOffersItInTheShareChooser() throws Exception {
        start(SESSION);

        click(R.id.uploadBtn);
        // The snapshot callback runs on the main looper, so the clock is moved on before checking
        // the file.
        idle(100);

        File png = new File(mActivity.getFilesDir(), "screenshot.png");
        byte[] signature = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(signature));
        }
        // Every PNG file begins with byte 0x89 followed by "PNG".
        assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/screenshot.png"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void malformedLinesAreSkippedAndAZeroTimestampStepTakesOneSecond() throws Exception {
        // Three lines are dropped: the one without '@', the one with two '@', and the one with six
        // fields. That leaves two points. The first has time 0, yet its step takes 1000 ms:
        // nothing shows at 900 ms, and the segment appears by 1100 ms.
        start("1@10.0|20.0|10|0|5|-3|1500\n"
                + "no delimiter\n"
                + "1@2@10.5|20.5|1|1|1|1|1\n"
                + "1@10.5|20.5|1|1|1|1\n"
                + "2@10.001|20.001|30|4000|10|4|2500\n");

        assertEquals(points(0, 1), path(this.<Polyline>field("mFullPathPolyline").getPoints()));

        click(R.id.playBtn);
        idle(900);
        assertEquals("", progressLine());
        idle(200);
        assertEquals(points(0, 1), progressLine());
    }

    @Test
    public void markerTakesTheShortWayAcross180Degrees() throws Exception {
        // Playing to the end and then playing again restarts at point 0. After 1000 ms of the 2000
        // ms step the marker is halfway. The short way, a 0.002° delta, puts that near 180 instead
        // of near 0.
        start("1@0.0|179.999|1|2000|0|0|0\n2@0.0|-179.999|1|4000|0|0|0\n");
        click(R.id.playBtn);
        idle(3000);
        click(R.id.playBtn);

        idle(1000);
        assertTrue(marker(), Math.abs(this.<Marker>field("mCurrentMarker").getPosition().longitude) > 179.99);
    }

    @Test
    public void emptySessionCentresOnTheStartPointAndCentreDoesNothing() throws Exception {
        start("");
        // With no points the camera centres on the start point at zoom 18, where 360° spans 256 *
        // 2^18 pixels. The centre button leaves it there, and no progress line is drawn.
        double degreesPerPixelAtZoom18 = 360 / (256 * Math.pow(2, 18));

        click(R.id.centerBtn);

        LatLng centre = cameraAt(160, 235);
        assertEquals(9.999, centre.latitude, 1e-9);
        assertEquals(19.999, centre.longitude, 1e-9);
        assertEquals(19.999 - 160 * degreesPerPixelAtZoom18, cameraAt(0, 235).longitude, 1e-12);
        assertNull(field("mCurrentPathPolyline"));
    }
}
