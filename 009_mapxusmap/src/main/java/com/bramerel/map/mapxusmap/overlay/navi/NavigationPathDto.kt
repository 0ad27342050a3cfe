package com.bramerel.map.mapxusmap.overlay.navi

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.model.BramerelLineSegment
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils

/**
 * Breaking of PathDTO into BramerelLineSegment based on the floorID.
 * These BramerelLineSegment will be displayed on different floor plans.
 */
class NavigationPathDto(pathDto: PathDto) {
    /**
     * The PathDTO that was used to construct the object.
     */
    val pathDto: PathDto

    /**
     * The end point of the route.
     */
    val endPoint: LatLng

    /**
     * A map where the key is the floorId, and the value is a list of BramerelLineSegment.
     */
    private val lineSegmentMaps: MutableMap<String, List<BramerelLineSegment>> =
        LinkedHashMap()

    /**
     * Returns a list of BramerelLineSegment for the given key.
     * @param key is the key generated from the floor id.
     */
    fun getlineSegmentWithKey(key: String): List<BramerelLineSegment>? {
        return lineSegmentMaps[key]
    }

    /**
     * Get the line segment of instruction on every floor plan.
     * @param instructionIndex index of instruction.
     * @return return all the line segments of the given instruction in every floor plan.
     */
    fun getLineSegmentWithInstructionIndex(instructionIndex: Int): List<BramerelLineSegment> {
        val ret: MutableList<BramerelLineSegment> =
            ArrayList()
        for((_, value) in lineSegmentMaps) {
            for (item in value) {
                if (item.instructionIndex == instructionIndex) {
                    ret.add(item)
                }
            }
        }
        return ret
    }

    /**
     * Coordinates are [longitude, latitude] pairs, hence index 1 for latitude. last() throws if
     * the path has no points.
     */
    init {
        this.pathDto = pathDto
        val pathList = pathDto.instructions
        val coordinates = pathDto.points.coordinates
        val last = coordinates.last()
        endPoint = LatLng(last[1], last[0])

        // Each instruction's segments are filed under its own floor key. A neighbouring
        // instruction with sign -100 or 100 is also filed under this key. For example, if
        // instruction 2 is on floor A and instruction 3 (sign 100) is on floor B, instruction 3's
        // segments appear under both A and B.
        for (i in pathList.indices) {
            val instructionDto = pathList[i]
            val key = generateKeyUsingFloorId(instructionDto.floorId)
            var list1: List<BramerelLineSegment> = ArrayList()
            if (i - 1 >= 0 && i - 1 < pathList.size) {
                val instruction = pathList[i - 1]
                if (instruction.sign != null && instruction.sign!! == -100) {
                    list1 = breakUpLineSegmentWithInstruction(instruction, i - 1, coordinates)
                } else if (instruction.sign != null && instruction.sign!! == 100) {
                    list1 = breakUpLineSegmentWithInstruction(instruction, i - 1, coordinates)
                }
            }
            val list2 = breakUpLineSegmentWithInstruction(instructionDto, i, coordinates)
            var list3: List<BramerelLineSegment> = ArrayList()
            if (i + 1 < pathList.size) {
                val instruction = pathList[i + 1]
                if (instruction.sign != null && instruction.sign!! == -100) {
                    list3 = breakUpLineSegmentWithInstruction(instruction, i + 1, coordinates)
                } else if (instruction.sign != null && instruction.sign!! == 100) {
                    list3 = breakUpLineSegmentWithInstruction(instruction, i + 1, coordinates)
                }
            }
            // Instructions sharing a floor key are appended in path order. The LinkedHashMap keeps
            // floors in the order they first occur.
            val list: MutableList<BramerelLineSegment> =
                if (lineSegmentMaps[key] != null) lineSegmentMaps[key]!!.toMutableList() else ArrayList()
            list.addAll(list1)
            list.addAll(list2)
            list.addAll(list3)
            lineSegmentMaps[key] = list // will replace the already exist key
        }
    }

    /**
     * Generate Line Segment of instruction with coordinates list
     * @param instructionDto The instruction of the path.
     * @param index The index of the instruction in all instructions.
     * @param coordinates The coordinates of the path.
     * @return A list of BramerelLineSegment with in each instruction.
     *
     */
    private fun breakUpLineSegmentWithInstruction(
        instructionDto: InstructionDto,
        index: Int,
        coordinates: Array<DoubleArray>
    ): List<BramerelLineSegment> {
        // With no coordinates, no segments are produced.
        if (coordinates.isEmpty()) {
            return emptyList()
        }
        val list = FeatureUtils.getCurrentInstructionCoordinates(instructionDto, coordinates)
        // A one-point instruction still gets a zero-length segment, so it keeps an entry for its
        // index.
        if (list.size == 1) {
            // Only contain the start point.
            val latLng = LatLng(list.first()[1], list.first()[0])
            return listOf(BramerelLineSegment(latLng, latLng, index))
        }
        // n coordinates give n-1 segments joining consecutive points; for example, 3 points give 2
        // segments. The filter drops only the last point, so the indices seen by mapIndexed match
        // the original list.
        return list
            .filterIndexed { listIndex, doubles -> listIndex + 1 < list.size }
            .mapIndexed { listIndex, doubles ->
                val startLatLng = LatLng(doubles[1], doubles[0])
                val endLatLon = list[listIndex + 1]
                val endLatLng = LatLng(endLatLon[1], endLatLon[0])
                BramerelLineSegment(startLatLng, endLatLng, index)
            }
    }

    companion object {
        /**
         * All the BramerelLineSegment are classified by FloorID. The FloorID of the outdoor area is null,
         * so when truncating the line on the floor plan, it is necessary to check whether the FloorID is null.
         * If it is empty, don't forget to set the key to the OUTDOOR_KEY field.
         *
         * @param floorId the FloorID of on the floor.
         * @return If the floorId is not null or blank, use the floor ID as key; otherwise use OUTDOOR_KEY as key.
         */
        @JvmStatic
        fun generateKeyUsingFloorId(floorId: String?): String {
            // Null, empty and whitespace-only floor ids all share OUTDOOR_KEY.
            return floorId?.takeIf { it.isNotBlank() } ?: WalkRouteOverlayConstants.OUTDOOR_KEY
        }
    }
}
