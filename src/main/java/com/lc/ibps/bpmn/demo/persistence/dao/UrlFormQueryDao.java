package com.lc.ibps.bpmn.demo.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

/**
 * 自定义url表单 查询对象
 */
public interface UrlFormQueryDao extends IQueryDao<String, UrlFormPo> {
}
