/*
 * Keeps a process-wide stack of live activities, each paired with a name chosen by the caller, and
 * sends local broadcasts when an activity enters an empty stack and when a removal leaves the
 * stack empty. Callers push an activity when it is created and remove it by the same name when it
 * is destroyed. The finish methods call finish() on activities and drop them from the stack
 * themselves, without sending the last-activity broadcast. Name lookups scan from the oldest
 * entry, so when names repeat the oldest match wins.
 */
package com.dratevik.wildbirds.app;

import android.app.Activity;
import android.content.Intent;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Iterator;
import java.util.Stack;

public class WBActivityManager {

    private static final String TAG = "WBActivityManager";

    /**
     * Pairs a lookup name with its Activity; names need not be unique, and every scan by name
     * stops at the first match from the bottom of the stack.
     */
    static class ActivityModel {
        private String name;
        private Activity activity;

        public ActivityModel() {

        }

        public ActivityModel(String name, Activity activity) {
            this.name = name;
            this.activity = activity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

    }

    /**
     * Index 0 holds the oldest activity and the last index the newest, since push appends to the
     * end.
     */
    private static Stack<ActivityModel> activityStack = new Stack<ActivityModel>();

    public static void pushActivity(String name, Activity activity) {
        // The check comes before the push, so "action_first_activity_created" goes out only when
        // an activity enters an empty stack.
        if (activityStack.isEmpty()) {
            Intent intent = new Intent(
                    "action_first_activity_created");
            WBBroadcastManager.sendLocalBroadcast(intent);
            WBLog.debug(TAG, "FirstActivityCreated");
        }

        activityStack.push(new ActivityModel(name, activity));
    }

    /**
     * Removes only the oldest entry with this name, and nothing if none matches. The emptiness
     * check runs regardless, so a call on an already empty stack sends
     * "action_last_activity_destroyed" again.
     */
    public static void removeActivity(String name) {
        Iterator<ActivityModel> models = activityStack.iterator();
        while (models.hasNext()) {
            ActivityModel model = models.next();
            if (model.getName().equals(name)) {
                models.remove();
                break;
            }
        }
        if (activityStack.isEmpty()) {
            Intent intent = new Intent(
                    "action_last_activity_destroyed");
            WBBroadcastManager.sendLocalBroadcast(intent);
            WBLog.debug(TAG, "LastActivityDestroyed");
        }
    }

    /**
     * Returns the oldest activity registered under the name, or null when there is none.
     */
    public static Activity getActivity(String name) {
        Activity activity = null;
        Iterator<ActivityModel> models = activityStack.iterator();
        while (models.hasNext()) {
            ActivityModel model = models.next();
            if (model.getName().equals(name)) {
                activity = model.getActivity();
                break;
            }
        }

        return activity;
    }
    
    /**
     * num counts down from the top, with 0 as the newest. For example, with 3 entries, num 1 reads
     * index 3 - 1 - 1 = 1, and num 3 or more returns null.
     */
    public static Activity getActivityFromTop(int num) {
        Activity activity = null;
        if (activityStack.size() > num) {
            activity = activityStack.elementAt(activityStack.size() - 1 - num).getActivity();
        }
        return activity;
    }

    /**
     * Finishes and removes only the oldest activity whose runtime class is exactly clazz;
     * subclasses do not match, and no broadcast is sent even if the stack becomes empty.
     */
    public static void finishActivity(Class<? extends Activity> clazz) {
        if (clazz == null) {
            return;
        }

        Iterator<ActivityModel> models = activityStack.iterator();
        while (models.hasNext()) {
            ActivityModel model = models.next();

            Activity act = model.getActivity();

            if (act.getClass() == clazz) {
                model.getActivity().finish();
                models.remove();
                return;
            }
        }
    }

    public static int size() {
        return activityStack.size();
    }

    /**
     * 关闭程序
     */
    public static void exitApp() {
        // finishAll empties the stack first; the process is then killed only when the R.bool.j
        // resource is true, and otherwise it stays alive with no activities.
        finishAll();
        if (AppConfig.getBooleanResource(R.bool.j)) {
            int myPid = android.os.Process.myPid();
            android.os.Process.killProcess(myPid);
        }
    }

    /**
     * 关闭所有Activity
     */
    public static void finishAll() {
        // Finishes and removes entries from the oldest up, using the iterator's remove so the scan
        // stays valid while the stack shrinks.
        Iterator<ActivityModel> models = activityStack.iterator();
        while (models.hasNext()) {
            ActivityModel model = models.next();
            model.getActivity().finish();
            models.remove();
        }
    }

    /**
     * 结束所有Activity(除了activityName指定的Activity)
     */
    public static void finishAllExcept(String activityName) {
        // A blank name falls back to finishAll. Otherwise every entry whose name differs is
        // finished and removed, so all entries that share the kept name survive.
        if (StringUtil.isBlank(activityName)) {
            finishAll();
            return;
        }
        Iterator<ActivityModel> models = activityStack.iterator();
        while (models.hasNext()) {
            ActivityModel model = models.next();
            if (!model.getName().equals(activityName)) {
                model.getActivity().finish();
                models.remove();
            }
        }
    }
}
