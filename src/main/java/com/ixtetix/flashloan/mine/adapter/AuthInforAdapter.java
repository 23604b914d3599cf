/*
 * Binds a list of AuthInfor records to list rows, each showing a logo loaded with Glide, a name
 * and a status label with a trailing icon. The status code picks the text and icon, and the ident
 * "bank" switches between the binding wording and the certification wording. Each bind resets the
 * overdue view and the arrow icon first, so recycled rows do not keep a previous row's state.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.mine.bean.AuthInfor;

import java.util.ArrayList;
import java.util.List;

public class AuthInforAdapter extends BaseAdapter {

    private List<AuthInfor> infors = new ArrayList<AuthInfor>();
    private Context context;
    private LayoutInflater inflater;

    public AuthInforAdapter(Context context, List<AuthInfor> infors) {
        this.context = context;
        // Keeps the caller's list itself, replacing the empty default. Later changes to that list
        // appear once the list view is refreshed.
        this.infors = infors;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return infors.size();
    }

    @Override
    public Object getItem(int position) {
        return infors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when no recycled view is offered. Otherwise the holder stored in
        // the view's tag is reused, which avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.auth_infor_item, null);
            holder.logoView = (ImageView) convertView.findViewById(R.id.institution_logo_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.institution_name_tv);
            holder.statusView = (TextView) convertView.findViewById(R.id.institution_auth_statu_tv);
            holder.overdueView = (TextView) convertView.findViewById(R.id.tv_overdue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AuthInfor infor = infors.get(position);
        Glide.with(context).load(infor.getLog_img()).centerCrop().into(holder.logoView);
        holder.nameView.setText(infor.getName());
        // Defaults for every bind: the overdue marker is hidden and the arrow icon is shown.
        // Statuses 1 and 2 then replace the icon, and status 3 shows the marker again.
        holder.overdueView.setVisibility(View.GONE);
        Drawable drawable = context.getResources().getDrawable(R.mipmap.aut_arrow_icon);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.statusView.setCompoundDrawables(null, null, drawable, null);
        // For statuses 0 and 1, an ident of "bank" gets the bound/unbound wording and any other
        // ident gets the certified wording. Any code outside 0 to 3 leaves the text as it was.
        switch (infor.getStatus()) {
            case 0:
                if (infor.getIdent().equals("bank")){
                    holder.statusView.setText("尚未绑定");
                }else {
                    holder.statusView.setText("尚未认证");
                }
                break;
            case 1:
                if (infor.getIdent().equals("bank")){
                    holder.statusView.setText("已绑定");
                }else {
                    holder.statusView.setText("已认证");
                }
                drawable = context.getResources().getDrawable(R.mipmap.aut_success_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.statusView.setCompoundDrawables(null, null, drawable, null);
                break;
            case 2:
                holder.statusView.setText("认证失败");
                drawable = context.getResources().getDrawable(R.mipmap.aut_warning_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.statusView.setCompoundDrawables(null, null, drawable, null);
                break;
            // Status 3 keeps the default arrow and shows the overdue view alongside the re-certify
            // text.
            case 3:
                holder.overdueView.setVisibility(View.VISIBLE);
                holder.statusView.setText("重新认证");
                break;
            default:
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView statusView;
        TextView overdueView;
    }
}
