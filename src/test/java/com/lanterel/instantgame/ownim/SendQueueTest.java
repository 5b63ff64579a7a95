/*
 * Reaches the private threadA of the CreationFactory singleton by reflection and queues two tasks
 * through its private appendTask. Each task's sendToNet calls the listener's onComplete before it
 * returns, so the reply always comes before the send thread could begin waiting. The latch reaches
 * zero only if both tasks are sent, and the ten-second await fails the test if the queue stalls
 * after the first.
 */
package com.lanterel.instantgame.ownim;

import static org.junit.Assert.assertTrue;

import basic.common.creationfactory.CreateBlankHandler;
import basic.common.creationfactory.CreationFactory;
import basic.common.creationfactory.ICreation;
import basic.common.http.IHttpResponseListener;

import com.lanterel.instantgame.im.IM;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The send queue: the network send thread waits for each reply before the next message; a reply
 * that comes before it starts waiting must not leave the queue stalled.
 */
@RunWith(RobolectricTestRunner.class)
public class SendQueueTest {

    @Test
    public void aReplyBeforeTheSendThreadWaitsDoesNotStallTheQueue() throws Exception {
        final CountDownLatch sent = new CountDownLatch(2);
        Field threadA = CreationFactory.class.getDeclaredField("threadA");
        threadA.setAccessible(true);
        Object queue = threadA.get(CreationFactory.getInstance());
        Method append = queue.getClass().getDeclaredMethod("appendTask", ICreation.class);
        append.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            append.invoke(queue, new CreateBlankHandler(new IM()) {
                @Override
                public boolean sendToNet(String url, IHttpResponseListener listener) {
                    // The reply is delivered synchronously inside sendToNet, ahead of any wait for
                    // it.
                    listener.onComplete(null, "");
                    sent.countDown();
                    return true;
                }
            });
        }
        assertTrue(sent.await(10, TimeUnit.SECONDS));
    }
}
