package com.example.android.notepad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background executor; tasks run one after another in submission order.
 */
public final class ThreadpoolManager {
    private static ThreadpoolManager sInstance;

    /**
     * One thread: a long task delays every later one, and tasks never run at the same time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ThreadpoolManager() {
    }

    /**
     * Synchronized so two threads cannot each create an instance with its own executor.
     */
    public static synchronized ThreadpoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadpoolManager();
        }
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
