/*
 * Trims an active navigation route so that it starts where the user is, then republishes it. Each
 * cut looks up the road segments for the user's floor in navigationPathDto and picks the nearest
 * one. It finds that segment in the original path's points and builds a new PathDto from there to
 * the end, with shifted instruction intervals and recomputed totals. fillIndoorPoints then derives
 * per-instruction and route-level indoor points, and updateSource hands the result to the
 * registered listener and rewrites the two route GeoJSON sources. Because every cut starts from
 * originalPath, successive cuts never compound.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import android.util.Log
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.LineString
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.route.PainterPathDto
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

class RouteShortener(
        private val navigationPathDto: NavigationPathDto,
        private val originalPath: PathDto,
        indoorPoints: List<IndoorLatLng>
) {

    /**
     * Route coordinates are stored as [longitude, latitude] pairs, so index 1 becomes latitude;
     * they are computed once so that every cut is measured against the full original route.
     */
    private val originalPoints = originalPath.points.coordinates.map { point -> LatLng(point[1], point[0]) }

    /**
     * 在原始路线中用点投影（道路网络）找最近线段后截断路线
     */
    fun cutFromTheLocationProjection(indoorLocation: IndoorLocation, mapboxMap: MapboxMap?) {
        // Segments are grouped per floor, so only segments on the user's current floor are
        // candidates.
        val key = NavigationPathDto.generateKeyUsingFloorId(indoorLocation.floor?.id)
        val projectionCoordinate = LatLng(indoorLocation.latitude, indoorLocation.longitude)
        val indoorPoints = originalPoints
        //从navigationPathDto中找到对应楼层的线段
        val lineSegments = navigationPathDto.getlineSegmentWithKey(key)
        // With no segments for this floor there is nothing to match, and the route on the map
        // stays as it was.
        if (lineSegments.isNullOrEmpty()) {
            Log.d("RouteShortener", "lineSegments not find $key")
            return
        }
        // A null result also leaves the route unchanged.
        val nearestLineSegment = RoadNetworkProjection.findNearestLineSegment(
                lineSegments,
                projectionCoordinate
        ) ?: return
        // instructionIndex ties the chosen segment back to its instruction in originalPath.
        val index = nearestLineSegment.instructionIndex
        val instructions = originalPath.instructions
        val currentInstruction = instructions[index]

        // Ends as the position in originalPoints where the nearest segment begins; if the scan
        // finds no match it ends equal to the list size, which the checks further down treat as a
        // reason to stop.
        var indoorPointsIndex = 0
        //是否点在原点上
        val samePointLineSegment = nearestLineSegment.latLngStart == nearestLineSegment.latLngEnd
        // A zero-length segment is matched by its single point; a real segment needs two
        // consecutive points, start then end, so a start point with a different next point is
        // passed over.
        if (samePointLineSegment) {
            for (indoorPoint in indoorPoints) {
                val fpp = LatLng(indoorPoint.latitude, indoorPoint.longitude)
                if (fpp == nearestLineSegment.latLngStart
                        && fpp == nearestLineSegment.latLngEnd) {
                    break
                }
                indoorPointsIndex++
            }
        } else {
            for (indoorPoint in indoorPoints) {
                val fpp = LatLng(indoorPoint.latitude, indoorPoint.longitude)
                if (fpp == nearestLineSegment.latLngStart) {
                    val spp = indoorPoints[indoorPointsIndex + 1]
                    val spp2LatLng = LatLng(spp.latitude, spp.longitude)
                    if (spp2LatLng == nearestLineSegment.latLngEnd) {
                        break
                    }
                }
                indoorPointsIndex++
            }
        }

        if (samePointLineSegment) {
            // An index equal to the size means the point was not found.
            if (indoorPointsIndex>indoorPoints.size-1){
                return
            }
            // The matched point itself becomes the first coordinate, so original index k becomes k
            // - indoorPointsIndex; a match at 3 turns an interval (5, 8) into (2, 5).
            val residueCoordinates = indoorPoints.subList(indoorPointsIndex, indoorPoints.size)
            Log.i("TAG", "cutFromTheLocationProjection: $indoorPointsIndex , ${indoorPoints.size} ," +
                    " $indoorPoints , $residueCoordinates")
            val newCoordinates = residueCoordinates.toMutableList()
            val newCoordinatesArray = Array(newCoordinates.size) { DoubleArray(2) }
            for (i in newCoordinates.indices) {
                newCoordinatesArray[i][0] = newCoordinates[i].longitude
                newCoordinatesArray[i][1] = newCoordinates[i].latitude
            }
            val newGeometry = LineString().apply {
                coordinates = newCoordinatesArray
                type = originalPath.points.type
            }
            // Unlike the segment branch below, the current instruction is copied unchanged here
            // except for its shifted interval, keeping its original distance and time.
            val newInstructions = mutableListOf<InstructionDto>().apply {
                for (i in index until instructions.size) {
                    val indexInstruction = instructions[i]
                    val o1 = indexInstruction.interval!![0]
                    val o2 = indexInstruction.interval!![1]
                    val tmpInstruction = InstructionDto().apply {
                        buildingId = indexInstruction.buildingId
                        floorId = indexInstruction.floorId
                        streetName = indexInstruction.streetName
                        distance = indexInstruction.distance
                        heading = indexInstruction.heading
                        sign = indexInstruction.sign
                        text = indexInstruction.text
                        time = indexInstruction.time
                        type = indexInstruction.type
                        venueId = indexInstruction.venueId
                        ordinal = indexInstruction.ordinal
                        interval = arrayOf(o1!! - indoorPointsIndex, o2!! - indoorPointsIndex)
                    }
                    add(tmpInstruction)
                }
            }
            //生成新路线
            val newPath = PathDto().apply {
                bbox = originalPath.bbox
                instructions = newInstructions
                points = newGeometry
            }
            // Route totals are rebuilt as the sum over the kept instructions.
            var tim = 0L
            var dis = 0.0
            newInstructions.forEach {
                tim += it.time!!
                dis += it.distance!!
            }
            newPath.distance = dis
            newPath.time = tim
            // Indoor points must be filled before updateSource, which reads the first and last of
            // them as the start and end handed to the painter.
            fillIndoorPoints(newPath, originalPath)
            updateSource(newPath, mapboxMap)
            return
        }

        // A segment match needs a following point, so any index past size - 2, including the
        // not-found value equal to size, aborts the cut.
        if (indoorPointsIndex>indoorPoints.size-2){
            return
        }
        Log.i("TAG", "cutFromTheLocationProjection: $indoorPointsIndex , $indoorPoints")
        // Drops everything up to and including the segment start and puts the user's location in
        // its place. With 10 points and a segment from point 3 to 4, sublist 4..9 plus the
        // location gives 7 coordinates, and original index k maps to k - 3.
        val residueCoordinates = indoorPoints.subList(indoorPointsIndex + 1, indoorPoints.size)
        val startPoint = LatLng(projectionCoordinate.latitude, projectionCoordinate.longitude)
        val newCoordinates = residueCoordinates.toMutableList()
        newCoordinates.add(0, startPoint)
        val newCoordinatesArray = Array(newCoordinates.size) { DoubleArray(2) }
        for (i in newCoordinates.indices) {
            newCoordinatesArray[i][0] = newCoordinates[i].longitude
            newCoordinatesArray[i][1] = newCoordinates[i].latitude
        }
        val newGeometry = LineString().apply {
            coordinates = newCoordinatesArray
            type = originalPath.points.type
        }
        //更新指令，生成新指令
        val newInstructions = mutableListOf<InstructionDto>().apply {
            //创建修改后的当前指令副本
            val newCurrentInstruction = InstructionDto().apply {
                buildingId = currentInstruction.buildingId
                floorId = currentInstruction.floorId
                streetName = currentInstruction.streetName
                heading = currentInstruction.heading
                sign = currentInstruction.sign
                text = currentInstruction.text
                type = currentInstruction.type
                venueId = currentInstruction.venueId
                ordinal = currentInstruction.ordinal

                //对于instruction来说，它的起始点总是为0
                //(0,originIndex)=>(0, originIndex-indoorPointsIndex)
                val endCoordinateIndex = currentInstruction.interval!![1]!!
                interval = arrayOf(0, endCoordinateIndex - indoorPointsIndex)

                //重新创建新的距离，距离是指的往前走到第二个指令距离，所以表示的是路的长度，那就是重新累加起来
                val oldDistance = currentInstruction.distance
                // Sums the new legs from the location to the instruction's end point; with the end
                // at 3 that is location to p4, p4 to p5 and p5 to p6.
                var newDistance = 0.0
                (0 until endCoordinateIndex - indoorPointsIndex).forEach { index ->
                    val fpp = newCoordinates[index]
                    val spp = newCoordinates[index + 1]
                    newDistance += MeasureUtil.distance(fpp, spp)
                }
                distance = newDistance
                // Keeps the old speed, distance over time, and applies it to the new distance: 20
                // m over 10 s is 2 m/s, so 8 m gives 4 s. A time of 0 is kept as 0 and is not used
                // as a divisor.
                time = if (currentInstruction.time == 0L) {
                    currentInstruction.time
                } else {
                    //用点到下个点时间的路程/距离乘以路程等于当前时间
                    (newDistance / (oldDistance!! / currentInstruction.time!!)).toLong()
                }
            }
            add(newCurrentInstruction)

            //截断线还没到最后一条指令
            if (index != instructions.size - 1) {
                //把接下来剩余的一堆都插入到新指令中
                for (i in index + 1 until instructions.size) {
                    // Later instructions keep their distance and time and only shift their
                    // interval by the same offset as the coordinates, so (6, 9) becomes (3, 6).
                    val indexInstruction = instructions[i]
                    val o1 = indexInstruction.interval!![0]
                    val o2 = indexInstruction.interval!![1]
                    val tmpInstruction = InstructionDto().apply {
                        buildingId = indexInstruction.buildingId
                        floorId = indexInstruction.floorId
                        streetName = indexInstruction.streetName
                        distance = indexInstruction.distance
                        heading = indexInstruction.heading
                        sign = indexInstruction.sign
                        text = indexInstruction.text
                        time = indexInstruction.time
                        type = indexInstruction.type
                        venueId = indexInstruction.venueId
                        ordinal = indexInstruction.ordinal
                        interval = arrayOf(o1!! - indoorPointsIndex, o2!! - indoorPointsIndex)
                    }
                    add(tmpInstruction)
                }
            }
        }
        //生成新路线
        val newPath = PathDto().apply {
            bbox = originalPath.bbox
            instructions = newInstructions
            points = newGeometry
        }
        // The totals add the rebuilt current instruction to the copied ones, so the path's
        // distance and time drop by the part of the route that was cut off.
        var tim = 0L
        var dis = 0.0
        newInstructions.forEach {
            tim += it.time!!
            dis += it.distance!!
        }
        newPath.distance = dis
        newPath.time = tim
        // As in the zero-length branch, the points are filled first and the path is published
        // after.
        fillIndoorPoints(newPath, originalPath)
        updateSource(newPath, mapboxMap)
    }

    /**
     * Derives indoor points from the new coordinates and intervals. Each instruction gets one
     * IndoorLatLng per interval index, tagged with that instruction's floor and building. The path
     * gets the original start, each instruction's first point and then the original end, so it
     * always holds at least two points. Coordinates are [longitude, latitude], which is why the
     * order is swapped.
     */
    private fun fillIndoorPoints(pathDto: PathDto, originalPath: PathDto) {
        val pathCoordinates = pathDto.points.coordinates
        val instructionDtoList = pathDto.instructions
        val pathIndoorPoints = mutableListOf<IndoorLatLng>()
        //添加起点
        val firstIndoorPoint = originalPath.indoorPoints.first()
        pathIndoorPoints.add(IndoorLatLng(firstIndoorPoint.floorId, firstIndoorPoint.buildingId, firstIndoorPoint.lat, firstIndoorPoint.lon))
        for (instructionDto in instructionDtoList) {
            val buildingId = instructionDto.buildingId
            val floorId = instructionDto.floorId
            val indoorPoints = mutableListOf<IndoorLatLng>()
            // Every interval index must lie within the new coordinate array, or this lookup
            // throws.
            for (index in instructionDto.interval!!) {
                val instructionPointCoordinate = pathCoordinates[index!!]
                val indoorLatLng = IndoorLatLng(floorId, buildingId,
                        instructionPointCoordinate[1],
                        instructionPointCoordinate[0])
                indoorPoints.add(indoorLatLng)
            }
            instructionDto.indoorPoints = indoorPoints
            val index = instructionDto.interval!![0]
            val instructionPointCoordinate = pathCoordinates[index!!]
            //将每个指令的第一个点（实际上就是全局路径的indoorPoint
            pathIndoorPoints.add(IndoorLatLng(floorId, buildingId,
                    instructionPointCoordinate[1],
                    instructionPointCoordinate[0]))
        }
        //添加终点（原终点
        val lastIndoorPoint = originalPath.indoorPoints[originalPath.indoorPoints.size - 1]
        pathIndoorPoints.add(IndoorLatLng(lastIndoorPoint.floorId, lastIndoorPoint.buildingId, lastIndoorPoint.lat, lastIndoorPoint.lon))

        pathDto.indoorPoints = pathIndoorPoints
    }

    private fun updateSource(pathDto: PathDto, mapboxMap: MapboxMap?) {
        // The listener hears about the new path before the map is redrawn, and also when mapboxMap
        // is null or has no style.
        onPathChangeListener?.onPathChange(pathDto)

        val points = pathDto.indoorPoints
        // fillIndoorPoints always supplies at least two points, so both ends exist.
        val startP = points[0]
        val endP = points[points.size - 1]
        // The first list of the returned pair feeds the route line source and the second feeds the
        // connector source.
        val features = FeatureUtils.createFeatureByPainterPathDto(
                PainterPathDto(pathDto, startP, endP)
        )

        // A missing style or a missing source is skipped, which leaves the previous geometry on
        // the map.
        mapboxMap?.getStyle()?.run {
            val lineSource = getSourceAs<GeoJsonSource>("maphive-route-line-source")
            val connectSource = getSourceAs<GeoJsonSource>("maphive-route-connector-source")
            lineSource?.setGeoJson(FeatureCollection.fromFeatures(features.first))
            connectSource?.setGeoJson(FeatureCollection.fromFeatures(features.second))
        }
    }

    interface OnPathChangeListener {
        public fun onPathChange(pathDto: PathDto?)
    }

    /**
     * Only one listener is held; setting a new one replaces the old one, and null removes it.
     */
    private var onPathChangeListener: OnPathChangeListener? = null

    fun setOnPathChangeListener(onPathChangeListener: OnPathChangeListener?) {
        this.onPathChangeListener = onPathChangeListener
    }


}
