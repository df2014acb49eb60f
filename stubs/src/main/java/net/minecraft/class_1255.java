// Stand-in for Minecraft's ThreadExecutor (class_1255): the task queue of the server or client thread.
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class class_1255 implements Executor {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public CompletableFuture<Void> method_20493(Runnable task) {
        return CompletableFuture.runAsync(task, this);
    }

    /** The stand-in's thread loop: runs queued tasks for the given time. */
    public void runTasks(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Runnable task = tasks.poll(left, TimeUnit.MILLISECONDS);
            if (task == null) return;
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
