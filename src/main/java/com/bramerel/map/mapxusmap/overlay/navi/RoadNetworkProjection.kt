/*
 * Snaps an indoor position onto a navigation route and rejects the result when it lies too far
 * from the user. getProjectedResult calls getProjectionLatLon, which uses findNearestLineSegment
 * to pick the closest segment stored under the given key and projects the position onto it. If
 * that projection lands exactly on an endpoint of an instruction with sign 300, 301, 200, 201 or
 * 202, a second search runs over the segments of the next two instructions plus the current one.
 * Each result is wrapped by latLngToIndoorLocation into a new IndoorLocation stamped with the
 * current time.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import android.location.Location
import android.util.Log
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

object RoadNetworkProjection {

  /**
   * Returns null both when no projection exists and when the projection drifts too far, so callers
   * can tell the cases apart only from the log; for example, with maximumDrift 5.0 and a measured
   * distance of 7.2 the result is null.
   */
  @JvmStatic
  fun getProjectedResult(
      pathDto: NavigationPathDto,
      userPosition: IndoorLocation,
      key: String,
      maximumDrift: Double,
  ): IndoorLocation? {
    val projectedCoordinate: IndoorLocation? = getProjectionLatLon(pathDto, userPosition, key)
    if (projectedCoordinate != null) {
      val distance =
          projectedCoordinate.let {
            projectedCoordinate.distanceTo(userPosition)
          }

      if (distance > maximumDrift) {
        Log.i("getProjectedResult", "判断发生漂移了 distance: $distance , maximumDrift : $maximumDrift ")
        return null
      }
      return projectedCoordinate
    }
    Log.i("getProjectedResult", "找不到投影点")
    return projectedCoordinate
  }

  private fun getProjectionLatLon(
      pathDto: NavigationPathDto,
      indoorLocation: IndoorLocation,
      key: String,
  ): IndoorLocation? {
    // A null or empty list for this key skips all the work below and falls through to the final
    // null.
    val lineSegments: List<BramerelLineSegment>? = pathDto.getlineSegmentWithKey(key)
    if (!lineSegments.isNullOrEmpty()) {
      val latLng = LatLng(indoorLocation.latitude, indoorLocation.longitude)
      // Can still be null here if no segment reports a distance below Double.MAX_VALUE, in which
      // case the let block is skipped and null is returned.
      val nearestLineSegment: BramerelLineSegment? = findNearestLineSegment(lineSegments, latLng)
      Log.d(
          "getProjectionLatLon",
          "nearestLineSegment: LineSegment.instructionIndex = ${nearestLineSegment?.instructionIndex}" +
              ", LineSegment.latLngStart = ${nearestLineSegment?.latLngStart}" +
              ", LineSegment.latLngEnd = ${nearestLineSegment?.latLngEnd}")
      nearestLineSegment?.let {
        val projectionPoint = nearestLineSegment.projectionOfThePointTheStartTheEnd(latLng)
        Log.d("getProjectionLatLon", "获得第一次吸附点 projectionPoint = $projectionPoint")

        //  路线内 sign 为 300、301、200、201、202 的指令前后端点
        val points: MutableList<IndoorLatLng> = ArrayList()
        // Gathers the first and last indoor point of every instruction whose sign is in the set;
        // the three branches do the same work, and an empty indoorPoints list for one of these
        // signs makes first() throw NoSuchElementException.
        pathDto.pathDto.instructions.forEachIndexed { index, instructionDto ->
          Log.d(
              "getProjectionLatLon",
              "instructions：index = $index" +
                  ", sign = ${instructionDto.sign}" +
                  ", text = ${instructionDto.text}" +
                  ", indoorPoints = ${instructionDto.indoorPoints}")
          when (instructionDto.sign) {
            300 -> {
              val indoorPoints = instructionDto.indoorPoints
              val firstPoints = indoorPoints.first()
              val lastPoints = indoorPoints.last()
              points.add(firstPoints)
              points.add(lastPoints)
            }
            301,
            200,
            201 -> {
              val indoorPoints = instructionDto.indoorPoints
              val firstPoints = indoorPoints.first()
              val lastPoints = indoorPoints.last()
              points.add(firstPoints)
              points.add(lastPoints)
            }
            202 -> {
              val indoorPoints = instructionDto.indoorPoints
              val firstPoints = indoorPoints.first()
              val lastPoints = indoorPoints.last()
              points.add(firstPoints)
              points.add(lastPoints)
            }
          }
        }
        Log.d("getProjectionLatLon", "获取路线内所有 sign = 300 指令前后端点：")
        points.forEachIndexed { index, indoorLatLng ->
          Log.d("getProjectionLatLon", "points: index = $index" + ", indoorLatLng = $indoorLatLng")
        }


        // 是否需要第2次吸附点计算
        var isNeedSecondCompare = false
        // Uses exact equality of doubles, so the second pass runs only when the projection
        // coincides exactly with one of the collected endpoints, not when it is merely very close.
        for ((index, indoorLatLng: IndoorLatLng) in points.withIndex()) {
          if (projectionPoint.latitude == indoorLatLng.lat && projectionPoint.longitude == indoorLatLng.lon
          ) {
            isNeedSecondCompare = true
            Log.d(
                "getProjectionLatLon",
                "isNeedSecondCompare = $isNeedSecondCompare" +
                    ", index = $index" + ", indoorLatLng = $indoorLatLng")
            break
          }
        }

        Log.d(
            "getProjectionLatLon",
            "isNeedSecondCompare = $isNeedSecondCompare" + ", projectionPoint = $projectionPoint")

        if (!isNeedSecondCompare) {
          Log.d("getProjectionLatLon", "返回第一次吸附点 projectionPoint = $projectionPoint")
          return latLngToIndoorLocation(projectionPoint, indoorLocation.building,
              indoorLocation.floorInfo)
        } else {
          //  获取 当前所在线段的 instructionIndex
          val projectionPointInstructionIndex = nearestLineSegment.instructionIndex
          Log.d("getProjectionLatLon", "projectionPointInstructionIndex = $projectionPointInstructionIndex")
          // Example: current instructionIndex 4 with 6 instructions gives 5 and 6; only index 5
          // passes the size check, so the candidates are instruction 5's segments plus the current
          // segment.
          val nextOneInstructionIndex: Int = projectionPointInstructionIndex + 1
          val nextTwoInstructionIndex: Int = projectionPointInstructionIndex + 2
          Log.d(
              "getProjectionLatLon",
              "nextOneInstructionIndex = $nextOneInstructionIndex" +
                  ", nextTwoInstructionIndex = $nextTwoInstructionIndex")
          val secondCompareLineSegmentList: MutableList<BramerelLineSegment> = ArrayList()
          if (pathDto.pathDto.instructions.size > nextOneInstructionIndex) {
            val nextOneInstructionLineSegment =
                pathDto.getLineSegmentWithInstructionIndex(nextOneInstructionIndex)
            secondCompareLineSegmentList.addAll(nextOneInstructionLineSegment)
          }
          if (pathDto.pathDto.instructions.size > nextTwoInstructionIndex) {
            val nextTwoInstructionLineSegment =
                pathDto.getLineSegmentWithInstructionIndex(nextTwoInstructionIndex)
            secondCompareLineSegmentList.addAll(nextTwoInstructionLineSegment)
          }
          //  加入当前所在的线段
          secondCompareLineSegmentList.add(nearestLineSegment)
          secondCompareLineSegmentList.forEachIndexed { index, lineSegment ->
            Log.d(
                "getProjectionLatLon",
                "secondCompareLineSegmentList: index = $index" +
                    ", LineSegment.instructionIndex = ${lineSegment.instructionIndex}" +
                    ", LineSegment.latLngStart = ${lineSegment.latLngStart}" +
                    ", LineSegment.latLngEnd = ${lineSegment.latLngEnd}")
          }
          val secondCompareLineSegment: BramerelLineSegment? =
              findNearestLineSegment(secondCompareLineSegmentList, latLng)

          Log.d("getProjectionLatLon",
              "secondCompareLineSegment: LineSegment.instructionIndex = ${secondCompareLineSegment?.instructionIndex}" +
                  ", LineSegment.latLngStart = ${secondCompareLineSegment?.latLngStart}" +
                  ", LineSegment.latLngEnd = ${secondCompareLineSegment?.latLngEnd}")
          secondCompareLineSegment?.also {
            val secondCompareProjectionPoint: LatLng =
                secondCompareLineSegment.projectionOfThePointTheStartTheEnd(latLng)
            Log.d(
                "getProjectionLatLon",
                "获得并返回第二次吸附点 secondCompareProjectionPoint = $secondCompareProjectionPoint")
            val secondCompareLineSegmentInstructionIndex = secondCompareLineSegment.instructionIndex
            // The instruction index taken from the segment is used directly as a list index, so it
            // must be in range for the instructions list.
            val secondCompareLineSegmentInstruction = pathDto.pathDto.instructions[secondCompareLineSegmentInstructionIndex]
            // The building comes from the winning segment's instruction, while the floor is still
            // the user's own floorInfo.
            return latLngToIndoorLocation(secondCompareProjectionPoint, secondCompareLineSegmentInstruction.buildingId, indoorLocation.floorInfo)
          }

          // Reached only when the second search yields null; since the candidate list always holds
          // the current segment, that happens only if no candidate's distance is below
          // Double.MAX_VALUE.
          Log.d("getProjectionLatLon", "返回第一次吸附点 projectionPoint = $projectionPoint")
          return latLngToIndoorLocation(projectionPoint, indoorLocation.building, indoorLocation.floorInfo)
        }
      }
    }
    return null
  }

  /**
   * Builds a fresh Location with a fixed provider name, copying only latitude and longitude and
   * setting the time to now; the other Location fields keep their defaults.
   */
  private fun latLngToIndoorLocation(latLng: LatLng, building: String?, floor: FloorInfo?): IndoorLocation {
    val location = Location("BramerelPositioning")
    location.latitude = latLng.latitude
    location.longitude = latLng.longitude
    location.time = System.currentTimeMillis()
    return IndoorLocation(building, floor, location)
  }

  /**
   * Linear scan keeping the segment with the smallest value from
   * closestPointToThePointIncludeStartEnd, and an empty list returns null. Because the comparison
   * is strict, the first of equal minimums is kept: values 3.0, 1.5, 1.5 select the second
   * segment.
   */
  @JvmStatic
  fun findNearestLineSegment(lineSegments: List<BramerelLineSegment>,
      latLng: LatLng): BramerelLineSegment? {
    var nearestLineSegment: BramerelLineSegment? = null
    var minDistance = Double.MAX_VALUE
    lineSegments.forEachIndexed { index, lineSegment ->
      val dis = lineSegment.closestPointToThePointIncludeStartEnd(latLng)
      if (dis < minDistance) {
        minDistance = dis
        nearestLineSegment = lineSegment
      }
    }
    return nearestLineSegment
  }

}
