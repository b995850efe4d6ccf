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
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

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
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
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
            busy |= resumeUncovered();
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
        // Robolectric keeps one list of for-result starts for the whole app, not one per
        // activity: the screen that started this one for a result is the one on top.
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
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    public <V extends View> V view(int id) {
        V view = screen().findViewById(id);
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

    /**
     * Registers the phone's account in the backend (once) and logs it in there, then puts the
     * prefs the login screen stores (LoginFragment), so screens run as for a logged-in user.
     */
    public backend.Store.Account login(String phone) {
        backend.Store store = backend().store;
        backend.Store.Account account = store.account(phone);
        if (account == null) {
            account = store.register(phone, "abc123");
        }
        String token = post("site/user-login", "account", phone, "password", account.password)
                .getJSONObject("data").getString("access_token");
        app().getSharedPreferences("user", 0).edit()
                .putString("key", token).putString("user_id", String.valueOf(account.id))
                .putString("mobile", account.phone).putString("nickname", account.nickname)
                .putInt("is_pay", account.isPay()).putString("username", phone)
                .putString("password", account.password).commit();
        return account;
    }

    /** Waits out ClickFilter's one second between two clicks of the same kind. */
    public void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Posts a form to the backend stand-in, as the app does, and returns the reply. */
    public static com.alibaba.fastjson.JSONObject post(String path, String... pairs) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(pairs[i], java.nio.charset.StandardCharsets.UTF_8))
                    .append('=').append(java.net.URLEncoder.encode(pairs[i + 1], java.nio.charset.StandardCharsets.UTF_8));
        }
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(backend().url() + "v1/" + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (java.io.OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = http.getInputStream()) {
                return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the text shown on the screen, or the nearest clickable view around it (a list row). */
    public void clickText(String text) {
        click(find(screen(), text), text);
    }

    /** Clicks the text inside the list row (or other group) that shows rowText. */
    public void clickText(String rowText, String text) {
        View row = find(screen(), rowText);
        View view = null;
        while (row != null && view == null) {
            view = find(row, text);
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        click(view, text);
    }

    private void click(View view, String text) {
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + current() + ": " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view and returns the toast that click showed, or null. */
    public String toastOf(int id) {
        ShadowToast.reset();
        click(id);
        return toast();
    }

    private Activity top;

    /** When the screen on top finishes, the one it covered comes back to the front (onResume). */
    private boolean resumeUncovered() {
        Activity now = current();
        boolean uncovered = top != null && now != null && top.isFinishing() && started.indexOf(now) < started.indexOf(top);
        top = now;
        if (uncovered) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(now);
        }
        return uncovered;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
