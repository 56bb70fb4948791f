/*
 * Holds one recorded sample of a session: a map position plus speed, session top speed, time,
 * pitch, roll and power. Each value is set one by one and read back through its getter, and
 * getMapPoint builds a fresh LatLng from the two stored doubles on each call.
 */
package com.obverix;

import com.google.android.gms.maps.model.LatLng;

/**
 * One recorded point of a session, as read from SessionData.txt.
 */
public class SessionPoint {

    /**
     * Every field starts at zero, so a point whose setter was never called reads as 0, or as the
     * 0,0 position.
     */
    private double m_dLat = 0;
    private double m_dLon = 0;
    private int m_iSpeed = 0;
    private int m_iMaxSessionSpeed = 0;
    private long m_lDateTime = 0;   // epoch ms
    private int m_iPitch = 0;
    private int m_iRoll = 0;
    private int m_iPower = 0;       // Wh

    // Longitude comes first, as parseSessionData passes it.
    public void setMapPoint(double lon, double lat) {
        m_dLon = lon;
        m_dLat = lat;
    }

    public LatLng getMapPoint() {
        return new LatLng(m_dLat, m_dLon);
    }

    public int getSpeed() {
        return m_iSpeed;
    }

    public void setSpeed(int iSpeed) {
        m_iSpeed = iSpeed;
    }

    public int getMaxSessionSpeed() {
        return m_iMaxSessionSpeed;
    }

    public void setMaxSessionSpeed(int iMaxSessionSpeed) {
        m_iMaxSessionSpeed = iMaxSessionSpeed;
    }

    public long getDateTime() {
        return m_lDateTime;
    }

    public void setDateTime(long lDateTime) {
        m_lDateTime = lDateTime;
    }

    public int getPitch() {
        return m_iPitch;
    }

    public void setPitch(int iPitch) {
        m_iPitch = iPitch;
    }

    public int getRoll() {
        return m_iRoll;
    }

    public void setRoll(int iRoll) {
        m_iRoll = iRoll;
    }

    public int getPower() {
        return m_iPower;
    }

    public void setPower(int iPower) {
        m_iPower = iPower;
    }
}
