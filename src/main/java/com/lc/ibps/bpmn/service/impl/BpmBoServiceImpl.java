/*
 * Reads and creates business-object data for process instances and definitions through
 * IBoInstanceService. The BO key and version come from the definition's extended define, read
 * through bpmDefineReader. For an instance, the business key is the first bus-rel row of its
 * top-level instance, or of the instance itself when it has no engine instance id yet. A missing
 * BO define, BO key or business key yields null. A failed service result is raised as
 * NotRequiredI18nException carrying its state and cause.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.vo.DataObjectVo2;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <pre> 
 * 描述：流程实例与业务对象服务接口实现
 * </pre>
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmBoServiceImpl implements BpmBoService {
	private IBpmDefineReader bpmDefineReader;
	private BpmInstRepository bpmInstRepository;
	private BpmBusRelRepository bpmBusRelRepository;

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}
	
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmBusRelRepository(BpmBusRelRepository bpmBusRelRepository) {
		this.bpmBusRelRepository = bpmBusRelRepository;
	}

	@Autowired
	public void setBoInstanceService(IBoInstanceService boInstanceService) {
		this.boInstanceService = boInstanceService;
	}

	/**
	 * Returns null when the instance has no relation row; otherwise returns that row's business
	 * key.
	 */
	private String getBizKey(IBpmProcInst instance, ProcBoDefine bo) {
		BpmBusRelPo bpmBusRel = getByBo(instance, bo);
		if (BeanUtils.isEmpty(bpmBusRel)) {
			return null;
		}
		return bpmBusRel.getBusinesskey();
	}

	private BpmBusRelPo getByBo(IBpmProcInst instance, ProcBoDefine procBoDef) {
		// An empty engine instance id marks a process being started, so the given instance is used
		// as is; otherwise it is replaced by the top-level instance from the repository, which may
		// be empty.
		boolean isAdd = StringUtil.isEmpty(instance.getBpmnInstId());// 是否为发起流程
		if (!isAdd) {
			instance = bpmInstRepository.getTopBpmProcInst(instance);
		}
		if (BeanUtils.isEmpty(instance)) {
			return null;
		}
		String instId = instance.getId();
		// One instance can have several relation rows, but only index 0 is returned.
		List<BpmBusRelPo> busLinks = bpmBusRelRepository.getByInst(instId);
		if (BeanUtils.isEmpty(busLinks)) {
			return null;
		}

		// 主表
		BpmBusRelPo bpmBusRelPo = busLinks.get(0);
		return bpmBusRelPo;
	}

	@Override
	public DataObjectModel getDataObjectModelByInst(IBpmProcInst instance) {
		// 1.1、获取流程定义
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		// 1.2、扩展定义
		BpmProcExtendDefine defExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
		ProcBoDefine bo = defExt.getBoDefine();
		if (BeanUtils.isEmpty(bo) || BeanUtils.isEmpty(bo.getKey()))
			return null;

		String bizKey = getBizKey(instance, bo);
		if (BeanUtils.isEmpty(bizKey)) {
			return null;
		}

		DataObjectModel dataObject = null;
		// Save mode is "instance" only when dataMode equals "instance" exactly, case-sensitive;
		// "Instance", null or any other value gives "table".
		APIResult<DataObjectModel> dataObjectResult = boInstanceService.getDataObject("instance".equals(instance.getDataMode()) ? "instance" : "table", bizKey, bo.getKey(), bo.getVersion());
		if (dataObjectResult.isSuccess()) {
			dataObject = dataObjectResult.getData();
		} else {
			throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
		}
		return dataObject;
	}

	@Override
	public DataObjectModel getDataObjectModelByDefId(String defId) {
		// 1.1、获取流程定义
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		// 1.2、扩展定义
		BpmProcExtendDefine defExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
		ProcBoDefine procBoDef = defExt.getBoDefine();
		if (BeanUtils.isEmpty(procBoDef)) {
			return null;
		}
		// Creates a new data object from the definition's BO key and version alone. Only the
		// define itself is checked for emptiness here, not its key.
		APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(procBoDef.getKey(), procBoDef.getVersion());
		if (dataObjectResult.isSuccess()) {
			DataObjectModel dataObject = dataObjectResult.getData();
			return dataObject;
		} else {
			throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
		}
	}

	public DataObjectModel createDataObjectModel(String boKey, Integer boVersion, String dataJson) {
		// Wraps the key, version and raw JSON into a DataObjectVo; failures throw, as in the other
		// calls.
		APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(boKey, boVersion, dataJson));
		if (dataObjectResult.isSuccess()) {
			DataObjectModel dataObject = dataObjectResult.getData();
			return dataObject;
		} else {
			throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
		}
	}

	/**
	 * Follows the same null rules as the one-argument getDataObjectModelByInst, but sends the
	 * request as a DataObjectVo2 so an extend map can travel with it.
	 */
	public DataObjectModel getDataObjectModelByInst(IBpmProcInst instance, Map<String, Object> extend) {
		// 1.1、获取流程定义
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		// 1.2、扩展定义
		BpmProcExtendDefine defExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
		ProcBoDefine bo = defExt.getBoDefine();
		if (BeanUtils.isEmpty(bo) || BeanUtils.isEmpty(bo.getKey()))
			return null;

		String bizKey = getBizKey(instance, bo);
		if (BeanUtils.isEmpty(bizKey)) {
			return null;
		}

		DataObjectModel dataObject = null;
		DataObjectVo2 vo = new DataObjectVo2();
		vo.setBizId(bizKey);
		vo.setSaveMode("instance".equals(instance.getDataMode()) ? "instance" : "table");
		vo.setBoCode(bo.getKey());
		vo.setBoVersion(bo.getVersion());
		// The extend map is serialized to a JSON string before it is sent.
		vo.setExtendMap(JacksonUtil.toJsonString(extend));

		APIResult<DataObjectModel> dataObjectResult = boInstanceService.getDataObject(vo);
		if (dataObjectResult.isSuccess()) {
			dataObject = dataObjectResult.getData();
		} else {
			throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
		}
		return dataObject;
	}

	/**
	 * Set through setBoInstanceService and used by every data-object call in this class.
	 */
	private IBoInstanceService boInstanceService;

}
