/*
 * Builds duplicate Mapbox style layers and reads or adjusts settings on existing layers. The three
 * copy methods each create a new layer whose id gains a "-front" suffix. Each one re-applies every
 * property that is set on the source layer, then carries over transitions, filter and zoom range.
 * copyLayer picks among them by runtime type. The reflective filter and source-id helpers resolve
 * methods by name and keep them in the shared methodCache, so each class-and-method pair is
 * resolved once per successful lookup. The remaining helpers collect place symbol layer ids, set
 * building opacity, step an icon offset by zoom and build a color match on a building reference.
 */
package com.bramerel.map.mapxusmap

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import java.lang.reflect.Method

/**
 * The object's only mutable state is methodCache, so its methods need no call order. The copy
 * methods never read or change a Style. Their results must be added to a style by the caller.
 */
object LayerUtils {
  const val TAG = "LayerUtils"

  // Reflected layer methods, keyed by "<layer class simple name>-<method name>"
  @JvmField
  val methodCache = mutableMapOf<String, Method>()

  /**
   * Returns a new SymbolLayer on the same source and source layer, not yet added to any style. For
   * a layer with id "poi-label" the copy's id is "poi-label-front". Calling this twice on one
   * layer gives two layers with the same id. Every property block below follows one rule. It skips
   * the property when the getter returns null or a PropertyValue whose isNull is true. It passes
   * the expression overload when isExpression is true, and otherwise the plain value overload, so
   * a data-driven or zoom-driven property stays an expression on the copy.
   */
  fun copySymbolLayer(symbolLayer: SymbolLayer): SymbolLayer {
    val copy =
      SymbolLayer(symbolLayer.id + "-front", symbolLayer.sourceId).withSourceLayer(symbolLayer.sourceLayer)
    // expression!! is reached only on the isExpression branch, and the non-null value of any
    // property with isNull set has already been dropped by takeUnless.
    symbolLayer.iconAllowOverlap?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconAllowOverlap(it.expression!!)
        else
          PropertyFactory.iconAllowOverlap(it.value)
      )
    }
    symbolLayer.iconAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconAnchor(it.expression!!)
        else
          PropertyFactory.iconAnchor(it.value)
      )
    }
    symbolLayer.iconIgnorePlacement?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconIgnorePlacement(it.expression!!)
        else
          PropertyFactory.iconIgnorePlacement(it.value)
      )
    }
    symbolLayer.iconImage?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconImage(it.expression!!)
        else
          PropertyFactory.iconImage(it.value)
      )
    }
    symbolLayer.iconOffset?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconOffset(it.expression!!)
        else
          PropertyFactory.iconOffset(it.value)
      )
    }
    symbolLayer.iconOptional?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconOptional(it.expression!!)
        else
          PropertyFactory.iconOptional(it.value)
      )
    }
    symbolLayer.iconPadding?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconPadding(it.expression!!)
        else
          PropertyFactory.iconPadding(it.value)
      )
    }
    symbolLayer.iconPitchAlignment?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconPitchAlignment(it.expression!!)
        else
          PropertyFactory.iconPitchAlignment(it.value)
      )
    }
    symbolLayer.iconRotate?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconRotate(it.expression!!)
        else
          PropertyFactory.iconRotate(it.value)
      )
    }
    symbolLayer.iconRotationAlignment?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconRotationAlignment(it.expression!!)
        else
          PropertyFactory.iconRotationAlignment(it.value)
      )
    }
    symbolLayer.iconSize?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconSize(it.expression!!)
        else
          PropertyFactory.iconSize(it.value)
      )
    }
    symbolLayer.iconTextFit?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconTextFit(it.expression!!)
        else
          PropertyFactory.iconTextFit(it.value)
      )
    }
    symbolLayer.iconTextFitPadding?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconTextFitPadding(it.expression!!)
        else
          PropertyFactory.iconTextFitPadding(it.value)
      )
    }
    symbolLayer.iconKeepUpright?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconKeepUpright(it.expression!!)
        else
          PropertyFactory.iconKeepUpright(it.value)
      )
    }
    symbolLayer.textKeepUpright?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textKeepUpright(it.expression!!)
        else
          PropertyFactory.textKeepUpright(it.value)
      )
    }
    symbolLayer.textMaxAngle?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textMaxAngle(it.expression!!)
        else
          PropertyFactory.textMaxAngle(it.value)
      )
    }
    symbolLayer.textMaxWidth?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textMaxWidth(it.expression!!)
        else
          PropertyFactory.textMaxWidth(it.value)
      )
    }
    symbolLayer.symbolAvoidEdges?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.symbolAvoidEdges(it.expression!!)
        else
          PropertyFactory.symbolAvoidEdges(it.value)
      )
    }
    symbolLayer.symbolPlacement?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.symbolPlacement(it.expression!!)
        else
          PropertyFactory.symbolPlacement(it.value)
      )
    }
    symbolLayer.symbolSortKey?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.symbolSortKey(it.expression!!)
        else
          PropertyFactory.symbolSortKey(it.value)
      )
    }
    symbolLayer.symbolSpacing?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.symbolSpacing(it.expression!!)
        else
          PropertyFactory.symbolSpacing(it.value)
      )
    }
    symbolLayer.symbolZOrder?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.symbolZOrder(it.expression!!)
        else
          PropertyFactory.symbolZOrder(it.value)
      )
    }
    symbolLayer.textField?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textField(it.expression!!)
        else
          PropertyFactory.textField(it.value)
      )
    }
    symbolLayer.textAllowOverlap?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textAllowOverlap(it.expression!!)
        else
          PropertyFactory.textAllowOverlap(it.value)
      )
    }
    symbolLayer.textAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textAnchor(it.expression!!)
        else
          PropertyFactory.textAnchor(it.value)
      )
    }
    symbolLayer.textFont?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textFont(it.expression!!)
        else
          PropertyFactory.textFont(it.value)
      )
    }
    symbolLayer.textSize?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textSize(it.expression!!)
        else
          PropertyFactory.textSize(it.value)
      )
    }
    symbolLayer.textIgnorePlacement?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textIgnorePlacement(it.expression!!)
        else
          PropertyFactory.textIgnorePlacement(it.value)
      )
    }
    symbolLayer.textJustify?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textJustify(it.expression!!)
        else
          PropertyFactory.textJustify(it.value)
      )
    }
    symbolLayer.textLetterSpacing?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textLetterSpacing(it.expression!!)
        else
          PropertyFactory.textLetterSpacing(it.value)
      )
    }
    symbolLayer.textLineHeight?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textLineHeight(it.expression!!)
        else
          PropertyFactory.textLineHeight(it.value)
      )
    }
    symbolLayer.textOffset?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textOffset(it.expression!!)
        else
          PropertyFactory.textOffset(it.value)
      )
    }
    symbolLayer.textOptional?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textOptional(it.expression!!)
        else
          PropertyFactory.textOptional(it.value)
      )
    }
    symbolLayer.textPadding?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textPadding(it.expression!!)
        else
          PropertyFactory.textPadding(it.value)
      )
    }
    symbolLayer.textPitchAlignment?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textPitchAlignment(it.expression!!)
        else
          PropertyFactory.textPitchAlignment(it.value)
      )
    }
    symbolLayer.textRadialOffset?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textRadialOffset(it.expression!!)
        else
          PropertyFactory.textRadialOffset(it.value)
      )
    }
    symbolLayer.textRotate?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textRotate(it.expression!!)
        else
          PropertyFactory.textRotate(it.value)
      )
    }
    symbolLayer.textRotationAlignment?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textRotationAlignment(it.expression!!)
        else
          PropertyFactory.textRotationAlignment(it.value)
      )
    }
    symbolLayer.textTransform?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textTransform(it.expression!!)
        else
          PropertyFactory.textTransform(it.value)
      )
    }
    symbolLayer.textVariableAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textVariableAnchor(it.expression!!)
        else
          PropertyFactory.textVariableAnchor(it.value)
      )
    }
    symbolLayer.textWritingMode?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textWritingMode(it.expression!!)
        else
          PropertyFactory.textWritingMode(it.value)
      )
    }
    // From iconColor on, the blocks copy paint properties, while those above are layout
    // properties. Both kinds use the same null and expression rule.
    symbolLayer.iconColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconColor(it.expression!!)
        else
          PropertyFactory.iconColor(it.value)
      )
    }
    symbolLayer.iconHaloBlur?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconHaloBlur(it.expression!!)
        else
          PropertyFactory.iconHaloBlur(it.value)
      )
    }
    symbolLayer.iconHaloColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconHaloColor(it.expression!!)
        else
          PropertyFactory.iconHaloColor(it.value)
      )
    }
    symbolLayer.iconHaloWidth?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconHaloWidth(it.expression!!)
        else
          PropertyFactory.iconHaloWidth(it.value)
      )
    }
    symbolLayer.iconOpacity?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconOpacity(it.expression!!)
        else
          PropertyFactory.iconOpacity(it.value)
      )
    }
    symbolLayer.iconTranslate?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconTranslate(it.expression!!)
        else
          PropertyFactory.iconTranslate(it.value)
      )
    }
    symbolLayer.iconTranslateAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.iconTranslateAnchor(it.expression!!)
        else
          PropertyFactory.iconTranslateAnchor(it.value)
      )
    }
    symbolLayer.textColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textColor(it.expression!!)
        else
          PropertyFactory.textColor(it.value)
      )
    }
    symbolLayer.textHaloBlur?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textHaloBlur(it.expression!!)
        else
          PropertyFactory.textHaloBlur(it.value)
      )
    }
    symbolLayer.textHaloColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textHaloColor(it.expression!!)
        else
          PropertyFactory.textHaloColor(it.value)
      )
    }
    symbolLayer.textHaloWidth?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textHaloWidth(it.expression!!)
        else
          PropertyFactory.textHaloWidth(it.value)
      )
    }
    symbolLayer.textOpacity?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textOpacity(it.expression!!)
        else
          PropertyFactory.textOpacity(it.value)
      )
    }
    symbolLayer.textTranslate?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textTranslate(it.expression!!)
        else
          PropertyFactory.textTranslate(it.value)
      )
    }
    symbolLayer.textTranslateAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.textTranslateAnchor(it.expression!!)
        else
          PropertyFactory.textTranslateAnchor(it.value)
      )
    }
    // Visibility has no expression branch: its value is passed straight through, so a hidden
    // source layer produces a hidden copy.
    symbolLayer.visibility?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        PropertyFactory.visibility(it.value)
      )
    }

    // Transitions are assigned without the null checks used for properties, so the copy animates
    // paint changes with the same duration and delay as the source.
    copy.iconColorTransition = symbolLayer.iconColorTransition
    copy.iconHaloBlurTransition = symbolLayer.iconHaloBlurTransition
    copy.iconHaloColorTransition = symbolLayer.iconHaloColorTransition
    copy.iconHaloWidthTransition = symbolLayer.iconHaloWidthTransition
    copy.iconOpacityTransition = symbolLayer.iconOpacityTransition
    copy.iconTranslateTransition = symbolLayer.iconTranslateTransition
    copy.textColorTransition = symbolLayer.textColorTransition
    copy.textHaloBlurTransition = symbolLayer.textHaloBlurTransition
    copy.textHaloColorTransition = symbolLayer.textHaloColorTransition
    copy.textHaloWidthTransition = symbolLayer.textHaloWidthTransition
    copy.textOpacityTransition = symbolLayer.textOpacityTransition
    copy.textTranslateTransition = symbolLayer.textTranslateTransition

    // A filter is applied only when the source has one. Otherwise the freshly built copy keeps no
    // filter and draws every feature of the source layer.
    symbolLayer.filter?.also {
      copy.setFilter(it)
    }
    // Copying both zoom bounds makes the copy appear and disappear at the same zoom levels as the
    // source, for example only between zoom 16 and 22 if those are the source's limits.
    copy.maxZoom = symbolLayer.maxZoom
    copy.minZoom = symbolLayer.minZoom

    return copy
  }

  /**
   * Builds a "-front" LineLayer exactly as copySymbolLayer builds its symbol copy, with the same
   * skip-on-null and expression-or-value rule per property, and returns it without adding it to a
   * style.
   */
  fun copyLineLayer(lineLayer: LineLayer): LineLayer {
    val copy =
      LineLayer(lineLayer.id + "-front", lineLayer.sourceId).withSourceLayer(lineLayer.sourceLayer)

    lineLayer.lineCap?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineCap(it.expression!!)
        else
          PropertyFactory.lineCap(it.value)
      )
    }
    lineLayer.lineJoin?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineJoin(it.expression!!)
        else
          PropertyFactory.lineJoin(it.value)
      )
    }
    // The value!! here relies on takeUnless having already removed PropertyValues whose isNull is
    // true, so only a set miter limit reaches the value overload.
    lineLayer.lineMiterLimit?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineMiterLimit(it.expression!!)
        else
          PropertyFactory.lineMiterLimit(it.value!!)
      )
    }
    lineLayer.lineRoundLimit?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineRoundLimit(it.expression!!)
        else
          PropertyFactory.lineRoundLimit(it.value!!)
      )
    }
    lineLayer.lineSortKey?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineSortKey(it.expression!!)
        else
          PropertyFactory.lineSortKey(it.value)
      )
    }
    // lineBlur and the blocks after it are paint properties. lineCap, lineJoin, lineMiterLimit,
    // lineRoundLimit and lineSortKey above are layout properties.
    lineLayer.lineBlur?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineBlur(it.expression!!)
        else
          PropertyFactory.lineBlur(it.value)
      )
    }
    lineLayer.lineColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineColor(it.expression!!)
        else
          PropertyFactory.lineColor(it.value)
      )
    }
    lineLayer.lineDasharray?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineDasharray(it.expression!!)
        else
          PropertyFactory.lineDasharray(it.value)
      )
    }
    lineLayer.lineGapWidth?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineGapWidth(it.expression!!)
        else
          PropertyFactory.lineGapWidth(it.value)
      )
    }
    // The inner takeIf returns the PropertyValue only when it is not an expression, and its also
    // branch does nothing. When isExpression is true, takeIf yields null and the elvis runs the
    // block that sets the gradient. A gradient given as a plain value therefore never reaches the
    // copy.
    lineLayer.lineGradient?.takeUnless { it.isNull }?.also {
      it.takeIf { !it.isExpression }?.also {
        // Only an expression gradient is copied
      } ?: kotlin.run {
        copy.setProperties(
          PropertyFactory.lineGradient(it.expression!!)
        )
      }
    }
    lineLayer.lineOffset?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineOffset(it.expression!!)
        else
          PropertyFactory.lineOffset(it.value)
      )
    }
    lineLayer.lineOpacity?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineOpacity(it.expression!!)
        else
          PropertyFactory.lineOpacity(it.value)
      )
    }
    lineLayer.linePattern?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.linePattern(it.expression!!)
        else
          PropertyFactory.linePattern(it.value)
      )
    }
    lineLayer.lineTranslate?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineTranslate(it.expression!!)
        else
          PropertyFactory.lineTranslate(it.value)
      )
    }
    lineLayer.lineTranslateAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineTranslateAnchor(it.expression!!)
        else
          PropertyFactory.lineTranslateAnchor(it.value)
      )
    }
    lineLayer.lineWidth?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.lineWidth(it.expression!!)
        else
          PropertyFactory.lineWidth(it.value)
      )
    }
    lineLayer.visibility?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        PropertyFactory.visibility(it.value)
      )
    }

    // These nine line paint transitions are copied with no null check, matching the symbol copy.
    copy.lineBlurTransition = lineLayer.lineBlurTransition
    copy.lineColorTransition = lineLayer.lineColorTransition
    copy.lineDasharrayTransition = lineLayer.lineDasharrayTransition
    copy.lineGapWidthTransition = lineLayer.lineGapWidthTransition
    copy.lineOffsetTransition = lineLayer.lineOffsetTransition
    copy.lineOpacityTransition = lineLayer.lineOpacityTransition
    copy.linePatternTransition = lineLayer.linePatternTransition
    copy.lineTranslateTransition = lineLayer.lineTranslateTransition
    copy.lineWidthTransition = lineLayer.lineWidthTransition

    // As with the other copies, a missing filter leaves the copy unfiltered rather than clearing
    // anything.
    lineLayer.filter?.also {
      copy.setFilter(it)
    }
    copy.maxZoom = lineLayer.maxZoom
    copy.minZoom = lineLayer.minZoom

    return copy
  }

  /**
   * Builds a "-front" FillLayer with the same per-property rules. For a source id "buildings" the
   * copy is "buildings-front" on the same source and source layer, and it is returned without
   * being added to a style.
   */
  fun copyFillLayer(fillLayer: FillLayer): FillLayer {
    val copy =
      FillLayer(fillLayer.id + "-front", fillLayer.sourceId).withSourceLayer(fillLayer.sourceLayer)

    fillLayer.fillSortKey?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillSortKey(it.expression!!)
        else
          PropertyFactory.fillSortKey(it.value)
      )
    }
    // fillSortKey above is a layout property, while fillAntialias and the blocks after it are
    // paint properties.
    fillLayer.fillAntialias?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillAntialias(it.expression!!)
        else
          PropertyFactory.fillAntialias(it.value)
      )
    }
    fillLayer.fillColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillColor(it.expression!!)
        else
          PropertyFactory.fillColor(it.value)
      )
    }
    fillLayer.fillOpacity?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillOpacity(it.expression!!)
        else
          PropertyFactory.fillOpacity(it.value)
      )
    }
    fillLayer.fillOutlineColor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillOutlineColor(it.expression!!)
        else
          PropertyFactory.fillOutlineColor(it.value)
      )
    }
    fillLayer.fillPattern?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillPattern(it.expression!!)
        else
          PropertyFactory.fillPattern(it.value)
      )
    }
    fillLayer.fillTranslate?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillTranslate(it.expression!!)
        else
          PropertyFactory.fillTranslate(it.value)
      )
    }
    fillLayer.fillTranslateAnchor?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        if (it.isExpression)
          PropertyFactory.fillTranslateAnchor(it.expression!!)
        else
          PropertyFactory.fillTranslateAnchor(it.value)
      )
    }
    fillLayer.visibility?.takeUnless { it.isNull }?.also {
      copy.setProperties(
        PropertyFactory.visibility(it.value)
      )
    }

    // Only the five fill paint transitions are carried over. fillSortKey and fillAntialias have no
    // transition here.
    copy.fillColorTransition = fillLayer.fillColorTransition
    copy.fillOpacityTransition = fillLayer.fillOpacityTransition
    copy.fillOutlineColorTransition = fillLayer.fillOutlineColorTransition
    copy.fillPatternTransition = fillLayer.fillPatternTransition
    copy.fillTranslateTransition = fillLayer.fillTranslateTransition

    fillLayer.filter?.also {
      copy.setFilter(it)
    }
    copy.maxZoom = fillLayer.maxZoom
    copy.minZoom = fillLayer.minZoom

    return copy
  }

  /**
   * Dispatches on runtime type. A FillLayer, LineLayer or SymbolLayer yields its "-front" copy,
   * and any other Layer subclass yields null, so callers must handle null before adding the result
   * to a style.
   */
  fun copyLayer(layer: Layer): Layer? {
    return when(layer) {
      is FillLayer -> copyFillLayer(layer)
      is LineLayer -> copyLineLayer(layer)
      is SymbolLayer -> copySymbolLayer(layer)
      else -> null
    }
  }

  /**
   * Get the place layer IDs
   */
  fun getPlaceLayerIds(map: MapboxMap?): Array<String> {
    // The safe calls let a null map or a null style fall through to the empty-array return below
    // instead of throwing. The explicit check also lets the compiler treat layers as non-null
    // afterwards.
    val style = map?.style
    val layers = style?.layers
    if (map == null || style == null || layers == null) {
      return emptyArray()
    }

    // Only symbol layers reading the "bramerel_place" source layer count. A fill or line layer on
    // that source layer is left out.
    return layers.filter {
      // The source-layer comparison is exact and case-sensitive. The returned ids keep the order
      // in which the style lists its layers, and an empty array results when no layer matches.
      it is SymbolLayer && it.sourceLayer == "bramerel_place"
    }.map {
      it.id
    }.toTypedArray()
  }

  /**
   * Attempt to get the `Layer.filter`
   */
  fun getLayerFilter(layer: Layer): Expression? {
    val methodName = "getFilter"
    // For a LineLayer the key is "LineLayer-getFilter", so each concrete layer class caches its
    // own Method.
    val key = "${layer::class.java.simpleName}-$methodName"
    try {
      // getMethod finds public methods, inherited ones included. A miss throws
      // NoSuchMethodException, which the catch turns into null. Because also runs only on success,
      // a failed lookup stores nothing and is tried again on the next call.
      val method = methodCache[key] ?: layer::class.java.getMethod(methodName).also {
        methodCache[key] = it
      }
      // as? gives null both when the getter returns null and when it returns something other than
      // an Expression. A null result therefore covers no filter, a wrong type and a failed lookup
      // alike.
      return method?.invoke(layer) as? Expression
    } catch (e: Exception) {
      return null
    }
  }

  /**
   * Counterpart to getLayerFilter: resolves setFilter(Expression) through the same cache, with
   * keys such as "FillLayer-setFilter". It invokes the method with the given expression, passing
   * null through as is. Any exception from the lookup or from the call is caught and ignored, and
   * the caller gets no result either way.
   */
  fun setLayerFilter(layer: Layer, expression: Expression?) {
    val methodName = "setFilter"
    val key = "${layer::class.java.simpleName}-$methodName"
    try {
      val method = methodCache[key] ?: layer::class.java.getMethod(methodName, Expression::class.java)
        .also {
          methodCache[key] = it
        }
      method?.invoke(layer, expression)
    } catch (e: Exception) { }
  }

  /**
   * Attempt to get the `Layer.sourceId`
   */
  fun getLayerSourceId(layer: Layer): String? {
    val methodName = "getSourceId"
    val key = "${layer::class.java.simpleName}-$methodName"
    try {
      // Shares methodCache with the filter helpers. The key for a SymbolLayer is
      // "SymbolLayer-getSourceId", which cannot clash with their keys.
      val method = methodCache[key] ?: layer::class.java.getMethod(methodName)
        .also {
          methodCache[key] = it
        }
      // The hard cast throws when the getter returns null or a non-String. The catch absorbs that,
      // so both cases, like a failed lookup, end at the null return below.
      return method?.invoke(layer) as String
    } catch (e: Exception) { }
    return null
  }

  /**
   * The id match ignores case. Any id that starts with "bramerel-building-line-color" also starts
   * with "bramerel-building-line", so the first branch is tested first but applies only to fill
   * layers. A line layer with the longer prefix falls through to the second branch. Layers
   * matching neither pair are left unchanged.
   */
  fun setBuildingOpacity(layer: Layer, expression: Expression) {
    val id = layer.id
    // Worked case: id "Bramerel-Building-Line-Color-2" on a FillLayer passes this first test and
    // gets fillOpacity. The same id on a LineLayer fails the type check here and gets lineOpacity
    // in the next branch. The expression is applied unchanged, so a zoom or data expression varies
    // the opacity per zoom or per feature.
    if (id.startsWith("bramerel-building-line", true) && layer is FillLayer) {
      layer.setProperties(PropertyFactory.fillOpacity(expression))
    } else if (id.startsWith("bramerel-building-line-color", true) && layer is LineLayer) {
      layer.setProperties(PropertyFactory.lineOpacity(expression))
    }
  }

  /**
   * Set the icon-offset by zoom level, raising the icon by 5 from zoom 18 on
   */
  fun setIconOffsetByZoom(style: Style, layerId: String, x: Float, y: Float) {
    // When the style has no layer with this id, symbolLayer is null and the safe call below leaves
    // the style untouched.
    val symbolLayer = style.getLayerAs<SymbolLayer>(layerId)
    // The step keeps the base offset below zoom 18 and switches to the shifted one at 18 and
    // above. For x = 0 and y = 2 the offset is [0, 2] below zoom 18 and [0, -3] from zoom 18 on,
    // while x is never changed.
    symbolLayer?.setProperties(
      PropertyFactory.iconOffset(
        Expression.step(
          Expression.zoom(), Expression.literal(arrayOf(x, y)),
          Expression.stop(18, arrayOf(x, y - 5f))
        )
      )
    )
  }

  /**
   * Matches the feature property "ref:building" against buildingId. An equal value yields
   * lineColor, and any other value, or a feature without that property, falls to the default
   * Expression.color(0). That is the Android color int 0, which is fully transparent, so only the
   * chosen building shows the color. The result is not applied to any layer here.
   */
  fun buildBuildingColorMatch(buildingId: String, lineColor: Expression): Expression? =
    Expression.match(
      Expression.get("ref:building"), Expression.color(0), Expression.stop(buildingId, lineColor)
    )
}
