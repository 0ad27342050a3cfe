/*
 * Stores a geographic point as latitude and longitude that cannot change, plus an altitude that
 * can. Most constructors pass through the wrap-around constructor, which moves longitude into
 * [-180, 180), clamps latitude to [-90, 90] and resets altitude to 0. Only the parcel constructor
 * and the wrapAround=false path keep raw values. Equality and hashing use all three coordinates,
 * while distanceTo ignores altitude.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.map.BramerelMapException;
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil;

public class LatLng implements Parcelable {

    private static final String TAG = "LatLng";

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public final double latitude;

    public final double longitude;

    /**
     * Altitude is the only mutable field. It is part of equals and hashCode, so changing it after
     * the point is stored in a hash-based collection changes its hash.
     */
    public double altitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    public LatLng(double latitude, double longitude, double altitude) {
        this(latitude, longitude, true);
        // Altitude is set after delegating because the delegate resets it to 0.
        this.altitude = altitude;
    }

    public LatLng(double latitude, double longitude, boolean wrapAround) {
        if (wrapAround) {
            if (-180.0D <= longitude && longitude < 180.0D) {
                this.longitude = longitude;
            } else {
                // Java's % keeps the sign of the dividend, so 360 is added before the second % to
                // keep the result non-negative. For example, 190 gives (10 % 360 + 360) % 360 -
                // 180 = -170, and -200 gives (-20 + 360) % 360 - 180 = 160.
                this.longitude = ((longitude - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
            }

            if (latitude < -90.0D || latitude > 90.0D) {
                try {
                    throw new BramerelMapException("Illegal coordinate value");
                } catch (BramerelMapException ignored) {
                }
            }

            // An out-of-range latitude does not fail construction; it is clamped here, so 95
            // becomes 90 and -100 becomes -90.
            this.latitude = Math.max(-90.0D, Math.min(90.0D, latitude));
        } else {
            // With wrapAround false, both values are stored exactly as given, with no range
            // handling.
            this.latitude = latitude;
            this.longitude = longitude;
        }
        this.altitude = 0;
    }

    public LatLng(LatLng src) {
        // The copy goes through the wrapping path again, so a source built with wrapAround false
        // comes out with normalized coordinates.
        this(src.latitude, src.longitude, src.altitude);
    }

    public LatLng(Parcel in) {
        // Reads lat, lon, alt in the same order writeToParcel writes them, and skips
        // normalization.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.altitude = in.readDouble();
    }

    public LatLng(Location location) {
        // The Location's altitude is not copied; it stays 0.
        this(location.getLatitude(),location.getLongitude());
    }

    @Override
    public int hashCode() {
        // Each double's bit pattern is folded to an int and combined with 31. This matches equals,
        // which compares through Double.compare: two NaNs count as equal, while 0.0 and -0.0
        // differ.
        long f = Double.doubleToLongBits(latitude);
        int result = (int) (f ^ (f >>> 32));
        f = Double.doubleToLongBits(longitude);
        result = result * 31 + (int) (f ^ (f >>> 32));
        f = Double.doubleToLongBits(altitude);
        result = result * 31 + (int) (f ^ (f >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            LatLng other = (LatLng) obj;
            return Double.compare(other.altitude, this.altitude) == 0 && Double.compare(other.latitude, this.latitude) == 0 && Double.compare(other.longitude, this.longitude) == 0;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "LatLng{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Distance to another point; zero when both coordinates are equal.
     */
    public double distanceTo(LatLng other){
        // Only latitude and longitude are compared, so points differing only in altitude return 0
        // without calling MeasureUtil.
        if(this.latitude != other.latitude || this.longitude != other.longitude){
            return MeasureUtil.distance(this, other);
        }
        return 0;
    }
}
