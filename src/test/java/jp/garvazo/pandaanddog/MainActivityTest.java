/*
 * Runs MainActivity under Robolectric with a shadow that replaces its static readyAudio and
 * records the context it is given. launch finds the activity through the package's launch intent,
 * so the tests also check that the manifest names MainActivity as the launcher. One test drives
 * the whole lifecycle, including a new intent; the other checks what initAudio passes on.
 */
package jp.garvazo.pandaanddog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import jp.co.gagex.hunter.StarsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowMainActivity.class)
public class MainActivityTest {

    /** Records what native readyAudio receives; the engine's native library is not loaded here. */
    @Implements(MainActivity.class)
    public static class ShadowMainActivity extends ShadowActivity {
        /**
         * Static because readyAudio is static; it is not reset between tests, so the second test
         * assigns it before reading it.
         */
        static Context audioContext;

        @Implementation
        protected static void readyAudio(Context context) {
            audioContext = context;
        }
    }

    /** Builds the activity that the manifest declares as the launcher, as Android starts it. */
    private static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The test fails here, before any lifecycle call, if the manifest's launcher is another
        // class.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher);
    }

    @Test
    public void startRunsTheWholeLifecycle() {
        // newIntent comes between resume and pause, as when a running activity receives another
        // intent.
        ActivityController<MainActivity> controller = launch().create().start().resume()
                .newIntent(new Intent(Intent.ACTION_VIEW)).pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void initAudioHandsTheApplicationContextToReadyAudio() {
        StarsMainActivity.mContext = null; // as at a cold start: only the game's own start sets it
        MainActivity activity = launch().setup().get();
        MainActivity.initAudio();
        // The application context is expected, not the activity itself, even though mContext was
        // cleared above.
        assertSame(activity.getApplicationContext(), ShadowMainActivity.audioContext);
    }
}
