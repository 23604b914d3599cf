/*
 * Shows feedback tags as labels in a grid, styling each as selected or unselected from its Tag
 * object. toggleSelected flips one tag's flag and redraws the grid, and getView reads the flags
 * back to pick the background and text color.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.mine.activity.FeedbackNewActivity;

import java.util.ArrayList;

public class TagsGridAdapter extends BaseAdapter {

    /**
     * Held by reference, so selection changes made here are visible to whoever passed the list.
     */
    private ArrayList<FeedbackNewActivity.Tag> tags;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Reassigned on every getView call, so it only ever refers to the row bound last.
     */
    private ViewHolder holder;

    public TagsGridAdapter(Context context, ArrayList<FeedbackNewActivity.Tag> tags) {
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inverts the flag of the tag at position, then redraws all rows so the new styling appears.
     */
    public void toggleSelected(int position) {
        if (tags.get(position).isSelected()) {
            tags.get(position).setSelected(false);
        } else {
            tags.get(position).setSelected(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the item's root element
            // are not applied.
            convertView = inflater.inflate(R.layout.grid_view_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(tags.get(position).getTitle());
        // Both the background and the text color are set on every bind, since a recycled label may
        // still carry the other state's styling.
        if (tags.get(position).isSelected()) {
            holder.label.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grid_view_tag_selected));
            holder.label.setTextColor(context.getResources().getColor(R.color.color_01cf99));
        } else {
            holder.label.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grid_view_tag_unselect));
            holder.label.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
        return convertView;
    }

    class ViewHolder {
        TextView label;
    }
}
