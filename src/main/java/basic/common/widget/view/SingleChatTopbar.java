/*
 * Provides a header bar for a one-to-one chat, inflating its layout into itself and passing back
 * and right-button taps to an optional listener. A mood icon shows a drawable picked by the
 * contact's auth flag. The account id given at construction decides which contact is looked up. If
 * that contact is not yet available, the loader's success callback reruns updateMood to fill in
 * the icon.
 */
package basic.common.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.model.CloudContact;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.AsyncPersonInfoLoader;

public class SingleChatTopbar extends RelativeLayout {

    private View back;
    private TextView nameView;
    private ImageView moodView;
    private View rightBtn;
    private View hurryCheckBoxFrame;
    private CheckBox hurryCheckBox;

    /**
     * Changing this through setToAccountId does not refresh the icon; the caller must call
     * updateMood afterwards.
     */
    private long toAccountId;

    /**
     * May stay null; both click handlers check before calling it.
     */
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {

        void onClickBack();

        void onClickRightBtn();

    }

    public SingleChatTopbar(Context context, long toAccountId) {
        super(context);
        this.toAccountId = toAccountId;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_single_chat_topbar, this);
        back = findViewById(R.id.back);
        nameView = (TextView) findViewById(R.id.name);
        moodView = (ImageView) findViewById(R.id.mood_view);
        // Safe this early because updateMood needs only moodView, which is bound on the line
        // above.
        updateMood();
        rightBtn = findViewById(R.id.right_btn);
        hurryCheckBoxFrame = findViewById(R.id.hurry_check_box_frame);
        hurryCheckBox = (CheckBox) findViewById(R.id.hurry_check_box);
        hurryCheckBoxFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the opposite of the current box state: checked gives 0 and unchecked gives
                // 1.
                int hurry = hurryCheckBox.isChecked() ? 0 : 1;
                changeHurryState(hurry);
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickBack();
                }
            }
        });

        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRightBtn();
                }
            }
        });

    }

    /**
     * change to lx-service mode
     */
    public void changeToLxServiceMode() {
        // Hides the hurry toggle and mood icon. No method here makes them visible again.
        hurryCheckBoxFrame.setVisibility(GONE);
        moodView.setVisibility(GONE);
    }

    public void updateMood() {
        // Returns early when the icon view isn't bound, so a late loader callback cannot touch it.
        if (moodView == null) {
            return;
        }
        // The returned contact can be null when it isn't loaded yet. In that case the icon stays
        // unchanged until the success callback calls updateMood again.
        CloudContact contact = AsyncPersonInfoLoader.getInstance()
                .loadDirectOrUnknownPerson(toAccountId, new AsyncPersonInfoLoader.ContactCallback() {
                    @Override
                    public void contactLoadSuccess(CloudContact contact) {
                        updateMood();
                    }

                    @Override
                    public void contactLoadFail(CloudContact contact) {
                    }
                });
        if (contact != null) {
            // Builds the resource name from the auth flag: flag 2 looks up drawable
            // icon_person_heart_2 in this app's package. getIdentifier returns 0 when no such
            // drawable exists.
            String authImg = "icon_person_heart_" + contact.getAuthFlag();
            moodView.setImageResource(getContext().getResources().getIdentifier(authImg, "drawable", getContext().getPackageName()));
        }
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    private void changeHurryState(int isHurry) {
    }

    public void setToAccountId(long toAccountId) {
        this.toAccountId = toAccountId;
    }

    public void changeHurryCheckBox(boolean isChecked) {
        hurryCheckBox.setChecked(isChecked);
    }

    public void setTitle(String title) {
        nameView.setText(title);
    }
}
