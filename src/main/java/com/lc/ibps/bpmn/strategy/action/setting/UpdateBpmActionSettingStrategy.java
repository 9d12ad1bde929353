package com.lc.ibps.bpmn.strategy.action.setting;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 更新策略（mode：update）：按条件更新目标表中匹配的行
 *
 * <pre>
 * 设置目标（target）：
 * 	table：目标表名
 * 	fields：目标字段列表，每项为 {targetField, targetFieldType, sourceType, sourceValue, fmt}
 * 	conditions：条件规则（查询构建器的规则组 {condition, rules:[{field, type, operator, value, data:{sourceType, fmt}}]}），为空时更新全表
 * </pre>
 */
@Service
public class UpdateBpmActionSettingStrategy extends AbsBpmActionSettingStrategy {

	protected MybatisTemplateProvider mybatisTemplateProvider;

	@Autowired
	public void setMybatisTemplateProvider(MybatisTemplateProvider mybatisTemplateProvider) {
		this.mybatisTemplateProvider = mybatisTemplateProvider;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(ActionCmd cmd, Map<String, Object> target, IBpmNodeDefine nodeDef, BpmVariable delegateTask) {
		Map<String, DataObjectModel> boInstDataMap = getBoInstDataMap(cmd);
		Map<String, Object> bpmVariables = getAllVariables(cmd, delegateTask);
		Map<String, Object> variables = getVariables(cmd, nodeDef, delegateTask, boInstDataMap, bpmVariables);

		String table = MapUtil.getString(target, "table");
		List<Pair<String, Object>> fields = new ArrayList<Pair<String, Object>>();
		for (Map<String, Object> fieldMap : (List<Map<String, Object>>) MapUtil.get(target, "fields")) {
			fields.add(createTargetField(boInstDataMap, bpmVariables, variables, fieldMap, delegateTask));
		}
		Pair<String, List<Object>> where = createWhereSql(boInstDataMap, bpmVariables, variables, delegateTask,
				(Map<String, Object>) MapUtil.get(target, "conditions"), 0);
		String whereSql = StringUtil.isBlank(where.getFirst()) ? "" : StringUtil.build(" WHERE ", where.getFirst());
		List<Object> whereParams = BeanUtils.isEmpty(where.getSecond()) ? new ArrayList<Object>() : where.getSecond();

		execute(table, fields, whereSql, whereParams);
	}

	/**
	 * 更新匹配条件的行
	 *
	 * @param table
	 * @param fields
	 * @param whereSql
	 * @param whereParams
	 */
	protected void execute(String table, List<Pair<String, Object>> fields, String whereSql, List<Object> whereParams) {
		StringBuilder sets = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Pair<String, Object> field : fields) {
			if (sets.length() > 0) {
				sets.append(", ");
			}
			sets.append(field.getFirst()).append(" = ?");
			params.add(field.getSecond());
		}
		params.addAll(whereParams);
		executeSql(StringUtil.build("UPDATE ", table, " SET ", sets.toString(), whereSql), params);
	}

	/**
	 * 执行带 ? 参数的语句
	 *
	 * @param sql
	 * @param params
	 */
	protected void executeSql(String sql, List<Object> params) {
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		List<Object[]> args = new ArrayList<Object[]>();
		args.add(params.toArray());
		sqls.put(sql, args);
		mybatisTemplateProvider.execute(sqls);
	}

}
