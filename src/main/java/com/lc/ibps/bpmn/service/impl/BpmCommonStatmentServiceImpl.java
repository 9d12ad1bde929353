/*
 * Manages saved phrases per action and user, stored as records with an action, a creator, a text
 * value, a usage count and a default flag. Phrases arrive either as JSON business data in a
 * workflow command or as a record to add or edit, with a duplicate check and default handling.
 * Lookups go through the repository and writes through the domain object. Usage counting runs on
 * the disruptor engine, so the counter update happens later on another thread.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorSingleEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;

import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmCommonStatmentServiceImpl implements BpmCommonStatmentService {

	/**
	 * The repository serves all queries here, while the domain object performs creates, updates
	 * and default cancelling.
	 */
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;
	private BpmCommonStatment bpmCommonStatment;
	private DisruptorSingleEngine disruptorEngineSingle;

	@Autowired
	public void setBpmCommonStatmentRepository(
			BpmCommonStatmentRepository bpmCommonStatmentRepository) {
		this.bpmCommonStatmentRepository = bpmCommonStatmentRepository;
	}

	@Autowired
	public void setBpmCommonStatment(BpmCommonStatment bpmCommonStatment) {
		this.bpmCommonStatment = bpmCommonStatment;
	}

	@Autowired
	public void setDisruptorEngineSingle(DisruptorSingleEngine disruptorEngineSingle) {
		this.disruptorEngineSingle = disruptorEngineSingle;
	}

	@Override
	public void save(ActionCmd cmd) {
		// A command with no business data saves nothing.
		BpmCommonStatmentPo data = getData(cmd);
		if(BeanUtils.isEmpty(data)){
			return ;
		}
		bpmCommonStatment.save(data);
	}

	/**
	 * Parses the command's JSON business data and sets the record id to the command's business
	 * key; empty business data gives null.
	 */
	private BpmCommonStatmentPo getData( ActionCmd cmd) {
		String busData = cmd.getBusData();
		if(BeanUtils.isEmpty(busData)){
			return null;
		}
		BpmCommonStatmentPo po = getFromJson(busData);
		po.setId(cmd.getBusinessKey());
		return po;
	}
	 private  BpmCommonStatmentPo getFromJson(String busData){
		 BpmCommonStatmentPo bpmCommonStatmentPo = (BpmCommonStatmentPo) JacksonUtil.getDTO(busData, BpmCommonStatmentPo.class);
		 return bpmCommonStatmentPo;
	 }
	@Override
	public List<BpmCommonStatmentPo> findByActionAndUser(String action, String userId) {
		return bpmCommonStatmentRepository.findByParams(action, userId, null, null);
	}

	@Override
	public BpmCommonStatmentPo getDefault(String action, String userId) {
		List<BpmCommonStatmentPo> list = bpmCommonStatmentRepository.findByParams(action, userId, null, "Y");
		// The lookup passes "Y" as the default flag; when several rows come back only the first is
		// used, and none gives null.
		BpmCommonStatmentPo po = BeanUtils.isNotEmpty(list) ? list.get(0) : null;
		return po;
	}

	@Override
	public BpmCommonStatmentPo isExist(BpmCommonStatmentPo po) {
		// Input that is empty or lacks an action or creator comes back unchanged, without a query.
		if(BeanUtils.isEmpty(po)){
			return po;
		}
		if(BeanUtils.isEmpty(po.getAction())){
			return po;
		}
		if(BeanUtils.isEmpty(po.getCreateBy())){
			return po;
		}
		// setForUpdate is called before the lookup and removeForUpdate right after it, so the
		// setting covers only this query.
		bpmCommonStatmentRepository.setForUpdate();
		List<BpmCommonStatmentPo> list = bpmCommonStatmentRepository.findByParams(po.getAction(), po.getCreateBy(), po.getValue(), null);
		bpmCommonStatmentRepository.removeForUpdate();
		// Returns the first stored match; otherwise the input, whose empty id tells the caller to
		// create a new row.
		return BeanUtils.isNotEmpty(list)?list.get(0):po;
	}

	@Override
	public void updateTimes(final String content, final String userId, String actionName) {
		if (StringUtil.isBlank(content)) {
			return;
		}
		// An end-process action is counted under the manual-end status key instead.
		if(ActionType.END_PROCESS.getKey().equalsIgnoreCase(actionName)){
			actionName = ProcInstStatus.STATUS_MANUAL_END.getKey();
		}
		// Captured on the calling thread, because the lambda runs later on the disruptor thread
		// and restores this context there.
		final ContextModelVo contextVo = ContextUtil.getContextVo();
		DisruptorModel<BpmCommonStatmentPo> model = new DisruptorModel<>();
		Function<BpmCommonStatmentPo,Void>execution=(BpmCommonStatmentPo vo1)->{
			if(BeanUtils.isEmpty(vo1)){
				return null;
			}
			try{
				ContextUtil.setContextVo(contextVo);
				// With tenants enabled, the write goes to that tenant's data source when an alias
				// is found.
				if(TenantUtil.isTenantEnabled()) {
					String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
					if (StringUtil.isNotBlank(dsAlias)) {
						DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
						// 把当前租户的上下文信息设置到 TenantContext 中
						TenantContext.setTenantDsAlias(dsAlias);
					}
				}
				BpmCommonStatmentPo po = isExist(vo1) ;
				// A stored row with times 4 is updated to 5; a new phrase is created with times 1
				// and default flag "N".
				if(BeanUtils.isNotEmpty(po.getId())){
					po.setTimes(po.getTimes() + 1);
					bpmCommonStatment.update(po);
				}else{
					po.setIsDefault("N");
					po.setTimes(1);
					bpmCommonStatment.create(po);
				}
			}catch (Exception e){
				return null;
			}finally {
				ContextUtil.cleanAll();
				TenantContext.clear();
				DbContextHolder.clearDataSource();
			}

			return null;
		};

		// Tenant id and MDC are taken here on the calling thread; the method returns once the
		// event is published, before the count is written.
		BpmCommonStatmentPo vo=setPo(content,userId,actionName);
		vo.setTenantId(TenantContext.getCurrentTenantId());
		model.setContext(LogUtil.getMDC());
		model.setExecution(execution);
		model.setExecutionInput(vo);
		disruptorEngineSingle.publishEvent(model);
	}

	private BpmCommonStatmentPo setPo(String content, String userId, String actionName) {
		BpmCommonStatmentPo po = new BpmCommonStatmentPo();
		po.setAction(actionName);
		po.setCreateBy(userId);
		po.setValue(content);
		return po;
	}

	@Override
	public String save(BpmCommonStatmentPo po) {
		// Another record, not this id, with the same action, creator and value leads to an error.
		List<BpmCommonStatmentPo> bpmCommonStatmentPoList = bpmCommonStatmentRepository.findByParamsOutOfMyself(po.getAction(), po.getCreateBy(), po.getValue(), null, po.getId());
		if (BeanUtils.isNotEmpty(bpmCommonStatmentPoList)) {
			throw new BaseException(StateEnum.ERROR_BPMN_EXISTED_COMMON_WORDS.getCode(), String.format(StateEnum.ERROR_BPMN_EXISTED_COMMON_WORDS.getText()));
		}
		if (BeanUtils.isEmpty(po.getId())) {
			// Saving as default first cancels the other defaults of this action and creator, both
			// when adding and when editing.
			if ("Y".equals(po.getIsDefault())) {
				bpmCommonStatment.cancelOtherDefault(po.getAction(), po.getCreateBy());
			}
			bpmCommonStatment.create(po);
			return I18nUtil.getMessage("com.lc.ibps.bpmn.service.impl.BpmCommonStatmentServiceImpl.save.add");
		} else {
			if ("Y".equals(po.getIsDefault())) {
				bpmCommonStatment.cancelOtherDefault(po.getAction(), po.getCreateBy());
			}
			bpmCommonStatment.update(po);
			return I18nUtil.getMessage("com.lc.ibps.bpmn.service.impl.BpmCommonStatmentServiceImpl.save.edit");
		}
	}
}
