package org.braretec.tunnelyrefab.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The active toasts. Safe to add to from any thread; a toast lasts DURATION_MS by the clock.
 */
public final class ToastNotificationManager {
    static final long DURATION_MS = 5000;
    private static final ToastNotificationManager INSTANCE = new ToastNotificationManager();

    private final List<Toast> toasts = new CopyOnWriteArrayList<>();

    private ToastNotificationManager() {
    }

    public static ToastNotificationManager getInstance() {
        return INSTANCE;
    }

    public void showWarning(String title, String message) {
        toasts.add(new Toast(title, message, System.currentTimeMillis()));
    }

    /** Drops the expired toasts and gives the rest, oldest first. */
    List<Toast> getActiveToasts(long now) {
        toasts.removeIf(toast -> now - toast.shownAt() >= DURATION_MS);
        return toasts;
    }

    record Toast(String title, String message, long shownAt) {
    }
}
