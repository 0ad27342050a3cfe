package com.bramerel.map.mapxusmap.api.map

/**
 * 切换楼层的范围
 *
 */
enum class SwitchFloorScope {
    /**
     * 切换楼层只能在对应venue下进行切换
     */
    VENUE,
    /**
     * 切换楼层范围可以跨越多个venue
     */
    GLOBAL
}
