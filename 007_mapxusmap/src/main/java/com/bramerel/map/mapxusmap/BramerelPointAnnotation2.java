/*
 * Holds the state of one point annotation, keyed by a random UUID, and mirrors each change to the
 * map through the shared PointAnnotationManager. Mirroring starts only once a Symbol has been
 * attached with setOriginal. Before that, setters only record their values. Getters always return
 * the locally stored values, not values read back from the manager.
 */
package com.bramerel.map.mapxusmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IBramerelPointAnnotation;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

import java.util.UUID;

public class BramerelPointAnnotation2 implements IBramerelPointAnnotation {

  private final PointAnnotationManager annotationManager;

  /**
   * Fixed per instance and passed as the key to every manager update call, so it identifies this
   * annotation to the manager for its whole life.
   */
  private final String uuid = UUID.randomUUID().toString();
  private LatLng position;
  private Object userObject;
  @DrawableRes
  private Integer icon;
  private String buildingId;
  private String floor;
  /**
   * While null, setters only store their values and the manager is not called.
   */
  private Symbol symbol;
  private String snippet;
  private String title;
  private Float iconSize;

  public BramerelPointAnnotation2(@NonNull PointAnnotationManager annotationManager) {
    this.annotationManager = annotationManager;
  }

  @Override
  public String getId() {
    return uuid;
  }

  @Override
  public LatLng getPosition() {
    return position;
  }

  @Override
  public void setPosition(LatLng position) {
    this.position = position;
    // Once a symbol is attached, position must be non-null, since its latitude and longitude are
    // read to build the Mapbox LatLng.
    if (symbol != null) {
      annotationManager.setAnnotationPosition(uuid,
          new com.mapbox.mapboxsdk.geometry.LatLng(position.getLatitude(), position.getLongitude()));
    }
  }

  @Override
  public void setObject(Object object) {
    this.userObject = object;
  }

  @Override
  public Object getObject() {
    return userObject;
  }

  @Override
  public Integer getIcon() {
    return icon;
  }

  @Override
  public void setIcon(@DrawableRes Integer icon) {
    this.icon = icon;
    if (symbol != null) {
      annotationManager.setAnnotationIcon(uuid, icon);
    }
  }

  @Override
  public String getBuildingId() {
    return buildingId;
  }

  @Override
  public void setBuildingId(String buildingId) {
    this.buildingId = buildingId;
    if (symbol != null) {
      annotationManager.setAnnotationBuilding(uuid, buildingId);
    }
  }

  @Override
  public String getFloor() {
    return floor;
  }

  @Override
  public void setFloor(String floor) {
    this.floor = floor;
    if (symbol != null) {
      annotationManager.setAnnotationFloor(uuid, floor);
    }
  }

  @Override
  public Symbol getOriginal() {
    return symbol;
  }

  /**
   * Only stores the symbol; values set before this call are not re-sent to the manager here.
   */
  @Override
  public void setOriginal(Symbol symbol) {
    this.symbol = symbol;
  }

  @Override
  public String getSnippet() {
    return snippet;
  }

  @Override
  public void setSnippet(String snippet) {
    this.snippet = snippet;
    if (symbol != null) {
      annotationManager.setAnnotationSnippet(uuid, snippet);
    }
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
    if (symbol != null) {
      annotationManager.setAnnotationTitle(uuid, title);
    }
  }

  @Override
  public Float getIconSize() {
    return iconSize;
  }

  @Override
  public void setIconSize(Float iconSize) {
    this.iconSize = iconSize;
    if (symbol != null) {
      annotationManager.setAnnotationIconSize(uuid, iconSize);
    }
  }

  @Override
  public String getBramerelPointAnnotationLayerId() {
    // Taken from the manager, so every annotation sharing one manager reports the same layer id.
    return annotationManager.getLayerId();
  }
}
