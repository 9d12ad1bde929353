// Stand-in for the platform's single-thread disruptor engine bean (not part of this project).
package com.lc.ibps.base.disruptor.engine;

import org.springframework.stereotype.Component;

/**
 * 异步事件引擎（单线程，事件按发布顺序执行）。
 */
@Component
public class DisruptorSingleEngine extends AbstractDisruptorEngine {

	public DisruptorSingleEngine() {
		super("disruptor-single", 1);
	}

}
