package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义 DAO实现
 * </pre>
 */
@Repository
public class BpmDefineDaoImpl extends MyBatisDaoImpl<String, BpmDefinePo> implements BpmDefineDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace is BpmDefinePo's fully qualified class name, so moving or renaming that
        // class changes it.
        return BpmDefinePo.class.getName();
    }

	@Override
	public void delActByteArrayByDefId(String defId) {
		// defId is passed bare, not under a key, and the same holds for the two deletes below.
		this.deleteByKey("delActByteArrayByDefId", defId);
	}

	@Override
	public void delActDeployByDefId(String defId) {
		this.deleteByKey("delActDeployByDefId", defId);
	}

	@Override
	public void delActDefByDefId(String defId) {
		this.deleteByKey("delActDefByDefId", defId);
	}

}
