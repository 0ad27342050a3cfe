package com.bramerel.map.mapxusmap.api.services.model

/**
 *  场馆内的地点分类检索的请求参数对象。
 *  可包括场馆、楼栋和楼层。
 */
class CategoryInSiteSearchOption {

    /**
     * All four ids start as null and each setter changes only its own field, so any id never set
     * stays null.
     */
    var venueId: String? = null
    var buildingId: String? = null
    var floorId: String? = null
    var sharedFloorId: String? = null

    /**
     * 选择场馆
     *
     * @param venueId 场馆唯一标识
     * @return 带有venue的请求参数对象
     */
    fun venueId(venueId: String) = apply {
        // apply returns this same option, so the setters can be chained, e.g.
        // venueId(v).floorId(f).
        this.venueId = venueId
    }


    /**
     * 选择楼栋
     *
     * @param buildingId 楼栋唯一标识
     * @return 带有building的请求参数对象
     */
    fun buildingId(buildingId: String) = apply {
        this.buildingId = buildingId
    }


    /**
     * 选择楼层
     *
     * @param floorId 楼层唯一标识
     * @return 带有 floorId 的请求参数对象
     */
    fun floorId(floorId: String) = apply {
        this.floorId = floorId
    }


    /**
     * 选择共享楼层
     *
     * @param sharedFloorId 共享楼层唯一标识
     * @return 带有 sharedFloorId 的请求参数对象
     */
    fun sharedFloorId(sharedFloorId: String) = apply {
        this.sharedFloorId = sharedFloorId
    }

}
