package com.lc.ibps.bpmn.api.nat.def;

/**
 * 设计器的流程定义 XML 转换为可发布的 BPMN 2.0 XML。
 *
 */
public interface DefTransform {

	/**
	 * 转换。
	 *
	 * @param defKey 流程定义key（作为 process 的 id）
	 * @param name 流程名称
	 * @param defXml 设计器的 XML
	 * @return BPMN XML
	 * @throws Exception 解析失败
	 */
	String convert(String defKey, String name, String defXml) throws Exception;

}
