package org.velterix.galmelor.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galmelor.poslib.enums.PredictionType;

import org.velterix.galmelor.utils.PBOpenOrdersUtils;

import java.util.Locale;

/**
 * A clock text that ticks every second from a base time (ms): counting up from it, or down to it
 * (COUNT_DOWN stops at zero, COUNT_DOWN_NEGATIVE goes on below zero). Its phase tells how near
 * the base a count-down is: NORMAL, WARNING in the last WARNING_MILLIS, OVERTIME past it.
 */
public class TimeTicker extends TextView {
    public static final long WARNING_MILLIS = 5 * 60 * 1000L;

    public enum Mode {
        COUNT_UP, COUNT_DOWN, COUNT_DOWN_NEGATIVE
    }

    public enum Phase {
        NORMAL, WARNING, OVERTIME, DISABLED
    }

    public interface OnTickListener {
        void onTick(TimeTicker timeTicker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());
            if (onTickListener != null) {
                onTickListener.onTick(TimeTicker.this);
            }
            handler.postDelayed(this, 1000);
        }
    };
    private Mode mode = Mode.COUNT_UP;
    private long base;
    private boolean running;
    private OnTickListener onTickListener;

    public TimeTicker(Context context) {
        this(context, null);
    }

    public TimeTicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Mode getTickerMode(PredictionType predictionType) {
        return PBOpenOrdersUtils.getTickerMode(predictionType);
    }

    /** Seconds as HH:MM:SS, with a leading '-' below zero. */
    public static String formatElapsedTime(long seconds, Context context) {
        long abs = Math.abs(seconds);
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        return (seconds < 0 ? "-" : "") + String.format(locale, "%02d:%02d:%02d", abs / 3600, (abs / 60) % 60, abs % 60);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setBase(long base) {
        this.base = base;
        updateText(System.currentTimeMillis());
    }

    public void start() {
        if (!running) {
            running = true;
            tick.run();
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Shows the time as it stands at the given moment (ms). */
    public void updateText(long now) {
        setText(formatElapsedTime(getSeconds(now), getContext()));
    }

    private long getSeconds(long now) {
        long seconds = (mode == Mode.COUNT_UP ? now - base : base - now) / 1000;
        return mode == Mode.COUNT_DOWN ? Math.max(0, seconds) : seconds;
    }

    public Phase getPhase() {
        if (mode == Mode.COUNT_UP) {
            return Phase.NORMAL;
        }
        long left = base - System.currentTimeMillis();
        return left <= 0 ? Phase.OVERTIME : left <= WARNING_MILLIS ? Phase.WARNING : Phase.NORMAL;
    }

    public OnTickListener getOnTickListener() {
        return onTickListener;
    }

    public void setOnTickListener(OnTickListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
