/*
 * Manages process instance history records. It deletes instances: a draft goes by its own id, any
 * other instance takes its whole tree with it, found from its top instance, along with the engine
 * executions. It also retags the instances of given definitions with a type id, and bulk-clears
 * execution and reminder rows for instances the repository reports as not yet cleared.
 * Collaborators arrive through Spring setters, and the base class does the plain delete and update
 * work through the DAOs returned below. For clearing, clear() gathers an ordered map of SQL
 * statements per instance and runs them all in one execute call.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程实例业务对象
 * </pre>
 */
@Service
public class BpmInstHis extends AbstractDomain<String, BpmInstHisPo> {

	private static final long serialVersionUID = -4466467234854278090L;
	
	private BpmInstHisDao bpmInstHisDao;
	
	private BpmInstHisQueryDao bpmInstHisQueryDao;
	
	private BpmInstRepository bpmInstRepository;
	
	private BpmInstHisRepository bpmInstHisRepository;
	
	private ActExecution actExecution;
	
	private MybatisTemplateProvider mybatisTemplateProvider;

	@Autowired
	public void setBpmInstHisDao(BpmInstHisDao bpmInstHisDao) {
		this.bpmInstHisDao = bpmInstHisDao;
	}

	@Autowired
	public void setBpmInstHisQueryDao(BpmInstHisQueryDao bpmInstHisQueryDao) {
		this.bpmInstHisQueryDao = bpmInstHisQueryDao;
	}
	
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	
	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}
	
	@Autowired
	public void setActExecution(ActExecution actExecution) {
		this.actExecution = actExecution;
	}
	
	@Autowired
	public void setMybatisTemplateProvider(MybatisTemplateProvider mybatisTemplateProvider) {
		this.mybatisTemplateProvider = mybatisTemplateProvider;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmInstHisPo> getPoClass() {
		return BpmInstHisPo.class;
	}

	@Override
	protected IDao<String, BpmInstHisPo> getInternalDao() {
		return bpmInstHisDao;
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getInternalQueryDao() {
		return bpmInstHisQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * A draft is deleted by its own id only. For any other status the deletion starts from the top
	 * instance, so passing a child's id removes the top instance and every instance listed under
	 * it.
	 */
	public void remove(String processInstId) {
		BpmInstHisPo inst = bpmInstHisRepository.get(processInstId);
		if(ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
			super.delete(processInstId);
		} else {
			IBpmProcInst topInstance = bpmInstHisRepository.getTopBpmProcInst(processInstId);
			String topInstId = topInstance.getId();
			// The engine id is read here because the top record itself is deleted at the end of
			// this branch.
			String topBpmnInstId = topInstance.getBpmnInstId();
			List<String> instIdList = bpmInstHisRepository.findIdsByParentId(topInstId, true);
			if(BeanUtils.isNotEmpty(instIdList)) {
				// 删除子流程
				removeCascade(instIdList);
				// The engine ids are looked up from the same id list just used to delete the
				// history rows, so that each child's engine execution can be removed as well.
				List<String> bpmnInstList = bpmInstRepository.findInstIdsByIds(instIdList);
				actExecution.delByInstList(bpmnInstList);
			}
			//删除主流程
			actExecution.delete(topBpmnInstId);
			delete(topInstId);
		}
	}
	
	/**
	 * Deletes each child through the base class one id at a time, so each delete goes through the
	 * base class's own handling.
	 */
	private void removeCascade(List<String> instList) {
		for(String id : instList) {
			super.delete(id);
		}
	}

	// 删除流程定义下非正式（测试）的流程实例
	public void removeTestInstByDefKey(String defKey){
		// The "N" value selects the definition's test instances. Each one is handed to remove(),
		// so a non-draft entry deletes its whole tree.
		List<BpmInstHisPo> hisList = bpmInstHisRepository.findByDefKeyFormal(defKey, "N");
		for (BpmInstHisPo instance : hisList) {
			remove(instance.getId());
		}
	}
	
	public void updateTypeIdByDefId(String typeId, List<String> defIds){
		List<String> ids= new ArrayList<String>();
		List<BpmInstHisPo> list = bpmInstHisRepository.findByDefId(defIds);
		for(BpmInstHisPo po:list){
			ids.add(po.getId());
		}
		// Drops duplicate ids and does not keep their order. For example, [a, b, a] becomes two
		// ids in either order.
		ids = new ArrayList<String>(new HashSet<String>(ids));
		// Runs the named update statement with the deduplicated ids and a parameter object that
		// carries typeId and defIds.
		update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
	}

	@SuppressWarnings("rawtypes")
	public void clear(){
		Map<String,List<Object[]>> sqls = new LinkedHashMap<String,List<Object[]>>();
		// If the property is missing, it defaults to false, and only the execution and reminder
		// tables are cleared.
		boolean isClearOperDatas = AppUtil.getProperty("auto.clear.bpm.oper.enabled",Boolean.class,false); //是否清理流程操作相关数据
		List<BpmInstHisPo> datas = bpmInstHisRepository.findMainNotClearDatas();
		for(BpmInstHisPo po:datas){
			// The SQL text contains the instance id, so maps from different instances never
			// overwrite each other. LinkedHashMap keeps each instance's statements in the order
			// they were built.
			sqls.putAll(createClearSqlMaps(isClearOperDatas, po.getId()));
		}
		
		// Everything is handed over in one call. If no instances are found, the map is empty.
		mybatisTemplateProvider.execute(sqls);
	}
	
	//创建清理流程实例相关数据的 sql 数据
	private Map<String,List<Object[]>> createClearSqlMaps(boolean isClearOperDatas,String instId){
		Map<String,List<Object[]>> sqls = new LinkedHashMap<String,List<Object[]>>();
		List<Object[]> args = new ArrayList<Object[]>();
		// This condition is reused by every statement. For instance id 42 it reads "
		// PROC_INST_ID_='42'".
		String instSql = StringUtil.build(" PROC_INST_ID_='",instId,"'"); //实例条件限定
		String execIdSql = StringUtil.build("select id_ from ibps_bpm_exec where ",instSql);
		String sql = "";
		
		// The sequence rows must go before the exec rows, because the subquery reads exec ids from
		// ibps_bpm_exec. In the reverse order the subquery would return nothing, and the sequence
		// rows would remain.
		sql = StringUtil.build("DELETE from ibps_bpm_exec_seq where SRC_EXEC_ID_ in (",execIdSql,") or SRC_PROC_EXEC_ID_ in (",execIdSql,") or TARGET_EXEC_ID_ in (",execIdSql,")");
		sqls.put(sql, args);
		
		sql = StringUtil.build("DELETE from ibps_bpm_exec where ",instSql);
		sqls.put(sql, args);
		
		sql = StringUtil.build("DELETE from ibps_bpm_task_supervise_rec where ",instSql);
		sqls.put(sql, args);
		
		sql = StringUtil.build("DELETE from ibps_bpm_task_reminder_rec where ",instSql);
		sqls.put(sql, args);

		if(isClearOperDatas){
			sql = StringUtil.build("DELETE from ibps_bpm_oper_log where ",instSql);
			sqls.put(sql, args);
			
			// The recipients are removed before their notify rows, because the subquery finds them
			// through ibps_bpm_oper_notify.
			sql = StringUtil.build("DELETE from ibps_bpm_oper_notify_recer where NOTIFY_ID_ in (SELECT id_ from ibps_bpm_oper_notify where ",instSql,")");
			sqls.put(sql, args);
	
			sql = StringUtil.build("DELETE from ibps_bpm_oper_notify where ",instSql);
			sqls.put(sql, args);
		}
	
		return sqls;
	}
}
