/**
 * 流程定义 BPMN 扩展元素（bpm 命名空间）的 JAXB 类型。
 */
@XmlSchema(namespace = "http://www.bpmhome.cn/bpm", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
