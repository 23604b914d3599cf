/*
 * Compound view that wraps one inflated Button and forwards its clicks to the listener set through
 * setOnCusBtnClickListener.
 */
package com.ixtetix.flashloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtetix.flashloan.R;

public class CusButton extends LinearLayout {

    Button button;

    private CusOnClickListener clickListener;

    public interface CusOnClickListener{
         void onButtonClick();
    }

    public void setOnCusBtnClickListener(CusOnClickListener cusOnClickListener) {
        clickListener = cusOnClickListener;
    }



    /**
     * Builds an empty layout, because only the XML constructor inflates the button.
     */
    public CusButton(Context context) {
        super(context);

    }

    public CusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_button, this);

        button= (Button) findViewById(R.id.btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The listener is read at click time, so it must be set before the first click
                    // and can be replaced later.
                    clickListener.onButtonClick();
            }
        });
    }
}
