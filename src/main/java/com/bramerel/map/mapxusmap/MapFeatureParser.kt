package com.bramerel.map.mapxusmap

import android.graphics.RectF
import android.text.TextUtils
import androidx.annotation.UiThread
import com.mapbox.geojson.Feature
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import java.util.HashMap
import java.util.LinkedList

/**
 * Singleton that turns Mapbox GeoJSON features into Bramerel model objects. Missing string
 * properties become "" or null, depending on the helper used.
 */
internal class MapFeatureParser private constructor() {

    companion object {
        private const val ORDINAL = "ordinals"

        @JvmField
        val INSTANCE: MapFeatureParser = MapFeatureParser()

        /**
         * Parses a list of features to extract buildings with basic properties.
         *
         * @param featureList List of GeoJSON features
         * @return List of indoor buildings with basic information
         */
        @JvmStatic
        fun parseBuildingsFromFeatures(featureList: List<Feature>): List<IndoorBuilding> {
            val rawBuildings = featureList
                .filter { INSTANCE.hasBuildingProperties(it) }
                .map { feature ->
                    IndoorBuilding(
                        buildingId = INSTANCE.getNullableProperty(feature, "id") ?: "",
                        venueId = INSTANCE.getNullableProperty(feature, "ref:venue") ?: ""
                    )
                }

            // distinctBy keeps the first feature for each buildingId. Features without a non-null
            // "id" all get "" and collapse into a single building.
            return rawBuildings.distinctBy { it.buildingId }
        }

        /**
         * Parses buildings from features with venue-building state information.
         * More comprehensive than parseBuildingsFromFeatures.
         *
         * @param featureList List of GeoJSON features
         * @param bramerelMapState Current map state for venue information
         * @return List of indoor buildings with full information
         */
        @JvmStatic
        fun parseBuildingsWithState(
            featureList: List<Feature>,
            bramerelMapState: BramerelMapState
        ): List<IndoorBuilding> {
            val rawBuildings = featureList
                .filter { INSTANCE.hasBuildingProperties(it) }
                .map { feature ->
                    val building = INSTANCE.createBuilding(feature, bramerelMapState)
                    // When the venue is not yet in venueMap, address, buildingType and type keep
                    // whatever createBuilding and the constructor left.
                    val venue = bramerelMapState.venueMap[building.venueId]
                    if (venue != null) {
                        building.addressMap = venue.addressMap
                        building.buildingType = venue.venueType
                        building.type = getPropertyOrEmpty(feature, "type")
                    }
                    building
                }


            return rawBuildings.distinctBy { it.buildingId }
        }

        /**
         * Parses venue IDs from features.
         *
         * @param featureList List of GeoJSON features
         * @return List of venues with IDs
         */
        @JvmStatic
        fun parseVenueIds(featureList: List<Feature>): List<Venue> {
            val rawVenues = featureList
                .filter { INSTANCE.hasVenueProperties(it) }
                .map { feature ->
                    Venue(getPropertyOrEmpty(feature, "id"))
                }

            return rawVenues.distinctBy { it.id }
        }

        /**
         * Parses raw venues from features list
         *
         * @param featureList List of GeoJSON features
         * @return List of parsed venues
         */
        @JvmStatic
        fun parseVenues(featureList: List<Feature>): List<Venue> {
            val rawVenues = featureList
                .filter { INSTANCE.hasVenueProperties(it) }
                .map { feature ->
                    val venue = Venue(getPropertyOrEmpty(feature, "id"))

                    val addressNumber = getPropertyOrEmpty(feature, "addr:housenumber")
                    val unNamedName = getPropertyOrEmpty(feature, "name")

                    val unNamedAddress = getPropertyOrEmpty(feature, "addr:street")
                    // Every localized address below reuses this unlocalized house number; only the
                    // street is localized.
                    val unNamedAddressBuilder = Address(addressNumber,unNamedAddress)

                    // Extract venue names in different languages
                    val nameObject = MultilingualObject(
                        unNamedName,
                        INSTANCE.getLocalizedName(feature, "en"),
                        INSTANCE.getLocalizedName(feature, "zh-Hans"),
                        INSTANCE.getLocalizedName(feature, "zh-Hant"),
                        INSTANCE.getLocalizedName(feature, "zh-Hant-TW"),
                        INSTANCE.getLocalizedName(feature, "ja"),
                        INSTANCE.getLocalizedName(feature, "ko")
                    )
                    val addrObjBuilder = MultilingualObject(
                        unNamedAddressBuilder,
                        Address(addressNumber,INSTANCE.getLocalizedAddressStreet(feature, "en")),
                        Address(addressNumber,INSTANCE.getLocalizedAddressStreet(feature, "zh-Hans")),
                        Address(addressNumber,INSTANCE.getLocalizedAddressStreet(feature, "zh-Hant")),
                        Address(addressNumber,INSTANCE.getLocalizedAddressStreet(feature, "zh-Hant-TW")),
                        Address(addressNumber,INSTANCE.getLocalizedAddressStreet(feature, "ja")),
                        Address(addressNumber,INSTANCE.getLocalizedAddressStreet(feature, "ko"))
                    )

                    // These stay null when the property is missing or holds a null value, unlike
                    // fields read with getPropertyOrEmpty.
                    venue.defaultDisplayBuildingId =
                        INSTANCE.getNullableProperty(feature, "default_displayed_building")
                    venue.defaultDisplayOrdinal =
                        INSTANCE.getNullableProperty(feature, "default_displayed_ordinal")
                    venue.venueType = getPropertyOrEmpty(feature, "venue")
                    venue.nameMap = nameObject
                    venue.addressMap = addrObjBuilder

                    val buildingsStr = getPropertyOrEmpty(feature, "building_ids")
                    // An empty "building_ids" value yields [""] rather than an empty array.
                    venue.venueBuildingIds = buildingsStr.split(",").toTypedArray()

                    venue
                }

            return rawVenues.distinctBy { it.id }
        }

        /**
         * Safely gets a property from a feature, returning empty string if not found.
         *
         * @param feature GeoJSON feature
         * @param propertyName Name of the property to retrieve
         * @return Property value or empty string
         */
        @JvmStatic
        fun getPropertyOrEmpty(feature: Feature, propertyName: String?): String {
            // Like getNullableProperty, this checks that the value is non-null, but returns ""
            // instead of null.
            return if (feature.hasNonNullValueForProperty(propertyName)) {
                feature.getStringProperty(propertyName)
            } else {
                ""
            }
        }

        /**
         * Checks if rendered symbols exist in the given area.
         *
         * @param rectF Screen area to check
         * @param mapboxMap Mapbox map instance
         * @return True if symbols exist in the area
         */
        @UiThread
        @JvmStatic
        fun hasRenderedSymbolsIn(rectF: RectF, mapboxMap: MapboxMap): Boolean {
            val style = mapboxMap.style
            if (style != null) {
                val symbolLayerIds = mutableListOf<String>()
                val layers = style.layers
                for (layer in layers.orEmpty()) {
                    // Only layers whose id has this prefix are queried. With no such layer in the
                    // style, the result is false and no query is made.
                    if (layer.id.startsWith("mapbox-android-symbol-layer")) {
                        symbolLayerIds.add(layer.id)
                    }
                }

                if (symbolLayerIds.isNotEmpty()) {
                    val rendered =
                        mapboxMap.queryRenderedFeatures(rectF, *symbolLayerIds.toTypedArray())
                    // A null result from the query counts as no symbols.
                    return rendered?.isNotEmpty() == true
                }
            }
            return false
        }

        @JvmStatic
        fun createPoi(feature: Feature, lng: LatLng, bramerelMapState: BramerelMapState): Poi {

                val floorId = getPropertyOrEmpty(feature, "ref:level")
                val buildingId = getPropertyOrEmpty(feature, "ref:building")
                var ordinal:String? = null
                var floorCode: String? = null

                // Floor code and ordinal are resolved only while some building is selected in the
                // state. The lookup itself uses the feature's own "ref:building", not the selected
                // building.
                if (floorId.isNotEmpty() && bramerelMapState.indoorBuilding != null) {
                        val targetBuilding = bramerelMapState.buildingMap[buildingId]
                        val floorInfo = targetBuilding?.floors?.find { it.id == floorId }
                        if (floorInfo != null) {
                                floorCode = floorInfo.code
                                // The ordinal is stored as its decimal string, for example -1
                                // becomes "-1".
                                ordinal = floorInfo.ordinal.toString()
                        }
                }

                // Only a Point geometry is used; any other geometry type falls back to the passed
                // position.
                val geometry = feature.geometry() as? Point // prefer the feature's own point over the given position
                val lat = geometry?.latitude() ?: lng.latitude
                val lon = geometry?.longitude() ?: lng.longitude

                return Poi(
                    getPropertyOrEmpty(feature,"osm:ref"),
                    buildingId,
                    floorId,
                    MultilingualObject(
                        getPropertyOrEmpty(feature, "name"),
                        INSTANCE.getLocalizedName(feature, "en"),
                        INSTANCE.getLocalizedName(feature, "zh-Hans"),
                        INSTANCE.getLocalizedName(feature, "zh-Hant"),
                        INSTANCE.getLocalizedName(feature, "zh-Hant-TW"),
                        INSTANCE.getLocalizedName(feature, "ja"),
                        INSTANCE.getLocalizedName(feature, "ko")
                    ),
                    floorCode,
                    ordinal,
                    lat,
                    lon,
                    getPropertyOrEmpty(feature, "place"),
                    MultilingualObject(
                        getPropertyOrEmpty(feature, "accessibility_detail"),
                        INSTANCE.getLocalizedAccessibility(feature, "en"),
                        INSTANCE.getLocalizedAccessibility(feature, "zh-Hans"),
                        INSTANCE.getLocalizedAccessibility(feature, "zh-Hant"),
                        INSTANCE.getLocalizedAccessibility(feature, "zh-Hant-TW"),
                        INSTANCE.getLocalizedAccessibility(feature, "ja"),
                        INSTANCE.getLocalizedAccessibility(feature, "ko"),
                    )
                )


        }
    }

    /**
     * Checks if a feature has all required building properties.
     *
     * @param feature GeoJSON feature to validate
     * @return True if feature has all required building properties
     */
    fun hasBuildingProperties(feature: Feature): Boolean {
        // Buildings are recognized by "ordinals", venues by "level_ordinals". A feature that
        // matches neither set of required keys is skipped by the parse methods.
        return feature.hasProperty("building") &&
                feature.hasProperty(ORDINAL) &&
                feature.hasProperty("level_names") &&
                feature.hasProperty("level_ids")
    }

    /**
     * Checks if a feature has all required venue properties.
     *
     * @param feature GeoJSON feature to validate
     * @return True if feature has all required venue properties
     */
    fun hasVenueProperties(feature: Feature): Boolean {
        return feature.hasProperty("venue") &&
                feature.hasProperty("building_ids") &&
                feature.hasProperty("level_ordinals") &&
                feature.hasProperty("level_names")
    }

    /**
     * Creates an IndoorBuilding from a feature.
     *
     * @param feature GeoJSON feature containing building data
     * @param bramerelMapState Current map state that receives the building's overlap list
     * @return IndoorBuilding instance
     */
    fun createBuilding(
        feature: Feature,
        bramerelMapState: BramerelMapState
    ): IndoorBuilding {

        // A building without a non-null "id" gets "" as its buildingId, which is also the key used
        // for the overlap entry below.
        val indoorBuilding = IndoorBuilding(
            buildingId = getNullableProperty(feature, "id") ?: "",
            venueId = getNullableProperty(feature, "ref:venue") ?: ""
        )
        val bbox = getFeatureBbox(feature)
        bbox?.let {
            indoorBuilding.setBbox(it)
            // The label center is the bbox midpoint. For example, lat 22.0..22.4 and lon
            // 114.0..114.2 give (22.2, 114.1).
            indoorBuilding.setLabelCenter(
                com.bramerel.map.mapxusmap.api.map.model.LatLng(
                    (bbox.maxLat + bbox.minLat) / 2,
                    (bbox.maxLon + bbox.minLon) / 2
                )
            )
        }
        indoorBuilding.defaultDisplayFloorId =
            getNullableProperty(feature, "default_displayed_floor")
        indoorBuilding.buildingNameMap = MultilingualObject(
            getPropertyOrEmpty(feature, "name"),
            getLocalizedName(feature, "en"),
            getLocalizedName(feature, "zh-Hans"),
            getLocalizedName(feature, "zh-Hant"),
            getLocalizedName(feature, "zh-Hant-TW"),
            getLocalizedName(feature, "ja"),
            getLocalizedName(feature, "ko")
        )

        // This writes into the shared state as a side effect, keyed by buildingId. When "overlap"
        // is absent, any earlier entry for this building is left as it was.
        val overlapBuildingsStr = feature.getStringProperty("overlap")
        overlapBuildingsStr?.let {
            bramerelMapState.venueBuildingIds[indoorBuilding.buildingId] =
                it.split(",")
        }
        applyFloorInfo(indoorBuilding, feature)

        return indoorBuilding
    }

    /**
     * Handles floor information for a building.
     *
     * @param building IndoorBuilding to update
     * @param feature Feature containing floor data
     */
    fun applyFloorInfo(building: IndoorBuilding, feature: Feature) {

        // Callers filter with hasBuildingProperties first, so "ordinals", "level_names" and
        // "level_ids" are present here.
        val floorOrdinalsStr = feature.getStringProperty(ORDINAL)
        // split always returns at least one element, so an empty property gives [""], never an
        // empty array. The ordinals[0] check is what catches an empty value.
        val ordinals = floorOrdinalsStr.split(",").toTypedArray()
        if (ordinals.isEmpty() || TextUtils.isEmpty(ordinals[0])) {
            return
        }

        val floorInfos: MutableList<FloorInfo> = LinkedList()
        val levelNames = feature.getStringProperty("level_names")
        val floorNames = levelNames.split(",").toTypedArray()
        val levelIds = feature.getStringProperty("level_ids")
        val floorIds = levelIds.split(",").toTypedArray()
        var defaultFloor = floorNames[0]
        val map: MutableMap<String, String> = HashMap()

        //Check the display level on the building
        val displayFloorOrdinal = MapUtils.minAbsValue(ordinals)
        // Create FloorInfo objects and build name-to-ID mapping
        if (floorNames.size == floorIds.size && floorIds.size == ordinals.size) {
            for (i in floorNames.indices) {
                map[floorNames[i]] = floorIds[i]
                if (ordinals[i] == displayFloorOrdinal) {
                    defaultFloor = floorNames[i]
                }
                val floorInfo = FloorInfo()
                floorInfo.id = floorIds[i]
                floorInfo.code = floorNames[i]
                // toInt throws on anything but a plain integer. A value like "0, 1" is split
                // without trimming, so " 1" fails here.
                floorInfo.ordinal = ordinals[i].toInt()
                floorInfos.add(floorInfo)
            }
        }

        building.floorNames = floorNames
        building.floors = floorInfos
        building.ordinals = ordinals
        building.floorNameIdMap = map
    }

    /**
     * Gets localized accessibility detail.
     *
     * @param feature GeoJSON feature
     * @param lang Language code (e.g., "en", "zh-Hans")
     * @return Localized accessibility detail or empty string
     */
    fun getLocalizedAccessibility(feature: Feature, lang: String): String {
        // Builds keys such as "accessibility_detail:en". A missing localized value yields "".
        val key = String.format("%s:%s", "accessibility_detail", lang)
        return getPropertyOrEmpty(feature, key)
    }

    fun getLocalizedName(feature: Feature, lang: String): String {
        val key = String.format("%s:%s", "name", lang)
        return getPropertyOrEmpty(feature, key)
    }

    fun getLocalizedAddressStreet(feature: Feature, lang: String): String {
        val key = String.format("%s:%s", "addr:street", lang)
        return getPropertyOrEmpty(feature, key)
    }
    /**
     * Safely gets a nullable property from a feature.
     *
     * @param feature GeoJSON feature
     * @param propertyName Property name to retrieve
     * @return Property value or null
     */
    fun getNullableProperty(feature: Feature, propertyName: String): String? {
        return if (feature.hasNonNullValueForProperty(propertyName)) {
            feature.getStringProperty(propertyName)
        } else {
            null
        }
    }

    /**
     * Extracts bounding box from feature geometry.
     *
     * @param feature GeoJSON feature
     * @return Bbox object or null if geometry is invalid
     */
    fun getFeatureBbox(feature: Feature): Bbox? {
        // The infinities let the first point set both bounds. If every ring is empty, nothing
        // updates them and the returned Bbox holds the infinities rather than null.
        var minLat = Double.POSITIVE_INFINITY
        var minLon = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        var maxLon = Double.NEGATIVE_INFINITY
        // A feature without geometry, or with a non-polygon geometry, gives null, and
        // createBuilding then leaves bbox and label center unset.
        val geometry = feature.geometry() ?: return null
        val multiPolygon = when (geometry) {
            is Polygon -> {
                // A single Polygon is wrapped so that one loop handles both geometry types.
                MultiPolygon.fromPolygon(geometry)
            }

            is MultiPolygon -> {
                geometry
            }

            else -> {
                null
            }
        } ?: return null

        val coordinates = multiPolygon.coordinates()
        if (coordinates.isEmpty()) {
            return null
        }

        for (polygonLists in coordinates) {
            if (polygonLists.isNullOrEmpty()) {
                continue
            }
            for (listPoints in polygonLists) {
                if (listPoints.isNullOrEmpty()) {
                    continue
                }
                // Find min/max coordinates
                for (point in listPoints) {
                    val lat = point.latitude()
                    val lon = point.longitude()

                    if (lat < minLat) minLat = lat
                    if (lon < minLon) minLon = lon
                    if (lat > maxLat) maxLat = lat
                    if (lon > maxLon) maxLon = lon
                }
            }
        }

        // Bbox takes the maxima first: maxLat, maxLon, minLat, minLon.
        return Bbox(maxLat,maxLon,minLat,minLon)
    }
}
