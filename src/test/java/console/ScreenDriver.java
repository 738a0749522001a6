package console;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: starts an Activity, follows every Activity and
 * Service the app starts, lets time pass, taps and types by view id, goes back, and prints the screen.
 * Used by the start command (AppConsole) and by the job tests.
 */
public class ScreenDriver {
    private final Application app = RuntimeEnvironment.getApplication();

    {
        // Frames run only as settle() advances the clock, so a view animation that restarts itself
        // (the login screen's moving background) cannot keep one idle() busy for ever.
        ShadowChoreographer.setPaused(true);
        active = this;
        // An installed app always has a signing certificate; Robolectric's package has none
        // (the family map logs its SHA1).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1, 2, 3})};
    }
    /** The latest driver: it builds again the screens that ask for it (Activity.recreate). */
    private static ScreenDriver active;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<Activity> launched = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private String lastToast;
    /** Intents the app started for other apps (installer, browser, share...), in order. */
    private final List<Intent> othersStarted = new ArrayList<>();

    public Activity start(Class<? extends Activity> cls, Intent intent) {
        launch(intent == null ? new Intent(app, cls) : intent.setClass(app, cls));
        settle(200);
        return current();
    }

    public List<Intent> othersStarted() {
        return othersStarted;
    }

    /** Every Activity started so far, in order. */
    public List<Activity> launched() {
        return launched;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Lets ms of time pass, both real (for the stand-ins) and on the main looper, running what is due
     * and following what starts.
     */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long appEnd = SystemClock.uptimeMillis() + ms;
        do {
            step(20);
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < appEnd);
    }

    /**
     * Runs the main looper's tasks due within the next ms of app time, then moves the clock there.
     * Task by task with a bound, because an endless animation keeps a frame always due and would
     * never let the looper fall idle. The look at the next task and its taking hold the queue's lock:
     * another thread that removes that task in between would otherwise hand over a later one, and the
     * clock would jump to it.
     */
    public static void step(long ms) {
        Looper main = Looper.getMainLooper();
        android.os.MessageQueue queue = main.getQueue();
        long target = SystemClock.uptimeMillis() + ms;
        try {
            Object tasks = ACQUIRE.invoke(null, main);
            for (int i = 0; i < 2000; i++) {
                android.os.Message msg = null;
                long when;
                synchronized (queue) {
                    Long next = (Long) PEEK_WHEN.invoke(tasks);
                    if (next == null || next > target) {
                        break;
                    }
                    when = next;
                    if (when <= SystemClock.uptimeMillis()) {
                        msg = (android.os.Message) POLL.invoke(tasks);
                    }
                }
                long now = SystemClock.uptimeMillis();
                if (when > now) {
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(when - now));
                }
                if (msg != null) {
                    ActivityController<? extends Activity> recreating = recreateOf(msg);
                    if (recreating != null && active != null) {
                        active.recreate(recreating);
                    } else {
                        msg.getTarget().dispatchMessage(msg);
                    }
                    ((org.robolectric.shadows.ShadowPausedMessage) org.robolectric.shadow.api.Shadow.extract(msg))
                            .recycleUnchecked();
                    IDLE_HANDLERS.invoke(org.robolectric.shadow.api.Shadow.extract(main), msg);
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        long now = SystemClock.uptimeMillis();
        if (now < target) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(target - now));
        }
    }

    /** The controller whose Activity asked to be built again: ShadowActivity.recreate posts its recreate. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> recreateOf(android.os.Message msg) throws IllegalAccessException {
        Runnable r = msg.getCallback();
        if (r == null || !r.getClass().getName().startsWith(ShadowActivity.class.getName())) {
            return null;
        }
        for (Field f : r.getClass().getDeclaredFields()) {
            if (ActivityController.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return (ActivityController<? extends Activity>) f.get(r);
            }
        }
        return null;
    }

    /**
     * Activity.recreate() as the system does it: the screen's state is saved, the instance destroyed
     * and a new one built from that state, shown if it was on top, else left stopped below. (Robolectric's
     * own recreate waits for a drawn frame, which the paused frames do not give.)
     */
    private void recreate(ActivityController<? extends Activity> old) {
        boolean top = stack.peek() == old;
        Activity a = old.get();
        android.os.Bundle state = new android.os.Bundle();
        if (top) {
            old.pause().stop();
        }
        old.saveInstanceState(state).destroy();
        ActivityController<? extends Activity> fresh = Robolectric.buildActivity(a.getClass(), a.getIntent());
        fresh.create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
        if (!top) {
            fresh.pause().stop();
        }
        List<ActivityController<? extends Activity>> all = new ArrayList<>(stack);
        if (all.indexOf(old) >= 0) {
            all.set(all.indexOf(old), fresh);
            stack.clear();
            stack.addAll(all);
        }
        launched.add(fresh.get());
    }

    /** Robolectric's own steps of one looper task (ShadowPausedLooper.runOneTask), used by step. */
    private static final java.lang.reflect.Method ACQUIRE;
    private static final java.lang.reflect.Method PEEK_WHEN;
    private static final java.lang.reflect.Method POLL;
    private static final java.lang.reflect.Method IDLE_HANDLERS;

    static {
        try {
            Class<?> compat = Class.forName("org.robolectric.shadows.TestLooperManagerCompat");
            ACQUIRE = compat.getDeclaredMethod("acquire", Looper.class);
            PEEK_WHEN = compat.getDeclaredMethod("peekWhen");
            POLL = compat.getDeclaredMethod("poll");
            IDLE_HANDLERS = org.robolectric.shadows.ShadowPausedLooper.class
                    .getDeclaredMethod("triggerIdleHandlersIfNeeded", android.os.Message.class);
            for (java.lang.reflect.Method m : new java.lang.reflect.Method[]{ACQUIRE, PEEK_WHEN, POLL, IDLE_HANDLERS}) {
                m.setAccessible(true);
            }
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Lets time pass until the condition holds or ms run out; returns whether it holds. The wait is
     * doubled: the stand-ins answer in real time, which a loaded machine stretches.
     */
    public boolean waitFor(long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 2 * ms;
        while (System.currentTimeMillis() < end) {
            settle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            stopService(next);
        }
        // Robolectric hands out the most recently started first; launch them in the order started.
        Deque<Intent> started = new ArrayDeque<>();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.push(next);
        }
        while (!started.isEmpty()) {
            launch(started.pop());
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity child = done.get();
            ShadowActivity sc = shadowOf(child);
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity parent = stack.peek().get();
                try {
                    shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code
                }
                stack.peek().restart().resume();
            }
        }
        reportTopActivity();
    }

    /**
     * The system's view of the task (ActivityManager.getRunningTasks): its top Activity is the screen
     * shown, as the app asks when it decides whether a screen is in front.
     */
    private void reportTopActivity() {
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (current() != null) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = current().getComponentName();
            task.baseActivity = stack.peekLast().get().getComponentName();
            tasks.add(task);
        }
        shadowOf(am).setTasks(tasks);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && !stack.isEmpty()) {
            allowRequestedPermissions(stack.peek().get());
            return;
        }
        if (intent.getComponent() == null) {
            System.out.println("(intent for another app: " + intent + ")");
            othersStarted.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("(no such screen: " + intent.getComponent().getClassName() + ")");
            return;
        }
        // the task's flags: NEW_TASK with CLEAR_TASK empties the task first; CLEAR_TOP finds the screen
        // anywhere in the task, SINGLE_TOP only on top; the screens above a found one are finished, and
        // it is given the intent when single-top, else finished and made again. The manifest's launch
        // mode counts too: singleTask as CLEAR_TOP|SINGLE_TOP in the one task, singleTop as SINGLE_TOP
        int flags = intent.getFlags();
        int mode = android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException notInManifest) {
            // an unlisted screen starts as a standard one
        }
        boolean singleTask = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || singleTask
                || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        ActivityController<? extends Activity> same = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing()) {
                continue;
            }
            if (c.get().getClass() == cls) {
                same = c;
                break;
            }
            if (!clearTop) {
                break;
            }
        }
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            clear(null);
        } else if (same != null && singleTop) {
            boolean shown = stack.peek() == same;
            clear(same);
            if (shown) {
                same.pause();
            } else {
                same.restart();
            }
            same.newIntent(intent).resume();
            return;
        } else if (same != null && clearTop) {
            List<ActivityController<? extends Activity>> all = new ArrayList<>(stack);
            int i = all.indexOf(same);
            clear(i + 1 < all.size() ? all.get(i + 1) : null);
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        launched.add(c.get());
        c.setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /**
     * Finishes the screens above keep (every screen when keep is null), top first; the results they
     * owe keep reach it.
     */
    private void clear(ActivityController<? extends Activity> keep) {
        boolean top = true;
        while (!stack.isEmpty() && stack.peek() != keep) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity child = done.get();
            child.finish();
            if (top) {
                done.pause();
            }
            done.stop().destroy();
            top = false;
            if (keep != null) {
                ShadowActivity sc = shadowOf(child);
                try {
                    shadowOf(keep.get()).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // not started by keep for a result
                }
            }
        }
    }

    /** The user taps "Allow" on the system's permission dialog. */
    private void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("(permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> sc = services.get(cls);
            if (sc == null) {
                sc = Robolectric.buildService(cls, intent).create();
                services.put(cls, sc);
            }
            sc.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            System.out.println("(no such service: " + intent.getComponent().getClassName() + ")");
        }
    }

    private void stopService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                services.remove(cls).destroy();
            }
        }
    }

    /** The windows on screen, bottom first: the Activity, then its dialogs and popups. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object g = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            Activity top = current();
            List<View> otherScreens = new ArrayList<>();
            for (Activity a : launched) {
                if (a != top && a.getWindow() != null) {
                    otherScreens.add(a.getWindow().peekDecorView());
                }
            }
            for (View v : (List<View>) f.get(g)) {
                Activity owner = activityOf(v.getContext());
                if (v.isShown() && !otherScreens.contains(v) && (owner == null || owner == top)) {
                    out.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (out.isEmpty() && current() != null) {
            out.add(current().getWindow().getDecorView());
        }
        return out;
    }

    private static Activity activityOf(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The n-th (from 0) shown view with this id name, searching the topmost window first. */
    public View find(String idName, int n) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View found = id == 0 ? null : find(id, n);
        // else the system's id of that name: a list dialog's list is the system's
        // select_dialog_listview, while the support library's id of that name is the app's
        int systemId = app.getResources().getIdentifier(idName, "id", "android");
        return found != null || systemId == 0 ? found : find(systemId, n);
    }

    private View find(int id, int n) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> hits = new ArrayList<>();
            collect(roots.get(i), id, hits);
            if (hits.size() > n) {
                return hits.get(n);
            }
            n -= hits.size();
        }
        return null;
    }

    private static void collect(View v, int id, List<View> hits) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, hits);
            }
        }
    }

    public boolean tap(String idName) {
        return tap(idName, 0);
    }

    public boolean tap(String idName, int n) {
        View v = find(idName, n);
        if (v == null) {
            return false;
        }
        if (refused(v, "tapped")) {
            return true;
        }
        ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        boolean done = v.performClick();
        if (!done && parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int pos = list.getPositionForView(v);
            done = list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
        if (!done && !pickTab(v)) {
            // a view that takes no taps itself passes the tap to its first part that does
            // (a swipe-menu row's content)
            clickFirstListener(v);
        }
        settle(300);
        return true;
    }

    /**
     * Robolectric's TabHost keeps the tab indicators as its own children and gives them no
     * click handling: a tap inside an indicator picks that indicator's tab, as on a phone.
     */
    private static boolean pickTab(View v) {
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof android.widget.TabHost) {
                android.widget.TabHost host = (android.widget.TabHost) p.getParent();
                int index = 0;
                for (int i = 0; i < host.getChildCount(); i++) {
                    View c = host.getChildAt(i);
                    if (c == p) {
                        host.setCurrentTab(index);
                        return true;
                    }
                    if (!(c instanceof android.widget.TabWidget) && c.findViewById(android.R.id.tabcontent) == null
                            && c.findViewById(android.R.id.tabs) == null) {
                        index++;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public boolean longTap(String idName, int n) {
        View v = find(idName, n);
        if (v == null) {
            return false;
        }
        if (refused(v, "long-pressed")) {
            return true;
        }
        v.performLongClick();
        settle(300);
        return true;
    }

    /** Taps item n of a list (ListView/GridView, or RecyclerView) found by id. */
    public boolean item(String listId, int n) {
        View v = find(listId, 0);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // a row below the fold is scrolled into view first; a row that handles its own
            // taps (no item listener) gets the tap itself
            if (list instanceof android.widget.AbsListView) {
                list.setSelection(n);
                settle(100);
            }
            int first = list.getFirstVisiblePosition();
            View child = list.getChildAt(n - first);
            if (!list.performItemClick(child, n, list.getItemIdAtPosition(n)) && child != null) {
                clickFirstListener(child);
            }
        } else if (v instanceof android.support.v7.widget.RecyclerView) {
            // the item at adapter position n, scrolled into view first as a user would
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
            list.scrollToPosition(n);
            settle(100);
            android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                return false;
            }
            if (holder.itemView.hasOnClickListeners()) {
                holder.itemView.performClick();
            } else {
                // a list that takes touches (an item touch listener), not clicks: a finger's tap
                View item = holder.itemView;
                float x = item.getLeft() + item.getWidth() / 2f;
                float y = item.getTop() + item.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        } else if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > n) {
            ((ViewGroup) v).getChildAt(n).performClick();
        } else {
            return false;
        }
        settle(300);
        return true;
    }

    /** Taps the row, or else its first shown part that takes taps; a part not shown is refused, with a line. */
    private static boolean clickFirstListener(View v) {
        if (!v.isShown()) {
            if (v.hasOnClickListeners()) {
                System.out.println("(not tapped: " + nameOf(v) + " is not shown)");
            }
            return false;
        }
        if (v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickFirstListener(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A disabled view takes no finger or keys: refused, with a line. */
    private static boolean refused(View v, String what) {
        if (!v.isEnabled()) {
            System.out.println("(not " + what + ": " + nameOf(v) + " is disabled)");
        }
        return !v.isEnabled();
    }

    private static String nameOf(View v) {
        try {
            return isResourceId(v.getId()) ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        } catch (RuntimeException noName) {
            return v.getClass().getSimpleName();
        }
    }

    /**
     * Drags a finger over the view through the points, each a fraction of its width and height
     * ({x, y}): down at the first, up at the last.
     */
    public boolean swipe(String idName, int n, float[][] points) {
        View v = find(idName, n);
        if (v == null || points.length == 0) {
            return false;
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            float[] p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == points.length ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down + 20L * i, action,
                    p[0] * v.getWidth(), p[1] * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        settle(300);
        return true;
    }

    public boolean type(String idName, String text) {
        View v = find(idName, 0);
        if (!(v instanceof TextView)) {
            return false;
        }
        if (refused(v, "typed into")) {
            return true;
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        settle(100);
        return true;
    }

    public void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && windows().indexOf(d.getWindow().getDecorView()) == windows().size() - 1) {
                d.onBackPressed();
                settle(300);
                return;
            }
        }
        if (current() != null) {
            current().onBackPressed();
        }
        settle(300);
    }

    /** The text of the latest toast, also of one shown with its own view (its texts). */
    public String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (text == null && t != null && t.getView() != null) {
            StringBuilder sb = new StringBuilder();
            toastText(t.getView(), sb);
            text = sb.toString().trim();
        }
        return text;
    }

    private static void toastText(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                toastText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The texts of every shown view, topmost window last. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        for (View root : windows()) {
            text(root, sb);
        }
        return sb.toString();
    }

    private static void text(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                text(g.getChildAt(i), sb);
            }
        }
    }

    /** Prints the screen: the Activity, then every shown view with an id or a text. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getName()).append('\n');
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                sb.append("-- window ").append(i).append(" (dialog or popup)\n");
            }
            dump(roots.get(i), sb, 1);
        }
        String toast = toast();
        if (toast != null && !toast.equals(lastToast)) {
            sb.append("toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        return sb.toString();
    }

    /** An id from the resources (package byte set), not one set by code such as 1. */
    private static boolean isResourceId(int id) {
        return id != View.NO_ID && (id >>> 24) != 0;
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (!v.isShown()) {
            return;
        }
        String id = null;
        if (isResourceId(v.getId())) {
            try {
                id = app.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // a generated id
            }
        }
        CharSequence text = null;
        if (v instanceof TextView) {
            text = ((TextView) v).getText();
            if ((text == null || text.length() == 0) && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "(hint) " + ((EditText) v).getHint();
            }
        }
        boolean hasText = text != null && text.length() > 0;
        if (id != null || hasText) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(id != null ? "[" + id + "] " : "").append(v.getClass().getSimpleName());
            if (hasText) {
                line.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (v instanceof Checkable) {
                line.append(((Checkable) v).isChecked() ? " (on)" : " (off)");
            }
            if (!v.isEnabled()) {
                line.append(" (disabled)");
            }
            sb.append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, depth + 1);
            }
        }
    }
}
