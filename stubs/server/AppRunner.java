// Stand-in for the Android device that hosts the app: a Robolectric runner doing the host's part and
// no more. It starts the stand-in server (StandInServer) on 127.0.0.1 and, before the Application
// is created, points the app's server preference at it, names the process and creates the manifest's
// content providers (as Android does; Robolectric doesn't); it then starts the launcher activity found
// in the manifest (phone: category LAUNCHER, TV: LEANBACK_LAUNCHER in television mode) through the
// real Application class, starts the activities the app asks for, hands back their results, closes
// finished ones, gives the manifest's searchable info (Searchables), and passes on what a person does
// (and the recognizer and the push service) from standard input:
//   click TEXT|ID     type FIELD TEXT (FIELD = id or hint, or focus)     key NAME... (DPAD_CENTER, BACK, 5, ...)
//   longpress TEXT|ID     drop TEXT|ID (ends the app's drag there)     speak WORDS (answers the speech recognizer)
//   swipe TEXT|ID up|down|left|right (a finger across the view, or the list around it)
//   push data JSON | push notification TEXT | push token TOKEN (as the push service)     notification (opens the newest)
//   back     wait N (seconds)     screenshot FILE.png     show     quit
// TEXT|ID#N names the N-th of several matching views (click provider_image#2).
// After each step it prints the top activity and the texts on screen. At the end of input it waits
// briefly, prints, saves a screenshot (-Dapp.screenshot) and exits.
// Run: main(), which runs the test method "phone" or "tv" (-Dapp.ui) with JUnitCore in this JVM
// so that standard input reaches it. Other settings: -Dapp.port (0 = any), -Dapp.data, -Dapp.wait.
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;
import com.android.okhttp.OkHttpClient;
import com.android.okhttp.OkUrlFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppRunner {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(AppRunner.class, System.getProperty("app.ui", "phone")));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test @Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = Searchables.class)
    public void phone() throws Exception { run(Intent.CATEGORY_LAUNCHER); }

    @Test @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = Searchables.class)
    public void tv() throws Exception { run(Intent.CATEGORY_LEANBACK_LAUNCHER); }

    /** Android's search manager: the searchable info that the manifest declares for an activity, or the default searchable's (Robolectric's gives none). */
    @Implements(SearchManager.class)
    public static class Searchables extends ShadowSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) {
            Application a = RuntimeEnvironment.getApplication();
            try {
                Bundle meta = a.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA).metaData;
                if (meta != null && meta.getInt("android.app.searchable") != 0)
                    return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, a),
                            ClassParameter.from(XmlPullParser.class, a.getResources().getXml(meta.getInt("android.app.searchable"))),
                            ClassParameter.from(ComponentName.class, activity));
                if (meta == null || meta.getString("android.app.default_searchable") == null)
                    meta = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String other = meta == null ? null : meta.getString("android.app.default_searchable");
                if (other == null || other.equals(activity.getClassName())) return null;
                return getSearchableInfo(new ComponentName(activity.getPackageName(), other.startsWith(".") ? activity.getPackageName() + other : other));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /** An activity the host started: its controller, who asked for it and with what request code. */
    static final class Task {
        final ActivityController<? extends Activity> c; final Intent intent; final Activity caller; final int requestCode;
        Task(ActivityController<? extends Activity> c, Intent intent, Activity caller, int requestCode) {
            this.c = c; this.intent = intent; this.caller = caller; this.requestCode = requestCode;
        }
        Activity a() { return c.get(); }
    }

    static final String COMMANDS = "commands: click TEXT|ID[#N], longpress TEXT|ID[#N], drop TEXT|ID[#N], swipe TEXT|ID[#N] up|down|left|right, type FIELD|focus TEXT, key NAME..., back, "
            + "speak WORDS, push data JSON|notification TEXT|token TOKEN, notification, wait SECONDS, screenshot FILE.png, show, quit";

    final LinkedList<Task> stack = new LinkedList<>(); // top first
    Application app;
    int toasts;
    View dragged; // what the last long press picked up (see "drop")
    Task asked; // the last request for a result that another app got (the recognizer's: see "speak")

    void run(String launcherCategory) throws Exception {
        String url = StandInServer.start(Integer.getInteger("app.port", 0), Paths.get(System.getProperty("app.data", "stubs/server/data.json")));
        System.out.println("stand-in server: " + url);
        ApplicationLifecycleCallback setServer = (a, stage) -> {
            if (stage != ApplicationStage.PRE_ON_CREATE) return;
            String key = a.getString(a.getResources().getIdentifier("server_preference_key", "string", a.getPackageName()));
            a.getSharedPreferences(a.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString(key, url).commit();
            bindApplication(a);
        };
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(setServer);
        try {
            app = RuntimeEnvironment.getApplication(); // the manifest's Application: onCreate runs here
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(launcherCategory).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no activity with " + launcherCategory + " in the manifest");
            main.setClassName(app.getPackageName(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            step(() -> launch(main, -1, null), Integer.getInteger("app.wait", 3) * 1000);
            System.out.println(COMMANDS);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.equals("quit")) break;
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (System.console() == null) System.out.println("> " + line); // echo what came from a pipe or file
                String[] w = line.split("\\s+", 2);
                String arg = w.length > 1 ? w[1] : "";
                if (w[0].equals("screenshot")) attempt(() -> screenshot(arg));
                else if (w[0].equals("show")) show();
                else if (!w[0].equals("wait")) step(() -> command(w[0], arg), 1000);
                else if (arg.matches("\\d+(\\.\\d+)?")) step(() -> {}, (long) (Double.parseDouble(arg) * 1000));
                else System.out.println("! wait takes seconds: wait 5");
            }
            if (!stack.isEmpty()) step(() -> {}, 1000);
            String shot = System.getProperty("app.screenshot");
            if (shot != null && !stack.isEmpty()) attempt(() -> screenshot(shot));
        } finally {
            ApplicationLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(setServer);
            StandInServer.stop();
        }
    }

    /**
     * What Android does for a new process between attaching the Application and its onCreate and
     * Robolectric leaves out: the process takes the app's process name, a TV reports the television UI mode, starts without library
     * singletons, its HTTP connections are Android's, and the manifest's content providers are created. (androidx.startup's InitializationProvider initializes WorkManager, on which
     * StringService is enqueued; WorkManager runs work only in the app's own process.)
     */
    public static void bindApplication(Application a) {
        ShadowApplication.setProcessName(a.getApplicationInfo().processName);
        // bindService creates and binds the app's own service, as Android does (else Robolectric hands a null binder).
        System.setProperty("robolectric.bindRealServices", "true");
        STARTED.clear();
        // Android's HttpURLConnection is its own OkHttp (the JDK's drops a 401 answer's body in streaming mode): the
        // app's connections get it from the android-all jar, set up as its HttpHandler does but without the installed
        // HttpResponseCache, which Robolectric's shadow leaves with no cache behind it. One factory per JVM.
        if (!Boolean.getBoolean("host.okhttp")) {
            System.setProperty("host.okhttp", "true");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.matches("https?") ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL url) {
                    OkHttpClient client = new OkHttpClient(); // no time limits but those the connection sets
                    client.setConnectTimeout(0, TimeUnit.MILLISECONDS);
                    client.setReadTimeout(0, TimeUnit.MILLISECONDS);
                    client.setWriteTimeout(0, TimeUnit.MILLISECONDS);
                    return new OkUrlFactory(client).open(url);
                }
                @Override protected int getDefaultPort() { return protocol.equals("http") ? 80 : 443; }
            });
        }
        // A television reports its UI mode (Robolectric's "television" qualifier sets only the configuration).
        if ((a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION)
            shadowOf(a.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        try {
            // A new process has none of the singletons an app started before it in this JVM left.
            for (String f : new String[] {"androidx.work.impl.WorkManagerImpl.sDelegatedInstance",
                    "androidx.work.impl.WorkManagerImpl.sDefaultInstance", "androidx.startup.AppInitializer.sInstance"}) {
                Field field = Class.forName(f.substring(0, f.lastIndexOf('.'))).getDeclaredField(f.substring(f.lastIndexOf('.') + 1));
                field.setAccessible(true);
                field.set(null, null);
            }
            ProviderInfo[] providers = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers)
                Class.forName(p.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance().attachInfo(a, p);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot create the manifest's providers", e);
        }
    }

    /**
     * What Android does on startService and Robolectric only records: the app's own service, the
     * running one (bound, see bindApplication) or else a new one, gets onStartCommand with the
     * intent. Robolectric records a bindService among the started services too, so a start and
     * the bind of the same intent right after it are one start.
     */
    public static void startServices(Application a) {
        shadowOf(Looper.getMainLooper()).idle(); // a bound service is created and bound on the main looper
        Intent previous = null;
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; previous = i) {
            if (i.getComponent() == null || !a.getPackageName().equals(i.getComponent().getPackageName()) || i.filterEquals(previous)) continue;
            try {
                Object bound = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
                Object record = ((java.util.Map<?, ?>) field(bound, "records")).get(i.getComponent());
                Service s = record == null ? null : (Service) field(record, "service");
                if (s == null) s = STARTED.get(i.getComponent());
                if (s == null) STARTED.put(i.getComponent(), s = Robolectric.buildService(
                        Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().get());
                s.onStartCommand(i, 0, ++startId);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start " + i, e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final java.util.Map<ComponentName, Service> STARTED = new java.util.HashMap<>();
    static int startId;

    static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // ---- the person's commands ----------------------------------------------------------------

    void command(String verb, String arg) {
        switch (verb) {
            case "click": {
                View v = find(arg.replace("\"", ""), false);
                View c = v;
                while (!c.isClickable() && !(c.getParent() instanceof AdapterView) && c.getParent() instanceof View) c = (View) c.getParent();
                if (c.hasOnClickListeners() && !watchesTouches(c)) c.performClick();
                else if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                } else touch(v, 0);
                break;
            }
            case "longpress": {
                View v = find(arg.replace("\"", ""), false);
                for (dragged = v; !dragged.isLongClickable() && dragged.getParent() instanceof View; ) dragged = (View) dragged.getParent();
                touch(v, ViewConfiguration.getLongPressTimeout() * 2L);
                break;
            }
            case "drop": drop(find(arg.replace("\"", ""), false)); break;
            case "swipe": {
                String a = arg.trim(), direction = a.substring(a.lastIndexOf(' ') + 1);
                if (!direction.matches("up|down|left|right") || direction.equals(a)) throw new Usage("swipe TEXT|ID up|down|left|right");
                swipe(find(a.substring(0, a.lastIndexOf(' ')).replace("\"", "").trim(), false), direction);
                break;
            }
            case "type": {
                String[] w = split(arg);
                if (w[0].equals("focus") && keyWindow().findFocus() == null) keyWindow().requestFocus(View.FOCUS_FORWARD); // a window's first field takes the focus
                View field = w[0].equals("focus") ? keyWindow().findFocus() : find(w[0], true);
                if (!(field instanceof EditText)) throw new Usage("no field has the focus");
                field.requestFocus();
                ((EditText) field).setText(w[1]);
                ((EditText) field).setSelection(((EditText) field).length());
                break;
            }
            case "speak": {
                if (asked == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked.intent.getAction()) || asked.caller.isDestroyed())
                    throw new Usage("nothing is listening for speech");
                Task t = asked;
                asked = null;
                shadowOf(t.caller).receiveResult(t.intent, Activity.RESULT_OK,
                        new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(arg))));
                break;
            }
            case "push": push(split(arg)); break;
            case "notification": {
                List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
                if (shown.isEmpty() || shown.get(shown.size() - 1).contentIntent == null) throw new Usage("no notification to open");
                try { shown.get(shown.size() - 1).contentIntent.send(); }
                catch (PendingIntent.CanceledException e) { throw new Usage("the notification is gone"); }
                break;
            }
            case "back": key("BACK"); break;
            case "key": for (String k : arg.split("\\s+")) key(k); break;
            default: throw new Usage(COMMANDS);
        }
    }

    /** The first word of arg, or its "quoted words", and the rest (a lone word or quote takes all of arg). */
    static String[] split(String arg) {
        arg = arg.trim();
        int end = arg.startsWith("\"") ? arg.indexOf('"', 1) : arg.indexOf(' ');
        if (end < 0) return new String[] {arg.replace("\"", ""), ""};
        return new String[] {arg.substring(arg.startsWith("\"") ? 1 : 0, end), arg.substring(end + 1).trim()};
    }

    /** Presses and releases a key in the top window, the way the system delivers it (focus moves included). */
    void key(String name) {
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new Usage("no key " + name);
        List<View> roots = windows();
        View root = keyWindow();
        for (View r : roots) // keys go to the topmost focusable window, which the system gives the focus
            if (r.hasWindowFocus() != (r == root)) ((ShadowViewRootImpl) Shadow.extract(r.getViewRootImpl())).callWindowFocusChanged(r == root);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, code, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The topmost window that takes keys (a suggestion pop-up, for one, does not: its field's window keeps them). */
    View keyWindow() {
        List<View> roots = windows();
        return roots.stream().filter(r -> (((WindowManager.LayoutParams) r.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)
                .findFirst().orElse(roots.get(0));
    }

    /** The shown view in the topmost window whose id, text, hint or description is q (else contains q); "q#N" is the N-th of them. */
    View find(String q, boolean field) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(q);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        String what = nth.matches() ? nth.group(1) : q;
        for (boolean exact : new boolean[] {true, false}) {
            List<View> found = new ArrayList<>();
            for (View root : windows()) find(root, what.toLowerCase(), exact, field, found);
            if (found.size() >= n) return found.get(n - 1);
        }
        throw new Usage("nothing on screen matches \"" + q + "\"");
    }

    void find(View v, String q, boolean exact, boolean field, List<View> found) {
        if (!onScreen(v)) return;
        if (!field || v instanceof EditText) {
            for (CharSequence s : new CharSequence[] {idName(v), v instanceof TextView ? ((TextView) v).getText() : null,
                    v instanceof TextView ? ((TextView) v).getHint() : null, v.getContentDescription()}) {
                String t = s == null ? "" : s.toString().trim().toLowerCase();
                if (!t.isEmpty() && (exact ? t.equals(q) : t.contains(q))) { found.add(v); return; }
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), q, exact, field, found);
    }

    /** Whether a list around v watches touches itself (RecyclerView.OnItemTouchListener): only a real touch reaches it. */
    static boolean watchesTouches(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof RecyclerView && !((List<?>) ReflectionHelpers.getField(p, "mOnItemTouchListeners")).isEmpty()) return true;
        return false;
    }

    /** A finger on the centre of v's shown part: down, held for millis, up (the system's touch input). */
    void touch(View v, long millis) {
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        int[] at = new int[2];
        v.getRootView().getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + r.exactCenterX(), at[1] + r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + r.exactCenterX(), at[1] + r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger drawn across v, or across the view around it that scrolls that way (a list's item names its list): down at
     * three quarters of its extent, moves every 10 ms, up at one quarter ("up" moves the finger up, so the list shows what is below). A fling runs on in the step's time.
     */
    void swipe(View v, String direction) {
        boolean vertical = direction.equals("up") || direction.equals("down"), forward = direction.equals("up") || direction.equals("left");
        View s = v;
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (vertical ? p.canScrollVertically(forward ? 1 : -1) : p.canScrollHorizontally(forward ? 1 : -1)) { s = p; break; }
        android.graphics.Rect r = new android.graphics.Rect();
        s.getGlobalVisibleRect(r);
        int[] at = new int[2];
        s.getRootView().getLocationOnScreen(at);
        float x = at[0] + r.exactCenterX(), y = at[1] + r.exactCenterY(), dx = vertical ? 0 : r.width() / 2f, dy = vertical ? r.height() / 2f : 0;
        float sign = forward ? 1 : -1, x0 = x + sign * dx / 2, y0 = y + sign * dy / 2;
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x0 - sign * dx * i / 10, y0 - sign * dy * i / 10, 0));
        }
    }

    /**
     * Drops what the last long press picked up on the centre of v, as the system's drag does (started, location, drop, ended).
     * Robolectric gives a window no surface, so the app's View.startDragAndDrop returns false at once: the host carries
     * on the drag of the pressed view (its local state) with its text as the plain-text clip.
     */
    void drop(View v) {
        if (dragged == null) throw new Usage("nothing is being dragged (longpress first)");
        ClipData clip = ClipData.newPlainText(null, String.valueOf(firstText(dragged)));
        ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "setLocalDragState", ClassParameter.from(Object.class, dragged));
        dragged = null;
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            v.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(r.exactCenterX()).setY(r.exactCenterY())
                    .setClipDescription(clip.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? clip : null).setResult(true).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the push service does with a message for this app: hands it to the app's messaging service, started if need be. */
    void push(String[] w) {
        if (!w[0].matches("data|notification|token")) throw new Usage("push data JSON | push notification TEXT | push token TOKEN");
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
        if (ri == null) throw new Usage("the manifest has no push messaging service");
        ComponentName cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        app.startService(i.setComponent(cn));
        startServices(app);
        FirebaseMessagingService service = (FirebaseMessagingService) STARTED.get(cn);
        Bundle message = new Bundle();
        message.putString("from", "push");
        if (w[0].equals("token")) service.onNewToken(w[1]);
        else {
            message.putString(w[0].equals("data") ? "data" : "notification.body", w[1]);
            service.onMessageReceived(new RemoteMessage(message));
        }
    }

    // ---- the host's part ------------------------------------------------------------------------

    /** Runs one step, then lets device and real time pass together, hosting what the app asked for. */
    void step(Runnable action, long millis) {
        attempt(action);
        for (long t = 0; t < millis; t += 100) {
            attempt(this::host);
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            attempt(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
            attempt(this::frame);
        }
        attempt(this::host);
        show();
    }

    /** Draws the windows once, as a device's screen does each frame (Robolectric draws none): what moves on while drawn, a drawer settling for one, goes on. */
    void frame() {
        for (View r : windows()) {
            android.graphics.Picture p = new android.graphics.Picture();
            r.draw(p.beginRecording(r.getWidth(), r.getHeight()));
            p.endRecording();
        }
    }

    /** A command the runner can't carry out: only its message is shown. */
    static final class Usage extends RuntimeException {
        Usage(String message) { super(message); }
    }

    /** Runs a part of a step; what it throws (the app's or the person's mistake) is printed, and the run goes on. */
    static void attempt(Runnable r) {
        try {
            r.run();
        } catch (Usage e) {
            System.out.println("! " + e.getMessage());
        } catch (RuntimeException | Error e) {
            System.out.println("! " + e);
            for (Throwable c = e; c != null; c = c.getCause() == c ? null : c.getCause()) {
                if (c != e) System.out.println("! caused by " + c);
                for (StackTraceElement s : Arrays.copyOf(c.getStackTrace(), Math.min(8, c.getStackTrace().length))) System.out.println("!     at " + s);
            }
        }
    }

    /** Starts the activities the app asked for and closes those that finished, until nothing changes. */
    void host() {
        shadowOf(Looper.getMainLooper()).idle();
        startServices(app);
        for (boolean changed = true; changed; ) {
            changed = false;
            if (!stack.isEmpty()) {
                Activity caller = stack.getFirst().a();
                List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
                for (ShadowActivity.IntentForResult s; (s = shadowOf(caller).getNextStartedActivityForResult()) != null; ) asked.add(0, s);
                for (ShadowActivity.IntentForResult s : asked) { launch(s.intent, s.requestCode, caller); changed = true; }
            }
            for (Task t : new ArrayList<>(stack))
                if (t.a().isFinishing()) { close(t); changed = true; break; } // one at a time: what it set off is hosted first
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void launch(Intent intent, int requestCode, Activity caller) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("(intent for another app, not started: " + intent + ")");
            if (requestCode >= 0 && caller != null) asked = new Task(null, intent, caller, requestCode);
            return;
        }
        ActivityInfo info;
        Class<? extends Activity> cls;
        try {
            info = app.getPackageManager().getActivityInfo(cn, 0);
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) { throw new IllegalStateException("cannot start " + cn, e); }
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) end(stack.getFirst());
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK)
            for (Task t : new ArrayList<>(stack)) {
                if (t.a().getClass() == cls) {
                    while (stack.getFirst() != t) end(stack.getFirst());
                    if (!singleTop) end(t);
                    break;
                }
            }
        Task top = stack.peekFirst();
        if (top != null && singleTop && top.a().getClass() == cls) {
            top.c.pause().newIntent(intent).resume().topActivityResumed(true);
            return;
        }
        if (top != null) top.c.pause();
        Task t = new Task(Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn)), intent, caller, requestCode);
        stack.addFirst(t);
        t.c.setup().windowFocusChanged(true);
        if (top != null) { // the caller draws a frame before it is covered, as on a device: its exit transition ends there
            top.a().getWindow().getDecorView().requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            top.c.stop();
        }
    }

    /** A finished activity: the one under it comes back (with the result it asked for) and it goes. */
    void close(Task t) {
        boolean wasTop = stack.getFirst() == t;
        if (wasTop) t.c.pause();
        if (t.requestCode >= 0 && t.caller != null && !t.caller.isDestroyed())
            shadowOf(t.caller).receiveResult(t.intent, shadowOf(t.a()).getResultCode(), shadowOf(t.a()).getResultIntent());
        stack.remove(t);
        if (wasTop && !stack.isEmpty()) stack.getFirst().c.restart().resume().topActivityResumed(true).windowFocusChanged(true);
        t.c.stop().destroy();
    }

    /** Ends an activity that the app's intent flags clear away. */
    void end(Task t) {
        stack.remove(t);
        t.c.pause().stop().destroy();
    }

    // ---- what the screen shows ------------------------------------------------------------------

    /** The top activity's windows (its own first, then dialogs and pop-ups over it), topmost first. */
    List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (stack.isEmpty()) return roots;
        Activity top = stack.getFirst().a();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            Context c = root == null ? null : root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (root != null && (root == top.getWindow().getDecorView() || c == top) && root.isShown()) roots.add(0, root);
        }
        return roots;
    }

    void show() {
        List<View> roots = windows(); // none once the app has closed, while a toast it showed last still shows, as on a device
        System.out.println("== " + (stack.isEmpty() ? "(the app has closed)" : stack.getFirst().a().getClass().getName())
                + (roots.size() > 1 ? " (+" + (roots.size() - 1) + " window over it)" : ""));
        for (int i = roots.size() - 1; i >= 0; i--) texts(roots.get(i), false);
        View focus = roots.isEmpty() ? null : roots.get(0).findFocus();
        if (focus != null) System.out.println("focus: " + (idName(focus) == null ? focus.getClass().getSimpleName() : "#" + idName(focus))
                + (firstText(focus) == null ? "" : " \"" + firstText(focus) + "\""));
        int shown = ShadowToast.shownToastCount();
        if (shown > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = shown;
    }

    void texts(View v, boolean inClickable) {
        if (!onScreen(v)) return;
        boolean clickable = inClickable || v.isClickable() || v.getParent() instanceof AdapterView;
        String id = idName(v) == null ? "" : "  #" + idName(v);
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("  [" + (e.getText().length() > 0 ? e.getText() : "hint: " + e.getHint()) + "]" + id);
        } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            String s = ((TextView) v).getText().toString().trim().replace('\n', ' ');
            System.out.println("  " + (clickable ? "<" + s + ">" : s) + id);
        } else if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
            System.out.println("  " + (clickable ? "<" : "(") + v.getContentDescription() + (clickable ? ">" : ")") + id);
        } else if (v.isClickable() && !id.isEmpty() && !(v instanceof ViewGroup)) {
            System.out.println("  <>" + id);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), clickable);
    }

    static boolean onScreen(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    static String idName(View v) {
        try { return v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? null : v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return null; }
    }

    static String firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** Draws the top activity's windows (dimmed under a dialog) into a PNG file. */
    void screenshot(String file) {
        List<View> roots = windows();
        if (roots.isEmpty()) { System.out.println("(nothing to draw)"); return; }
        View base = roots.get(roots.size() - 1);
        Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
            if (r != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            int[] at = new int[2];
            r.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            r.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) { throw new IllegalStateException("cannot write " + file, e); }
        System.out.println("screenshot: " + file + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
