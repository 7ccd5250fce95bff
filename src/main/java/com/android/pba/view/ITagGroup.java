/*
 * Lays out tag TextViews left to right, wrapping to a new row when the next tag would cross the
 * width inside the padding, with a 10dp gap between tags and between rows. The setters and add
 * methods keep one view per position in tagViews and only change text that differs; the list-based
 * setters also remove views past the new size. onMeasure and onLayout walk the children with the
 * same wrapping rule, so the measured height covers what layout places. A click on any tag passes
 * its text to OnTagClickListener.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.ShopTagEntity;

import java.util.ArrayList;
import java.util.List;

public class ITagGroup extends ViewGroup {
    private TagClickHandler itemClickListener = new TagClickHandler();
    private OnTagClickListener clickListener;

    private OnTagChangeListener changeListener;

    /**
     * Maps a position to the TextView made for it, so a later call for the same index updates that
     * view instead of inflating another.
     */
    private SparseArray<TextView> tagViews = new SparseArray<TextView>();

    private int horizontalSpacing = (int) dp2px(10);
    private int verticalSpacing = (int) dp2px(10);

    /**
     * Size of the last non-empty list passed to setTags(List) or setTagsByShop; the next such call
     * removes tracked views from the new size up to this count.
     */
    private int tagCount;

    public ITagGroup(Context context) {
        this(context, null);
    }

    public ITagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tagGroupStyle);
    }

    public ITagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: inner width 300, tags 100 wide, spacing 10. rowWidth becomes 110, then 220; the
     * third tag needs 320 > 300, so it opens row 1 and height gains the first row's height plus
     * 10. rowWidth counts the gap after each tag, so a one-row width includes one trailing gap.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        int row = 0; // The row counter.

        int rowWidth = 0; // Calc the current maximum width for the current row.
        int rowHeight = 0; // Calc the max tag height, to increase the current
                           // row height if needed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (child.getVisibility() != GONE) {
                // A tag that would overflow the width inside the padding starts a new row. The
                // finished row's height plus verticalSpacing is added to the total height.
                if (rowWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                    height += rowHeight + verticalSpacing;
                    rowHeight = childHeight;
                    row++;
                    rowWidth = childWidth + horizontalSpacing;
                } else {
                    rowHeight = Math.max(rowHeight, childHeight);
                    rowWidth += childWidth + horizontalSpacing;
                }
            }
        }
        // The last row is not closed inside the loop, so its height is added here; with no visible
        // children the height is just the vertical padding.
        height += rowHeight;
        height += getPaddingTop() + getPaddingBottom();
        // A single row wraps its content; once any wrap happened the view takes the whole
        // available width.
        if (row == 0) { // If one line.
            width = rowWidth + getPaddingLeft() + getPaddingRight();
        } else { // If multi-line.
            width = widthSize;
        }
        // An EXACTLY spec overrides both computed sizes, even when the rows need more height.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width;
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height;
        setMeasuredDimension(width, height);
    }

    /**
     * Gone children get no position and do not advance x.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int x = getPaddingLeft(); // The next X to layout the tag.
        int y = getPaddingTop(); // The next Y to layout the tag.

        int rowHeight = 0; // Calc the current maximum height for the current
        // row.
        int rightBoundary = width - getPaddingRight();
        int bottomBoundary = height - getPaddingBottom();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            if (child.getVisibility() != GONE) {
                // The wrapping rule must match onMeasure, or tags are placed outside the measured
                // height. Both compare against the width inside the padding.
                if (x + cWidth > rightBoundary) {
                    x = getPaddingLeft();
                    y = y + rowHeight + verticalSpacing;
                    rowHeight = cHeight;
                } else {
                    rowHeight = Math.max(rowHeight, cHeight);
                }
                // Children are placed at their measured sizes from measureChildren in onMeasure.
                child.layout(x, y, x + cWidth, y + cHeight);
                x = x + cWidth + horizontalSpacing;
            }
        }
    }

    /**
     * Get the current tags name array.
     * 
     * @return The current tags name array.
     */
    public String[] getTags() {
        // Each child is cast to TextView and its text read in child order.
        int childCount = getChildCount();
        List<String> tagList = new ArrayList<String>();
        for (int i = 0; i < childCount; i++) {
            TextView textView = getTagView(i);
            tagList.add(textView.getText().toString());
        }
        String[] tags = new String[tagList.size()];
        tagList.toArray(tags);
        return tags;
    }

    /**
     * Set the new tag array.
     * 
     * @param tags
     */
    public void setTags(String... tags) {
        // Fills positions 0 to length - 1 through addTag; it removes no views beyond the array's
        // length and does not change tagCount.
        int j = tags.length;
        for (int i = 0; i < j; i++) {
            CharSequence text = tags[i];
            addTag(text, i);
        }
    }

    protected TextView getTagView(int index) {
        return (TextView) getChildAt(index);
    }

    /**
     * Set the OnTagChangeListener.
     * 
     * @param listener
     *            The new OnTagChangeListener.
     */
    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * An empty list returns at once and leaves the current tags shown. Example: with five tags
     * recorded and a list of three, the views at 3 and 4 are removed and unmapped, then positions
     * 0 to 2 are reused with the new text.
     */
    public void setTags(List<String> list) {
        int size = list.size();
        if (size == 0) {
            return;
        }

        if (tagCount > size) {
            for (int i = size; i < tagCount; i++) {
                TextView tv = tagViews.get(i);
                if (tv != null) {
                    removeView(tagViews.get(i));
                    tagViews.remove(i);
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            addTag(list.get(i), i);
        }
        tagCount = list.size();
    }
    /**
     * Same update as setTags(List), but each view is built by addShopTag from the entity's name.
     */
    public void setTagsByShop(List<ShopTagEntity> list) {
        int size = list.size();
        if (size == 0) {
            return;
        }

        if (tagCount > size) {
            for (int i = size; i < tagCount; i++) {
                TextView tv = tagViews.get(i);
                if (tv != null) {
                    removeView(tagViews.get(i));
                    tagViews.remove(i);
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            addShopTag(list.get(i), list.get(i).getName(), i);
        }
        tagCount = list.size();
    }

    /**
     * Goes through the varargs setter, so surplus views stay and tagCount is unchanged.
     */
    public void setTags2(List<String> list) {
        setTags(list.toArray(new String[list.size()]));
    }

    /**
     * The hot flag is read only when the view for an index is first created; a reused view only
     * has its text compared and replaced.
     */
    protected void addShopTag(ShopTagEntity tagEntity, CharSequence text, int index) {
        TextView tag = tagViews.get(index);
        if (tag == null) {
            // Inflated without a parent, so addView supplies default layout params; the shared
            // click handler is attached once per view.
            tag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tag_view, null);
            tag.setOnClickListener(itemClickListener);
            tag.setText(text);
            if(tagEntity != null && tagEntity.getIs_hot() == 1){
            	tag.setSelected(true);
            }
            addView(tag, index);
            tagViews.put(index, tag);
        } else {
            // 相同的不需要处理
            if (!tag.getText().toString().equals(text)) {
                tag.setText(text);
            }
        }
    }
    /**
     * Creates or reuses the view at this index as addShopTag does, but with the detail item layout
     * and no selection state.
     */
    protected void addTag(CharSequence text, int index) {
    	TextView tag = tagViews.get(index);
    	if (tag == null) {
    		tag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tag_detail_view, null);
    		tag.setOnClickListener(itemClickListener);
    		tag.setText(text);
    		addView(tag, index);
    		tagViews.put(index, tag);
    	} else {
    		// 相同的不需要处理
    		if (!tag.getText().toString().equals(text)) {
    			tag.setText(text);
    		}
    	}
    }

    /**
     * Converts dp to pixels with the current display density; the spacing fields call it while the
     * view is being constructed.
     */
    public float dp2px(final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public interface OnTagChangeListener {
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * One handler serves every tag and reads the clicked view's current text, so a tag whose text
     * was replaced reports the new text.
     */
    class TagClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tag = (TextView) v;
            if (clickListener != null) {
                clickListener.onTagClick(tag.getText().toString());
            }
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    /**
     * Set the OnTagClickListener.
     * 
     * @param l
     *            The new OnTagClickListener.
     */
    public void setOnTagClickListener(OnTagClickListener l) {
        this.clickListener = l;
    }
}
