/*
 * Chat input bar that inflates its own layout and switches between a text field, a hold-to-talk
 * voice button, a custom-face grid and a "more" panel, plus a multi-select action row that
 * replaces the input row. Only one of the face grid, the more panel and the voice input is open at
 * a time: each opener first hides the soft keyboard and the others, and opening can be vetoed by
 * OnOpenInputListener. Picture, camera and video launch activities for result through the hosting
 * Activity. The multi-select buttons run whichever Runnable the host has registered, and the
 * action buttons are enabled only while updateEditModeStatus reports a count above zero.
 */
package basic.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.audio.AudioRecordHandler;
import basic.common.library.GestureEnabledPullToRefreshListView;
import basic.common.model.CloudContact;
import basic.common.model.FaceObject;
import basic.common.util.FaceCustomUtil;
import basic.common.util.FileUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.LXUtil;
import basic.common.util.PicturesPluginUtil;

import com.lanterel.instantgame.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天界面底部输入栏：文字(发送键)、表情(自定义表情)、语音(按住说话)、更多(图片、拍照、视频、单聊里的名片)，
 * 以及多选模式下的操作栏(删除、逐条/合并转发、收藏)
 */
public class BottomIMBar extends LinearLayout {

    /** 录像等临时文件的目录，以"/"结尾 */
    public static String DIC = FileUtil.ROOT_FOLDER + "/";

    // 选图、拍照、录像的请求码，结果由聊天界面的 onActivityResult 处理
    private static final int REQUEST_CODE_PICK_PICTURE = 7015;
    private static final int REQUEST_CODE_CAMERA = 7014;
    private static final int REQUEST_CODE_RECORD_VIDEO = 8005;

    /** 输入模式：1 语音，2 文字（保存草稿时记下） */
    public int flagMode = 0;

    public interface ShowContactSelectListener {
        void showContactAct();
    }

    public interface OnOpenInputListener {
        boolean onOpenInput();
    }

    public interface OnDFaceItemClickListener {
        void onItemClick(String msg);
    }

    public interface OnClickCustomFaceListener {
        void onClickCustom(FaceObject faceObject);
    }

    public View bar;
    private EditText editText;
    private TextView switchBtn;
    private TextView sendBtn;
    private IMVoiceInputButton voiceInput;
    private GridView faceGrid;
    private View panel;
    private View editPanel;
    private TextView editCount;

    private long imGroupId;
    private long toAccountId;
    private long officeId;
    private CloudContact toAccount;
    /**
     * While true, the next text change cannot open the contact picker; any text change clears it,
     * so it suppresses exactly one change, such as filling in a draft.
     */
    private boolean firstInit;
    /**
     * While true, the switch, face and more buttons ignore clicks.
     */
    private boolean lockForAudioRecord;
    private boolean showSendGiftButton;
    /**
     * Set on each camera click, before the camera app is launched.
     */
    private String cFilePath;

    private ShowContactSelectListener showContactSelectListener;
    private OnOpenInputListener onOpenInputListener;
    private OnDFaceItemClickListener onDFaceItemClickListener;
    private OnClickCustomFaceListener onClickCustomFaceListener;
    private Runnable deleteRunnable;
    private Runnable transmitOneByOneRunnable;
    private Runnable transmitTogetherRunnable;
    private Runnable collectTogetherRunnable;
    private GestureEnabledPullToRefreshListView pullToRefreshListView;

    /**
     * Flat list of custom faces; grid positions index straight into it.
     */
    private final ArrayList<FaceObject> faces = new ArrayList<>();

    public BottomIMBar(Context context) {
        this(context, null);
    }

    public BottomIMBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_im_bar, this);
        bar = findViewById(R.id.bottom_im_bar_input_row);
        editText = (EditText) findViewById(R.id.bottom_im_bar_edit);
        switchBtn = (TextView) findViewById(R.id.bottom_im_bar_switch);
        sendBtn = (TextView) findViewById(R.id.bottom_im_bar_send);
        voiceInput = (IMVoiceInputButton) findViewById(R.id.bottom_im_bar_voice_input);
        faceGrid = (GridView) findViewById(R.id.bottom_im_bar_face_grid);
        panel = findViewById(R.id.bottom_im_bar_panel);
        editPanel = findViewById(R.id.bottom_im_bar_edit_panel);
        editCount = (TextView) findViewById(R.id.bottom_im_bar_edit_count);
        initListeners();
    }

    private void initListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button replaces the more button while any text is present.
                sendBtn.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                findViewById(R.id.bottom_im_bar_more).setVisibility(s.length() > 0 ? GONE : VISIBLE);
                // 群聊里刚输入一个@，打开选人
                if (!firstInit && imGroupId > 0 && count == 1 && s.charAt(start) == '@' && showContactSelectListener != null) {
                    // Reached only when exactly one character was inserted, it is '@', and the
                    // chat is a group (imGroupId > 0); pasting "a@" gives count 2 and does not
                    // open the picker.
                    showContactSelectListener.showContactAct();
                }
                firstInit = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // If the host vetoes, focus is dropped again so the text field does not stay
                    // focused, and the open panels are left as they were.
                    if (onOpenInputListener != null && !onOpenInputListener.onOpenInput()) {
                        editText.clearFocus();
                        return;
                    }
                    // Focusing the text field closes the face grid and the more panel, so the
                    // keyboard and a panel are never shown together.
                    hideFace();
                    hidePanel();
                }
            }
        });
        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockForAudioRecord) {
                    return;
                }
                // Going back to text is never vetoed and also opens the keyboard; switching to
                // voice needs canOpen to approve.
                if (voiceInput.getVisibility() == VISIBLE) {
                    setToText();
                    toggleSoft(true);
                } else if (canOpen()) {
                    setToVoice();
                }
            }
        });
        findViewById(R.id.bottom_im_bar_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockForAudioRecord) {
                    return;
                }
                if (faceGrid.getVisibility() == VISIBLE) {
                    hideFace();
                } else if (canOpen()) {
                    // Keyboard, panel and voice input are closed before the grid opens;
                    // hideAudioInput also cancels any recording in progress.
                    toggleSoft(false);
                    hidePanel();
                    hideAudioInput();
                    showFace();
                }
            }
        });
        findViewById(R.id.bottom_im_bar_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockForAudioRecord) {
                    return;
                }
                if (panel.getVisibility() == VISIBLE) {
                    hidePanel();
                } else if (canOpen()) {
                    toggleSoft(false);
                    hideFace();
                    hideAudioInput();
                    panel.setVisibility(VISIBLE);
                }
            }
        });
        findViewById(R.id.bottom_im_bar_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.lanterel.instantgame.action.view", Uri.parse("lianxi_ismpbc://calendar/image_select"));
                intent.putExtra("isShowGif", true);
                startForResult(intent, REQUEST_CODE_PICK_PICTURE);
            }
        });
        findViewById(R.id.bottom_im_bar_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is remembered before launching so the host can read where the photo was
                // written through getCFilePath, since the camera result need not carry it.
                File file = PicturesPluginUtil.getInstance().getCurrentPhotoFile();
                cFilePath = file.getAbsolutePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startForResult(intent, REQUEST_CODE_CAMERA);
            }
        });
        findViewById(R.id.bottom_im_bar_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = new File(DIC + "video_cache");
                // mkdirs creates the cache folder if needed; the file name is the current time in
                // milliseconds plus ".mp4", so each recording gets a new name, and its path is not
                // stored on this bar.
                dir.mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, System.currentTimeMillis() + ".mp4")));
                startForResult(intent, REQUEST_CODE_RECORD_VIDEO);
            }
        });
        findViewById(R.id.bottom_im_bar_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed first; the card picker starts only when the context is an
                // Activity.
                hidePanel();
                if (getContext() instanceof Activity) {
                    LXUtil.startSelectCard((Activity) getContext(), toAccount);
                }
            }
        });
        // Indices 0 to 3 map to delete, forward one by one, forward together and collect in
        // runnableClick.
        findViewById(R.id.bottom_im_bar_edit_delete).setOnClickListener(runnableClick(0));
        findViewById(R.id.bottom_im_bar_edit_transmit_one).setOnClickListener(runnableClick(1));
        findViewById(R.id.bottom_im_bar_edit_transmit_all).setOnClickListener(runnableClick(2));
        findViewById(R.id.bottom_im_bar_edit_collect).setOnClickListener(runnableClick(3));
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions outside faces are ignored.
                if (onClickCustomFaceListener != null && position < faces.size()) {
                    onClickCustomFaceListener.onClickCustom(faces.get(position));
                }
            }
        });
    }

    private OnClickListener runnableClick(final int which) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Runnable is read at click time, so one set after initListeners still takes
                // effect; an unset Runnable makes the button do nothing.
                Runnable r = which == 0 ? deleteRunnable : which == 1 ? transmitOneByOneRunnable
                        : which == 2 ? transmitTogetherRunnable : collectTogetherRunnable;
                if (r != null) {
                    r.run();
                }
            }
        };
    }

    private boolean canOpen() {
        // With no listener, opening is always allowed.
        return onOpenInputListener == null || onOpenInputListener.onOpenInput();
    }

    private void startForResult(Intent intent, int requestCode) {
        // The panel is closed before launching; with no Activity context nothing starts, and an
        // exception while starting, such as no matching activity, is printed and swallowed.
        hidePanel();
        if (getContext() instanceof Activity) {
            try {
                ((Activity) getContext()).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*----------------------------- 文字 -----------------------------*/

    public EditText getIM_Text_Edit() {
        return editText;
    }

    public String getEditString() {
        return editText.getText().toString();
    }

    public void setEditString(CharSequence s) {
        // Null becomes empty text, and the cursor is moved to the end.
        editText.setText(s == null ? "" : s);
        editText.setSelection(editText.getText().length());
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    public void setFlagMode(int flagMode) {
        this.flagMode = flagMode;
    }

    /**
     * 在光标处插入(如@的人名)，后面带一个空格
     */
    public void insertToEditText(String str) {
        // getSelectionStart returns -1 when the field has no selection, which is clamped to 0 so
        // the text goes at the start. Example: "hi" with the cursor at 2 and str "Tom" becomes
        // "hiTom ".
        int index = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(index, str + " ");
    }

    public void setToText() {
        flagMode = 2;
        voiceInput.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        switchBtn.setText(R.string.ownim_bar_voice);
    }

    public void setToVoice() {
        flagMode = 1;
        // Keyboard, face grid and panel are closed before the voice button appears.
        toggleSoft(false);
        hideFace();
        hidePanel();
        voiceInput.setVisibility(VISIBLE);
        editText.setVisibility(GONE);
        switchBtn.setText(R.string.ownim_bar_keyboard);
    }

    public void toggleSoft(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            // Focus is requested before showing, because showSoftInput acts on a focused view;
            // this also runs the focus listener, which can veto through onOpenInput.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void setSendListener(OnClickListener listener) {
        sendBtn.setOnClickListener(listener);
    }

    /*----------------------------- 语音 -----------------------------*/

    public IMVoiceInputButton getVoice_input() {
        return voiceInput;
    }

    public void setVoiceNor() {
        voiceInput.setVoiceNor();
    }

    /**
     * 退出界面等时候：正在录音就取消这次录音，不发送
     */
    public void stopRecording() {
        AudioRecordHandler handler = voiceInput.getVoiceHandler();
        // Does nothing when the voice button has no handler or nothing is being recorded.
        if (handler != null && handler.isRecording()) {
            handler.stop(true);
        }
    }

    /**
     * 录音弹窗显示期间锁住其它输入按钮
     */
    public void setLockForAudioRecord(boolean lock) {
        this.lockForAudioRecord = lock;
    }

    public void setBlurredView(View view, int radius) {
        voiceInput.getVoiceHandler().setBlurredView(view, radius);
    }

    public void updateBlurredView() {
        voiceInput.getVoiceHandler().updateBlurredView();
    }

    public void setOnTouchEventInterceptor(IMVoiceInputButton.OnTouchEventInterceptor interceptor) {
        voiceInput.setOnTouchEventInterceptor(interceptor);
    }

    public void setVoiceHandlerListener(AudioRecordHandler.RecordListener listener) {
        voiceInput.getVoiceHandler().setRecordListener(listener);
    }

    /*----------------------------- 面板 -----------------------------*/

    private void showFace() {
        // Faces are reloaded on every opening, so custom faces added in the meantime appear.
        upDataCustomFace();
        faceGrid.setVisibility(VISIBLE);
    }

    /** @return 原来是否打开着 */
    public boolean hideFace() {
        boolean shown = faceGrid.getVisibility() == VISIBLE;
        faceGrid.setVisibility(GONE);
        return shown;
    }

    public boolean hidePanel() {
        boolean shown = panel.getVisibility() == VISIBLE;
        panel.setVisibility(GONE);
        return shown;
    }

    public boolean hideAudioInput() {
        boolean shown = voiceInput.getVisibility() == VISIBLE;
        // Acts only while voice input is showing: cancels any recording, restores the text field
        // and the switch label.
        if (shown) {
            stopRecording();
            voiceInput.setVisibility(GONE);
            editText.setVisibility(VISIBLE);
            switchBtn.setText(R.string.ownim_bar_voice);
        }
        return shown;
    }

    public void showEditPanel() {
        toggleSoft(false);
        hideFace();
        hidePanel();
        hideAudioInput();
        // Edit mode hides the whole input row and starts at count 0, so all action buttons begin
        // disabled.
        bar.setVisibility(GONE);
        editPanel.setVisibility(VISIBLE);
        updateEditModeStatus(0);
    }

    public void hideEditPanel() {
        editPanel.setVisibility(GONE);
        bar.setVisibility(VISIBLE);
    }

    public void updateEditModeStatus(int count) {
        editCount.setText(getContext().getString(R.string.ownim_bar_edit_count, count));
        // Any count above zero enables all four buttons together; 0 disables them all.
        boolean enable = count > 0;
        findViewById(R.id.bottom_im_bar_edit_delete).setEnabled(enable);
        findViewById(R.id.bottom_im_bar_edit_transmit_one).setEnabled(enable);
        findViewById(R.id.bottom_im_bar_edit_transmit_all).setEnabled(enable);
        findViewById(R.id.bottom_im_bar_edit_collect).setEnabled(enable);
    }

    /**
     * 重新读取自定义表情
     */
    public void upDataCustomFace() {
        faces.clear();
        // Pages are flattened in order and entries with a null or empty file path are skipped;
        // pages of 3 and 2 faces with one empty path give 4 grid cells.
        for (ArrayList<FaceObject> page : FaceCustomUtil.getFaceCustom(getContext())) {
            for (FaceObject face : page) {
                if (face.getFilePath() != null && face.getFilePath().length() > 0) {
                    faces.add(face);
                }
            }
        }
        // A new adapter is set on every reload; getView reuses a recycled ImageView when it gets
        // one.
        faceGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return faces.size();
            }

            @Override
            public Object getItem(int position) {
                return faces.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                iv.setLayoutParams(new AbsListViewLayoutParams(parent));
                GlideImgManager.getInstance().showImg(getContext(), iv, ImageUrlUtil.formatPictureUrl(faces.get(position).getFilePath()));
                return iv;
            }
        });
    }

    private static class AbsListViewLayoutParams extends android.widget.AbsListView.LayoutParams {
        AbsListViewLayoutParams(ViewGroup parent) {
            // Cell height is half the grid's height once laid out, otherwise 160 pixels; a
            // 400-pixel grid gives 200-pixel cells, two rows per screen.
            super(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() > 0 ? parent.getHeight() / 2 : 160);
        }
    }

    /*----------------------------- 设置 -----------------------------*/

    public void setConfig(long imGroupId, long toAccountId, long officeId) {
        this.imGroupId = imGroupId;
        this.toAccountId = toAccountId;
        this.officeId = officeId;
    }

    public void setToAccount(CloudContact toAccount) {
        this.toAccount = toAccount;
        // 只有单聊交给了对方，也只有单聊处理名片的发送
        findViewById(R.id.bottom_im_bar_card).setVisibility(toAccount != null ? VISIBLE : GONE);
    }

    /**
     * 没有送礼物的界面，只记下这个设置
     */
    public void setShowSendGiftButton(boolean show) {
        this.showSendGiftButton = show;
    }

    public void setPullToRefreshListView(GestureEnabledPullToRefreshListView listView) {
        this.pullToRefreshListView = listView;
    }

    /** 拍照保存的路径 */
    public String getCFilePath() {
        return cFilePath;
    }

    public void setShowContactSelectListener(ShowContactSelectListener listener) {
        this.showContactSelectListener = listener;
    }

    public void setOnOpenInputListener(OnOpenInputListener listener) {
        this.onOpenInputListener = listener;
    }

    public void setOnDFaceItemClickListener(OnDFaceItemClickListener listener) {
        this.onDFaceItemClickListener = listener;
    }

    public void setOnClickCustomFaceListener(OnClickCustomFaceListener listener) {
        this.onClickCustomFaceListener = listener;
    }

    public void setDeleteRunnable(Runnable deleteRunnable) {
        this.deleteRunnable = deleteRunnable;
    }

    public void setTransmitOneByOneRunnable(Runnable r) {
        this.transmitOneByOneRunnable = r;
    }

    public void setTransmitTogetherRunnable(Runnable r) {
        this.transmitTogetherRunnable = r;
    }

    public void setCollectTogetherRunnable(Runnable r) {
        this.collectTogetherRunnable = r;
    }
}
