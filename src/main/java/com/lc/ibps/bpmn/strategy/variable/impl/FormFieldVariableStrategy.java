package com.lc.ibps.bpmn.strategy.variable.impl;

import org.springframework.stereotype.Service;

/**
 * 表单字段变量策略，按脚本变量方式取值。
 * 
 */
@Service
public class FormFieldVariableStrategy extends ScriptVariableStrategy {

}
