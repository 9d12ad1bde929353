/*
 * Favorite entry for a process definition that also holds the definition's name and defKey,
 * neither of which is a column of IBPS_BPM_FAVORITES.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程收藏 IBPS_BPM_FAVORITES 实体对象
 * </pre>
 */
public class BpmFavoritesPo extends BpmFavoritesTbl {

	private static final long serialVersionUID = 1L;

	private String name;
	private String defKey;

	public BpmFavoritesPo() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}
}
