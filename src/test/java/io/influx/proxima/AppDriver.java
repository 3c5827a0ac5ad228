/*
 * Resolves the app's launcher activity and then loops: it launches the current screen's intent,
 * lets the main looper run for two seconds, prints the screen's class and every visible text in
 * its view tree, and waits for the next activity the app starts. The loop shares one deadline,
 * taken from the system property driver.seconds (20 by default). It stops when that deadline
 * passes or when no new screen is started before it.
 */
package io.influx.proxima;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric from the manifest's launcher: it lets the screens run,
 * starts each screen that the app asks for, and prints it with its visible texts.
 * Started by build-tools/run-app.sh (not one of the tests).
 */
public class AppDriver extends AppTestBase {
    @Test
    public void runApp() throws Exception {
        // Limiting the query to the app's own package means only its launcher entries can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken; with no launcher entry, get(0) throws and the run fails at
        // once.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Naming the class makes the intent explicit, so the loop can read getComponent() from it
        // the same way as from intents the app itself starts.
        Intent intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        long seconds = Long.getLong("driver.seconds", 20);
        long end = System.currentTimeMillis() + seconds * 1000;
        // nextStarted returns null when nothing is started in the time left, and that ends the
        // loop before the deadline.
        while (intent != null && System.currentTimeMillis() < end) {
            Activity activity = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            run(2000);
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            for (String t : texts) System.out.println("   " + t);
            // Clamped at zero, so a deadline already passed still gives one last idle pass rather
            // than a negative wait.
            intent = nextStarted(Math.max(0, end - System.currentTimeMillis()));
        }
    }

    /**
     * Depth-first walk that collects texts in drawing order; a view that is not VISIBLE is skipped
     * together with all its children.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one indented line.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
