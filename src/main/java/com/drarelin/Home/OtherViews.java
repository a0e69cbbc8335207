package com.drarelin.Home;

import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.drarelin.Adapters.CommentAdapter;
import com.drarelin.Adapters.FeedCommentAdapter;
import com.drarelin.Util.Global;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * The views and values that the comment screens share: a list, a comment box with its send and
 * emoji buttons, and their progress bars.
 */
public class OtherViews extends AppCompatActivity {
    protected Global global;
    protected ListView listView;
    protected ProgressBar progressBar, commentProgress;
    protected EmojiconEditText emojiconEditText;
    protected ImageView sendCommentImg, emojiBtn;
    protected EmojIconActions emojIcon;
    protected CommentAdapter commentAdapter;
    protected FeedCommentAdapter feedCommentAdapter;
}
