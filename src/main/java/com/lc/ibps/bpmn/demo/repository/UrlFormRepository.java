package com.lc.ibps.bpmn.demo.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.demo.domain.UrlForm;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

/**
 * 自定义url表单仓库
 */
public interface UrlFormRepository extends IRepository<String, UrlFormPo, UrlForm> {
}
