/*
 * Replays a recorded board session on a Google map. parseSessionData reads points from a text file
 * in the app's files directory and the start point, duration and start time from the intent; then
 * onMapReady draws the whole route in gray and places the marker. Playback is a chain of
 * callbacks, not a loop: moveBoardPoint starts a marker animation for one step, and that
 * animation's end listener extends the red progress line and calls moveBoardPoint again, until the
 * path ends or mPlayerRunning is cleared. The Play, Pause, seek bar and speed controls share
 * m_iCurrentPointIndex, mPlayerRunning and mValueAnimator, and jumpToPoint repositions everything
 * while playback is stopped.
 */
package com.obverix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own OnMapReadyCallback, since onCreate passes this to getMapAsync. Until onMapReady
 * runs, mMap stays null, so jumps, centering and screenshots are ignored.
 */
public class GoogleMapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnPolylineClickListener {

    private GoogleMap mMap;
    private static ArrayList<LatLng> m_lBoardPath = new ArrayList<>();
    /**
     * The gray whole-route line sits at z 10 and the red passed-path line at z 20. The red one is
     * created lazily by drawBoardPathPassed or jumpToPoint, whichever runs first.
     */
    private Polyline mFullPathPolyline = null;
    private Polyline mCurrentPathPolyline = null;
    private SeekBar mSeekBar = null;
    private Marker mCurrentMarker = null;
    private AppCompatActivity mActivity = null;
    private TextView mDurationTimerTxt = null;
    private TextView mPlaySpeedTxt = null;
    private TextView mBoardSpeedTxt = null;
    private TextView mBoardMaxSpeedTxt = null;
    private TextView mBoardRollTxt = null;
    private TextView mBoardPitchTxt = null;
    private TextView mBoardPowerTxt = null;
    private ImageView mBoardPitch = null;
    private ImageView mBoardRoll = null;

    private ImageButton mPlayButton = null;

    /**
     * Three-state cycle driven by the board data button: 0 shows both stat panels, 1 hides the
     * level panel and slides the speed panel down, 2 hides both.
     */
    private int m_iBoardStatsState = 0 ;

    /**
     * Playback multiplier that divides both each step's animation time and the timer period, so it
     * must not be 0; the speed button only produces 1, 2, 5, 10 or 20.
     */
    private int m_iCurrentPlaySpeed = 1;
    /**
     * Index of the point the marker is on or animating toward. moveBoardPoint advances it before
     * animating, so it can reach size() at the end of the path, which Play treats as a restart
     * from 0.
     */
    private int m_iCurrentPointIndex = 0;

    /**
     * Total length in seconds and start timestamp, both from intent extras. The start time must
     * use the same unit as each point's dateTime, which updateSessionTimer treats as milliseconds.
     */
    private int m_iSessionDuration = 0;
    private Long m_lSessionStartTime = 0l;

    /**
     * Initial marker position, and the camera target when no points were read; it stays at 0,0
     * unless the intent supplies both begin coordinates.
     */
    private LatLng m_llStartPoint = new LatLng(0, 0);

    /**
     * Points in file order; each stores the running maximum speed up to itself, so the list order
     * is also the replay order.
     */
    private ArrayList<SessionPoint> m_lBoardPathData = new ArrayList<>();

    /**
     * Kept in milliseconds, as the next point's dateTime minus m_lSessionStartTime.
     */
    private long m_lTimePlayed = 0; //time since session started

    private Timer mTimer=null;
    /**
     * mPlayerRunning is the gate that ends the animation chain. mContinuePlay remembers that
     * playback was on when a seek-bar drag began, so the drag's end can resume it.
     */
    private boolean mPlayerRunning = false;
    private boolean mContinuePlay = false;
    private boolean mStartDestroy = false;

    /**
     * Set while the user drags the seek bar, so the running step stops moving the marker and its
     * end listener starts no further step; cleared when the next step begins.
     */
    private boolean mSeekbarTouched = false;
    private ValueAnimator mValueAnimator = null;
    /**
     * Grows with each parsed point and serves both the initial camera in onMapReady and the Center
     * button.
     */
    private LatLngBounds.Builder mBoundsBuilder = new LatLngBounds.Builder();


    /**
     * Scheduled by Play and by the speed control with a period of 1000 / speed ms on the Timer's
     * own thread; run hands its work to the UI thread.
     */
    class TimerTaskHandle extends TimerTask{

        public void run() {
            GoogleMapsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Shows the stats stored with one point. Each view is null-checked, so a layout lacking one
     * just skips it.
     */
    void UpdatePointUI( SessionPoint pCurrentPoint)
    {
        if( mBoardMaxSpeedTxt != null)
        {
            mBoardMaxSpeedTxt.setText(String.format("%d km/h", pCurrentPoint.getMaxSessionSpeed()));
        }
        if( mBoardSpeedTxt != null)
        {
            mBoardSpeedTxt.setText(String.format("%d km/h", pCurrentPoint.getSpeed()));
        }
        if( mBoardPitch != null)
        {
            // Pitch and roll rotate their board icons by the same whole-degree values that the
            // texts below print with %d.
            mBoardPitch.setRotation(pCurrentPoint.getPitch());
        }

        if( mBoardPitchTxt != null)
        {
            mBoardPitchTxt.setText(String.format("%d°" + " F", pCurrentPoint.getPitch()));
        }
        if( mBoardRoll != null)
        {
            mBoardRoll.setRotation(pCurrentPoint.getRoll());
        }

        if( mBoardRollTxt != null)
        {
            mBoardRollTxt.setText(String.format("%d°" + " L", pCurrentPoint.getRoll()));
        }

        if( mBoardPowerTxt != null)
        {
            // getPower is divided by 1000 as a double, so 1234 is shown as 1.23 kWh.
            mBoardPowerTxt.setText(String.format("%.2f kWh", pCurrentPoint.getPower() * 1d / 1000));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getWindow().setStatusBarColor(Color.BLACK);

        mActivity = this;
        // Must run before the seek bar max and the duration text are set further down, since both
        // read its results.
        parseSessionData();

        System.out.println("§§§§§ Google Maps activity created! ");

        final RelativeLayout boardSpeedStats = findViewById(R.id.statsSpeedPower);
        final RelativeLayout boardLevelStats = findViewById(R.id.statsBoardLevel);

        mBoardPitch = findViewById(R.id.boardPitch);
        mBoardRoll = findViewById(R.id.boardRoll);
        mBoardRollTxt = findViewById(R.id.boardRollTxt);
        mBoardPitchTxt = findViewById(R.id.boardPitchTxt);
        mBoardPowerTxt = findViewById(R.id.boardPowerTxt);

        mPlayButton = findViewById(R.id.playBtn);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // Set before moveBoardPoint is called below, because that method returns at once
                 // while the flag is false.
                 mPlayerRunning = true;
                 mPlayButton.setVisibility(View.INVISIBLE);
                 if( mTimer != null)
                 {
                     mTimer.cancel();
                 }
                 mTimer = new Timer();
                 // The period is 1000 / speed ms, e.g. 200 ms at x5.
                 mTimer.schedule(new TimerTaskHandle(), 0, 1000/ m_iCurrentPlaySpeed);
                 // After the path has ended, the index sits at size(), so playback restarts at
                 // point 0; jumpToPoint also trims the red line back to that point.
                 if( m_iCurrentPointIndex >= m_lBoardPathData.size())
                 {
                     jumpToPoint(0);
                 }

                 // A step still animating after Pause chains the next one itself at its end.
                 if( mValueAnimator == null || !mValueAnimator.isRunning())
                 {
                     moveBoardPoint();
                 }
             }
        });

        ImageButton playPauseBtn = findViewById(R.id.pauseBtn);
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("Press Pause!");
                // Only clears the flag. A step already animating finishes, its end listener draws
                // the passed path, and the chained moveBoardPoint returns on the cleared flag.
                mPlayButton.setVisibility(View.VISIBLE);
                if( mTimer != null)
                {
                    mTimer.cancel();
                    mTimer = null;
                }
                mPlayerRunning = false;
            }
        });

        ImageButton centerBtn = findViewById(R.id.centerBtn);
        centerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("Press Center!");
                // LatLngBounds.Builder.build() throws when no point was included, hence the size
                // check. The padding-only form works here because the map is laid out by the time
                // a button can be pressed.
                if( mMap != null && m_lBoardPathData.size() > 0) {
                    final int padding = 100; // offset from edges of the map in pixels
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBoundsBuilder.build(), padding));
                }
            }
        });

        ImageButton uploadBtn = findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( mMap != null) {
                    new ScreenshotMaker(getWindow().getDecorView().getRootView(), mActivity ).takeScreenshot(mMap);
                }
            }
        });

        ImageButton boardStatsBtn = findViewById(R.id.boardDataBtn);
        boardStatsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press advances m_iBoardStatsState one step: 0 to 1, 1 to 2, and anything
                // else back to 0.
                switch (m_iBoardStatsState) {
                    case 0:
                        {
                            m_iBoardStatsState = 1;
                            boardLevelStats.setVisibility(View.INVISIBLE);

                            Animation slideAnimation = new Animation()
                            {
                                @Override
                                protected void applyTransformation (float interpolatedTime, Transformation t) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) boardSpeedStats.getLayoutParams();
                                    // bottomMargin goes from 0 to -160 as interpolatedTime runs
                                    // from 0 to 1. The layout params keep the last value written,
                                    // so the panel stays shifted after the 500 ms animation.
                                    params.bottomMargin = (int) (-160f * interpolatedTime );
                                    boardSpeedStats.setLayoutParams (params);
                                }
                            };
                            slideAnimation.setDuration (500);
                            boardSpeedStats.startAnimation(slideAnimation);
                        }
                        break;
                    case 1:
                        {
                            m_iBoardStatsState = 2;
                            boardSpeedStats.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        {
                            m_iBoardStatsState = 0;

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) boardSpeedStats.getLayoutParams();
                            // Restores the 10 px margin, undoing the -160 left by state 0.
                            params.bottomMargin = 10;
                            boardSpeedStats.setLayoutParams(params);
                            boardSpeedStats.setVisibility(View.VISIBLE);
                            boardLevelStats.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        //Click this container and do nothing
        findViewById( R.id.playerContainer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.print("Do nothing!");
            }
        });


        mSeekBar = findViewById(R.id.seekBar);
        // Progress equals point index, so the maximum is the last point's index.
        mSeekBar.setMax( m_lBoardPathData.size() - 1 );
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {      // perform seek bar change listener event used for getting the progress value
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println(" Seekbar changed: " + progress);
                // During playback moveBoardPoint sets the progress itself, which also lands here.
                // This check keeps those updates from calling jumpToPoint.
                if( mPlayerRunning == false)
                {
                    jumpToPoint(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println(" Seekbar start");

                mPlayButton.setVisibility(View.VISIBLE);

                if( mTimer != null)
                {
                    mTimer.cancel();
                    mTimer = null;
                }

                // ValueAnimator.cancel() calls onAnimationEnd as well as onAnimationCancel. The
                // flag must be set first, so the end listener returns instead of chaining another
                // step.
                if( mValueAnimator != null) {
                    mSeekbarTouched = true;
                    mValueAnimator.cancel();
                }

                if( mPlayerRunning == true)
                {
                    mContinuePlay = true;
                }
                mPlayerRunning = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println(" Seekbar stop");

                // Resumes from wherever the drag left m_iCurrentPointIndex, which
                // onProgressChanged moved through jumpToPoint. moveBoardPoint then animates from
                // there to the next point.
                if( mContinuePlay == true)
                {
                    mContinuePlay = false;
                    mPlayerRunning = true;
                    mPlayButton.setVisibility(View.INVISIBLE);
                    moveBoardPoint();
                }
            }
        });


        // Splits total seconds: 3725 gives 1 h, 2 min, 5 s, shown as 00:00:00 / 01:02:05.
        int seconds = m_iSessionDuration % 60;
        int minutes = ( m_iSessionDuration % 3600) / 60;
        int hours = m_iSessionDuration / 3600;

        mDurationTimerTxt = findViewById(R.id.durationTimer);
        mDurationTimerTxt.setText(String.format("%02d:%02d:%02d / %02d:%02d:%02d", 0, 0, 0, hours, minutes, seconds ));

        mPlaySpeedTxt = findViewById(R.id.playSpeedTxt);
        mPlaySpeedTxt.setText(String.format("x%d", m_iCurrentPlaySpeed ));
        mPlaySpeedTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Cycles 1, 2, 5, 10, 20; the default branch takes 20 and any other value back
                    // to 1.
                    switch( m_iCurrentPlaySpeed)
                    {
                        case 1:
                        {
                            m_iCurrentPlaySpeed = 2;
                        }
                        break;
                        case 2:
                        {
                            m_iCurrentPlaySpeed = 5;
                        }
                        break;
                        case 5:
                        {
                            m_iCurrentPlaySpeed = 10;
                        }
                        break;
                        case 10:
                        {
                            m_iCurrentPlaySpeed = 20;
                        }
                        break;
                        default:
                        {
                            m_iCurrentPlaySpeed = 1;
                        }
                        break;
                    }

                    mPlaySpeedTxt.setText(String.format("x%d", m_iCurrentPlaySpeed ));

                    // The timer restarts with the new period whether or not playback is running. A
                    // step already animating keeps its old duration; the new speed applies from
                    // the next step's lPointDelta / speed.
                    if( mTimer != null)
                    {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mTimer = new Timer();
                    mTimer.schedule( new TimerTaskHandle(), 0, 1000/ m_iCurrentPlaySpeed);
            }
        });

        mBoardSpeedTxt = findViewById(R.id.boardSpeedTxt);
        mBoardMaxSpeedTxt = findViewById(R.id.boardTopSpeedTxt);


        // The map arrives asynchronously in onMapReady, after the session data has already been
        // parsed above.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the animation update and end listeners from moving the marker or starting further
        // steps, and the timer's thread.
        mStartDestroy = true;
        if( mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        System.out.println("The Thread id is >: " + Thread.currentThread().getId());
        mMap = googleMap;

        PolylineOptions fullPathLine = new PolylineOptions();

        // The gray line is built from every parsed point in file order.
        Iterator<SessionPoint> pointIter = m_lBoardPathData.iterator();

        while (pointIter.hasNext()) {
            fullPathLine.add(pointIter.next().getMapPoint());
        }

        // The anchor of 0.5, 0.5 centers the dot icon on the position. The marker starts at the
        // intent's begin point, not at the first path point.
        mCurrentMarker = mMap.addMarker(new MarkerOptions()
                .position(m_llStartPoint)
                .title("Start point")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_dot))
                .anchor(0.5f, 0.5f));

        // Passing the screen width and height lets newLatLngBounds run before the map view has
        // been measured, which the padding-only form does not allow.
        if( m_lBoardPathData.size() > 0) {
            final int padding = 100; // offset from edges of the map in pixels

            final int width = this.getResources().getDisplayMetrics().widthPixels;
            final int height= this.getResources().getDisplayMetrics().heightPixels;

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBoundsBuilder.build(), width, height, padding));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(m_llStartPoint, 18));
        }

        if( m_lBoardPathData.size() > 0) {
            final int padding = 100; // offset from edges of the map in pixels

            final int width = this.getResources().getDisplayMetrics().widthPixels;
            final int height= this.getResources().getDisplayMetrics().heightPixels;

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBoundsBuilder.build(), width, height, padding));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(m_llStartPoint, 18));
        }

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnPolylineClickListener(this);
        mFullPathPolyline = mMap.addPolyline(fullPathLine.clickable(true));
        // Store a data object with the polyline, used here to indicate an arbitrary type.
        mFullPathPolyline.setTag("A");
        // ARGB color: a half-transparent gray, so the red progress line above it stands out.
        mFullPathPolyline.setColor(0x80999999);
        mFullPathPolyline.setWidth(14);
        // Style the polyline.
        mFullPathPolyline.setStartCap(new RoundCap());
        mFullPathPolyline.setZIndex(10);   //Z index 20 is above z Index 10

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    public void onPolylineClick(Polyline polyline) {


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Starts one playback step from m_iCurrentPointIndex to the next point. Its animation's end
     * listener calls this method again, so the chain continues until mPlayerRunning is false or
     * the path ends.
     */
    private void moveBoardPoint(){

        if( mPlayerRunning == false)
        {
            return;
        }

        mSeekbarTouched = false;
        // Cleared so that, if the path ends below, Play sees no animator and starts a new step
        // itself.
        mValueAnimator = null;

        int iCurrentPoint = m_iCurrentPointIndex;
        int iNextPoint = m_iCurrentPointIndex+1;
        // the index advances even when the end of the path is reached
        m_iCurrentPointIndex = iNextPoint;

        // With 5 points and the index at 4, the next point is 5, which is >= 5. Playback stops
        // with the index left at 5, and the next Play press jumps to 0.
        if( iCurrentPoint < 0 || iNextPoint >= m_lBoardPathData.size())
        {
            mPlayerRunning = false;
            if( mPlayButton != null)
                mPlayButton.setVisibility(View.VISIBLE);
            return;
        }

        SessionPoint pCurrentPoint = m_lBoardPathData.get(iCurrentPoint);
        SessionPoint pNextPoint = m_lBoardPathData.get(iNextPoint);

        // Falls back to 1000 ms when either timestamp is 0 or negative.
        long lPointDelta = 1000;

        if( pNextPoint.getDateTime() > 0 && pCurrentPoint.getDateTime() > 0) {
            // Otherwise uses the recorded gap between the two points, so replay keeps the
            // session's real timing.
            lPointDelta = pNextPoint.getDateTime() - pCurrentPoint.getDateTime();
        }

        // Uses the target point, so the timer shows the time at the point the marker is heading
        // to.
        m_lTimePlayed = pNextPoint.getDateTime() - m_lSessionStartTime;

        updateSessionTimer();

        // e.g. points 3000 ms apart at x5 animate for 600 ms.
        moveAnimateMarker(mCurrentMarker, pNextPoint.getMapPoint(), lPointDelta / m_iCurrentPlaySpeed );

        if( mSeekBar != null) {
            // This fires onProgressChanged, which ignores it because mPlayerRunning is true.
            mSeekBar.setProgress(m_iCurrentPointIndex, true);
        }

        // The stats jump to the target point when the step starts, not when the marker arrives.
        UpdatePointUI(pNextPoint);
    }

    /**
     * Extends the red progress line, from point 0, with the point the marker has just reached.
     */
    private void drawBoardPathPassed(){
        // Called from the animation end listener, after moveBoardPoint has already advanced
        // m_iCurrentPointIndex to the point just reached.
        if( m_iCurrentPointIndex < 0 || m_iCurrentPointIndex >= m_lBoardPathData.size()){
            return;
        }

        SessionPoint pCurrentPoint = m_lBoardPathData.get(m_iCurrentPointIndex);

        if( mCurrentPathPolyline == null) {
            PolylineOptions currentPathLine = new PolylineOptions();
            for (int i = 0; i <= m_iCurrentPointIndex; i++) {
                currentPathLine.add(m_lBoardPathData.get(i).getMapPoint());
            }

            // mMap is set here, because steps only run once onMapReady has created mCurrentMarker;
            // moveAnimateMarker does nothing for a null marker.
            mCurrentPathPolyline = mMap.addPolyline(currentPathLine);
            // Store a data object with the polyline, used here to indicate an arbitrary type.
            mCurrentPathPolyline.setTag("A");
            mCurrentPathPolyline.setColor(Color.RED);
            mCurrentPathPolyline.setWidth(14);
            // Style the polyline.
            mCurrentPathPolyline.setStartCap(new RoundCap());
            mCurrentPathPolyline.setZIndex(20);   //Z index 20 is above z Index 10
            mCurrentPathPolyline.setClickable(true);

        } else {
            List<LatLng> lPoints = mCurrentPathPolyline.getPoints();
            // Appends only when the index is past the last vertex, which adds one point per step.
            // An equal or smaller index leaves the line as it is.
            if( m_iCurrentPointIndex > lPoints.size()-1 )
            {
                lPoints.add(pCurrentPoint.getMapPoint());
            }
            mCurrentPathPolyline.setPoints(lPoints);
        }
    }

    private void updateSessionTimer() {

        // m_lTimePlayed is in milliseconds: 3725000 gives 3725 s, shown as 01:02:05.
        int iPlayedSec = (int)( m_lTimePlayed / 1000);

        int iSessionSec = iPlayedSec % 60;
        int iSessionMin = ( iPlayedSec % 3600) / 60;
        int iSessionHour = iPlayedSec / 3600;

        int iTotalSessionSec = m_iSessionDuration % 60;
        int iTotalSessionMin = ( m_iSessionDuration % 3600) / 60;
        int iTotalSessionHour = m_iSessionDuration / 3600;

        System.out.println("GoogleMapsActivity::updateSessionTimer:::: " + String.format("%02d:%02d:%02d", iSessionHour, iSessionMin, iSessionSec ));

        if( mDurationTimerTxt != null)
        {
            mDurationTimerTxt.setText( String.format("%02d:%02d:%02d / %02d:%02d:%02d", iSessionHour, iSessionMin, iSessionSec, iTotalSessionHour, iTotalSessionMin, iTotalSessionSec ));
        }
    }

    /**
     * Each line is expected as timestamp@lat|lon|speed|dateTime|pitch|roll|power. A line is used
     * only when it splits into exactly two parts at @ and exactly seven fields after it.
     */
    private void parseSessionData() {

        System.out.println(" Google Maps! parseSessionData()");
        int iCurrentMaxSpeed =0;

        FileReader fileReader = null;

        File myDir = getApplicationContext().getFilesDir();
        File file = new File(myDir, "SessionData.txt");

        final String TIMESTAMP_DELIMITER = "@";
        // split takes a regular expression, and a bare | is alternation there, so it is escaped.
        final String COORD_DELIMITER = "\\|";   //point data delimiter

        try {
            fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String sLine = null;

            while ( (sLine = bufferedReader.readLine() ) != null) {
                System.out.println("Read from file: " + sLine);
                String[] tokens = sLine.split( TIMESTAMP_DELIMITER );

                if( tokens.length == 2) {
                    String sTimeStamp = tokens[0];
                    String[] tokensData = tokens[1].split(COORD_DELIMITER);
                    double lat = 0;
                    double lon = 0;
                    int speed = 0;
                    long dateTime = 0;

                    int iPitch = 0;
                    int iRoll = 0;
                    int iPower = 0;

                    if(tokensData.length == 7){
                        lat = Double.parseDouble(tokensData[0]);
                        lon = Double.parseDouble(tokensData[1]);
                        speed = Integer.parseInt(tokensData[2]);
                        dateTime = Long.parseLong(tokensData[3]);

                        iPitch = Integer.parseInt(tokensData[4]);
                        iRoll = Integer.parseInt(tokensData[5]);
                        iPower = Integer.parseInt(tokensData[6]);

                        System.out.println(">>>>>>>>>>>>>>>>>>> Java map point Lat: " + lat + ", Lon: " + lon + "   speed: " + speed + " date: " + dateTime + " Pitch: " + iPitch + " Roll: " + iRoll + " Power: " + iPower );

                        // The maximum is cumulative: speeds 10, 25, 18 store maxima 10, 25, 25, so
                        // each point shows the top speed reached so far.
                        if( speed > iCurrentMaxSpeed)
                        {
                            iCurrentMaxSpeed = speed;
                        }

                        SessionPoint pPoint = new SessionPoint( );
                        pPoint.setMapPoint(lon, lat);
                        pPoint.setSpeed(speed);
                        pPoint.setDateTime(dateTime);
                        pPoint.setPitch(iPitch);
                        pPoint.setRoll(iRoll);
                        pPoint.setMaxSessionSpeed(iCurrentMaxSpeed);
                        pPoint.setPower(iPower);

                        // Only points that parsed fully are included, which keeps the bounds
                        // matching the drawn route.
                        mBoundsBuilder.include(pPoint.getMapPoint());

                        m_lBoardPathData.add(pPoint);
                    }
                }
            }
            bufferedReader.close();

        } catch (IOException e) {
            System.out.println("Read file error: " + e.getMessage());
        }

        // The extras are byte arrays, turned into text with new String, which uses the platform
        // default charset, and then parsed as numbers.
        Bundle extras = getIntent().getExtras();
        if( extras.containsKey("beginPointLat") && extras.containsKey("beginPointLon" )) {
            double dLat= Double.parseDouble(new String(getIntent().getByteArrayExtra("beginPointLat")));
            double dLong = Double.parseDouble(new String(getIntent().getByteArrayExtra("beginPointLon")));

            m_llStartPoint = new LatLng( dLat, dLong);
        }

        if( extras.containsKey("duration")) {
            m_iSessionDuration =Integer.parseInt(new String(getIntent().getByteArrayExtra("duration")));
        }

        if( extras.containsKey("startTime")) {
            m_lSessionStartTime = Long.parseLong(new String(getIntent().getByteArrayExtra("startTime")));
        }

        System.out.println(" Google Maps! Session Duration: " + m_iSessionDuration + " Session start time: " + m_lSessionStartTime);
    }

    /**
     * Animates the marker linearly from its current position to toPosition over lDuration ms. The
     * end listener then draws the passed path and requests the next step.
     */
    public void moveAnimateMarker(final Marker marker, final LatLng toPosition, long lDuration) {

        if (marker != null) {
            // The start is read when the step begins, so the animation continues from wherever a
            // jump or the previous step left the marker.
            final LatLng startPosition = marker.getPosition();
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();

            mValueAnimator = ValueAnimator.ofFloat(0, 1);
            mValueAnimator.setDuration(lDuration);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame moves the marker only while the activity is alive and the seek
                    // bar is untouched. Otherwise it cancels the animator, which stops further
                    // frames.
                    if(!mStartDestroy && !mSeekbarTouched ) {
                        try {
                            float v = animation.getAnimatedFraction();
                            LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toPosition);
                            marker.setPosition(newPosition);
                        } catch (Exception ex) {
                            // marker update failures are ignored
                        }
                    } else {
                        if( mValueAnimator != null)
                            mValueAnimator.cancel();
                    }
                }
            });

            mValueAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // A cancel caused by a seek-bar drag also ends up here; returning keeps that
                    // drag from starting a new step.
                    if( mSeekbarTouched)
                        return;

                    if(!mStartDestroy) {
                        // The path is drawn before moveBoardPoint advances m_iCurrentPointIndex
                        // again, so the point drawn is the one just reached.
                        drawBoardPathPassed();
                        moveBoardPoint();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }
            });

            mValueAnimator.start();
        }
    }

    /**
     * Places marker, stats, timer and progress path at point iNextPoint; out-of-range indexes, and
     * any before the map is ready, are ignored. The progress polyline is trimmed when going
     * backward and extended when going forward.
     */
    public void jumpToPoint(int iNextPoint) {

        if( iNextPoint < 0 || iNextPoint >= m_lBoardPathData.size() || mMap == null)
        {
            return;
        }

        SessionPoint pNextPoint = m_lBoardPathData.get(iNextPoint);
        boolean bGoBackward = false;

        // mCurrentMarker is non-null here, since the mMap check above passes only after onMapReady
        // has created it.
        mCurrentMarker.setPosition(pNextPoint.getMapPoint());

        // Direction is judged against the current index, not the red line's length.
        if( iNextPoint < m_iCurrentPointIndex)
            bGoBackward = true;

        m_lTimePlayed = pNextPoint.getDateTime() - m_lSessionStartTime;

        UpdatePointUI( pNextPoint );
        updateSessionTimer();

        if( mCurrentPathPolyline == null) {
            PolylineOptions currentPathLine = new PolylineOptions();
            // A new progress line holds points 0 through iNextPoint, i.e. the path already passed.
            for (int i = 0; (i <= iNextPoint) && (i < m_lBoardPathData.size()); i++) {
                currentPathLine.add(m_lBoardPathData.get(i).getMapPoint());
            }

            mCurrentPathPolyline = mMap.addPolyline(currentPathLine);
            // Store a data object with the polyline, used here to indicate an arbitrary type.
            mCurrentPathPolyline.setTag("A");
            mCurrentPathPolyline.setColor(Color.RED);
            mCurrentPathPolyline.setWidth(14);
            // Style the polyline.
            mCurrentPathPolyline.setStartCap(new RoundCap());
            mCurrentPathPolyline.setZIndex(20);   //Z index 20 is above z Index 10
            mCurrentPathPolyline.setClickable(true);

        } else {

            List<LatLng> lPoints = mCurrentPathPolyline.getPoints();

            if( bGoBackward)
            {
                // Going backward keeps only the first iNextPoint+1 vertices; clearing the subList
                // removes the rest from lPoints itself.
                if( iNextPoint >= 0 && iNextPoint + 1 < lPoints.size()) {
                    List<LatLng> subList = lPoints.subList(iNextPoint + 1, lPoints.size());
                    subList.clear();
                }
            } else {
                // Fills any gap: with vertices 0 to 3 and a jump to 6, points 4, 5 and 6 are
                // appended. If the line is already long enough, nothing is added.
                for( int i = lPoints.size(); i <= iNextPoint; i++)
                {
                    lPoints.add(m_lBoardPathData.get(i).getMapPoint());
                }
            }
            mCurrentPathPolyline.setPoints(lPoints);
        }

        // Updated last, so the backward test above compares against the previous index.
        m_iCurrentPointIndex = iNextPoint;
    }
}
