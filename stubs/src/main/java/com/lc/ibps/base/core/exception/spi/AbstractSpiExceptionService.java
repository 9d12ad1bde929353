// Stand-in for the platform's exception-translation SPI (base.core; not part of this project).
package com.lc.ibps.base.core.exception.spi;

import org.springframework.data.util.Pair;

/**
 * 异常解析服务（Java SPI，经 java.util.ServiceLoader 加载，见 ExceptionUtil）。
 * 每个实现负责一个异常类（{@link #getClassName()}），把其原始消息转为带状态码的提示。
 */
public abstract class AbstractSpiExceptionService {

	/**
	 * @return 负责解析的异常类全名（该类及其子类的实例都交给本服务）
	 */
	public abstract String getClassName();

	public abstract String doAnalysis(Exception exception);

	public abstract String doAnalysis(Throwable throwable);

	public abstract Pair<Integer, String> doAnalysisWithState(Exception exception);

	public abstract Pair<Integer, String> doAnalysisWithState(Throwable throwable);
}
