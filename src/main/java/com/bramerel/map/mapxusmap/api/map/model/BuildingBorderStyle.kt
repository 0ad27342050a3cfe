package com.bramerel.map.mapxusmap.api.map.model

import android.graphics.Color
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.literal

/**
 * 室内地图轮廓样式
 * 配置室内地图楼栋边界轮廓的样式。
 */
data class BuildingBorderStyle(
  var lineColor: Expression = Expression.color(Color.parseColor(DEFAULT_LINE_COLOR)),
  var lineWidth: Expression = literal(DEFAULT_LINE_WIDTH),
  var lineOpacity: Expression = literal(DEFAULT_LINE_OPACITY),
)

/**
 * [BuildingBorderStyle.lineWidth] default value.
 */
const val DEFAULT_LINE_WIDTH = 3f

/**
 * [BuildingBorderStyle.lineColor] default value.
 */
const val DEFAULT_LINE_COLOR = "#A5E3FF"

/**
 * [BuildingBorderStyle.lineOpacity] default value.
 */
const val DEFAULT_LINE_OPACITY = 1f
