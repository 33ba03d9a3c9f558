/*
 * Draws a scroll bar seven columns wide and 32 rows high at the right edge of a 128×32 display,
 * and tracks how far the text is scrolled. The short constructor works out the inner scroll height
 * and the largest position from the total and visible line counts. up and down move the position
 * within 0..maxPosition. show turns the position into a row offset, builds the image and passes it
 * to drawImage. The caller must call up or down once for each line the text moves so that the bar
 * stays in step.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.scrollable;

import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.ContactlessCardReaderUtil;

public class ScrollView {

    private final static int DISPLAY_WIDTH = 128;

    private final static int DISPLAY_HEIGHT = 32;

    private final static int SCROLL_WIDTH = 7;

    private final static int SCROLL_HEIGHT = 32;

    /**
     * 28 rows is the 32-row bar minus the two fixed rows above and the two fixed rows below.
     */
    private final static int INNER_SCROLL_MAX_HEIGHT = 28;

    private final int linesCount;

    private final int maxDisplayedLines;

    private final ContactlessCardReaderUtil contactlessCardReaderUtil;

    private final int startingX;

    private final int startingY;

    /**
     * Share of the 28-row track taken by one text line: 1/linesCount.
     */
    private final float oneLineRatio;

    private final int innerScrollHeight;

    /**
     * Highest position: the number of lines beyond the visible count, or 0 when everything fits.
     */
    private final int maxPosition;

    private int actualPosition;

    /**
     * Stores each derived value as given, without the calculations done by the other constructor.
     */
    public ScrollView(int linesCount, int maxDisplayedLines, ContactlessCardReaderUtil
            contactlessCardReaderUtil, int startingX, int startingY, float
                              oneLineRatio, int innerScrollHeight, int maxPosition) {
        this.linesCount = linesCount;
        this.maxDisplayedLines = maxDisplayedLines;
        this.contactlessCardReaderUtil = contactlessCardReaderUtil;
        this.startingX = startingX;
        this.startingY = startingY;
        this.oneLineRatio = oneLineRatio;
        this.innerScrollHeight = innerScrollHeight;
        this.maxPosition = maxPosition;
    }

    public ScrollView(int maxDisplayedLines, ContactlessCardReaderUtil contactlessCardReaderUtil, int linesCount) {
        this.linesCount = linesCount;
        this.maxDisplayedLines = maxDisplayedLines;
        this.contactlessCardReaderUtil = contactlessCardReaderUtil;
        // 128 - 7 = 121 places the bar against the right edge.
        this.startingX = DISPLAY_WIDTH - SCROLL_WIDTH;
        this.startingY = 0;
        // The assignment order matters: the ratio must be set before the inner scroll height uses
        // it, and both line counts must be set before the helper calls read them.
        this.oneLineRatio = oneLineRatio();
        this.innerScrollHeight = calculateInnerScrollHeight(oneLineRatio);
        this.maxPosition = calculateMaxPosition();
    }

    public void show() throws IOException {
        int yPosition = calculateYPosition();
        // The end row is inclusive, so the marked rows run from yPosition to yPosition +
        // innerScrollHeight, and rows past 27 are dropped.
        int[] imageLines = ScrollViewImageCreator.createScrollImage(yPosition, yPosition + innerScrollHeight);
        contactlessCardReaderUtil.drawImage(startingX, startingY, SCROLL_WIDTH,
                SCROLL_HEIGHT, imageLines);
    }

    public void down() {
        if (actualPosition < maxPosition) {
            actualPosition++;
        }
    }

    public void up() {
        if (actualPosition > 0) {
            actualPosition--;
        }
    }

    public static class ScrollViewImageCreator {

        private ScrollViewImageCreator() {
        }

        public static int[] createScrollImage(int yPositionStart, int yPositionEnd) {
            // Fourteen values form the two fixed rows of seven above the track.
            int[] scrollInitLines = {0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 255, 255, 255, 0};
            // 196 = 28 rows × 7 values.
            int[] scrollBody = new int[196];

            for (int i = 0; i < INNER_SCROLL_MAX_HEIGHT; i++) {
                // Example: a start of 16 and an end of 27 marks rows 16 through 27; all other rows
                // get the unmarked pattern.
                if (i >= yPositionStart && i <= yPositionEnd) {
                    setImageLineWithFilledInnerScroll(scrollBody, i * SCROLL_WIDTH);
                } else {
                    setImageLineWithoutFilledInnerScroll(scrollBody, i * SCROLL_WIDTH);
                }
            }
            int[] scrollEndLines = {0, 255, 255, 255, 255, 255, 0, 0, 0, 0, 0, 0, 0, 0};

            int[] scrollLines = ArrayUtils.addAll(scrollInitLines, scrollBody);
            // 14 + 196 + 14 = 224 values, which is 7 × 32 and matches the width and height passed
            // to drawImage.
            return ArrayUtils.addAll(scrollLines, scrollEndLines);
        }

        private static void setImageLineWithFilledInnerScroll(int[] scrollBody, final int beginning) {
            int actual = beginning;
            scrollBody[actual++] = 0;
            scrollBody[actual++] = 255;
            scrollBody[actual++] = 0;
            scrollBody[actual++] = 0;
            scrollBody[actual++] = 0;
            scrollBody[actual++] = 255;
            scrollBody[actual] = 0;
        }

        private static void setImageLineWithoutFilledInnerScroll(int[] scrollBody, final int beginning) {
            int actual = beginning;
            scrollBody[actual++] = 0;
            scrollBody[actual++] = 255;
            scrollBody[actual++] = 255;
            scrollBody[actual++] = 255;
            scrollBody[actual++] = 255;
            scrollBody[actual++] = 255;
            scrollBody[actual] = 0;
        }
    }

    private float oneLineRatio() {
        return 1f / linesCount;
    }

    private int calculateInnerScrollHeight(float oneLineRatio) {
        // Example: 10 lines with 4 visible gives 28 × 0.1 × 4 = 11.2, which is truncated to 11.
        int height = (int) (INNER_SCROLL_MAX_HEIGHT * oneLineRatio * maxDisplayedLines);
        // When every line fits, the product reaches 28 or more, so it is clamped to the full
        // track.
        return height >= INNER_SCROLL_MAX_HEIGHT ? INNER_SCROLL_MAX_HEIGHT : height;
    }

    private int calculateMaxPosition() {
        return linesCount > maxDisplayedLines ? linesCount - maxDisplayedLines : 0;
    }

    private int calculateYPosition() {
        // Example: 10 lines at position 6 gives 28 × 0.1 × 6 = 16.8, which becomes 16, so the
        // marked rows start at row 16.
        return (int) (INNER_SCROLL_MAX_HEIGHT * oneLineRatio * actualPosition);
    }
}
