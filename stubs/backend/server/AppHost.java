// Stand-in for the device that hosts the app: starts the server stand-in, then runs the app in Robolectric as the host would and shows each screen it reaches (run by the README's start command).
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        ResortServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Deque<Intent> activities = new ArrayDeque<>();
            activities.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            int screen = 0;
            while (!activities.isEmpty() && screen < 10) {
                Intent intent = activities.poll();
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Robolectric leaves each earlier activity resumed when the next one is set up,
                // whereas a device pauses an activity once it starts another.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                runHost(app, 2500);
                show(activity, ++screen);
                Intent next;
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) activities.add(next);
            }
        } finally {
            ResortServer.stop();
        }
    }

    /** Runs the services the app started and the main looper, as the device would. */
    private static void runHost(Application app, long millis) throws Exception {
        Intent service;
        for (long waited = 0; waited < millis; waited += 100) {
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                ComponentName name = service.getComponent();
                Class<?> type = Class.forName(name.getClassName());
                // IntentService work runs here synchronously on this thread through handleIntent,
                // while a device handles it on the service's own worker thread. Every other
                // service start gets start id 1, where Android gives each new start a higher id.
                if (IntentService.class.isAssignableFrom(type))
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
                else
                    Robolectric.buildService(type.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Fragment fragment = activity.getFragmentManager().findFragmentById(activity.getResources()
                .getIdentifier("main_container", "id", activity.getPackageName()));
        System.out.println("== screen " + screen + ": " + activity.getClass().getName()
                + (fragment != null ? " / " + fragment.getClass().getName() : ""));
        System.out.println(texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
