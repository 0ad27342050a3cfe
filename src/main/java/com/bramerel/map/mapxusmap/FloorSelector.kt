/*
 * Renders a floor picker that switches between a single collapsed chip showing the current floor
 * and an expanded, scrollable column of all floors. FloorSelector reads the collapse flag from a
 * ToggleState and routes to CollapseBox or ExpandBox. A tap on the chip or on the collapse icon
 * calls hide() or show() on that same state object, while a tap on a floor row passes that floor's
 * string to onFloorClick. FloorWheel draws the expanded list: it reverses the input order,
 * highlights the entry equal to currentFloor and scrolls it into view. The rows, the arrow strips
 * and the wheel width all use the one ItemSize constant, so they line up in one column.
 */
package com.bramerel.map.mapxusmap

import androidx.annotation.ColorInt
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The selector never changes the current floor itself; the caller must pass a new currentFloor
 * after onFloorClick fires.
 */
@Composable
fun FloorSelector(
    floors: Array<String>,
    currentFloor: String,
    collapseState: ToggleState,
    @ColorInt selectBoxColor: Int,
    @ColorInt fontColor: Int,
    @ColorInt selectFontColor: Int,
    textSize: Int = 15,
    visibleItems: Int = 5,
    onFloorClick: (String) -> Unit
) {
    val isCollapse = collapseState.state.value
    // An empty array draws nothing in either mode, not even the collapsed chip.
    if (floors.isEmpty()) return
    // Tapping the chip calls hide() and the icon in expanded mode calls show(); the mode change
    // itself happens inside ToggleState.
    if (isCollapse) {
        CollapseBox(
            backgroundColor = selectBoxColor,
            fontColor = selectFontColor,
            textSize = textSize,
            text = currentFloor,
            onClick = { collapseState.hide() }
        )
    } else {
        ExpandBox(
            selectBoxColor = selectBoxColor,
            fontColor = fontColor,
            selectFontColor = selectFontColor,
            textSize = textSize,
            visibleItems = visibleItems,
            itemArray = floors,
            selected = currentFloor,
            onFloorClick = onFloorClick,
            onCollapse = { collapseState.show() }
        )
    }
}

/**
 * Show only the current floor
 */
@Composable
private fun CollapseBox(
    @ColorInt backgroundColor: Int,
    @ColorInt fontColor: Int,
    textSize: Int,
    text: String,
    onClick: () -> Unit
) {
    // Clipped to 8dp rounded corners with a 5dp shadow, the same shape as the expanded card.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .shadow(5.dp, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        ItemBox(
            text = text,
            backgroundColor = Color(backgroundColor),
            textStyle = TextStyle(
                fontSize = textSize.sp,
                fontWeight = FontWeight.Bold
            ),
            fontColor = Color(fontColor),
            onClick = { onClick() }
        )
    }
}

/**
 * Show all floors with current floor selected
 */
@Composable
private fun ExpandBox(
    @ColorInt selectBoxColor: Int,
    @ColorInt fontColor: Int,
    @ColorInt selectFontColor: Int,
    textSize: Int,
    visibleItems: Int,
    itemArray: Array<String>,
    selected: String,
    onFloorClick: (String) -> Unit,
    onCollapse: () -> Unit
) {
    // Keyed on the array and visibleItems, so the comparison is rebuilt when either changes; e.g.
    // 7 floors with visibleItems 5 gives true and shows both arrow strips, while 5 floors gives
    // false.
    val isOverflow = remember(itemArray, visibleItems) {
        derivedStateOf { itemArray.size > visibleItems }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CollapseButton(
            onClick = onCollapse
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The inner column clips and shadows the arrows and wheel as one rounded card, apart from
        // the collapse icon above it.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .shadow(5.dp, RoundedCornerShape(8.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The arrow strips are plain boxes with no click handler; they only show that the
            // wheel scrolls.
            if (isOverflow.value) {
                UpScroll()
            }
            FloorWheel(
                selectBoxColor = selectBoxColor,
                fontColor = fontColor,
                selectFontColor = selectFontColor,
                textSize = textSize,
                visibleItems = visibleItems,
                itemArray = itemArray,
                selected = selected,
                onFloorClick = onFloorClick
            )
            if (isOverflow.value) {
                DownScroll()
            }
        }

    }
}

@Composable
private fun CollapseButton(onClick: () -> Unit) {
    // Tapping the icon runs onCollapse from ExpandBox, which calls show() on the selector state.
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.icon_collapse),
        contentDescription = "",
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClick() }
            .shadow(5.dp, CircleShape)
    )
}

@Composable
private fun UpScroll() {
    // The width equals ItemSize so the strip aligns with the wheel rows; the gradient runs from
    // light gray at the top to white.
    Box(
        modifier = Modifier
            .height(35.dp)
            .width(ItemSize)
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color(0xFFF0F0F0),
                        Color(0xFFFFFFFF),
                    )

                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.icon_up_arrow),
            contentDescription = "",
            tint = Color(0xFF8C8C8C)
        )
    }
}

/**
 * Same layout and gradient as UpScroll; only the arrow icon differs.
 */
@Composable
private fun DownScroll() {
    Box(
        modifier = Modifier
            .height(35.dp)
            .width(ItemSize)
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color(0xFFF0F0F0),
                        Color(0xFFFFFFFF),
                    )

                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.icon_down_arrow),
            contentDescription = "",
            tint = Color(0xFF8C8C8C)
        )
    }
}

@Composable
private fun FloorWheel(
    @ColorInt selectBoxColor: Int,
    @ColorInt fontColor: Int,
    @ColorInt selectFontColor: Int,
    textSize: Int,
    visibleItems: Int,
    itemArray: Array<String>,
    selected: String,
    onFloorClick: (String) -> Unit
) {
    // The reversal is remembered per array instance; e.g. floors B1, 1F, 2F become 2F, 1F, B1, so
    // the last input element is the top row.
    val reverseItemArray = remember(itemArray) {
        itemArray.reversed()
    }

    // In the example, currentFloor 1F gives index 1; a floor not in the list falls back to 0, the
    // top row, yet no row is highlighted, because highlighting compares strings on its own.
    val selectedIndex = reverseItemArray.indexOf(selected).takeIf { it != -1 } ?: 0
    val lazyListState = rememberLazyListState()

    val density = LocalDensity.current
    // The height grows with the content from one row to visibleItems rows, e.g. 48dp to 240dp with
    // the default of 5, and the list scrolls beyond that.
    LazyColumn(
        state = lazyListState,
        modifier = Modifier
            .heightIn(ItemSize, ItemSize * visibleItems)
            .width(ItemSize)
    ) {
        // isSelect compares strings, so duplicate names would all be highlighted while
        // selectedIndex points only to the first.
        items(reverseItemArray) { item ->
            val isSelect = selected == item
            ItemBox(
                text = item,
                backgroundColor = if (isSelect) Color(selectBoxColor) else Color(0xFFFFFFFF),
                textStyle = TextStyle(
                    fontSize = textSize.sp,
                    fontWeight = if (isSelect) FontWeight.Bold else FontWeight.Normal
                ),
                fontColor = if (isSelect) Color(selectFontColor) else Color(fontColor),
                onClick = onFloorClick
            )
        }
    }
    // Keyed only on selectedIndex, so the scroll reruns when the selection moves but not when
    // visibleItems or the array change with the index unchanged. The offset is one row in pixels,
    // e.g. 48dp at density 2 gives -96, which leaves the selected row second from the top.
    LaunchedEffect(selectedIndex) {
        // Keep one item above the selected floor visible when more than one item fits
        val offset = if (visibleItems <= 1) 0 else -with(density) { ItemSize.toPx() }.toInt()
        lazyListState.animateScrollToItem(selectedIndex, offset)
    }
}

@Composable
private fun ItemBox(
    text: String,
    backgroundColor: Color,
    textStyle: TextStyle,
    fontColor: Color,
    onClick: (String) -> Unit
) {
    // The whole 48dp square is the tap target; indication = null turns off the press ripple, and
    // the click passes the row's own text back up.
    Box(
        modifier = Modifier
            .size(ItemSize)
            .background(backgroundColor)
            .clickable(
                indication = null,
                interactionSource = MutableInteractionSource(),
                onClick = { onClick(text) }
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = fontColor,
            style = textStyle
        )
    }
}

/**
 * Shared side length for the rows, the width of the arrow strips and the wheel's height bounds.
 */
private val ItemSize = 48.dp

/**
 * remember has no key, so the expanded value is used only on the first composition and later
 * changes to the argument are ignored.
 */
@Composable
fun rememberFloorSelectorState(expanded: Boolean) = remember { ToggleState(expanded) }
