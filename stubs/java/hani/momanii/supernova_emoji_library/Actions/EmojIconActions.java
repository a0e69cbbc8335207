// Stand-in for the supernova emoji library's EmojIconActions, which no registry here serves.
// ShowEmojIcon opens a small panel of emoji at the bottom of the window; a choice is typed into
// the box at its cursor, and the button shows the keyboard icon. The next ShowEmojIcon, from this
// object or a new one, closes the panel and puts the emoji icon back.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764\uFE0F"};
    private static PopupWindow panel;

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private boolean useSystemEmoji;
    private int keyboardIcon, emojiIcon;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    /** The panel always shows the system's emoji; the flag is kept as the library keeps it. */
    public void setUseSystemEmoji(boolean useSystemEmoji) {
        this.useSystemEmoji = useSystemEmoji;
    }

    public void setIconsIds(int keyboardIcon, int emojiIcon) {
        this.keyboardIcon = keyboardIcon;
        this.emojiIcon = emojiIcon;
    }

    public void ShowEmojIcon() {
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
            panel = null;
            emojiButton.setImageResource(emojiIcon);
            return;
        }
        LinearLayout choices = new LinearLayout(context);
        for (final String emoji : EMOJI) {
            TextView choice = new TextView(context);
            choice.setText(emoji);
            choice.setTextSize(28);
            choice.setPadding(16, 16, 16, 16);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.getText().insert(Math.max(editText.getSelectionStart(), 0), emoji);
                }
            });
            choices.addView(choice);
        }
        panel = new PopupWindow(choices, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        emojiButton.setImageResource(keyboardIcon);
    }
}
