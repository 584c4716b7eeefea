/*
 * Shows a fixed table of seven noise-level bands in a list, where each row gives a range, a
 * description and a damage note, all taken from string resources. The base activity calls
 * onChildCreate only when permission is held. That method sets the layout and title, fills the
 * list through initData, and then binds it with StandAdapter. StandAdapter reuses row views by
 * keeping a ViewHolder in each row's tag.
 */
package com.meizu.flyme.toolbox.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.flyme.toolbox.model.Standard;
import com.ruiwei.rv.toolbox.R;

import java.util.ArrayList;
import java.util.List;

public class DecibelLevelActivity extends FuncBaseActivity {

    ListView mListView;
    /**
     * Filled by initData on each onChildCreate call, and the adapter shows this same list
     * instance, so list order is row order.
     */
    List<Standard> standards = new ArrayList<Standard>();

    /**
     * Caches a row's three text views so that findViewById runs only when the row is first
     * inflated, not on every bind.
     */
    static class ViewHolder {
        public View itemView;
        public TextView valueText;
        public TextView defineText;
        public TextView damageText;

        public ViewHolder(View itemView) {
            super();
            this.itemView = itemView;

            valueText = findViewById(R.id.standard_value);
            defineText = findViewById(R.id.standard_define);
            damageText = findViewById(R.id.standard_damage);
        }

        /**
         * The generic return lets the constructor assign each TextView field without a cast. A
         * wrong view type for an id fails with ClassCastException at that assignment.
         */
        @SuppressWarnings("unchecked")
        private <T> T findViewById(int id) {
            return (T)itemView.findViewById(id);
        }
    }

    static class StandAdapter extends ArrayAdapter<Standard> {

        private final LayoutInflater mLayoutInflater;
        /**
         * The row layout inflated for each new row; the same id is also handed to the ArrayAdapter
         * superclass.
         */
        private int mResource;

        public StandAdapter(Context context, int resource, List<Standard> objects) {
            super(context, resource, objects);
            mResource = resource;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflate a new view
                convertView = mLayoutInflater.inflate(mResource, parent, false);
                // The holder is stored in the tag so that the recycled-view branch above can
                // recover it with getTag instead of looking the views up again.
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            Standard data = getItem(position);

            viewHolder.valueText.setText(data.getValue());
            viewHolder.defineText.setText(data.getDefine());
            viewHolder.damageText.setText(data.getDamage());

            return convertView;
        }

    }

    /**
     * Builds the seven bands and appends them in display order, so a new band must be inserted at
     * the position where it should appear in the list.
     */
    private void initData() {
        Standard standard1 = new Standard(R.string.zero_twenty_value,
                R.string.zero_twenty_define, R.string.zero_twenty_damage);
        Standard standard2 = new Standard(R.string.twenty_forty_value,
                R.string.twenty_forty_define, R.string.twenty_forty_damage);
        Standard standard3 = new Standard(R.string.forty_sixty_value,
                R.string.forty_sixty_define, R.string.forty_sixty_damage);
        Standard standard4 = new Standard(R.string.sixty_seventy_value,
                R.string.sixty_seventy_define, R.string.sixty_seventy_damage);
        Standard standard5 = new Standard(R.string.seventy_ninety_value,
                R.string.seventy_ninety_define, R.string.seventy_ninety_damage);
        Standard standard6 = new Standard(R.string.ninety_hungrey_value,
                R.string.ninety_hungrey_define, R.string.ninety_hungrey_damage);
        Standard standard7 = new Standard(R.string.hungrey_1_2hungrey_value,
                R.string.hungrey_1_2hungrey_define, R.string.hungrey_1_2hungrey_damage);
        standards.add(standard1);
        standards.add(standard2);
        standards.add(standard3);
        standards.add(standard4);
        standards.add(standard5);
        standards.add(standard6);
        standards.add(standard7);
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        // This calls the base class override, which inflates into the base content frame rather
        // than replacing the whole window, so the base toolbar stays in place.
        setContentView(R.layout.activity_decibel_level);
        mListView = findViewById(R.id.listView);
        setTitle(R.string.decibel_standard);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.decibel_standard);
        }
        initData();
        // ArrayAdapter keeps the passed list, so later changes to standards appear after
        // notifyDataSetChanged.
        StandAdapter adapter = new StandAdapter(getApplicationContext(), R.layout.standard_item,
                standards);
        mListView.setAdapter(adapter);
    }

    /**
     * The remaining lifecycle hooks are required by the abstract base class and have nothing to do
     * here.
     */
    @Override
    protected void onChildResume() {

    }

    @Override
    protected void onChildPause() {
    }

    @Override
    protected void onChildStop() {
    }

    @Override
    protected void onChildStart() {
    }

    @Override
    protected void onChildDestroy() {
    }

    @Override
    protected void onChildRestart() {
    }

}
