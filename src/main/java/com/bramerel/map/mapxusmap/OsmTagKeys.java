/*
 * Gathers OpenStreetMap-style tag keys, tag values and language codes as constants on a singleton,
 * plus one numeric zoom threshold. Localized keys are a base key, a colon and a language code, as
 * in name:ja and addr:street:ja, and they use the same codes as englishLanguageCode through
 * koreanCode.
 */
package com.bramerel.map.mapxusmap;

import org.jetbrains.annotations.NotNull;

public final class OsmTagKeys {
   @NotNull
   public static final OsmTagKeys INSTANCE = new OsmTagKeys();
   /**
    * Apart from INSTANCE, the only member that is not a string.
    */
   public static final double buildingZoomThreshold = 15.6D;
   @NotNull
   public static final String nameKey = "name";
   @NotNull
   public static final String englishNameKey = "name:en";
   @NotNull
   public static final String traditionalChineseNameKey = "name:zh-Hant";
   @NotNull
   public static final String simplifiedChineseNameKey = "name:zh-Hans";
   @NotNull
   public static final String japaneseNameKey = "name:ja";
   @NotNull
   public static final String koreanNameKey = "name:ko";
   @NotNull
   public static final String idKey = "id";
   @NotNull
   public static final String buildingRefKey = "ref:building";
   @NotNull
   public static final String ordinalKey = "ordinal";
   /**
    * buildingValue, venueValue and placeValue hold tag values rather than tag keys.
    */
   @NotNull
   public static final String buildingValue = "building";
   /**
    * Same value as nameKey, so both constants name the same tag.
    */
   @NotNull
   public static final String featureNameKey = "name";
   @NotNull
   public static final String levelNamesKey = "level_names";
   @NotNull
   public static final String overlapKey = "overlap";
   @NotNull
   public static final String levelIdsKey = "level_ids";
   @NotNull
   public static final String ordinalsKey = "ordinals";
   @NotNull
   public static final String venueRefKey = "ref:venue";
   @NotNull
   public static final String streetKey = "addr:street";
   @NotNull
   public static final String streetEnglishKey = "addr:street:en";
   @NotNull
   public static final String streetTraditionalChineseKey = "addr:street:zh-Hant";
   @NotNull
   public static final String streetSimplifiedChineseKey = "addr:street:zh-Hans";
   @NotNull
   public static final String streetJapaneseKey = "addr:street:ja";
   @NotNull
   public static final String streetKoreanKey = "addr:street:ko";
   @NotNull
   public static final String englishLanguageCode = "en";
   @NotNull
   public static final String traditionalChineseCode = "zh-Hant";
   /**
    * Region-qualified form of traditionalChineseCode; unlike the other codes, no name: or
    * addr:street: key here uses it.
    */
   @NotNull
   public static final String traditionalChineseTwCode = "zh-Hant-TW";
   @NotNull
   public static final String simplifiedChineseCode = "zh-Hans";
   @NotNull
   public static final String japaneseCode = "ja";
   @NotNull
   public static final String koreanCode = "ko";
   /**
    * These keys, like level_ids, building_ids, level_ordinals, level_names and
    * accessibility_detail, use underscores instead of the colon-separated form.
    */
   @NotNull
   public static final String defaultDisplayedBuildingKey = "default_displayed_building";
   @NotNull
   public static final String defaultDisplayedOrdinalKey = "default_displayed_ordinal";
   @NotNull
   public static final String defaultDisplayedFloorKey = "default_displayed_floor";
   @NotNull
   public static final String houseNumberKey = "addr:housenumber";
   @NotNull
   public static final String venueValue = "venue";
   @NotNull
   public static final String typeKey = "type";
   @NotNull
   public static final String buildingIdsKey = "building_ids";
   @NotNull
   public static final String levelOrdinalsKey = "level_ordinals";
   @NotNull
   public static final String placeValue = "place";
   @NotNull
   public static final String osmRefKey = "osm:ref";
   @NotNull
   public static final String levelRefKey = "ref:level";
   @NotNull
   public static final String accessibilityDetailKey = "accessibility_detail";
}
