/*
 * Lays out child views left to right in rows, starting a new row when the next child no longer
 * fits, and handles selecting tags by click. onMeasure groups the children into multiLines and
 * sizes the layout from them, and onLayout then places the children from those same rows, so
 * positions always follow the latest measure pass. setDatas adds the tags, gives each an id equal
 * to its child index and registers this layout as their click listener. onClick then restyles tags
 * in radio or multi mode and reports the result to the matching listener, using the default style
 * taken from the first tag.
 */
package com.zalviren.goods.widget.tag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowLayout extends ViewGroup implements View.OnClickListener {
    // 记录所有的行
    private ArrayList<ArrayList<View>> multiLines = new ArrayList<>();
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    private TagGravity tagGravity = TagGravity.LEFT;
    private TagSelectModel tagSelectModel = TagSelectModel.MULTI_SELECT_MODEL;

    private boolean tagAverageLine = false;
    private int selectedTextColor;
    private int defaultTextColor;
    private float defaultTextSize;
    private Drawable selectedBackground;
    private Drawable defaultBackground = null;

    /**
     * Child index of the selected tag in radio mode, or -1 for none; it can be passed to
     * getChildAt because setDatas sets each tag's id to its index.
     */
    private int last_select_id = -1;

    private OnTagRadioSelectListener onTagRadioSelectListener;
    private OnTagMultiSelectListener onTagMultiSelectListener;

    /**
     * Multi-select state keyed by tag key, with the key also stored as the value, so tags sharing
     * a key share one entry.
     */
    private Map<String, String> selectTagMap = new HashMap<>();

    /**
     * setDatas resets this to -1, so a preset radio selection must be made after setDatas.
     */
    public void setLast_select_id(int last_select_id) {
        this.last_select_id = last_select_id;
    }

    private String flowLayoutTag;

    private List<TagTextView> tags;


    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int parentMeasuredWidth;
    private int lineTagCount;
    /**
     * The row being filled during onMeasure; it keeps its value between passes, but the i == 0
     * test below stops a stale or null row from being read.
     */
    ArrayList<View> oneLineViews = null;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 测量出所有的行
        // 记录所有的行
        multiLines.clear();
        parentMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);// 父亲提供的宽度

        for (int i = 0; i < getChildCount(); i++) {
            // 测量每一个孩子
            View childView = getChildAt(i);

            // The child may use up to the full given width, and the 0 height spec is UNSPECIFIED,
            // so it takes its natural height.
            childView.measure(MeasureSpec.makeMeasureSpec(parentMeasuredWidth, MeasureSpec.AT_MOST), 0);
            // 按行进行分组
            int measuredWidth = childView.getMeasuredWidth();


            // A new row starts when the child is wider than the space left after the row's current
            // width; the first child always opens row one.
            if (i == 0
                    || measuredWidth > parentMeasuredWidth
                    - getPaddingLeft() - getPaddingRight()
                    - getLineWidth(oneLineViews)) {
                oneLineViews = new ArrayList<View>();
                multiLines.add(oneLineViews);
            }
            oneLineViews.add(childView);
        }

        // 用于记录flowlayout的宽高
        setMeasuredDimension(parentMeasuredWidth, getAllLineHeight()
                + getPaddingTop() + getPaddingBottom());
    }

    // 获取所有行的高度
    public int getAllLineHeight() {
        if (multiLines.size() <= 0) {
            return 0;
        }
        // All rows are taken to be as tall as the first child of the first row; e.g. 3 rows,
        // spacing 10, height 40 give 2*10 + 3*40 = 140.
        int allLineHeight = (multiLines.size() - 1) * verticalSpacing;

        // 最小行高
        // 取第0行，获取第0行第0个
        View childView = multiLines.get(0).get(0);
        allLineHeight = allLineHeight + childView.getMeasuredHeight()
                * multiLines.size();

        return allLineHeight;
    }

    // 获取一行的总宽度
    private int getLineWidth(ArrayList<View> oneLineViews) {
        // Sum of child widths plus one horizontalSpacing between each pair; e.g. widths 100 and 80
        // with spacing 10 give 190.
        int oneLineWidth = 0;
        for (int i = 0; i < oneLineViews.size(); i++) {
            View childView = oneLineViews.get(i);
            oneLineWidth = oneLineWidth + childView.getMeasuredWidth();
        }
        // 就加水平之间的距离
        oneLineWidth = oneLineWidth + (oneLineViews.size() - 1)
                * horizontalSpacing;
        return oneLineWidth;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 摆放所有的子孩子
        // 从第一行到最后一行

        // 上一行下去的高度
        int preLineBottom = 0;
        for (int i = 0; i < multiLines.size(); i++) {
            // 取出每一行的孩子来

            // 上一列的右边
            // 每一行x,y的开始位置不同，每一行中每一个位置也不同
            ArrayList<View> oneLineViews = multiLines.get(i);
            // 获取孩子的左间距
            // 左剩余的宽度
            int leftSpc = getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight() - getLineWidth(oneLineViews);

            // Extra width given to each child in average mode; e.g. width 300, no padding, line
            // width 190 gives 110 / 2 = 55 per child.
            int childAverageWidth = leftSpc / oneLineViews.size();//子孩子的平均宽度

            // 每一个孩子左边空出一半的空间剩余空间
            int leftChildSpace = 0;
            // Only positive space is split, so CENTER uses offset 0 for an overflowing row, while
            // RIGHT still adds the negative leftSpc.
            if (leftSpc > 0) {
                leftChildSpace = leftSpc / 2;
            }
            int preColumnRight = 0;
            for (int j = 0; j < oneLineViews.size(); j++) {
                View childView = oneLineViews.get(j);
                int childMeasuredWidth = childView.getMeasuredWidth();
                int childMeasuredHeight = childView.getMeasuredHeight();
                int childLeft = 0;
                // Only the first child of a row gets the gravity offset; the rest follow at
                // horizontalSpacing after the previous right edge. With leftSpc 110 and CENTER,
                // children of width 100 and 80 land at 55..155 and 165..245.
                if (j == 0) {
                    if (tagAverageLine) {
                        childLeft = getPaddingLeft() + preColumnRight;
                    } else {
                        switch (tagGravity) {
                            case LEFT:
                                childLeft = getPaddingLeft()
                                        + preColumnRight;
                                break;
                            case CENTER:
                                childLeft = getPaddingLeft()
                                        + preColumnRight + leftChildSpace;
                                break;
                            case RIGHT:
                                childLeft = getPaddingLeft()
                                        + preColumnRight + leftSpc;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    childLeft = preColumnRight + horizontalSpacing;
                }


                int top = 0;
                // The first row starts below the top padding; later rows start verticalSpacing
                // below the previous row's bottom.
                if (i == 0) {
                    top = getPaddingTop() + preLineBottom;
                } else {
                    top = preLineBottom + verticalSpacing;
                }
                int right = 0;
                // In average mode each child is widened by childAverageWidth, so with the numbers
                // above the row fills 0..155 and 165..300.
                if (tagAverageLine)
                    right = childLeft + childMeasuredWidth + childAverageWidth;
                else
                    right = childLeft + childMeasuredWidth;

                int bottom = top + childMeasuredHeight;

                // 摆放孩子
                childView.layout(childLeft, top, right, bottom);
                // The child is measured again with exactly its laid-out size so its content
                // matches the widened bounds.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - childLeft, MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
                childView.measure(widthMeasureSpec, heightMeasureSpec);
                // 摆放一个孩子，修改上一个右边的值
                preColumnRight = right;
            }
            // 遍历了一行，修改预留出一个空间的值
            preLineBottom = oneLineViews.get(0).getBottom();
        }
    }


    public void setTagSelectModel(TagSelectModel tagSelectModel, int selectedTextColor, int selectedBackground) {
        this.tagSelectModel = tagSelectModel;
        this.selectedTextColor = selectedTextColor;
        // selectedBackground is a drawable resource id here and is resolved through the view's
        // context.
        this.selectedBackground = ContextCompat.getDrawable(getContext(), selectedBackground);
    }

    /**
     * Setting the default colour and background here before setDatas keeps them, because setDatas
     * only fills them in when they are 0 or null.
     */
    public void setTagSelectModel(TagSelectModel tagSelectModel, int selectedTextColor, Drawable selectedBackground, int defaultTextColor, Drawable defaultBackground) {
        this.tagSelectModel = tagSelectModel;
        this.selectedTextColor = selectedTextColor;
        this.selectedBackground = selectedBackground;
        this.defaultTextColor = defaultTextColor;
        this.defaultBackground = defaultBackground;
    }

    public void setTagSelectStyle(int selectedTextColor, Drawable selectedBackground) {
        this.selectedTextColor = selectedTextColor;
        this.selectedBackground = selectedBackground;
    }

    public void setFlowLayoutTag(String flowLayoutTag) {
        this.flowLayoutTag = flowLayoutTag;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public TagGravity getTagGravity() {
        return tagGravity;
    }

    public void setTagGravity(TagGravity tagGravity) {
        this.tagGravity = tagGravity;
    }

    public void setTagAverageLine(boolean tagAverageLine) {
        this.tagAverageLine = tagAverageLine;
    }

    public void setDatas(List<TagTextView> datas) {
        // Null or empty input is ignored and leaves the current tags, views and selection
        // unchanged.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        tags = datas;
        // The new tags start with nothing selected.
        last_select_id = -1;
        selectTagMap.clear();
        removeAllViews();
        TagTextView firstTag = datas.get(0);
        // A colour value of 0 counts as unset, so the first tag's colour for this layout's current
        // drawable state is used.
        if (defaultTextColor == 0)
            defaultTextColor = firstTag.getTextColors().getColorForState(getDrawableState(), 0);
        if (defaultBackground == null)
            defaultBackground = firstTag.getBackground();

        // Captured from the first tag on every call, even when the other defaults are kept.
        defaultTextSize = firstTag.getTextSize();

        for (int i = 0; i < datas.size(); i++) {
            TagTextView textView = datas.get(i);
            // The id doubles as the child index that onClick passes to getChildAt.
            textView.setId(i);
            textView.setMaxLines(1);
            textView.setOnClickListener(this);
            addView(textView);
        }
    }

    public void setOnTagRadioSelectListener(OnTagRadioSelectListener onTagRadioSelectListener) {
        this.onTagRadioSelectListener = onTagRadioSelectListener;
    }

    public void setOnTagMultiSelectListener(OnTagMultiSelectListener onTagMultiSelectListener) {
        this.onTagMultiSelectListener = onTagMultiSelectListener;
    }

    @Override
    public void onClick(View view) {
        // In radio mode nothing changes when no radio listener is set, and clicking the selected
        // tag again returns without notifying.
        if (tagSelectModel == TagSelectModel.RADIO_SELECT_MODEL) {
            if (onTagRadioSelectListener != null) {
                if (last_select_id == -1) {
                    changeTextViewStyle(view);
                    last_select_id = view.getId();
                } else {
                    if (view.getId() == last_select_id) {
                        return;
                    } else {
                        changeTextViewStyle(view);
                        // Restores the previously selected tag to the default style after the new
                        // one is styled.
                        TagTextView lastSelectView = (TagTextView) getChildAt(last_select_id);
                        lastSelectView.setTextColor(defaultTextColor);
                        lastSelectView.setBackground(defaultBackground);
                        last_select_id = view.getId();
                    }
                }

                TagTextView selectTagTextView = (TagTextView) view;
                onTagRadioSelectListener.onTagSelected(flowLayoutTag, selectTagTextView.getKey(), selectTagTextView.getValue(), selectTagTextView);
            }
        } else {
            // In multi mode the map passed to the listener is this layout's own selectTagMap, so
            // it reflects later clicks too.
            if (onTagMultiSelectListener != null) {
                clickTag((TagTextView) view);
                onTagMultiSelectListener.onTagSelected(flowLayoutTag, selectTagMap, (TagTextView) view);
            }
        }
    }

    private void clickTag(TagTextView tagView) {
        // Toggles by key: a present key is removed and the tag is restyled to default, otherwise
        // the key is added and the tag gets the selected style.
        if (selectTagMap.containsKey(tagView.getKey())) {
            selectTagMap.remove(tagView.getKey());
            tagView.setTextColor(defaultTextColor);
            tagView.setBackground(defaultBackground);
        } else {
            selectTagMap.put(tagView.getKey(), tagView.getKey());
            tagView.setBackground(selectedBackground);
            tagView.setTextColor(selectedTextColor);
        }
    }

    private void changeTextViewStyle(View view) {
        TagTextView tv = (TagTextView) view;
        tv.setBackground(selectedBackground);
        tv.setTextColor(selectedTextColor);
        // The single-line limit is applied again along with the selected style.
        tv.setMaxLines(1);
    }

    public enum TagSelectModel {
        RADIO_SELECT_MODEL, MULTI_SELECT_MODEL
    }

    public enum TagGravity {
        LEFT, CENTER, RIGHT
    }

    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 10dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnTagRadioSelectListener {
        /**
         * Gets the group tag from setFlowLayoutTag and the clicked tag's key and value.
         */
        void onTagSelected(String flowLayoutTag, String key, String value, TagTextView selectTagView);
    }

    public interface OnTagMultiSelectListener {
        /**
         * map holds the keys of all currently selected tags.
         */
        void onTagSelected(String flowLayoutTag, Map<String, String> map, TagTextView selectTagView);
    }

}
