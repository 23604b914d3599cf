package com.ixtetix.flashloan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 居中弹窗, 创建即显示:
 * (context, listener) 通讯录授权说明; (context, msg, listener) 提示信息;
 * (context, listener, imgUrl) 活动图片; (context, 只是逛逛, 返回首页, 已经申请) 申请页退出时的三个选项。
 * 点击按钮(或图片)先关闭弹窗, 再回调。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View.OnClickListener listener) {
        this(context, context.getString(R.string.custom_dialog_contacts), null, listener, null, null);
    }

    public CustomDialog(Context context, String msg, View.OnClickListener listener) {
        this(context, msg, null, listener, null, null);
    }

    public CustomDialog(Context context, View.OnClickListener listener, String imgUrl) {
        this(context, null, imgUrl, listener, null, null);
    }

    public CustomDialog(Context context, View.OnClickListener justLooking, View.OnClickListener backHome,
                        View.OnClickListener applied) {
        this(context, context.getString(R.string.custom_dialog_leave), null, applied, justLooking, backHome);
    }

    private CustomDialog(Context context, String msg, String imgUrl, View.OnClickListener main,
                         View.OnClickListener left, View.OnClickListener middle) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.custom_dialog);
        TextView msgView = (TextView) findViewById(R.id.custom_dialog_msg);
        ImageView imageView = (ImageView) findViewById(R.id.custom_dialog_image);
        Button leftButton = (Button) findViewById(R.id.custom_dialog_left);
        Button middleButton = (Button) findViewById(R.id.custom_dialog_middle);
        Button rightButton = (Button) findViewById(R.id.custom_dialog_right);
        if (imgUrl != null) {
            msgView.setVisibility(View.GONE);
            findViewById(R.id.custom_dialog_buttons).setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(imgUrl, imageView);
            bind(imageView, main);
            bind(findViewById(R.id.custom_dialog_close), null);
        } else {
            imageView.setVisibility(View.GONE);
            findViewById(R.id.custom_dialog_close).setVisibility(View.GONE);
            msgView.setText(msg);
            bind(rightButton, main);
            if (left == null) {
                leftButton.setVisibility(View.GONE);
                middleButton.setVisibility(View.GONE);
            } else {
                rightButton.setText(R.string.custom_dialog_applied);
                bind(leftButton, left);
                bind(middleButton, middle);
            }
        }
        setCancelable(false);
        show();
    }

    private void bind(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
