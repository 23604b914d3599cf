/*
 * ViewPager adapter that shows one ImageView per NotificationModel. Each image is loaded through
 * Volley, with a default drawable shown until it arrives. Tapping a page starts the activity class
 * named in the model and passes its url and title as the "cordova_load_url" and "cordova_title"
 * extras. Pages are created in instantiateItem and removed in destroyItem, and the view itself
 * serves as the page key.
 */
package com.galsanex.gfdagent.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.model.NotificationModel;
import com.galsanex.gfdagent.volley.net.VolleyUtil;
import com.galsanex.treefinancetools.StringUtils;

import java.util.List;

public class NotificationAdapter extends PagerAdapter{

    //界面列表
    private List<NotificationModel> notifications;
    private Context context;

    /**
     * The raw list is stored as given, not copied; its elements must be NotificationModel or the
     * cast in instantiateItem fails.
     */
    public NotificationAdapter(List list, Context context) {
        this.notifications = list;
        this.context = context;
    }

    /**
     * 创建指定位置的页面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final NotificationModel model = notifications.get(position);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageResource(R.drawable.bg_infocomp_default_image);
        //点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A blank class name makes the tap do nothing. Any failure to start the
                    // activity is printed and ignored.
                    if(!StringUtils.isTrimBlank(model.destinationAndroidClass)){
                        Intent intent = new Intent();
                        //目标界面类名
                        intent.setClassName(context, model.destinationAndroidClass);
                        intent.putExtra("cordova_load_url", model.url);
                        intent.putExtra("cordova_title", model.title);

                        context.startActivity(intent);
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });

        //设置图片
        VolleyUtil.loadImage(model.image, view, R.drawable.bg_infocomp_default_image, R.drawable.bg_infocomp_default_image);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //左右各留5像素间距
        params.leftMargin = 5;
        params.rightMargin = 5;

        container.addView(view, params);
        return view;
    }

    /**
     * 移除指定位置的页面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * PagerAdapter 抽象方法 getCount
     */
    @Override
    public int getCount() {
        return notifications.size();
    }

    /**
     * PagerAdapter 抽象方法 isViewFromObject
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // instantiateItem returns the view itself, so identity is the page match.
        return arg0 == arg1;
    }

}
