/*
 * Binds the BPMN userTask element, mapping only the inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 用户任务
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserTask")
public class UserTask extends FlowElement {
	private static final long serialVersionUID = 1L;
}
