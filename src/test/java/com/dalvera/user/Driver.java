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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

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
        Activity caller = null;
        for (Activity a : started) {
            ShadowActivity.IntentForResult request = shadowOf(a).peekNextStartedActivityForResult();
            if (request != null && request.intent.filterEquals(intent)) {
                shadowOf(a).getNextStartedActivityForResult();
                caller = a;
            }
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

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts a form to the backend stand-in (as the app does) and returns the parsed reply. */
    public static JSONObject post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().url() + "v1/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return JSONObject.parseObject(body.toString(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in as the login screen does: site/user-login with phone and password, then the prefs
     * ("user") that LoginFragment keeps. Registers the account first when the backend lacks it.
     */
    public static void login(String phone, String password) {
        if (backend().store.account(phone) == null) {
            backend().store.register(phone, password);
        }
        JSONObject data = post("site/user-login", "account=" + phone + "&password=" + password
                + "&app_type=2&push_type=1").getJSONObject("data");
        app().getSharedPreferences("user", 0).edit()
                .putString("expire", data.getString("expire"))
                .putString("birthday", data.getString("birthday"))
                .putString("nickname", data.getString("nickname"))
                .putInt("is_pay", data.getIntValue("is_pay"))
                .putString("user_id", data.getString("user_id"))
                .putString("userphoto", data.getString("avatar"))
                .putString("key", data.getString("access_token"))
                .putString("lgname", phone).putString("lgpass", password)
                .putString("password", password).putString("username", phone)
                .putString("mobile", data.getString("mobile"))
                .commit();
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

    /** Clicks the shown view whose text is exactly this (a row, a link, a dialog button). */
    public void clickText(String text) {
        View view = withText(screen(), text);
        if (view == null) {
            view = withText(current().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + current() + ": " + texts());
        }
        view.performClick();
        settle();
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
