// Stand-in for ExpandableTextView (com.ms.square.android.expandabletextview), which no registry serves as a jar.
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows at most 8 lines while collapsed, with a toggle under it that expands and collapses it.
 * The toggle shows only when the text is longer than that. Declared in a layout with no children it makes
 * its own text and toggle views; declared with children, the first is the text and the last the toggle.
 * setText with a SparseBooleanArray keeps the collapsed state per list position across recycled rows.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_COLLAPSED_LINES = 8;

    private TextView textView;
    private View toggle;
    private TextView ownToggle;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        if (textView != null) {
            return;
        }
        if (getChildCount() == 0) {
            addView(new TextView(getContext()));
            ownToggle = new TextView(getContext());
            addView(ownToggle);
        }
        textView = (TextView) getChildAt(0);
        View last = getChildAt(getChildCount() - 1);
        toggle = last != textView ? last : null;
        if (toggle != null) {
            toggle.setOnClickListener(this);
            toggle.setVisibility(GONE);
        }
    }

    public void setText(CharSequence text) {
        bindViews();
        collapsedStatus = null;
        collapsed = true;
        textView.setText(text);
        requestLayout();
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        bindViews();
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        collapsed = collapsedStatus.get(position, true);
        textView.setText(text);
        requestLayout();
    }

    public CharSequence getText() {
        return textView == null ? "" : textView.getText();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        if (collapsedStatus != null) {
            collapsedStatus.put(position, collapsed);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (textView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean tooLong = textView.getLineCount() > MAX_COLLAPSED_LINES;
        if (toggle != null) {
            toggle.setVisibility(tooLong ? VISIBLE : GONE);
        }
        if (ownToggle != null) {
            ownToggle.setText(collapsed ? "▼" : "▲");
        }
        if (tooLong && collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
