/*
 * Runs the Launcher test through JUnitCore as a plain program, so the app starts under Robolectric
 * as a launcher would start it and its view tree is printed to standard output. Failure traces go
 * to standard error, and the exit code is 0 only when the run succeeds.
 */
package com.example.zhongqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as a launcher does, and prints what the screen shows.
 * Run with: mvn -B -q test-compile exec:exec
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A nonzero exit lets the calling build step see that launching failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // The activity is found from the manifest's launcher entry, not named in code, so the
            // output follows whatever the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("application: " + app.getClass().getName());
            System.out.println("launcher activity: " + activity.getClass().getName());
            // Starts from the content root, which holds the activity's own layout.
            print(activity.findViewById(android.R.id.content), "");
        }

        /**
         * Prints one line per view: the simple class name, the resource id name, whether it is
         * shown, and the last loaded URL for a WebView. It then recurses into children, indented
         * by two more spaces per level.
         */
        private static void print(View view, String indent) {
            // Views without an id return View.NO_ID, which is -1, so they get no name lookup.
            String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
            String shown = view.isShown() ? "visible" : "not visible";
            String url = view instanceof WebView ? " url=" + shadowOf((WebView) view).getLastLoadedUrl() : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + " (" + shown + ")" + url);
            // Children inside a WebView are not visited.
            if (view instanceof ViewGroup && !(view instanceof WebView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
