/*
 * Maps each event type to one notification setting, kept in the order the event types were first
 * added.
 */
package com.lc.ibps.bpmn.plugin.execution.procnotify.def;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyVo;

/**
 * 通知插件定义：事件类型 -> 通知配置
 */
public class ProcNotifyPluginDefine implements IBpmPluginDefine, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the event types in the order they were first put.
	 */
	private Map<EventType, NotifyVo> notifyVoMap = new LinkedHashMap<EventType, NotifyVo>();

	public Map<EventType, NotifyVo> getNotifyVoMap() {
		return notifyVoMap;
	}

	public void setNotifyVoMap(Map<EventType, NotifyVo> notifyVoMap) {
		this.notifyVoMap = notifyVoMap;
	}

	public void addNotifyVo(EventType eventType, NotifyVo notifyVo) {
		// A second NotifyVo for the same event type replaces the first. After setNotifyVoMap, this
		// call writes into the map that was passed in.
		this.notifyVoMap.put(eventType, notifyVo);
	}
}
