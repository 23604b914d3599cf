package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daldetec.loan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的列表 (地区、学校), 分组始终展开, 点选一项交给监听器
 */
public class GroupedAreaAdapter extends BaseExpandableListAdapter {

    public static class AreaGroup {
        public String key;
        public List<String> items;
    }

    private final LayoutInflater inflater;
    private final ExpandableListView listView;
    private final FilterableListAdapter.OnItemSelectListener listener;
    private List<AreaGroup> groups = new ArrayList<>();

    public GroupedAreaAdapter(Context context, ExpandableListView listView, FilterableListAdapter.OnItemSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.listener = listener;
    }

    public void setGroups(List<AreaGroup> groups) {
        this.groups = groups == null ? new ArrayList<AreaGroup>() : groups;
        notifyDataSetChanged();
        for (int i = 0; i < this.groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /** 首字母所在分组的位置, 没有时为 -1 */
    public int getGroupPositionByLetter(String letter) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).key.equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.ppd_layout_expandable_list_view_item_child_single_text, parent, false));
        view.setText(groups.get(groupPosition).key);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.ppd_layout_expandable_list_view_item_child_single_text, parent, false));
        final String name = (String) getChild(groupPosition, childPosition);
        view.setText(name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(name);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
