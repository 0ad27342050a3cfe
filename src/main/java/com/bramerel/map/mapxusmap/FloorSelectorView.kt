/*
 * Indoor-map floor and building picker: a RelativeLayout inflated from a layout resource holds a
 * Compose floor list, plus a button that opens and closes a ListView of buildings. Callers push
 * buildings, the selected building, floor names and the current floor in, and Compose MutableState
 * fields carry names, colours and collapse state into the composable so that changes recompose it.
 * User picks go out through the registered IndoorBuildingListener. Floor taps report an index into
 * the current floor names. Building taps report the chosen IndoorBuilding and close the list.
 * Building taps report nothing until setFloorSelectorListener installs the list's item handler.
 */
package com.bramerel.map.mapxusmap

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.GravityCompat
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding

internal class FloorSelectorView(context: Context) : RelativeLayout(context) {

  /**
   * These views resolve lazily because they exist only after init inflates the layout, so the
   * first access must come after that inflate.
   */
  private val composeView: ComposeView by lazy { findViewById(R.id.compose_view) }
  /**
   * The click listener is attached on first access. That access comes after construction, by which
   * point onBuildingBtnClickListener, declared after init, has been initialised.
   */
  private val buildingBtn: ImageButton by lazy {
    findViewById<ImageButton>(R.id.building_btn).apply { setOnClickListener(onBuildingBtnClickListener) }
  }
  private val buildingAdapter by lazy { BuildingAdapter(context) }
  private val buildingLv: ListView by lazy {
    findViewById<ListView>(R.id.building_lv).apply {
      adapter = buildingAdapter
      divider = null
    }
  }

  /**
   * Caller-level switch: the building button shows only when this flag and the per-call condition
   * in setBuildingSelectorViewEnable are both true.
   */
  private var buildingSelectorEnabled = true

  private var bramerelFloorSelectorListener: IndoorBuildingListener? = null

  /**
   * The composable reads these states, so assigning a new value here recomposes the floor list.
   */
  private val floorNames: MutableState<Array<String>> = mutableStateOf(emptyArray())
  private val currentFloorName: MutableState<String> = mutableStateOf("")

  private val selectColor: MutableState<Int> = mutableStateOf(0xff49b1d3.toInt())
  private val fontColor: MutableState<Int> = mutableStateOf(0xffbbbbbd.toInt())
  private val selectFontColor: MutableState<Int> = mutableStateOf(0xffbbbbbd.toInt())

  /**
   * Kept in step in both directions with the composable's own collapse state by the two
   * LaunchedEffects in init.
   */
  private val selectorCollapse: MutableState<Boolean> = mutableStateOf(false)

  /**
   * A plain field, not state, so changing it does not recompose by itself; setSelectorVisibleItem
   * forces that.
   */
  private var selectorVisibleItem = 5

  /**
   * Floor id last reported or set, used to skip callbacks when a tap lands on the floor already
   * selected.
   */
  private var currentFloorId: String? = null

  init {
    inflate(context, R.layout.selector_layout, this)
    composeView.setContent {
      // The remembered state is seeded from the current collapse flag.
      val floorSelectorState = rememberFloorSelectorState(selectorCollapse.value)
      val isCollapse = floorSelectorState.state.value
      // Pushes outside changes to selectorCollapse into the composable state. The effect below
      // copies changes made inside the composable back, and the loop stops once both hold the same
      // value.
      LaunchedEffect(selectorCollapse.value) {
        if (selectorCollapse.value) floorSelectorState.show() else floorSelectorState.hide()
      }
      LaunchedEffect(isCollapse) {
        selectorCollapse.value = isCollapse
      }
      FloorSelector(
          floors = floorNames.value,
          currentFloor = currentFloorName.value,
          collapseState = floorSelectorState,
          selectBoxColor = selectColor.value,
          fontColor = fontColor.value,
          selectFontColor = selectFontColor.value,
          visibleItems = selectorVisibleItem,
          onFloorClick = {
            val buildingId = buildingAdapter.selectedBuilding?.floorNameIdMap?.get(it)
            if (currentFloorId != buildingId) {
              // The tapped name is mapped to an id through the selected building's name-to-id map.
              // The callback fires only when that id differs from currentFloorId. With no building
              // or an unknown name the id is null, so a tap while currentFloorId is already null
              // reports nothing.
              currentFloorId = buildingId
              // indexOf returns -1 if the name is not in the current array.
              bramerelFloorSelectorListener?.onFloorIndexChange(floorNames.value.indexOf(it))
            }
          }
      )

    }
  }

  private val onBuildingBtnClickListener = OnClickListener { view: View ->
    if (buildingLv.visibility != VISIBLE) {
      showBuildingList()
    } else {
      hideBuildingList()
    }
  }

  fun showBuildingList() {
      // Opening is ignored while the whole selector is INVISIBLE or the building button is GONE.
      if (visibility == INVISIBLE || buildingBtn.visibility == GONE) {
          return
      }
      buildingLv.visibility = VISIBLE
  }

  fun hideBuildingList() {
    buildingLv.visibility = GONE
  }

  /**
   * Disabling hides both the button and the open list. Enabling shows only the button, and the
   * list stays closed until the button is tapped.
   */
  private fun setBuildingSelectorViewEnable(enabled: Boolean) {
    if (enabled && buildingSelectorEnabled) {
      buildingBtn.visibility = VISIBLE
    } else {
      if (buildingBtn.visibility == VISIBLE) {
        buildingBtn.visibility = GONE
      }
      if (buildingLv.visibility == VISIBLE) {
        buildingLv.visibility = GONE
      }
    }
  }

  /**
   * Puts the button against the start edge and the list to its end. The adapter's START gravity
   * aligns the rows the same way, and notifyDataSetChanged redraws them.
   */
  fun alignListLeft() {
    buildingAdapter.setGravity(GravityCompat.START)
    buildingAdapter.notifyDataSetChanged()
    // The params are RelativeLayout.LayoutParams. Reassigning them makes the view request a new
    // layout with the changed rules.
    val listLayoutParams = buildingLv.layoutParams as LayoutParams
    listLayoutParams.removeRule(START_OF)
    listLayoutParams.addRule(END_OF, R.id.building_btn)
    buildingLv.layoutParams = listLayoutParams
    val buildingParams = buildingBtn.layoutParams as LayoutParams
    buildingParams.removeRule(ALIGN_PARENT_END)
    buildingParams.addRule(ALIGN_PARENT_START, TRUE)
    buildingBtn.layoutParams = buildingParams
    val composeParams = composeView.layoutParams as LayoutParams
    composeParams.removeRule(ALIGN_PARENT_END)
    composeParams.addRule(ALIGN_PARENT_START, TRUE)
    composeView.layoutParams = composeParams
  }

  /**
   * Mirror of alignListLeft, with the button on the end edge and the list to its start.
   */
  fun alignListRight() {
    buildingAdapter.setGravity(GravityCompat.END)
    buildingAdapter.notifyDataSetChanged()
    val listLayoutParams = buildingLv.layoutParams as LayoutParams
    listLayoutParams.removeRule(END_OF)
    listLayoutParams.addRule(START_OF, R.id.building_btn)
    buildingLv.layoutParams = listLayoutParams
    val buildingParams = buildingBtn.layoutParams as LayoutParams
    buildingParams.removeRule(ALIGN_PARENT_START)
    buildingParams.addRule(ALIGN_PARENT_END, TRUE)
    buildingBtn.layoutParams = buildingParams
    val composeParams = composeView.layoutParams as LayoutParams
    composeParams.removeRule(ALIGN_PARENT_START)
    composeParams.addRule(ALIGN_PARENT_END, TRUE)
    composeView.layoutParams = composeParams
  }

  // 101/102: vertically centered, 103/104: bottom, 105/106: top; odd codes start side, even codes end side
  fun setPosition(position: Int) {
    // Margins are raw pixels. Any code outside 101–106 leaves both the alignment and the layout
    // params unchanged.
    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.setMargins(20, 20, 20, 60)
    when (position) {
      101 -> {
        alignListLeft()
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        this.layoutParams = layoutParams
      }
      102 -> {
        alignListRight()
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        this.layoutParams = layoutParams
      }
      103 -> {
        alignListLeft()
        layoutParams.gravity = Gravity.BOTTOM or Gravity.START
        this.layoutParams = layoutParams
      }
      104 -> {
        alignListRight()
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        this.layoutParams = layoutParams
      }
      105 -> {
        alignListLeft()
        layoutParams.gravity = Gravity.TOP or Gravity.START
        this.layoutParams = layoutParams
      }
      106 -> {
        alignListRight()
        layoutParams.gravity = Gravity.TOP or Gravity.END
        this.layoutParams = layoutParams
      }
    }
  }

  /**
   * Replaces the params wholesale without realigning the button or list.
   */
  fun setPosition(layoutParams: FrameLayout.LayoutParams) {
    this.layoutParams = layoutParams
  }

  public fun setSelectBoxColor(@ColorInt color: Int) {
    this.selectColor.value = color
  }

  public fun setFontColor(@ColorInt color: Int) {
    this.fontColor.value = color
  }

  public fun setSelectFontColor(@ColorInt color: Int) {
    this.selectFontColor.value = color
  }

  public fun setSelectorVisibleItem(@IntRange(from = 0, to = Int.MAX_VALUE.toLong()) item: Int) {
    this.selectorVisibleItem = item
    // Writing an empty array and then the old one marks floorNames as changed, so the composable
    // re-reads selectorVisibleItem.
    val tempList = floorNames.value
    floorNames.value = arrayOf()
    floorNames.value = tempList
  }

  public fun setSelectorCollapse(collapse: Boolean) {
    this.selectorCollapse.value = collapse
  }

  public fun setBuildingSelectorEnable(enable: Boolean) {
    buildingSelectorEnabled = enable
    setBuildingSelectorViewEnable(enable)
  }

  fun setFloorSelectorVisibility(visibility: Int) {
    setVisibility(visibility)
  }

  fun getFloorSelectorVisibility(): Int {
    return getVisibility()
  }

  fun setBuildingList(indoorBuildingInfos: kotlin.collections.List<IndoorBuilding>) {
    // The button shows only when there is more than one building, and also requires
    // buildingSelectorEnabled.
    setBuildingSelectorViewEnable(indoorBuildingInfos.size > 1)
    buildingAdapter.replaceAll(indoorBuildingInfos)
    buildingAdapter.notifyDataSetChanged()
  }

  fun setFloorNames(floorNames: Array<String>) {
    this.floorNames.value = floorNames
  }

  fun setCurrentItem(index: Int) {
    // The index must lie within the current floor names, or the array access throws.
    currentFloorName.value = floorNames.value.get(index)
    val floorID = buildingAdapter.selectedBuilding?.floorNameIdMap?.get(currentFloorName.value)
    // The id is updated without a callback, so tapping this same floor afterwards reports nothing.
    if (currentFloorId != floorID) {
      currentFloorId = floorID
    }
  }


  fun setBuilding(indoorBuildingInfo: IndoorBuilding?) {
    if (indoorBuildingInfo != null) {
      // Only the adapter's selection changes; currentFloorId is left as it was.
      buildingAdapter.selectedBuilding = (indoorBuildingInfo)
      buildingAdapter.notifyDataSetChanged()
    } else {
      // A null building clears currentFloorId, so the next tap that maps to a non-null id reports
      // a change. The adapter keeps its previous selection.
      currentFloorId = null
    }
  }

  fun setFloorSelectorListener(bramerelFloorSelectorListener: IndoorBuildingListener) {
    this.bramerelFloorSelectorListener = bramerelFloorSelectorListener
    // Installing the listener also installs the building row handler: it reports the tapped
    // building and then closes the list.
    buildingLv.onItemClickListener =
      AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
        val item = buildingAdapter.getItem(i) as IndoorBuilding
        bramerelFloorSelectorListener.onIndoorBuildingChange(item)
        buildingLv.setVisibility(GONE)
      }
  }

}
