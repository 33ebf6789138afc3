// Stand-in for the platform's thread pool: a real executor with one worker, so its tasks run one after another in the order given; the host waits for them at the end of the user's action, and a task's failure goes to the silent log.
package kd.bos.threads;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import host.Host;
import kd.bos.logging.LogFactory;

public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(String name) {
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Runs the task on the pool; the caller may wait for its answer. */
    public <T> Future<T> submit(java.util.concurrent.Callable<T> task) {
        return executor.submit(task);
    }

    /** Runs the task on the pool; the caller goes on at once. */
    public void execute(Runnable task) {
        Future<?> done = executor.submit(task);
        Host.current().later(() -> {
            try {
                done.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LogFactory.getLog(ThreadPool.class).error("task failed: {}", e.getCause());
            }
        });
    }
}
