package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终处于焦点状态的TextView。
 */
public class FocusedTextView extends TextView {

    /**
     * 构造函数一。
     *
     * @param context 上下文.
     * @param attrs   参数集.
     * @param defStyle 样式.
     */
    public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {
        // All three constructors are kept so the view can be inflated from XML with or without a
        // style.
        super(context, attrs, defStyle);
    }

    /**
     * 构造函数二。
     *
     * @param context 上下文.
     * @param attrs   参数集.
     */
    public FocusedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数三。
     *
     * @param context 上下文.
     */
    public FocusedTextView(Context context) {
        super(context);
    }

    /**
     * 总是视为已获取焦点。
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
