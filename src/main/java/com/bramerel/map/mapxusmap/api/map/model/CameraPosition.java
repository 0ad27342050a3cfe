/*
 * Holds one immutable camera state: target, zoom, tilt, bearing, and the floor and building ids.
 * Callers usually fill a nested Builder, either blank or seeded from an earlier position, chain
 * its setters and call build(). The Builder wraps bearing into [0, 360) and clamps tilt, while
 * zoom, target and the two ids are stored as given. The public constructor applies no such checks,
 * so values passed to it directly are kept unchanged.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.core.math.MathUtils;

public final class CameraPosition {
    @Keep
    public final LatLng target;
    @Keep
    public final double zoom;
    @Keep
    public final double tilt;
    @Keep
    public final double bearing;
    @Keep
    public final String floorId;
    @Keep
    public final String buildingId;

    @Keep
    public CameraPosition(LatLng target, double zoom, double tilt, double bearing, String floorId, String buildingId){
        this.target = target;
        this.bearing = bearing;
        this.tilt = tilt;
        this.zoom = zoom;
        this.floorId = floorId;
        this.buildingId = buildingId;
    }


    public static final class Builder {
        /**
         * Numeric fields start at -1, which lies outside what the bearing and tilt setters can
         * produce, and the ids start empty. A build() with no setters called therefore yields
         * those values and a null target.
         */
        private double bearing = -1.0D;
        private LatLng target = null;
        private double tilt = -1.0D;
        private double zoom = -1.0D;
        private String floorId = "";
        private String buildingId = "";

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            // A null previous position is ignored, so this behaves like the empty constructor.
            if(previous != null) {
                this.bearing = previous.bearing;
                this.target = previous.target;
                this.tilt = previous.tilt;
                this.zoom = previous.zoom;
                this.floorId = previous.floorId;
                this.buildingId = previous.buildingId;
            }

        }

        /**
         * Bearing is reduced by whole turns, so 725 becomes 5 after two subtractions and -90
         * becomes 270 after one addition.
         */
        public CameraPosition.Builder bearing(double bearing) {
            // Normalize into [0, 360)
            while(bearing >= 360.0D) {
                bearing -= 360.0D;
            }

            while(bearing < 0.0D) {
                bearing += 360.0D;
            }

            this.bearing = bearing;
            return this;
        }

        public CameraPosition.Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPosition.Builder tilt(@FloatRange(
                from = 0.0D,
                to = 60.0D
        ) double tilt) {
            // Out-of-range tilts are pulled to the nearest bound: 75 becomes 60 and -5 becomes 0.
            this.tilt = MathUtils.clamp(tilt, 0.0D, 60.0D);
            return this;
        }

        public CameraPosition.Builder zoom(@FloatRange(
                from = 0.0D,
                to = (double)25.5F
        ) double zoom) {
            // Unlike tilt, zoom is not clamped; the annotation only documents the expected range.
            this.zoom = zoom;
            return this;
        }

        public CameraPosition.Builder floorId(String floor) {
            this.floorId = floor;
            return this;
        }

        public CameraPosition.Builder buildingId(String buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(this.target, this.zoom, this.tilt, this.bearing, this.floorId, this.buildingId);
        }
    }
}
