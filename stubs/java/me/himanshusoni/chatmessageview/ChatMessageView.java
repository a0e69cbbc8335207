// Stand-in for the chatmessageview library's ChatMessageView, which no registry here serves:
// a layout drawn as a rounded bubble around the message it holds.
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatMessageView extends RelativeLayout {

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xFFE8EAF6);
        bubble.setCornerRadius(24);
        setBackground(bubble);
        setPadding(24, 16, 24, 16);
    }
}
