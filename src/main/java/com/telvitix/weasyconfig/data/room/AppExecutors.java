package com.telvitix.weasyconfig.data.room;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors. diskIO runs its tasks one at a time in the order they were submitted,
 * which BackUpViewModel relies on.
 */
public class AppExecutors {

    private final Executor diskIO;

    public AppExecutors() {
        // A single thread keeps tasks in submission order; a pool would let a later write overtake
        // an earlier one.
        this.diskIO = Executors.newSingleThreadExecutor();
    }

    public Executor diskIO() {
        return diskIO;
    }
}
