package com.lc.ibps.bpmn.strategy.action.setting;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 插入或更新策略（mode：insertOrUpdate）：有匹配条件的行时按条件更新，没有时插入一行（目标字段的值）
 *
 * <pre>
 * 设置目标（target），同更新策略：
 * 	table：目标表名
 * 	fields：目标字段列表，每项为 {targetField, targetFieldType, sourceType, sourceValue, fmt}
 * 	conditions：条件规则（查询构建器的规则组 {condition, rules:[{field, type, operator, value, data:{sourceType, fmt}}]}）
 * </pre>
 */
@Service
public class InsertOrUpdateBpmActionSettingStrategy extends UpdateBpmActionSettingStrategy {

	@Override
	protected void execute(String table, List<Pair<String, Object>> fields, String whereSql, List<Object> whereParams) {
		List<Object> rows = mybatisTemplateProvider.query(StringUtil.build("SELECT 1 FROM ", table, whereSql), whereParams.toArray());
		if (BeanUtils.isNotEmpty(rows)) {
			super.execute(table, fields, whereSql, whereParams);
			return;
		}

		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Pair<String, Object> field : fields) {
			if (columns.length() > 0) {
				columns.append(", ");
				values.append(", ");
			}
			columns.append(field.getFirst());
			values.append("?");
			params.add(field.getSecond());
		}
		executeSql(StringUtil.build("INSERT INTO ", table, " (", columns.toString(), ") VALUES (", values.toString(), ")"), params);
	}

}
