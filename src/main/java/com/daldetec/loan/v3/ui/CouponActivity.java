package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.adapter.ArrayItemAdapter;
import com.daldetec.loan.adapter.ViewHolderUtils;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.util.DisplayUtils;
import com.daldetec.loan.model.BaseResponse;
import com.daldetec.loan.model.Coupon;
import com.daldetec.loan.model.CouponEntity;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.maf.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Lists repayment coupons. It also keeps a counter in preferences under "show_coupon_times" that
 * decides whether coupons are prompted.
 */
public class CouponActivity extends BaseActivity {
    private ListView listView;
    private View emptyView;
    private CouponAdapter couponAdapter;

    /**
     * Increments the stored counter. For example, 0 becomes 1, after which shouldShowCoupon
     * returns true.
     */
    public static void countCouponShown() {
        int times = PreferenceUtil.getInt(SdkContext.getContext(), "show_coupon_times", 0);
        PreferenceUtil.putInt(SdkContext.getContext(), "show_coupon_times", times + 1);
    }

    /**
     * Stores 3, which is outside the 1..2 window. shouldShowCoupon then stays false until the
     * counter is set back to 1.
     */
    public static void setCouponTimesShown() {
        PreferenceUtil.putInt(SdkContext.getContext(), "show_coupon_times", 3);
    }

    /**
     * Sets the counter to 1 so that the prompt is due again.
     */
    public static void setCouponTimesOnce() {
        PreferenceUtil.putInt(SdkContext.getContext(), "show_coupon_times", 1);
    }

    /**
     * True only for counts 1 and 2. After setCouponTimesOnce the prompt shows, and one
     * countCouponShown moves the count to 2, so it still shows. A second call moves it to 3 and
     * stops it. A fresh count of 0 shows nothing.
     */
    public static boolean shouldShowCoupon() {
        int times = PreferenceUtil.getInt(SdkContext.getContext(), "show_coupon_times", 0);
        return times == 1 || times == 2;
    }

    @Override
    protected String getPageTitle() {
        return "优惠券";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_coupon);
        initTitleBar();
        findViewById(R.id.coupon_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponActivity.this.showProtocolPopup(v);
            }
        });
        this.listView = (ListView) findViewById(android.R.id.list);
        this.emptyView = findViewById(R.id.empty_view);
        this.couponAdapter = new CouponAdapter(this);
        this.listView.setAdapter(this.couponAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the list every time the screen becomes visible again.
        loadCoupons();
    }

    private void loadCoupons() {
        showLoading();
        HashMap<String, String> params = new HashMap<>(1);
        // Requests coupons in statuses 0, 2 and 3 in a single call.
        params.put("StatusId", "0,2,3");
        this.apiClient.request(this, ApiEndpoints.getInstance().getRepaymentCouponUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int state, String rawResp) {
                try {
                    BaseResponse restCoupons = (BaseResponse) JSON.parseObject(rawResp, new TypeReference<BaseResponse<List<CouponEntity>>>() {
                    }.getType());
                    // Status 0 and status 1 both count as success. Parse failures are swallowed,
                    // and the finally block still hides the loading indicator.
                    if (restCoupons.status == 0 || restCoupons.status == 1) {
                        CouponActivity.this.showCouponList((List) restCoupons.data);
                    } else {
                        CouponActivity.this.appTracker.showMessage(restCoupons.message);
                    }
                } catch (Exception e) {
                } finally {
                    CouponActivity.this.hideLoading();
                }
            }
        });
    }

    private void showProtocolPopup(View anchorView) {
        DisplayUtils.init(this);
        int width = DisplayUtils.screenWidth;
        View popupWindow = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, null);
        TextView textView = (TextView) popupWindow.findViewById(android.R.id.text1);
        textView.setText(Html.fromHtml(getString(R.string.ppd_coupon_protocol)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        PopupWindow popup = new PopupWindow(this);
        popup.setContentView(popupWindow);
        // Square popup, one screen width on each side.
        popup.setWidth(width);
        popup.setHeight(width);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ppd_coupon_item_shadow));
        popup.setAnimationStyle(R.style.ppd_PopupAnim);
        // A negative y offset equal to the anchor's height places the popup over the anchor
        // instead of below it.
        popup.showAsDropDown(anchorView, 0, -anchorView.getMeasuredHeight());
    }

    private void showCouponList(List<? extends Coupon> items) {
        // Null or empty data shows the empty view instead of the list.
        if (items == null || items.isEmpty()) {
            this.listView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.couponAdapter.setItems(items);
    }

    static class CouponAdapter extends ArrayItemAdapter<Coupon> {
        public CouponAdapter(Context context) {
            super(context, 0);
        }

        @Override
        protected void bindItem(int position, Coupon item) {
        }

        /**
         * Two view types make the list recycle a view only for items of the same type, which the
         * inflate-once check in getView depends on.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // 0: coupon still usable, 1: used or expired
        @Override
        public int getItemViewType(int position) {
            Coupon item = getItem(position);
            return (item.isUsed() || item.isExpired()) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View contentView = convertView;
            if (contentView == null) {
                // Inflates only when no recycled view exists. A recycled view already has the
                // layout for this view type.
                contentView = this.inflater.inflate(viewType == 0 ? R.layout.ppd_item_list_coupon_active : R.layout.ppd_item_list_coupon_inactive, null);
            }
            bindCouponView(viewType, contentView, getItem(position));
            return contentView;
        }

        private void bindCouponView(int viewType, View view, Coupon coupon) {
            ((TextView) ViewHolderUtils.findViewIn(view, R.id.value)).setText(coupon.getValue());
            ((TextView) ViewHolderUtils.findViewIn(view, R.id.title)).setText(coupon.getTitle());
            ((TextView) ViewHolderUtils.findViewIn(view, R.id.type_title)).setText(coupon.getTypeTitle());
            ((TextView) ViewHolderUtils.findViewIn(view, R.id.sn)).setText(coupon.getSN());
            ((TextView) ViewHolderUtils.findViewIn(view, R.id.validate_date)).setText(coupon.getValidateDate());
            // When a coupon is both used and expired, the used icon wins.
            if (viewType == 1) {
                ImageView statusIcon = (ImageView) ViewHolderUtils.findViewIn(view, R.id.status_icon);
                if (coupon.isUsed()) {
                    statusIcon.setImageResource(R.drawable.ppd_coupon_used);
                } else if (coupon.isExpired()) {
                    statusIcon.setImageResource(R.drawable.ppd_coupon_expired);
                }
            }
        }
    }
}
