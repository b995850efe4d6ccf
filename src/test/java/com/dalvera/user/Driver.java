package com.dalvera.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.utils.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
        // Robolectric keeps one list of for-result starts for all activities: the caller is the
        // screen on top when the start is found.
        Activity caller = null;
        Activity top = current();
        ShadowActivity.IntentForResult request = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(intent)) {
            shadowOf(top).getNextStartedActivityForResult();
            caller = top;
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

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ===== Logging in, posting as another client of the backend, list rows =====

    private static int accounts;

    /**
     * Registers a new account, logs it in through site/user-login and puts the prefs that the
     * login screen writes.
     */
    public Store.Account login() {
        String phone = String.format("166%08d", ++accounts);
        Store.Account account;
        synchronized (backend().store) {
            account = backend().store.register(phone, "123456");
        }
        JSONObject data = post("site/user-login", "account", phone, "password", "123456").getJSONObject("data");
        AppUtils.PrefsHelper.putString("key", data.getString("access_token"));
        AppUtils.PrefsHelper.putString("user_id", data.getString("user_id"));
        AppUtils.PrefsHelper.putString("mobile", phone);
        AppUtils.PrefsHelper.putString("username", phone);
        AppUtils.PrefsHelper.putString("password", "123456");
        AppUtils.PrefsHelper.putString("nickname", data.getString("nickname"));
        AppUtils.PrefsHelper.putString("is_pay", data.getIntValue("is_pay"));
        return account;
    }

    /** Posts a form (name, value, name, value...) to a path of the backend stand-in; its reply. */
    public static JSONObject post(String path, String... pairs) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().url() + "v1/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row `position` of a RecyclerView or AdapterView on the screen, after a layout pass. */
    public View row(int listId, int position) {
        View list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list instanceof RecyclerView
                ? ((RecyclerView) list).getLayoutManager().findViewByPosition(position)
                : ((AdapterView<?>) list).getChildAt(position - ((AdapterView<?>) list).getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("no row " + position + " in " + app().getResources().getResourceEntryName(listId));
        }
        return row;
    }

    /** Taps row `position` of a list (an AdapterView's item click, or a click on a RecyclerView row). */
    public void clickRow(int listId, int position) {
        View row = row(listId, position);
        View list = view(listId);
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
