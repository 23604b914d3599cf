/*
 * Keeps one process-wide loading dialog, with a spinning image and a message, in static fields. A
 * show call reuses the current dialog when it belongs to the same context, and otherwise dismisses
 * it and builds a new one. Dismiss closes the dialog and clears the reference, so the next show
 * builds a new one. The other show and dismiss methods forward to these two.
 */
package com.ixtetix.flashloan.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

public class LoadingDialog 
{
    private static ImageView spinnerImage;
    private static Animation spinAnimation;
    private static Dialog dialog = null;


    public static void show(Context context, boolean cancelable)
    {
        showWithMessage(context, "正在加载...", cancelable);
    }
    
    public static void showWithMessage(Context context, String message, boolean cancelable)
    {
        // Dialog wraps the given context, so its base context is compared by identity with the
        // caller's. For example, a dialog shown from screen A is discarded when screen B calls
        // show.
        if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() != context)
        {
            dismiss();
        }
        // When the dialog is reused, this call's message and cancelable are ignored; they apply
        // only at creation.
        if (dialog == null)
        {
            dialog = createDialog(context, message,cancelable);
        }

        try
        {
            if (!dialog.isShowing())
            {
                dialog.show();
            }
            // This runs even if the dialog was already showing, so each call restarts the spin.
            restartAnimation();
        }
        catch (Exception e)
        {
        	Log.i("aaa", e.getMessage().toString());
        }
    }

    public static void showLoading(Context context, boolean cancelable)
    {
        show(context, cancelable);
    }

    public static void showDialog(Context context, boolean cancelable)
    {
        show(context, cancelable);
    }

    public static void dismissLoading()
    {
        dismiss();
    }

    public static void dismissDialog()
    {
        dismiss();
    }

    public static void dismiss()
    {
        if (dialog != null)
        {
            try
            {
            	// A failure while closing is ignored, and the reference is cleared either way.
            	dialog.dismiss();
            	dialog.cancel();
            }
            catch (Exception e)
            {
            }
            dialog = null;
        }
    }
  
    @SuppressLint("InflateParams")
	public static Dialog createDialog(Context context, String message, boolean cancelable)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        // The spinner and its animation go into static fields so restartAnimation reaches the
        // latest dialog's image.
        spinnerImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        
        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spinnerImage.startAnimation(spinAnimation);
        tipTextView.setText(message);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // cancelable only controls closing on a touch outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        return dialog;
    }

    /**
     * Requires createDialog to have run at least once, since that call sets the static fields used
     * here.
     */
    public static void restartAnimation()
    {
        spinnerImage.startAnimation(spinAnimation);
    }
}
