/*
 * Adapter for a user's loan orders: each row shows the lender name, the last-update date, a logo
 * loaded through Universal Image Loader and a status text or icon. replaceOrders swaps the
 * contents of the list held from the constructor and refreshes the view. getView clears the status
 * views on every bind and then sets exactly one of them from the order's r_status code.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.mine.bean.LoanOrder;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyLoanPendingAdapter extends BaseAdapter {

	private Context context;
	private List<LoanOrder> orders;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private LoanOrder currentOrder;


	public MyLoanPendingAdapter(Context context, List<LoanOrder> orders) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.orders = orders;
		imageLoader = ImageLoader.getInstance();
		// An error icon appears while loading, on failure and for a null URI, so rows without a
		// bank logo still show an image. RGB_565 uses half the memory of ARGB_8888 per pixel.
		displayOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.showImageForEmptyUri(R.mipmap.icon_error)
						.showImageOnLoading(R.mipmap.icon_error)
						.showImageOnFail(R.mipmap.icon_error)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		
	}
	
	/**
	 * Changes the list passed to the constructor in place instead of keeping the new reference, so
	 * the caller's original list sees the replacement too.
	 */
	public void replaceOrders(List<LoanOrder> orders) {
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
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflating against the parent with attachToRoot false keeps the item layout's root
			// parameters without adding the row twice.
			convertView = inflater.inflate(R.layout.my_loan_pending_item, parent, false);
			holder.institutionView = (TextView) convertView.findViewById(R.id.institution_tv);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
			holder.logoView = (CircleImageView) convertView.findViewById(R.id.institution_icon_iv);
			holder.statusView = (TextView) convertView.findViewById(R.id.status_tv);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		currentOrder = orders.get(position);
		
		// The name is shown only when the order's xindai has a bank object. Otherwise the label is
		// cleared so a recycled row shows no stale name.
		if(currentOrder.getXindai().getBank()!=null){
		holder.institutionView.setText(currentOrder.getXindai().getName());
		}else{
		holder.institutionView.setText("");
		}
		// Both status views are cleared before the checks below. A code matching none of them,
		// such as 7 or 10, leaves the row with no status.
		holder.statusView.setText("");
		holder.statusIcon.setImageDrawable(null);
		holder.dateView.setText(TimestampUtils.formatDate(currentOrder.getUpdated_at()));
		if(currentOrder.getXindai().getBank()!=null){
		imageLoader.displayImage(currentOrder.getXindai().getBank().getImg(), holder.logoView, displayOptions);
		}else{
		imageLoader.displayImage(null, holder.logoView, displayOptions);
		}
		holder.logoView.setBorderWidth(1);
		holder.logoView.setBorderColorResource(R.color.button_not_press);
		
		// Codes 1, 2 to 6, 12 and 13 set text, while 8 and 9 set only an icon.
		if (currentOrder.getR_status()==1) {
			holder.statusView.setText("审核中");
		}else if (currentOrder.getR_status()>=2&&currentOrder.getR_status()<=6) {
			// Only status 2 with whether_button 1 gives "待提现". For example, status 2 with
			// whether_button 0, or status 4 with any value, gives "待还款".
			String text=currentOrder.getR_status()==2&&currentOrder.getXindai().getWhether_button()==1?"待提现":"待还款";
			holder.statusView.setText(text);
		}else if (currentOrder.getR_status()==8) {
			holder.statusIcon.setImageResource(R.mipmap.icon_yhq);
		}else if (currentOrder.getR_status()==9) {
			holder.statusIcon.setImageResource(R.mipmap.icon_wtg);
		}else if (currentOrder.getR_status()==12) {
			holder.statusView.setText("认证失败");
		}else if (currentOrder.getR_status()==13) {
			holder.statusView.setText("提交失败");
		}
		
		return convertView;
	}

	public class ViewHolder {
		TextView institutionView;
		TextView dateView;
		CircleImageView logoView;
		TextView statusView;
		ImageView statusIcon;
	}

}
