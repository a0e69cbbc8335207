// Stand-in for the supernova emoji library's EmojiconEditText, which no registry here serves:
// an EditText; the system font draws the emoji typed into it.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
