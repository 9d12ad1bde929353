/*
 * Declares operations on saved common approval phrases: storing them from an action command or an
 * entity, looking them up by action and user, checking existence, and counting their use.
 */
package com.lc.ibps.bpmn.service;

import java.util.List;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

/**
 * 常用语服务
 */
public interface BpmCommonStatmentService {

	/**
	 * 保存命令中的审批意见为常用语
	 */
	void save(ActionCmd cmd);

	List<BpmCommonStatmentPo> findByActionAndUser(String action, String userId);

	BpmCommonStatmentPo getDefault(String action, String userId);

	BpmCommonStatmentPo isExist(BpmCommonStatmentPo po);

	/**
	 * 累计常用语的使用次数
	 */
	void updateTimes(String content, String userId, String actionName);

	String save(BpmCommonStatmentPo po);
}
