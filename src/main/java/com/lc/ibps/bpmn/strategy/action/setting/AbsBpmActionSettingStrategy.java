/*
 * Base for node action-setting strategies. It parses a setting's JSON target into a map and passes
 * it to the subclass's execute overload. It gives subclasses helpers that build one variable map
 * from process variables, command variables and business-object data, and that turn filter
 * conditions into a parameterised SQL where clause. It also turns a field mapping into a target
 * field name and converted value. When a delegate cannot return its variables directly, they are
 * read inside an Activiti command context, reusing the thread's current one or opening a temporary
 * one.
 */
package com.lc.ibps.bpmn.strategy.action.setting;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.query.QueryOperation;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.strategy.condition.rule.JacksonFieldValueConvertFilter;
import com.lc.ibps.bpmn.strategy.variable.VariableStrategyExecutor;
import com.lc.ibps.components.querybuilder.SqlQueryBuilderFactory;
import com.lc.ibps.components.querybuilder.model.result.SqlQueryResult;
import com.lc.ibps.components.querybuilder.support.builder.SqlBuilder;
import com.lc.ibps.components.querybuilder.support.filter.ValidateFilter;

import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.ExecutionQueryImpl;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandContextFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbsBpmActionSettingStrategy implements BpmActionSettingStrategy{

	/**
	 * Needed only by the Activiti fallback, which takes its command context factory from it and
	 * binds it to the thread.
	 */
	private ProcessEngineConfigurationImpl processEngineConfiguration;

	@Autowired
	public void setProcessEngineConfiguration(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	@Override
	public void execute(ActionCmd cmd, BpmDefineActionSettingPo setting, IBpmNodeDefine nodeDef, BpmVariable delegateTask) {
		String target = setting.getTarget();
		// The target is the setting's JSON text, turned here into nested maps, which is the form
		// the subclass overload reads.
		Map<String, Object> targetMap = JacksonUtil.toMapRecursion(target);
		execute(cmd, targetMap, nodeDef, delegateTask);
	}

	/**
	 * 获取业务对象实例数据
	 *
	 * @param cmd
	 * @return
	 */
	protected Map<String, DataObjectModel> getBoInstDataMap(ActionCmd cmd){
		return cmd.getBoInstDataMap();
	}

	/**
	 * 获取所有的变量
	 *
	 * @param cmd
	 * @param delegate
	 * @return
	 */
	protected Map<String, Object> getAllVariables(ActionCmd cmd, BpmVariable delegate) {
		Map<String,Object> vars=Maps.newHashMap();

		// Later putAll calls overwrite earlier keys, so transit vars win over command variables,
		// which win over process variables; for example x=1 from the delegate and x=2 in transit
		// vars gives x=2.
		vars.putAll(getVariables(delegate));
		vars.putAll(cmd.getVariables());
		vars.putAll(cmd.getTransitVars());
		return vars;
	}

	/**
	 * 通过代理获取流程变量，失败时改从Activiti上下文获取.
	 *
	 * @param delegate
	 * @return
	 */
	private Map<String, Object> getVariables(BpmVariable delegate){
		try{
			return delegate.getVariables();
		}
		catch(Exception e){
			// Any exception from the direct call leads to a second try inside an Activiti command
			// context; an exception there still reaches the caller.
			return getVariablesFromActiviti(delegate);
		}
	}

	/**
	 * 在可用的或新建的Activiti命令上下文中获取流程变量。
	 *
	 * @param delegate
	 * @return
	 */
	private Map<String, Object> getVariablesFromActiviti(BpmVariable delegate){
		CommandContext context = Context.getCommandContext();
		CommandContextFactory commandContextFactory= processEngineConfiguration.getCommandContextFactory();
		// This query object only serves as the command needed to create a new context; it is never
		// run.
		ExecutionQueryImpl command = new ExecutionQueryImpl();
		boolean contextReused = false;
        // Reuse the current command context if it exists and has no exception,
        // otherwise create a new one that is closed afterwards.
        if (context != null && context.getException() == null) {
            contextReused = true;
        } else {
            context = commandContextFactory.createCommandContext(command);
        }
        try {
        	// Activiti keeps these in thread-local stacks: set pushes and the remove calls below
        	// pop, so a reused outer context is current again after return.
        	Context.setCommandContext(context);
            Context.setProcessEngineConfiguration(processEngineConfiguration);
            return delegate.getVariables();
        } catch (Throwable e) {
            // Recording the failure on the context before rethrowing lets close handle a failed
            // context.
            context.exception(e);
            throw e;
        } finally {
            try {
                // Only a context created here is closed; a reused one belongs to the caller, who
                // still needs it open.
                if (!contextReused) {
                    context.close();
                }
            } finally {
                Context.removeCommandContext();
                Context.removeProcessEngineConfiguration();
                Context.removeBpmnOverrideContext();
            }
        }
	}


	/**
	 * 获取变量
	 *
	 * @param cmd
	 * @param nodeDef
	 * @param delegate
	 * @return
	 */
	protected Map<String,Object> getVariables(ActionCmd cmd,IBpmNodeDefine nodeDef, BpmVariable delegate) {

		//解析各变量中的值
		Map<String, DataObjectModel> boInstDataMap=getBoInstDataMap(cmd);
		Map<String,Object> bpmVariables=getAllVariables(cmd, delegate);

		Map<String,Object> variables=getVariables(cmd, nodeDef, delegate,boInstDataMap,bpmVariables);
		return variables;
	}

	/**
	 * 获取流程变量
	 *
	 * @param cmd
	 * @param nodeDef
	 * @param delegate
	 * @param boInstDataMap
	 * @param bpmVariables
	 * @return
	 */
	protected Map<String,Object> getVariables(ActionCmd cmd,IBpmNodeDefine nodeDef, BpmVariable delegate,Map<String, DataObjectModel> boInstDataMap,Map<String,Object> bpmVariables) {
		// These keys are added to the caller's map, which is changed in place and then returned.
		bpmVariables.put("cmd", cmd);
		bpmVariables.put("nodeDef", nodeDef);
		bpmVariables.put("execution", delegate);


		// Business-object data goes in last, so a BO key equal to cmd, nodeDef, execution or a
		// variable name replaces that entry.
		if(BeanUtils.isNotEmpty(boInstDataMap)){
			bpmVariables.putAll(boInstDataMap);
		}

		return bpmVariables;
	}

	/**
	 * 根据表单字段类型定义jdbcType<br/>
	 *
	 * @param targetFieldType
	 * @return
	 */
	protected String createJdbcType(String targetFieldType){
		// Matching is exact and case-sensitive, and a null type throws; for example datetime maps
		// to the D operation's jdbcType, number to the L one, and varchar stays an empty string.
		String jdbcType = "";
		if(targetFieldType.equals("date")||targetFieldType.equals("timestamp")||targetFieldType.equals("datetime")){
			jdbcType = QueryOperation.D.jdbcType();
		}
		else if(targetFieldType.equals("int")||targetFieldType.equals("number")||targetFieldType.equals("numeric")){
			jdbcType = QueryOperation.L.jdbcType();
		}
		return jdbcType;
	}

	/**
	 * 创建参数值<br/>
	 * @param filterConditionFields
	 * @param idx
	 * @return
	 */
	protected Pair<String, List<Object>> createWhereSql(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables, Map<String, Object> variables, BpmVariable delegate,
			Map<String,Object> filterConditionFields,int idx) {
		// With no conditions the result is an empty clause and null parameters, not an empty list.
		if(BeanUtils.isEmpty(filterConditionFields)) return Pair.of("", null);
		
		SqlQueryBuilderFactory factory=new SqlQueryBuilderFactory();
		// Placing the convert filter before ValidateFilter resolves field values from BO data and
		// variables before the builder validates them.
		factory.addFilterBefore(new JacksonFieldValueConvertFilter(boInstDataMap, bpmVariables, variables, delegate), ValidateFilter.class);
		SqlBuilder builder = factory.builder();
		SqlQueryResult result;
		try{
			Map<String,Object> expand=Maps.newHashMap();
			result = builder.build(JacksonUtil.toJsonString(filterConditionFields), expand);
		}
		catch(Exception e){
			// Any failure while building the SQL is rethrown wrapped in BaseException.
			throw new BaseException(e);
		}
		// Holds the query text and its bound parameter values as a pair.
		return Pair.of(result.getQuery(true), result.getParams());
	}

	/**
	 * 目标字段
	 *
	 * <pre>
	 * 	targetField：目标字段
	 * 	targetFieldType：目标字段的类型
	 * 	sourceType：值来源类型
	 * 	fmt：值的格式
	 * </pre>
	 *
	 * @param boInstDataMap
	 * @param bpmVariables
	 * @param variables
	 * @param fieldMap
	 * @param delegate
	 * @return
	 */
	protected Pair<String,Object> createTargetField(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables, Map<String, Object> variables,
			Map<String,Object> fieldMap,BpmVariable delegate){
	  	String targetField=MapUtil.getString(fieldMap, "targetField");
	  	String targetFieldType=MapUtil.getString(fieldMap, "targetFieldType");
	  	String sourceType=MapUtil.getString(fieldMap, "sourceType");
		String sourceFmt=MapUtil.getString(fieldMap, "fmt");
		Object value =MapUtil.get(fieldMap, "sourceValue");
		// The raw sourceValue is converted by VariableStrategyExecutor according to its source
		// type, target field type and format; the pair's key is the target field name as given.
		return Pair.of(targetField, VariableStrategyExecutor.execute(boInstDataMap, bpmVariables, variables, delegate, targetFieldType, sourceType, value,sourceFmt));
	}

}
