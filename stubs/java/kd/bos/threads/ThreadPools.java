// Stand-in for the platform's thread pool factory: a named pool of the host (see ThreadPool).
package kd.bos.threads;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool(name);
    }
}
