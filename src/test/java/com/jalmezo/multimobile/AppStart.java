package com.jalmezo.multimobile;

import android.app.Application;
import android.content.Intent;

import com.jalmezo.multimobile.app.DevStateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example, not a test (mvn test leaves it out): Robolectric is the host and starts the
 * app as the launcher does (MinaApp, then the launcher screen), then runs its main looper for
 * -Dseconds=N (default 10).
 *
 *   mvn -B test -Dtest=AppStart -Dseconds=30 -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(DevStateActivity.class, launcher).setup();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
        while (System.currentTimeMillis() < end) {
            Host.idleFor(50);
            Thread.sleep(50);
        }
    }
}
