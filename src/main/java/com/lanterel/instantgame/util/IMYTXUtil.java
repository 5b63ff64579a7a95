/*
 * Sends one-to-one instant messages through the Tencent IM SDK for two cases: a greeting after
 * following someone, and a game recommendation. Both methods open a conversation keyed by the
 * contact's id as a string, build a message and send it. Each then tells the local MessageEvent
 * and RefreshEvent listeners about the message right away. When the send succeeds, each reports
 * the message to the server through HttpHandler.receive, with the app user's name as a prefix, and
 * fires MessageEvent again with null. A null contact makes either method return without sending.
 */
package com.lanterel.instantgame.util;

import android.util.Log;

import basic.common.TIM.event.MessageEvent;
import basic.common.TIM.event.RefreshEvent;
import basic.common.TIM.model.Message;
import basic.common.TIM.model.TextMessage;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class IMYTXUtil {
    private static final String TAG = "IMYTXUtil";

    /**
     * Picks one of the ten entries in followCopywritingList and sends it as plain text; s2cType
     * goes straight to getConversation, so it decides the conversation kind.
     */
    public static void followPersonMessage(final CloudContact contact, TIMConversationType s2cType) {
        if (contact == null)
            return;

        // Final so that the anonymous callback can read the chosen greeting when the send
        // succeeds.
        final String concentFollow;
        String chatId = "" + contact.getId();
        TIMConversation c2cConversation = TIMManager.getInstance().getConversation(s2cType, chatId);

        TIMMessage msg = new TIMMessage();

        TIMTextElem textElem = new TIMTextElem();
        // pick a random greeting from the list
        int index = (int) (Math.random() * 10);
        // Math.random() is below 1, so the product falls in 0..9.99 and the cast gives 0..9; the
        // check maps anything above 9 to 0, which keeps the index within the list's ten entries.
        if(index > 9) {
            index = 0;
        }
        concentFollow = followCopywritingList[index];
        textElem.setText(concentFollow);

        // A non-zero result from addElement means the element was not attached; the method then
        // logs and returns before sending or firing any event.
        if (msg.addElement(textElem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        }

        c2cConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {          //发送消息回调
            @Override
            public void onError(int code, String desc) {
                Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                HttpHandler.receive(contact.getId(), 1
                        , LXApplication.getInstance().getName() + "对你说：" , concentFollow, null);
                MessageEvent.getInstance().onNewMessage(null);
            }
        });

        // Runs right after sendMessage is called, without waiting for its callback, so listeners
        // see the outgoing message before the send result is known.
        MessageEvent.getInstance().onNewMessage(msg);
        RefreshEvent.getInstance().onRefresh();
    }

    public static void shareGameMessage(final CloudContact contact, RecommendGame recommendGame, TIMConversationType s2cType) {
        if (contact == null)
            return;

        String chatId = "" + contact.getId();
        TIMConversation c2cConversation = TIMManager.getInstance().getConversation(s2cType, chatId);

        // The TextMessage wrapper is created with empty text and is used only for its underlying
        // TIMMessage, which receives the custom element.
        Message msg = new TextMessage("");
        TIMCustomElem userInfoDefine = new TIMCustomElem();
        // Ten fields of the game are packed as JSON and stored as the custom element's bytes in
        // the platform default charset.
        JSONObject json = new JSONObject();
        try {
            json.put("id", recommendGame.getId());
            json.put("screen", recommendGame.getScreen());
            json.put("name", recommendGame.getName());
            json.put("small_img", recommendGame.getSmall_img());
            json.put("list_img", recommendGame.getList_img());
            json.put("index_reco_img", recommendGame.getIndex_reco_img());
            json.put("summary", recommendGame.getSummary());
            json.put("background_color", recommendGame.getBackground_color());
            json.put("play_url", recommendGame.getPlay_url());
            json.put("played_num", recommendGame.getPlayed_num());

            userInfoDefine.setData(json.toString().getBytes());
        } catch (JSONException e) {
            Log.d("tencentim", "createUserInfoElem fail" + e.toString());
        }
        // Set outside the try, so the description applies whether or not the JSON step succeeded.
        userInfoDefine.setDesc("分享游戏");
        msg.getMessage().addElement(userInfoDefine);

        c2cConversation.sendMessage(msg.getMessage(), new TIMValueCallBack<TIMMessage>() {          //发送消息回调
            @Override
            public void onError(int code, String desc) {
                Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                MessageEvent.getInstance().onNewMessage(null);
                // The server gets a fixed game label as the content, not the JSON payload.
                HttpHandler.receive(contact.getId(), 1
                        , LXApplication.getInstance().getName() + "对你说：" , "[游戏]", null);

            }
        });

        MessageEvent.getInstance().onNewMessage(msg.getMessage());
        RefreshEvent.getInstance().onRefresh();
    }

    /**
     * Greeting pool for followPersonMessage; its ten entries match the 0..9 index range produced
     * there, so changing the count means changing that range too.
     */
    public final static String[] followCopywritingList = {
            "嗨~很高兴认识你，交个朋友吧",
            "嗨 我关注你啦",
            "很开心能认识你~",
            "你这么有趣啊 果断关注~",
            "哇，又赚了一个新朋友",
            "Hi，互相认识一下吧",
            "你好，刚刚关注你啦 互粉一下吧",
            "刚刚关注你啦，有时间一起玩儿游戏吧",
            "哈喽，交个朋友吧",
            "你好啊，随手加个关注~"
    };
}
