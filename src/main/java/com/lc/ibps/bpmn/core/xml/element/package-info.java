/**
 * BPMN 2.0 模型（definitions/process/flowElement）的 JAXB 类型，元素在 BPMN MODEL 命名空间下。
 * 只建模流程元素的种类和 ID、名称；扩展元素等其余内容解组时忽略。
 */
@XmlSchema(namespace = "http://www.omg.org/spec/BPMN/20100524/MODEL", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
