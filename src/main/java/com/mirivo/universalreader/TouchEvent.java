/*
 * Decodes packed touch samples, four bytes each, into TouchEvent objects. obtainArray builds the
 * array, and the getters derive the action from Y and cap the elapsed time.
 */
package com.mirivo.universalreader;

public final class TouchEvent {
    public final static int ACTION_DOWN = 0;
    public final static int ACTION_UP = 1;
    public int mX;
    public int mY;
    public int mPressure;
    public int mElapse;

    /**
     * Each byte is masked with 0xFF so it reads as 0 to 255 rather than as a signed value, and the
     * fourth byte is multiplied by 4. Example: bytes {10, 200, 5, 3} give X=10, Y=200, Pressure=5,
     * Elapse=12.
     */
    public static TouchEvent[] obtainArray(final byte[] data) {
        if (data == null) {
            throw new NullPointerException("The data is null");
        }

        if (data.length % 4 != 0) {
            throw new IllegalArgumentException("The data.length % 4 is not a 0");
        }

        TouchEvent[] result = new TouchEvent[data.length / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = new TouchEvent(data[i * 4 + 0] & 0xFF, data[i * 4 + 1] & 0xFF,
                    data[i * 4 + 2] & 0xFF, (data[i * 4 + 3] & 0xFF) * 4);
        }

        return result;
    }

    public TouchEvent(final int x, final int y, final int pressure, final int elapse) {
        mX = x;
        mY = y;
        mPressure = pressure;
        mElapse = elapse;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getPressure() {
        return mPressure;
    }

    public int getElapse() {
        // A decoded elapse can reach 255 * 4 = 1020, and anything above 1000 is returned as -1.
        return mElapse > 1000 ? -1 : mElapse;
    }

    public int getAction() {
        // Y values of 255 or more give ACTION_UP. From obtainArray that means only Y=255.
        if (mY < 255) {
            return ACTION_DOWN;
        }
        return ACTION_UP;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Action=" + getAction());
        buffer.append(",X=" + getX());
        buffer.append(",Y=" + getY());
        buffer.append(",Pressure=" + getPressure());
        buffer.append(",Elapse=" + getElapse());
        return buffer.toString();
    }
}
