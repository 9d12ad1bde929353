package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * <pre>
 * 描述：流程定义 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmDefineDao extends IDao<String, BpmDefinePo> {

	/**
	 * 删除流程定义部署的资源（ACT_GE_BYTEARRAY）；参数为流程定义ID
	 */
	void delActByteArrayByDefId(String defId);

	/**
	 * 删除流程定义的部署（ACT_RE_DEPLOYMENT）；参数为流程定义ID
	 */
	void delActDeployByDefId(String defId);

	/**
	 * 删除流程定义的引擎定义（ACT_RE_PROCDEF）；参数为流程定义ID
	 */
	void delActDefByDefId(String defId);

}
