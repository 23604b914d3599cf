/*
 * Handles the real-name step: the user enters a Chinese name and an ID number, which are checked
 * against two regular expressions and then posted to the ID-number auth endpoint. Saved session
 * values prefill the fields, but only when they already match the patterns. While the fragment is
 * resumed, a handler ticks a seconds counter, and it also counts input and server errors. Both
 * counts are saved on pause and restored on resume. After a successful submission the host
 * receives code 2, and the time and error counts are sent to a statistics endpoint.
 */
package com.daldetec.loan.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.IntCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.maf.widget.MatchableEditText;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.Event.EventNames;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameFragment extends BaseFragment2 {
  private MatchableEditText nameEdit;
  private MatchableEditText idEdit;
  private Button nextButton;

  private IntCallback listener;

  /**
   * One or more characters from the CJK range U+4E00 to U+9FA5 or the two dot marks, so a name
   * containing Latin letters or spaces fails.
   */
  private static String namePattern = "[\\u4e00-\\u9fa5\\·\\•]+";
  /**
   * Either exactly 15 digits, or 17 digits followed by a digit or x/X; an 18-character value
   * ending in X matches, while 16 digits fail.
   */
  private static String idPattern = "(^\\d{15}$)|(^\\d{17}([0-9]|[xX])$)";

  /**
   * Created lazily in startTiming; saveTimingStats uses it and assumes onResume has already run.
   */
  private Handler handler;// 用户计时
  /**
   * Raised on each failed format check and each rejected submission, and persisted under
   * "errornum".
   */
  private int errorCount = 0;
  private int seconds;

  /**
   * Adds one second per tick and reposts itself every 1000 ms until saveTimingStats removes it.
   */
  Runnable ticker = new Runnable() {
    public void run() {
      seconds++;
      handler.postDelayed(this, 1000);
    }
  };

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Make sure that container activity implement the callback interface
    try {
      listener = (IntCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
    }
  }

  @Override public void onStart() {
    super.onStart();
    EventTracker.track(Event.newWizBuilder("wiz_realname_auth", EventNames.pageView(), "实名认证页面进入").build());
  }

  @Override public void onStop() {
    EventTracker.track(Event.newWizBuilder("wiz_realname_auth", EventNames.pageQuit(), "实名认证页面退出").build());
    super.onStop();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ppd_fragment_personal_info_real_name, container, false);
    nameEdit = (MatchableEditText) view.findViewById(R.id.et_personal_info_real_name_text_name);
    fillSavedName();
    idEdit = (MatchableEditText) view.findViewById(R.id.et_personal_info_real_name_text_identity);
    fillSavedId();
    nextButton = (Button) view.findViewById(R.id.btn_personal_info_real_name_next);
    ThemeUtil.tintViewBackground(nextButton, true);

    bindNextButton();
    return view;
  }

  /**
   * Moves the cursor to the end of the prefilled text; an empty string leaves the selection alone.
   */
  private void setTextAndSelect(EditText et, String s) {
    et.setText(s);
    if (!TextUtils.isEmpty(s)) {
      et.setSelection(s.length());
    }
  }

  private void fillSavedName() {
    String savedName = UserSession.getUrn(getActivity());
    // A saved name that fails the pattern is ignored, leaving the field empty.
    if (savedName != null && savedName.matches(namePattern)) {
      setTextAndSelect(nameEdit, savedName);
    }
  }

  private void fillSavedId() {
    String savedId = UserSession.getUserInfo(getActivity());
    if (savedId != null && savedId.matches(idPattern)) {
      setTextAndSelect(idEdit, savedId);
    }
  }

  private void bindNextButton() {
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Logs the click with result code -1 before validation, so the event fires even when the
        // input is rejected.
        EventTracker.track(
            Event.newWizBuilder("wiz_realname_auth", EventNames.click(new String[]{"next"}), "下一步按钮").resultCode("-1").build());

        String name = nameEdit.getText().toString();
        String id = idEdit.getText().toString();
        if (validateInput(name, id)) {
          submitRealName(name, id);
        }
      }
    });

  }

  /**
   * The name is checked first, so a bad name and a bad ID together raise errorCount once and show
   * only the name message.
   */
  private boolean validateInput(String name, String id) {
    if (!name.matches(namePattern)) {
      errorCount++;
      Toast.makeText(getActivity(), "请输入正确格式的中文姓名", Toast.LENGTH_LONG).show();
      return false;
    }

    if (!id.matches(idPattern)) {
      errorCount++;
      Toast.makeText(getActivity(), "请输入正确格式的身份证号码", Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  /**
   * Posts user id, name and ID number; order 0 in the response means success, and any other value
   * is a server rejection carrying a ResultMessage.
   */
  private void submitRealName(String name, final String id) {
    Map<String, String> params = new HashMap<String, String>();
    String userId = PreferenceUtil.getString(getActivity(), "userid");
    params.put("UserId", userId);
    params.put("RealName", name);
    params.put("IdNumber", id);
    loadingManager.showLoading(getActivity());
    apiClient.sendWithErrorCallback(getActivity(), ApiEndpoints.getInstance().idNumberAuthUrl, params, new ProcessCallback() {
      @Override public void onResponse(int order, String resString) {
        loadingManager.hideLoading(getActivity());
        if (order == 0) {
          EventTracker.track(Event.newWizBuilder("wiz_realname_auth", EventNames.click(new String[]{"next"}), "接口成功")
              .build());
          if (listener != null) {
            // Code 2 goes to the host before the stats upload starts.
            listener.onCode(2);
          }
          uploadStats();
        } else {
          EventTracker.track(Event.newWizBuilder("wiz_realname_auth", EventNames.click(new String[]{"next"}), "接口失败")
              .resultCode("1")
              .build());
          try {
            // Counted before parsing, so a rejection whose body cannot be parsed still counts as
            // an error.
            errorCount++;
            JSONObject resObject = new JSONObject(resString);
            String failMessage = resObject.getString("ResultMessage");
            Toast.makeText(getActivity(), failMessage, Toast.LENGTH_LONG).show();
          } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "网络请求异常，请稍后重试！", Toast.LENGTH_LONG).show();
          }
        }
      }
    }, new ErrorCallback() {
      // A transport error only logs an event; neither the loading indicator nor errorCount is
      // touched here.
      @Override public void error(VolleyError error) {
        EventTracker.track(Event.newWizBuilder("wiz_realname_auth", EventNames.click(new String[]{"next"}), "接口异常")
            .resultCode("1")
            .build());
      }
    });
  }

  @Override public void onResume() {
    super.onResume();
    // Timing runs only between resume and pause, so time spent in the background is not counted.
    startTiming();
  }

  @Override public void onPause() {
    super.onPause();
    saveTimingStats();
  }

  /**
   * 保存当前计时结果
   */
  private void saveTimingStats() {
    // Stops the ticker first, so seconds does not change while it is saved.
    handler.removeCallbacks(ticker);
    // Zero counts are not written, so a stored value from an earlier visit stays in place.
    if (seconds != 0) {
      AppLifecycleTracker.saveValue("writedatatime", seconds);
    }
    if (errorCount != 0) {
      AppLifecycleTracker.saveValue("errornum", errorCount);
    }
  }
  private void startTiming() {
    if (handler == null) {
      handler = new Handler();
    }
    // The first tick comes a second later, so the restore below is done before seconds first
    // changes.
    handler.postDelayed(ticker, 1000);
    seconds = AppLifecycleTracker.getValue("writedatatime", 0);
    // The error count is read through PreferenceUtil under the same "errornum" key that
    // saveTimingStats writes through AppLifecycleTracker.
    errorCount = PreferenceUtil.getInt(SdkContext.getContext(), "errornum", 0);
  }

  private void uploadStats() {
    // Stops the ticker and saves the counts first, so the values sent match the stored ones.
    saveTimingStats();

    Map<String, String> params = new HashMap<>();
    params.put("WriteTime", seconds + "");
    // Both numbers are sent as decimal strings, such as 37 seconds as "37".
    params.put("ErorNum", errorCount + "");
    // Uses the application context and empty callbacks, so the outcome of this upload is never
    // shown or acted on.
    apiClient.sendWithErrorCallback(getActivity().getApplicationContext(), ApiEndpoints.getInstance().saveUserIdNumberWriteTimeUrl, params,
        new ProcessCallback() {
          @Override public void onResponse(int order, String resString) {
          }
        }, new ErrorCallback() {
          @Override public void error(VolleyError error) {

          }
        });
  }
}
