/*
 * Collects string identifiers for map layers, sources, a slot, a color and annotation property
 * keys as constants on a singleton. Some values repeat others: buildingLineSource equals
 * buildingLineLayer, and the two arrays group layer ids so that several layers can be handled
 * together.
 */
package com.bramerel.map.mapxusmap;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

public final class MapLayerIds {
   @NotNull
   public static final MapLayerIds INSTANCE = new MapLayerIds();
   @NotNull
   public static final String buildingLineLayer = "bramerel-building-line";
   @NotNull
   public static final String buildingLineColorProperty = "bramerel-building-line-color";
   @NotNull
   public static final String levelOutlineLayer = "bramerel-level-outline";
   @NotNull
   public static final String annotationPropertyIdKey = "bramerel_annotation_property_id";
   @NotNull
   public static final String annotationFloorIdKey = "bramerel_annotation_floor_id";
   @NotNull
   public static final String annotationTitleIdKey = "bramerel_annotation_title_id";
   @NotNull
   public static final String annotationSnippetIdKey = "bramerel_annotation_snippet_id";
   @NotNull
   public static final String annotationVisibleIdKey = "bramerel_annotation_is_visable_id";
   @NotNull
   public static final String customDataKey = "custom_data";
   @NotNull
   public static final String annotationDefaultIconIdKey = "bramerel_annotation_default_icon_id";
   @NotNull
   public static final String infoWindowIconIdKey = "bramerel_info_window_icon_id";
   @NotNull
   public static final String poiLayer = "bramerel-poi";
   @NotNull
   public static final String frontSlot = "front";
   /**
    * Same string as buildingLineLayer, so the source and the layer share one id, but editing one
    * constant does not change the other.
    */
   @NotNull
   public static final String buildingLineSource = "bramerel-building-line";
   @NotNull
   public static final String buildingNameLayer = "bramerel-building-name";
   @JvmField
   @NotNull
   public static final String[] buildingLayerIds = new String[]{buildingNameLayer, "bramerel-venue-fill", buildingLineLayer};
   @NotNull
   public static final String[] venueFillLayerIds = new String[]{"bramerel-venue-fill"};
   @NotNull
   public static final String levelFillLayer = "bramerel-level-fill";
   @NotNull
   public static final String symbolLayer = "mapbox-android-symbol-layer";
   @NotNull
   public static final String levelAssistantOutlineLayer = "bramerel-level-assistant-outline";
   @NotNull
   public static final String defaultColor = "#A5E3FF";
   @NotNull
   public static final String bramerelSourceId = "bramerel";
   @NotNull
   public static final String levelSourceId = "bramerel_level";
   /**
    * Common prefix of levelOutlineLayer, levelFillLayer and levelAssistantOutlineLayer; for
    * example, "bramerel-level" plus "-fill" gives levelFillLayer.
    */
   @NotNull
   public static final String levelLayerPrefix = "bramerel-level";
   @NotNull
   public static final String compositeSourceId = "composite";
   @NotNull
   public static final String indoorPlanetSourceId = "indoor-planet";
   @NotNull
   public static final String placeSourceId = "bramerel_place";

   /**
    * Returns the static array itself, not a copy, so callers share and can change the same
    * instance as venueFillLayerIds.
    */
   @NotNull
   public final String[] getVenueFillLayerIdsArray() {
      return venueFillLayerIds;
   }
}
