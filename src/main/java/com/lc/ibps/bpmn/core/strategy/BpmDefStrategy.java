package com.lc.ibps.bpmn.core.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * 流程定义导入导出策略：把流程定义（含子表配置）转成某种格式的文本，或从文本解析回来。
 */
public interface BpmDefStrategy {

	/**
	 * 本策略处理的数据格式
	 */
	DataFormat getDataFormat();

	/**
	 * 解析文本为流程定义
	 */
	BpmDefinePo parse(String str);

	/**
	 * 把流程定义组装成文本
	 */
	String load(BpmDefinePo bpmDefinePo);
}
