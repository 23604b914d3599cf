/*
 * Modal input dialog that checks a QQ number locally and posts it to the saveUserQqUrl endpoint
 * through ApiClient, while LoadingManager shows progress. If the hosting activity implements
 * Callback, it is captured in onAttach and told when the number is saved and whenever the dialog
 * goes away. Each stage, from entering through button clicks to the server outcomes, is reported
 * to EventTracker under the same wiz_info_qq key. Because the fragment retains its instance, a
 * pending request callback can outlive an activity recreation, so it checks isDetached before
 * touching the UI.
 */
package com.daldetec.loan.v3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QqNumberDialog extends DialogFragment {
    public static final String TAG = QqNumberDialog.class.getName();

    /**
     * Creates and shows a new instance under TAG; the show override below records the enter event,
     * so callers need not track it themselves.
     */
    public static DialogFragment showQqDialog(FragmentManager fm) {
        DialogFragment dialog = new QqNumberDialog();
        dialog.show(fm, TAG);
        return dialog;
    }

    /**
     * Host activity when it implements Callback, otherwise null; it is cleared in onDetach, so
     * every use is null-checked.
     */
    Callback listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Retaining the instance keeps the fragment, and its in-flight request callbacks, across
        // configuration changes; onAttach then rebinds listener to the new activity.
        setRetainInstance(true);
        if (activity instanceof Callback) {
            listener = (Callback) activity;
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference before the activity goes away keeps the retained fragment from
        // holding a destroyed activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Leave is tracked on every dismissal, whether from cancel, success or the system; in the
        // success path the host's onDismissed follows onSaved.
        EventTracker.track(Event.newWizBuilder("wiz_info_qq", Event.EventNames.leave(), "QQ 认证 - 离开").toJson());
        if (listener != null)
            listener.onDismissed();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        EventTracker.track(Event.newWizBuilder("wiz_info_qq", Event.EventNames.enter(), "QQ 认证 - 进入").toJson());
    }

    /**
     * Both show overloads record the enter event; this one tracks before committing the
     * transaction, the other after.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        EventTracker.track(Event.newWizBuilder("wiz_info_qq", Event.EventNames.enter(), "QQ 认证 - 进入").toJson());
        return super.show(transaction, tag);
    }

    EditText qqInput;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
        // The title feature must be requested before setContentView, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ppd_dialog_qq_number_input);
        qqInput = (EditText) dialog.findViewById(R.id.qq_input);
        dialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQqNumber();
            }
        });
        dialog.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track(Event.newWizBuilder("wiz_info_qq",
                        Event.EventNames.click("quit"), "QQ 认证 - 取消按钮点击")
                        .setActionStatus("-1").toJson());
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Validates the raw text, then sends it. Empty input and input shorter than five characters
     * only show a toast and leave the dialog open; for example "1234" is rejected, while "12345"
     * is sent as the single QQ parameter.
     */
    private void submitQqNumber() {
        EventTracker.track(Event.newWizBuilder("wiz_info_qq",
                Event.EventNames.click("auth"), "QQ 认证 - 确认按钮点击")
                .setActionStatus("-1").toJson());
        String qqNumber = qqInput.getText().toString();
        if (TextUtils.isEmpty(qqNumber)) {
            Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_empty, Toast.LENGTH_SHORT).show();
        } else if (qqNumber.length() < 5) {
            Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_invalidate, Toast.LENGTH_SHORT).show();
        } else {
            // Each response path below hides this loader again, provided the fragment is not
            // detached.
            LoadingManager.getInstance().show(getActivity());
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("QQ", qqNumber);
            ApiClient.getInstance().sendWithErrorCallback(getActivity(),
                    ApiEndpoints.getInstance().saveUserQqUrl,
                    params, new ProcessCallback() {
                        @Override
                        public void onResponse(int statusCode, String responseString) {
                            // A detached fragment has no activity to toast on or hide the loader
                            // for, so late responses are ignored.
                            if (!isDetached()) {
                                LoadingManager.getInstance().hide(getActivity());
                                // Status 0 means saved: report success, notify the host, then
                                // dismiss with state loss allowed because the response may arrive
                                // after the activity saved its state.
                                if (statusCode == 0) {
                                    EventTracker.track(Event.newWizBuilder("wiz_info_qq",
                                            Event.EventNames.click("auth"), "QQ 认证 - 认证接口-成功")
                                            .setActionStatus("0").toJson());
                                    Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_save_success, Toast.LENGTH_LONG).show();
                                    if (listener != null)
                                        listener.onSaved();
                                    dismissAllowingStateLoss();
                                } else {
                                    try {
                                        EventTracker.track(Event.newWizBuilder("wiz_info_qq",
                                                Event.EventNames.click("auth"), "QQ 认证 - 认证接口-失败")
                                                .setActionStatus("1").toJson());
                                        // Any other status is a failure whose text comes from the
                                        // ResultMessage field of the response body; a body that is
                                        // not JSON falls into the catch and shows the generic
                                        // network message.
                                        JSONObject jn = new JSONObject(responseString);
                                        String message = jn.optString("ResultMessage", "网络请求异常，请稍后重试！");
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        EventTracker.track(Event.newWizBuilder("wiz_info_qq",
                                                Event.EventNames.click("auth"), "QQ 认证 - 认证接口-解析异常")
                                                .setActionStatus("1").toJson());
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "网络请求异常，请稍后重试！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void error(VolleyError error) {
                            // Transport errors only hide the loader and track the failure; no
                            // toast is shown and the dialog stays open for another try.
                            if (!isDetached()) {
                                EventTracker.track(Event.newWizBuilder("wiz_info_qq",
                                        Event.EventNames.click("auth"), "QQ 认证 - 认证接口-异常")
                                        .setActionStatus("1").toJson());
                                LoadingManager.getInstance().hide(getActivity());
                            }
                        }
                    });
        }
    }

    /**
     * Implemented by the host activity to learn of a successful save and of each dismissal.
     */
    public interface Callback {
        void onSaved();

        void onDismissed();
    }
}
