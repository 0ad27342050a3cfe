/*
 * Produces maps from icon name to bitmap for the route overlay: one from drawables bundled with
 * the library and one from icons a caller supplies in a RoutePainterResource. The connector keys
 * are the same names that FeatureUtils writes into "maphive-connector-type-icon". The remaining
 * keys name the start, end and building gate markers.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.res.ResourcesCompat;

import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource;

import java.util.HashMap;

public class ResourceUtils {

    /**
     * Loads eleven bundled drawables through ResourcesCompat with no theme and converts each one
     * to a bitmap. The keys are fixed strings, so renaming one also requires changing the matching
     * icon name written in FeatureUtils.createConnectorFeature.
     */
    public static HashMap<String, Bitmap> getDefaultImageMap(Context context) {
        HashMap<String, Bitmap> imageMap = new HashMap<>();
        imageMap.put("elevator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.elevator_up, null)));
        imageMap.put("elevator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.elevator_down, null)));
        imageMap.put("escalator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.escalator_up, null)));
        imageMap.put("escalator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.escalator_down, null)));
        imageMap.put("ramp_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ramp_up, null)));
        imageMap.put("ramp_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ramp_down, null)));
        imageMap.put("stairs_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.stairs_up, null)));
        imageMap.put("stairs_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.stairs_down, null)));
        // The start and end markers map the green and red marker drawables to role names rather
        // than colour names.
        imageMap.put("start-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.green_marker, null)));
        imageMap.put("end-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.red_marker, null)));
        imageMap.put("building_gate", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.gate_building, null)));
        return imageMap;
    }

    /**
     * Converts only the icons that the resource actually sets, so the result holds between zero
     * and twelve entries. An unset icon has no key at all rather than a null value.
     */
    public static HashMap<String, Bitmap> getChangedImageMap(RoutePainterResource routePainterResource) {
        HashMap<String, Bitmap> imageMap = new HashMap<>();
        // The arrow key has no counterpart in the default map, so it is present only when an arrow
        // icon is supplied.
        if (routePainterResource.getArrowIcon() != null) {
            imageMap.put("east-blue-arrow-01", BitmapUtils.getBitmapFromDrawable(routePainterResource.getArrowIcon()));
        }
        if (routePainterResource.getElevatorUpIcon() != null) {
            imageMap.put("elevator_up", BitmapUtils.getBitmapFromDrawable(routePainterResource.getElevatorUpIcon()));
        }
        if (routePainterResource.getElevatorDownIcon() != null) {
            imageMap.put("elevator_down", BitmapUtils.getBitmapFromDrawable(routePainterResource.getElevatorDownIcon()));
        }
        if (routePainterResource.getEscalatorUpIcon() != null) {
            imageMap.put("escalator_up", BitmapUtils.getBitmapFromDrawable(routePainterResource.getEscalatorUpIcon()));
        }
        if (routePainterResource.getEscalatorDownIcon() != null) {
            imageMap.put("escalator_down", BitmapUtils.getBitmapFromDrawable(routePainterResource.getEscalatorDownIcon()));
        }
        if (routePainterResource.getRampUpIcon() != null) {
            imageMap.put("ramp_up", BitmapUtils.getBitmapFromDrawable(routePainterResource.getRampUpIcon()));
        }
        if (routePainterResource.getRampDownIcon() != null) {
            imageMap.put("ramp_down", BitmapUtils.getBitmapFromDrawable(routePainterResource.getRampDownIcon()));
        }
        if (routePainterResource.getStairsUpIcon() != null) {
            imageMap.put("stairs_up", BitmapUtils.getBitmapFromDrawable(routePainterResource.getStairsUpIcon()));
        }
        if (routePainterResource.getStairsDownIcon() != null) {
            imageMap.put("stairs_down", BitmapUtils.getBitmapFromDrawable(routePainterResource.getStairsDownIcon()));
        }
        // Start and end icons use the same keys that the default map fills from the marker
        // drawables.
        if (routePainterResource.getStartIcon() != null) {
            imageMap.put("start-marker", BitmapUtils.getBitmapFromDrawable(routePainterResource.getStartIcon()));
        }
        if (routePainterResource.getEndIcon() != null) {
            imageMap.put("end-marker", BitmapUtils.getBitmapFromDrawable(routePainterResource.getEndIcon()));
        }
        if (routePainterResource.getBuildingGateIcon() != null) {
            imageMap.put("building_gate", BitmapUtils.getBitmapFromDrawable(routePainterResource.getBuildingGateIcon()));
        }
        return imageMap;
    }
}
