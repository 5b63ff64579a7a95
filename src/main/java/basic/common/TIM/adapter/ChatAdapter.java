/*
 * Renders the message list of one chat in a ListView, reusing row views through a ViewHolder. Each
 * row shows an optional time header and then either a revoke notice or one side of the layout. The
 * own side has the own avatar, send-state indicators and an optional desc; the peer side uses the
 * contact from setShowContact. The bubble content is rebuilt on every bind by getContentView,
 * which picks an image, text, voice, file or game card view by message subclass.
 */
package basic.common.TIM.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.TIM.MediaUtil;
import basic.common.TIM.model.FileMessage;
import basic.common.TIM.model.GameMessage;
import basic.common.TIM.model.ImageMessage;
import basic.common.TIM.model.Message;
import basic.common.TIM.model.TextMessage;
import basic.common.TIM.model.VoiceMessage;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanterel.instantgame.R;
import com.tencent.imsdk.TIMMessageStatus;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天列表：左边对方、右边自己，时间、发送状态、撤回提示，文字/图片/语音/文件/游戏卡片
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Row layout from the constructor; it must contain every id that ViewHolder looks up.
     */
    private int resourceId;
    /**
     * Peer contact; while null, Glide is given a null avatar url and the sender id from the
     * message is shown instead of a name.
     */
    private CloudContact showContact;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    /**
     * 对方的头像和名字
     */
    public void setShowContact(CloudContact showContact) {
        this.showContact = showContact;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and tag a holder once per row, then reuse the holder when the list hands back an
        // old row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message msg = getItem(position);
        if (msg == null) {
            return convertView;
        }
        // Visibility comes from setHasTime on the message; the text is set either way, so recycled
        // rows never keep a stale time.
        holder.systemMessage.setVisibility(msg.hasTime() ? View.VISIBLE : View.GONE);
        holder.systemMessage.setText(getTimeStr(msg.getMessage().timestamp()));
        // Revoked rows reuse systemMessage for the notice and hide both panels, so the notice
        // replaces the time header rather than showing beside it.
        if (msg.isRevoked()) {
            holder.leftPanel.setVisibility(View.GONE);
            holder.rightPanel.setVisibility(View.GONE);
            holder.systemMessage.setVisibility(View.VISIBLE);
            holder.systemMessage.setText(msg.isSelf() ? R.string.chat_revoke_self : R.string.chat_revoke_other);
            return convertView;
        }
        FrameLayout bubble;
        // Each branch sets both panels' visibility because a recycled row may last have shown the
        // other side.
        if (msg.isSelf()) {
            holder.leftPanel.setVisibility(View.GONE);
            holder.rightPanel.setVisibility(View.VISIBLE);
            bubble = holder.rightMessage;
            loadAvatar(holder.rightAvatar, LXApplication.getInstance().getLogo());
            TIMMessageStatus status = msg.getMessage().status();
            // Sending and failed indicators are mutually exclusive; any other status hides both.
            holder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
            holder.sendError.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
            // The desc line is hidden while getDesc is null.
            holder.rightDesc.setVisibility(msg.getDesc() == null ? View.GONE : View.VISIBLE);
            holder.rightDesc.setText(msg.getDesc());
        } else {
            holder.rightPanel.setVisibility(View.GONE);
            holder.leftPanel.setVisibility(View.VISIBLE);
            bubble = holder.leftMessage;
            loadAvatar(holder.leftAvatar, showContact == null ? null : showContact.getLogo());
            // Without a contact the raw sender id from the SDK message is shown.
            holder.sender.setText(showContact == null ? msg.getMessage().getSender() : showContact.getName());
        }
        // Old content is removed first because a recycled bubble still holds the previous
        // message's view.
        bubble.removeAllViews();
        bubble.addView(getContentView(msg));
        return convertView;
    }

    private View getContentView(Message msg) {
        Context context = getContext();
        // Own bubbles use white text and peer bubbles the main text color; the game card gets the
        // same color.
        int textColor = msg.isSelf() ? Color.WHITE : context.getResources().getColor(R.color.text_main);
        if (msg instanceof ImageMessage) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            // Bounded to 150 dp on each side while adjustViewBounds keeps the aspect ratio.
            image.setMaxWidth(dp(150));
            image.setMaxHeight(dp(150));
            Glide.with(context).load(new File(((ImageMessage) msg).getPath())).into(image);
            return image;
        }
        TextView text = new TextView(context);
        text.setTextColor(textColor);
        text.setTextSize(15);
        if (msg instanceof TextMessage) {
            text.setText(((TextMessage) msg).getText());
        } else if (msg instanceof VoiceMessage) {
            final VoiceMessage voice = (VoiceMessage) msg;
            // Shows the duration with a seconds mark, e.g. 5 gives "(( 5''". A tap plays through
            // the shared MediaUtil, and tapping the same message again stops it.
            text.setText("(( " + voice.getDuration() + "''");
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaUtil.getInstance().play(voice.getPath());
                }
            });
        } else if (msg instanceof FileMessage) {
            FileMessage file = (FileMessage) msg;
            // Summary, file name and size, e.g. 1,536 bytes shows "1KB".
            text.setText(msg.getSummary() + file.getElem().getFileName() + "  " + getSizeStr(file.getElem().getFileSize()));
        } else if (msg instanceof GameMessage) {
            // The game card is returned in place of the prepared TextView.
            return getGameView((GameMessage) msg, textColor);
        } else {
            text.setText(msg.getSummary());
        }
        return text;
    }

    /**
     * 游戏卡片：图标、名称、简介
     */
    private View getGameView(GameMessage msg, int textColor) {
        Context context = getContext();
        JSONObject game = msg.getGame();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        ImageView icon = new ImageView(context);
        card.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        // optString yields empty strings for missing keys, so a partial game object still builds a
        // card.
        Glide.with(context).load(game.optString("small_img")).into(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(8), 0, 0, 0);
        TextView name = new TextView(context);
        name.setTextColor(textColor);
        name.setTextSize(15);
        name.setText(game.optString("name"));
        TextView summary = new TextView(context);
        summary.setTextColor(textColor);
        summary.setTextSize(12);
        summary.setMaxLines(2);
        summary.setText(game.optString("summary"));
        texts.addView(name);
        texts.addView(summary);
        // The text column is fixed at 160 dp wide, so long names wrap instead of widening the
        // bubble.
        card.addView(texts, new LinearLayout.LayoutParams(dp(160), ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }

    private void loadAvatar(ImageView view, String url) {
        // Gray shows while loading and when the load fails.
        Glide.with(getContext()).load(url)
                .apply(new RequestOptions().placeholder(android.R.color.darker_gray).error(android.R.color.darker_gray))
                .into(view);
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Below 1 KB shows bytes and below 1 MB whole KB (truncated); e.g. 1,572,864 bytes gives
     * 1.5MB.
     */
    private static String getSizeStr(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return size / 1024 + "KB";
        return String.format(Locale.getDefault(), "%.1fMB", size / 1024f / 1024f);
    }

    /**
     * 今天只显示时分，否则显示日期
     */
    private static String getTimeStr(long timestamp) {
        // The timestamp is in seconds, hence the multiplication by 1000; 0 means no time and gives
        // an empty string.
        if (timestamp == 0) return "";
        Date date = new Date(timestamp * 1000);
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Same year and same day-of-year in the default time zone counts as today.
        boolean today = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Child views are looked up once per inflated row instead of on every bind.
     */
    static class ViewHolder {
        TextView systemMessage;
        View leftPanel;
        View rightPanel;
        ImageView leftAvatar;
        ImageView rightAvatar;
        TextView sender;
        FrameLayout leftMessage;
        FrameLayout rightMessage;
        View sending;
        View sendError;
        TextView rightDesc;

        ViewHolder(View v) {
            systemMessage = (TextView) v.findViewById(R.id.systemMessage);
            leftPanel = v.findViewById(R.id.leftPanel);
            rightPanel = v.findViewById(R.id.rightPanel);
            leftAvatar = (ImageView) v.findViewById(R.id.leftAvatar);
            rightAvatar = (ImageView) v.findViewById(R.id.rightAvatar);
            sender = (TextView) v.findViewById(R.id.sender);
            leftMessage = (FrameLayout) v.findViewById(R.id.leftMessage);
            rightMessage = (FrameLayout) v.findViewById(R.id.rightMessage);
            sending = v.findViewById(R.id.sending);
            sendError = v.findViewById(R.id.sendError);
            rightDesc = (TextView) v.findViewById(R.id.rightDesc);
        }
    }
}
