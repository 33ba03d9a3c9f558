package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONTokener;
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

    /** A slide the back office stored over several lines, its words quoted, reaches the web view whole, as one script string. */
    @Test
    public void aSlideOverSeveralLinesIsPresentedWhole() throws Exception {
        String html = "<html><body>\n<h1 style='color: red'>Chef's pick</h1>\n</body></html>";
        JsonObject slide = new JsonObject();
        slide.addProperty("id", "4e5f6a7b-0004-4d8e-9f0a-1b2c3d4e5f74");
        slide.addProperty("content", html);
        session.backend.getStore().save(null, "slides", slide);
        LoginActivity login = session.signInWithModule("screen@example.com", "secret123");
        PresentationActivity screen = PosSession.next(login, PresentationActivity.class);
        WebView web = screen.findViewById(R.id.webview);
        PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("Chef"));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // a script's string runs over no line; read as one, it gives the slide's HTML as stored
        assertFalse(script, script.contains("\n"));
        assertEquals(html, new JSONTokener(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).nextValue());
    }
}
