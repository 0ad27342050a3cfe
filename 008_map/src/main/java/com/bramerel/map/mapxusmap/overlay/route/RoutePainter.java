/*
 * Draws a planned route onto the current Mapbox style as GeoJSON sources and layers: dashed lines
 * joining the requested start and end to the route, start and end markers, a line per paragraph
 * with direction arrows, and connector icons where paragraphs turn. paintRouteUsingResult first
 * runs cleanRoute, registers this object for building and floor events, builds features tagged
 * with "key" and "maphive-building-floor", adds sources and then layers, and finally frames the
 * first paragraph. The layer fields outlive painting so setRoutePainterResource can restyle live
 * layers. LayerHelper, created in addDefaultImage, handles per-floor opacity for floor changes,
 * focus and resource updates.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import static com.mapbox.mapboxsdk.style.expressions.Expression.color;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.Property.VISIBLE;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.graphics.Insets;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource;
import com.bramerel.map.mapxusmap.overlay.utils.LayerHelper;
import com.bramerel.map.mapxusmap.overlay.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives building and floor events only between a paint, which registers it, and the next
 * cleanRoute, which unregisters it.
 */
public class RoutePainter implements BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangeListener {

  private MapboxMap mapboxMap;
  private BramerelMap bramerelMap;
  private LayerHelper layerHelper;

  /**
   * Each layer field stays null until the first paint and is set back to null by cleanRoute.
   * setRoutePainterResource checks every one, so restyling before a paint only stores the
   * resource.
   */
  private SymbolLayer routeStartLayer = null;
  private SymbolLayer routeEndLayer = null;
  private SymbolLayer routeIndoorConnectorLayer = null;
  private SymbolLayer routeIndoorArrowLayer = null;
  private LineLayer routeIndoorLineLayer = null;
  private LineLayer routeStartSupplementLineLayer = null;
  private LineLayer routeEndSupplementLineLayer = null;
  /**
   * Rebuilt on every paint from the path and its first and last indoor points. focusOnKeys reads
   * it, so focusing needs a prior paint.
   */
  private PainterPathDto painterPathDto;
  /**
   * One-shot callback: paintRouteUsingResult fires it after all layers are added and then clears
   * it, so a later repaint does not fire it again.
   */
  private OnPainterAddedListener mOnPainterAddedListener;
  private RouteResponseDto routeResponseDto;

  /**
   * Starts as a default instance from the constructor, so every getter used while painting works
   * before any custom resource is set.
   */
  private RoutePainterResource routePainterResource;
  private Context mContext;

  /**
   * The constructor ends in addDefaultImage, which creates layerHelper, so every later method can
   * use the helper without a null check.
   */
  public RoutePainter(Context context, MapboxMap mapboxMap,
      BramerelMap bramerelMap) {
    this.mContext = context;
    this.mapboxMap = mapboxMap;
    this.bramerelMap = bramerelMap;
    this.routePainterResource = new RoutePainterResource();
    addDefaultImage();
  }

  /**
   * Swaps the style resource and pushes it to whatever already exists. Changed images are uploaded
   * only when a style is loaded, each live layer gets the matching property again, and the hidden
   * translucent paths go to LayerHelper before opacity is recomputed.
   */
  public void setRoutePainterResource(RoutePainterResource routePainterResource) {
    this.routePainterResource = routePainterResource;
    HashMap<String, Bitmap> changeImageMap = ResourceUtils.getChangedImageMap(routePainterResource);
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addImagesAsync(changeImageMap);
    }
    if (routeIndoorLineLayer != null) {
      // match reads each feature's "key": the stop sends "outdoor" to the outdoor color, and every
      // other key falls to the default indoor color. For example, "B1-L2" is drawn in the indoor
      // color.
      routeIndoorLineLayer.setProperties(PropertyFactory.lineColor(
          match(get("key"),
              color(routePainterResource.getIndoorLineColor()),
              stop("outdoor", color(routePainterResource.getOutdoorLineColor())))
      ));
    }
    if (routeStartSupplementLineLayer != null) {
      routeStartSupplementLineLayer
          .setProperties(PropertyFactory.lineColor(routePainterResource.getDashLineColor()));
    }
    if (routeEndSupplementLineLayer != null) {
      routeEndSupplementLineLayer
          .setProperties(PropertyFactory.lineColor(routePainterResource.getDashLineColor()));
    }
    if (routeIndoorArrowLayer != null) {
      routeIndoorArrowLayer
          .setProperties(PropertyFactory.symbolSpacing(routePainterResource.getArrowSymbolSpacing()));
    }
    if (routeStartLayer != null) {
      routeStartLayer
          .setProperties(PropertyFactory.iconSize(routePainterResource.getStartEndIconSize()));
    }
    if (routeEndLayer != null) {
      routeEndLayer
          .setProperties(PropertyFactory.iconSize(routePainterResource.getStartEndIconSize()));
    }
    if (routeIndoorArrowLayer != null) {
      routeIndoorArrowLayer
          .setProperties(PropertyFactory.iconSize(routePainterResource.getArrowIconSize()));
    }
    if (routeIndoorConnectorLayer != null) {
      routeIndoorConnectorLayer
          .setProperties(PropertyFactory.iconSize(routePainterResource.getConnectorIconSize()));
    }
    // Dash visibility is a layout property, so toggling isAddStartDash shows or hides the line
    // without rebuilding its source.
    if (routeStartSupplementLineLayer != null) {
      routeStartSupplementLineLayer.setProperties(
          PropertyFactory.visibility(routePainterResource.isAddStartDash() ? VISIBLE :
              Property.NONE));
    }
    if (routeEndSupplementLineLayer != null) {
      routeEndSupplementLineLayer.setProperties(
          PropertyFactory.visibility(routePainterResource.isAddEndDash() ? VISIBLE : Property.NONE));
    }
    layerHelper.setHiddenTranslucentPaths(routePainterResource.getHiddenTranslucentPaths());
    // The opacity is only changed when there is a current indoor building.
    IndoorBuilding currentBuilding = bramerelMap.getCurrentIndoorBuilding();
    if (currentBuilding != null) {
      layerHelper.changeLayerOpacity(currentBuilding.getBuildingId(), bramerelMap.getCurrentFloor());
    }
  }

  /**
   * Creates LayerHelper only once. Repeated calls reuse it and just add the default images to the
   * style again.
   */
  public void addDefaultImage() {
    if (layerHelper == null) {
      layerHelper = new LayerHelper(bramerelMap, mapboxMap, mContext);
    }
    layerHelper.addDefaultImage();
  }

  @Override
  public void onBuildingChange(IndoorBuilding building) {
    // Without a loaded style there is no connector layer to adjust, so the event is ignored.
    if (mapboxMap.getStyle() != null) {
      Layer layer = mapboxMap.getStyle().getLayerAs("maphive-route-indoor-connector-layer");
      // The instanceof test keeps the cast from failing when no layer, or a layer of another type,
      // has this id. Overlap is allowed only while a building is current; a null building sets it
      // false.
      if (layer instanceof SymbolLayer && layer.getId()
          .equals("maphive-route-indoor-connector-layer")) {
        ((SymbolLayer) layer).setProperties(PropertyFactory.iconAllowOverlap(building != null));
      }
    }
  }

  @Override
  public void onFloorChange(IndoorBuilding indoorBuilding, String currentFloor) {
    // Delegates to LayerHelper so route features on the new floor of this building change opacity;
    // indoorBuilding must not be null.
    layerHelper.changeLayerOpacity(indoorBuilding.getBuildingId(), currentFloor);
  }

  public void paintRouteUsingResult(OnPainterAddedListener onPainterAddedListener,
      RouteResponseDto responseDto) {
    this.mOnPainterAddedListener = onPainterAddedListener;
    paintRouteUsingResult(responseDto);
  }

  public void paintRouteUsingResult(RouteResponseDto responseDto) {
    // Only the first path and its indoor points are drawn, so the response needs at least one
    // path.
    this.routeResponseDto = responseDto;
    paintRouteUsingResult(responseDto.getPaths().get(0),
        responseDto.getPaths().get(0).getIndoorPoints());
  }

  public PainterPathDto getPainterPathDto() {
    return painterPathDto;
  }

  public void paintRouteUsingResult(PathDto path, List<IndoorLatLng> bramerelLatLngList) {
    // The cleanup must come first: the style rejects a second source or layer under an id it
    // already holds, and every id below is fixed.
    cleanRoute();

    // Paired with the removals in cleanRoute, so the listeners follow the lifetime of the painted
    // route.
    bramerelMap.addOnBuildingChangeListener(this);
    bramerelMap.addOnFloorChangeListener(this);

    // The first and last indoor points are the requested endpoints. A one-element list makes both
    // the same point, and an empty list throws.
    IndoorLatLng start = bramerelLatLngList.get(0);
    IndoorLatLng end = bramerelLatLngList.get(bramerelLatLngList.size() - 1);
    painterPathDto = new PainterPathDto(path, start, end);

    // The start dash is a two-point line from the requested start to the first point of the first
    // paragraph. A null first key leaves this list empty, so its source holds no features.
    List<Feature> startSupplementFeatures = new ArrayList<>();
    String startKey = painterPathDto.getKeys().get(0);
    if (startKey != null) {
      Paragraph pathItem = painterPathDto.getParagraphs().get(startKey);
      LatLng routeStartPoint = pathItem.getPoints().get(0);
      List<Point> points = new ArrayList<>();
      points.add(Point.fromLngLat(start.getLon(), start.getLat()));
      points.add(Point.fromLngLat(routeStartPoint.getLongitude(), routeStartPoint.getLatitude()));
      LineString lineString = LineString.fromLngLats(points);
      Feature feature = Feature.fromGeometry(lineString);
      // The outdoor test uses the start's building id, but an indoor key takes the paragraph's
      // building and floor. For example, building "B1" on floor "L2" gives "B1-L2".
      if (TextUtils.isEmpty(start.getBuildingId())) {
        feature.addStringProperty("key", "outdoor");
        feature
            .addStringProperty("maphive-building-floor", "-");
      } else {
        feature.addStringProperty("key",
            String.format("%s-%s", pathItem.getBuildingId(),
                pathItem.getFloor()));
        feature
            .addStringProperty("maphive-building-floor", String
                .format("%s-%s", pathItem.getBuildingId(),
                    pathItem.getFloor()));
      }

      startSupplementFeatures.add(feature);
    }

    // Mirrors the start dash: a line from the requested end to the last point of the last
    // paragraph, tagged the same way.
    List<Feature> endSupplementFeatures = new ArrayList<>();
    String endKey = painterPathDto.getKeys().get(painterPathDto.getKeys().size() - 1);
    if (endKey != null) {
      Paragraph pathItem = painterPathDto.getParagraphs().get(endKey);
      List<LatLng> pointsLeg = pathItem.getPoints();
      LatLng routeEndPoint = pointsLeg.get(pointsLeg.size() - 1);
      List<Point> points = new ArrayList<>();
      points.add(Point.fromLngLat(end.getLon(), end.getLat()));
      points.add(Point.fromLngLat(routeEndPoint.getLongitude(), routeEndPoint.getLatitude()));
      LineString lineString = LineString.fromLngLats(points);
      Feature feature = Feature.fromGeometry(lineString);
      if (TextUtils.isEmpty(end.getBuildingId())) {
        feature.addStringProperty("key", "outdoor");
        feature
            .addStringProperty("maphive-building-floor", "-");
      } else {
        feature.addStringProperty("key", String.format("%s-%s", pathItem.getBuildingId(),
            pathItem.getFloor()));
        feature
            .addStringProperty("maphive-building-floor", String
                .format("%s-%s", pathItem.getBuildingId(),
                    pathItem.getFloor()));
      }

      endSupplementFeatures.add(feature);
    }

    // Add start and end supplement source, and layer.
    GeoJsonSource startSupplementGeoJsonSource = new GeoJsonSource(
        "maphive-route-start-supplement-line-source",
        FeatureCollection.fromFeatures(startSupplementFeatures));
    GeoJsonSource endSupplementGeoJsonSource = new GeoJsonSource(
        "maphive-route-end-supplement-line-source",
        FeatureCollection.fromFeatures(endSupplementFeatures));
    // Sources are added only with a loaded style. The layers below are still built, so the fields
    // exist for later restyling even if nothing was added.
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addSource(startSupplementGeoJsonSource);
      mapboxMap.getStyle().addSource(endSupplementGeoJsonSource);
    }
    // Layer and source ids here must match those cleanRoute removes, or a repaint leaves stale
    // layers behind and then fails on the duplicate id.
    routeStartSupplementLineLayer = new LineLayer("maphive-route-indoor-start-supplement-line-layer",
        "maphive-route-start-supplement-line-source");
    // The dash array is in line-width units: at width 8 this gives 8 px dashes and 16 px gaps. The
    // color comes from getDashLineColor.
    routeStartSupplementLineLayer.setProperties(
        PropertyFactory.lineWidth(8f),
        PropertyFactory.lineColor(routePainterResource.getDashLineColor()),
        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
        PropertyFactory.visibility(routePainterResource.isAddStartDash() ? VISIBLE :
            Property.NONE),
        PropertyFactory.lineDasharray(new Float[]{1.0f, 2.0f}));
    routeEndSupplementLineLayer = new LineLayer("maphive-route-indoor-end-supplement-line-layer",
        "maphive-route-end-supplement-line-source");
    routeEndSupplementLineLayer.setProperties(
        PropertyFactory.lineWidth(8f),
        PropertyFactory.lineColor(routePainterResource.getDashLineColor()),
        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
        PropertyFactory.visibility(routePainterResource.isAddEndDash() ? VISIBLE : Property.NONE),
        PropertyFactory.lineDasharray(new Float[]{1.0f, 2.0f})
    );
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addLayer(routeStartSupplementLineLayer);
      mapboxMap.getStyle().addLayer(routeEndSupplementLineLayer);
    }

    // Add start and end marker, and layer.
    List<Feature> startFeatures = new ArrayList<>();
    Feature startFeature = Feature.fromGeometry(Point.fromLngLat(start.getLon(), start.getLat()));
    if (!TextUtils.isEmpty(start.getBuildingId())) {
      startFeature.addStringProperty("key", String.format("%s-%s", start.getBuildingId(),
          start.getFloor()));
      startFeature
          .addStringProperty("maphive-building-floor", String
              .format("%s-%s", start.getBuildingId(),
                  start.getFloor()));
    } else {
      startFeature.addStringProperty("key", "outdoor");
      startFeature
          .addStringProperty("maphive-building-floor", "-");
    }
    startFeatures.add(startFeature);

    List<Feature> endFeatures = new ArrayList<>();
    Feature endFeature = Feature.fromGeometry(Point.fromLngLat(end.getLon(), end.getLat()));
    if (!TextUtils.isEmpty(end.getBuildingId())) {
      endFeature
          .addStringProperty("key", String.format("%s-%s", end.getBuildingId(), end.getFloor()));
      endFeature
          .addStringProperty("maphive-building-floor", String
              .format("%s-%s", end.getBuildingId(),
                  end.getFloor()));
    } else {
      endFeature.addStringProperty("key", "outdoor");
      endFeature
          .addStringProperty("maphive-building-floor", "-");
    }
    endFeatures.add(endFeature);

    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addSource(new GeoJsonSource("maphive-route-start-source",
              FeatureCollection.fromFeatures(startFeatures)));
      mapboxMap.getStyle().addSource(new GeoJsonSource("maphive-route-end-source",
              FeatureCollection.fromFeatures(endFeatures)));
    }

    // Marker icons are looked up by name among the style images. Bottom anchoring puts the icon's
    // base on the coordinate, and allowOverlap keeps the marker from being hidden by collisions.
    routeStartLayer = new SymbolLayer("maphive-route-indoor-start-layer",
        "maphive-route-start-source");
    routeStartLayer
        .setProperties(
            PropertyFactory.iconImage("start-marker"),
            PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
            PropertyFactory.iconSize(routePainterResource.getStartEndIconSize()),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.symbolSpacing(1f)
        );

    routeEndLayer = new SymbolLayer("maphive-route-indoor-end-layer",
        "maphive-route-end-source");
    routeEndLayer
        .setProperties(
            PropertyFactory.iconImage("end-marker"),
            PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
            PropertyFactory.iconSize(routePainterResource.getStartEndIconSize()),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.symbolSpacing(1f)
        );

    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addLayer(routeStartLayer);
      mapboxMap.getStyle().addLayer(routeEndLayer);
    }

    // Build one line feature per paragraph, plus connector icon features
    // at the paragraph ends that have a turning type.
    List<Feature> lineFeatures = new ArrayList<>();
    List<Feature> iconFeatures = new ArrayList<>();

    // Each paragraph yields one line feature and up to two connector features, one at each end
    // that has a turning type.
    for (Paragraph paragraph : painterPathDto.getParagraphs().values()) {
      // A null start type means the paragraph starts without a connector, so no icon feature is
      // made.
      ParagraphTurningType startPointType = paragraph.getStartPointType();
      if (startPointType != null) {
        Feature iconFeature = Feature.fromGeometry(Point.fromLngLat(
            paragraph.getPoints().get(0).getLongitude(),
            paragraph.getPoints().get(0).getLatitude()));
        if (!TextUtils.isEmpty(paragraph.getBuildingId())) {
          iconFeature.addStringProperty("key", String
              .format("%s-%s", paragraph.getBuildingId(),
                  paragraph.getFloor()));
          iconFeature
              .addStringProperty("maphive-building-floor", String
                  .format("%s-%s", paragraph.getBuildingId(),
                      paragraph.getFloor()));
        } else {
          iconFeature.addStringProperty("key", "outdoor");
          iconFeature
              .addStringProperty("maphive-building-floor", "-");
        }
        // The switch turns the turning type into the icon name that the connector layer reads from
        // "maphive-connector-type-icon". For example, StairsUp becomes "stairs_up".
        String type = "";
        switch (startPointType) {
          case ElevatorUp:
            type = "elevator_up";
            break;
          case ElevatorDown:
            type = "elevator_down";
            break;
          case StairsUp:
            type = "stairs_up";
            break;
          case StairsDown:
            type = "stairs_down";
            break;
          case EscalatorUp:
            type = "escalator_up";
            break;
          case EscalatorDown:
            type = "escalator_down";
            break;
          case RampUp:
            type = "ramp_up";
            break;
          case RampDown:
            type = "ramp_down";
            break;
          case BuildingGate:
            type = "building_gate";
            break;
        }

        iconFeature.addStringProperty("maphive-connector-type-icon", type);
        iconFeatures.add(iconFeature);
      }
      // End connectors sit on the paragraph's last point, built the same way as start connectors.
      ParagraphTurningType endPointType = paragraph.getEndPointType();
      if (endPointType != null) {
        Feature iconFeature = Feature.fromGeometry(Point.fromLngLat(
            paragraph.getPoints().get(paragraph.getPoints().size() - 1).getLongitude(),
            paragraph.getPoints().get(paragraph.getPoints().size() - 1).getLatitude()));
        if (!TextUtils.isEmpty(paragraph.getBuildingId())) {
          iconFeature.addStringProperty("key", String
              .format("%s-%s", paragraph.getBuildingId(),
                  paragraph.getFloor()));
          iconFeature
              .addStringProperty("maphive-building-floor", String
                  .format("%s-%s", paragraph.getBuildingId(),
                      paragraph.getFloor()));
        } else {
          iconFeature.addStringProperty("key", "outdoor");
          iconFeature
              .addStringProperty("maphive-building-floor", "-");
        }
        String type = "";
        switch (endPointType) {
          case ElevatorUp:
            type = "elevator_up";
            break;
          case ElevatorDown:
            type = "elevator_down";
            break;
          case StairsUp:
            type = "stairs_up";
            break;
          case StairsDown:
            type = "stairs_down";
            break;
          case EscalatorUp:
            type = "escalator_up";
            break;
          case EscalatorDown:
            type = "escalator_down";
            break;
          case RampUp:
            type = "ramp_up";
            break;
          case RampDown:
            type = "ramp_down";
            break;
          case BuildingGate:
            type = "building_gate";
            break;
        }

        iconFeature.addStringProperty("maphive-connector-type-icon", type);
        iconFeatures.add(iconFeature);
      }

      // Points keep the paragraph's order, so the line, and the arrows placed along it, run in
      // walking direction.
      List<Point> lineFeatureList = new ArrayList<>();
      for (LatLng point : paragraph.getPoints()) {
        lineFeatureList.add(Point.fromLngLat(point.getLongitude(), point.getLatitude()));
      }

      Feature lineFeature = Feature.fromGeometry(LineString.fromLngLats(lineFeatureList));
      // The same key rule as the other features keeps the line's color match and LayerHelper's
      // floor opacity consistent with its markers and icons.
      if (!TextUtils.isEmpty(paragraph.getBuildingId())) {
        lineFeature.addStringProperty("key", String
            .format("%s-%s", paragraph.getBuildingId(),
                paragraph.getFloor()));
        lineFeature
            .addStringProperty("maphive-building-floor", String
                .format("%s-%s", paragraph.getBuildingId(),
                    paragraph.getFloor()));
      } else {
        lineFeature.addStringProperty("key", "outdoor");
        lineFeature
            .addStringProperty("maphive-building-floor", "-");
      }

      lineFeatures.add(lineFeature);
    }

    // Lines and connectors use separate sources because the arrow layer reuses the line source,
    // while connectors need point features.
    GeoJsonSource lineSource = new GeoJsonSource("maphive-route-line-source",
        FeatureCollection.fromFeatures(lineFeatures));
    GeoJsonSource iconSource = new GeoJsonSource("maphive-route-connector-source",
        FeatureCollection.fromFeatures(iconFeatures));
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addSource(lineSource);
      mapboxMap.getStyle().addSource(iconSource);
    }

    // Route line, colored by whether the feature is outdoor or indoor.
    routeIndoorLineLayer = new LineLayer("maphive-route-indoor-line-layer",
        "maphive-route-line-source");
    // Width 8 matches the dash lines. Round joins and caps keep paragraph corners and ends smooth.
    routeIndoorLineLayer
        .setProperties(PropertyFactory.lineWidth(8f),
            PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
            PropertyFactory.lineColor(
                match(get("key"),
                    color(routePainterResource.getIndoorLineColor()),
                    stop("outdoor", color(routePainterResource.getOutdoorLineColor())))
            )
        );
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addLayer(routeIndoorLineLayer);
    }

    //add direction arrow
    routeIndoorArrowLayer = new SymbolLayer("maphive-route-indoor-arrow-layer",
        "maphive-route-line-source");
    routeIndoorArrowLayer
        .setProperties(
            PropertyFactory.iconImage("east-blue-arrow-01"),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
            PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
            PropertyFactory.symbolSpacing(routePainterResource.getArrowSymbolSpacing()),
            PropertyFactory.iconSize(routePainterResource.getArrowIconSize())
        );
    // Layers are stacked in the order they are added: dashes, markers, route line, arrows,
    // connectors. So connectors draw above the line, and the markers sit beneath it.
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addLayer(routeIndoorArrowLayer);
    }

    // Connector icons at the paragraph ends.
    routeIndoorConnectorLayer = new SymbolLayer("maphive-route-indoor-connector-layer",
        "maphive-route-connector-source");
    // iconImage reads each feature's "maphive-connector-type-icon", so one layer shows a different
    // icon for each connector type.
    routeIndoorConnectorLayer
        .setProperties(
            PropertyFactory.iconSize(routePainterResource.getConnectorIconSize()),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
            PropertyFactory.symbolSpacing(1f),
            PropertyFactory.iconImage(get("maphive-connector-type-icon"))
        );
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().addLayer(routeIndoorConnectorLayer);
    }

    // After painting, the camera frames only the first paragraph and switches to its floor, when
    // that paragraph has at least two points.
    String firstKey = painterPathDto.getKeys().get(0);
    // A null first key, or a missing paragraph, skips the camera move entirely.
    Paragraph firstParagraph = firstKey == null ? null : painterPathDto.getParagraphs().get(firstKey);
    // At least two points are required because bounds built from fewer points cannot be made, and
    // focusOnKeys builds bounds from them.
    if (firstParagraph != null && firstParagraph.getPoints() != null
        && firstParagraph.getPoints().size() > 1) {
      List<String> keys = new ArrayList<>();
      keys.add(firstKey);
      focusOnKeys(keys, null);
    }
    // Fires even when no style was loaded and nothing was added to the map.
    if (mOnPainterAddedListener != null) {
      mOnPainterAddedListener.onPainterAdded();
      mOnPainterAddedListener = null;
    }
  }

  /**
   * Unregisters the listeners, drops the layer references, and removes every layer before its
   * source, since the style will not remove a source that a layer still uses. Ids that are absent
   * are simply not found, so calling this when nothing is painted is harmless.
   */
  public void cleanRoute() {
    bramerelMap.removeOnFloorChangeListener(this);
    bramerelMap.removeOnBuildingChangeListener(this);
    routeStartLayer = null;
    routeEndLayer = null;
    routeIndoorConnectorLayer = null;
    routeIndoorArrowLayer = null;
    routeIndoorLineLayer = null;
    routeStartSupplementLineLayer = null;
    routeEndSupplementLineLayer = null;
    if (mapboxMap.getStyle() != null) {
      mapboxMap.getStyle().removeLayer("maphive-route-indoor-line-layer");
      mapboxMap.getStyle().removeLayer("maphive-route-indoor-arrow-layer");
      mapboxMap.getStyle().removeLayer("maphive-route-indoor-connector-layer");
      mapboxMap.getStyle().removeLayer("maphive-route-indoor-start-layer");
      mapboxMap.getStyle().removeLayer("maphive-route-indoor-end-layer");

      mapboxMap.getStyle().removeLayer("maphive-route-indoor-start-supplement-line-layer");
      mapboxMap.getStyle().removeLayer("maphive-route-indoor-end-supplement-line-layer");

      mapboxMap.getStyle().removeSource("maphive-route-line-source");
      mapboxMap.getStyle().removeSource("maphive-route-start-source");
      mapboxMap.getStyle().removeSource("maphive-route-end-source");

      mapboxMap.getStyle().removeSource("maphive-route-start-supplement-line-source");
      mapboxMap.getStyle().removeSource("maphive-route-end-supplement-line-source");

      mapboxMap.getStyle().removeSource("maphive-route-connector-source");
    }
  }

  /**
   * Lets callers set route opacity for any building and floor directly, without a floor event.
   */
  public void changeOnBuilding(String buildingId, String floor) {
    layerHelper.changeLayerOpacity(buildingId, floor);
  }

  /**
   * Animates the camera to the bounds of the given paragraphs, then switches to the floor of
   * the first one.
   *
   * @param keys        paragraph keys to show
   * @param edgePadding camera padding; defaults to 10 on every side when null
   */
  public void focusOnKeys(List<String> keys, Insets edgePadding) {
    // Points from all requested paragraphs are pooled. Unknown keys and paragraphs with no points
    // are skipped, so the bounds cover only what exists.
    List<LatLng> points = new ArrayList<>();
    for (String key : keys) {
      Paragraph pathListItem = painterPathDto.getParagraphs().get(key);
      if (pathListItem == null || pathListItem.getPoints() == null || pathListItem.getPoints()
          .isEmpty()) {
        continue;
      }
      points.addAll(pathListItem.getPoints());
    }
    // Building bounds needs at least two points. With a single one-point paragraph, or only
    // unknown keys, this throws.
    LatLngBounds bounds = new LatLngBounds.Builder().includes(points).build();
    // The floor target is the paragraph of the first key, even when that key added no points. An
    // empty keys list throws here.
    final Paragraph firstParagraph = painterPathDto.getParagraphs()
        .get(keys.get(0));
    if (firstParagraph != null) {
      // Both outcomes switch floor and opacity, so the map reaches the paragraph's floor whether
      // the animation finishes or is interrupted.
      MapboxMap.CancelableCallback cancelableCallback = new MapboxMap.CancelableCallback() {
        @Override
        public void onCancel() {
          bramerelMap.switchFloor(firstParagraph.getFloor());
          layerHelper.changeLayerOpacity(firstParagraph.getBuildingId(),
              firstParagraph.getFloor());
        }

        @Override
        public void onFinish() {
          bramerelMap.switchFloor(firstParagraph.getFloor());
          layerHelper.changeLayerOpacity(firstParagraph.getBuildingId(),
              firstParagraph.getFloor());
        }
      };
      if (edgePadding == null) {
        // A null padding becomes 10 on every side. The value is passed straight into
        // newLatLngBounds as left, top, right and bottom.
        edgePadding = Insets.of(10, 10, 10, 10);
      }
      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
          edgePadding.left,
          edgePadding.top,
          edgePadding.right,
          edgePadding.bottom);
      mapboxMap.animateCamera(cameraUpdate, cancelableCallback);
    }
  }

  /**
   * Callback that paintRouteUsingResult invokes once, after every route layer has been added.
   */
  public interface OnPainterAddedListener {

    void onPainterAdded();
  }
}
