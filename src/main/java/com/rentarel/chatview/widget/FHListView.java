package com.rentarel.chatview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of messages in view_chat.
 */
public class FHListView extends ListView {
    public FHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
