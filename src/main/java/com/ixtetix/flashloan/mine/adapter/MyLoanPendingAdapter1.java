/*
 * Binds a list of loan orders to list rows, each showing the lender's name and logo, amount, term,
 * last-update time, a status line and an action button. getView reuses row views through a
 * ViewHolder and resets the button style. It then picks the status text and button label from
 * r_status, refined by is_h5, info_status, need_bindcard, confirm_amount and whether_button. Each
 * button carries its row position as a tag, and the adapter itself handles clicks, opening one of
 * three activities chosen from the order's is_h5 and statuses. updateOrders replaces the list
 * contents in place and refreshes the rows.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.LoanInfoFillActivity;
import com.ixtetix.flashloan.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.mine.bean.LoanOrder;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyLoanPendingAdapter1 extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference, so updateOrders changes the caller's list too.
     */
    private List<LoanOrder> orders;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Holds whichever order getView bound most recently, so it has no link to a clicked row;
     * onClick reads from orders by position instead.
     */
    private LoanOrder currentOrder;

    @SuppressWarnings("deprecation")
    public MyLoanPendingAdapter1(Context context, List<LoanOrder> orders) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = orders;
        imageLoader = ImageLoader.getInstance();
        // The same error icon stands in for an empty URI, while loading and on failure; RGB_565
        // decodes at two bytes per pixel with no alpha.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.icon_error).showImageOnLoading(R.mipmap.icon_error)
                .showImageOnFail(R.mipmap.icon_error).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void updateOrders(List<LoanOrder> orders) {
        // Clearing before addAll means that passing this adapter's own list as the argument leaves
        // it empty.
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever updateOrders reorders or replaces rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled row; otherwise the holder saved in the view's
        // tag gives the child views without another lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_loan_pending_item1, parent, false);
            holder.institutionText = (TextView) convertView.findViewById(R.id.institution_tv);
            holder.institutionIcon = (CircleImageView) convertView.findViewById(R.id.institution_icon_iv);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money_tv);
            holder.termText = (TextView) convertView.findViewById(R.id.term_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            holder.statusButton = (Button) convertView.findViewById(R.id.status_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        currentOrder = orders.get(position);

        // Every order must return a non-null getXindai(), or this line throws; the name is shown
        // only when a bank is present.
        if (currentOrder.getXindai().getBank() != null) {
            holder.institutionText.setText(currentOrder.getXindai().getName());
        } else {
            holder.institutionText.setText("");
        }
        // Cleared first so a recycled row keeps no old status when the switch below matches no
        // branch, such as r_status 2 with need_bindcard outside 0 to 3.
        holder.statusText.setText("");
        if (currentOrder.getXindai().getBank() != null) {
            imageLoader.displayImage(currentOrder.getXindai().getBank().getImg(), holder.institutionIcon, displayOptions);
        } else {
            // A null URI makes the loader show the empty-URI placeholder set in the constructor.
            imageLoader.displayImage(null, holder.institutionIcon, displayOptions);
        }
        holder.institutionIcon.setBorderWidth(1);
        holder.institutionIcon.setBorderColorResource(R.color.button_not_press);
        // The amount is followed by the yuan sign.
        holder.moneyText.setText(currentOrder.getMoney() + "元");
        // A positive month count wins, otherwise days are shown: month 3 gives "3个月", while month
        // 0 with loanday 14 gives "14天".
        holder.termText.setText(currentOrder.getMonth() > 0 ? currentOrder.getMonth()
                + "个月" : currentOrder.getLoanday() + "天");
        holder.timeText.setText(TimestampUtils.formatDateTime(currentOrder.getUpdated_at()));
        // The default white button style is restored on every bind because case 6 recolors it and
        // rows are recycled.
        holder.statusButton.setBackgroundResource(R.drawable.btn_shape_white_new_normal);
        holder.statusButton.setTextColor(Color.parseColor("#3a4a5a"));

        StringBuilder sb = new StringBuilder();
        sb.append("当前状态:");
        // Each branch appends one status after the fixed prefix and sets the button label; in the
        // sub-cases that write the status text, the label matches that status.
        switch (currentOrder.getR_status()) {
            case 1:
                if (currentOrder.getInfo_status() == 1) {
                    sb.append(" 待补充资料");
                    holder.statusText.setText(sb.toString());
                    holder.statusButton.setText("立即补充");
                } else {
                    sb.append(" 审核中");
                    holder.statusText.setText(sb.toString());
                    holder.statusButton.setText("立即查看");
                }
                break;
            case 2:
                if (currentOrder.getXindai().getIs_h5() == 2) {
                    if(currentOrder.getXindai().getNeed_bindcard() == 0||currentOrder.getXindai().getNeed_bindcard() == 1) {
                        if(currentOrder.getXindai().getConfirm_amount() == 1){
                            sb.append(" 待确认金额");
                            holder.statusText.setText(sb.toString());
                            holder.statusButton.setText("确认金额");
                        }else{
                            sb.append(" 暂无");
                            holder.statusText.setText(sb.toString());
                            holder.statusButton.setText("立即查看");
                        }
                    }else if(currentOrder.getXindai().getNeed_bindcard() == 2){
                        sb.append(" 待绑定银行卡");
                        holder.statusText.setText(sb.toString());
                        holder.statusButton.setText("确认绑卡");
                    }else if(currentOrder.getXindai().getNeed_bindcard() == 3){
                        sb.append(" 待确认金额");
                        holder.statusText.setText(sb.toString());
                        holder.statusButton.setText("确认金额");
                    }
                } else {
                    sb.append(" 待还款");
                    // Inside case 2 the r_status check is always true, so whether_button equal to
                    // 1 alone adds the second suffix.
                    if (currentOrder.getR_status() == 2&&currentOrder.getXindai().getWhether_button()==1) {
                        sb.append(" 待提现");
                    }
                    holder.statusText.setText(sb.toString());
                    holder.statusButton.setText("立即查看");
                }
                break;
            case 3:
                if (currentOrder.getXindai().getIs_h5() == 2) {
                    sb.append(" 发放中");
                    holder.statusText.setText(sb.toString());
                    holder.statusButton.setText("立即查看");
                } else {
                    sb.append(" 待还款");
                    if (currentOrder.getR_status() == 2&&currentOrder.getXindai().getWhether_button()==1) {
                        sb.append(" 待提现");
                    }
                    holder.statusText.setText(sb.toString());
                    holder.statusButton.setText("立即查看");
                }
                break;
            case 6:
                if (currentOrder.getXindai().getIs_h5() == 2) {
                    sb.append(" 待还款");
                    holder.statusButton.setBackgroundResource(R.drawable.btn_shape_new_normal);
                    holder.statusButton.setTextColor(Color.parseColor("#ffffff"));
                    holder.statusButton.setText("立即还款");
                    // The prefix "当前状态:" is 5 characters, so the span from index 5 to the end
                    // colors only " 待还款" and leaves the prefix in the default color.
                    SpannableStringBuilder textSpan = new SpannableStringBuilder(sb.toString());
                    textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fb603c")),
                            5, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.statusText.setText(textSpan);
                } else {
                    sb.append(" 待还款");
                    if (currentOrder.getR_status() == 2&&currentOrder.getXindai().getWhether_button()==1) {
                        sb.append(" 待提现");
                    }
                    holder.statusText.setText(sb.toString());
                    holder.statusButton.setText("立即查看");
                }
                break;
            case 8:
                sb.append(" 已还清");
                holder.statusText.setText(sb.toString());
                holder.statusButton.setText("立即查看");
                break;
            case 9:
                sb.append(" 未通过");
                holder.statusText.setText(sb.toString());
                holder.statusButton.setText("重新提交");
                break;
            case 12:
                sb.append(" 认证失败");
                holder.statusText.setText(sb.toString());
                holder.statusButton.setText("立即查看");
                break;
            case 13:
                sb.append(" 提交失败");
                holder.statusText.setText(sb.toString());
                holder.statusButton.setText("立即查看");
                break;
            default:
                sb.append(" 立即查看");
                holder.statusText.setText(sb.toString());
                holder.statusButton.setText("立即查看");
                break;
        }
        // One listener, the adapter itself, serves every row; the position tag is what tells rows
        // apart.
        holder.statusButton.setOnClickListener(this);
        holder.statusButton.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads back the Integer position set in getView and looks the order up in the current
        // list.
        int position = (Integer) v.getTag();
        // Orders with is_h5 2 go to the fill-in screen when r_status and info_status are both 1,
        // and to the API order details otherwise. Any other is_h5 goes to NewOrderDetailsActivity
        // with both the order id and the lender id.
        if (orders.get(position).getXindai().getIs_h5() == 2) {
            if (orders.get(position).getR_status() == 1 && orders.get(position).getInfo_status()==1) {
                context.startActivity(new Intent(context, LoanInfoFillActivity.class)
                        .putExtra("xd_id",orders.get(position).getXindai().getId())
                        .putExtra("is_h5",orders.get(position).getXindai().getIs_h5()));
            }else{
                context.startActivity(new Intent(context, OrderDetailsAPIActivity.class)
                        .putExtra("order_id", orders.get(position).getId()));
            }
        } else {
            context.startActivity(new Intent(context, NewOrderDetailsActivity.class)
                    .putExtra("id", orders.get(position).getId())
                    .putExtra("xd_id", orders.get(position).getXindai().getId()));
        }
    }

    /**
     * Caches the row's child views found once at inflation, stored as the row view's tag.
     */
    public class ViewHolder {
        TextView institutionText;
        TextView statusText;
        TextView moneyText;
        TextView termText;
        TextView timeText;
        CircleImageView institutionIcon;
        Button statusButton;
    }
}
