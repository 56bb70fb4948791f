// Stand-in for Google Maps' RoundCap, the round line end of a polyline.
package com.google.android.gms.maps.model;

public final class RoundCap {
}
