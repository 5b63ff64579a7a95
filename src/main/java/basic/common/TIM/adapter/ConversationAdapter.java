/*
 * Binds Conversation items to rows of the conversation list: name, last message preview, formatted
 * time, unread badge and avatar. Rows are recycled through a ViewHolder. An avatar tap is
 * forwarded to the listener with code 1 and the row position. All shown data comes from the
 * Conversation getters, so the adapter keeps no state beyond the layout id and the listener.
 */
package basic.common.TIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.TIM.model.Conversation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.RecommendPersonListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表：头像、名字、最后消息、时间、未读数
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private int resourceId;
    /**
     * Optional; while null, avatar taps do nothing.
     */
    private RecommendPersonListAdapter.OnViewClickListener listener;

    public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    /**
     * 点击头像回调 onViewClick(1, position)
     */
    public void setListener(RecommendPersonListAdapter.OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Conversation data = getItem(position);
        if (data == null) {
            return convertView;
        }
        holder.name.setText(data.getName());
        holder.lastMessage.setText(data.getLastMessageSummary());
        holder.time.setText(getTimeStr(data.getLastMessageTime()));
        long unRead = data.getUnreadNum();
        // The badge is hidden for zero or negative counts and capped: 150 unread shows "99+".
        if (unRead <= 0) {
            holder.unread.setVisibility(View.GONE);
        } else {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(unRead > 99 ? "99+" : String.valueOf(unRead));
        }
        // Gray shows while loading and when the avatar fails to load.
        Glide.with(getContext()).load(data.getAvatar())
                .apply(new RequestOptions().placeholder(android.R.color.darker_gray).error(android.R.color.darker_gray))
                .into(holder.avatar);
        // A new listener on each bind captures this row's position, replacing the one set during
        // the row's previous use.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(1, position);
                }
            }
        });
        return convertView;
    }

    /**
     * 今天显示时分，昨天显示"昨天"，更早显示日期
     */
    private static String getTimeStr(long timestamp) {
        // The timestamp is in seconds; 0 shows nothing.
        if (timestamp == 0) return "";
        Date date = new Date(timestamp * 1000);
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The day difference is used only within the same year. The same day shows HH:mm, one day
        // earlier shows the yesterday label, and anything else MM-dd; e.g. today day 100 and
        // message day 97 gives 3, so MM-dd. Other years show the full date.
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
            if (days == 0) return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            if (days == 1) return "昨天";
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Child views are looked up once per inflated row.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView lastMessage;
        TextView time;
        TextView unread;

        ViewHolder(View v) {
            avatar = (ImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.name);
            lastMessage = (TextView) v.findViewById(R.id.last_message);
            time = (TextView) v.findViewById(R.id.message_time);
            unread = (TextView) v.findViewById(R.id.unread_num);
        }
    }
}
