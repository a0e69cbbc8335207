// Stand-in for the LikeButton library's button, which no registry here serves. setLiked sets and
// shows the state without telling the listener; a tap flips the state, shows it, and calls the
// listener's liked or unLiked.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LikeButton extends TextView implements View.OnClickListener {

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        show();
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        show();
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public void onClick(View view) {
        liked = !liked;
        show();
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
    }

    private void show() {
        setText(liked ? "\u2665 Liked" : "\u2661 Like");
        setTextColor(liked ? 0xFFE91E63 : 0xFF616161);
    }
}
