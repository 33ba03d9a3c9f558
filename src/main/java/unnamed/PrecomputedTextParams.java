/*
 * Starts an Android PrecomputedText.Params.Builder from the given TextPaint.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextParams {
    public static PrecomputedText.Params.Builder paramsBuilderOf(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
