/*
 * Feeds an ExpandableListView from a list of category groups, each holding its own child entries.
 * Groups and children are identified by their positions, and a view is inflated only when no
 * recycled view is supplied. Group rows show an open or closed indicator and change title colour
 * with expansion. The indicator is hidden for groups without children.
 */
package com.sec.android.app.esd.category;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsungmall.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] GROUP_EXPANDED_STATE_SET =
            {android.R.attr.state_expanded};
    /**
     * Indexed by expansion state: 0 for collapsed, 1 for expanded.
     */
    private static final int[][] GROUP_STATE_SETS = {
            EMPTY_STATE_SET, // 0
            GROUP_EXPANDED_STATE_SET // 1
    };


    private ArrayList<CategoryGroupInfo> categoryList;

    public ExpandableListAdapter(ArrayList<CategoryGroupInfo> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categoryList.get(groupPosition).getProductList()
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        // Children are cast to CategoryChildInfo, and their names are trimmed before display.
        CategoryChildInfo child = (CategoryChildInfo) getChild(groupPosition,
                childPosition);
        if (v == null) {
            LayoutInflater mLayoutInflater =
                    LayoutInflater.from(parent.getContext());
            v = mLayoutInflater.inflate(R.layout.child_items, parent, false);
        }

        TextView item = (TextView) v.findViewById(R.id.childItem);

        item.setText(child.getName().trim());
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoryList.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View v = convertView;
        CategoryGroupInfo groupInfo = (CategoryGroupInfo) getGroup(groupPosition);

        if (v == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
            v = mLayoutInflater.inflate(R.layout.group_items, parent, false);
        }

        View indicator = v.findViewById(R.id.explist_indicator);
        ImageView imgView = null;
        if (indicator != null) {
            imgView = ((ImageView) indicator);
            // INVISIBLE rather than GONE keeps the indicator's space, so titles stay aligned.
            if (getChildrenCount(groupPosition) == 0) {
                imgView.setVisibility(View.INVISIBLE);
            } else {
                imgView.setVisibility(View.VISIBLE);
                int stateSetIndex = (isExpanded ? 1 : 0);
                Drawable drawable = imgView.getDrawable();
                drawable.setState(GROUP_STATE_SETS[stateSetIndex]);
            }
        }

        TextView item = (TextView) v.findViewById(R.id.category_heading);
        item.setText(groupInfo.getName().trim());
        if (indicator != null && imgView != null) {
            // Colour and icon follow expansion only while the indicator is visible. For example,
            // an expanded group with 3 children turns blue with the open icon. A group with 0
            // children stays dark with the closed icon even when expanded.
            if (isExpanded && indicator.getVisibility() == View.VISIBLE) {
                item.setTextColor(Color.parseColor("#3957ac"));
                imgView.setImageResource(R.drawable.tw_list_open);

            } else {
                item.setTextColor(Color.parseColor("#252525"));
                imgView.setImageResource(R.drawable.tw_list_close);
            }
        }

        return v;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

}
