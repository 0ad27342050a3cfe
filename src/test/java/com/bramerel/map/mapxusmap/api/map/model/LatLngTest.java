/*
 * Checks LatLng from the map model: the distance between two points, how the constructor wraps
 * longitude and clamps latitude, and that a Parcel round trip keeps altitude.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatLngTest {

    @Test
    public void distanceIsHaversineOnTheSdkSphere() {
        LatLng a = new LatLng(22.0, 114.0);
        assertEquals(111230, a.distanceTo(new LatLng(23.0, 114.0)), 5);
        assertEquals(0, a.distanceTo(new LatLng(22.0, 114.0)), 1e-9);
    }

    @Test
    public void coordinatesAreWrappedAndClamped() {
        assertEquals(-170.0, new LatLng(0, 190).longitude, 1e-9);
        // 180 itself becomes -180, while passing false as the third argument leaves 190 unwrapped.
        assertEquals(-180.0, new LatLng(0, 180).longitude, 1e-9);
        assertEquals(90.0, new LatLng(95, 0).latitude, 1e-9);
        assertEquals(190.0, new LatLng(95, 190, false).longitude, 1e-9);
    }

    @Test
    public void parcelKeepsAltitude() {
        Parcel parcel = Parcel.obtain();
        new LatLng(22.3, 114.1, 12.5).writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel starts reading at the first written value.
        parcel.setDataPosition(0);
        LatLng copy = LatLng.CREATOR.createFromParcel(parcel);
        assertEquals(new LatLng(22.3, 114.1, 12.5), copy);
        assertEquals(12.5, copy.altitude, 1e-9);
    }
}
