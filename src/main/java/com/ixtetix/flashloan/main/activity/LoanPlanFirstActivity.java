/*
 * First step of a loan plan: the user sets an amount on a range bar, picks a term from a picker,
 * and must tap one of three grid labels before Next is enabled. Next sends the shown amount and
 * term text, the zone id and a label code to LoanPlanSecondActivity. Back, from either the title
 * arrow or the back key, logs analytics events chosen by MainActivity.homeType and then closes the
 * screen.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.adapter.HomeLoanGridAdapter;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.view.NoScrollGridView;
import com.ixtetix.flashloan.view.RangeBar;
import com.ixtetix.flashloan.view.pickerview.OptionsPickerView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @depict 借款计划第一步
 */
public class LoanPlanFirstActivity extends BaseActivity implements View.OnClickListener,
        OptionsPickerView.OnOptionsSelectListener {

    ImageView titleBackView;
    TextView titleView;
    TextView moneyView;
    TextView termView;
    LinearLayout termLayout;

    private HomeLoanGridAdapter gridAdapter;
    NoScrollGridView gridView;

    Button nextButton;
    RangeBar seekBar;

    Context context = this;
    /**
     * Grid labels by position; onClick maps positions 0, 1 and 2 to the label codes "2", "4" and
     * "3".
     */
    String[] moneyLabels = {"放款快", "额度大", "通过高"};
    /**
     * Picker entries; onOptionsSelect cuts the last two characters, so "12个月" is shown as "12".
     */
    String[] termLabels = {"1个月", "3个月", "6个月", "12个月", "24个月"};
    ArrayList<String> termList = new ArrayList<>(Arrays.asList(termLabels));
    OptionsPickerView termPicker;
    /**
     * -1 until a grid item is tapped; onResume and the Next handler both read it.
     */
    int selectedIndex = -1;
    String zoneId;

    @Override
    public void loadIntentExtras() {
        super.loadIntentExtras();
        zoneId = getIntent().getStringExtra("zone_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_plan_first;
    }

    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);

        moneyView = (TextView) findViewById(R.id.tv_money);
        termView = (TextView) findViewById(R.id.tv_term);
        termLayout = (LinearLayout) findViewById(R.id.ll_term);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        nextButton = (Button) findViewById(R.id.btn);
        seekBar = (RangeBar) findViewById(R.id.seek_bar);
        seekBar.setThumbImage(R.mipmap.plan_slide_button);

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
        moneyView.setTypeface(typeFace);
        termView.setTypeface(typeFace);
    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(this);
        titleBackView.setOnClickListener(this);
        gridAdapter = new HomeLoanGridAdapter(context, moneyLabels);
        termLayout.setOnClickListener(this);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setSelectedPosition(-1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap enables Next, and nothing in this class disables it again afterwards.
                gridAdapter.setSelectedPosition(position);
                selectedIndex = position;
                nextButton.setEnabled(true);
            }
        });

        seekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeBarChange(String curPosition) {
                // The amount text is the string the bar reports, and Next forwards it exactly as
                // shown.
                moneyView.setText(curPosition);
            }
        });
    }

    @Override
    public void initData() {
        titleView.setVisibility(View.GONE);
        termPicker = new OptionsPickerView(this);
        termPicker.setCancelable(true);
        termPicker.setOnOptionsSelectListener(this);
        seekBar.setRangeValues(null, 1000, 50000, 1000, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button state on return; when a label is already chosen it also turns the
        // text white.
        if (selectedIndex == -1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setTextColor(getResources().getColor(R.color.pure_white));
            nextButton.setEnabled(true);
        }
    }

    /**
     * 显示期限选择器
     */
    private void showTermPicker(String title) {
        termPicker.show();
        termPicker.setTitle(title);
        termPicker.setPicker(termList);
        termPicker.setCyclic(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                // Home type "A" logs one back event; any other type logs two.
                if (MainActivity.homeType.equals("A")) {
                    StatisticsUtil.onEvent("loan_plan_a_back", "");
                } else {
                    StatisticsUtil.onEvent("borrow_plan_back", "");
                    StatisticsUtil.onEvent("loan_plan_b_back", "");
                }
                finish();
                break;
            case R.id.ll_term:
                showTermPicker("借款期限");
                break;
            case R.id.btn:
                TCAgent.onEvent(this, "借款计划-下一步");
                if (MainActivity.homeType.equals("A")) {
                    StatisticsUtil.onEvent("loan_plan_next", "");
                } else {
                    StatisticsUtil.onEvent("borrow_plan_next", "");
                }
                Intent intent = new Intent(this, LoanPlanSecondActivity.class);
                // getText gives CharSequences; if no term was ever picked, the term view's layout
                // text is sent.
                intent.putExtra("money", moneyView.getText());
                intent.putExtra("term", termView.getText());
                intent.putExtra("zone_id", zoneId);
                // With selectedIndex -1 no label extra is added, but Next stays disabled until a
                // grid tap sets it.
                if (selectedIndex == 0) {
                    intent.putExtra("label", "2");
                } else if (selectedIndex == 1) {
                    intent.putExtra("label", "4");
                } else if (selectedIndex == 2) {
                    intent.putExtra("label", "3");
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionsSelect(int option1, int option2, int option3) {
        // Cuts the two-character unit suffix: option 0, "1个月", becomes "1".
        termView.setText(termList.get(option1).substring(0, termList.get(option1).length() - 2));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open picker without leaving; the next back logs and finishes.
            if (termPicker.isShowing()) {
                termPicker.dismiss();
            } else {
                if (MainActivity.homeType.equals("A")) {
                    StatisticsUtil.onEvent("loan_plan_a_back", "");
                } else {
                    StatisticsUtil.onEvent("borrow_plan_back", "");
                    StatisticsUtil.onEvent("loan_plan_b_back", "");
                }
                finish();
            }
        }
        // Returns false for every key, including a back press that was handled above.
        return false;
    }
}
