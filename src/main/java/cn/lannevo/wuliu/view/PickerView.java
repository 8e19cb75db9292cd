/*
 * A NumberPicker used as a string list: setArray maps the items to indices 0..n-1, and
 * getPickerText maps the current index back to its string.
 */
package cn.lannevo.wuliu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Arrays;

/**
 * 上下滑动选择一项
 */
public class PickerView extends NumberPicker {

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setArray(String[] items, String selected) {
        // The old labels are cleared first, so the picker never reads them against the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.length - 1));
        setDisplayedValues(items);
        // indexOf gives -1 when selected is absent or null, and that falls back to the first item.
        setValue(Math.max(0, Arrays.asList(items).indexOf(selected)));
    }

    public String getPickerText() {
        return getDisplayedValues()[getValue()];
    }
}
