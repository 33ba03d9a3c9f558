/*
 * Holds the per-font maximum line length and the number of visible lines.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.scrollable;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Data
public final class DisplayedLinesSettings {
    private final int maxCharactersInLines;
    private final int maxLines;
}
