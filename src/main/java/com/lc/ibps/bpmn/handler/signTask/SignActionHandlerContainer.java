/*
 * Registry mapping an action-type key to the sign handler that serves it, filled from injected
 * handlers and open to later additions.
 */
package com.lc.ibps.bpmn.handler.signTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.lc.ibps.bpmn.api.plugin.task.ISignActionHandler;

/**
 * 会签处理器容器：动作类型key -> 处理器
 */
@Component
public class SignActionHandlerContainer {

	private final Map<String, ISignActionHandler> handlerMap = new HashMap<String, ISignActionHandler>();

	/**
	 * Optional injection: with no handler beans the map stays empty, and two handlers with the
	 * same key leave only the later one.
	 */
	@Autowired(required = false)
	public void setHandlers(List<AbstractSignActionHandler> handlers) {
		if (handlers == null) {
			return;
		}
		for (AbstractSignActionHandler handler : handlers) {
			handlerMap.put(handler.getActionType().getKey(), handler);
		}
	}

	public ISignActionHandler getSignActionHandler(String actionType) {
		return handlerMap.get(actionType);
	}

	public void addSignActionHandler(String actionType, ISignActionHandler handler) {
		handlerMap.put(actionType, handler);
	}
}
