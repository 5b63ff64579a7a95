/*
 * Queues creation tasks and runs each through two background threads in the order they were
 * appended. appendTaskToSend wraps the object in a handler from createICreation and hands it to
 * thread A. Thread A runs the task's local part (sendSyncPartA) and then moves the task to thread
 * B's list. Thread B runs the network part (sendSyncPartB) one task at a time; when that call
 * returns true, B blocks on lock until notifyIfNotEmpty is called from a network callback. Both
 * threads start when the class is first loaded, because the singleton is built eagerly and its
 * constructor starts them.
 */
package basic.common.creationfactory;

import android.app.Activity;
import android.content.Intent;

import basic.common.config.Constants;

import com.lanterel.instantgame.im.CreateFeedBackIMHandler;
import com.lanterel.instantgame.im.CreateIMCommentHandler;
import com.lanterel.instantgame.im.CreateIMHandler;
import com.lanterel.instantgame.im.IM;
import com.lanterel.instantgame.im.IMContentProvider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CreationFactory {

    /**
     * Types 1 through 6 share one branch in createICreation, so each of them builds the same
     * handler when given an IM object.
     */
    public final static int TYPE_HEADFEED = 1;
    public final static int TYPE_INSTRESTFEED = 2;
    public final static int TYPE_MSHOUT = 3;
    public final static int TYPE_HAPPYPLOT = 4;
    public final static int TYPE_APPEARSHOUT = 5;
    public final static int TYPE_IM = 6;
    public static final int TYPE_FEED_BACK = 7;
    public final static int TYPE_IM_COMMENT = 8;

    public final static String INTENT_EXTRA_SHOUTTYPE = "shoutType";
    public final static String INTENT_EXTRA_SHOUTMESSAGETYPE = "shoutMessageType";
    public final static String INTENT_EXTRA_SHOUTOBJ = "shout";
    public static String UPLOADURL = Constants.webDomain + "file/upload";
    public final static String IMUPLOADURL = Constants.webDomain + "file/upload";

    /**
     * Tasks wait here for thread A, then move to listPartB for thread B; each list is guarded by
     * its own monitor.
     */
    private ArrayList<ICreation<?>> listPartA = new ArrayList<>();//发送动作分成A、B两个线程
    private ArrayList<ICreation<?>> listPartB = new ArrayList<>();
    /**
     * Guards thread B's unlocked flag, and is the monitor B waits on after a task whose network
     * step returned true.
     */
    private Object lock = new Object();

    private MyThreadPartA threadA = new MyThreadPartA();
    private MyThreadPartB threadB;

    /**
     * Built at class load, so both worker threads run from the first use of CreationFactory and
     * keep looping for the life of the process.
     */
    private static CreationFactory instance = new CreationFactory();

    public static CreationFactory getInstance() {
        return instance;
    }

    private CreationFactory() {
        threadA.start();

        threadB = new MyThreadPartB();
        threadB.start();
    }

    /**
     * A null or non-IM object, and any type outside 1 to 8, gets a CreateBlankHandler. For
     * example, type 7 with an IM gives CreateFeedBackIMHandler, while type 7 with a String gives
     * CreateBlankHandler.
     */
    public ICreation<?> createICreation(Activity act, int type, Object object) {
        switch (type) {
            case TYPE_HEADFEED:
            case TYPE_INSTRESTFEED:
            case TYPE_MSHOUT:
            case TYPE_HAPPYPLOT:
            case TYPE_APPEARSHOUT:
            case TYPE_IM:
                if (object != null && object instanceof IM) {
                    return new CreateIMHandler(act, (IM) object);
                } else {
                    return new CreateBlankHandler(object);
                }
            case TYPE_FEED_BACK:
                if (object != null && object instanceof IM) {
                    return new CreateFeedBackIMHandler(act, (IM) object);
                } else {
                    return new CreateBlankHandler(object);
                }
            case TYPE_IM_COMMENT:
                if (object != null && object instanceof IM) {
                    return new CreateIMCommentHandler(act, (IM) object);
                } else {
                    return new CreateBlankHandler(object);
                }
            default:
                return new CreateBlankHandler(object);
        }
    }

    /**
     * Releases thread B from its wait on lock; ICreation calls this from its network callbacks and
     * upload-failure paths.
     */
    public void notifyIfNotEmpty() {
        threadB.unlock();
    }

    /**
     * Only enqueues the task; the local and network work run later on threads A and B.
     */
    public void appendTaskToSend(Activity act, int type, Object object) {
        ICreation<?> create = createICreation(act, type, object);
        threadA.appendTask(create);
    }

    private class MyThreadPartA extends Thread {

        public void appendTask(ICreation<?> task) {
            synchronized (listPartA) {
                listPartA.add(task);
                listPartA.notify();
            }
        }

        /**
         * Loops forever. An exception from a task is printed and the loop goes on; because the
         * task was already removed, it is not retried or passed to B.
         */
        public void run() {
            while (true) {
                try {
                    boolean idle;
                    synchronized (listPartA) {
                        idle = listPartA.size() == 0;
                    }
                    // B's appendTask does not notify, so a B waiting on an empty listPartB is
                    // woken by this call, made whenever A finds its own list empty.
                    if (idle) {
                        threadB.notifyIfNotEmpty();//通知B线程解锁
                    }
                    ICreation<?> task;
                    synchronized (listPartA) {
                        if (listPartA.size() == 0) {
                            listPartA.wait();
                        }
                        // The remove runs inside the listPartA monitor, so appendTask cannot
                        // change the list while it runs.
                        task = listPartA.remove(0);
                    }
                    // The local part runs outside the list monitor, so appendTask can keep adding
                    // tasks while this one runs.
                    task.sendSyncPartA();
                    EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_FORCE_GO_TO_BOTTOM"));
                    // The task sits in listPartB until B next checks its list, which may be after
                    // A has drained its own queue.
                    threadB.appendTask(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MyThreadPartB extends Thread {
        /**
         * Set by unlock and cleared before each network step; read and written only under lock.
         */
        private boolean unlocked;//网络回调已到，B线程不必再等

        /**
         * Wakes B if it is waiting for listPartB to fill; thread A calls this whenever its own
         * list is empty.
         */
        public void notifyIfNotEmpty() {
            synchronized (listPartB) {
                listPartB.notify();
            }
        }

        public void unlock() {
            synchronized (lock) {
                unlocked = true;
                lock.notify();
            }
        }

        public void appendTask(ICreation<?> task) {
            synchronized (listPartB) {
                listPartB.add(task);
            }
        }

        public void run() {
            while (true) {
                try {
                    synchronized (listPartB) {
                        // Before sleeping on an empty list, B posts a data change through
                        // IMContentProvider and EventBus, which happens once each time the queue
                        // drains.
                        if (listPartB.size() == 0) {
                            IMContentProvider.notifyChange();
                            EventBus.getDefault().post(new Intent("com.lianxi.action.send.im.data.set.change.summon_room"));
                            listPartB.wait();
                        }
                        // The wake-up can come with nothing queued, for example from A's idle
                        // call, so the loop starts over instead of removing from an empty list.
                        if (listPartB.isEmpty()) {
                            continue;
                        }
                        ICreation<?> task = listPartB.remove(0);

                        // Cleared before sending, so an unlock left over from an earlier task
                        // cannot let B skip waiting for this one.
                        synchronized (lock) {
                            unlocked = false;
                        }
                        boolean isLock = task.sendSyncPartB();
                        // A true result parks B on lock until a network callback calls
                        // CreationFactory.notifyIfNotEmpty; a callback that came before the wait
                        // has already set unlocked.
                        if (isLock) {//加锁
                            // This wait runs inside the listPartB monitor, so thread A's
                            // appendTask blocks until the callback arrives.
                            synchronized (lock) {
                                while (!unlocked) {
                                    lock.wait();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
