/*
 * Compound view that inflates a title and an EditText into itself. It keeps string copies of the
 * title, content, tag and view type for callers.
 */
package com.ixtetix.flashloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

import java.io.Serializable;

public class CusEditTextLayout extends LinearLayout implements Serializable {

    /**
     * Public so callers can read what the user typed. getContentText does not read this field.
     */
    public EditText et;

    TextView titleView;

    LinearLayout itemLayout;

    String titleText;

    String contentText;

    String tag;

    String viewType;

    private CusETOnClickListener clickListener;

    public interface CusETOnClickListener{
    }

    public void setOnCusETClickListener(CusETOnClickListener cusOnClickListener) {
        clickListener = cusOnClickListener;
    }

    /**
     * Only the XML constructor inflates the layout, so the setters need an instance built that
     * way.
     */
    public CusEditTextLayout(Context context) {
        super(context);
    }

    public CusEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_et_layout, this);
        itemLayout= (LinearLayout) findViewById(R.id.ll_item);

        titleView= (TextView) findViewById(R.id.tv_title_name);

        et= (EditText) findViewById(R.id.et);
    }

    public void setTitleText(String text){
        this.titleText=text;
        titleView.setText(text);
    }

    public String getTitleText(){
        return titleText;
    }

    public void setContentText(String text){
        this.contentText=text;
        et.setText(text);
    }

    /**
     * Returns the last value passed to setContentText, not any edits the user has made in et since
     * then.
     */
    public String getContentText(){
        return contentText;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Overrides View.getTag, so it returns the string field and never a tag stored through
     * View.setTag(Object).
     */
    @Override
    public String getTag() {
        return tag;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
