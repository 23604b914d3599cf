/*
 * Bottom-anchored dialog that lists the coupons passed in through its arguments, with a leading
 * no-coupon entry, and reports the tapped one to its host. showCouponPanel puts the list into the
 * argument bundle; onViewCreated reads it back through getCoupons and gives it to CouponAdapter,
 * which puts an EmptyCoupon first. Tapping a row calls onCouponSelected when the attached context
 * implements CouponSelectListener, then dismisses the dialog.
 */
package com.daldetec.loan.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ArrayItemAdapter;
import com.daldetec.loan.model.Coupon;
import com.daldetec.loan.model.CouponEntity;
import com.daldetec.loan.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;

public class CouponChooseDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    ListView couponList;
    CouponAdapter couponAdapter;
    CouponSelectListener selectListener;

    public interface CouponSelectListener {
        void onCouponSelected(Coupon coupon);
    }

    public static void showCouponPanel(FragmentManager fragmentManager, ArrayList<CouponEntity> couponList) {
        CouponChooseDialog panel = new CouponChooseDialog();
        Bundle bundle = new Bundle(1);
        // The list travels as a parcelable argument, so it is still there when the fragment is
        // recreated.
        bundle.putParcelableArrayList("coupon_data", couponList);
        panel.setArguments(bundle);
        panel.show(fragmentManager, "CouponChoosePanel");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is accepted; a tap then only dismisses the
        // dialog.
        if (context instanceof CouponSelectListener)
            selectListener = (CouponSelectListener) context;
    }

    @Override
    public void onDetach() {
        selectListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ppd_panel_coupon_choose, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.ppd_dialog_anim_bottom);
        window.setGravity(Gravity.BOTTOM);
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        setStyle(STYLE_NO_FRAME, 0);
        return dialog;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponList = (ListView) view.findViewById(android.R.id.list);
        couponList.setOnItemClickListener(this);
        couponAdapter = new CouponAdapter(view.getContext());
        couponAdapter.setItems(getCoupons());
        couponList.setAdapter(couponAdapter);
        // DisplayUtils.init runs before screenWidth is read; the list is then sized as a square as
        // wide as the screen.
        DisplayUtils.init(view.getContext());
        couponList.getLayoutParams().width = DisplayUtils.screenWidth;
        couponList.getLayoutParams().height = DisplayUtils.screenWidth;

    }

    ArrayList<CouponEntity> getCoupons() {
        // Depends on the arguments that showCouponPanel sets.
        return getArguments().getParcelableArrayList("coupon_data");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectListener != null) {
            // Position 0 is the EmptyCoupon, so choosing no coupon reaches the listener as a
            // Coupon whose value is 0.
            selectListener.onCouponSelected(couponAdapter.getItem(position));
        }
        // Dismissing while allowing state loss avoids an exception if the host has already saved
        // its state.
        dismissAllowingStateLoss();
    }


    static class CouponAdapter extends ArrayItemAdapter<Coupon> {

        public CouponAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
        }

        // The first entry always offers the choice of using no coupon
        @Override
        public synchronized void setItems(Collection<? extends Coupon> items) {
            // Copies the items so the caller's collection is not changed, then puts the no-coupon
            // entry at index 0.
            ArrayList<Coupon> itemsWithEmptyCoupon = new ArrayList<>(items);
            itemsWithEmptyCoupon.add(0, EmptyCoupon.createEmpty());
            super.setItems(itemsWithEmptyCoupon);
        }

        @Override
        protected void bindItem(int position, Coupon item) {
            // The EmptyCoupon row shows a fixed label and the others show their value with 元优惠券,
            // passed through Html.fromHtml; the second line gets the validity date, which is null
            // for EmptyCoupon.
            setItemText(android.R.id.text1, Html.fromHtml(item instanceof EmptyCoupon ? "不使用优惠券" : String.format("%s 元优惠券", item.getValue())));
            setItemText(android.R.id.text2, item.getValidateDate());
        }

    }


    /**
     * Placeholder for choosing no coupon: every string getter returns null except getValue, which
     * returns 0, and it reports itself as both used and expired.
     */
    public static class EmptyCoupon implements Coupon {
        public static Coupon createEmpty() {
            return new EmptyCoupon();
        }


        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getValidateDate() {
            return null;
        }

        @Override
        public String getSN() {
            return null;
        }

        @Override
        public String getValue() {
            return "0";
        }

        @Override
        public String getTypeTitle() {
            return null;
        }

        @Override
        public boolean isUsed() {
            return true;
        }

        @Override
        public boolean isExpired() {
            return true;
        }
    }
}
