/**
 * 流程定义导入导出文件（ibps-bpm-def.xsd）的 JAXB 类型，元素在 tns 命名空间下。
 */
@XmlSchema(namespace = "http://www.vendor.example/ibps-bpm-def", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
