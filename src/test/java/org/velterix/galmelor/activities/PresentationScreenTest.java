package org.velterix.galmelor.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.testing.PosSession;

/**
 * The presentation screen (the role's default module) plays the slides of the location's
 * presentation channel, one after the other, in its web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentationScreenTest {

    private PosSession session;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theChannelsSlidesArePresentedInTurn() throws Exception {
        LoginActivity login = session.signInWithModule("screen@example.com", "secret123");
        PresentationActivity screen = PosSession.next(login, PresentationActivity.class);
        WebView web = screen.findViewById(R.id.webview);
        PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("Margherita 32 PLN"));
        PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("Tomato soup 14 PLN"));
        PosSession.snapshot(screen, "presentation");
    }
}
