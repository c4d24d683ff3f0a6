/*
 * A settings row built as a horizontal LinearLayout that inflates its own title, right-hand text
 * and notice dot and fills them from the leftText, rightText and showNotice attributes; callers
 * can later change the right text and the dot.
 */
package com.zalviren.goods.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalviren.goods.R;

/**
 * One row of the "mine" and settings lists: a title on the left, a text on the right and a notice
 * dot before it. Layout attributes: leftText, rightText, showNotice.
 */
public class MineItemLayout extends LinearLayout {
    private TextView titleTv;
    private TextView rightTv;
    private View noticeView;

    public MineItemLayout(Context context) {
        this(context, null);
    }

    public MineItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls below find them only after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_mine_item, this, true);
        titleTv = (TextView) findViewById(R.id.tv_mine_item_title);
        rightTv = (TextView) findViewById(R.id.tv_mine_item_right);
        noticeView = findViewById(R.id.v_mine_item_notice);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MineItemLayout);
        titleTv.setText(a.getString(R.styleable.MineItemLayout_leftText));
        rightTv.setText(a.getString(R.styleable.MineItemLayout_rightText));
        // showNotice defaults to false, so the dot stays hidden unless the XML asks for it; a
        // missing leftText or rightText leaves that text empty.
        setMessageNoticeVisible(a.getBoolean(R.styleable.MineItemLayout_showNotice, false));
        a.recycle();
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    public CharSequence getRightText() {
        return rightTv.getText();
    }

    public void setMessageNoticeVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the row.
        noticeView.setVisibility(visible ? VISIBLE : GONE);
    }
}
