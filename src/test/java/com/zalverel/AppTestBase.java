/*
 * Before each test, a SiteServer is started and the app's root_url preference is pointed at its
 * port; after each test the server is stopped. siteSettings restarts it on an edited copy of the
 * site data. waitFor drives Robolectric's main looper while background threads work. startHome
 * walks from the splash screen to the home screen. All of them act on the same preferences file
 * the app reads, so app code under test talks to the local server without further setup.
 */
package com.zalverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's own classes against the site stand-in, started on a free port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String USER = "reader";
    protected static final String PASSWORD = "inkfree2026";
    protected SiteServer site;
    protected Context context;
    /**
     * Set only by startHome, so a test must call startHome before using it.
     */
    protected ActivityController<HomepageActivity> homeController;

    @Before
    public void startSite() throws Exception {
        startSite("stubs/site/site.json");
    }

    private void startSite(String dataFile) throws Exception {
        // The address written below uses getPort, because the port is only known once the server
        // is running.
        site = new SiteServer(0, dataFile);
        context = BaseApplication.getContext();
        // Writes the file SettingsUtils reads, so getRootUrl returns this local address. commit
        // finishes the write before the test continues.
        context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).edit()
                .putString("root_url", "http://localhost:" + site.getPort()).commit();
    }

    /** Restarts the site with these settings (key, value, key, value...) changed. */
    protected void siteSettings(Object... keysAndValues) throws Exception {
        // Always starts from the original data file, so a second call doesn't keep the first
        // call's changes.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/site/site.json")), StandardCharsets.UTF_8));
        // Arguments alternate key and value. An odd count fails with an index error on the last
        // key, and a non-String key fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.getJSONObject("settings").put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        File file = File.createTempFile("site", ".json");
        // The temporary copy is deleted only when the JVM exits, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        site.stop();
        startSite(file.getPath());
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 40 seconds with a "timed out" assertion failure.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs posted callbacks, and the 10 ms sleep gives background
            // threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after success runs anything the change posted. With a condition that is
        // already true, this is the only idle, which is why waitFor(() -> true) is used as "run
        // pending work".
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started next, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda pass the started intent out, because captured
        // locals must be effectively final.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher as a subscriber who logged in before, up to the home screen. */
    protected HomepageActivity startHome() {
        // The credentials are stored before the splash screen is built, so they are in place when
        // it runs.
        new MySharedPreferences(context).setSubscriptionProfile(USER, PASSWORD);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent home = nextStarted(splash);
        // Fails the test if the splash screen started anything other than the home screen.
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        homeController = Robolectric.buildActivity(HomepageActivity.class, home).setup();
        // Lets the home screen's posted startup work run before the activity is returned.
        waitFor(() -> true);
        return homeController.get();
    }
}
