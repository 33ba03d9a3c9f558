package com.galmelor.poslib.utils.printing;

/**
 * Text size on bitmap printouts: the canvas's own size, or half as big again with two thirds of
 * the characters per line.
 */
public enum PrintingFontSize {
    Normal(1f),
    Big(1.5f);

    public final float scale;

    PrintingFontSize(float scale) {
        this.scale = scale;
    }

    public int getTextFontSize(PrintingCanvas canvas) {
        return Math.round(canvas.getTextFontSize() * scale);
    }

    public int getTextFontLength(PrintingCanvas canvas) {
        return (int) (canvas.getTextLength() / scale);
    }
}
