package com.zalviren.goods.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * Bottom sheet dialog (the live room keeps a field of this type).
 */
public class SpringBackBottomSheetDialog extends BottomSheetDialog {

    public SpringBackBottomSheetDialog(Context context) {
        // Uses the default bottom sheet theme resolved from the context.
        super(context);
    }
}
