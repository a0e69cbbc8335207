// Stand-in for the supernova emoji library's EmojiconTextView, which no registry here serves:
// a TextView; the system font draws the emoji in its text.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
