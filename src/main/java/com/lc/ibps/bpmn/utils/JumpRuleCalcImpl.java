/*
 * Evaluates jump rules in list order as Groovy boolean conditions and returns the target node of
 * the first rule that yields true, or an empty string when none does. Each condition gets its own
 * copy of the parameters, with the "processInstanceFunction" entry left out. A condition that
 * returns null is logged with its parameters and skipped. If the
 * "bpm.script.return-void-exception" property is true, a null result stops evaluation with an
 * error instead.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.node.IJumpRule;
import com.lc.ibps.bpmn.api.service.JumpRuleCalc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JumpRuleCalcImpl implements JumpRuleCalc {
	private static final Logger logger = LoggerFactory.getLogger(JumpRuleCalcImpl.class);

	private GroovyScriptEngine groovyScriptEngine;
	
	@Autowired
	public void setGroovyScriptEngine(GroovyScriptEngine groovyScriptEngine) {
		this.groovyScriptEngine = groovyScriptEngine;
	}

	@Override
	public String eval(List<? extends IJumpRule> jumpRuleList, Map<String, Object> params) {
		for (IJumpRule rule : jumpRuleList) {
			String condition = rule.getCondition();
			try {
				// Because the copy is rebuilt for every rule, any change made to one rule's map
				// does not carry into the next rule.
				Map<String, Object> paramsCopy = new HashMap<>();
				if(BeanUtils.isNotEmpty(params)){
					for (Map.Entry<String, Object> entry : params.entrySet()) {
						if("processInstanceFunction".equals(entry.getKey())){
							continue;
						}
						paramsCopy.put(entry.getKey(), entry.getValue());
					}
				}
				Boolean rtn = groovyScriptEngine.executeBoolean(condition, paramsCopy);
				if (rtn == null) {
					String paramString = BeanUtils.isEmpty(paramsCopy) ? "" : JacksonUtil.toJsonString(paramsCopy);
					if (logger.isWarnEnabled()) {
						logger.warn(StringUtil.build("条件为：", condition, "||参数：", paramString));
					}
					// The property defaults to false, so when it is unset a null result is treated
					// like false.
					boolean exception = AppUtil.getProperty("bpm.script.return-void-exception", Boolean.class, false);
					if (exception) {
						throw new BaseException(StateEnum.EXCEPTION_CONDITION_NO_RETURN.getCode(),
								String.format(StateEnum.EXCEPTION_CONDITION_NO_RETURN.getText(), condition), condition);
					}
				} else if (rtn) {
					return rule.getTargetNode();
				}

			} catch (Exception e) {
				// Every failure, including the BaseException thrown above for a null result, is
				// wrapped in an ActivitiException, so callers see only that type.
				throw new ActivitiException(StringUtil.build("problem evaluating script: ", e.getMessage()), e);
			}
		}
		return "";
	}
}
