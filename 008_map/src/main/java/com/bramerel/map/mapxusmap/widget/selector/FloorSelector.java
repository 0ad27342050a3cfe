/*
 * Shows floor names on a scrolling wheel and lets callers select one by name. The wheel is styled
 * and given an empty adapter at construction. setFloors keeps the caller's list for name lookups
 * and refills the adapter, which copies the names into its own list and serves the count and texts
 * from it. Every value change is passed back to selectItem by the registered listener.
 */
package com.bramerel.map.mapxusmap.widget.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.OnWheelChangedListener;
import com.bramerel.map.mapxusmap.WheelView;
import com.bramerel.map.mapxusmap.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FloorSelector extends WheelView {
    public Context context;
    public FloorAdapter adapter;
    public List<String> floors;

    public FloorSelector(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FloorSelector(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    private void init() {
        setVisibleItems(5);
        setWheelBackground(R.drawable.rect_gray);
        setWheelForeground(R.drawable.wheel_val_holo);
        setShadowColor(-1426063361, -1996488705, 16777215);

        // Starting with an empty adapter gives the wheel a view adapter before any floors arrive,
        // and setFloors later fills this same instance.
        this.adapter = new FloorAdapter(this.context, new ArrayList());
        setViewAdapter(this.adapter);
        setCurrentItem(0);

        // Animate to the newly selected item whenever the wheel value changes
        addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int i) {
                wheelView.selectItem(i, true);
            }
        });
    }

    public void selectFloor(String floor) {
        // indexOf returns the first match, so with duplicate names the lowest index is chosen; a
        // null list or an unknown name leaves the current selection unchanged.
        int index = floors == null ? -1 : floors.indexOf(floor);
        if (index != -1) {
            selectItem(index, false);
        }
    }

    /**
     * The list must not be null, because the adapter's setItems passes it to addAll.
     */
    public void setFloors(List<String> floors) {
        this.floors = floors;
        if (this.adapter == null) {
            this.adapter = new FloorAdapter(this.context, floors);
        } else {
            this.adapter.setItems(floors);
        }
    }

    public static class FloorAdapter extends AbstractWheelAdapter {

        public List<String> items = new ArrayList<>();

        public FloorAdapter(Context context, Collection<String> collection) {
            super(context, R.layout.floor_holo_layout, 0);
            setItemTextResource(R.id.city_name);
            setItems(collection);
        }

        public FloorAdapter(Context context, String[] strArr) {
            super(context, R.layout.floor_holo_layout, 0);
            setItemTextResource(R.id.city_name);
            setItems(Arrays.asList(strArr));
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CharSequence getItemText(int index) {
            // Throws IndexOutOfBoundsException for any index outside 0 to size minus one.
            return items.get(index);
        }

        public void setItems(Collection<String> floors) {
            // Clearing first makes each call a full replacement rather than an append. The notify
            // call then lets the wheel pick up the new count.
            items.clear();
            items.addAll(floors);
            notifyDataChanged();
        }
    }
}
