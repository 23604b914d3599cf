/*
 * Compound view for a loan amount and a loan term, with titles, a unit label and a range bar that
 * drives the amount. The XML constructor inflates the layout, applies a bundled condensed font to
 * the amount and term texts, and subscribes to the range bar. The bar's reported string goes into
 * the amount through setMoneyStr. Each setter stores its string and updates the matching TextView,
 * so the getters return the last value set, including slider updates.
 */
package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

import java.io.Serializable;

/**
 * 借款额度，借款周期控件
 */

public class CusLoanInfoLayout extends LinearLayout implements Serializable {

    public ImageView  iv_right_arrow;

    public TextView tv_term;

    public TextView tv_unit;

    public LinearLayout ll_term;

    public TextView tv_money_title;

    public TextView tv_term_title;

    public TextView tv_money;

    /**
     * These strings mirror the shown texts. They are public, and assigning them directly does not
     * update the views.
     */
    public String moneyStr;
    public String moneyTitleStr;

    public String termStr;
    public String termTitleStr;

    public String unitStr;

    public void setMoneyStr(String moneyStr) {
        this.moneyStr = moneyStr;
        tv_money.setText(moneyStr);
    }


    public void setTermStr(String termStr) {
        this.termStr = termStr;
        tv_term.setText(termStr);
    }

    public String getUnitStr() {
        return unitStr;
    }

    public void setUnitStr(String unitStr) {
        this.unitStr = unitStr;
        tv_unit.setText(unitStr);
    }

    public String getTermTitleStr() {
        return termTitleStr;
    }

    public void setTermTitleStr(String termTitleStr) {
        this.termTitleStr = termTitleStr;
        tv_term_title.setText(termTitleStr);
    }

    public String getMoneyTitleStr() {
        return moneyTitleStr;
    }

    public void setMoneyTitleStr(String moneyTitleStr) {
        this.moneyTitleStr = moneyTitleStr;
        tv_money_title.setText(moneyTitleStr);
    }

    /**
     * Public so callers can configure the range. Its value changes reach the amount text through
     * the listener set in the constructor.
     */
    public RangeBar seekBar;


    private CusLoanInfoOnClickListener clickListener;

    public String getMoneyStr() {
        return moneyStr;
    }

    public String getTermStr() {
        return termStr;
    }

    public interface CusLoanInfoOnClickListener{
    }

    public void setOnCusLoanInfoClickListener(CusLoanInfoOnClickListener cusOnClickListener) {
        clickListener = cusOnClickListener;
    }

    /**
     * Only the XML constructor inflates the views, so the setters need an instance built from XML.
     */
    public CusLoanInfoLayout(Context context) {
        super(context);

    }

    public CusLoanInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_loan_info_layout, this);

        iv_right_arrow= (ImageView) findViewById(R.id.iv_right_arrow);

        tv_term= (TextView) findViewById(R.id.tv_term);
        tv_unit= (TextView) findViewById(R.id.tv_unit);
        ll_term= (LinearLayout) findViewById(R.id.ll_term);


        tv_money_title=(TextView) findViewById(R.id.tv_money_title);
        tv_term_title= (TextView) findViewById(R.id.tv_term_title);



        tv_money= (TextView) findViewById(R.id.tv_money);

        // The font is loaded from the assets folder on every construction, and the call throws if
        // the font file is missing.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/DINCond-Bold.otf");
        tv_money.setTypeface(typeface);
        tv_term.setTypeface(typeface);

        seekBar= (RangeBar) findViewById(R.id.seek_bar);
        seekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onValueChanged(String str) {
                // For example, if the bar reports "5000", tv_money shows 5000 and getMoneyStr
                // returns "5000".
                setMoneyStr(str);
            }
        });
    }
}
