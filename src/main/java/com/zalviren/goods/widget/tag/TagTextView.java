package com.zalviren.goods.widget.tag;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

/**
 * One tag of FlowLayout: shows value and carries the key the selection is reported under.
 */
public class TagTextView extends AppCompatTextView {
    private String key;
    private String value;

    /**
     * Key and value are kept as given; only value is shown, and it is set once here.
     */
    public TagTextView(Context context, String key, String value) {
        super(context);
        this.key = key;
        this.value = value;
        setText(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
