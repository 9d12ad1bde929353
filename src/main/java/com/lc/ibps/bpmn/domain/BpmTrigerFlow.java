/*
 * Manages the trigger-flow records of a process definition's nodes together with their child
 * parameter records, and keeps the two tables in step. Every write path (node save, copy from an
 * old definition, import, version filtering) ends in saveCascade. saveCascade saves the parent
 * through the inherited save, then recreates its parameters through the injected BpmTrigerParam
 * domain. Every delete path first looks up parameters by the parent id and deletes them, then
 * deletes the parent. The get function handed to the base class loads records through the
 * repository's cascade load.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.ITrigerFlow;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerParamRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 节点触发事件 领域类
*/
@Service
public class BpmTrigerFlow extends AbstractDomain<String, BpmTrigerFlowPo>{
	private static final long serialVersionUID = -6971638723519066748L;
	
	private BpmTrigerFlowDao bpmTrigerFlowDao;
	private BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao;
	private BpmTrigerParamRepository bpmTrigerParamRepository;
	private BpmTrigerFlowRepository bpmTrigerFlowRepository;
	/**
	 * Parameter rows are created and deleted through this domain object rather than through a DAO
	 * directly.
	 */
	private BpmTrigerParam bpmTrigerParamDomain;
	
	@Autowired
	public void setBpmTrigerFlowDao(BpmTrigerFlowDao bpmTrigerFlowDao) {
		this.bpmTrigerFlowDao = bpmTrigerFlowDao;
	}

	@Autowired
	public void setBpmTrigerFlowQueryDao(BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao) {
		this.bpmTrigerFlowQueryDao = bpmTrigerFlowQueryDao;
	}

	@Autowired
	public void setBpmTrigerParamRepository(BpmTrigerParamRepository bpmTrigerParamRepository) {
		this.bpmTrigerParamRepository = bpmTrigerParamRepository;
	}

	@Autowired
	public void setBpmTrigerFlowRepository(BpmTrigerFlowRepository bpmTrigerFlowRepository) {
		this.bpmTrigerFlowRepository = bpmTrigerFlowRepository;
	}

	@Autowired
	public void setBpmTrigerParamDomain(BpmTrigerParam bpmTrigerParamDomain) {
		this.bpmTrigerParamDomain = bpmTrigerParamDomain;
	}
	
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTrigerFlowPo> getPoClass() {
		return BpmTrigerFlowPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTrigerFlowPo> getInternalQueryDao() {
		return bpmTrigerFlowQueryDao;
	}

	@Override
	protected IDao<String, BpmTrigerFlowPo> getInternalDao() {
		return bpmTrigerFlowDao;
	}

	@Override
	protected Function<String, BpmTrigerFlowPo> getInternalFunctionGet() {
		// Registers the same function on the base class before handing it back, so the base class
		// and the caller hold one instance that loads through loadCascade.
		setFunctionGet(functionGet);
		return functionGet;
	}
	 /**
	  * Being transient, this field is skipped by Java serialization, and its initializer does not
	  * run again on deserialization. The anonymous class reads bpmTrigerFlowRepository when apply
	  * is called, not when the field is built, so a setter injected later is still seen.
	  */
	 private transient Function<String, BpmTrigerFlowPo> functionGet = new Function<String, BpmTrigerFlowPo>() {
	        @Override
	        public BpmTrigerFlowPo apply(String id) {
	            return bpmTrigerFlowRepository.loadCascade(id);
	        }
	 };

	@Override
	public String getInternalCacheName() {
		// Same cache name as BpmTrigerParam and BpmUserDataHandoverLog return.
		return "ibps.bpm.def";
	}
	
	/**
	 * 保存流程触发事件 级联下级表数据
	 * @param trigerFlow
	 */
	public void saveCascade(BpmTrigerFlowPo trigerFlow) {
		// The parent is saved first because the children below read trigerFlow.getId() after this
		// call, so they link to whatever id the save leaves on the object.
		this.save(trigerFlow);
		
		//级联删除下级表数据
		if(trigerFlow.isDelBeforeSave()) {
			List<BpmTrigerParamPo> parms = bpmTrigerParamRepository.findByMainId(trigerFlow.getId());
			for(BpmTrigerParamPo bpmTrigerParamPo : parms) {
				bpmTrigerParamDomain.delete(bpmTrigerParamPo.getId());
			}
		}
		
		//级联保存下级表单数据
		if(BeanUtils.isNotEmpty((trigerFlow.getBpmTrigerParamPoList()))){
			for(BpmTrigerParamPo bpmTrigerParamPo : trigerFlow.getBpmTrigerParamPoList()) {
				// The id is cleared so create is not handed the id of a parameter row that came
				// from another trigger during a copy or import.
				bpmTrigerParamPo.setId(null);
				bpmTrigerParamPo.setTrigerId(trigerFlow.getId());
				bpmTrigerParamDomain.create(bpmTrigerParamPo);
			}
		}
	}
	
	/**
	 * 通过id删除流程触发事件 级联下级表数据
	 */
	public void deleteByIdsCascade(String[] ids) {
		// Each trigger's parameters are deleted before its parent, and then all given ids go to
		// deleteByIds in one call. An id with no stored record skips the child step but is still
		// passed on.
		for(String id : ids) {
			BpmTrigerFlowPo po = bpmTrigerFlowRepository.get(id);
			if(BeanUtils.isNotEmpty(po)) {
				if(BeanUtils.isNotEmpty(po.getId())){
					List<BpmTrigerParamPo> parms = bpmTrigerParamRepository.findByMainId(po.getId());
					for(BpmTrigerParamPo bpmTrigerParamPo : parms) {
						bpmTrigerParamDomain.delete(bpmTrigerParamPo.getId());
					}
				}
			}
		}
		this.deleteByIds(ids);
	}

	/**
	 * 保存节点触发流
	 * @param defId
	 * @param nodes
	 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		//不存在节点信息
		if(BeanUtils.isEmpty(nodes)){
			return;
		}
		//循环节点
		List<ITrigerFlow> trigerFlows = null;
		// For each node, the old parameters and old triggers are deleted before the node's new
		// triggers are validated and saved. An exception thrown for a later node therefore comes
		// after earlier nodes have already been rewritten.
		for(BpmDefineNode node : nodes){
			trigerFlows = node.getTrigerFlows();
			
			//修改之前查找到原有的节点触发数据，删除参数信息
			List<BpmTrigerFlowPo> opoList = bpmTrigerFlowRepository.findByDefIdAndNodeId(defId, node.getId());
			if(BeanUtils.isNotEmpty(opoList)) {
				for(BpmTrigerFlowPo po : opoList) {
					List<BpmTrigerParamPo> parms = bpmTrigerParamRepository.findByMainId(po.getId());
					for(BpmTrigerParamPo bpmTrigerParamPo : parms) {
						bpmTrigerParamDomain.delete(bpmTrigerParamPo.getId());
					}
				}
			
				//再次删除存在的节点触发数据
				List<BpmTrigerFlowPo> list = bpmTrigerFlowRepository.findByDefIdAndNodeId(defId, node.getId());
				for(BpmTrigerFlowPo po : list) {
					this.delete(po.getId());
				}
			}
			 
			//不存在触发节点
			if(BeanUtils.isEmpty(trigerFlows)){
				continue;
			}
			// Every trigger on the node must name an action that matches one of that node's
			// buttons; otherwise a BaseException carrying the node id and the action is thrown.
			for(ITrigerFlow trigerFlow : trigerFlows) {
				//对应节点按键为空
				List<Button> btns = node.getButtons();
				if(BeanUtils.isEmpty(btns)){
					throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_BUTTON.getCode(), String.format(StateEnum.ERROR_BPMN_NODE_NOT_BUTTON.getText(),node.getId()), new Object[]{node.getId()});
				}
				
				boolean hasBtn = false;
				for(Button btn : btns){
					//按键编码或别名等同于触发配置设置按钮的编码，则标记存在该按钮
					if((BeanUtils.isNotEmpty(btn.getCode()) && btn.getCode().equalsIgnoreCase(trigerFlow.getAction())) || btn.getAlias().equalsIgnoreCase(trigerFlow.getAction())){
						hasBtn = true;
					}
				}
				
				//不存在同时，抛出异常
				if(!hasBtn){
					throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_BUTTON_NUMBER.getCode(), String.format(StateEnum.ERROR_BPMN_NODE_NOT_BUTTON_NUMBER.getText(),node.getId(), trigerFlow.getAction()), new Object[]{node.getId(), trigerFlow.getAction()});
				}
				// The cast assumes the node's triggers are BpmTrigerFlowPo instances; any other
				// ITrigerFlow type throws ClassCastException here.
				this.saveCascade((BpmTrigerFlowPo)trigerFlow);
			}
		}
	}
	
	/**
	 * 流程复制时，从原流程复制节点触发流的定义
	 *
	 * @param oldDefId
	 * @param newDefId
	 */
	public void copyTrigerFlow(String oldDefId,String newDefId){
		// The read by the old definition id sits between setForUpdate and removeForUpdate on the
		// repository.
		bpmTrigerFlowRepository.setForUpdate();
		List<BpmTrigerFlowPo> trigerFlows = bpmTrigerFlowRepository.findByDefId(oldDefId);
		bpmTrigerFlowRepository.removeForUpdate();
		//判断是否为空
		if(BeanUtils.isEmpty(trigerFlows)){
			return;
		}
		//保存原来的配置信息
		for(BpmTrigerFlowPo trigerFlow:trigerFlows){
			// Each copied record gets a freshly generated id and the new definition id before
			// saveCascade. Its parameters are recreated only from what getBpmTrigerParamPoList
			// holds on the loaded record.
			trigerFlow.setId(UniqueIdUtil.getId());
			trigerFlow.setDefId(newDefId);
			saveCascade(trigerFlow);
		}
		
	}
	
	/**
	 * 从导入的流程节点导入节点触发流
	 */
	public void importTrigerFlow(BpmDefinePo bpmDef, String defId){
		List<BpmTrigerFlowPo> trigerFlows = bpmDef.getTrigerFlows();
		//判断是否为空
		if(BeanUtils.isNotEmpty(trigerFlows)){
			for(BpmTrigerFlowPo trigerFlow:trigerFlows){
				// Import clears the id rather than generating one, which leaves id assignment to
				// save inside saveCascade.
				trigerFlow.setId(null);
				trigerFlow.setDefId(defId);
				saveCascade(trigerFlow);
			}
		}
	}
	/**
	 * 无旧流程Id时删除不在节点集合中的触发数据，否则从旧流程复制节点集合中的触发数据
	 *
	 * @param defId
	 * @param oldDefId
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	public void removeTrigerFlows(String defId, String oldDefId, Set<String> nodeIdSetAll,Set<String> nodeIdSet){
		List<BpmTrigerFlowPo> trigerFlows =null;
		//空Id时，从defId中取数据，否则从oldDefId中取
		if(StringUtil.isBlank(oldDefId)){
			trigerFlows = bpmTrigerFlowRepository.findByDefId(defId);
			if(BeanUtils.isEmpty(trigerFlows)){
				return;
			}
			removeTrigerFlows(nodeIdSetAll,nodeIdSet,trigerFlows);  
		}else{
			bpmTrigerFlowRepository.setForUpdate();
			trigerFlows = bpmTrigerFlowRepository.findByDefId(oldDefId);
			bpmTrigerFlowRepository.removeForUpdate();
			if(BeanUtils.isEmpty(trigerFlows)){
				return;
			}
			copyTrigerFlows(defId, nodeIdSetAll, nodeIdSet, trigerFlows); 
		}
		
		 
		
	}
	/**
	 * 删除节点不在节点集合中的触发数据
	 *
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param trigerFlows
	 */
	private void removeTrigerFlows(Set<String> nodeIdSetAll,Set<String> nodeIdSet, List<BpmTrigerFlowPo> trigerFlows){
		//循环触发数据
		for(BpmTrigerFlowPo trigerFlow:trigerFlows){
			// Triggers whose node is in nodeIdSet are kept. For example, with nodeIdSet {A, B}, a
			// trigger on node C is deleted together with its parameters.
			if(nodeIdSet.contains(trigerFlow.getNodeId())){
				continue;
			}
			//移除不包含
			this.deleteByIdsCascade(new String[]{trigerFlow.getId()});
		}
	}
	/**
	 * 将节点在节点集合中的触发数据复制到新流程
	 *
	 * @param defId
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param trigerFlows
	 */
	private void copyTrigerFlows(String defId, Set<String> nodeIdSetAll,Set<String> nodeIdSet, List<BpmTrigerFlowPo> trigerFlows){
		//循环触发数据
		for(BpmTrigerFlowPo trigerFlow:trigerFlows){
			//判断导入的新版本的流程是否跟原流程的触发节点等同
			if(!nodeIdSet.contains(trigerFlow.getNodeId())){
				continue;
			}
			//设置新的Id和流程Id
			trigerFlow.setId(UniqueIdUtil.getId());
			trigerFlow.setDefId(defId);
			//保存原来的配置信息
			this.saveCascade(trigerFlow);
		}
	}
	
	/**
	 * 通过流程ID删除流程触发事件 级联下级表数据
	 * 
	 * @param defId
	 */
	public void removeBpmTrigerFlow(String defId) {
		// The ids are collected and routed through deleteByIdsCascade, which loads each record
		// again so its parameters are deleted before the parents.
		List<BpmTrigerFlowPo> bpmTrigerFlows = bpmTrigerFlowRepository.findByDefId(defId);
		if (BeanUtils.isNotEmpty(bpmTrigerFlows)) {
			List<String> ids = new ArrayList<String>();
			for (BpmTrigerFlowPo bpmTrigerFlow : bpmTrigerFlows) {
				ids.add(bpmTrigerFlow.getId());
			}
			// The array is presized, so toArray fills it and returns that same array.
			String[] idArr = new String[ids.size()];
			deleteByIdsCascade(ids.toArray(idArr));
		}

	}
}
