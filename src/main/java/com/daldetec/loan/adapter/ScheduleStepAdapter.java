/*
 * Adapter for the list of loan progress steps. It overrides getView itself and picks one of two
 * row layouts from the item's getType: plain and action steps share the normal layout, and
 * progress steps use the progress layout. Each bind path starts with bindStepTitle, which sets the
 * step container's status and the title's enabled, selected and checked state. getView then marks
 * the first step and sets top and bottom padding by whether the row is first, last or in between.
 * The base class's layoutResId and bindItem are not used.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.custom.view.ScheduleStepView;

// 借款进度页面，列表的Adapter
// 有三种类型，1.纯文字，2.纯文字，但可以点， 3, 进度条
public class ScheduleStepAdapter extends ArrayItemAdapter<ScheduleStepAdapter.StepItem> {

    /**
     * These values double as view types and must stay in the range 0 to getViewTypeCount() - 1,
     * which here is 0 to 2.
     */
    private static int TYPE_PLAIN = 0;
    private static int TYPE_ACTION = 1;
    private static int TYPE_PROGRESS = 2;


    public static class StepItem {
        public String title;
        public String content;
        /**
         * In bindStepTitle, status 0 disables the title and status 2 selects it; with highlighted
         * set, status 2 is passed to the container as 1.
         */
        public int status;
        public int indicatorStatus;
        public boolean highlighted;
        /**
         * Defaults to true, so a step shows the line below its circle unless a caller turns it
         * off.
         */
        public boolean showBottomLine = true;

        public StepItem(String title, int status, int indicatorStatus) {
            this(title, null, status, indicatorStatus);
        }

        public StepItem(String title, String contentText, int status, int indicatorStatus) {
            this.title = title;
            this.content = contentText;
            this.status = status;
            this.indicatorStatus = indicatorStatus;
        }

        public boolean hasContent() {
            return !TextUtils.isEmpty(content);
        }

        /**
         * CheckStep does not override this method, so a check step is drawn with the plain layout
         * and only its title's checked state differs.
         */
        public int getType() {
            return TYPE_PLAIN;
        }
    }

    public static class CheckStep extends StepItem {
        public boolean checked = false;

        public CheckStep(String title, int status, int indicatorStatus, boolean checked) {
            super(title, status, indicatorStatus);
            this.checked = checked;
        }

        public CheckStep(String title, String contentText, int status, int indicatorStatus, boolean checked) {
            super(title, contentText, status, indicatorStatus);
            this.checked = checked;
        }
    }


    /**
     * bindActionStep sets the item itself as the row's click listener, so row taps arrive at this
     * item's onClick.
     */
    public static class ActionStep extends StepItem implements View.OnClickListener {

        public ActionStep(String title, int status, int indicatorStatus) {
            super(title, status, indicatorStatus);
        }

        public ActionStep(String title, String contentText, int status, int indicatorStatus) {
            super(title, contentText, status, indicatorStatus);
        }

        @Override
        public int getType() {
            return TYPE_ACTION;
        }

        @Override
        public void onClick(View view) {

        }
    }

    public static class ProgressStep extends CheckStep {
        /**
         * max defaults to 100, but the constructor always overwrites both fields.
         */
        public int max = 100;
        public int progress = 0;

        public ProgressStep(String title, int status, int indicatorStatus, boolean checked, int max, int progress) {
            super(title, status, indicatorStatus, checked);
            this.max = max;
            this.progress = progress;
        }

        @Override
        public int getType() {
            return TYPE_PROGRESS;
        }
    }

    public ScheduleStepAdapter(Context ctx) {
        // The layout id is 0 because getView inflates its own two layouts and never uses
        // layoutResId.
        super(ctx, 0);
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int index) {
        // In the classes shown, type 1 comes only from ActionStep and type 2 only from
        // ProgressStep, which makes the casts in getView match.
        return getItem(index).getType();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        int type = getItemViewType(index);
        View view = convertView;
        if (TYPE_PLAIN == type || TYPE_ACTION == type) {
            if (view == null) {
                view = inflater.inflate(R.layout.ppd_item_list_loan_schedule_step_normal, parent, false);
            }
            if (type == TYPE_PLAIN)
                bindStepContent(view, getItem(index));
            else
                bindActionStep(view, (ActionStep) getItem(index));
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.ppd_item_list_loan_schedule_step_progress, parent, false);
            }
            bindProgressStep(view, (ProgressStep) getItem(index));
        }

        // Both layouts must contain a ScheduleStepView with id step_container, or this cast and
        // the calls after it fail.
        ScheduleStepView stepContainer = (ScheduleStepView)
                findViewIn(view, R.id.step_container);
        stepContainer.setFirstStep(index == 0);

        // Padding is worked out again on every bind, because a reused row can move between the
        // first, middle and last positions.
        stepContainer.setPadding(
                stepContainer.getPaddingLeft(),
                isFirstItem(index) ? view.getResources().getDimensionPixelOffset(R.dimen.ppd_schedule_first_item_padding_top) :
                        view.getResources().getDimensionPixelOffset(R.dimen.ppd_schedule_other_item_padding_top),
                stepContainer.getPaddingRight(),
                isLastItem(index) ? view.getResources().getDimensionPixelOffset(R.dimen.ppd_schedule_last_item_padding_bottom) :
                        view.getResources().getDimensionPixelOffset(R.dimen.ppd_schedule_other_item_padding_bottom));

        return view;
    }

    private boolean isFirstItem(int index) {
        return index == 0;
    }

    private boolean isLastItem(int index) {
        // With a single item, index 0 is both first and last, so it gets the first top padding and
        // the last bottom padding.
        return index == getItems().size() - 1;
    }

    // 如果需要，那么展示内容
    private void bindStepContent(View container, StepItem item) {
        View title = bindStepTitle(container, item);
        TextView content = findViewIn(container, R.id.ppd_item_content);
        // Content is hidden when it is empty, but setText still runs so a reused row does not keep
        // old content.
        content.setVisibility(item.hasContent() ? View.VISIBLE : View.GONE);
        content.setText(item.content);
        // The content copies the title's enabled and selected state, so both take the same style
        // for the step's status.
        content.setEnabled(title.isEnabled());
        content.setSelected(title.isSelected());
    }

    // 展示 Title ， 因为所有类型都有 title
    private View bindStepTitle(View container, StepItem item) {
        ScheduleStepView stepContainer = (ScheduleStepView)
                findViewIn(container, R.id.step_container);
        stepContainer.setShowOrHideBottomLineOfCircle(item.showBottomLine);
        // Example: status 2 with highlighted set gives body status 1; status 2 without it stays 2;
        // any other status is passed through unchanged.
        stepContainer.setBodyStatus
                (2 == item.status && item.highlighted ? 1 : item.status);
        stepContainer.setIndicatorStatus(item.indicatorStatus);
        CheckedTextView titleText = findViewIn(container, R.id.ppd_item_title);
        titleText.setText(item.title);
        titleText.setEnabled(item.status != 0);
        titleText.setSelected(item.status == 2);
        if (item instanceof CheckStep) {
            titleText.setChecked(((CheckStep) item).checked);
        } else {
            // Non-check steps clear the checked state, so a reused row does not keep a check from
            // a previous item.
            titleText.setChecked(false);
        }
        return titleText;
    }

    // 绑定可操作的布局
    private void bindActionStep(View container, ActionStep item) {
        bindStepContent(container, item);
        // The highlight indicator is made visible for every action row.
        findViewIn(container, R.id.ppd_highlight_indicator)
                .setVisibility(View.VISIBLE);
        container.setOnClickListener(item);
    }


    private void bindProgressStep(View container, ProgressStep item) {
        bindStepTitle(container, item);
        CheckedTextView progressTitle = (CheckedTextView)
                findViewIn(container, R.id.item_progress_title);
        progressTitle.setSelected(!item.checked);
        progressTitle.setChecked(item.checked);
        // Example: progress 30 with max 60 gives 50.0, shown as "50%". Progress above max is
        // clamped to 100%. With max 0 and progress 0 or more, the result is NaN and the cast turns
        // it into "0%".
        float progress = Math.min(item.progress, item.max) * 100.0F / item.max;
        progressTitle.setText((int) progress + "%");
        ProgressBar progressBar = findViewIn(container, R.id.item_progress);
        progressBar.setMax(item.max);
        // A checked step shows its value as secondary progress with primary progress at 0; an
        // unchecked step shows it the other way round. The bar gets the raw value, and ProgressBar
        // itself clamps it to max.
        if (item.checked) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress((int) item.progress);
        } else {
            progressBar.setSecondaryProgress(0);
            progressBar.setProgress((int) item.progress);
        }
    }

    @Override
    protected void bindItem(int index, StepItem item) {
        // getView never calls bindItem, so this exists only to satisfy the abstract method and
        // fails if anything else calls it.
        throw new UnsupportedOperationException("直接重写 getView, 该方法无用");
    }
}
