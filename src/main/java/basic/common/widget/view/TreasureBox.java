/*
 * Shows a popup with the treasure box layout centred on screen, with the background dimmed and
 * outside touches not dismissing it. After one second a Timer task hops to the UI thread to
 * dismiss it, and when isToAd is true it opens RewardVideoActivity.
 */
package basic.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.ttad.RewardVideoActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TreasureBox {


        /**
         * context must be an Activity, since the timer task casts it to post back to the UI
         * thread.
         */
        public static void show(final Context context,final boolean isToAd) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.cus_treasure_box_dalog, null, false);
            final CustomPopWindow pop = new CustomPopWindow.PopupWindowBuilder(context)
                    .setView(view)
                    .enableBackgroundDark(true)
                    .enableOutsideTouchableDissmiss(false).create();

            AnimationDrawable anim=(AnimationDrawable) context.getResources().getDrawable(R.drawable.treasure_box);
            anim.start();
            // 显示PopupWindow
            pop.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
            // Timer tasks run on a background thread, so dismissal and navigation go through
            // runOnUiThread.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pop.onDismiss();
                            if (isToAd)
                                context.startActivity(new Intent(context, RewardVideoActivity.class));
                            // Cancelling after the one-shot task ends the Timer's thread.
                            t.cancel();
                        }
                    });

                }
            }, 1000);
        }

}
