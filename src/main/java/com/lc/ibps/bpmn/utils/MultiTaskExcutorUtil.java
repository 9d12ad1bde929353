/*
 * Builds a fixed executor sized by CalculateThreadSizeImpl from the given size. It passes that
 * executor to ExecutorServiceFactory.getSharedExecutorService and returns whatever service that
 * call yields, not the freshly created one.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.framework.executor.ExecutorServiceFactory;
import com.lc.ibps.base.framework.executor.impl.CalculateThreadSizeImpl;

import java.util.concurrent.ExecutorService;

public class MultiTaskExcutorUtil {

    public static ExecutorService getDefaultExcutorService(int size) {
        ExecutorService executorService = ExecutorServiceFactory.createFixedExecutorService(new CalculateThreadSizeImpl(size));
        executorService = ExecutorServiceFactory.getSharedExecutorService(executorService);
        return executorService;
    }

}
