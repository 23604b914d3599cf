/*
 * Clickable row that shows a title and a content text and is inflated into itself. Taps anywhere
 * on the row go to the listener set with setOnCusLinClickListener. String copies of the title,
 * content, tag and view type are kept for callers.
 */
package com.ixtetix.flashloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

import java.io.Serializable;

public class CusLinLayout extends LinearLayout implements Serializable {

    TextView titleView;

    /**
     * Public for direct access. Writing to it directly leaves contentText, and so getContentStr,
     * unchanged.
     */
    public TextView content;

    LinearLayout itemLayout;

    String titleText;

    String contentText;

    String tag;

    String viewType;

    private CusLinOnClickListener clickListener;

    public interface CusLinOnClickListener{
         void onItemClick();
    }

    public void setOnCusLinClickListener(CusLinOnClickListener cusLinOnClickListener) {
        clickListener = cusLinOnClickListener;
    }

    /**
     * Only the two-argument constructor inflates the row, so the setters need an instance built
     * from XML.
     */
    public CusLinLayout(Context context) {
        super(context);
    }

    public CusLinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_layout, this);
        itemLayout= (LinearLayout) findViewById(R.id.ll_item);

        titleView= (TextView) findViewById(R.id.title);
        content= (TextView) findViewById(R.id.content);

        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time and must be set before the row is tapped.
                clickListener.onItemClick();
            }
        });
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
        content.setText(text);
    }

    public String getContentStr(){
        return contentText;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the string set by setTag(String), never a tag stored by View.setTag(Object).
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
