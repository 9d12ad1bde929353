// Stand-in for the platform quartz component's job base class (not part of this project); here used as a logger name.
package com.lc.ibps.components.quartz;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务基类。
 */
public abstract class BaseJob {

	protected final Logger logger = LoggerFactory.getLogger(BaseJob.class);
}
