/*
 * Carries two arrays of process definition IDs, one for IDs to add to favorites and one for IDs to
 * remove from them, in a single request object.
 */
package com.lc.ibps.bpmn.persistence.model;

import java.io.Serializable;

/**
 * <pre>
 * 描述：批量收藏/取消收藏的流程定义ID。
 * </pre>
 */
public class BpmFavoritesVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 要收藏的流程定义ID */
	private String[] saveIds;
	/** 要取消收藏的流程定义ID */
	private String[] removeIds;

	public BpmFavoritesVo() {
	}

	/**
	 * Stores both array references as given, and either may be null. A caller that later changes
	 * an array changes this object's contents.
	 */
	public BpmFavoritesVo(String[] saveIds, String[] removeIds) {
		this.saveIds = saveIds;
		this.removeIds = removeIds;
	}

	public String[] getSaveIds() {
		return saveIds;
	}

	public void setSaveIds(String[] saveIds) {
		this.saveIds = saveIds;
	}

	public String[] getRemoveIds() {
		return removeIds;
	}

	public void setRemoveIds(String[] removeIds) {
		this.removeIds = removeIds;
	}

}
