/*
 * Drives the ID-card portrait step: it shows capture slots for the card front and a hand-held
 * photo, and enables the next button only when both status labels read 完成. An IdCardAuthHelper
 * built in onViewCreated does the capture, camera results, state saving and submission. It reports
 * back through onPhotosReady, which rewrites the status labels; text watchers on those labels then
 * recompute the button state. When the session holds two upload URLs, the fragment first tries to
 * authenticate from them behind a progress dialog. On success, and whenever onAuthPassed is
 * reached, it signals code 3 to the host activity.
 */
package com.daldetec.loan.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.dialog.DialogHelper2;
import com.daldetec.loan.callback.IntCallback;
import com.daldetec.loan.callback.SimpleTextWatcher;
import com.daldetec.loan.common.upload.IdCardAuthHelper;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.loan.log.Logger;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.Event.EventNames;
import com.daldetec.module.analytics.EventTracker;

public class IdCardPortraitFragment extends BaseFragment2 implements IdCardAuthHelper.PhotoListener {
  /**
   * Host activity cast in onAttach; onAuthPassed sends it code 3.
   */
  private IntCallback listener;

  private LinearLayout frontLayout, handLayout;
  private TextView frontStatus, handStatus;
  private Button nextButton;

  /**
   * Created in onViewCreated, then used by onSaveInstanceState, onActivityResult and
   * onDestroyView, so those run only after the view exists.
   */
  private IdCardAuthHelper uploader;
  private DialogHelper2 dialogHelper;

  /**
   * Stays null when startUpload returns early, yet onDestroyView passes it to dismiss either way.
   */
  private Dialog loadingDialog;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement IntCallback fails here at attach time, and the activity's
      // toString goes into the message.
      listener = (IntCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Paired with the page-quit event in onStop, so each visible period logs one enter and one
    // exit.
    EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", EventNames.pageView(), "肖像认证页面进入").build());
  }

  @Override public void onStop() {
    EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", EventNames.pageQuit(), "肖像认证页面退出").build());
    super.onStop();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ppd_fragment_personal_info_portrait, container, false);

    frontLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_portrait_upload_identity_card_front);
    handLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_portrait_upload_identity_card_hand);
    frontStatus = (TextView) view.findViewById(R.id.tv_personal_info_portrait_upload_identity_card_front_status);
    handStatus = (TextView) view.findViewById(R.id.tv_personal_info_portrait_upload_identity_card_hand_status);
    nextButton = (Button) view.findViewById(R.id.btn_personal_info_portrait_next);
    ThemeUtil.tintViewBackground(nextButton, true);
    ThemeUtil.applyTint(view.getContext(), ((ImageView) view.findViewById(R.id.ind_1)).getDrawable(), false);
    ThemeUtil.applyTint(view.getContext(), ((ImageView) view.findViewById(R.id.ind_2)).getDrawable(), false);
    return view;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Lets the helper persist its photo state; the same Bundle comes back through onViewCreated.
    uploader.saveState(outState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The saved Bundle is handed over so the helper can restore photos taken before a recreation.
    uploader = new IdCardAuthHelper(getActivity(), this, this, savedInstanceState);
    setupListeners();

    hideKeyboard(view.getContext(), view);

    dialogHelper = new DialogHelper2(400L);

    // Runs on each view creation, but startUpload clears the stored URLs as it reads them, so
    // later runs return early unless new URLs were saved.
    startUpload();
  }

  /**
   * Consumes a one-shot pair of URLs from the session and, when the pair is valid, authenticates
   * with them while a progress dialog blocks the page.
   */
  private void startUpload() {
    String[] uploadUrls = UserSession.getUploadUrls(getActivity());
    // Cleared before validation, so even a malformed pair is discarded and never retried.
    UserSession.clearUploadUrls(SdkContext.getContext());
    // Needs exactly two non-empty entries: {"a","b"} proceeds, while {"a",""} or a three-element
    // array returns without a dialog.
    if (uploadUrls == null || uploadUrls.length != 2 || TextUtils.isEmpty(uploadUrls[0]) || TextUtils.isEmpty(uploadUrls[1])) {
      return;
    }

    Logger.logDebug(uploadUrls[0] + " > " + uploadUrls[1]);
    // Back on the progress dialog finishes the whole host activity rather than just closing the
    // dialog; returning true consumes the key.
    loadingDialog = dialogHelper.createProgressDialog(getActivity(), R.array.ppd_array_third_url_upload_dialog_content, new DialogInterface.OnKeyListener() {
      @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
          getActivity().finish();
          return true;
        }
        return false;
      }
    });

    loadingDialog.show();

    uploader.authenticate(uploadUrls[0], uploadUrls[1], new IdCardAuthHelper.AuthCallback() {
      @Override public void onAuthSuccess() {
        // Shows the success text for 1500, then closes the dialog and moves on through
        // onAuthPassed.
        dialogHelper.showResult(R.string.ppd_third_url_upload_dialog_success, 1500, new Runnable() {
          @Override public void run() {
            dialogHelper.dismiss(loadingDialog);
            onAuthPassed();
          }
        });
      }

      @Override public void onAuthFailure() {
        // On failure the dialog closes after the result text and the user stays here to capture
        // photos manually.
        dialogHelper.showResult(R.string.ppd_third_url_upload_dialog_fail, 1500, new Runnable() {
          @Override public void run() {
            dialogHelper.dismiss(loadingDialog);
          }
        });
      }
    });
  }

  private static void hideKeyboard(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The helper consumes the request codes it recognises; any other result goes to the
    // superclass.
    if (!uploader.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void setupListeners() {
    bindFrontListeners();
    bindHandListeners();
    bindNextListener();
  }

  private void bindFrontListeners() {
    frontLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        uploader.captureFront();
      }
    });

    // The status label is enabled only while it reads 完成, and each change also re-evaluates the
    // next button.
    frontStatus.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        if ("完成".equals(s.toString())) {
          frontStatus.setEnabled(true);
        } else {
          frontStatus.setEnabled(false);
        }
        refreshNextEnabled();
      }
    });
  }

  private void bindHandListeners() {
    handLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        uploader.captureHandHeld();
      }
    });

    handStatus.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        if ("完成".equals(s.toString())) {
          handStatus.setEnabled(true);
        } else {
          handStatus.setEnabled(false);
        }
        refreshNextEnabled();
      }
    });
  }

  private void bindNextListener() {
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        uploader.submit();
      }
    });
  }

  /**
   * The next button needs both labels to read 完成; a single missing photo keeps it disabled.
   */
  private void refreshNextEnabled() {
    if ("完成".equals(frontStatus.getText().toString()) && "完成".equals(handStatus.getText().toString())) {
      nextButton.setEnabled(true);
    } else {
      nextButton.setEnabled(false);
    }
  }

  /**
   * The reverse-side path is not used; only the front and hand-held paths drive the two labels.
   */
  @Override public void onPhotosReady(String frontPath, String reversePath, String handPath) {
    if (!TextUtils.isEmpty(frontPath)) {
      // Skips setText when the label already reads 完成, so the watcher does not fire again for an
      // unchanged state.
      if (!"完成".equals(frontStatus.getText())) {
        frontStatus.setText("完成");
      }
    } else {
      // An empty path resets the label to the upload prompt, and the watcher then disables the
      // label and the next button.
      frontStatus.setText(R.string.ppd_string_personal_info_portrait_text_please_upload);
    }

    if (!TextUtils.isEmpty(handPath)) {
      if (!"完成".equals(handStatus.getText())) {
        handStatus.setText("完成");
      }
    } else {
      handStatus.setText(R.string.ppd_string_personal_info_portrait_text_please_upload);
    }
  }

  /**
   * Reached from the URL-upload success path and as the helper's listener method; it hides the
   * inherited loading indicator before signalling code 3.
   */
  @Override public void onAuthPassed() {
    loadingManager.hideLoading(getActivity());
    if (listener != null) {
      listener.onCode(3);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The helper is released before the progress dialog is dismissed, since the view it served is
    // gone.
    uploader.release();
    dialogHelper.dismiss(loadingDialog);
  }
}
