package com.bramerel.map.mapxusmap.overlay.navi

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import kotlin.math.min

/**
 * A straight piece of the route tagged with its instruction. The start and end may be the same
 * point, which gives a zero-length segment.
 */
class BramerelLineSegment(
    /**
     * the start vertex of line segment
     */
    val latLngStart: LatLng,
    /**
     * the end vertex of line segment
     */
    val latLngEnd: LatLng,
    /**
     * the index of instruction which contains the current line segment.
     */
    val instructionIndex: Int
) {
    /**
     * Get coefficient relative to point, calculate the value of the vector project from latLngStart to latLngEnd with point,
     * and divide the project value with the square length of the edge to get this coefficient.
     * @param latLng LatLng point
     * @return Double factor of the point relative to the edge.
     */
    fun projectionFactorOfThePoint(latLng: LatLng): Double {
        // Endpoints return exactly 0 or 1, so no rounding error comes from the arithmetic below.
        return if (latLng == latLngStart) {
            0.0
        } else if (latLng == latLngEnd) {
            1.0
        } else {
            // Latitude and longitude are treated as plain x/y, so the factor is measured in
            // degrees. For example, with start (0,0), end (0,2) and point (1,1): dx=0, dy=2,
            // len=4, factor=(0+2)/4=0.5.
            val dx = latLngEnd.latitude - latLngStart.latitude
            val dy = latLngEnd.longitude - latLngStart.longitude
            val len = dx * dx + dy * dy
            // A zero-length segment returns 0 instead of dividing by zero.
            if (len <= 0) {
                0.0
            } else {
                ((latLng.latitude - latLngStart.latitude) * dx + (latLng.longitude
                        - latLngStart.longitude) * dy) / len
            }
        }
    }

    /**
     * Get the projection point on the edges of the point.
     * @param latLng LatLng point
     * @return projection LatLng point on the edge.
     */
    fun projectionOfThePoint(latLng: LatLng): LatLng {
        return if (latLng == latLngStart || latLng == latLngEnd) {
            latLng
        } else {
            // The factor is not clamped, so a value outside 0..1 gives a point on the line
            // extended past an endpoint.
            val r = projectionFactorOfThePoint(latLng)
            val lat = latLngStart.latitude + r * (latLngEnd.latitude - latLngStart.latitude)
            val lon = latLngStart.longitude + r * (latLngEnd.longitude - latLngStart.longitude)
            LatLng(lat, lon)
        }
    }

    /**
     * Return the distance from the point to the line
     * segment. The distance only includes the distance from the point to the edge,
     * the point's length to the start point, and the length to the end point.
     * Return the minimum of the three.
     * @param point LatLng point
     * @return Double distance from the point to the line segment.
     */
    fun closestPointToThePointIncludeStartEnd(point: LatLng): Double {
        // The perpendicular foot is only considered when it falls strictly inside the segment.
        // Otherwise the nearer endpoint wins.
        val r = projectionFactorOfThePoint(point)
        val distanceToStart = latLngStart.distanceTo(point)
        val distanceToEnd = latLngEnd.distanceTo(point)
        return if (r > 0 && r < 1) {
            val projection = projectionOfThePoint(point)
            val distanceToProjection = projection.distanceTo(point)
            min(distanceToStart, min(distanceToEnd, distanceToProjection))
        } else {
            min(distanceToStart, distanceToEnd)
        }
    }

    /**
     * Return the distance from the point to the line
     * segment. The distance only includes the distance from the point to the edge,
     * the point's length to the start point. Return the minimum of the two.
     * @param point LatLng point
     * @return Double distance from the point to the line segment.
     */
    fun closestPointToThePointIncludeStart(point: LatLng): Double {
        // The end vertex is never considered. Past the end, this returns the distance to the start
        // even when the end is nearer.
        val r = projectionFactorOfThePoint(point)
        val distanceToStart = latLngStart.distanceTo(point)
        return if (r > 0 && r < 1) {
            val projection = projectionOfThePoint(point)
            val distanceToProjection = projection.distanceTo(point)
            min(distanceToStart, distanceToProjection)
        } else {
            distanceToStart
        }
    }

    /**
     * Check the closest point of the projection of the start point to the end point, and return the closest point to this line segment.
     * @param point LatLng point
     * @return LatLng the closest point to this line segment.
     */
    fun projectionOfThePointTheStartTheEnd(point: LatLng): LatLng {
        val r = projectionFactorOfThePoint(point)
        // On equal distances the projection is preferred, then the end, then the start.
        var ret = latLngEnd
        val distanceToStart = latLngStart.distanceTo(point)
        val distanceToEnd = latLngEnd.distanceTo(point)
        if (r > 0 && r < 1) {
            val projection = projectionOfThePoint(point)
            val distanceToProjection = projection.distanceTo(point)
            val minDistance =
                min(distanceToStart, min(distanceToEnd, distanceToProjection))
            if (minDistance == distanceToProjection) {
                ret = projection
            } else if (minDistance == distanceToEnd) {
                ret = latLngEnd
            } else if (minDistance == distanceToStart) {
                ret = latLngStart
            } else {
                ret = projection
            }
        } else {
            val distance = min(distanceToStart, distanceToEnd)
            // A tie between the two endpoints returns the end.
            if (distance == distanceToEnd) {
                ret = latLngEnd
            } else if (distance == distanceToStart) {
                ret = latLngStart
            }
        }

        return ret
    }
}
