/*
 * Turns a system-variable key into its current value for the logged-in user. The key in value is
 * matched against the SystemVariable keys in turn: user, position, org and role ids come from
 * ContextUtil, dates and times from SystemClock, and phone, mail, WeChat account and positions
 * from a partyEmployeeService lookup of the current user. A key that matches nothing passes
 * through unchanged. Any empty result is replaced by a marker string that names the key.
 */
package com.lc.ibps.bpmn.strategy.variable.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.SystemClock;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.strategy.variable.VariableStrategy;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.constants.SystemVariable;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统变量策略
 * 
 */
@Service
public class SystemVariableVariableStrategy implements VariableStrategy {

	/**
	 * Injected through the setter below; used only by the four branches that read employee
	 * details.
	 */
	private IPartyEmployeeService partyEmployeeService;

    @Autowired
	public void setPartyEmployeeService(IPartyEmployeeService partyEmployeeService) {
		this.partyEmployeeService = partyEmployeeService;
	}

	/**
	 * 系统变量值
	 * 
	 * 参数说明：
	 * @param boInstDataMap 业务模型数据
	 * @param bpmVariables 从BO定义获取的变量
	 * @param variables 流程变量
	 * @param delegate 代理变量
	 * @param targetFieldType 目标字段类型
	 * @param sourceType 原始字段类型
	 * @param value 源变量值
	 * @param sourceFmt 源字段日期格式化类型
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object execute(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables, Map<String, Object> variables, BpmVariable delegate, String targetFieldType, String sourceType, Object value, String sourceFmt) {
		// The original key is kept here because value is overwritten by each branch and is needed
		// for the fallback marker at the end.
		String type = (String) value;
		// 当前用户ID
		if (SystemVariable.CURRENT_USERID.key().equals(value)) {
			value = ContextUtil.getCurrentUserId();
		}
		// 当前用户名
		else if (SystemVariable.CURRENT_USERNAME.key().equals(value)) {
			value = ContextUtil.getCurrentUserAccount();
		}
		// 当前主岗位
		else if (SystemVariable.CURRENT_USER_MAIN_POSITION.key().equals(value)) {
			value = ContextUtil.getCurrentPositionId();
		}
		// 当前用户角色
		else if (SystemVariable.CURRENT_USER_ROLE.key().equals(value)) {
			// The role ids are joined with commas; for example, roles with ids r1 and r2 give
			// "r1,r2". No roles gives "", which the final check turns into the marker.
			List<DefaultPartyRolePo> roles = (List) ContextUtil.getCurrentRole();
			if (BeanUtils.isNotEmpty(roles)) {
				List<String> ids = new ArrayList<>();
				for (DefaultPartyRolePo defaultPartyRolePo : roles) {
					ids.add(defaultPartyRolePo.getId());
				}
				value = String.join(",", ids);
			} else {
				value = "";
			}
		}
		// 当前日期
		else if (SystemVariable.CURRENT_DATE.key().equals(value)) {
			// CURRENT_DATE, CURRENT_DATETIME and CURRENT_TIME each wrap the same millisecond clock
			// in a different java.sql type: Date, Timestamp and Time.
			value = new Date(SystemClock.now());
		}
		// 当前日期时间
		else if (SystemVariable.CURRENT_DATETIME.key().equals(value)) {
			value = new Timestamp(SystemClock.now());
		}
		// 当前时间
		else if (SystemVariable.CURRENT_TIME.key().equals(value)) {
			value = new Time(SystemClock.now());
		}
		// 当前用户组织
		else if (SystemVariable.CURRENT_USER_ORG.key().equals(value)) {
			value = ContextUtil.getCurrentOrgId();
		}
		// 当前用户电话
		else if (SystemVariable.CURRENT_USER_PHONE.key().equals(value)) {
			// Each employee-detail branch makes its own service call. A failed result sets "" so
			// that the final check replaces it with the marker.
			APIResult<PartyEmployeePo> employeeResult = partyEmployeeService.get(ContextUtil.getCurrentUserId());
			if (employeeResult.isSuccess()) {
				PartyEmployeePo employeePo = employeeResult.getData();
				value = employeePo.getMobile();
			} else {
				value = "";
			}
		}
		// 当前用户邮箱
		else if (SystemVariable.CURRENT_USER_MAIL.key().equals(value)) {
			APIResult<PartyEmployeePo> employeeResult = partyEmployeeService.get(ContextUtil.getCurrentUserId());
			if (employeeResult.isSuccess()) {
				PartyEmployeePo employeePo = employeeResult.getData();
				value = employeePo.getEmail();
			} else {
				value = "";
			}
		}
		// 当前用户微信号
		else if (SystemVariable.CURRENT_USER_WECHAT.key().equals(value)) {
			APIResult<PartyEmployeePo> employeeResult = partyEmployeeService.get(ContextUtil.getCurrentUserId());
			if (employeeResult.isSuccess()) {
				PartyEmployeePo employeePo = employeeResult.getData();
				value = employeePo.getWcAccount();
			} else {
				value = "";
			}
		}
		// 当前用户岗位
		else if (SystemVariable.CURRENT_USER_POSITION.key().equals(value)) {
			APIResult<PartyEmployeePo> employeeResult = partyEmployeeService.get(ContextUtil.getCurrentUserId());
			if (employeeResult.isSuccess()) {
				PartyEmployeePo employeePo = employeeResult.getData();
				value = employeePo.getPositions();
			} else {
				value = "";
			}
		}
		// The fallback covers failed lookups, empty role lists and missing context values. For
		// example, a user with no mobile number gets "The_user_has_no_" followed by the phone key.
		if (BeanUtils.isEmpty(value)) { // 若获取的值为空
			value = StringUtil.build("The_user_has_no_",type);
		}
		return value;
	}
}
