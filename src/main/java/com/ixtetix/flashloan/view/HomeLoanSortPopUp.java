/*
 * Shows a full-screen, dimmed pop-up with two single-choice grids, one of loan filter labels and
 * one of sort labels, and reports the chosen pair through SortCallBack. A tap on a grid only
 * highlights the item and records a pending index. Confirm copies both pending indices into the
 * confirmed ones, calls onConfirm and closes. Reset moves the pending indices and highlights back
 * to position 0. Touching the cancel area restores the last confirmed highlights and closes
 * without calling back.
 */
package com.ixtetix.flashloan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.mine.adapter.HomeLoanGridAdapter;
import com.tendcloud.tenddata.TCAgent;

@SuppressLint("ViewConstructor")
public class HomeLoanSortPopUp extends PopupWindow implements View.OnClickListener
{

	private NoScrollGridView sortGrid;
	private NoScrollGridView loanGrid;
	private HomeLoanGridAdapter sortAdapter;
	private HomeLoanGridAdapter loanAdapter;
	private View popView;
	private Activity activity;
	
	
	/**
	 * loanIndex and sortIndex seed both the confirmed and the pending indices, so a cancel before
	 * any confirm goes back to these highlights.
	 */
	public HomeLoanSortPopUp(Activity activity, String[] loanString, String[] sortString,
			int loanIndex, int sortIndex, SortCallBack sortCallBack)
	{
		super(activity);
		this.activity = activity;
		this.sortCallBack = sortCallBack;
		this.confirmedLoanIndex = loanIndex;
		this.confirmedSortIndex = sortIndex;
		this.pendingLoanIndex = loanIndex;
		this.pendingSortIndex = sortIndex;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.home_sort_pop, null);
		loanGrid = (NoScrollGridView) popView.findViewById(R.id.pop_laon_grid);
		sortGrid = (NoScrollGridView) popView.findViewById(R.id.pop_sort_grid);
		loanAdapter = new HomeLoanGridAdapter(activity, loanString);
		loanGrid.setAdapter(loanAdapter);
		loanGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The caller hears nothing until confirm; the analytics label is built from the
				// tapped string.
				loanAdapter.setSelectedPosition(position);
				pendingLoanIndex = position;
				TCAgent.onEvent(HomeLoanSortPopUp.this.activity, "新筛选排序",
						"筛选_" + loanString[position] + "_新");
			}
		});

		sortAdapter = new HomeLoanGridAdapter(activity, sortString);
		sortGrid.setAdapter(sortAdapter);
		sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				sortAdapter.setSelectedPosition(position);
				pendingSortIndex = position;
				TCAgent.onEvent(HomeLoanSortPopUp.this.activity, "新筛选排序",
						"筛选_" + sortString[position] + "_新");
			}
		});
		resetView = (TextView) popView.findViewById(R.id.pop_sort_reset);
		confirmView = (TextView) popView.findViewById(R.id.pop_sort_now);
		resetView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		popView.findViewById(R.id.pop_cancel).setOnTouchListener(
				new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Only finger-up acts, but returning true consumes every touch, including
						// the down event, so the release is delivered here. Only the highlights
						// roll back; the pending indices keep the unconfirmed picks.
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							loanAdapter.setSelectedPosition(confirmedLoanIndex);
							sortAdapter.setSelectedPosition(confirmedSortIndex);
							dismiss();
						}
						return true;
					}
				});

		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A semi-transparent black fills the full-screen window around the content, dimming the
		// screen behind the grids.
		ColorDrawable dw = new ColorDrawable(0x66000000);
		setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Reset leaves the confirmed pair and the caller untouched until confirm is pressed.
			case R.id.pop_sort_reset:
				pendingLoanIndex  = 0;
				pendingSortIndex = 0;
				loanAdapter.setSelectedPosition(0);
				sortAdapter.setSelectedPosition(0);
				TCAgent.onEvent(activity, "重置");
				break;
			case R.id.pop_sort_now:
				// Committing before the callback means a later cancel restores these new
				// positions.
				confirmedLoanIndex = pendingLoanIndex;
				confirmedSortIndex = pendingSortIndex;
				sortCallBack.onConfirm(confirmedLoanIndex, confirmedSortIndex);
				dismiss();
				TCAgent.onEvent(activity, "确定");
				break;
			default:
				break;
		}
	}

	/**
	 * Field initializers run after super() but before the constructor body, so the constructor's
	 * values replace these zeros.
	 */
	private int confirmedLoanIndex = 0;
	private int confirmedSortIndex = 0;

	private int pendingLoanIndex = 0;
	private int pendingSortIndex = 0;
	private TextView resetView;
	private TextView confirmView;
	private SortCallBack sortCallBack;

	public interface SortCallBack
	{
		/**
		 * Both ids are grid positions, indices into the constructor's loanString and sortString
		 * arrays.
		 */
		void onConfirm(int loanId, int sortId);
	}

}
