package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

/**
 * <pre> 
 * 描述：BpmSignatureDao 查询对象，用作查询接口
 * </pre>
 */
public interface BpmSignatureQueryDao extends IQueryDao<String, BpmSignaturePo> {

}
