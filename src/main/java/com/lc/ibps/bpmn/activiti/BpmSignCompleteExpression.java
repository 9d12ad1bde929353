/*
 * Spring bean named so that the completion condition string written by the pre-parse handler
 * resolves to it; isComplete wraps the engine execution in the platform's delegate type and
 * returns the sign-complete service's answer.
 */
package com.lc.ibps.bpmn.activiti;

import org.activiti.engine.delegate.DelegateExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import com.lc.ibps.bpmn.activiti.delegate.DefaultBpmDelegateExecution;
import com.lc.ibps.bpmn.api.service.SignCompleteService;

/**
 * 会签节点的完成条件：多实例的 completionCondition 为 ${bpmSignComplete.isComplete(execution)}。
 * <p>JUEL 不能把引擎的执行转换为 BpmDelegateExecution，故由本 bean 包装后交给 SignCompleteService。
 */
@Component("bpmSignComplete")
public class BpmSignCompleteExpression {

	public static final String COMPLETION_CONDITION = "${bpmSignComplete.isComplete(execution)}";

	private SignCompleteService signCompleteService;

	/**
	 * Injected lazily through a proxy, so the service is resolved on first use rather than while
	 * the engine beans are being built.
	 */
	@Autowired
	@Lazy
	public void setSignCompleteService(SignCompleteService signCompleteService) {
		this.signCompleteService = signCompleteService;
	}

	public boolean isComplete(DelegateExecution execution) {
		return signCompleteService.isComplete(new DefaultBpmDelegateExecution(execution));
	}
}
