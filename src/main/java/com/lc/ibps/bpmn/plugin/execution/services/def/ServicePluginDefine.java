/*
 * Describes a service node as a plugin definition: the key of the service to call and a list of
 * parameter settings, each a free-form map.
 */
package com.lc.ibps.bpmn.plugin.execution.services.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 服务节点插件定义：调用的服务及参数绑定
 */
public class ServicePluginDefine implements IBpmPluginDefine, Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务标识 */
	private String serviceKey;
	/** 参数设置：bind（绑定变量）、script（取值脚本）等 */
	private List<Map<String, Object>> settings = new ArrayList<Map<String, Object>>();

	public String getServiceKey() {
		return serviceKey;
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}

	/**
	 * Each setting map is returned as stored, and nothing here checks which keys it holds.
	 */
	public List<Map<String, Object>> getSettings() {
		return settings;
	}

	public void setSettings(List<Map<String, Object>> settings) {
		// Stores the list itself. Null replaces the default empty list.
		this.settings = settings;
	}
}
