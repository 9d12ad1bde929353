// Stand-in for the platform framework's transaction helper (not part of this project).
package com.lc.ibps.base.framework.tx;

import java.util.function.Consumer;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务回调。
 */
public class TransactionHelper {

	private TransactionHelper() {
	}

	/**
	 * 在当前事务提交前执行（参数为事务是否只读）；没有事务同步时立即执行。
	 */
	public static void doBeforeCommit(Consumer<Boolean> callback) {
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void beforeCommit(boolean readOnly) {
					callback.accept(readOnly);
				}
			});
		} else {
			callback.accept(TransactionSynchronizationManager.isCurrentTransactionReadOnly());
		}
	}

	/**
	 * 在当前事务提交后执行；没有事务同步时立即执行。
	 */
	public static void doAfterCommit(Runnable callback) {
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					callback.run();
				}
			});
		} else {
			callback.run();
		}
	}

}
