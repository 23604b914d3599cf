package com.daldetec.maf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 带格式校验的输入框: {@link #setMatchPattern} 设定正则, {@link #isMatched} 判断当前输入是否完全匹配。
 */
public class MatchableEditText extends EditText {

    private Pattern pattern;

    public MatchableEditText(Context context) {
        super(context);
    }

    public MatchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMatchPattern(String regex) {
        pattern = regex == null ? null : Pattern.compile(regex);
    }

    /** 未设定格式时, 非空即匹配 */
    public boolean isMatched() {
        String text = getText().toString().trim();
        return pattern == null ? text.length() > 0 : pattern.matcher(text).matches();
    }
}
