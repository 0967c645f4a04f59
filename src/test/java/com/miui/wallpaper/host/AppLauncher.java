package com.miui.wallpaper.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.miui.wallpaper.activity.ImplicitBindShadow;

import stubs.StubServer;
import stubs.ThemeService;

/**
 * The start command's host part (see README): runs the server stand-in, points the platform proxy
 * at it, registers the theme service stand-in, and starts the app's LAUNCHER activity as the
 * launcher would; then, when -Dlaunch.activity names another activity of the manifest, that one,
 * with -Dlaunch.extras="key=value,key=int:3,key=bool:true". It runs the main looper, follows each
 * activity a screen starts, prints each screen's visible texts and saves a screenshot of each
 * under target/screens/. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImplicitBindShadow.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        server.useProxy();
        ThemeService.register(RuntimeEnvironment.getApplication());
        warmUpNativeGraphics();
        try {
            long seconds = Long.getLong("launch.seconds", 8);
            // The app starts as the launcher starts it, so that it fetches and saves its lists;
            // an activity named with launch.activity is started after that.
            run(launchIntent(""), seconds);
            String name = System.getProperty("launch.activity", "");
            if (!name.isEmpty()) {
                run(launchIntent(name), seconds);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Native graphics look up their JNI classes on first use, which fails on the app's loader
     * threads: one decode on this thread first does it here.
     */
    public static void warmUpNativeGraphics() throws Exception {
        File warmUp = new File("target/tmp/warm-up.png");
        warmUp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(warmUp)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(warmUp.getPath());
    }

    /** Starts the intent's activity, then each activity that the shown one starts. */
    private static void run(Intent intent, long seconds) throws Exception {
        for (int screen = 0; intent != null && screen < 5; screen++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).create();
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                // As the platform does, one that finishes in onCreate goes straight to onDestroy.
                controller.destroy();
                System.out.println("== " + activity.getClass().getSimpleName() + " finished in onCreate");
                return;
            }
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            intent = run(activity, seconds);
            show(activity);
        }
    }

    private static Intent launchIntent(String name) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (name.isEmpty()) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            return intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        }
        intent.setClassName(RuntimeEnvironment.getApplication(),
                name.startsWith(".") ? "com.miui.wallpaper" + name : name);
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                if (value.startsWith("int:")) {
                    intent.putExtra(key, Integer.parseInt(value.substring(4)));
                } else if (value.startsWith("bool:")) {
                    intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }

    /** Runs the main looper for up to the given time, or until the screen starts another. */
    private static Intent run(Activity activity, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
