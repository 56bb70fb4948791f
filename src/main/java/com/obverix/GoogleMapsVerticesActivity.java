/*
 * Lets the user trace a closed polygon on a hybrid Google map with a finger and returns its
 * vertices to the calling activity as scaled integer JSON. Incoming vertices and a decimal
 * accuracy arrive as byte-array extras, and onMapReady decodes them into linePoints, frames them
 * with the camera and draws them on one polyline. A touch listener on fram_map switches between
 * panning and drawing through Is_MAP_Moveable. While drawing, each gesture rebuilds linePoints and
 * closes it on release. It then thins the path with RamerDouglasPeucker until it fits the
 * spinner's point limit, and rejects it if two segments cross. linePoints is the state the
 * handlers edit, and Draw_Map mirrors it onto the polyline, which exists only once the map is
 * ready.
 */
package com.obverix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnMapReadyCallback, so onMapReady here receives the map that onCreate requests
 * with getMapAsync.
 */
public class GoogleMapsVerticesActivity extends AppCompatActivity implements OnMapReadyCallback
{

    /**
     * Null until onMapReady; the touch listener ignores drawing while it is null.
     */
    private GoogleMap mMap;
    /**
     * The single polyline that shows linePoints; it is created in onMapReady and is also read back
     * by the save button.
     */
    private Polyline mFullPathPolyline = null;
    private Button btn_clear = null;
    private Button btn_save = null;
    private Button btn_draw_State = null;
    private LatLngBounds.Builder mBoundsBuilder = new LatLngBounds.Builder();
    /**
     * True while touches pass through to the map for panning; false while touches are turned into
     * path points.
     */
    private Boolean Is_MAP_Moveable = true;
    FrameLayout fram_map;
    /**
     * Choices for the spinner; the selected entry is parsed into maxPoints.
     */
    String[] maxPointsList = {"24","34","44","54","64","74","84","94","104"};

    /**
     * Upper bound on the points kept by simplifyLine; starts at 24, the first spinner entry.
     */
    private int maxPoints = 24;



    /**
     * Number of decimal places kept when coordinates are scaled to integers: with 6, latitude
     * 48.123456 becomes 48123456.
     */
    private int accuracy = 6;
    /**
     * Echoed into the result intent; stays -1 when the extras are not read.
     */
    private int labelId = -1;
    /**
     * JSON array of {x, y} scaled integers; the empty array means nothing is loaded.
     */
    private String vertices = "[]";

    /**
     * Working path as {latitude, longitude} pairs; the drawing handlers replace or edit it and
     * Draw_Map copies it to the polyline.
     */
    private List<Double[]> linePoints = new ArrayList<Double[]>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_vertices);


        getWindow().setStatusBarColor(Color.BLACK);

        Bundle extras = getIntent().getExtras();
        // The extras are read only when both keys are present; each value is a byte array of
        // decimal or JSON text, turned into a String before parsing.
        if(extras.containsKey("accuracy") && extras.containsKey("vertices"))
        {
            labelId = Integer.parseInt( new String (extras.getByteArray("labelId")) );

            accuracy = Integer.parseInt( new String (extras.getByteArray("accuracy")) );
            vertices = new String (extras.getByteArray("vertices"));
        }


        fram_map = findViewById(R.id.fram_map);

        Spinner spin = findViewById(R.id.pointsCount);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

           @Override
           public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
           {
               Log.v("item", (String) parent.getItemAtPosition(position));
               ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
               ((TextView) parent.getChildAt(0)).setTextSize(16);

               // Spinner entries are numeric strings, so parseInt succeeds; the new limit applies
               // from the next simplification.
               maxPoints = Integer.parseInt( (String) parent.getItemAtPosition(position));
           }
           @Override
           public void onNothingSelected(AdapterView<?> parent)
           {
           }
        });

        //Creating the ArrayAdapter instance having the point count list
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,maxPointsList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spin.setAdapter(adapter);



        btn_draw_State = findViewById(R.id.btn_draw_State);
        btn_draw_State.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each press flips the mode; entering draw mode also erases the current path.
                Is_MAP_Moveable = !Is_MAP_Moveable;
                if(Is_MAP_Moveable)
                {
                    btn_draw_State.setText("START DRAW");
                }
                else{
                    btn_draw_State.setText("STOP DRAW");
                    linePoints.clear();
                    Draw_Map();
                }

            }
        });





        Button btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });



        btn_clear = findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Discards the finished polygon and returns straight to draw mode, hiding save and
                // clear until a new shape passes simplifyLine.
                linePoints.clear();
                Draw_Map();
                btn_save.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_draw_State.setVisibility(View.VISIBLE);
                Is_MAP_Moveable = false;

            }
        });




        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();

                try
                {
                    JSONArray verticesArray = new JSONArray();
                    // Reads the points back from the polyline rather than from linePoints, so what
                    // is saved is what is displayed.
                    List <LatLng> points = mFullPathPolyline.getPoints();

                    // Stops one short of the end, leaving out the last point; on ACTION_UP and in
                    // onMapReady that last point is appended as a copy of the first to close the
                    // ring.
                    for (int i = 0; i < points.size() - 1; i++)
                    {
                        JSONObject point = new JSONObject();
                        // Math.round returns a long here; with accuracy 6, longitude 180 is stored
                        // as 180000000, which still fits the int that onMapReady reads back.
                        point.put("x", Math.round( points.get(i).latitude * Math.pow (10, accuracy) ));
                        point.put("y", Math.round( points.get(i).longitude * Math.pow (10, accuracy) ));
                        verticesArray.put( point );
                    }

                    intent.putExtra("vertices", verticesArray.toString());

                    setResult(RESULT_OK, intent);
                }
                catch (JSONException ex)
                {
                    // A JSON error reports RESULT_FIRST_USER instead of RESULT_OK.
                    setResult(RESULT_FIRST_USER, intent);
                }


                intent.putExtra("labelId", labelId);




                finish();
            }
        });




        fram_map.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, final MotionEvent event)
            {
                // Returning false while the map is movable passes the touch on to the map for
                // panning. While drawing, the touch is consumed so the map stays still; before the
                // map is ready there is nothing to draw on.
                if(Is_MAP_Moveable || mMap == null)
                    return !Is_MAP_Moveable;

                // Touch position in the frame's pixels, rounded to whole pixels for the
                // projection.
                final float x = event.getX();
                final float y = event.getY();

                int xInt = Math.round(x);
                int yInt = Math.round(y);




                Point pnt = new Point(xInt,yInt);


                // Converts the pixel to map coordinates through the current projection, which does
                // not shift during a gesture because the touch is consumed while drawing.
                LatLng coords = mMap.getProjection().fromScreenLocation(pnt);
                final double xCoord = coords.latitude;
                final double yCoord = coords.longitude;


                switch ( event.getAction() )
                {

                    // A new gesture starts a fresh path. The first point is added twice, so the
                    // list holds two points from the first touch and index 0 exists when ACTION_UP
                    // closes the ring.
                    case MotionEvent.ACTION_DOWN:
                        linePoints.clear();
                        Draw_Map();
                        addPoint(xCoord, yCoord);
                        addPoint(xCoord, yCoord);
                        Draw_Map();
                        break;

                    // Every move event appends a point and redraws, so the raw path can hold far
                    // more than maxPoints points until release.
                    case MotionEvent.ACTION_MOVE:
                        addPoint(xCoord, yCoord);
                        Draw_Map();
                        break;

                    case MotionEvent.ACTION_UP:


                        // close polygon   >>>>>>>>>>>>>>
                        addPoint(linePoints.get(0)[0], linePoints.get(0)[1]);


                        // simplifyLine thins the path and returns false when two segments cross;
                        // on success drawing ends and the map can be panned again.
                        if ( simplifyLine() )
                        {
                            btn_save.setVisibility(View.VISIBLE);
                            btn_clear.setVisibility(View.VISIBLE);
                            btn_draw_State.setVisibility(View.GONE);
                            Is_MAP_Moveable = true;
                        }
                        else {
                            // The crossing path stays drawn and the mode stays drawing, so the
                            // next touch clears it and starts over.
                            AlertDialog alertDialog = new AlertDialog.Builder( GoogleMapsVerticesActivity.this ).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setMessage("Self-intersecting polygons are not allowed!");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                        break;

                }

                // Consumes the event while drawing; after a successful release Is_MAP_Moveable is
                // true again, so this returns false.
                return !Is_MAP_Moveable;
            }
        });




        // The map loads asynchronously and onMapReady runs later, which is why Draw_Map and the
        // touch listener check for null.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }



    /**
     * Reduces linePoints to at most maxPoints with repeated Ramer-Douglas-Peucker passes, redraws,
     * and returns true only if the result has no crossing segments.
     */
    private boolean simplifyLine()
    {
        int pointsCount = linePoints.size();

        Log.d("simplifyLine", "maxPoints="+maxPoints+" simplifyLine ------------------- START ------------------------------- POINTS COUNT: "+pointsCount );

        // Simplifying The Line >>>>>>>>>>>>>>>
        List<Double[]> simplifyArray = null;
        double epsilon = 0.000001;

        if(pointsCount <  1)
            pointsCount = 1;

        // Each pass runs on the full linePoints with a larger epsilon, not on the previous result,
        // until the count fits. Example: 100 points and maxPoints 24 raise epsilon by 77 percent,
        // from 0.000001 to 0.00000177.
        while (pointsCount > maxPoints) {
            // simlify line
            simplifyArray = RamerDouglasPeucker.douglasPeucker(linePoints, epsilon);
            // calculate new number for epsilon
            epsilon += (epsilon * (pointsCount - maxPoints + 1) / 100);
            pointsCount = simplifyArray.size();
        }

        // Null means the path already fitted and is left as it is.
        if( simplifyArray != null)
            linePoints = simplifyArray;

        boolean resIntersect = hasIntersect();

        Draw_Map();
        return !resIntersect;
    }




    /**
     * Tests every segment against each later one and returns true on the first crossing. With
     * points p0, p1, p2, p0 the pairs share p1, p2 or p0, and isLineIntersectingLine's endpoint
     * checks skip all three.
     */
    private boolean hasIntersect()
    {

        int pointsCount = linePoints.size();

        double x1;
        double y1;

        double x2;
        double y2;


        double x3;
        double y3;

        double x4;
        double y4;


        boolean RES = false;

        // Segment i_1 runs from point i_1 to i_1 + 1, so the last segment starts at pointsCount -
        // 2; fewer than three points give no pair to test.
        for (int i_1 = 0; i_1 <= pointsCount - 2; i_1++)
        {

            x1 = linePoints.get(i_1)[0];
            y1 = linePoints.get(i_1)[1];

            x2 = linePoints.get(i_1 + 1)[0];
            y2 = linePoints.get(i_1 + 1)[1];


            for (int i_2 = i_1 + 1; i_2 < pointsCount - 1; i_2++)   {
                x3 = linePoints.get(i_2)[0];
                y3 = linePoints.get(i_2)[1];

                x4 = linePoints.get(i_2 + 1)[0];
                y4 = linePoints.get(i_2 + 1)[1];


                RES = isLineIntersectingLine(x1, y1, x2, y2,
                        x3, y3, x4, y4);


                if (RES)
                {
                    return true;
                }

            }
        }

        return false;
    }


    /**
     * Index 0 holds latitude and index 1 holds longitude.
     */
    private void addPoint(double lat, double lon)
    {
        linePoints.add(new Double[] {lat , lon});
    }





    /**
     * This needs mFullPathPolyline, which is created only in onMapReady; until then it draws
     * nothing, and onMapReady draws linePoints.
     */
    public void Draw_Map()
    {
        if( mFullPathPolyline == null)
            return;

        List<LatLng> line = new ArrayList<LatLng>();

        for ( int i = 0; i < linePoints.size(); i++ )
        {
            line.add(new LatLng( linePoints.get(i)[0] , linePoints.get(i)[1] ));
        }

        // Replaces the whole point list on each call, so a cleared or simplified path is redrawn
        // completely.
        mFullPathPolyline.setPoints(line);
    }






    /**
     * Loads the incoming vertices and frames them, then creates the polyline and draws; the
     * polyline must exist before Draw_Map can show anything.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap)
    {
        mMap = googleMap;


        int pointsCount = 0;
        try {
            // If the string does not parse, the empty catch leaves pointsCount at 0 and the camera
            // is not moved.
            JSONArray verticesArray = new JSONArray(vertices);
            pointsCount = verticesArray.length();
            for (int i = 0; i < pointsCount; i++)
            {
                JSONObject point = verticesArray.getJSONObject(i);

                // Reverses the save scaling: with accuracy 6, x 48123456 gives latitude 48.123456.
                double x = point.getInt("x") / Math.pow (10, accuracy);
                double y = point.getInt("y") / Math.pow (10, accuracy);
                addPoint(x, y);

                mBoundsBuilder.include(new LatLng(x, y));
            }
            if(pointsCount > 0)
            {
                // Closes the loaded ring the same way ACTION_UP does, by repeating the first
                // point.
                addPoint(linePoints.get(0)[0], linePoints.get(0)[1]);
            }
        } catch (JSONException e)
        {
        }


        if(pointsCount > 0)
        {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            int padding = 100;

            LatLngBounds bounds = mBoundsBuilder.build();

            // The overload that takes width and height frames the bounds against the screen size
            // with 100 pixels of padding, without waiting for the map view's layout.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);



        // Created after the camera move; from here on, Draw_Map updates it.
        mFullPathPolyline = mMap.addPolyline(new PolylineOptions());
        mFullPathPolyline.setTag("A");
        mFullPathPolyline.setColor(0x80ff0000);
        mFullPathPolyline.setWidth(14);
        mFullPathPolyline.setStartCap(new RoundCap());
        mFullPathPolyline.setZIndex(10);




        Draw_Map();


        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }








    /**
     * Treats two segments as crossing unless they meet only at a shared vertex or one lies wholly
     * on one side of the other's line; touching and collinear overlap count as crossing.
     */
    private boolean  isLineIntersectingLine(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
    {

        // Excludes the pair where this segment starts where the other ends, as with the first and
        // last segments of a closed path.
        if (x1 == x4 && y1 == y4)
            return false;

        // check for endpoint at x2,y2
        if (x2 == x3 && y2 == y3)
            return false;

        double A1 = sameSide(x1, y1, x2, y2, x3, y3, x4, y4);


        double A2 = sameSide(x3, y3, x4, y4, x1, y1, x2, y2);

        if( (A1 > 0) || (A2 > 0) )
            return false;

        return true;

    }


    // 1: both points on the same side, -1: opposite sides, 0: touching or collinear overlap
    private int sameSide(double x1, double y1, double x2, double y2,                   double x3, double y3, double x4, double y4)
    {

        // A1 is the cross product of p1→p2 and p1→p3, and its sign gives p3's side; A2 uses p2→p4,
        // which measures p4 against the same line. Example: p1 (0,0), p2 (1,0), p3 (0,1), p4
        // (0,-1) give A1 = 1 and A2 = -1, so the result is -1.
        double A1 = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        double A2 = (x2 - x1) * (y4 - y2) - (y2 - y1) * (x4 - x2);

        // A zero means a point lies on the line. For a vertical or horizontal line with both
        // points on it, 0 is returned only if one point falls within the segment's span; otherwise
        // control reaches the final return 1, so disjoint collinear segments count as not
        // touching.
        if ( (A1 == 0) || (A2 == 0) )
        {

            if( (x2 - x1 == 0) && (x3 - x1 == 0) && (x4 - x2 == 0) )
            {
                if(  (isBetween(y1,y2,y3)) || (isBetween(y1,y2,y4))  )
                {
                    return 0;
                }
            }
            else if( y2 - y1 == 0 && y3 - y1 == 0 && y4 - y2 == 0)
            {
                if( (isBetween(x1,x2,x3)) || (isBetween(x1,x2,x4))  )
                {
                    return 0;
                }
            }
            else
            {
                // Any other zero, such as a point lying on a sloped line, counts as touching.
                return 0;
            }
        }
        else if( (  (A1 < 0) && (A2 < 0)  )  || (  (A1 > 0) && (A2 > 0)  )  )
        {
            return 1;
        }
        else
        {
            return -1;
        }
        return 1;
    }






    /**
     * Inclusive range test that accepts its bounds in either order: isBetween(5, 2, 3) and
     * isBetween(2, 5, 3) are both true.
     */
    private boolean isBetween(double a, double b, double c)
    {
        if(b > a)
        {
            if(c >= a && c <= b)
                return true;
        }
        else {
            if(c >= b && c <= a)
                return true;
        }

        return  false;
    }

}
