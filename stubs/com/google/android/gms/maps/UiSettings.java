// Stand-in for Google Maps' UiSettings: the stand-in map shows no compass or location button.
package com.google.android.gms.maps;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
