/*
 * Runs the real-name step. The user scans both sides of an ID card in an external scanner
 * activity, the OCR name and number fill the form, and after validation and a confirmation dialog
 * the two saved card images and a JSON of card fields are uploaded. User JSON stored in
 * preferences pre-fills the form and starts worker threads that download earlier card images,
 * which a Handler then shows on the UI thread. A successful upload (rs_code 1000) leads to
 * startLiveness, which refreshes the stored user record and opens the liveness screen. Each of the
 * three server calls signs its URL with a timestamp and a slice of an MD5 digest of the timestamp
 * plus the sign key.
 */
package com.ixtetix.flashloan.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.IdcardValidator;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetCallBack;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.RequestClient;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**实名和身份证页面
 */

public class RealNameAuthActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Disabled in loadSavedInfo and enabled only after a front-side scan fills them from OCR. The
     * user may then edit them before the checks in onClick read them.
     */
    private EditText nameEdit;
    private EditText idcardNoEdit;
    private TextView titleText;
    private ImageView titleBack;

    /**
     * Overlay views made visible together with maskPos and maskNeg once a card image is in place,
     * whether it was downloaded or freshly scanned.
     */
    private ImageView loadingPos;
    private ImageView loadingNeg;
    private TextView scanFrontTip;
    private TextView scanBackTip;
    private TextView textTip;
    private RoundImageView idcardPos;
    private RoundImageView idcardNeg;

    private View maskPos;
    private View maskNeg;

    private Button nextButton;

    /**
     * Image URLs read from the stored user record. They are used only to start the background
     * downloads in loadSavedInfo.
     */
    private String correctSideUrl;
    private String oppositeSideUrl;

    /**
     * Read from the stored user record. A value of 1 lets back navigation finish at once; any
     * other value, 0 by default, asks first through showExitDialog.
     */
    private int cardCheck;	//是否验证身份证 1是0否

    private Context context = this;
    private JSONObject userObject;
    private String userJson;

    /**
     * Written by the download threads and read by handler only after message 1 or 2 arrives, so
     * the views are set once the matching download has returned.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    /**
     * OCR results for each side, set only in onActivityResult. onClick requires both before
     * confirming, and buildIdInfoJson reads card fields from them.
     */
    private IDCard frontCard;
    private IDCard backCard;

    /**
     * Prefix of the confirmation dialog text. It asks the user to check their details, which can't
     * be changed after confirming.
     */
    String confirmTip = "请核实您本人身份信息，确认后不可修改";

    /**
     * Folder on external storage that initViews creates and then empties of plain files each time
     * it runs.
     */
    private String livenessDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "liveness" + File.separator;

    /**
     * Refreshed from NetConstantParams by reportCardStatus and startLiveness before each use.
     */
    private String uid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name;
    }

    @Override
    public void initViews() {
        // The folder is created before clearDirectory runs so the listing finds a directory. Only
        // files directly inside it are deleted.
        File liveFileDir = new File(livenessDir);
        if (!liveFileDir.exists()) {
            liveFileDir.mkdirs();
        }

        clearDirectory(livenessDir);

        nameEdit = (EditText) findViewById(R.id.et_name);
        idcardNoEdit = (EditText) findViewById(R.id.et_idcard_no);

        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("姓名和身份证");
        titleBack = (ImageView) findViewById(R.id.title_back_iv);

        loadingPos = (ImageView) findViewById(R.id.iv_loading_pos);
        loadingNeg = (ImageView) findViewById(R.id.iv_loading_neg);

        scanFrontTip = (TextView) findViewById(R.id.tv_scan_front_tip);
        scanBackTip = (TextView) findViewById(R.id.tv_scan_back_tip);

        textTip = (TextView) findViewById(R.id.tv_text_tip);

        idcardPos = (RoundImageView) findViewById(R.id.iv_idcard_pos);
        idcardNeg = (RoundImageView) findViewById(R.id.iv_idcard_neg);

        maskPos = findViewById(R.id.view_mask_pos);
        maskNeg = findViewById(R.id.view_mask_neg);

        nextButton = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void initListeners() {
        titleBack.setOnClickListener(this);
        idcardPos.setOnClickListener(this);
        idcardNeg.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Uses the views found in initViews, so it needs them to exist first. Pre-fills the form from
     * the user JSON saved under "User". An empty string means nothing is stored, and the method
     * then does nothing more.
     */
    @Override
    public void loadSavedInfo() {
        // Both fields stay read-only until a front scan enables them.
        nameEdit.setEnabled(false);
        idcardNoEdit.setEnabled(false);

        userJson = SPUtil.getString(context , "User" , "" , 2);
        if(!userJson.equals("")){
            try {
                // startLiveness stores the record by passing an org.json JSONObject through Gson,
                // which writes the object's internal map under nameValuePairs, so the actual
                // fields have to be unwrapped here.
                userObject = new JSONObject(userJson).optJSONObject("nameValuePairs");

                // If nameValuePairs is absent, userObject is null and this call throws; the catch
                // below swallows it and leaves the form empty.
                LogUtil.logLong("user" , userObject.toString());

                String name = userObject.optString("username");
                String iden_card = userObject.optString("iden_card");

                nameEdit.setText(name);
                idcardNoEdit.setText(iden_card);

                correctSideUrl = userObject.optString("iden_correct_side");
                if(!TextUtils.isEmpty(correctSideUrl)){
                    // downloadBitmap blocks on the network, which Android forbids on the main
                    // thread, so each side downloads on its own thread. Each thread then posts
                    // message code 1 for the front or 2 for the back so handler can update the
                    // views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            frontBitmap = downloadBitmap(correctSideUrl);
                            handler.sendEmptyMessage(1);
                        }
                    }).start();
                }

                oppositeSideUrl = userObject.optString("iden_opposite_side");
                if(!TextUtils.isEmpty(oppositeSideUrl)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            backBitmap = downloadBitmap(oppositeSideUrl);
                            handler.sendEmptyMessage(2);
                        }
                    }).start();
                }

                //身份证验证判断
                cardCheck = userObject.optInt("card_check");
                // When the card is verified and both values are present, the scan hint is hidden
                // and the card images are set non-clickable. The images shown here are downloads
                // only, so frontCard and backCard stay null.
                if(cardCheck == 1 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(iden_card)){
                    textTip.setVisibility(View.GONE);
                    idcardPos.setClickable(false);
                    idcardNeg.setClickable(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created as an activity field, so it is bound to the main looper, and handleMessage runs on
     * the UI thread even though the download threads send the messages. Code 1 updates the front
     * view and code 2 the back view; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    idcardPos.setImageBitmap(frontBitmap);
                    maskPos.setVisibility(View.VISIBLE);
                    loadingPos.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    idcardNeg.setImageBitmap(backBitmap);
                    maskNeg.setVisibility(View.VISIBLE);
                    loadingNeg.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Blocking GET that decodes the response body into a Bitmap. It returns null when the
     * connection throws an IOException or the bytes can't be decoded, and it must be called off
     * the main thread.
     */
    private Bitmap downloadBitmap(String url){
        Bitmap bitmap = null;
        URL imgUrl = null;
        try {
            imgUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the title back button: finish at once when
        // cardCheck is 1, otherwise ask through showExitDialog. The method returns false for every
        // key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(cardCheck == 1){
                finish();
            }else{
                showExitDialog();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // The title back button, the two card images and the next button share this listener.
        // Tapping an image starts a scan with mode 1 for the front or 2 for the back.
        switch (view.getId()){
            case R.id.title_back_iv:
                if(cardCheck == 1){
                    finish();
                }else{
                    showExitDialog();
                }
                break;
            case R.id.iv_idcard_pos:
                startScan(1);
                break;
            case R.id.iv_idcard_neg:
                startScan(2);
                break;
            case R.id.btn_next:
                // Both sides must have been scanned in this session, because only onActivityResult
                // sets these fields; images downloaded in loadSavedInfo don't count.
                if(frontCard == null){
                    showToast("请扫描身份证正面");
                    return;
                }

                if(backCard == null){
                    showToast("请扫描身份证反面");
                    return;
                }

                String name = nameEdit.getText().toString();
                String idcard = idcardNoEdit.getText().toString();

                // The 2 to 20 length limit counts the raw text, dots included. The symbol and CJK
                // checks run on the name with '。' and '.' removed. Example: '张.三' has 3 chars,
                // strips to '张三', contains no listed symbol, and both chars are CJK ideographs, so
                // it passes. 'Tom' fails isAllChinese.
                if(name.length() < 2 || name.length() > 20 || hasSpecialChars(name.replace("。","").replace(".","")) || !isAllChinese(name.replace("。","").replace(".",""))){
                    showToast("请填写正确的姓名");
                    return;
                }

                IdcardValidator iv = new IdcardValidator();

                // Checks the ID number text as it stands in the field, which may differ from the
                // OCR value if the user edited it.
                if(!iv.isValid(idcard)){
                    showToast("请填写正确的身份证号");
                    return;
                }

                // The upload starts only from the confirmation dialog, so an offline device stops
                // here with a toast.
                if (!NetWorkUtils.isNetworkAvailable()) {
                    showToast(getResources().getString(R.string.check_network));
                } else {
                    showConfirmDialog();
                }

                break;
            default:
                break;
        }
    }

    //校验过程中使用到的正则表达式
    public boolean hasSpecialChars(String str) {

        // The leading and trailing .* make matches() true when any single listed ASCII or
        // full-width symbol appears anywhere. For example, '张三!' matches on '!'.
        return Pattern.compile(".*[`~!@#$%^&*()+=|{}':;,\\[\\]<>/?！￥……（）—【】‘；：”“’，、？\\\\" + "]+.*").matcher(str).matches();

    }

    /**
     * Returns false at the first char outside the blocks accepted by isChineseChar. An empty
     * string returns true, so callers need their own length check, which onClick's 2-char minimum
     * provides.
     */
    public boolean isAllChinese(String strName) {
        char[] ch = strName.toCharArray();
        for (int i = 0; i < strName.length(); i++) {
            char c = ch[i];
            if (!isChineseChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts the CJK ideograph blocks plus the general, CJK and half/full-width punctuation
     * blocks, so full-width marks such as '，' count here. In onClick, hasSpecialChars is the check
     * that rejects them.
     */
    public boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private void showExitDialog() {
        // The negative button only closes the dialog. The positive button finishes the activity,
        // so any scan results are dropped.
        new AlertDialog.Builder(context)
                .setMessage(getResources().getString(R.string.idcard_back_tip))
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showConfirmDialog() {
        // Shows the entered name with '。' and '.' turned into '·', the same form buildIdInfoJson
        // sends; for example, '阿.布' appears as '阿·布'. Only the positive button goes on to the
        // upload.
        new AlertDialog.Builder(context)
                .setMessage(confirmTip + "\n姓名：" + nameEdit.getText().toString().replace("。","·").replace(".","·") + "\n身份证号：" + idcardNoEdit.getText().toString())
                .setNegativeButton("修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("我已确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These names and the files directory match what saveBitmap wrote in
                        // onActivityResult, so the upload sends the latest scanned image of each
                        // side.
                        File idPicFront = new File(getFilesDir(), "idFront.jpg");
                        File idPicBack = new File(getFilesDir(), "idBack.jpg");
                        // buildIdInfoJson dereferences frontCard and backCard. The onClick checks
                        // that run before this dialog can appear ensure both are set.
                        JSONObject idInfo = buildIdInfoJson();
                        uploadIdCards(idPicFront, idPicBack, idInfo);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Combines the typed name and ID number with fields only the OCR supplies: sex, nation, date
     * and address from the front, and issuing authority and validity from the back. A
     * JSONException stops filling at that key, and the keys added so far are returned.
     */
    private JSONObject buildIdInfoJson() {
        JSONObject idInfo = new JSONObject();
        try {
            idInfo.put("name", nameEdit.getText().toString().replace("。","·").replace(".","·"));
            idInfo.put("sex", frontCard.getStrSex());
            idInfo.put("nation", frontCard.getStrNation());
            idInfo.put("id", idcardNoEdit.getText().toString());
            idInfo.put("date", frontCard.getStrDate());
            idInfo.put("address", frontCard.getStrAddress());

            idInfo.put("authority", backCard.getStrAuthority());
            idInfo.put("validity", backCard.getStrValidity());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return idInfo;
    }

    /**
     * 开始扫描
     */
    private void startScan(int SCAN_MODE) {
        try {
            // Mode 1 requests front recognition with face extraction, and mode 2 requests back
            // recognition. Any other mode sets neither. Both ask for portrait orientation and for
            // the rectified image, whose bytes onActivityResult decodes. Request code 100 is the
            // only one this activity uses.
            Intent intent = new Intent(this, IDCardActivity.class);
            if (SCAN_MODE == 1) {
                intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
                intent.putExtra("com.sensetime.idcard.face", true);
                intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面放入扫描框内");

            } else if (SCAN_MODE == 2) {
                intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
                intent.putExtra("com.sensetime.card.scanTips", "请将身份证反面放入扫描框内");
            }
            intent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            intent.putExtra("com.sensetime.card.rectifiedImage", true);
            intent.putExtra("com.sensetime.card.scanRectOffset", 0);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Activity Result
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IDCard result;
        byte[] frontData = null;
        byte[] backData = null;
        // Branches on the scanner's result code: 0 cancelled, 1 success, 2 camera unavailable or
        // denied, 3 SDK initialisation failure, 4 API account check failure, and anything else
        // unknown, as the toasts say. requestCode is never read.
        switch (resultCode) {
            case 0:
                // Cancel
                showToast("扫描被取消");
                break;
            case 1:
                // Succeed
                result = data.getParcelableExtra("com.sensetime.card.scanResult");
                // Each result carries one side, so at most one of frontData and backData is set
                // per call. The matching card field is overwritten, so rescanning a side replaces
                // the earlier result.
                if (result.getSide() == IDCard.Side.FRONT) {
                    frontData = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
                    frontCard = result;
                } else if (result.getSide() == IDCard.Side.BACK) {
                    backData = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
                    backCard = result;
                }

                if (frontData != null || backData != null) {
                    if (frontData != null) {
			    	/*显示正面信息*/
                        reportCardStatus(1, 1);
                        // After reporting type 1 and status 1, the rectified front image is
                        // decoded, shown, and saved as idFront.jpg in the files directory for the
                        // upload. The OCR name and number then go into the fields, which become
                        // editable.
                        Bitmap cardFront = BitmapFactory.decodeByteArray(frontData, 0, frontData.length);
                        idcardPos.setImageBitmap(cardFront);
                        maskPos.setVisibility(View.VISIBLE);
                        loadingPos.setVisibility(View.VISIBLE);
                        nameEdit.setText(result.getStrName());
                        saveBitmap(cardFront, getFilesDir().getAbsolutePath(), "idFront.jpg");

                        idcardNoEdit.setText(result.getStrID());
                        scanFrontTip.setVisibility(View.INVISIBLE);
                        nameEdit.setEnabled(true);
                        idcardNoEdit.setEnabled(true);
                    }

                    if (backData != null) {
			    	/*显示反面信息*/
                        reportCardStatus(1, 1);
                        // The back side sends the same report. Its image is saved as idBack.jpg
                        // and only the view changes, since no form value comes from the back.
                        Bitmap cardBack = BitmapFactory.decodeByteArray(backData, 0, backData.length);
                        saveBitmap(cardBack, getFilesDir().getAbsolutePath(), "idBack.jpg");
                        idcardNeg.setImageBitmap(cardBack);
                        maskNeg.setVisibility(View.VISIBLE);
                        loadingNeg.setVisibility(View.VISIBLE);
                        scanBackTip.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 2:
                showToast("摄像头不可用，或用户拒绝授权使用");
                break;
            case 3:
                showToast("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                break;
            case 4:
                showToast("API账户验证错误：请检查网络以及您的API ID和API Secret信息");
                break;
            default:
                showToast("未知结果");
                break;
        }
    }

    /**
     * 保存Bitmap 位图
     *
     * @param bitmap   Bitmap 位图
     * @param filePath 文件目录
     * @param fileName 文件名
     */
    private void saveBitmap(Bitmap bitmap, String filePath, String fileName) {
        // Any earlier file with that name is deleted first, then the bitmap is written with PNG
        // compression, which ignores the quality value of 90. Failures are only printed, and a
        // missing file later makes uploadIdCards throw FileNotFoundException when adding it.
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File myCaptureFile = new File(filePath, fileName);

        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(myCaptureFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the plain files directly inside the folder and leaves subfolders and their contents
     * in place. A missing path or a non-directory does nothing.
     */
    private void clearDirectory(String filePath) {
        File directory = new File(filePath);
        if (directory != null && directory.exists() && directory.isDirectory()) {
            if(directory.listFiles() != null){
                for (File item : directory.listFiles()) {
                    if(item.isFile()){
                        item.delete();
                    }
                }
            }
        }
    }

    private void uploadIdCards(File idPicFront, File idPicBack, JSONObject idInfo){
        // The loading dialog stays up until the success or failure callback dismisses it.
        LoadingDialog.showWithMessage(this,"图片上传...",false);

        // Signing shared with the other two calls: the seconds since the epoch plus the sign key
        // are MD5-hashed, and characters 8 to 23 of the digest string, 16 in all, become the auth
        // name. It is sent with the timestamp, device id and uid as query parameters. If hashing
        // throws, authName stays empty.
        long timeStamp = System.currentTimeMillis()/1000;
        String mKey = NetConstantParams.getSignKey(this);
        String raw = timeStamp + mKey;
        String did = NetConstantParams.getDeviceIdOrDefault(this);
        String authName = "";
        try {
            authName = MD5Util.getMD5(raw).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = NetConstantParams.checkCardedUrl + authName + "&auth_tms=" + timeStamp + "&auth_did=" +
                did + "&auth_uid=" + NetConstantParams.getUid(this);

        RequestParams params = null;
        try {
            // The multipart body holds both image files, the card JSON and the uid. If an image
            // file doesn't exist, put throws FileNotFoundException and the post is never sent.
            params = new RequestParams();
            params.put("id_front", idPicFront);
            params.put("id_back", idPicBack);
            params.put("id_info", idInfo);
            params.put("uid", NetConstantParams.getUid(this));

            RequestClient.post(url, params, new NetCallBack() {
                @Override
                public void onMySuccess(String data) {
                    LoadingDialog.dismiss();
                    System.out.println("response:" + data);
                    try {
                        JSONObject response = new JSONObject(data);
                        int rs_code = response.optInt("rs_code");
                        String rs_msg = response.optString("rs_msg");

                        // 1000 is the success code here and in startLiveness. Any other code shows
                        // the server's rs_msg.
                        if(rs_code == 1000){
                            startLiveness();
                        } else {
                            showToast(rs_msg);
                        }
                    } catch (JSONException e) {
                        // A response body that isn't JSON gives a generic toast asking the user to
                        // try again later.
                        Toast.makeText(RealNameAuthActivity.this, "上传失败请稍后再试", Toast.LENGTH_SHORT).show();

                    }
                }
                @Override
                public void onMyFailure(Throwable error) {
                    // A network failure only dismisses the dialog; no message is shown.
                    LoadingDialog.dismiss();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a scan step without waiting on it. It posts uid, type (from ocrStatus) and status
     * (from ocrStep) through Volley, with the params encrypted under the sign key. The returned
     * rs_code is parsed and dropped, so the outcome never changes the screen.
     */
    private void reportCardStatus(int ocrStatus, int ocrStep) {
        long timeStamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getSignKey(context);
        String raw = timeStamp + key;
        String did = NetConstantParams.getDeviceIdOrDefault(context);
        String authName = "";
        uid = NetConstantParams.getUid(context);
        try {
            authName = MD5Util.getMD5(raw).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = NetConstantParams.stSetIncUrl + authName + "&auth_tms=" + timeStamp + "&auth_did=" + did + "&auth_uid=" + uid;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", "" + uid);
        paramsMap.put("type", "" + ocrStatus);
        paramsMap.put("status", "" + ocrStep);
        PostRequest request = new PostRequest<>(url, String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Only a failed request touches the UI, by dismissing the loading dialog
                        // if one is showing.
                        LoadingDialog.dismiss();
                    }

                    public void parseResponse(String response) {
                        try {
                            new JSONObject(response).optInt("rs_code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setParseJson(false);
        request.addEncryptedData(key, paramsMap);
        VolleyManager.addRequest(request, null);
    }


    /**
     * Fetches the user record after a successful upload. On rs_code 1000, the details field is
     * decrypted with the sign key and stored in preferences as User, then the liveness note screen
     * opens and this activity finishes. Other codes, and any parse or decrypt error, only dismiss
     * the loading dialog.
     */
    private void startLiveness() {
        long timeStamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getSignKey(context);
        String raw = timeStamp + key;
        String did = NetConstantParams.getDeviceIdOrDefault(context);

        String authName = "";
        uid = NetConstantParams.getUid(context);
        try {
            authName = MD5Util.getMD5(raw).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = NetConstantParams.userInfoUrl + authName + "&auth_tms=" + timeStamp + "&auth_did=" +
                did + "&auth_uid=" + uid;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", "" + uid);
        PostRequest request = new PostRequest<>(url, String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LoadingDialog.dismiss();
                    }

                    public void parseResponse(String response) {
                        LoadingDialog.dismiss();

                        try {
                            JSONObject jobj = new JSONObject(response);
                            final int statusCode = jobj.optInt("rs_code");
                            if (statusCode == 1000) {
                                String details = jobj.optString("details");
                                String strJson = AESUtil.getInstance().decrypt(key,details);

                                JSONObject user = new JSONObject(strJson);
                                Gson gson = new Gson();
                                // Passing the JSONObject through Gson wraps its entries under
                                // nameValuePairs, which is why loadSavedInfo unwraps that key when
                                // reading the record.
                                String userStr = gson.toJson(user);
                                SPUtil.putString(context, "User", userStr, 2);

                                Intent intent = new Intent(context, LivenessNoteActivity.class);
                                startActivity(intent);
                                // Finishing here means returning from the liveness flow doesn't
                                // land back on this form.
                                RealNameAuthActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setParseJson(false);
        request.addEncryptedData(key, paramsMap);
        VolleyManager.addRequest(request, null);
    }

}
