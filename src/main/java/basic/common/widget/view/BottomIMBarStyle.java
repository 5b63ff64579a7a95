/*
 * Chat input bar that forwards each action to a ChatView: typing notices, image, photo and file
 * sending, hold-to-talk voice through startSendVoice and endSendVoice, and game invites. The more
 * panel and the game panel are mutually exclusive; opening either hides the keyboard and can be
 * vetoed by OnOpenInputListener, while focusing the text field closes both. Voice mode swaps the
 * text field for a press-and-hold button; leaving it is immediate, but entering it goes through
 * ChatView, which has to call voiceClickSwitcher back. The game list is fetched on first opening
 * and rendered as inflated rows in a LinearLayout.
 */
package basic.common.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.TIM.ui.VoiceSendingView;
import basic.common.TIM.viewfeatures.ChatView;
import basic.common.http.FunHttpResponseListener;

import com.bumptech.glide.Glide;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.model.game.RecommendGame;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字与发送、语音(按住说话，上滑取消)、更多(相册、拍照、文件)、游戏邀请面板
 */
public class BottomIMBarStyle extends LinearLayout {

    /** 正在输入的通知间隔，毫秒 */
    private static final long TYPING_INTERVAL = 3000;

    private EditText input;
    private TextView voicePanel;
    private ImageView btnVoice;
    private ImageView btnAdd;
    private ImageView btnGame;
    private TextView btnSend;
    private View morePanel;
    private View gamePanel;
    private TextView tvGameEmpty;
    private LinearLayout llGameList;

    private ChatView chatView;
    private VoiceSendingView voiceSendingView;
    private OnOpenInputListener onOpenInputListener;
    private OnDFaceItemClickListener onDFaceItemClickListener;
    private boolean isVoiceMode;
    private boolean gameLoaded;
    private long lastTypingTime;
    private final List<RecommendGame> games = new ArrayList<>();

    public interface OnOpenInputListener {
        boolean onOpenInput();
    }

    public interface OnDFaceItemClickListener {
        void onItemClick(String img_name);
    }

    public BottomIMBarStyle(Context context) {
        this(context, null);
    }

    public BottomIMBarStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_im_bar_style, this);
        input = (EditText) findViewById(R.id.input);
        voicePanel = (TextView) findViewById(R.id.voice_panel);
        btnVoice = (ImageView) findViewById(R.id.btn_voice);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        btnGame = (ImageView) findViewById(R.id.btn_game);
        btnSend = (TextView) findViewById(R.id.btn_send);
        morePanel = findViewById(R.id.morePanel);
        gamePanel = findViewById(R.id.gamePanel);
        tvGameEmpty = (TextView) findViewById(R.id.tv_game_empty);
        llGameList = (LinearLayout) findViewById(R.id.ll_game_list);
        initListeners();
    }

    private void initListeners() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = s != null && s.length() > 0;
                btnSend.setVisibility(hasText ? VISIBLE : GONE);
                btnAdd.setVisibility(hasText ? GONE : VISIBLE);
                long now = System.currentTimeMillis();
                // A typing notice is sent only when there is text, the field is focused (so
                // setEditString on an unfocused field sends none), a ChatView is set, and more
                // than 3000 ms passed since the last one. lastTypingTime starts at 0, so the first
                // keystroke always sends; then keys at +1000 ms send nothing and at +3500 ms send
                // again.
                if (hasText && chatView != null && input.hasFocus() && now - lastTypingTime > TYPING_INTERVAL) {
                    lastTypingTime = now;
                    chatView.sending();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus closes both panels but leaves the keyboard to the system.
                if (hasFocus) {
                    morePanel.setVisibility(GONE);
                    gamePanel.setVisibility(GONE);
                }
            }
        });
        btnVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVoiceMode) {
                    voiceClickSwitcher();
                } else if (chatView != null) {
                    // 先申请录音权限，通过后界面调用 voiceClickSwitcher
                    chatView.showSendVoice();
                }
            }
        });
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(morePanel);
            }
        });
        btnGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // gameLoaded is set only on success, so a failed fetch is retried on the next
                // click; the panel toggles at once and shows earlier content until the response
                // arrives.
                if (!gameLoaded) {
                    upDataGameInvite();
                }
                togglePanel(gamePanel);
            }
        });
        findViewById(R.id.btn_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) chatView.sendImage();
            }
        });
        findViewById(R.id.btn_photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) chatView.sendPhoto();
            }
        });
        findViewById(R.id.btn_file).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) chatView.sendFile();
            }
        });
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a ChatView the touch is not consumed and no recording starts.
                if (chatView == null) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voicePanel.setText(R.string.chat_voice_release);
                        chatView.startSendVoice();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 手指移出按钮上方即取消
                        if (voiceSendingView != null) {
                            // Y is relative to the voice panel, so a negative value means the
                            // finger has moved above its top edge.
                            if (event.getY() < 0) {
                                voiceSendingView.showCancel();
                            } else {
                                voiceSendingView.showRecording();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (voiceSendingView != null) voiceSendingView.showCancel();
                        chatView.endSendVoice();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 取消时 endSendVoice 也停止录音，只是不发送
                        chatView.endSendVoice();
                        break;
                }
                // Consuming every event, including DOWN, keeps MOVE and UP coming to this listener
                // for the whole gesture.
                return true;
            }
        });
    }

    /**
     * 打开或收起一个面板(更多/游戏)，另一个收起
     */
    private void togglePanel(View panel) {
        // Decided before both panels are hidden, otherwise the target would always look closed;
        // only opening can be vetoed, closing always goes through.
        boolean open = panel.getVisibility() != VISIBLE;
        if (open && onOpenInputListener != null && !onOpenInputListener.onOpenInput()) {
            return;
        }
        hideKeyboard();
        morePanel.setVisibility(GONE);
        gamePanel.setVisibility(GONE);
        panel.setVisibility(open ? VISIBLE : GONE);
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setVoiceSendingView(VoiceSendingView voiceSendingView) {
        this.voiceSendingView = voiceSendingView;
    }

    /**
     * 显示游戏邀请按钮
     */
    public void setShowSendGiftButton(boolean show) {
        btnGame.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnOpenInputListener(OnOpenInputListener onOpenInputListener) {
        this.onOpenInputListener = onOpenInputListener;
    }

    public void setSendListener(OnClickListener listener) {
        btnSend.setOnClickListener(listener);
    }

    public void setOnDFaceItemClickListener(OnDFaceItemClickListener listener) {
        this.onDFaceItemClickListener = listener;
    }

    public String getEditString() {
        return input.getText().toString();
    }

    public void setEditString(String s) {
        input.setText(s == null ? "" : s);
        input.setSelection(input.getText().length());
    }

    public EditText getIM_Text_Edit() {
        return input;
    }

    /**
     * 收起键盘和所有面板
     */
    public void hideAllView() {
        hideKeyboard();
        morePanel.setVisibility(GONE);
        gamePanel.setVisibility(GONE);
    }

    /**
     * 文字输入与按住说话切换
     */
    public void voiceClickSwitcher() {
        // Entering voice mode hides keyboard and panels and always shows add instead of send;
        // leaving restores send or add from the current text and refocuses the field, which closes
        // both panels through the focus listener.
        isVoiceMode = !isVoiceMode;
        if (isVoiceMode) {
            hideAllView();
            input.setVisibility(GONE);
            voicePanel.setVisibility(VISIBLE);
            btnVoice.setImageResource(android.R.drawable.ic_menu_edit);
            btnSend.setVisibility(GONE);
            btnAdd.setVisibility(VISIBLE);
        } else {
            voicePanel.setVisibility(GONE);
            input.setVisibility(VISIBLE);
            btnVoice.setImageResource(android.R.drawable.ic_btn_speak_now);
            boolean hasText = input.getText().length() > 0;
            btnSend.setVisibility(hasText ? VISIBLE : GONE);
            btnAdd.setVisibility(hasText ? GONE : VISIBLE);
            input.requestFocus();
        }
    }

    /**
     * 录音结束，按钮恢复
     */
    public void setVoiceNor() {
        voicePanel.setText(R.string.chat_voice_press);
    }

    /**
     * 重新获取可邀请的游戏
     */
    public void upDataGameInvite() {
        HttpHandler.getImGameInvite(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object key, JSONObject data) {
                // Cleared before parsing, so a success with no usable list leaves the game list
                // empty and shows the empty label.
                games.clear();
                if (data != null) {
                    // Accepts either {"msg": [...]} or {"msg": {"list": [...]}}; entries that are
                    // not JSON objects are skipped.
                    JSONArray list = data.optJSONArray("msg");
                    if (list == null && data.optJSONObject("msg") != null) {
                        list = data.optJSONObject("msg").optJSONArray("list");
                    }
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null) {
                                games.add(new RecommendGame(item));
                            }
                        }
                    }
                }
                // Marked loaded even when the list is empty; on error only a toast is shown and
                // the previous list stays.
                gameLoaded = true;
                showGames();
            }

            @Override
            public void onError(Object key, String errorMsg) {
                if (chatView != null) chatView.showToast(errorMsg);
            }
        });
    }

    private void showGames() {
        // Rows are rebuilt from scratch on every call, and the empty label shows only when there
        // are no games.
        llGameList.removeAllViews();
        tvGameEmpty.setVisibility(games.isEmpty() ? VISIBLE : GONE);
        for (final RecommendGame game : games) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_im_game_invite, llGameList, false);
            ((TextView) item.findViewById(R.id.tv_game_name)).setText(game.getName());
            Glide.with(getContext()).load(game.getSmall_img()).into((ImageView) item.findViewById(R.id.iv_game));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click closes the game panel and then sends the invite for that game.
                    gamePanel.setVisibility(GONE);
                    if (chatView != null) chatView.sendGame(game);
                }
            });
            llGameList.addView(item);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        // Focus is cleared after hiding the keyboard, so a later tap on the field regains focus
        // and runs the focus listener again.
        input.clearFocus();
    }
}
