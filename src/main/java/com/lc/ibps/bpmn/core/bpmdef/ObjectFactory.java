/*
 * JAXB registry for the process definition file format: a JAXBContext built on this package uses
 * it to learn and instantiate every bound class. Each factory method returns a new empty instance.
 * The only element declaration binds the name bpmdef in NAMESPACE to Bpmdef, which makes it the
 * single root element the format has.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 流程定义导入导出文件的 JAXB 对象工厂；根元素 tns:bpmdef 解组为 JAXBElement&lt;Bpmdef&gt;。
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Public so marshalling code can reuse the same URI; changing it changes which root element
	 * unmarshalling accepts.
	 */
	public static final String NAMESPACE = "http://www.vendor.example/ibps-bpm-def";

	private static final QName _Bpmdef_QNAME = new QName(NAMESPACE, "bpmdef");

	public ObjectFactory() {
	}

	public Bpmdef createBpmdef() {
		return new Bpmdef();
	}

	public Bpmdefxml createBpmdefxml() {
		return new Bpmdefxml();
	}

	public Reminders createReminders() {
		return new Reminders();
	}

	public Reminder createReminder() {
		return new Reminder();
	}

	public Supervise createSupervise() {
		return new Supervise();
	}

	public SuperviseUsers createSuperviseUsers() {
		return new SuperviseUsers();
	}

	public SuperviseUser createSuperviseUser() {
		return new SuperviseUser();
	}

	public TrigerFlows createTrigerFlows() {
		return new TrigerFlows();
	}

	public TrigerFlow createTrigerFlow() {
		return new TrigerFlow();
	}

	public TrigerParams createTrigerParams() {
		return new TrigerParams();
	}

	public TrigerParam createTrigerParam() {
		return new TrigerParam();
	}

	public Auths createAuths() {
		return new Auths();
	}

	public Auth createAuth() {
		return new Auth();
	}

	public Authdefs createAuthdefs() {
		return new Authdefs();
	}

	public Authdef createAuthdef() {
		return new Authdef();
	}

	public Rightdefs createRightdefs() {
		return new Rightdefs();
	}

	public Rightdef createRightdef() {
		return new Rightdef();
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "bpmdef")
	public JAXBElement<Bpmdef> createBpmdef(Bpmdef value) {
		// A null scope makes JAXBElement treat this as a global element declaration rather than
		// one local to a containing class.
		return new JAXBElement<Bpmdef>(_Bpmdef_QNAME, Bpmdef.class, null, value);
	}

}
