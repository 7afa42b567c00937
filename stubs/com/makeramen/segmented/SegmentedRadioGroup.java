/*
 * Stand-in for the SegmentedRadioGroup widget, which no public registry serves: a plain
 * RadioGroup without the segmented look.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {
    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
