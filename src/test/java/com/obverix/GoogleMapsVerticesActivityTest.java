/*
 * Robolectric tests for GoogleMapsVerticesActivity. It gets a label id, an accuracy and a JSON
 * list of x/y vertices as byte-array extras, and shows them as a closed polyline. The user can
 * draw a new outline with finger strokes on the map frame, clear it, save it with the label or
 * close. Strokes are MotionEvents dispatched to the map frame, and expected points come from the
 * map's own projection, so drawn outlines compare exactly. The last test also runs
 * RamerDouglasPeucker directly on a closed square.
 */
package com.obverix;

import static com.obverix.GoogleMapsActivityTest.path;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsVerticesActivityTest {

    // A triangle at accuracy 6: (10.0, 20.0), (10.01, 20.0), (10.01, 20.01).
    private static final String TRIANGLE = "[{\"x\":10000000,\"y\":20000000},{\"x\":10010000,\"y\":20000000},{\"x\":10010000,\"y\":20010000}]";

    private GoogleMapsVerticesActivity mActivity;

    private void start(String vertices) {
        build(vertices).setup();
    }

    // The map is ready only once the main looper runs after create().
    private ActivityController<GoogleMapsVerticesActivity> build(String vertices) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapsVerticesActivity.class);
        intent.putExtra("labelId", "7".getBytes());
        // Accuracy 6 makes the vertices integers scaled by 10^6, so x 10010000 is latitude 10.01
        // and y is the longitude.
        intent.putExtra("accuracy", "6".getBytes());
        intent.putExtra("vertices", vertices.getBytes());
        ActivityController<GoogleMapsVerticesActivity> controller = Robolectric.buildActivity(GoogleMapsVerticesActivity.class, intent);
        mActivity = controller.get();
        return controller;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = GoogleMapsVerticesActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(mActivity);
    }

    private List<LatLng> outline() throws Exception {
        return this.<Polyline>field("mFullPathPolyline").getPoints();
    }

    private LatLng mapAt(int x, int y) throws Exception {
        return this.<GoogleMap>field("mMap").getProjection().fromScreenLocation(new Point(x, y));
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    // A finger stroke on the map: down at the first point, moves through the others, up at the last.
    private void stroke(int... xy) {
        View frame = mActivity.findViewById(R.id.fram_map);
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair gives ACTION_DOWN, the last gives ACTION_UP and any others give
            // ACTION_MOVE. A single pair would be DOWN only. The pair index also serves as the
            // event time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            frame.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
    }

    // A stroke round a circle of the given number of points, closed by the up event.
    private void circle(int count) {
        int[] xy = new int[2 * count];
        for (int i = 0; i < count; i++) {
            xy[2 * i] = (int) Math.round(160 + 100 * Math.cos(2 * Math.PI * i / count));
            xy[2 * i + 1] = (int) Math.round(235 + 100 * Math.sin(2 * Math.PI * i / count));
        }
        stroke(xy);
    }

    @Test
    public void openDrawsTheOutlineClosedAndFitsTheCamera() throws Exception {
        start(TRIANGLE);

        assertEquals("10.0,20.0 10.01,20.0 10.01,20.01 10.0,20.0 ", path(outline()));
        LatLng centre = mapAt(160, 235);
        // 10.005, 20.005 is the middle of the triangle's bounds, and the 0.01° width over 120 px
        // brings x 100 back to 20.0.
        assertEquals(10.005, centre.latitude, 1e-9);
        assertEquals(20.005, centre.longitude, 1e-9);
        // The 0.01° wide outline fills the 320 px width less 100 px padding on each side.
        assertEquals(20.0, mapAt(100, 235).longitude, 1e-9);
    }

    @Test
    public void drawAndStrokeBeforeTheMapIsReadyLeaveTheOutlineForIt() throws Exception {
        build(TRIANGLE).create();

        // Draw mode and a stroke before the map is ready must leave the loaded triangle in place.
        click(R.id.btn_draw_State);
        stroke(100, 100, 200, 100, 200, 200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10.0,20.0 10.01,20.0 10.01,20.01 10.0,20.0 ", path(outline()));
    }

    @Test
    public void spinnerSetsTheMaxPointsOfADrawnOutline() throws Exception {
        start("[]");
        Spinner spinner = mActivity.findViewById(R.id.pointsCount);
        // With position 2 selected, a drawn 200-point circle must keep more than the default 24
        // points, at most 44, with its first and last points equal.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.btn_draw_State);
        circle(200);

        List<LatLng> points = outline();
        assertTrue(points.size() + " points", points.size() > 24 && points.size() <= 44);
        assertEquals(path(points.subList(0, 1)), path(points.subList(points.size() - 1, points.size())));
    }

    @Test
    public void drawnLoopIsClosedAndOffersSaveAndClear() throws Exception {
        start("[]");

        click(R.id.btn_draw_State);
        assertEquals("STOP DRAW", ((Button) mActivity.findViewById(R.id.btn_draw_State)).getText().toString());
        // The stroke's last point repeats (100, 200). The expected outline holds the down point
        // twice and ends on it again, with no doubled (100, 200).
        stroke(100, 100, 200, 100, 200, 200, 100, 200, 100, 200);

        LatLng first = mapAt(100, 100);
        List<LatLng> expected = Arrays.asList(first, first, mapAt(200, 100), mapAt(200, 200), mapAt(100, 200), first);
        assertEquals(path(expected), path(outline()));
        assertEquals(View.VISIBLE, visibility(R.id.btn_save));
        assertEquals(View.VISIBLE, visibility(R.id.btn_clear));
        // Once a loop is drawn, the draw button gives way to save and clear.
        assertEquals(View.GONE, visibility(R.id.btn_draw_State));
    }

    @Test
    public void clearRemovesTheOutlineAndDrawsAgain() throws Exception {
        start(TRIANGLE);
        click(R.id.btn_draw_State);
        stroke(100, 100, 200, 100, 200, 200, 100, 200);

        click(R.id.btn_clear);

        assertEquals("", path(outline()));
        assertEquals(View.GONE, visibility(R.id.btn_save));
        assertEquals(View.GONE, visibility(R.id.btn_clear));
        assertEquals(View.VISIBLE, visibility(R.id.btn_draw_State));
        // After clear, a stroke draws with no further press of draw. Its four points give five
        // outline points, including the closing one.
        stroke(50, 50, 150, 50, 150, 150, 50, 150);
        assertEquals(5, outline().size());
    }

    @Test
    public void saveReturnsTheOutlineWithoutTheClosingPointAndTheLabel() throws Exception {
        start(TRIANGLE);

        // Save finishes with RESULT_OK, the vertices in the input's JSON without the closing
        // point, and labelId 7 as an int, although it came in as byte text.
        click(R.id.btn_save);

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals(TRIANGLE, result.getStringExtra("vertices"));
        assertEquals(7, result.getIntExtra("labelId", -1));
    }

    @Test
    public void closeFinishesWithoutAResult() {
        start(TRIANGLE);

        click(R.id.btn_close);

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertNull(shadowOf(mActivity).getResultIntent());
    }

    @Test
    public void figureEightIsRefusedWithTheAlert() throws Exception {
        start("[]");

        click(R.id.btn_draw_State);
        // The edge (100,100)-(200,200) crosses the edge (200,100)-(100,200), so the alert appears
        // and save stays hidden.
        stroke(100, 100, 200, 200, 200, 100, 100, 200, 100, 200);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Self-intersecting polygons are not allowed!", shadowOf(alert).getMessage().toString());
        assertEquals(View.GONE, visibility(R.id.btn_save));
    }

    @Test
    public void simplificationKeepsTheDefaultMaxPointsAndAClosedRingsShape() throws Exception {
        start("[]");
        click(R.id.btn_draw_State);
        circle(200);
        // With no spinner change, a 200-point circle comes down to at most 24 points.
        assertTrue(outline().size() <= 24);

        List<Double[]> square = new ArrayList<>();
        // The ring starts and ends at (0,0), so the first segment has zero length and distances
        // are measured from (0,0). That makes (2,2), at √8, the first split. Each half then splits
        // at a corner, and every side point lies on its segment, so only the corners remain.
        double[][] corners = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}, {1, 0}, {0, 0}};
        for (double[] corner : corners) {
            square.add(new Double[] {corner[0], corner[1]});
        }
        List<Double[]> simplified = RamerDouglasPeucker.douglasPeucker(square, 0.1);
        StringBuilder text = new StringBuilder();
        for (Double[] point : simplified) {
            text.append(Arrays.toString(point));
        }
        assertEquals("[0.0, 0.0][0.0, 2.0][2.0, 2.0][2.0, 0.0][0.0, 0.0]", text.toString());
        // The input list keeps all 9 points.
        assertEquals(9, square.size());
    }
}
