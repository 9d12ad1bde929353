package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：Activiti 历史任务表 DAO实现
 * </pre>
 */
@Repository
public class ActHiTaskInstDaoImpl extends MyBatisDaoImpl<String, ActHiTaskInstPo> implements ActHiTaskInstDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // Statement ids resolve under this namespace, so the mapper file must declare exactly this
        // entity's fully qualified class name.
        return ActHiTaskInstPo.class.getName();
    }

}
