package com.bramerel.map.mapxusmap.api.map.model

import com.bramerel.map.mapxusmap.api.services.model.floor.Floor

/**
 * 地图场景描述。
 *
 * 描述地图所处的场景。目前包括的场景有室外场景和室内场景。如果 venue == null，则为室外场景。
 * 如果 indoorBuilding == null 同时 venue != null，则为venue场景下的室外场景。
 * 如果indoorBuilding != null 同时 floor == null，则为venue场景下还没有选择楼栋的室内场景。
 * 如果indoorBuilding != null 同时 floor != null，则为楼层选择后场景。
 */
class BramerelSite internal constructor(val venue: Venue? = null, val indoorBuilding: IndoorBuilding? = null, val floor: Floor? = null)
