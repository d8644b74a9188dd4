/*
 * Runs an app's activities as a phone would, but on one thread and paced by the console loop. A
 * daemon thread only queues input lines, and the main thread answers at most one command and then
 * draws one frame, so the app keeps running while no input arrives. Activities the app starts are
 * held as a stack of Robolectric controllers and are created only on the next frame, not inside
 * startActivity. Commands that name a text look first in a showing dialog, then in the views of an
 * activity that is not libGDX, then in the libGDX stage's actors.
 */
package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone itself under Robolectric: its screen, touch, keys and GL. It starts an app's launcher
 * activity, draws the top activity's frames in real time on a 1423x800 screen, starts the activities the app
 * starts and answers the console commands (screen, tap, hold, drag, date, type, back, wait, home, launch, quit) read
 * line by line.
 */
public class Device {
    static final long FRAME_MILLIS = 33;
    private static final String END = new String("end of input");

    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<Activity, Screen> screens = new HashMap<Activity, Screen>();
    private long lastFrame;
    private String launcher;

    public Device(PrintStream out) {
        this.out = out;
    }

    /** Starts the launcher, then answers each line of in until quit or the end of input. */
    public void run(final BufferedReader in, String launcher) throws Exception {
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread("console input") {
            @Override
            public void run() {
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.add(line);
                    }
                } catch (IOException ignored) {
                }
                lines.add(END);
            }
        };
        reader.setDaemon(true);
        reader.start();
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        this.launcher = launcher;
        startApp();
        while (true) {
            String line = lines.poll();
            if (line == END) {
                return;
            }
            if (line != null && line.trim().length() > 0) {
                out.println("> " + line);
                if (line.trim().equals("quit")) {
                    out.println("ok");
                    return;
                }
                try {
                    command(line.trim().split("\\s+", 2));
                    out.println("ok");
                } catch (Exception e) {
                    out.println("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
                }
                out.flush();
            }
            frame();
        }
    }

    private void command(String[] cmd) throws Exception {
        String arg = cmd.length > 1 ? cmd[1] : "";
        if (cmd[0].equals("screen")) {
            screen();
        } else if (cmd[0].equals("wait")) {
            pass(Double.parseDouble(arg));
        } else if (cmd[0].equals("tap")) {
            tap(arg, 0);
        } else if (cmd[0].equals("hold")) {
            int last = arg.lastIndexOf(' ');
            if (last < 0) {
                throw new IllegalArgumentException("hold X Y SECONDS or hold TEXT SECONDS");
            }
            tap(arg.substring(0, last).trim(), Double.parseDouble(arg.substring(last + 1)));
        } else if (cmd[0].equals("drag")) {
            drag(arg.split("\\s+"));
        } else if (cmd[0].equals("launch")) {
            if (top() != null) {
                throw new IllegalStateException("the app is running");
            }
            startApp();
        } else if (cmd[0].equals("date")) {
            date(arg);
        } else if (cmd[0].equals("type")) {
            type(arg.equals("@sms") ? sms() : arg);
        } else if (cmd[0].equals("back")) {
            back();
        } else if (cmd[0].equals("home")) {
            home(arg);
        } else {
            throw new IllegalArgumentException("unknown command " + cmd[0]);
        }
    }

    /** Starts the launcher activity as a tap on the app's icon on the home screen does; the first frame launches it. */
    private void startApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, Class.forName(launcher)).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        frame();
    }

    /** Draws frames in real time for the given seconds. */
    private void pass(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            frame();
        }
    }

    /** Starts and finishes the activities the app asked for, then draws one frame of the top one in real time. */
    void frame() {
        // libGDX on a phone draws on its own GL thread. Here a frame is drawn on this thread only
        // when frame() is called, and at most once every 33 ms, about 30 per second.
        long wait = lastFrame + FRAME_MILLIS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
        }
        long now = System.currentTimeMillis();
        long elapsed = lastFrame == 0 ? FRAME_MILLIS : now - lastFrame;
        lastFrame = now;
        try {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(started);
            }
            while (top() != null && top().isFinishing()) {
                finishTop();
            }
            if (top() instanceof AndroidApplication) {
                screen(top()).frame(elapsed);
            } else {
                // Activities that are not libGDX are never drawn. Only the main looper's queued
                // tasks move forward by the elapsed time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
            }
        } catch (Throwable e) {
            // What a phone does when an app throws: the app stops.
            e.printStackTrace();
            // A phone ends the app's process. Here the stack is only emptied, without running the
            // activities' pause, stop or destroy, and the launch command can then start the app
            // again.
            out.println("crash: " + e);
            activities.clear();
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private Screen screen(Activity activity) {
        Screen screen = screens.get(activity);
        if (screen == null) {
            screen = new Screen((AndroidApplication) activity);
            screens.put(activity, screen);
        }
        return screen;
    }

    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        // Android's startActivity throws ActivityNotFoundException when no activity resolves. Here
        // the app's call has already returned, so the intent is only reported on standard error.
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.err.println("No activity on this device for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null) {
            below.pause();
        }
        // Every started intent pushes a new activity. Intent flags such as FLAG_ACTIVITY_CLEAR_TOP
        // and launch modes are not honoured as Android would honour them.
        activities.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> finished = activities.remove(activities.size() - 1);
        finished.pause();
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).restart().resume();
        }
        finished.stop().destroy();
        screens.remove(finished.get());
    }

    private Stage stage() {
        if (!(top() instanceof AndroidApplication)) {
            return null;
        }
        InputProcessor input = Gdx.input.getInputProcessor();
        if (input instanceof InputMultiplexer) {
            for (InputProcessor processor : ((InputMultiplexer) input).getProcessors()) {
                if (processor instanceof Stage) {
                    return (Stage) processor;
                }
            }
        }
        return input instanceof Stage ? (Stage) input : null;
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void screen() {
        Activity top = top();
        if (top == null) {
            out.println("no app running");
            return;
        }
        out.println("activity " + top.getClass().getName());
        Stage stage = stage();
        if (stage != null) {
            out.println("stage " + stage.getClass().getName());
            actors(stage.getRoot(), "  ", null);
        }
        views(top.getWindow().getDecorView(), "  ", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            out.println("dialog " + dialog.getClass().getName() + (dialog.isShowing() ? " showing" : " closed"));
            views(dialog.getWindow().getDecorView(), "  ", null);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            String text = ShadowToast.getTextOfLatestToast();
            out.println("toast" + (text != null ? " \"" + text + "\"" : ""));
            if (toast.getView() != null) {
                views(toast.getView(), "  ", null);
            }
        }
    }

    /** Lists the visible actors under group; with a text to find, returns the first that shows it instead. */
    private Actor actors(Group group, String indent, String find) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            String[] look = look(actor);
            if (find == null) {
                float[] box = bounds(actor);
                StringBuilder line = new StringBuilder(indent).append(className(actor));
                String[] keys = {"name", "region", "file", "text", "skeleton", "hint"};
                for (int i = 0; i < keys.length; i++) {
                    if (look[i] != null) {
                        line.append(' ').append(keys[i]).append(i == 3 || i == 5 ? "=\"" + look[i] + "\"" : "=" + look[i]);
                    }
                }
                out.println(line.append(String.format(" at %.0f,%.0f size %.0fx%.0f", box[0], box[1], box[2] - box[0], box[3] - box[1])));
            } else if (find.equals(look[0]) || find.equals(look[1]) || find.equals(look[3]) || find.equals(look[4]) || find.equals(look[5]) || (look[2] != null
                    && (find.equals(look[2]) || look[2].endsWith("/" + find)))) {
                return actor;
            }
            if (actor instanceof Group) {
                Actor found = actors((Group) actor, indent + "  ", find);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String className(Object o) {
        String name = o.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Name, atlas region, texture file, text, Spine skeleton and an empty field's hint of an actor, or nulls. */
    private static String[] look(Actor actor) {
        Object drawn = null;
        if (actor instanceof Image) {
            drawn = ((Image) actor).getDrawable();
        } else if (actor instanceof Table) {
            drawn = ((Table) actor).getBackground();
        }
        String skeleton = null;
        for (Class<?> c = actor.getClass(); c != Actor.class && c != Group.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                boolean spine = field.getType().getName().equals("com.esotericsoftware.spine.Skeleton");
                if (spine || drawn == null && (TextureRegion.class.isAssignableFrom(field.getType()) || field.getType() == Texture.class)) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(actor);
                        if (spine && value != null) {
                            Object data = value.getClass().getMethod("getData").invoke(value);
                            skeleton = (String) data.getClass().getMethod("getName").invoke(data);
                        } else if (!spine) {
                            drawn = value;
                        }
                    } catch (ReflectiveOperationException ignored) {
                    }
                }
            }
        }
        Texture texture = null;
        if (drawn instanceof TextureRegionDrawable) {
            drawn = ((TextureRegionDrawable) drawn).getRegion();
        } else if (drawn instanceof SpriteDrawable) {
            drawn = ((SpriteDrawable) drawn).getSprite();
        } else if (drawn instanceof NinePatchDrawable) {
            texture = ((NinePatchDrawable) drawn).getPatch().getTexture();
        }
        if (drawn instanceof TextureAtlas.AtlasSprite) {
            drawn = ((TextureAtlas.AtlasSprite) drawn).getAtlasRegion();
        }
        if (drawn instanceof TextureRegion) {
            texture = ((TextureRegion) drawn).getTexture();
        } else if (drawn instanceof Texture) {
            texture = (Texture) drawn;
        }
        String file = null;
        if (texture != null && texture.getTextureData() instanceof FileTextureData) {
            file = ((FileTextureData) texture.getTextureData()).getFileHandle().path();
        }
        CharSequence text = null;
        String hint = null;
        if (actor instanceof Label) {
            text = ((Label) actor).getText();
        } else if (actor instanceof TextField) {
            text = ((TextField) actor).getText();
            hint = text.length() == 0 ? ((TextField) actor).getMessageText() : null;
        }
        return new String[] {actor.getName(), drawn instanceof TextureAtlas.AtlasRegion
                ? ((TextureAtlas.AtlasRegion) drawn).name : null, file, text != null ? text.toString() : null, skeleton, hint};
    }

    /** The actor's box in stage coordinates: left, bottom, right, top. */
    private static float[] bounds(Actor actor) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int corner = 0; corner < 4; corner++) {
            Vector2 p = actor.localToStageCoordinates(new Vector2(corner % 2 * actor.getWidth(), corner / 2 * actor.getHeight()));
            box[0] = Math.min(box[0], p.x);
            box[1] = Math.min(box[1], p.y);
            box[2] = Math.max(box[2], p.x);
            box[3] = Math.max(box[3], p.y);
        }
        return box;
    }

    /** Lists the shown Android views (texts, ids, a WebView's URL); with a text to find, returns its view instead. */
    private View views(View view, String indent, String find) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String id = null;
        if (view.getId() != View.NO_ID) {
            try {
                if (!view.getResources().getResourcePackageName(view.getId()).equals("android")) {
                    id = view.getResources().getResourceEntryName(view.getId());
                }
            } catch (RuntimeException e) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        String url = view instanceof WebView ? ((WebView) view).getUrl() : null;
        if (find == null && (id != null || text != null || url != null)) {
            out.println(indent + className(view) + (id != null ? " id=" + id : "") + (text != null ? " text=\"" + text + "\"" : "")
                    + (url != null ? " url=" + url : ""));
        } else if (find != null && (find.equals(text) || find.equals(id))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = views(group.getChildAt(i), indent + "  ", find);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches at X Y or on what shows the text, holding the touch for the given seconds before releasing it. */
    private void tap(String arg, double seconds) {
        Activity top = top();
        if (top == null) {
            throw new IllegalStateException("no app running");
        }
        String[] xy = arg.split("\\s+");
        Vector2 at;
        if (xy.length == 2 && xy[0].matches("-?[0-9.]+") && xy[1].matches("-?[0-9.]+")) {
            at = new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        } else {
            Dialog dialog = dialog();
            View view = dialog != null ? views(dialog.getWindow().getDecorView(), "", arg) : null;
            if (view == null && !(top instanceof AndroidApplication)) {
                view = views(top.getWindow().getDecorView(), "", arg);
            }
            if (view != null) {
                // Unlike a finger, a text tap on an Android view sends no touch events. It climbs
                // to the nearest clickable ancestor, calls performLongClick when held at least the
                // long-press timeout, and otherwise, or if the long click goes unhandled, calls
                // performClick.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                pass(seconds);
                if (seconds * 1000 < ViewConfiguration.getLongPressTimeout() || !view.performLongClick()) {
                    view.performClick();
                }
                frame();
                return;
            }
            Stage stage = stage();
            Actor actor = stage != null ? actors(stage.getRoot(), "", arg) : null;
            if (actor == null) {
                throw new IllegalArgumentException("nothing shows " + arg);
            }
            float[] box = bounds(actor);
            at = new Vector2((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
        }
        long down = SystemClock.uptimeMillis();
        touchStage(at, MotionEvent.ACTION_DOWN, down);
        pass(seconds);
        touchStage(at, MotionEvent.ACTION_UP, down);
    }

    /** Drags a touch from X1 Y1 to X2 Y2 (stage coordinates) over SECONDS: down, a move on each frame, up. */
    private void drag(String[] arg) {
        if (arg.length != 5) {
            throw new IllegalArgumentException("drag X1 Y1 X2 Y2 SECONDS");
        }
        Vector2 from = new Vector2(Float.parseFloat(arg[0]), Float.parseFloat(arg[1]));
        Vector2 to = new Vector2(Float.parseFloat(arg[2]), Float.parseFloat(arg[3]));
        long millis = (long) (Double.parseDouble(arg[4]) * 1000);
        long start = System.currentTimeMillis();
        long down = SystemClock.uptimeMillis();
        touchStage(from, MotionEvent.ACTION_DOWN, down);
        float done;
        do {
            done = millis <= 0 ? 1 : Math.min(1, (System.currentTimeMillis() - start) / (float) millis);
            // Moves come one per frame, about every 33 ms, not at a touchscreen's sampling rate.
            touchStage(from.cpy().lerp(to, done), MotionEvent.ACTION_MOVE, down);
        } while (done < 1);
        touchStage(to, MotionEvent.ACTION_UP, down);
    }

    /** Sends one touch event of the gesture that went down at the given uptime at a point of the stage, then draws a frame. */
    private void touchStage(Vector2 at, int action, long down) {
        Stage stage = stage();
        if (stage == null) {
            throw new IllegalStateException("no libGDX stage on the screen");
        }
        Vector2 screen = stage.stageToScreenCoordinates(at.cpy());
        AndroidApplication app = (AndroidApplication) top();
        // Only one finger is used: every event is pointer 0 with no meta state, and each event of
        // a gesture keeps the uptime of its down event.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, screen.x, screen.y, 0);
        app.getInput().onTouch(glView(app), event);
        event.recycle();
        frame();
    }

    /** Sets the date picker in the dialog that shows to the date YYYY-MM-DD, as a finger would turn it. */
    private void date(String arg) {
        Dialog dialog = dialog();
        DatePicker picker = dialog != null ? datePicker(dialog.getWindow().getDecorView()) : null;
        if (picker == null) {
            throw new IllegalStateException("no date picker shows");
        }
        String[] ymd = arg.split("-");
        // The picker jumps straight to the date through updateDate, without the scrolling a finger
        // would do.
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        frame();
        out.println(String.format("date %d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
    }

    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View glView(AndroidApplication app) {
        return ((AndroidGraphics) app.getGraphics()).getView();
    }

    private void type(String text) {
        Activity top = top();
        Dialog dialog = dialog();
        View focus = dialog != null ? dialog.getCurrentFocus() : top != null ? top.getCurrentFocus() : null;
        if (focus instanceof EditText) {
            ((EditText) focus).getText().insert(((EditText) focus).getSelectionStart(), text);
        } else {
            Stage stage = stage();
            if (stage == null || !(stage.getKeyboardFocus() instanceof TextField)) {
                throw new IllegalStateException("no field has the focus");
            }
            AndroidApplication app = (AndroidApplication) top;
            // A libGDX field gets the whole text as one ACTION_MULTIPLE key event with
            // KEYCODE_UNKNOWN, not as separate key presses.
            app.getInput().onKey(glView(app), KeyEvent.KEYCODE_UNKNOWN,
                    new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
        }
        frame();
    }

    private void back() {
        Activity top = top();
        if (top == null) {
            throw new IllegalStateException("no app running");
        }
        Dialog dialog = dialog();
        // Only the showing dialog, or else the top activity, receives the key. Down and up are
        // each followed by a frame.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                top.dispatchKeyEvent(event);
            }
            frame();
        }
    }

    /** Shows, through the app's LoadingStage as after a login, the home stage of the app built for this package. */
    private void home(final String pkg) throws Exception {
        // Unlike a phone's Home key, this leaves the app running. It swaps the app's stage by
        // reflection in a runnable posted to libGDX, and an exception from that runnable is
        // rethrown here only if the runnable ran during the one frame that follows.
        final Class<?> baseStage = Class.forName("com.elrotro.mgarden.utils.libgdxutil.BaseStage");
        final Object game = Class.forName("com.elrotro.mgarden.access.MainGame").getMethod("get").invoke(null);
        final Method create = Class.forName("com.elrotro.mgarden.utils.SubpackageUtils").getMethod("createMainStage", String.class);
        final Method fade = Class.forName("com.elrotro.mgarden.utils.libgdxutil.StageAnim").getMethod("fade", baseStage, baseStage, Runnable.class);
        final Object loading = game.getClass().getField("loadingStage").get(game);
        final Exception[] failure = new Exception[1];
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    Object stage = create.invoke(null, pkg);
                    game.getClass().getField("mainStage").set(game, stage);
                    loading.getClass().getMethod("show", baseStage, java.lang.reflect.Array.newInstance(baseStage, 0).getClass())
                            .invoke(loading, stage, java.lang.reflect.Array.newInstance(baseStage, 0));
                    fade.invoke(null, game.getClass().getMethod("currentStage").invoke(game), loading, null);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        frame();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** The code of the last SMS that the server stand-in sent (it runs outside Robolectric's class loader). */
    private static String sms() throws Exception {
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubs.server.GardenServer");
        String code = (String) server.getMethod("lastSms").invoke(null);
        if (code == null) {
            throw new IllegalStateException("no SMS sent yet");
        }
        return code;
    }
}
