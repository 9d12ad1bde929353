package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程收藏 IBPS_BPM_FAVORITES 表对象
 * 表：IBPS_BPM_FAVORITES
 * 列：DEF_ID_, SN_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmFavoritesTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String defId;
	protected Integer sn;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
