/*
 * Full-screen popup that shows three loan figures and lets the user confirm or dismiss. The
 * constructor inflates the layout, fills in the figures, wires the buttons and sets the popup
 * properties; the caller then shows it. Confirming only notifies the callback and leaves the popup
 * open. The close button and an up-touch on the cancel area dismiss it.
 */
package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

public class ConfirmMoneyTermSortPop extends PopupWindow{

    CallbackConfirm callback;

    private TextView confirmButton;
    private TextView closeButton;
    private TextView interestText;
    private TextView accountAmountText;
    private TextView expectedText;

    private View rootView;

    public ConfirmMoneyTermSortPop(final Context context, int type, double interest,double accountAmount,
                                   double expected, CallbackConfirm callback){
        super(context);

        this.callback=callback;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.confirm_money_term_sort_pop, null);

        confirmButton= (TextView) rootView.findViewById(R.id.tv_confirm);
        closeButton= (TextView) rootView.findViewById(R.id.tv_close);

        interestText= (TextView) rootView.findViewById(R.id.tv_interest);
        accountAmountText= (TextView) rootView.findViewById(R.id.tv_account_amount);
        expectedText= (TextView) rootView.findViewById(R.id.tv_expected);

        // Doubles use Java's default formatting with no rounding or currency; for example, 1500
        // shows as 1500.0 and 0.1 stays 0.1.
        interestText.setText(interest+"");
        accountAmountText.setText(accountAmount+"");
        expectedText.setText(expected+"");

        // Type 2 hides the whole interest row. Any other type shows all three figures.
        if(type==2){
            LinearLayout ll_interest= (LinearLayout) rootView.findViewById(R.id.ll_interest);
            ll_interest.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is not dismissed here, so the callback must dismiss it if that is
                // wanted.
                ConfirmMoneyTermSortPop.this.callback.onConfirm();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.pop_cancel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    dismiss();
                }
                // Returning true consumes every touch on the cancel area, so only ACTION_UP
                // dismisses and no touch passes through.
                return true;
            }
        });

        // 设置弹出窗体的View
        this.setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体背景和动画效果
        this .setBackgroundDrawable( new ColorDrawable(0x66000000));
        // Together, the full-screen size and the black background with alpha 0x66 dim the whole
        // screen behind the content.
        this .setAnimationStyle(R.style.PopupAnimation);
    }

    public interface CallbackConfirm{
        void onConfirm();
    }
}
