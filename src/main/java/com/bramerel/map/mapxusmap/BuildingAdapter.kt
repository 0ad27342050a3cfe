/*
 * Feeds a list of indoor buildings to an Android list view, showing each building's default name
 * and highlighting the selected one. Callers change the list through clear, add, addAll and
 * replaceAll, which all hold one private lock. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, and applies the gravity from setGravity to each name label.
 */
package com.bramerel.map.mapxusmap

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding

class BuildingAdapter(private val mContext: Context) : BaseAdapter() {

    private val buildings = arrayListOf<IndoorBuilding>()
    private val lock = Any()

    /**
     * The highlighted row is found by comparing buildingId, not object identity; null highlights
     * no row.
     */
    var selectedBuilding: IndoorBuilding? = null
    @SuppressLint("RtlHardcoded")
    private var gravity = Gravity.LEFT

    override fun getCount(): Int = buildings.size

    override fun getItem(position: Int): Any = buildings[position]

    /**
     * The id is the position, so ids shift whenever the list is changed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A null convertView means no recycled row exists, so a new row is inflated and its holder
        // is stored in the tag for later reuse.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.building_item, null)
            holder.nameView = view.findViewById(R.id.building_name_tv)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val nameView = holder.nameView

        nameView?.text = buildings[position].buildingNameMap?.default

        // Example: if selectedBuilding has id B and rows hold A, B, C, only row 1 gets the blue
        // background and white text; the others are reset to white and grey because recycled rows
        // keep their old colors.
        if (selectedBuilding != null && selectedBuilding!!.buildingId == buildings[position].buildingId) {
            nameView?.setBackgroundColor(Color.parseColor("#FF49B1D3"))
            nameView?.setTextColor(mContext.resources.getColor(android.R.color.white, null))
        } else {
            nameView?.setBackgroundColor(Color.WHITE)
            nameView?.setTextColor(mContext.resources.getColor(R.color.selector_text_grey, null))
        }

        // The label's parent in building_item must be a LinearLayout, or this cast throws.
        val layoutParams = nameView?.layoutParams
        (layoutParams as LinearLayout.LayoutParams).gravity = gravity

        return view
    }

    fun clear() {
        synchronized(lock) {
            buildings.clear()
        }
    }

    fun add(indoorBuilding: IndoorBuilding) {
        synchronized(lock) {
            buildings.add(indoorBuilding)
        }
    }

    fun addAll(indoorBuildings: Collection<IndoorBuilding>) {
        synchronized(lock) {
            buildings.addAll(indoorBuildings)
        }
    }

    /**
     * Clearing and adding under a single lock means no other locked call can see the empty list in
     * between.
     */
    fun replaceAll(indoorBuildings: List<IndoorBuilding>) {
        synchronized(lock) {
            buildings.clear()
            buildings.addAll(indoorBuildings)
        }
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    internal class ViewHolder {
        var nameView: TextView? = null
    }
}
