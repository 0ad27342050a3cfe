/*
 * Builds maps from string keys to Bitmaps for the icons used when drawing routes. One map comes
 * from the app's bundled drawables; the other two come from caller-supplied icon sets, one holding
 * Drawable objects and one holding drawable resource ids. All three use the same key strings for
 * the same icon roles, such as elevator_up, start-marker and building_gate. Each call builds a
 * fresh HashMap and converts every drawable again through Mapbox BitmapUtils, with no caching
 * between calls.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.res.ResourcesCompat;

import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource;
import com.bramerel.map.mapxusmap.overlay.model.WalkRouteResource;

import java.util.HashMap;

/**
 * Stateless holder of static helpers, so it needs no instance and keeps no state between calls.
 */
public class ResourceUtils {

    /**
     * To get default image map
     */
    public static HashMap<String, Bitmap> getDefaultImageMap(Context context) {
        // Resolves eleven bundled drawables through the context's resources with a null theme and
        // converts each one to a Bitmap. The default map has no "east-blue-arrow-01" entry, so
        // that key only ever comes from the two override methods.
        HashMap<String, Bitmap> imageMap = new HashMap<>();
        imageMap.put("elevator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.elevator_up, null)));
        imageMap.put("elevator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.elevator_down, null)));
        imageMap.put("escalator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.escalator_up, null)));
        imageMap.put("escalator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.escalator_down, null)));
        imageMap.put("ramp_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ramp_up, null)));
        imageMap.put("ramp_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ramp_down, null)));
        imageMap.put("stairs_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.stairs_up, null)));
        imageMap.put("stairs_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.stairs_down, null)));
        // Key names differ from resource names here: start-marker is drawn from green_marker,
        // end-marker from red_marker, and building_gate from gate_building. A change to either
        // side must keep this pairing.
        imageMap.put("start-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.green_marker, null)));
        imageMap.put("end-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.red_marker, null)));
        imageMap.put("building_gate", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.gate_building, null)));
        return imageMap;
    }





    /**
     * To get changed image map
     */
    public static HashMap<String, Bitmap> getChangedImageMap(RoutePainterResource routePainterResource) {
        // routePainterResource must be non-null, because the first getter call would throw a
        // NullPointerException. Each icon is added only when its getter returns a non-null
        // Drawable. An unset icon leaves its key out entirely rather than mapping it to null, so
        // the result holds only the supplied icons and may be empty.
        HashMap<String, Bitmap> imageMap = new HashMap<>();
        if (routePainterResource.getArrowIcon() != null) {
            // This is the only key that appears in the override maps but not in the default map.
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
        if (routePainterResource.getStartIcon() != null) {
            // For example, if only the start and end icons are set, the result has exactly two
            // entries: start-marker and end-marker.
            imageMap.put("start-marker", BitmapUtils.getBitmapFromDrawable(routePainterResource.getStartIcon()));
        }
        if (routePainterResource.getEndIcon() != null) {
            imageMap.put("end-marker", BitmapUtils.getBitmapFromDrawable(routePainterResource.getEndIcon()));
        }
        if (routePainterResource.getBuildingGateIcon() != null) {
            imageMap.put("building_gate", BitmapUtils.getBitmapFromDrawable(routePainterResource.getBuildingGateIcon()));
        }
        // Contains at most twelve entries: the eleven default keys plus the arrow key.
        return imageMap;
    }

    /**
     * To get changed image map
     */
    public static HashMap<String, Bitmap> getChangedImageMap(WalkRouteResource routePainterResource, Context context) {
        // Resource id 0 is never a valid Android resource, so it is treated as "not set" and
        // skipped. Any non-zero id is resolved through the context's resources with a null theme.
        // An id that names no drawable makes ResourcesCompat.getDrawable throw
        // Resources.NotFoundException, and the partly filled map is lost.
        HashMap<String, Bitmap> imageMap = new HashMap<>();
        if (routePainterResource.getArrowIcon() != 0) {
            // context must be non-null whenever at least one id is set, since every lookup goes
            // through context.getResources().
            imageMap.put("east-blue-arrow-01", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getArrowIcon(), null)));
        }
        if (routePainterResource.getElevatorUpIcon() != 0) {
            imageMap.put("elevator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getElevatorUpIcon(), null)));
        }
        if (routePainterResource.getElevatorDownIcon() != 0) {
            imageMap.put("elevator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getElevatorDownIcon(), null)));
        }
        if (routePainterResource.getEscalatorUpIcon() != 0) {
            imageMap.put("escalator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getEscalatorUpIcon(), null)));
        }
        if (routePainterResource.getEscalatorDownIcon() != 0) {
            imageMap.put("escalator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getEscalatorDownIcon(), null)));
        }
        if (routePainterResource.getRampUpIcon() != 0) {
            imageMap.put("ramp_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getRampUpIcon(), null)));
        }
        if (routePainterResource.getRampDownIcon() != 0) {
            imageMap.put("ramp_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getRampDownIcon(), null)));
        }
        if (routePainterResource.getStairsUpIcon() != 0) {
            imageMap.put("stairs_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getStairsUpIcon(), null)));
        }
        if (routePainterResource.getStairsDownIcon() != 0) {
            imageMap.put("stairs_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getStairsDownIcon(), null)));
        }
        if (routePainterResource.getStartIcon() != 0) {
            // Start and end markers follow the same rule as the Drawable overload: a zero id
            // leaves the key absent.
            imageMap.put("start-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getStartIcon(), null)));
        }
        if (routePainterResource.getEndIcon() != 0) {
            imageMap.put("end-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getEndIcon(), null)));
        }
        if (routePainterResource.getBuildingGateIcon() != 0) {
            imageMap.put("building_gate", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(), routePainterResource.getBuildingGateIcon(), null)));
        }
        // Produces the same key set as the Drawable overload. Maps built from either resource type
        // can therefore be used the same way, with absent icons simply omitted.
        return imageMap;
    }

}
