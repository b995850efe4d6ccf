package com.dalvera.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.Backend;
import backend.Store;

/**
 * Runs the app as a user would under Robolectric: one backend stand-in per JVM that ApiConfig
 * points at, activities started as the app starts them, the main looper run until the app is
 * quiet, and what the screen shows.
 */
public final class Driver {

    private static Backend backend;

    /** The backend stand-in, started once; ApiConfig reads its URL from the system property. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(Backend.URL_PROPERTY, backend.url());
            System.setProperty("amap.location", "31.2304,121.4737");
            System.setProperty("amap.location.city", "上海市");
        }
        return backend;
    }

    private final List<Activity> started = new ArrayList<>();
    /** Screens started for a result: the screen, the one that started it, and its intent. */
    private final List<Object[]> forResult = new ArrayList<>();

    public Driver() {
        backend();
        // FileProvider caches the roots of the first test's application; each test has its own folders.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity, then follows the screens it opens until the app is quiet. */
    public <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
        started.add(activity);
        settle();
        return activity;
    }

    /** Runs the main looper until neither it nor the network has had work for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || networkBusy();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())) {
                Activity activity = launchStarted(next);
                if (activity != null) {
                    busy = true;
                }
            }
            busy |= deliverResults();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launchStarted(Intent intent) {
        // The for-result requests are one list for all activities: the screen on top made it.
        Activity caller = current();
        ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(intent)) {
            shadowOf(caller).getNextStartedActivityForResult();
        } else {
            caller = null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup(new Bundle()).get();
            started.add(activity);
            if (caller != null) {
                forResult.add(new Object[] {activity, caller, intent});
            }
            return activity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Hands the result of each finished for-result screen back to the screen that started it. */
    private boolean deliverResults() {
        for (Object[] entry : new ArrayList<>(forResult)) {
            Activity activity = (Activity) entry[0];
            if (activity.isFinishing()) {
                forResult.remove(entry);
                shadowOf((Activity) entry[1]).receiveResult((Intent) entry[2],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                return true;
            }
        }
        return false;
    }

    // ===== Order forms: the click filter, the toast of a click, a button in a list row =====

    /** Waits out ClickFilter's one second, so that the next confirming click counts. */
    public void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks the view and returns the toast that this click showed, or null. */
    public String toastOf(int id) {
        ShadowToast.reset();
        click(id);
        return toast();
    }

    /** Clicks the text (or the clickable view holding it) in the list row or group showing rowText. */
    public void clickText(String rowText, String text) {
        View target = null;
        for (View group = find(screen(), shownText(rowText)); group != null && target == null;
                group = group.getParent() instanceof View ? (View) group.getParent() : null) {
            target = find(group, shownText(text));
        }
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" by \"" + rowText + "\" on " + texts());
        }
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    private static Predicate<View> shownText(String text) {
        return v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim());
    }

    /** Brings the current screen back to the front (onResume), as when the screen over it finished. */
    public void resume() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(current());
        settle();
    }

    /** The newest started activity that has not finished. */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing() && !started.get(i).isDestroyed()) {
                return started.get(i);
            }
        }
        return null;
    }

    /** The root the user looks at: a showing dialog over the current activity, or the activity. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog of a screen that another one covers, or that has finished, is not seen.
        if (dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == current()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    public <V extends View> V view(int id) {
        V view = shownView(screen(), id);
        if (view == null) {
            view = shownView(current().getWindow().getDecorView(), id);
        }
        if (view == null) {
            view = screen().findViewById(id);
        }
        if (view == null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + current());
        }
        return view;
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts shown on the screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(screen(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Posts a form to the backend stand-in as the app does (under v1/) and gives back the reply. */
    public static JSONObject post(String path, String... pairs) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().url() + "v1/" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in as the login screen does: site/user-login (registering the phone first when it is
     * new), then the prefs that LoginFragment stores.
     */
    public static Store.Account login(String phone, String password) {
        if (backend().store.account(phone) == null) {
            backend().store.register(phone, password);
        }
        JSONObject data = post("site/user-login", "account", phone, "password", password)
                .getJSONObject("data");
        app().getSharedPreferences("user", 0).edit()
                .putString("key", data.getString("access_token")).putString("user_id", data.getString("user_id"))
                .putString("mobile", data.getString("mobile")).putString("nickname", data.getString("nickname"))
                .putInt("is_pay", data.getIntValue("is_pay")).putString("expire", data.getString("expire"))
                .putString("username", phone).putString("lgname", phone).commit();
        return backend().store.account(phone);
    }

    /** The texts of the shown list's rows. */
    public List<String> rows(int listId) {
        List<String> out = new ArrayList<>();
        collect(list(listId), out);
        return out;
    }

    /** The shown list with the id (of several, one per tab fragment), laid out so that its rows exist. */
    private View list(int listId) {
        View list = find(current().getWindow().getDecorView(), v -> v.getId() == listId && v.isShown());
        if (list == null) {
            throw new AssertionError("no shown list " + app().getResources().getResourceEntryName(listId) + " on " + current());
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The first view under the root (depth first) that the test accepts. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text (a button, a menu entry) on the screen or its showing dialog. */
    public void clickText(String text) {
        Predicate<View> shown = v -> v instanceof TextView && v.isShown()
                && text.equals(((TextView) v).getText().toString().trim());
        View found = find(screen(), shown);
        if (found == null) {
            found = find(current().getWindow().getDecorView(), shown);
        }
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + texts());
        }
        found.performClick();
        settle();
    }

    /** Picks the entry at the position in the latest popup menu (a list in a PopupWindow). */
    public void clickMenu(int position) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), v -> v instanceof ListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Touches the view at x (a tap: down, then up), as on a rating bar. */
    public void touch(int id, float x) {
        View view = view(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        settle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks, then settles as {@link #settleHolding()} does. */
    public List<Intent> clickHolding(int id) {
        view(id).performClick();
        return settleHolding();
    }

    /**
     * Runs the main looper until the app is quiet without opening the screens it starts (for a
     * screen that can't open here): their intents, in order.
     */
    public List<Intent> settleHolding() {
        List<Intent> held = new ArrayList<>();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                held.add(next);
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return held;
    }

    /**
     * Answers the current screen's request to another app (a gallery, the camera) with a result,
     * then runs the app until it is quiet.
     */
    public void answerOutside(int resultCode, Intent data) {
        Activity screen = current();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, resultCode, data);
        settle();
    }

    // ===== Logging in, posting as another client of the backend, list rows =====

    private static int accounts;

    /**
     * Registers a new account, logs it in through site/user-login and puts the prefs that the
     * login screen writes.
     */
    public Store.Account login() {
        return login(String.format("166%08d", ++accounts), "123456");
    }

    /** Row `position` of the shown RecyclerView or AdapterView with the id, after a layout pass. */
    public View row(int listId, int position) {
        return row(list(listId), position);
    }

    /** Row `position` of a RecyclerView or AdapterView, after a layout pass. */
    public static View row(View list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list instanceof RecyclerView
                ? ((RecyclerView) list).getLayoutManager().findViewByPosition(position)
                : ((AdapterView<?>) list).getChildAt(position - ((AdapterView<?>) list).getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("no row " + position + " in " + app().getResources().getResourceEntryName(list.getId()));
        }
        return row;
    }

    /** Taps row `position` of a list (an AdapterView's item click, or a click on a RecyclerView row). */
    public void clickRow(int listId, int position) {
        View list = list(listId);
        View row = row(list, position);
        if (list instanceof AdapterView) {
            ((AdapterView<?>) list).performItemClick(row, position, position);
        } else {
            row.performClick();
        }
        settle();
    }

    /** Taps the view `id` inside row `position` of a list. */
    public void clickInRow(int listId, int position, int id) {
        row(listId, position).findViewById(id).performClick();
        settle();
    }

    /** The text of a TextView on the screen. */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The content of the popup window shown last. */
    public View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Presses back on the current screen. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Whether a screen of this class has been started since this driver was made. */
    public boolean opened(Class<? extends Activity> cls) {
        for (Activity a : started) {
            if (a.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view `id` inside the view `parentId` (e.g. a fragment's button under its container). */
    public void clickIn(int parentId, int id) {
        View view = view(parentId).findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " in "
                    + app().getResources().getResourceEntryName(parentId));
        }
        view.performClick();
        settle();
    }

    /** The first view with the id that is shown (fragments hidden under the same container share ids). */
    @SuppressWarnings("unchecked")
    private static <V extends View> V shownView(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V view = shownView(((ViewGroup) root).getChildAt(i), id);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Lets time pass on the main looper (delayed work and frames run), then settles. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /** True while an OkHttp call runs: OkHttp names the thread that runs a call after its URL. */
    private static boolean networkBusy() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        int count = root.enumerate(threads);
        for (int i = 0; i < count; i++) {
            if (threads[i].getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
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
}
