/*
 * Shows the comment thread of one stored post in a web view and lets the reader post a new
 * comment. onCreate copies the shared drawer menu, looks up the post in PostsTable by the "post"
 * intent extra and calls loadComments. loadComments fetches the HTML on a background thread and
 * hands it to the UI thread through uiHandler. That UI step also creates the Comment the send
 * button needs, so until the first load finishes, tapping send only focuses the input. Sending
 * asks for a name and email, posts through ZalverelAPI, saves the author to preferences and
 * reloads. While resumed, the activity listens to PostNetworkStatusCommunicator so that a
 * refreshed or missing post updates the screen.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Comment;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.PostUpdateListener;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.MLWebViewWithLoading;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class CommentActivity extends DrawerFragmentActivity implements LoadPostTaskResultCallback, PostUpdateListener {
    private Post post;
    private Button btn_send;
    private EditText txt_comment;
    /**
     * Raw HTML from the last getCommentsByPost call; written on the loader thread and read by the
     * UI runnable posted right after it.
     */
    private String comments;
    private TextView txt_nothing;
    /**
     * Draft to send. It stays null until the first loadComments finishes and is replaced by a new
     * Comment for the post after every load.
     */
    private Comment comment;
    private InputMethodManager inputManager;

    /**
     * Created with the activity on the main thread, so it runs the loader's result and the delayed
     * scroll on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    private ZalverelAPI api;
    /**
     * Placeholder only; it is overwritten from preferences each time send is tapped.
     */
    private User user;
    private MySharedPreferences preferences;
    private MLWebViewWithLoading webview_comments;
    private Toolbar toolbar;
    private ScrollView mScrollView;

    public CommentActivity() {
        super();
        user = new User();
        api = new ZalverelAPI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        // create the menu...
        Menu menu = navigationView.getMenu();
        // Utils.menu is the copy built by setupNavigationDrawer. Each item is re-added with the
        // same group, id, order, title and intent so that choosing it launches the same screen.
        // When it is null, the inflated menu is kept.
        if (Utils.menu != null) {
            menu.clear();
            for (int i = 0; i < Utils.menu.size(); ++i) {
                MenuItem base = Utils.menu.getItem(i);
                MenuItem newItem = menu.add(base.getGroupId(), base.getItemId(), base.getOrder(), base.getTitle());
                newItem.setIntent(base.getIntent());
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);

        mScrollView = (ScrollView) findViewById(R.id.scroll);
        txt_nothing = (TextView) findViewById(R.id.txt_nothing);
        txt_comment = (EditText) findViewById(R.id.txt_comment);

        // Direction
        boolean isRtlFromConfig = CommonFunctions.getBooleanPreference(getApplicationContext().getSharedPreferences("ZalverelPreferences", MODE_PRIVATE), "rtl_text_enable", false);

        // setTextDirection exists only from API 17, so the version check guards both calls.
        if (isRtlFromConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            findViewById(android.R.id.content).setTextDirection(View.TEXT_DIRECTION_RTL);
            txt_comment.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        webview_comments = (MLWebViewWithLoading) findViewById(R.id.webview_comments);

        // After each page load, scrolls the outer ScrollView to the bottom. The 500 ms delay lets
        // the web view lay out the new content first, so the bottom reflects its height.
        ZalverelWebViewClient client = new ZalverelWebViewClient(this, webview_comments.getWebView()) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.smoothScrollTo(0, mScrollView.getBottom());
                    }
                }, 500);

            }
        };
        webview_comments.setup(this, client);

        webview_comments.enableProgress(true);
        webview_comments.setAllowOpenBrowserActivity(true);
        webview_comments.getSettings().setDefaultTextEncodingName("utf-8");

        // Get post...

        int post_id = getIntent().getIntExtra("post", 0);
        btn_send = (Button) findViewById(R.id.btn_send);
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        // The table is opened just for this one lookup and closed straight after it.
        postsTable.open();
        post = postsTable.getPostsById(post_id);
        postsTable.close();
        updateSendBtn();

        preferences = new MySharedPreferences(getApplicationContext());

        // Title is the stored comment count followed by the localized title string, e.g. 12 and
        // the string give "12 <title>"; comments are loaded here as well. Without a stored post
        // the screen stays empty with sending off.
        if (post != null) {
            updateUIAfterPostLoaded(toolbar, post.comments_count + " " + getString(R.string.title_comments));
        }

        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Sending a comment...

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sending needs both non-empty text and a draft created by a finished load;
                // otherwise focus just moves to the input.
                if (txt_comment.getText().length() > 0 && comment != null) {

                    comment.setContent(txt_comment.getText().toString());

                    // Create a dialog for get user name and email...

                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
                    final View view = LayoutInflater.from(CommentActivity.this).inflate(R.layout.dialog_comment, null);
                    final EditText txt_name = (EditText) view.findViewById(R.id.txt_name);
                    final EditText txt_email = (EditText) view.findViewById(R.id.txt_email);
                    // Reloads the saved profile on every tap so the dialog is prefilled with the
                    // last author used.
                    user = preferences.getUserPreferences();
                    txt_name.setText(user.getName());
                    txt_email.setText(user.getEmail());
                    builder.setView(view).setTitle(getResources().getString(R.string.msg_comment))
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Author and timestamp are set only on confirm, so cancelling
                                    // leaves the draft without them.
                                    comment.setAuthor(new User(txt_name.getText().toString(), txt_email.getText().toString()));
                                    comment.setDate_time(new Date());
                                    // Post comment...
                                    api.addComment(comment);
                                    txt_comment.setText("");
                                    // Hide keyboard...
                                    if (inputManager.isAcceptingText()) {
                                        inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                                                        .getWindowToken(),
                                                0);
                                    }
                                    // Stores the entered name and email so the next dialog is
                                    // prefilled.
                                    preferences.setPreferencesProfile(comment.getAuthor());
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.msg_comment_sent), Toast.LENGTH_LONG).show();
                                    // Reloads with no delay. This also replaces the draft, so the
                                    // next comment starts fresh.
                                    loadComments(0);
                                }
                            }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    // The dialog fields follow the same RTL setting as the main layout.
                    if (isRtlFromConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        txt_name.setTextDirection(View.TEXT_DIRECTION_RTL);
                        txt_email.setTextDirection(View.TEXT_DIRECTION_RTL);
                    }

                    // Keeps OK enabled only while both name and email are non-empty, rechecked
                    // after every edit in either field.
                    TextWatcher textwatcher = new TextWatcher() {
                        private void handleText() {
                            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (txt_name.getText().length() > 0 && txt_email.getText().length() > 0) {
                                okButton.setEnabled(true);
                            } else {
                                okButton.setEnabled(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            handleText();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                    };
                    txt_name.addTextChangedListener(textwatcher);
                    txt_email.addTextChangedListener(textwatcher);
                    // AlertDialog.getButton returns the button only once the dialog is shown, so
                    // the initial OK state is set after show().
                    dialog.show();
                    if (txt_name.getText().length() > 0 && txt_email.getText().length() > 0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }

                } else {
                    txt_comment.requestFocus();
                }
            }
        });
    }

    /**
     * Does nothing when the post is null, so no load is started and the title is left unchanged.
     */
    private void updateUIAfterPostLoaded(Toolbar toolbar, final String title) {
        if (post != null) {
            loadComments(0);
            ToolbarUtils.setTitle(this, toolbar, title);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause limits post updates to while the
        // activity is in the foreground.
        PostNetworkStatusCommunicator.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PostNetworkStatusCommunicator.removeListener(this);
    }

    /**
     * Home closes the screen; every item is reported as handled because the method always returns
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onPostReceived(Post post, int postId) {
        // Passes the loaded post to the communicator instead of applying it here; the change
        // arrives through postUpdated.
        PostNetworkStatusCommunicator.updatePost(post, postId);
    }

    @Override
    public void postUpdated(Post post, int postId) {
        // Applies the post the communicator supplies. A null post means the article is gone: the
        // non-cancelable dialog's only button goes back.
        this.post = post;
        updateSendBtn();
        if (post != null) {
            updateUIAfterPostLoaded(toolbar, post.comments_count + " " + getString(R.string.title_comments));
        } else {
            new AlertDialog.Builder(this).setTitle("Article not available").setMessage("This article is no longer available.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, int which) {

                    onBackPressed();

                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Waits delay milliseconds, then fetches. An interrupted sleep is logged and the fetch still
     * runs. The fetch reads post.getId(), so the post must be set before the call.
     */
    public void loadComments(final long delay) {
        new Thread() {

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }

            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                // Network call made off the UI thread; the result is shared through the comments
                // field.
                comments = api.getCommentsByPost(post.getId());

                uiHandler.post(new Runnable() {

                    @Override
                    protected void finalize() throws Throwable {
                        System.out.println(post.comments_count);
                        super.finalize();
                    }

                    @Override
                    public void run() {
                        // A response counts as comments only if it contains "ml_comment". Anything
                        // else, null included, shows the empty-state text and hides the web view.
                        if (comments != null && comments.contains("ml_comment")) {
                            try {
                                // loadData without base64 takes percent-encoded data. URLEncoder
                                // turns spaces into '+', which would show as literal plus signs,
                                // so they become %20: "a b" gives "a+b", then "a%20b".
                                String html = URLEncoder.encode(comments, "utf-8").replaceAll("\\+", "%20");
                                webview_comments.loadData(html, "text/html; charset=UTF-8", "utf-8");
                                txt_nothing.setVisibility(View.GONE);
                                webview_comments.setVisibility(View.VISIBLE);
                            } catch (UnsupportedEncodingException e) {

                                Log.e("webview", "", e);
                            }
                        } else {
                            txt_nothing.setVisibility(View.VISIBLE);
                            webview_comments.setVisibility(View.GONE);
                        }
                        // A new draft bound to the current post is created on every load, whatever
                        // the response was.
                        comment = new Comment();
                        comment.setPost(post);

                    }
                });
            }
        }.start();
    }

    /**
     * The send button is enabled exactly when a post is present.
     */
    private void updateSendBtn() {
        if (post != null) {
            btn_send.setEnabled(true);
        } else {
            btn_send.setEnabled(false);
        }
    }
}
