package com.bramerel.map.mapxusmap.api.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.core.graphics.Insets;

/**
 * The builder for creating map initialization options.
 *
 */
public class BramerelMapOptions implements Parcelable {

  /**
   * Boxed fields stay null until their setter is called, so null means "not set" rather than a
   * default value.
   */
  private Integer style;
  private String customStyle;
  private String buildingId;
  private String floorId;
  private String venueId;
  private Integer floorSwitchMode;
  private boolean maskNonSelectedSite = false;
  private String poiId;
  private boolean hiddenOutdoor = false;
  private Double zoomLevel;

  //The insets of area on which camera will focus when initializes.
  private Insets zoomInsets;

  public BramerelMapOptions() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other shifts every later read.
   */
  public BramerelMapOptions(Parcel in) {
    // A leading byte of 0 marks a null style, since Parcel has no nullable int.
    if (in.readByte() == 0) {
      style = null;
    } else {
      style = in.readInt();
    }
    customStyle = in.readString();
    buildingId = in.readString();
    floorId = in.readString();
    venueId = in.readString();
    poiId = in.readString();
    // Any nonzero byte reads as true, matching the 1 or 0 written for hiddenOutdoor.
    hiddenOutdoor = in.readByte() != 0;
    if (in.readByte() == 0) {
      zoomLevel = null;
    } else {
      zoomLevel = in.readDouble();
    }
    floorSwitchMode = in.readByte() == 0 ? null : in.readInt();
    maskNonSelectedSite = in.readByte() != 0;
  }

  public static final Creator<BramerelMapOptions> CREATOR = new Creator<BramerelMapOptions>() {
    @Override
    public BramerelMapOptions createFromParcel(Parcel in) {
      return new BramerelMapOptions(in);
    }

    @Override
    public BramerelMapOptions[] newArray(int size) {
      return new BramerelMapOptions[size];
    }
  };

  /**
   * @return map style
   */
  public Integer getStyle() {
    return style;
  }

  /**
   * Map style set to BramerelMap.
   *
   * @param style map style
   */
  public BramerelMapOptions setStyle(Integer style) {
    this.style = style;
    return this;
  }

  /**
   * @param customStyle custom map style
   */
  public BramerelMapOptions setCustomStyle(String customStyle) {
    this.customStyle = customStyle;
    return this;
  }

  public String getCustomStyle() {
    return customStyle;
  }

  public String getBuildingId() {
    return buildingId;
  }

  /**
   * Set buildingId which the map displays when map is loaded.
   */
  public BramerelMapOptions setBuildingId(String buildingId) {
    this.buildingId = buildingId;
    return this;
  }

  public String getFloorId() {
    return floorId;
  }

  /**
   * Set floor on which the map displays when map is loaded.
   */
  public BramerelMapOptions setFloorId(String floorId) {
    this.floorId = floorId;
    return this;
  }

  public String getVenueId() {
    return venueId;
  }

  /**
   * Set venueId which the map displays when map is loaded.
   */
  public BramerelMapOptions setVenueId(String venueId) {
    this.venueId = venueId;
    return this;
  }

  /**
   * 101 keeps the selected floor per venue, 102 per building; unset means 101.
   */
  public Integer getFloorSwitchMode() {
    return floorSwitchMode;
  }

  public BramerelMapOptions setFloorSwitchMode(Integer floorSwitchMode) {
    this.floorSwitchMode = floorSwitchMode;
    return this;
  }

  /**
   * Whether sites other than the selected one are masked.
   */
  public boolean isMaskNonSelectedSite() {
    return maskNonSelectedSite;
  }

  public BramerelMapOptions setMaskNonSelectedSite(boolean maskNonSelectedSite) {
    this.maskNonSelectedSite = maskNonSelectedSite;
    return this;
  }

  public String getPoiId() {
    return poiId;
  }

  /**
   * Set poiId which the map displays when map is loaded.
   */
  public BramerelMapOptions setPoiId(String poiId) {
    this.poiId = poiId;
    return this;
  }

  public boolean isHiddenOutdoor() {
    return hiddenOutdoor;
  }

  /**
   * Set whether outdoor map will be hidden when map initializes.
   */
  public BramerelMapOptions setHiddenOutdoor(boolean hiddenOutdoor) {
    this.hiddenOutdoor = hiddenOutdoor;
    return this;
  }

  public Double getZoomLevel() {
    return zoomLevel;
  }

  /**
   * Set zoom level when map initializes.
   */
  public BramerelMapOptions setZoomLevel(@FloatRange(from = 0.0, to = 25.5) double zoomLevel) {
    // FloatRange is only a lint check; the value is stored as given, with no clamping to 0.0 to
    // 25.5.
    this.zoomLevel = zoomLevel;
    return this;
  }

  /**
   * Return the insets of area on which camera will focus when map initializes.
   */
  public Insets getZoomInsets() {
    return zoomInsets;
  }

  /**
   * Set the insets of area on which camera will focus when initializes.
   */
  public BramerelMapOptions setZoomInsets(Insets zoomInsets) {
    this.zoomInsets = zoomInsets;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here is the wire format read back by the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Presence byte first: 0 for null, or 1 followed by the int, so null survives the round trip.
    if (style == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(style);
    }
    dest.writeString(customStyle);
    dest.writeString(buildingId);
    dest.writeString(floorId);
    dest.writeString(venueId);
    dest.writeString(poiId);
    dest.writeByte((byte) (hiddenOutdoor ? 1 : 0));
    // Same presence-byte scheme as style: 1 is followed by the double, 0 stands alone.
    if (zoomLevel == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeDouble(zoomLevel);
    }
    dest.writeByte((byte) (floorSwitchMode == null ? 0 : 1));
    if (floorSwitchMode != null) {
      dest.writeInt(floorSwitchMode);
    }
    dest.writeByte((byte) (maskNonSelectedSite ? 1 : 0));
  }
}
