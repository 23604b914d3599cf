/*
 * Shows one loan order and the actions open to it. onResume posts an encrypted request for the
 * order and decrypts the reply into currentOrder. showStatus, then showDetailList or
 * showStagesList, then showButtons render it. onClick reads the same fields again (is_monitor,
 * is_h5, r_status, need_bindcard and others), so a change to what a button shows must be matched
 * by what its tap does. Each request shows LoadingDialog, turns off caching, encrypts its params
 * with the AES key and queues through VolleyManager. Its callback closes the dialog and then opens
 * a page, shows a message or reloads the order.
 */
package com.ixtetix.flashloan.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.adapter.OrderDetailAdapter;
import com.ixtetix.flashloan.main.adapter.OrderDetailStagesAdapter;
import com.ixtetix.flashloan.main.adapter.RecommendXDAdapter;
import com.ixtetix.flashloan.main.bean.OrderDetail;
import com.ixtetix.flashloan.main.bean.PartnerCondition;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.ListViewForScrollView;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailsAPIActivity extends BaseActivity implements View.OnClickListener, OrderDetailStagesAdapter.Callback {

    /**
     * context is the activity itself; it serves as the Context for dialogs, requests and intents,
     * including inside anonymous listeners where "this" would mean the listener.
     */
    Context context = this;
    /**
     * Created during construction on the main thread, so posted runnables run on the main thread;
     * showStagesList uses it to run its scroll after the adapter swap has returned.
     */
    private Handler handler = new Handler();

	ScrollView scrollView;//订单详情
	
	/**
	 * The same list gets a new adapter on every render, holding either the four summary rows or
	 * one row per installment.
	 */
	ListViewForScrollView listView;//订单详情
	ListViewForScrollView recommendListView;//为你推荐
	
	ImageView statusIcon;//图标
	
	TextView statusTitle;//审核状态
	TextView statusTip;//审核状态描述
	TextView loanMoneyText;//借款金额
	TextView loanTermText;//借款期限
	TextView totalMoneyText;//还款总额
	TextView unitText;//期限单位
	
	RelativeLayout infoLayout,topLayout;//借款信息跟状态
	LinearLayout statusLayout,statusStepLayout;//订单状态
	
	LinearLayout recommendLayout;//推荐
	
	/**
	 * Text and visibility of btnOne and btnTwo are set again on each render in showButtons;
	 * onClick decides what a tap does from currentOrder, not from the button text.
	 */
	Button btnOne,btnTwo;//底部按钮
	Button btnContract;//合同
	
	TextView dot1,dot2,dot3,dot4,dot5;//进度点
	TextView line1,line2,line3,line4;//线
	TextView stepBg1,stepBg2,stepBg3,stepBg4,stepBg5;//bg
    TextView stepStatus1,stepStatus2,stepStatus3,stepStatus4,stepStatus5;//状态

	private ImageView backIv, callIv;
	private TextView titleTv;
	/**
	 * topHeight and statusHeight are read after the first layout (posted in initData) and, with
	 * stageItemHeight, give stageScrollY, the offset of the current installment.
	 */
	int topHeight,statusHeight,stageItemHeight,stageScrollY;

    /**
     * Null until the first reply with rs_code 1000; it is replaced on every reload, and all click
     * handling reads it.
     */
    private OrderDetail currentOrder;//订单详情
    private String productName;// 借款产品名称
    private int orderId;
    /**
     * xdId and productName come from the order's bank object and are joined as "id_name" in each
     * analytics event.
     */
    private int xdId;
    /**
     * Taken from the launching intent, -1 when absent; values 1 and 2 change what back navigation
     * does.
     */
    private int source;
    /**
     * Set once the automatic scroll to the current installment has run, so later reloads from
     * onResume leave the user's scroll position alone.
     */
    private boolean scrolled;


    /**
     * One map per analytics event; each tap puts the same key again, so a map keeps a single entry
     * that is overwritten rather than growing.
     */
    HashMap<String,String> backParams=new HashMap<>();
    HashMap<String,String> productDetailParams=new HashMap<>();
    HashMap<String,String> tryParams=new HashMap<>();
    HashMap<String,String> completeDataParams=new HashMap<>();
    HashMap<String,String> repayNowParams=new HashMap<>();
    HashMap<String,String> selfQueryParams=new HashMap<>();
    HashMap<String,String> repaidParams=new HashMap<>();
    HashMap<String,String> repayConfirmParams=new HashMap<>();
    HashMap<String,String> spareParams=new HashMap<>();
    HashMap<String,String> reserveParams=new HashMap<>();
    HashMap<String,String> otherParams=new HashMap<>();
    HashMap<String,String> phoneCallParams=new HashMap<>();

    @Override
    public void initParams() {
        super.initParams();
        // Defaults to 0 when the extra is missing; it is sent as "id" in every request this screen
        // makes.
        orderId=getIntent().getIntExtra("order_id", 0);
        source = getIntent().getIntExtra("source", -1);
    }

    @Override
	protected int getLayoutId() {
		return R.layout.activity_order_details_api;
	}

	@Override
	public void initView() {
		scrollView=(ScrollView)this.findViewById(R.id.scrollview);
		// Loaded from assets and applied only to the three large numeric fields of the amounts
		// panel.
		Typeface mFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/DINCond-Bold.otf");

		backIv = (ImageView) findViewById(R.id.title_back_iv);
        callIv = (ImageView) findViewById(R.id.title_right_iv);
        statusIcon= (ImageView) findViewById(R.id.iv_icon);
        titleTv = (TextView) findViewById(R.id.title_tv);
        statusTitle= (TextView) findViewById(R.id.tv_status);
        statusTip= (TextView) findViewById(R.id.tv_status_tip);
        loanMoneyText= (TextView) findViewById(R.id.tv_loan_money);
        loanTermText= (TextView) findViewById(R.id.tv_loan_term);
        totalMoneyText= (TextView) findViewById(R.id.tv_money);
        unitText= (TextView) findViewById(R.id.tv_unit);
        loanMoneyText.setTypeface(mFont);
        loanTermText.setTypeface(mFont);
        totalMoneyText.setTypeface(mFont);

        //布局
        topLayout= (RelativeLayout) findViewById(R.id.rl_top);
        infoLayout= (RelativeLayout) findViewById(R.id.rl_info);
        statusLayout= (LinearLayout) findViewById(R.id.rl_status);
        statusStepLayout= (LinearLayout) findViewById(R.id.rl_status_step);
	
		listView=(ListViewForScrollView)findViewById(R.id.listview);
		recommendListView=(ListViewForScrollView)findViewById(R.id.lv_recommend);
		recommendLayout=(LinearLayout)findViewById(R.id.ll_recommend);
		
		//点
		dot1=(TextView)findViewById(R.id.tvdot1);
		dot2=(TextView)findViewById(R.id.tvdot2);
		dot3=(TextView)findViewById(R.id.tvdot3);
		dot4=(TextView)findViewById(R.id.tvdot4);
		dot5=(TextView)findViewById(R.id.tvdot5);
		
		//线
		line1=(TextView)findViewById(R.id.tvline1);
		line2=(TextView)findViewById(R.id.tvline2);
		line3=(TextView)findViewById(R.id.tvline3);
		line4=(TextView)findViewById(R.id.tvline4);
		
		//bg
		stepBg1=(TextView)findViewById(R.id.tvbg1);
		stepBg2=(TextView)findViewById(R.id.tvbg2);
		stepBg3=(TextView)findViewById(R.id.tvbg3);
		stepBg4=(TextView)findViewById(R.id.tvbg4);
		stepBg5=(TextView)findViewById(R.id.tvbg5);
		
		//状态
		stepStatus1=(TextView)findViewById(R.id.tvstatus1);
		stepStatus2=(TextView)findViewById(R.id.tvstatus2);
		stepStatus3=(TextView)findViewById(R.id.tvstatus3);
		stepStatus4=(TextView)findViewById(R.id.tvstatus4);
		stepStatus5=(TextView)findViewById(R.id.tvstatus5);
		
		btnOne=(Button)findViewById(R.id.btn_one);
        btnTwo=(Button)findViewById(R.id.btn_two);
        btnContract=(Button)this.findViewById(R.id.btn_contract);

	}

	@Override
	public void initListener() {
        callIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
		btnContract.setOnClickListener(this);
	}

	@Override
	public void initData() {
        // Stores this instance on the application singleton; a newer instance of this screen
        // overwrites the field.
        MyApplication.getInstance().orderDetailsApiActivity = this;
		titleTv.setText("借款详情");
        // 获取控件的高度
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                topHeight = topLayout.getHeight();
                statusHeight = statusLayout.getHeight();
            }
        });

    }
	
	 /**
	  * Returns a text size, which setTextSize treats as sp. It is 40 × height / longer edge,
	  * truncated, then divided by 1.2 and rounded. Portrait 1080×1920: 40×1920/1920 = 40, 40/1.2 =
	  * 33.3, giving 33. Landscape 1920×1080: 40×1080/1920 = 22.5, truncated to 22, 22/1.2 = 18.3,
	  * giving 18.
	  */
	 private int calcTextSize(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // maxEdge is the longer side, so the ratio is 1 in portrait and below 1 in landscape.
        int maxEdge = screenWidth<=screenHeight?screenHeight:screenWidth;
        int px = (int)(screenHeight*40.0F/maxEdge);
        return (int)Math.round(px/1.2);
	 }

	@Override
	protected void onResume() {
		// Reloads on every return to the foreground. After binding a card, repaying or changing
		// status on another screen, the status, list and buttons are redrawn from fresh data.
		super.onResume();
        requestOrderDetail();
	}

    /**
     * 请求订单详情
     */
    private void requestOrderDetail() {
        // Posts uid and order id. With rs_code 1000, details is decrypted, parsed by Gson into
        // currentOrder and rendered. Any other code shows rs_msg. A network error only closes the
        // loading dialog and leaves the previous render on screen.
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUid(context));
        map.put("id", orderId + "");

        PostRequest<String> postRequest = new PostRequest<String>(NetConstantParams.orderDetailUrl + NetConstantParams.getUrlSuffix(context), String.class, new OnVolleyResponseListener() {

            @Override
            public void onSuccess(Object obj) {
                handleResponse((String) obj);
            }

            @Override
            public void onError(VolleyError volleyError) {

                LoadingDialog.dismiss();
            }

            protected void handleResponse(String reponesStr) {
                // Dismissed first so the dialog closes even when parsing or rendering throws
                // below.
                LoadingDialog.dismiss();
                // Any exception in decryption, parsing or rendering, for example a missing bank
                // object that Gson leaves null, is caught and printed. Rendering stops where it
                // was thrown, so later steps such as showButtons are skipped for that reply.
                try {
                    JSONObject mResult = new JSONObject(reponesStr);
                    int code = mResult.optInt("rs_code");
                    String msg = mResult.optString("rs_msg");
                    String details = mResult.optString("details");

                    if (code == 1000) {
                        String jsonStr = AESUtil.getInstance().decrypt(NetConstantParams.getAesKey(context), details);//解密
                        System.out.println("OrderDetailsAPIActivity:" + jsonStr);

                        Gson gson = new Gson();
                        currentOrder = gson.fromJson(jsonStr, OrderDetail.class);
                        // Read before rendering because the analytics calls in onClick and the
                        // platform page title depend on them.
                        productName = currentOrder.getBank().getName();
                        xdId = currentOrder.getBank().getId();

                        showStatus(currentOrder);//状态

                        // Only state 6 with has_stages 1 gets the per-installment list with repay
                        // controls. Every other order, including state 6 without stages, gets the
                        // four-row summary.
                        if (currentOrder.getR_status() == 6) {
                            if (currentOrder.getHas_stages() == 1) {
                            	showStagesList(currentOrder);//订单详情，分期
 
                            }else {
                            	showDetailList(currentOrder);//订单详情
                            }
                        	
                        }else {
                        	showDetailList(currentOrder);//订单详情
						}
                        showButtons(currentOrder);//底部按钮
                    } else {
                                        showMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shown before queuing; both callbacks dismiss it, so it closes on success, on a server
        // error code and on a network failure.
        LoadingDialog.show(context, false);
        // Caching is off so each resume fetches the current order state instead of a stored reply.
        postRequest.setShouldCache(false);
        // Params are encrypted with the same key later used to decrypt the reply's details field.
        postRequest.setEncryptedParams(NetConstantParams.getAesKey(context), map);
        VolleyManager.addRequest(postRequest, null);

    }

	
	/**
	 * status状态
	 */
	private void showStatus(OrderDetail orderDetail){

        // Starts from the neutral layout: amounts panel hidden, title, tip and icon shown, and all
        // five progress steps cleared. Only the branch for the current state then lights anything.
        infoLayout.setVisibility(View.GONE);
        statusTitle.setVisibility(View.VISIBLE);
        statusTip.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        resetStatusViews();
        /**监控单*/
        if (orderDetail.getIs_monitor()== 1) {
            if (orderDetail.getIs_h5()==2) {
                /**审核中*/
                if (orderDetail.getR_status()== 1) {
                    statusTitle.setText("审核中");
                    statusTip.setText("系统正在审核，请稍后查看");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_in_img);

                    dot1.setEnabled(true);

                    line1.setBackgroundColor(Color.parseColor("#01d79f"));

                    stepBg1.setVisibility(View.VISIBLE);

                    stepStatus1.setTextColor(Color.parseColor("#ffffff"));

                /**审核通过*/
                }else if (orderDetail.getR_status()== 2) {
                    statusTitle.setText("审核通过");
                    statusTip.setText("请确定借款金额，确定后立即放款");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_adopt_img);

                    dot1.setEnabled(true);
                    dot2.setEnabled(true);

                    line1.setBackgroundColor(Color.parseColor("#01d79f"));
                    line2.setBackgroundColor(Color.parseColor("#01d79f"));

                    stepBg1.setVisibility(View.INVISIBLE);
                    stepBg2.setVisibility(View.VISIBLE);

                    stepStatus1.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus2.setTextColor(Color.parseColor("#ffffff"));

                /**放款中*/
                }else if (orderDetail.getR_status()== 3) {
                    statusTitle.setText("放款中");
                    statusTip.setText("自动放款至银行卡，请您耐心等待");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_in_img);

                    dot1.setEnabled(true);
                    dot2.setEnabled(true);
                    dot3.setEnabled(true);

                    line1.setBackgroundColor(Color.parseColor("#01d79f"));
                    line2.setBackgroundColor(Color.parseColor("#01d79f"));
                    line3.setBackgroundColor(Color.parseColor("#01d79f"));

                    stepBg1.setVisibility(View.INVISIBLE);
                    stepBg2.setVisibility(View.INVISIBLE);
                    stepBg3.setVisibility(View.VISIBLE);

                    stepStatus1.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus2.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus3.setTextColor(Color.parseColor("#ffffff"));

                /**待还款*/
                }else if (orderDetail.getR_status()== 6) {//status 6 --- 待还款
                    // State 6 replaces title, tip and icon with the amounts panel: loan amount,
                    // term and total repayment.
                    infoLayout.setVisibility(View.VISIBLE);
                    statusTitle.setVisibility(View.GONE);
                    statusTip.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);

                    loanMoneyText.setText(orderDetail.getMoney() + "");
                    // A positive month count wins: month 3 shows "3" with unit 月, while month 0
                    // and loanday 14 shows "14" with unit 天.
                    if (orderDetail.getMonth()>0) {
                        loanTermText.setText(orderDetail.getMonth()+"");
                        unitText.setText("月");
                    }else{
                        loanTermText.setText(orderDetail.getLoanday()+"");
                        unitText.setText("天");
                    }
                    totalMoneyText.setText(orderDetail.getReim_money_total()+"");

                    // All three numbers get the size from calcTextSize, for example 33 on a
                    // 1080×1920 portrait screen.
                    loanMoneyText.setTextSize(calcTextSize());
                    loanTermText.setTextSize(calcTextSize());
                    totalMoneyText.setTextSize(calcTextSize());

                    dot1.setEnabled(true);
                    dot2.setEnabled(true);
                    dot3.setEnabled(true);
                    dot4.setEnabled(true);

                    line1.setBackgroundColor(Color.parseColor("#01d79f"));
                    line2.setBackgroundColor(Color.parseColor("#01d79f"));
                    line3.setBackgroundColor(Color.parseColor("#01d79f"));
                    line4.setBackgroundColor(Color.parseColor("#01d79f"));

                    stepBg1.setVisibility(View.INVISIBLE);
                    stepBg2.setVisibility(View.INVISIBLE);
                    stepBg3.setVisibility(View.INVISIBLE);
                    stepBg4.setVisibility(View.VISIBLE);

                    stepStatus1.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus2.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus3.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus4.setTextColor(Color.parseColor("#ffffff"));

                    /**还款结清*/
                }else if (orderDetail.getR_status()== 8) {
                    statusTitle.setText("还款已结清");
                    statusTip.setText("您的借款已还清");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_adopt_img);

                    dot1.setEnabled(true);
                    dot2.setEnabled(true);
                    dot3.setEnabled(true);
                    dot4.setEnabled(true);
                    dot5.setEnabled(true);

                    line1.setBackgroundColor(Color.parseColor("#01d79f"));
                    line2.setBackgroundColor(Color.parseColor("#01d79f"));
                    line3.setBackgroundColor(Color.parseColor("#01d79f"));
                    line4.setBackgroundColor(Color.parseColor("#01d79f"));

                    stepBg1.setVisibility(View.INVISIBLE);
                    stepBg2.setVisibility(View.INVISIBLE);
                    stepBg3.setVisibility(View.INVISIBLE);
                    stepBg4.setVisibility(View.INVISIBLE);
                    stepBg5.setVisibility(View.VISIBLE);

                    stepStatus1.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus2.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus3.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus4.setTextColor(Color.parseColor("#3a4a5a"));
                    stepStatus5.setTextColor(Color.parseColor("#ffffff"));

                    /**审核未通过*/
                }else if (orderDetail.getR_status()== 9) {
                    statusTitle.setText("审核未通过");
                    statusTip.setText("很抱歉，您的借款申请未通过");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_pass_img);

                    dot1.setEnabled(true);

                    line1.setBackgroundColor(Color.parseColor("#01d79f"));

                    stepBg1.setVisibility(View.VISIBLE);

                    stepStatus1.setTextColor(Color.parseColor("#ffffff"));
                }

            }else {
                // Any state other than 1, 9 or 8 falls to the last case and gets the repaying
                // title and tip.
                statusLayout.setVisibility(View.GONE);
                statusStepLayout.setVisibility(View.GONE);
                if (orderDetail.getR_status() == 1) {
                    statusTitle.setText("审核中");
                    statusTip.setText("借款审核中，请稍后...");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_in_img);

                } else if (orderDetail.getR_status() == 9) {
                    statusTitle.setText("审核未通过");
                    statusTip.setText("抱歉借款审核未通过");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_pass_img);

                } else if (orderDetail.getR_status() == 8) {
                    statusTitle.setText("已还清");
                    statusTip.setText("真棒，您的借款已全部还清");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_adopt_img);

                } else {
                    statusTitle.setText("还款中");
                    statusTip.setText("守护信用，请按时还款");
                    statusIcon.setImageResource(R.mipmap.detailsoftheloan_in_img);
                }
            }

        }else{
            // The same four-way choice as the branch above, used for every order whose is_monitor
            // is not 1.
            statusLayout.setVisibility(View.GONE);
            statusStepLayout.setVisibility(View.GONE);
            if (orderDetail.getR_status()== 1) {
                statusTitle.setText("审核中");
                statusTip.setText("借款审核中，请稍后...");
                statusIcon.setImageResource(R.mipmap.detailsoftheloan_in_img);
                // 审核未通过
            }else if (orderDetail.getR_status()== 9) {
                statusTitle.setText("审核未通过");
                statusTip.setText("抱歉借款审核未通过");
                statusIcon.setImageResource(R.mipmap.detailsoftheloan_pass_img);
                // 已还清
            }else if (orderDetail.getR_status()== 8) {
                statusTitle.setText("已还清");
                statusTip.setText("真棒，您的借款已全部还清");
                statusIcon.setImageResource(R.mipmap.detailsoftheloan_adopt_img);
                // 还款中
            }else {
                statusTitle.setText("还款中");
                statusTip.setText("守护信用，请按时还款");
                statusIcon.setImageResource(R.mipmap.detailsoftheloan_in_img);
            }
        }
	}
	
	/**
	 * 订单详情
	 */
	private void showDetailList(OrderDetail orderDetail){
		// Builds four title and content rows in a fixed order (time, product, amount, term) and
		// gives them to OrderDetailAdapter. A value of zero leaves the content empty.
		List<PartnerCondition> list = new ArrayList<>();
		//借款时间
		PartnerCondition item1= new PartnerCondition();
        item1.setTitle("借款时间");
        // created_at is parsed as a numeric string and formatted by TimestampUtils. A non-numeric
        // value throws NumberFormatException, which the caller's catch absorbs, so the list and
        // buttons are not rendered for that reply.
        item1.setContent(TimestampUtils.formatDateTime(Long.parseLong(orderDetail.getCreated_at())));
		list.add(item1);
		//产品名称
		PartnerCondition item2= new PartnerCondition();
        item2.setTitle("产品名称");
        item2.setContent(orderDetail.getBank().getName());
		list.add(item2);
		//借款金额
		PartnerCondition item3= new PartnerCondition();
        item3.setTitle("借款金额");
        // Amount 0 leaves the cell empty; otherwise the number gets 元 appended, so 5000 shows as
        // "5000元".
        item3.setContent(orderDetail.getMoney()==0? "" : orderDetail.getMoney() + "元");
		list.add(item3);
		//借款期限
		PartnerCondition item4= new PartnerCondition();
        item4.setTitle("借款期限");
        // Both counts at zero leave the cell empty. Otherwise a positive month count wins: month 6
        // gives "6个月", and month 0 with loanday 7 gives "7天".
        if (orderDetail.getMonth()==0&&orderDetail.getLoanday()==0) {
            item4.setContent("");
        }else{
            item4.setContent(orderDetail.getMonth()>0? orderDetail.getMonth() + "个月" : orderDetail.getLoanday() + "天");
        }
		
		list.add(item4);
		
		OrderDetailAdapter adapter = new OrderDetailAdapter(context, list);
		listView.setAdapter(adapter);

	}
	
	/**
	 * 订单详情(分期)
	 */
	private void showStagesList(OrderDetail orderDetail){
        // The divider is removed before measuring, so the divider term added to stageItemHeight
        // below is 0.
        listView.setDividerHeight(0);
		OrderDetailStagesAdapter adapter = new OrderDetailStagesAdapter(context, orderDetail.getStages_list(), orderDetail, this);
		listView.setAdapter(adapter);

        // 通过该方法获取item的高度
        View itemView = adapter.getView(0, null, listView);
        // 调用measure（）让系统测量
        itemView.measure(0, 0);
        // 通过getMeasuredHeight()获得高
        stageItemHeight = itemView.getMeasuredHeight() + listView.getDividerHeight();

        // 滚动到当前期
        for (int i = 0; i < orderDetail.getStages_list().size(); i++) {
            if (orderDetail.getStages_list().get(i).getCurrent_index() == 1) {
                stageScrollY = stageItemHeight * i + topHeight + statusHeight;
                break;
            }
        }

        // Posted so the scroll runs after this method returns. The scrolled flag lets it run only
        // on the first staged render.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!scrolled){
                    scrolled = true;
                    scrollView.scrollTo(0, stageScrollY);
                }
            }
        });

	}

    @Override
    public void onRepayClick(final OrderDetail.StagesListBean stage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsAPIActivity.this);
        builder.setMessage("是否确认还款");
        builder.setPositiveButton("确认还款", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                repayTerm(stage.getTerm_index());
            }
        });
        builder.setNegativeButton("暂不还款", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
	 * 底部按钮
	 */
	private void showButtons(OrderDetail orderDetail){

        // The phone icon appears only when the lender has a contact number, which is the number
        // the title_right_iv tap dials.
        if (TextUtils.isEmpty(orderDetail.getBank().getContact_tel())){
            callIv.setVisibility(View.GONE);
        }else {
            callIv.setVisibility(View.VISIBLE);
        }

        // Everything is hidden first so each reload starts clean and the branches below show only
        // what the current state needs. The contract button depends only on show_contract being 1.
        recommendLayout.setVisibility(View.GONE);
		btnOne.setVisibility(View.GONE);
		btnTwo.setVisibility(View.GONE);
		if(orderDetail.getShow_contract()==1){
		            btnContract.setVisibility(View.VISIBLE);
		}else{
		            btnContract.setVisibility(View.GONE);
		}
        /**监控单*/
		if (orderDetail.getIs_monitor()== 1) {
			// For is_monitor 1 with is_h5 2, btnOne's label follows r_status and need_bindcard.
			// The btn_one case in onClick routes the tap by the same fields.
			if (orderDetail.getIs_h5()== 2) {
                /**审核中*/
				if (orderDetail.getR_status() == 1) {
                    // 是否需要绑定银行卡 判断是否需要
					if (orderDetail.getNeed_bindcard()==1&&orderDetail.getBind_status()==0) {
						btnOne.setVisibility(View.VISIBLE);
                        btnOne.setText("请绑定银行卡");
					}else{
						btnOne.setVisibility(View.GONE);
					}

                }else if(orderDetail.getR_status() == 3){
                    btnOne.setVisibility(View.GONE);
                    /** 审核通过 */
				}else if (orderDetail.getR_status() == 2) {
                    /**绑定银行卡类型*/
                    if (orderDetail.getNeed_bindcard() == 0||orderDetail.getNeed_bindcard() == 1) {
                        if (orderDetail.getConfirm_amount()==1) {
                            btnOne.setVisibility(View.VISIBLE);
                            btnOne.setText("选择借款金额");
                        }else{
                            btnOne.setVisibility(View.GONE);
                        }
                    } else if (orderDetail.getNeed_bindcard() == 3) {
                        btnOne.setVisibility(View.VISIBLE);
                        btnOne.setText("选择借款金额");
                    } else if (orderDetail.getNeed_bindcard() == 2) {
                        btnOne.setVisibility(View.VISIBLE);
                        btnOne.setText("请绑定银行卡");
                    }
                    /** 待还款 */
				}else if (orderDetail.getR_status() == 6) {
                    // In state 6 a button shows only for single-installment orders. With
                    // whether_pay 1, bill_status -10 or 10 gives an enabled repay label and 11 a
                    // disabled one; otherwise the label is a disabled auto-debit one. Orders with
                    // several or no installments hide it. setEnabled and the background are set
                    // only in this branch, so they carry over into renders of other states.
                    btnOne.setVisibility(View.VISIBLE);
					if (orderDetail.getWhether_pay()==1) {
						if (orderDetail.getStages_list()!=null&&orderDetail.getStages_list().size()==1) {
                            if (orderDetail.getStages_list().get(0).getBill_status() == -10) {
                                btnOne.setText("立即还款-逾期");
                                btnOne.setEnabled(true);
                                btnOne.setBackgroundResource(R.drawable.btn_new_shape);
                            } else if (orderDetail.getStages_list().get(0).getBill_status() == 10) {
                                btnOne.setText("立即还款");
                                btnOne.setEnabled(true);
                                btnOne.setBackgroundResource(R.drawable.btn_new_shape);
                            } else if (orderDetail.getStages_list().get(0).getBill_status() == 11) {
                                btnOne.setText("立即还款");
                                btnOne.setEnabled(false);
                                btnOne.setBackgroundResource(R.drawable.btn_shape_normal_loan_plan);
                            }
						}else {
                            btnOne.setVisibility(View.GONE);
                        }
					}else{
						if (orderDetail.getStages_list()!=null&&orderDetail.getStages_list().size()==1) {
                            if (orderDetail.getStages_list().get(0).getBill_status() == -10) {
                                btnOne.setText("自动扣款-逾期");
                                btnOne.setEnabled(false);
                                btnOne.setBackgroundResource(R.drawable.btn_shape_normal_loan_plan);
                            } else {
                                btnOne.setText("自动扣款");
                                btnOne.setEnabled(false);
                                btnOne.setBackgroundResource(R.drawable.btn_shape_normal_loan_plan);
                            }
						}else {
                            btnOne.setVisibility(View.GONE);
                        }
					}
					
					/**审核未通过*/
				}else if (orderDetail.getR_status() == 9) {
					//重新提交
					if (orderDetail.getSub_info_again()==1) {
						btnOne.setVisibility(View.VISIBLE);
						btnOne.setText("重新提交资料");
					}else{
						btnOne.setVisibility(View.GONE);
					}
					
					recommendLayout.setVisibility(View.VISIBLE);
					if (orderDetail.getRecommendXDList() != null && orderDetail.getRecommendXDList().size() > 0) {
						showRecommend(orderDetail.getRecommendXDList());//推荐
					}
					
				}
			}else{
                /**审核中和还款结清*/
                if (orderDetail.getR_status() == 1||orderDetail.getR_status() == 8) {
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText("产品详情");
                    btnTwo.setVisibility(View.GONE);

                }else if (orderDetail.getR_status() == 9) {
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText("试试别的口子");

                    btnTwo.setVisibility(View.VISIBLE);
                    btnTwo.setText("去完善资料");

                } else {
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText("现在就还");

                    btnTwo.setVisibility(View.VISIBLE);
                    btnTwo.setText("我已还清");

                }
			}
		}else{
            /**审核中*/
			if (orderDetail.getR_status() == 1) {
				btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("自助查询");

                btnTwo.setVisibility(View.VISIBLE);
                btnTwo.setText("我已还清");
            }else if (orderDetail.getR_status() == 8) {
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("产品详情");


                btnTwo.setVisibility(View.GONE);
            }else if (orderDetail.getR_status() == 9) {
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("试试别的口子");

                btnTwo.setVisibility(View.VISIBLE);
                btnTwo.setText("去完善资料");
            }else {
                btnOne.setVisibility(View.VISIBLE);
                btnOne.setText("现在就还");

                btnTwo.setVisibility(View.VISIBLE);
                btnTwo.setText("我已还清");
            }
		}
	}
	
	
	/**
	 * Android 实现物理返回键
	 */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // With source 1 and no MainActivity alive, the splash screen is started before this one
        // finishes. Returning true consumes the key so the default back action does not also run.
        if (source == 1 && !MyApplication.isActivityAlive(MainActivity.class)) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
        return true;
    }


    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back_iv:// 返回

            // Back arrow: records an analytics event, then navigates by source. Source 1 starts
            // the splash screen without the MainActivity check used for the hardware key, and 2
            // only finishes. Any other value consults the stored currentFragment value.
            backParams.put("借款详情返回",xdId+"_"+productName);
            TCAgent.onEvent(this,"借款详情返回","",backParams);

            Log.e("source", source + "---");
            if (source == 1) {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
            } else if (source == 2) {
                finish();
            } else {
                // For "meFragment", MyLoanActivity is started if not running. Otherwise each form,
                // auth, new-details and amount-confirmation screen held on the application
                // singleton is finished. Any other stored value starts MainActivity in a new task
                // with indexFragment set to 3.
                if (SPUtil.getString(this, "currentFragment", "", 4).equals("meFragment")) {
                    if (!MyApplication.isActivityAlive(MyLoanActivity.class)) {
                        startActivity(new Intent(this, MyLoanActivity.class));
                        finish();
                    } else {

                        if (MyApplication.getInstance().dynamicFormActivity != null) {
                            MyApplication.getInstance().dynamicFormActivity.finish();
                        }
                        if (MyApplication.getInstance().authInformationActivity != null) {
                            MyApplication.getInstance().authInformationActivity.finish();
                        }
                        if (MyApplication.getInstance().newOrderDetailsActivity != null) {
                            MyApplication.getInstance().newOrderDetailsActivity.finish();
                        }
                        if (MyApplication.getInstance().confirmMoneyTermActivity != null) {
                            MyApplication.getInstance().confirmMoneyTermActivity.finish();
                        }

                    }


                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    SPUtil.putInt(this, "indexFragment", 3, 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            // Reached on every back-arrow path, so this screen closes even after starting another
            // one.
            finish();
			break;

        case R.id.title_right_iv:
            phoneCallParams.put("借款详情",xdId+"_"+productName);
            TCAgent.onEvent(this,"借款详情","机构电话",phoneCallParams);
            /**调用拨打电话*/
            try {
                // Dials only when CALL_PHONE is already granted; no runtime request is made, and a
                // denied permission only shows a message. The catch shows the same message for any
                // exception thrown while building or starting the call intent.
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED){//有权限，调用系统接口拨打电话
                    startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+currentOrder.getBank().getContact_tel())));
                }else if (checkCallPhonePermission == PackageManager.PERMISSION_DENIED){//无权限，提示开放权限
                    showMessage("启动拨号程序失败，请检查设备并开放权限！");
                }
            }catch (Exception e){
                e.printStackTrace();
                showMessage("启动拨号程序失败，请检查设备并开放权限！");
            }
            break;

            // 合同
            case R.id.btn_contract:
                openContractUrl();
                break;

            case R.id.btn_one:
                // The two top-level checks are separate: is_monitor 1 routes through this block
                // and is_monitor 2 through the one after it. Any other value does nothing.
                if(currentOrder.getIs_monitor()==1){
                if (currentOrder.getIs_h5()==2) {
                    //审核中
                    if (currentOrder.getR_status()==1) {
                        // State 1 acts only when binding is needed and not yet done. With
                        // info_pushed_status 1, bind_card_type 3 opens the server's H5 URL if one
                        // was sent, else shows its message, and other types open BindBankActivity
                        // with the bind type and option list. Otherwise QLInfoPushCheckActivity
                        // opens first.
                        if (currentOrder.getNeed_bindcard()==1&&currentOrder.getBind_status()==0) {
                            if (currentOrder.getInfo_pushed_status()==1) {
                                //绑定类型
                                if (currentOrder.getBind_card_type()==3) {
                                    if (currentOrder.getBindcard_data().getUrl()!=null&&!currentOrder.getBindcard_data().getUrl().equals("")) {

                                        Intent intent = new Intent(this,H5WebCommonActivity.class);
                                        intent.putExtra("url",currentOrder.getBindcard_data().getUrl());
                                        intent.putExtra("title","绑定银行卡");
                                        startActivity(intent);
                                    }else{
                                        /**提示返回的信息*/
                                        showMessage(currentOrder.getBindcard_data().getMsg());

                                    }
                                }else {
                                    Intent intent=new Intent();
                                    intent.setClass(context, BindBankActivity.class);
                                    intent.putExtra("order_id", currentOrder.getId());
                                    intent.putExtra("xd_id",xdId);
                                    intent.putExtra("bind_type", currentOrder.getBindcard_data().getBind_type());
                                    intent.putExtra("list", (Serializable)currentOrder.getBindcard_data().getList());
                                    startActivity(intent);
                                }

                            }else{
                                Intent intent=new Intent(context, QLInfoPushCheckActivity.class);
                                intent.putExtra("order_id",orderId);
                                startActivity(intent);

                            }
                        }
                    }else if (currentOrder.getR_status()==6) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("是否确认还款");
                        builder.setPositiveButton("确认还款", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                repayTerm(1);
                            }
                        });
                        builder.setNegativeButton("暂不还款", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }else if (currentOrder.getR_status()==2) {
                        // State 2 follows the labels from showButtons. need_bindcard 0 or 1 opens
                        // amount confirmation only when confirm_amount is 1. 2 opens the bind-card
                        // H5 page when a URL was sent, else BindBankActivity with confirm_amount.
                        // 3 opens amount confirmation with the bind type and list.
                        Intent intent = new Intent();
                        if (currentOrder.getNeed_bindcard()==0||currentOrder.getNeed_bindcard()==1) {
                            if (currentOrder.getConfirm_amount()==1) {

                                intent.setClass(context, ConfirmMoneyTermActivity.class);
                                intent.putExtra("order_id",  currentOrder.getId());
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("need_bandcard", currentOrder.getNeed_bindcard());
                                startActivity(intent);
                            }
                        } else if (currentOrder.getNeed_bindcard()==2) {
                            if (currentOrder.getBindcard_data().getUrl()!=null&&!currentOrder.getBindcard_data().getUrl().equals("")) {

                                Intent intent2 = new Intent(this,H5WebCommonActivity.class);
                                intent2.putExtra("url",currentOrder.getBindcard_data().getUrl());
                                intent2.putExtra("title","绑定银行卡");
                                startActivity(intent2);
                            }else{
                                intent.setClass(context, BindBankActivity.class);
                                intent.putExtra("order_id", currentOrder.getId());
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("bind_type", currentOrder.getBindcard_data().getBind_type());
                                intent.putExtra("list", (Serializable)currentOrder.getBindcard_data().getList());
                                intent.putExtra("confirm_amount",  currentOrder.getConfirm_amount());
                                startActivity(intent);
                            }
                        }else if (currentOrder.getNeed_bindcard()==3) {

                            intent.setClass(context, ConfirmMoneyTermActivity.class);
                            intent.putExtra("order_id", currentOrder.getId());
                            intent.putExtra("xd_id",xdId);
                            intent.putExtra("need_bandcard", currentOrder.getNeed_bindcard());
                            intent.putExtra("bind_type", currentOrder.getBindcard_data().getBind_type());
                            intent.putExtra("list", (Serializable)currentOrder.getBindcard_data().getList());
                            startActivity(intent);
                        }
                    }else if (currentOrder.getR_status()==9) {
                        // State 9 reopens the loan information form for this lender, passing its
                        // name, is_h5 and authen_book.
                        Intent intent = new Intent(this,LoanInfoFillActivity.class);
                        intent.putExtra("xd_id",xdId);
                        intent.putExtra("institutionName", currentOrder.getXd_name());
                        intent.putExtra("is_h5", currentOrder.getIs_h5());
                        intent.putExtra("authen_book", currentOrder.getAuthen_book());
                        startActivity(intent);
                    }
                }else{
                    // is_monitor 1 without is_h5 2: states 1 and 8 open the platform page as
                    // product details. State 9 jumps to MainActivity with indexFragment 3 and
                    // closes this screen. Any other state opens the platform page as repay-now.
                    // Each path records its analytics event first.
                    if (currentOrder.getR_status()==1||currentOrder.getR_status()==8) {
                        productDetailParams.put("产品详情",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","产品详情",productDetailParams);

                        // 产品详情
                        openRepayPage();

                    } else if (currentOrder.getR_status()==9) {
                        tryParams.put("试试别的口子",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","试试别的口子",tryParams);

                        Intent intent= new Intent(this,MainActivity.class);
                        SPUtil.putInt(this, "indexFragment",3, 4);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        repayNowParams.put("现在就还",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","现在就还",repayNowParams);

                        // 现在就还
                        openRepayPage();

                    }
                }
            }

            // is_monitor 2 acts only for states 8, 9, 1 and 6, each with its own analytics event.
            // 9 goes to MainActivity and the others open the platform page.
            if (currentOrder.getIs_monitor()==2) {
                    if (currentOrder.getR_status() == 8) {
                        productDetailParams.put("产品详情",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","产品详情",productDetailParams);

                        // 产品详情
                        openRepayPage();

                    } else if (currentOrder.getR_status() == 9) {
                        tryParams.put("试试别的口子",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","试试别的口子",tryParams);

                        Intent intent = new Intent(this, MainActivity.class);
                        SPUtil.putInt(this, "indexFragment", 3, 4);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }else if (currentOrder.getR_status() == 1) {
                        selfQueryParams.put("自助查询",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","自助查询",selfQueryParams);

                        openRepayPage();
                    }else if (currentOrder.getR_status() == 6) {
                        repayNowParams.put("现在就还",xdId+"_"+productName);
                        TCAgent.onEvent(this,"借款详情","现在就还",repayNowParams);

                        openRepayPage();
                    }

            }

			break;
			
		case R.id.btn_two:
            // Acts only for is_monitor 2, or for is_monitor 1 with is_h5 other than 2. State 9
            // opens the profile screen, and states 1 and 6 ask whether the loan is paid off.
            if (currentOrder.getIs_monitor() == 2 || (currentOrder.getIs_monitor() == 1 && currentOrder.getIs_h5() != 2)) {
                if (currentOrder.getR_status() == 9) {
                    completeDataParams.put("去完善资料",xdId+"_"+productName);
                    TCAgent.onEvent(this,"借款详情","去完善资料",completeDataParams);

                    // 去完善资料
                    startActivity(new Intent(this, MyDataActivity.class));

                } else if(currentOrder.getR_status()==1||currentOrder.getR_status()==6){
                    repaidParams.put("我已还清",xdId+"_"+productName);
                    TCAgent.onEvent(this,"借款详情","我已还清",repaidParams);

                    // 我已还清
                    showPayOffDialog();
                }
            }
           
			break;
		}
	}
	
	
	/**
	 * 弹出我已还清的dialog
	 */
	private void showPayOffDialog(){
            // Both buttons record an event in the same category with the choice as its label. Only
            // the positive one goes on to post status 11 through changeOrderStatus, which reloads
            // the order on success.
            new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.pay_off))
                    .setNegativeButton("没有还清", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                            repayConfirmParams.put("没有还清",xdId+"_"+productName);
                            TCAgent.onEvent(context,"借款详情是否还清","没有还清",repayConfirmParams);

                            paramDialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("已还清", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            repayConfirmParams.put("已还清",xdId+"_"+productName);
                            TCAgent.onEvent(context,"借款详情是否还清","已还清",repayConfirmParams);

                            paramDialogInterface.dismiss();
                            changeOrderStatus(11);
                        }
                    }).show();
	}

    /**
     * 合同
     */
    private void openContractUrl(){
        // Sends only the order id, without uid. With rs_code 1000 the decrypted JSON's url opens
        // in CommonWebviewUtilActivity with an empty title. Other codes show rs_msg in a long
        // toast, and a network failure shows a no-network message.
        Map<String,String> map=new HashMap<>();
        map.put("id",orderId+ "");
        PostRequest<String> request=new PostRequest<String>(NetConstantParams.contractUrl+NetConstantParams.getUrlSuffix(context),String.class,
                new OnVolleyResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Dismissed before parsing, so an exception while handling the reply still
                        // leaves the dialog closed.
                        LoadingDialog.dismiss();
                        handleResponse((String)o);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                        Log.e("getUrlNew ", volleyError.toString());
                        showMessage("很抱歉，没有找到网络！");
                    }

                    private void handleResponse(String responseStr) {
                        try {
                            JSONObject mResult = new JSONObject(responseStr);
                            int code = mResult.optInt("rs_code");
                            String msg = mResult.optString("rs_msg");
                            String details = mResult.optString("details");
                            if (code == 1000) {
                                String jsonStr = AESUtil.getInstance().decrypt(NetConstantParams.getAesKey(context), details);//解密

                                JSONObject jsonObject=new JSONObject(jsonStr);
                                String url=jsonObject.optString("url");
                                Intent intent=new Intent(context, CommonWebviewUtilActivity.class);
                                intent.putExtra("title","");
                                intent.putExtra("url",url);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, msg , Toast.LENGTH_LONG).show();
                            }
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setShouldCache(false);
        request.setEncryptedParams(NetConstantParams.getAesKey(context), map);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);

    }

    /**
     * 打开借款平台页面(产品详情/还款)
     */
    private void openRepayPage() {
        // Serves product details, self-query and repay-now alike: posts uid, order id and type 1,
        // decrypts the reply and opens its url in OrderDetailsH5Activity under productName. Error
        // handling matches the contract request.
        Map<String, String> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(context));
        params.put("id", orderId + "");
        params.put("type", "1");
        PostRequest<String> postRequest = new PostRequest<>(NetConstantParams.orderH5Url + NetConstantParams.getUrlSuffix(context), String.class, new OnVolleyResponseListener() {

            @Override
            public void onSuccess(Object obj) {
                handleResponse((String) obj);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
                Log.e("getUrlNew ", volleyError.toString());
                showMessage("很抱歉，没有找到网络！");
            }

            protected void handleResponse(String reponesStr) {
                LoadingDialog.dismiss();
                System.out.println("getUrlNew" + reponesStr);

                try {
                    JSONObject jsonObject = new JSONObject(reponesStr);
                    int code = jsonObject.optInt("rs_code");
                    String msg = jsonObject.optString("rs_msg");
                    String obj = jsonObject.optString("details");
                    if (code == 1000) {
                        String result = AESUtil.getInstance().decrypt(NetConstantParams.getAesKey(context), obj);
                        Log.e("getUrlNew", result);
                        JSONObject submitObj = new JSONObject(result);
                        String url = submitObj.optString("url");
                        startActivity(new Intent(OrderDetailsAPIActivity.this, OrderDetailsH5Activity.class)
                                .putExtra("name", productName)
                                .putExtra("url", url));
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LoadingDialog.show(context, false);
        postRequest.setShouldCache(false);
        postRequest.setEncryptedParams(NetConstantParams.getAesKey(context), params);
        VolleyManager.addRequest(postRequest, null);
    }

    /**
     * 还款
     */
    private void repayTerm(int term_index) {
        // Posts uid, order id and the installment's term index. A successful reply carries either
        // a url, opened as the repayment web page, or only a message. The message dialog cannot be
        // cancelled, and its button reloads the order so the new bill status shows.
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUid(context));
        map.put("id", "" + orderId);
        map.put("term_index", "" + term_index);
        PostRequest<String> request = new PostRequest<>(NetConstantParams.repayTermUrl + NetConstantParams.getUrlSuffix(context), String.class, new OnVolleyResponseListener() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network failure only prints and closes the dialog; no message reaches the
                // user.
                System.out.println("OrderDetailsAPIActivity" + volleyError.getMessage());
                LoadingDialog.dismiss();
            }

            private void handleResponse(String str) {
                LoadingDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(str);
                    System.out.println("OrderDetailsAPIActivity" + result.toString());
                    int code = result.optInt("rs_code");
                    String msg = result.optString("rs_msg");
                    String jsonStr = result.optString("details");
                    if (code == 1000) {
                        String decrypJsonStr = AESUtil.getInstance().decrypt(NetConstantParams.getAesKey(context), jsonStr);//解密
                        Log.e("OrderDetailsAPIActivity", decrypJsonStr);
                        JSONObject json = new JSONObject(decrypJsonStr);
                        String url = json.optString("url");
                        String rs_msg = json.optString("rs_msg");
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(OrderDetailsAPIActivity.this,H5WebCommonActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("title","我要还款");
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsAPIActivity.this);
                            builder.setMessage(rs_msg);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestOrderDetail();
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    } else {
                        showMessage(msg);
                    }
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LoadingDialog.show(context, false);
        request.setShouldCache(false);
        request.setEncryptedParams(NetConstantParams.getAesKey(context), map);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 修改贷款订单状态
     */
    private void changeOrderStatus(int status) {
        // Posts uid, order id and the new status as st. rs_code 1000 reloads the order, 4002 shows
        // the withdraw-first message, and any other code changes nothing on screen.
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUid(context));
        map.put("id", "" + orderId);
        map.put("st", "" + status);
        PostRequest<String> request = new PostRequest<>(NetConstantParams.changeOrderStatusUrl + NetConstantParams.getUrlSuffix(context), String.class, new OnVolleyResponseListener() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
            }

            private void handleResponse(String str) {
                LoadingDialog.dismiss();
                System.out.println("OrderDetailsAPIActivity***********" + str);

                try {
                    JSONObject result = new JSONObject(str);
                    System.out.println("OrderDetailsAPIActivity改变贷款订单状态***********" + result.toString());
                    int code = result.optInt("rs_code");
                    result.optString("details");
                    if (code == 1000) {
                        requestOrderDetail();
                    } else if (code == 4002) {
                        showMessage("请先提现");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.setEncryptedParams(NetConstantParams.getAesKey(context), map);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 显示推荐list adapter
     */
    private void showRecommend(final List<OrderDetail.RecommendXD>list) {
        // Binds the recommendations and replaces any earlier item listener. A tap records an event
        // named with the item's id and opens PartnerDetailsActivity for that id. The listener
        // indexes the same list the adapter shows.
        RecommendXDAdapter adapter = new RecommendXDAdapter(context, list);
        recommendListView.setAdapter(adapter);

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsUtil.onEvent("detail_page", "订单详情页_" + list.get(position).getId());
                Intent intent = new Intent(OrderDetailsAPIActivity.this, PartnerDetailsActivity.class);
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
            }
        });

    }

    /**
     * 重置状态进度视图
     */
    private void resetStatusViews() {
        // Returns all five steps to their idle look: dots disabled, lines white, labels #cccccc,
        // highlights hidden. showStatus calls this first because the same views are reused on
        // every reload. Without it, a step lit for an earlier state would stay lit.
        dot1.setEnabled(false);
        dot2.setEnabled(false);
        dot3.setEnabled(false);
        dot4.setEnabled(false);
        dot5.setEnabled(false);

        line1.setBackgroundColor(Color.parseColor("#ffffff"));
        line2.setBackgroundColor(Color.parseColor("#ffffff"));
        line3.setBackgroundColor(Color.parseColor("#ffffff"));
        line4.setBackgroundColor(Color.parseColor("#ffffff"));

        stepStatus1.setTextColor(Color.parseColor("#cccccc"));
        stepStatus2.setTextColor(Color.parseColor("#cccccc"));
        stepStatus3.setTextColor(Color.parseColor("#cccccc"));
        stepStatus4.setTextColor(Color.parseColor("#cccccc"));
        stepStatus5.setTextColor(Color.parseColor("#cccccc"));

        stepBg1.setVisibility(View.INVISIBLE);
        stepBg2.setVisibility(View.INVISIBLE);
        stepBg3.setVisibility(View.INVISIBLE);
        stepBg4.setVisibility(View.INVISIBLE);
        stepBg5.setVisibility(View.INVISIBLE);
    }

}
