/*
 * Gives the library one shared fixed pool of 10 threads through an eagerly created singleton.
 */
package cn.zenrerio.padbotlib.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 作为公共的线程池，用于在ServiceLib中的所有有线程存在的地方统一进行使用
 */
public class PadBotExecutorService {

    private static PadBotExecutorService instance = new PadBotExecutorService();

    /**
     * At most 10 tasks run at once; further submitted tasks wait in the queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);

    public static PadBotExecutorService getInstance() {
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    private PadBotExecutorService() {
        super();
    }
}
