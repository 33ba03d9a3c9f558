/*
 * Shows a list of text lines on the reader a window at a time and lets the user scroll them with
 * keys while a ScrollView moves with them. The constructor chooses the line width and visible
 * count from the font size, truncates the lines and sizes the scroll view. showScrollableText
 * resets to the top and then loops: it checks the timeout, redraws only when the window changed,
 * and reads a key. Keys 'a' and 'b' move the window and the scroll view by one line. Every other
 * key goes to the TerminalButtonHandler, and a true result ends the loop.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.scrollable;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

import pl.dortanex.mpos.mobile.payment.reader.EMVErrorStatus;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.ContactlessCardReaderUtil;

public class ScrollableTextManager {

    @NonNull
    private final ContactlessCardReaderUtil contactlessCardReaderUtil;

    @NonNull
    private List<String> lines;

    @NonNull
    private final TerminalButtonHandler terminalButtonHandler;

    @NonNull
    private final ContactlessCardReaderUtil.FontSize fontSize;

    private final int timeout;

    private final DisplayedLinesSettings displayedLinesSettings;

    /**
     * Index of the first visible line; it stays equal to the scroll view's position because both
     * change together.
     */
    private int actualIndex;

    @NonNull
    private final ScrollView scrollView;

    /**
     * Starts true so that the first pass of the loop draws the screen.
     */
    private boolean redraw = true;

    public ScrollableTextManager(ContactlessCardReaderUtil contactlessCardReaderUtil, List<String> lines,
                                 TerminalButtonHandler terminalButtonHandler,
                                 ContactlessCardReaderUtil.FontSize fontSize, int timeout) {
        Preconditions.checkArgument(lines.size() >= 1, "At least one line must be specified");
        Preconditions.checkArgument(timeout >= 0, "Timeout must be positive");
        this.contactlessCardReaderUtil = contactlessCardReaderUtil;
        this.lines = lines;
        this.terminalButtonHandler = terminalButtonHandler;
        this.fontSize = fontSize;
        this.timeout = timeout;
        // fontSize must already be assigned, and the settings must exist before lines are cut and
        // the scroll view is sized.
        this.displayedLinesSettings = calculateViewSettings();
        cutLinesToSupportedLength();
        this.scrollView = new ScrollView(displayedLinesSettings.getMaxLines(), contactlessCardReaderUtil, this.lines
                .size());
    }

    /**
     * The timeout counts from the start of this call and is not reset by key presses.
     */
    public void showScrollableText() throws IOException {
        setUp();
        long timeoutStart = System.currentTimeMillis();
        while (true) {
            checkTimeout(timeoutStart, timeout);
            if (redraw){
            draw();}
            // When handleClick returns true the loop ends; otherwise it waits for the next key.
            if (handleClick(contactlessCardReaderUtil.readKey())) {
                break;
            }
        }
    }

    private DisplayedLinesSettings calculateViewSettings() {
        switch (fontSize) {
            case SMALL:
                // The character limits are 30, 20 and 15 for small, middle and big fonts; the
                // visible line count comes from the font size itself.
                return new DisplayedLinesSettings(30, fontSize.getMaxLines());
            case MIDDLE:
                return new DisplayedLinesSettings(20, fontSize.getMaxLines());
            case BIG:
                return new DisplayedLinesSettings(15, fontSize.getMaxLines());
            default:
                throw new IllegalArgumentException("Specified font size is unsupported");
        }
    }

    private void cutLinesToSupportedLength() {
        List<String> newLines = new ArrayList<>();
        for (String line : this.lines) {
            if (line.length() > displayedLinesSettings.getMaxCharactersInLines()) {
                // Longer lines are cut to the limit; the number of lines stays the same.
                line = line.substring(0, displayedLinesSettings.getMaxCharactersInLines());
            }
            newLines.add(line);
        }
        this.lines = newLines;
    }

    private void setUp() throws IOException {
        // Rewinds through handlePreviousLineClick, not by resetting directly, so that the scroll
        // view also returns to position 0 when the method is called again.
        while (actualIndex > 0) {
            handlePreviousLineClick();
        }
        redraw = true;
        actualIndex = 0;
        contactlessCardReaderUtil.clearScreen();
        contactlessCardReaderUtil.showTextScreen(fontSize, displayedLinesSettings.getMaxCharactersInLines(),
                displayedLinesSettings.getMaxLines());
    }

    // A timeout of 0 waits without limit.
    private static void checkTimeout(long start, int timeoutSeconds) throws EMVProcessingError {
        if (timeoutSeconds > 0) {
            long now = System.currentTimeMillis();
            // Multiplying by 1000L does the arithmetic in long, so large second values do not
            // overflow int.
            if (now - start >= timeoutSeconds * 1000L) {
                throw new EMVProcessingError(EMVErrorStatus.DCC_DECISION_TIMEOUT, "DCC decision timeout");
            }
        }
    }

    private String calculateMessage() {
        int firstIndex = this.actualIndex;
        int lastIndex = this.actualIndex + displayedLinesSettings.getMaxLines() > lines.size() ? lines.size() :
                this.actualIndex + displayedLinesSettings.getMaxLines();

        List<String> messageLines = lines.subList(firstIndex, lastIndex);
        return StringUtils.join(messageLines, "\n");
    }

    private void draw() throws IOException {
        contactlessCardReaderUtil.showText(calculateMessage());
            scrollView.show();
        redraw = false;
    }

    private boolean handleClick(int buttonCode) {
        switch (buttonCode) {
            // The scroll keys return false, so scrolling never ends the loop.
            case 'a':
                handlePreviousLineClick();
                break;
            case 'b':
                handleNextLineClick();
                break;
            default:
                return terminalButtonHandler.onButtonClicked(buttonCode);
        }
        return false;
    }

    private void handlePreviousLineClick() {
        if (actualIndex > 0) {
            actualIndex--;
            scrollView.up();
            redraw = true;
        }
    }

    private void handleNextLineClick() {
        // The limit lines.size() - maxLines matches the scroll view's maxPosition. When all lines
        // fit, the limit is zero or negative and the window never advances.
        if (actualIndex < lines.size() - displayedLinesSettings.getMaxLines()) {
            actualIndex++;
            scrollView.down();
            redraw = true;
        }
    }
}
