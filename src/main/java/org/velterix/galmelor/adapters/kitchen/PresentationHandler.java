/*
 * Drives a slide show of HTML pages for a kitchen display channel. Slides of each active
 * presentation linked to the channel are read in position order and flattened into one static list
 * that all instances share, guarded by synchronizing on that list. A caller repeatedly invokes
 * getSlideMessage, which sends the current slide through the web interface as a
 * window.refreshSlide call and returns how many milliseconds to wait before the next call. When
 * the list is empty, a welcome page or a blank slide is shown instead. A bean change on any
 * presentation channel reloads the list.
 */
package org.velterix.galmelor.adapters.kitchen;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Presentation;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.db.beans.PresentationChannelPresentation;
import com.galmelor.poslib.db.beans.Slide;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.welroria.generated.PresentationChannelPresentationTableWelroRia;
import org.welroria.generated.PresentationChannelTableWelroRia;
import org.welroria.generated.SlideTableWelroRia;

public class PresentationHandler extends AbstractHandler<PresentationChannel> {

    /**
     * Static, so every handler shows the same slides. The constructor fills it only while it is
     * empty, and refreshPresentation and getSlideMessage lock on it.
     */
    public static final List slides = new ArrayList();

    /**
     * Index of the next slide to send. getSlideMessage advances it, and a reload puts it back to 0
     * once it has passed the end.
     */
    public int currentSlide = 0;
    public PresentationChannel channel;
    public final KitchenType kitchenType;
    /**
     * Decides what an empty slide list shows: the avatar or welcome page when true, an empty slide
     * when false.
     */
    public volatile boolean defaultText;
    /**
     * When true, slides are sent as a javascript: URL and makeHTML returns the local page; when
     * false, they are sent as a bare script call and the server page is returned.
     */
    public boolean local;

    public PresentationHandler(GalmelorApplication app, KitchenServerWebInterface webInterface,
                               PresentationChannel channel, KitchenType kitchenType) {
        // The channel is set before any slides are loaded, because loadPresentations reads it. A
        // null channel falls back to the first active channel by number.
        super(app, null, null, webInterface);
        this.setChannel(channel);
        this.kitchenType = kitchenType;
        this.defaultText = PBLPreferencesUtils.isDefaultText();
        // Only the first handler to find the shared list empty loads it; later handlers reuse what
        // is already there.
        if (slides.isEmpty()) {
            refreshPresentation();
        }
    }

    public PresentationHandler(GalmelorApplication app, KitchenServerWebInterface webInterface,
                               boolean local, PresentationChannel channel, KitchenType kitchenType) {
        this(app, webInterface, channel, kitchenType);
        // This is set after the delegated constructor has loaded the slides, and loading does not
        // read this flag.
        this.local = local;
    }

    @Override
    public <E extends AbstractBean> void beanChanged(E bean, UUID beanId) {
        // A change to any presentation channel bean triggers a reload, whichever channel it
        // belongs to.
        if (bean instanceof PresentationChannel) {
            refreshPresentation();
        }
    }

    /**
     * Returns an empty list when there is no channel. Otherwise it reads the channel's active
     * presentation links by position and, for each one, that presentation's active slides by
     * position, attaching them to the presentation. The result is therefore ordered by
     * presentation position, then by slide position.
     */
    public final List loadPresentations() {
        List presentations = new ArrayList();
        if (channel != null) {
            String where = "active=1 AND presentation_channel_id='" + channel.getId() + "'";
            String order = "position ASC";

            List<PresentationChannelPresentation> presentationChannelPresentations =
                    PresentationChannelPresentationTableWelroRia.get(where, order);

            for (PresentationChannelPresentation presentationChannelPresentation : presentationChannelPresentations) {
                Presentation presentation = presentationChannelPresentation.getPresentation();

                where = "active=1 AND presentation_id='" + presentation.getId() + "'";
                order = "position ASC";

                // This local list shadows the static slides field; it is handed only to the
                // presentation.
                List<Slide> slides = SlideTableWelroRia.get(where, order);
                presentation.setSlides(slides);

                presentations.add(presentation);
            }
        }
        return presentations;
    }

    public PresentationChannel getChannel() {
        return channel;
    }

    public int getCurrentSlide() {
        Log.d(PresentationHandler.class.getSimpleName(), "getCurrentSlide");
        return currentSlide;
    }

    public KitchenType getKitchenType() {
        return kitchenType;
    }

    @Override
    public String makeHTML(boolean forLocalServer) {
        Log.d(PresentationHandler.class.getSimpleName(), "makeHTML");
        if (local) {
            return PresentationHTMLHandler.getLocalHTML();
        } else {
            return PresentationHTMLHandler.getServerHTML();
        }
    }

    public void refreshPresentation() {
        // The clear and refill happen under the lock, so the locked section of getSlideMessage
        // sees either the old list or the new one, not a partial list.
        synchronized (slides) {
            slides.clear();
            final List<Presentation> presentations = loadPresentations();
            for (Presentation presentation : presentations) {
                slides.addAll(presentation.getSlides());
            }
        }
        // Restarts the show at the first slide after a reload.
        currentSlide = 0;
    }

    public void setChannel(PresentationChannel channel) {
        if (channel == null) {
            this.channel = PresentationChannelTableWelroRia.getFirst("active=1", "number ASC");
        } else {
            this.channel = channel;
        }
    }

    public void setCurrentSlide(int currentSlide) {
        // An index at or past the end wraps to the first slide; for example, with 4 slides, 4
        // becomes 0.
        if (currentSlide >= slides.size()) {
            this.currentSlide = 0;
        } else {
            this.currentSlide = currentSlide;
        }
    }

    public void setDefaultText(boolean defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Returns the wait in milliseconds before the next call: 3000 by default, or the shown slide's
     * timeout in seconds times 1000.
     */
    public int getSlideMessage() {
        int millis = 3000;
        Slide slide = null;
        final int slidesSize;
        synchronized (slides) {
            slidesSize = slides.size();

            // With no slides, the page gets either a welcome page or an empty slide, and the
            // caller waits the default 3000 ms.
            if (slidesSize == 0) {
                if (defaultText) {
                    StringBuilder buff = new StringBuilder();

                    String html;
                    // The avatar page is used only when a current location exists, wants its
                    // avatar shown and has a non-empty big avatar path.
                    if (app.getCurrentLocation() != null &&
                            app.getCurrentLocation().isShowAvatar() &&
                            app.getCurrentLocation().getAvatarBigPath() != null &&
                            !TextUtils.isEmpty(app.getCurrentLocation().getAvatarBigPath())) {
                        String avatarPath = app.getCurrentLocation().getAvatarBigPath();
                        // In demo mode the avatar path is used as it is; otherwise it is appended
                        // to this assets URL.
                        String url = Preferences.getPreferences().getAssetsUrl();

                        html = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><style>#bg { position: fixed; top: 0; bottom: 0; right: 0; left: 0; margin: 0; width: 100%; height: 100%; background-color: #fff; background-size: contain; background-position: center; background-repeat: no-repeat; } #bg img {position: absolute; top: 0; left: 0; right: 0; bottom: 0; width: 100%; height: 100%; object-fit: contain; object-position: center; }</style></head><body><div id='bg' style='background-image: url(" + (PBLUtils.isDemo() ? avatarPath : url + avatarPath) + ")'></div></body></html>";
                        // Single quotes become double quotes so the markup can sit inside the
                        // single-quoted argument of window.refreshSlide.
                        html = html.replaceAll("'", "\"");
                    } else {
                        html = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><style>#bg { position: fixed; top: 0; bottom: 0; right: 0; left: 0; margin: 0; width: 100%; height: 100%; background-color: #fff; background-size: cover; background-position: center; background-repeat: no-repeat; } #bg div.welcome {position: relative } div.welcome p {margin: 0; background: white; position: absolute; top: 50%; left: 50%; margin-right: -50%; font-size: 600%; transform: translate(-50%, -50%); -webkit-transform: translate(-50%, -50%) }</style></head><body><div id='bg' class=welcome> <p>" + app.getString(R.string.cfd_welcome) + "</div></body></html>";
                        html = html.replaceAll("'", "\"");
                    }

                    // Local mode sends a javascript: URL; server mode sends a bare script
                    // statement.
                    if (local) {
                        buff.append("javascript:window.refreshSlide('");
                        buff.append(html);
                        buff.append("');");
                    } else {
                        buff.append("window.refreshSlide('");
                        buff.append(html);
                        buff.append("');");
                    }

                    webInterface.refreshBean(buff.toString(), null);
                } else {
                    webInterface.refreshBean("javascript:window.refreshSlide('')", null);
                }
                return millis;
            }

            // If currentSlide has run past the end, no slide is picked here and the list is
            // reloaded below.
            if (currentSlide < slidesSize) {
                slide = (Slide) slides.get(currentSlide);
            }
        }

        Log.d(PresentationHandler.class.getSimpleName(), "slides: " + slides.size() + ", " +
                "currentSlide: " + currentSlide + ", size: " + slidesSize + ", slide: " + slide);

        // Reloading resets currentSlide to 0, so this call sends nothing and returns 3000. For
        // example, with 3 slides and currentSlide at 3, the next call shows slide 0.
        if (currentSlide >= slidesSize) {
            refreshPresentation();
        }

        if (slide != null) {
            StringBuilder buff = new StringBuilder();

            String html = slide.getContent();
            // The slide's content is escaped for the single-quoted argument of window.refreshSlide:
            // backslashes, single quotes and line breaks keep their place in the markup.
            html = html.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
            // The timeout is in seconds, so a timeout of 8 gives 8000.
            millis = slide.getTimeout() * 1000;

            if (local) {
                buff.append("javascript:window.refreshSlide('");
                buff.append(html);
                buff.append("');");
            } else {
                buff.append("window.refreshSlide('");
                buff.append(html);
                buff.append("');");
            }

            // Moves on for the following call; once this passes the end, that call reloads instead
            // of showing a slide.
            currentSlide++;

            webInterface.refreshBean(buff.toString(), null);
        }

        return millis;
    }
}
