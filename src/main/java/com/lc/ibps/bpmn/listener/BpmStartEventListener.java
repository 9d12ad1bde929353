/*
 * Handles process start events. It acts only in the PREV phase and only when the command carries
 * business data. It builds a data object for the definition's business object from that data,
 * saves it, and writes the result id back to the instance as its business key. Dependencies arrive
 * through Spring setter injection.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

/**
 * 流程启动前：保存发起表单的业务数据，实例的业务主键取数据的主键，并记录主业务关联。
 */
@Service
public class BpmStartEventListener implements ApplicationListener<BpmStartEvent> {
	private IBpmDefineReader bpmDefineReader;
	private IBoInstanceService boInstanceService;
	private BpmBusRel bpmBusRelDomain;

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBoInstanceService(IBoInstanceService boInstanceService) {
		this.boInstanceService = boInstanceService;
	}

	@Autowired
	public void setBpmBusRelDomain(BpmBusRel bpmBusRelDomain) {
		this.bpmBusRelDomain = bpmBusRelDomain;
	}

	@Override
	public void onApplicationEvent(BpmStartEvent ev) {
		BpmStartModel model = (BpmStartModel) ev.getSource();
		ActionCmd cmd = model.getActionCmd();
		BpmInstPo instance = (BpmInstPo) model.getProcInst();
		// Any other phase, or blank business data, leaves the listener with nothing to do.
		if (!AopType.PREV.equals(model.getAopType()) || StringUtil.isBlank(cmd.getBusData())) {
			return;
		}
		// The business object is read from the extended definition, which is cast to
		// BpmProcExtendDefine. A definition with no business object key saves nothing.
		ProcBoDefine boDef = ((BpmProcExtendDefine) bpmDefineReader.getBpmProcDefine(instance.getProcDefId()).getBpmProcExtendDefine()).getBoDefine();
		if (boDef == null || StringUtil.isBlank(boDef.getKey())) {
			return;
		}
		APIResult<DataObjectModel> created = boInstanceService.createDataObject(new DataObjectVo(boDef.getKey(), boDef.getVersion(), cmd.getBusData()));
		// A failed create or save is rethrown with the service's state and cause, which stops the
		// start.
		if (!created.isSuccess()) {
			throw new NotRequiredI18nException(created.getState(), created.getCause());
		}
		DataObjectModel dataObject = created.getData();
		// 已有业务主键（指定的或草稿的）时更新该数据
		if (StringUtil.isNotBlank(instance.getBizKey())) {
			dataObject.setId(instance.getBizKey());
		}
		// Save mode comes from the definition; user and tenant come from the command.
		dataObject.setSaveMode(boDef.getSaveType());
		dataObject.setCurUserId(cmd.getCurUser());
		dataObject.setTenantId(cmd.getTenantId());
		APIResult<BoResultVo> saved = boInstanceService.save(dataObject);
		if (!saved.isSuccess()) {
			throw new NotRequiredI18nException(saved.getState(), saved.getCause());
		}
		BoResultVo boResult = saved.getData();
		// The instance key is replaced by the saved id whether the save added or updated the row.
		instance.setBizKey(boResult.getResultId());
		// Only an "add" result writes a new main business relation, so updating an existing row
		// does not duplicate the link.
		if ("add".equals(boResult.getAction())) {
			BpmBusRelPo busLink = BpmUtil.buildBusLink(instance, cmd.getCurUser());
			busLink.setBusinesskey(boResult.getResultId());
			busLink.setFormIdentify(boResult.getTableName());
			busLink.setIsMain(1);
			bpmBusRelDomain.create(busLink);
		}
	}
}
