package com.bramerel.map.mapxusmap;

/**
 * Shared names and numbers for the location display. They are timing and limit values plus the
 * string ids of the source, feature properties, layers and icons it uses. Code drawing or updating
 * the location must use these same strings so that properties, layers and icons match by name.
 */
public final class LocationLayerConstants {

  public static final int DEFAULT_LIMIT = 100;
  public static final long MIN_UPDATE_INTERVAL = 750;
  public static final long UPDATE_INTERVAL = 1000;
  public static final long MIN_UPDATE_DELAY = 250;

  public static final long DEFAULT_DURATION = 750;
  public static final long LONG_DURATION = 1250;
  /**
   * 5e5 is 500,000; the name gives metres as the unit.
   */
  public static final double MAX_DISTANCE_METERS = 5e5;

  /**
   * Id of the source that the location layers read their feature and its properties from.
   */
  public static final String LOCATION_SOURCE = "bramerel-location-source";
  public static final String PROPERTY_GPS_BEARING = "bramerel-property-gps-bearing";
  public static final String PROPERTY_COMPASS_BEARING = "bramerel-property-compass-bearing";
  public static final String PROPERTY_LOCATION_STALE = "bramerel-property-location-stale";
  public static final String PROPERTY_ACCURACY_RADIUS = "bramerel-property-accuracy-radius";
  public static final String PROPERTY_ACCURACY_COLOR = "bramerel-property-accuracy-color";
  public static final String PROPERTY_ACCURACY_ALPHA = "bramerel-property-accuracy-alpha";
  public static final String PROPERTY_FOREGROUND_ICON_OFFSET = "bramerel-property-foreground-icon-offset";
  public static final String PROPERTY_SHADOW_ICON_OFFSET = "bramerel-property-shadow-icon-offset";
  public static final String PROPERTY_FOREGROUND_ICON = "bramerel-property-foreground-icon";
  public static final String PROPERTY_BACKGROUND_ICON = "bramerel-property-background-icon";
  public static final String PROPERTY_FOREGROUND_STALE_ICON = "bramerel-property-foreground-stale-icon";
  public static final String PROPERTY_BACKGROUND_STALE_ICON = "bramerel-property-background-stale-icon";
  public static final String PROPERTY_SHADOW_ICON = "bramerel-property-shadow-icon";

  /**
   * Keys for the indoor position of the location, held apart from the keys used for drawing.
   */
  public static final String PROPERTY_LOCATION_FLOOR = "bramerel-property-location-floor";
  public static final String PROPERTY_LOCATION_BUILDING = "bramerel-property-location-building";
  public static final String PROPERTY_LOCATION_BUILDING_FLOOR = "bramerel-property-location-building-floor";

  public static final String LAYER_SHADOW = "bramerel-location-shadow";
  public static final String LAYER_LOCATION = "bramerel-location-layer";
  public static final String LAYER_STROKE = "bramerel-location-stroke-layer";
  public static final String LAYER_ACCURACY = "bramerel-location-accuracy-layer";
  public static final String LAYER_BEARING = "bramerel-location-bearing-layer";

  /**
   * Holds all five layer constants in declaration order; a new layer constant is included wherever
   * this array is used only if it is added here too.
   */
  public static final String[] LAYER_IDS = new String[]{
      LAYER_SHADOW,
      LAYER_LOCATION,
      LAYER_STROKE,
      LAYER_ACCURACY,
      LAYER_BEARING
  };

  /**
   * Image names for icons, a separate namespace from the layer ids above.
   */
  public static final String ICON_LOCATION = "bramerel-location-icon";
  public static final String ICON_STROKE = "bramerel-location-stroke-icon";
  public static final String ICON_STALE = "bramerel-location-stale-icon";
  public static final String ICON_BACKGROUND_STALE = "bramerel-location-background-stale-icon";
  public static final String ICON_SHADOW = "bramerel-location-shadow-icon";
  public static final String ICON_BEARING = "bramerel-location-bearing-icon";

  /**
   * The private constructor keeps the class from being instantiated; it only holds constants.
   */
  private LocationLayerConstants() {
  }
}
