/*
 * Holds the colours, line widths, icon bitmaps, sizes and on/off flags that describe how a walking
 * route is drawn on a Mapbox-based map. Callers either pass values to the constructor or start
 * from the defaults and chain the set* methods, since each one returns the same instance. Setters
 * that take a Drawable or a colour string convert it on the spot, so the object only ever stores
 * Bitmaps and colour ints. Several deprecated fields have newer replacements, and both the init
 * block and the deprecated setters copy the old value into the new field.
 */
package com.bramerel.map.mapxusmap.overlay.model

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

data class RoutePainterResource @JvmOverloads constructor(
    @JvmField @ColorInt var indoorLineColor: Int = -0xb64e2d,
    @JvmField @ColorInt var outdoorLineColor: Int = -0xa53575,
    @JvmField @ColorInt var shuttleBusLineColor: Int = -0xc57c8,
    @Deprecated(message = "use dashedLineColor instead")
    @JvmField @ColorInt var dashLineColor: Int = -0x69696a,
    @JvmField var arrowSymbolSpacing: Float = 1.0f,
    @JvmField var connectorIconSize: Float = 1.0f,
    @JvmField var startEndIconSize: Float = 1.0f,
    @JvmField var waypointIconSize: Float = 1.0f,
    @Deprecated(message = "use lineSymbolSize instead")
    @JvmField var arrowIconSize: Float = 0.5f,
    @Deprecated(message = "use lineSymbol instead")
    @JvmField var arrowIcon: Bitmap? = null,
    @JvmField var startIcon: Bitmap? = null,
    @JvmField var endIcon: Bitmap? = null,
    @JvmField var waypointIconList: List<Bitmap>? = null,
    @JvmField var elevatorUpIcon: Bitmap? = null,
    @JvmField var elevatorDownIcon: Bitmap? = null,
    @JvmField var escalatorUpIcon: Bitmap? = null,
    @JvmField var escalatorDownIcon: Bitmap? = null,
    @JvmField var rampUpIcon: Bitmap? = null,
    @JvmField var rampDownIcon: Bitmap? = null,
    @JvmField var stairsUpIcon: Bitmap? = null,
    @JvmField var stairsDownIcon: Bitmap? = null,
    @JvmField var buildingGateIcon: Bitmap? = null,
    @JvmField var isAddStartDash: Boolean = true,
    @JvmField var isAddEndDash: Boolean = true,
    @JvmField var isAddWaypointIcon: Boolean = true,
    @JvmField var isAddWaypointDash: Boolean = true,
    @Deprecated(message = "use inactiveRouteOpacity instead")
    @JvmField var hiddenTranslucentPaths: Boolean = false,
    @JvmField var lineWidth: Expression = WalkRouteOverlayConstants.DEFAULT_ROUTE_LINE_WIDTH_EXPRESSION,
    @JvmField var dashedLineWidth: Expression = WalkRouteOverlayConstants.DEFAULT_ROUTE_LINE_WIDTH_EXPRESSION,
    @FloatRange(from = 0.0, to = 1.0)
    @JvmField var inactiveRouteOpacity: Float = 0.4f,
    @JvmField @ColorInt var dashedLineColor: Int = -0x69696a,
    @JvmField var lineSymbolSize: Float = 0.5f,
    @JvmField var lineSymbol: Bitmap? = null,
    @FloatRange(from = 0.0, to = 1.0)
    @JvmField var outdoorLineOpacity: Float = 1.0f
) {
    // This runs after the primary constructor assigns the fields, and it runs again on copy(),
    // because copy() calls the same constructor. A replacement field counts as not customised only
    // while it still equals its own default. In that case it takes the deprecated value. If both
    // are customised, the replacement wins.
    init {
        // Carry deprecated values over to their replacements when only the old ones were customised
        if (dashLineColor != -0x69696a) {
            // Example: dashLineColor passed as Color.RED with dashedLineColor left at its default
            // ends with dashedLineColor equal to Color.RED. A dashedLineColor deliberately set to
            // the default value is still overwritten, because the check cannot tell that apart
            // from an omitted argument.
            if (dashedLineColor == -0x69696a) {
                dashedLineColor = dashLineColor
            }
        }
        if (arrowIcon != null) {
            if (lineSymbol == null) {
                lineSymbol = arrowIcon
            }
        }
        // This is an exact float comparison against 0.5f. For example, arrowIconSize = 0.8f with
        // lineSymbolSize left at 0.5f gives lineSymbolSize = 0.8f. Passing arrowIconSize = 0.5f
        // changes nothing.
        if (arrowIconSize != 0.5f) {
            if (lineSymbolSize == 0.5f) {
                lineSymbolSize = arrowIconSize
            }
        }
    }

    @Deprecated(message = "use setDashedLineColor instead")
    fun setDashLineColor(@ColorInt dashLineColor: Int): RoutePainterResource {
        // Both fields are written, unlike in the init block, so a later call here always overrides
        // any earlier setDashedLineColor value.
        this.dashLineColor = dashLineColor
        this.dashedLineColor = dashLineColor
        return this
    }

    @Deprecated(message = "use setDashedLineColor instead")
    fun setDashLineColor(dashLineColor: String?): RoutePainterResource {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. This
        // first call runs before any assignment, so a bad string leaves both fields unchanged.
        this.dashLineColor = Color.parseColor(dashLineColor)
        this.dashedLineColor = Color.parseColor(dashLineColor)
        return this
    }

    fun setIndoorLineColor(@ColorInt indoorLineColor: Int): RoutePainterResource {
        this.indoorLineColor = indoorLineColor
        return this
    }

    // As with every String colour setter here, an unparseable value throws
    // IllegalArgumentException and the field keeps its previous colour.
    fun setIndoorLineColor(indoorLineColor: String?): RoutePainterResource {
        this.indoorLineColor = Color.parseColor(indoorLineColor)
        return this
    }

    fun setOutdoorLineColor(@ColorInt outdoorLineColor: Int): RoutePainterResource {
        this.outdoorLineColor = outdoorLineColor
        return this
    }

    fun setOutdoorLineColor(outdoorLineColor: String?): RoutePainterResource {
        this.outdoorLineColor = Color.parseColor(outdoorLineColor)
        return this
    }

    fun setArrowSymbolSpacing(arrowSymbolSpacing: Float): RoutePainterResource {
        this.arrowSymbolSpacing = arrowSymbolSpacing
        return this
    }

    fun setAddStartDash(addStartDash: Boolean): RoutePainterResource {
        this.isAddStartDash = addStartDash
        return this
    }

    // This sets the isAddWaypointIcon flag. Unlike its neighbours, it is named with an "is" prefix
    // rather than "set", but it still returns this for chaining.
    fun isAddWaypointIcon(isAdd: Boolean): RoutePainterResource {
        this.isAddWaypointIcon = isAdd
        return this
    }

    fun setAddEndDash(addEndDash: Boolean): RoutePainterResource {
        this.isAddEndDash = addEndDash
        return this
    }

    fun setAddWaypointDash(addWaypointDash: Boolean): RoutePainterResource {
        this.isAddWaypointDash = addWaypointDash
        return this
    }

    fun setConnectorIconSize(connectorIconSize: Float): RoutePainterResource {
        this.connectorIconSize = connectorIconSize
        return this
    }

    fun setStartEndIconSize(startEndIconSize: Float): RoutePainterResource {
        this.startEndIconSize = startEndIconSize
        return this
    }

    fun setWaypointIconSize(iconSize: Float): RoutePainterResource {
        this.waypointIconSize = iconSize
        return this
    }

    @Deprecated(message = "use setLineSymbolSize instead")
    fun setArrowIconSize(arrowIconSize: Float): RoutePainterResource {
        this.arrowIconSize = arrowIconSize
        this.lineSymbolSize = arrowIconSize
        return this
    }

    // Only the deprecated flag is stored here. Unlike the other deprecated setters, this one
    // copies nothing into inactiveRouteOpacity.
    fun setHiddenTranslucentPaths(hiddenTranslucentPaths: Boolean): RoutePainterResource {
        this.hiddenTranslucentPaths = hiddenTranslucentPaths
        return this
    }

    @Deprecated(message = "use setLineSymbol instead")
    fun setArrowIcon(arrowIcon: Drawable?): RoutePainterResource {
        // Each field gets the result of its own toBitmap call on the same Drawable. A null
        // Drawable clears both arrowIcon and lineSymbol.
        this.arrowIcon = if (arrowIcon != null) toBitmap(arrowIcon) else null
        this.lineSymbol = if (arrowIcon != null) toBitmap(arrowIcon) else null
        return this
    }

    fun setStartIcon(startIcon: Drawable?): RoutePainterResource {
        // Passing null clears the stored bitmap instead of keeping the previous one. The other
        // icon setters below follow the same rule.
        this.startIcon = if (startIcon != null) toBitmap(startIcon) else null
        return this
    }

    fun setEndIcon(endIcon: Drawable?): RoutePainterResource {
        this.endIcon = if (endIcon != null) toBitmap(endIcon) else null
        return this
    }

    fun setElevatorUpIcon(elevatorUpIcon: Drawable?): RoutePainterResource {
        this.elevatorUpIcon = if (elevatorUpIcon != null) toBitmap(elevatorUpIcon) else null
        return this
    }

    fun setElevatorDownIcon(elevatorDownIcon: Drawable?): RoutePainterResource {
        this.elevatorDownIcon = if (elevatorDownIcon != null) toBitmap(elevatorDownIcon) else null
        return this
    }

    fun setEscalatorUpIcon(escalatorUpIcon: Drawable?): RoutePainterResource {
        this.escalatorUpIcon = if (escalatorUpIcon != null) toBitmap(escalatorUpIcon) else null
        return this
    }

    fun setEscalatorDownIcon(escalatorDownIcon: Drawable?): RoutePainterResource {
        this.escalatorDownIcon = if (escalatorDownIcon != null) toBitmap(escalatorDownIcon) else null
        return this
    }

    fun setRampUpIcon(rampUpIcon: Drawable?): RoutePainterResource {
        this.rampUpIcon = if (rampUpIcon != null) toBitmap(rampUpIcon)  else null
        return this
    }

    fun setRampDownIcon(rampDownIcon: Drawable?): RoutePainterResource {
        this.rampDownIcon = if (rampDownIcon != null) toBitmap(rampDownIcon) else null
        return this
    }

    fun setStairsUpIcon(stairsUpIcon: Drawable?): RoutePainterResource {
        this.stairsUpIcon = if (stairsUpIcon != null) toBitmap(stairsUpIcon) else null
        return this
    }

    fun setStairsDownIcon(stairsDownIcon: Drawable?): RoutePainterResource {
        this.stairsDownIcon = if (stairsDownIcon != null) toBitmap(stairsDownIcon) else null
        return this
    }

    fun setBuildingGateIcon(buildingGateIcon: Drawable?): RoutePainterResource {
        this.buildingGateIcon = if (buildingGateIcon != null) toBitmap(buildingGateIcon) else null
        return this
    }

    fun setShuttleBusLineColor(@ColorInt shuttleBusLineColor: Int): RoutePainterResource {
        this.shuttleBusLineColor = shuttleBusLineColor
        return this
    }

    fun setShuttleBusLineColor(shuttleBusLineColor: String?): RoutePainterResource {
        this.shuttleBusLineColor = Color.parseColor(shuttleBusLineColor)
        return this
    }

    fun setLineSymbol(lineSymbol: Drawable?): RoutePainterResource {
        this.lineSymbol = if (lineSymbol != null) toBitmap(lineSymbol) else null
        return this
    }

    fun setLineSymbolSize(lineSymbolSize: Float): RoutePainterResource {
        this.lineSymbolSize = lineSymbolSize
        return this
    }

    // @FloatRange only drives lint checks at call sites. The value is stored as given, with no
    // clamping to the 0 to 1 range.
    fun setInactiveRouteOpacity(@FloatRange(from = 0.0, to = 1.0) inactiveRouteOpacity: Float): RoutePainterResource {
        this.inactiveRouteOpacity = inactiveRouteOpacity
        return this
    }

    fun setDashedLineColor(@ColorInt dashedLineColor: Int): RoutePainterResource {
        this.dashedLineColor = dashedLineColor
        return this
    }

    fun setDashedLineColor(dashedLineColor: String?): RoutePainterResource {
        this.dashedLineColor = Color.parseColor(dashedLineColor)
        return this
    }

    // The Expression is stored as is, so each call replaces the whole width expression rather than
    // merging with the default one.
    fun setDashedLineWidth(dashedLineWidth: Expression): RoutePainterResource {
        this.dashedLineWidth = dashedLineWidth
        return this
    }

    fun setLineWidth(lineWidth: Expression): RoutePainterResource {
        this.lineWidth = lineWidth
        return this
    }

    fun setWaypointIconList(waypointIconList: List<Drawable>?): RoutePainterResource {
        // A null list stores null and an empty list stores an empty list. Drawables whose
        // conversion returns null are dropped by mapNotNull. The stored list can therefore be
        // shorter than the input, and later bitmaps shift to lower indices: if the second of three
        // drawables fails, the result holds the first and third at indices 0 and 1.
        this.waypointIconList = waypointIconList?.mapNotNull { toBitmap(it) }
        return this
    }

    // This returns a nullable Bitmap because BitmapUtils.getBitmapFromDrawable is declared to.
    // Every setter above either stores that null or, for the waypoint list, filters it out.
    private fun toBitmap(drawable: Drawable): Bitmap? {
        return BitmapUtils.getBitmapFromDrawable(drawable)
    }
}
