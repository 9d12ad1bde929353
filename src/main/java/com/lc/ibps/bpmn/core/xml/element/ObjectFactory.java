/*
 * The registry JAXB reads to bind BPMN. Its plain create methods return new, empty model objects.
 * The @XmlElementDecl methods declare each BPMN element name as a member of the flowElement
 * substitution group. Process and SubProcess map their children by @XmlElementRef to flowElement,
 * so a child such as userTask or sequenceFlow is unmarshalled into its own class. That object is
 * wrapped in a JAXBElement that keeps its tag name. BpmnXmlUtil builds its context from this
 * class, so a new element kind needs its own class, a QName and declaration here, and an entry in
 * FlowElement's @XmlSeeAlso.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * BPMN 模型的 JAXB 对象工厂：各种流程元素都可出现在 flowElement 的位置（替换组）。
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The BPMN 2.0 model namespace. Every QName below uses it, and BpmnXmlUtil assigns it to
	 * unqualified elements before unmarshalling.
	 */
	public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";

	/**
	 * The head of the substitution group; the QNames that follow name its members.
	 */
	private static final QName _FlowElement_QNAME = new QName(BPMN_NS, "flowElement");
	/**
	 * Each local name must match the BPMN tag exactly, case included, or that tag is not bound to
	 * its class.
	 */
	private static final QName _StartEvent_QNAME = new QName(BPMN_NS, "startEvent");
	private static final QName _EndEvent_QNAME = new QName(BPMN_NS, "endEvent");
	private static final QName _BoundaryEvent_QNAME = new QName(BPMN_NS, "boundaryEvent");
	private static final QName _IntermediateCatchEvent_QNAME = new QName(BPMN_NS, "intermediateCatchEvent");
	private static final QName _IntermediateThrowEvent_QNAME = new QName(BPMN_NS, "intermediateThrowEvent");
	private static final QName _Task_QNAME = new QName(BPMN_NS, "task");
	private static final QName _UserTask_QNAME = new QName(BPMN_NS, "userTask");
	private static final QName _ServiceTask_QNAME = new QName(BPMN_NS, "serviceTask");
	private static final QName _ScriptTask_QNAME = new QName(BPMN_NS, "scriptTask");
	private static final QName _SendTask_QNAME = new QName(BPMN_NS, "sendTask");
	private static final QName _ReceiveTask_QNAME = new QName(BPMN_NS, "receiveTask");
	private static final QName _ExclusiveGateway_QNAME = new QName(BPMN_NS, "exclusiveGateway");
	private static final QName _InclusiveGateway_QNAME = new QName(BPMN_NS, "inclusiveGateway");
	private static final QName _ParallelGateway_QNAME = new QName(BPMN_NS, "parallelGateway");
	private static final QName _SequenceFlow_QNAME = new QName(BPMN_NS, "sequenceFlow");
	private static final QName _SubProcess_QNAME = new QName(BPMN_NS, "subProcess");
	private static final QName _CallActivity_QNAME = new QName(BPMN_NS, "callActivity");

	public ObjectFactory() {
	}

	/**
	 * Factory methods JAXB can call to instantiate the model types; each one returns a fresh
	 * object with no fields set.
	 */
	public Definitions createDefinitions() {
		return new Definitions();
	}

	public Process createProcess() {
		return new Process();
	}

	public StartEvent createStartEvent() {
		return new StartEvent();
	}

	public EndEvent createEndEvent() {
		return new EndEvent();
	}

	public BoundaryEvent createBoundaryEvent() {
		return new BoundaryEvent();
	}

	public IntermediateCatchEvent createIntermediateCatchEvent() {
		return new IntermediateCatchEvent();
	}

	public IntermediateThrowEvent createIntermediateThrowEvent() {
		return new IntermediateThrowEvent();
	}

	public Task createTask() {
		return new Task();
	}

	public UserTask createUserTask() {
		return new UserTask();
	}

	public ServiceTask createServiceTask() {
		return new ServiceTask();
	}

	public ScriptTask createScriptTask() {
		return new ScriptTask();
	}

	public SendTask createSendTask() {
		return new SendTask();
	}

	public ReceiveTask createReceiveTask() {
		return new ReceiveTask();
	}

	public ExclusiveGateway createExclusiveGateway() {
		return new ExclusiveGateway();
	}

	public InclusiveGateway createInclusiveGateway() {
		return new InclusiveGateway();
	}

	public ParallelGateway createParallelGateway() {
		return new ParallelGateway();
	}

	public SequenceFlow createSequenceFlow() {
		return new SequenceFlow();
	}

	public SubProcess createSubProcess() {
		return new SubProcess();
	}

	public CallActivity createCallActivity() {
		return new CallActivity();
	}

	/**
	 * The head declaration that each substitutionHeadName below refers to. Process and SubProcess
	 * point their element references at it.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "flowElement")
	public JAXBElement<FlowElement> createFlowElement(FlowElement value) {
		// A null scope marks a global element declaration that is not tied to an enclosing type.
		return new JAXBElement<FlowElement>(_FlowElement_QNAME, FlowElement.class, null, value);
	}

	/**
	 * Lets startEvent stand wherever flowElement is allowed. The wrapper keeps this QName, so
	 * getName on the JAXBElement gives back the tag.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "startEvent", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<StartEvent> createStartEvent(StartEvent value) {
		return new JAXBElement<StartEvent>(_StartEvent_QNAME, StartEvent.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "endEvent", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<EndEvent> createEndEvent(EndEvent value) {
		return new JAXBElement<EndEvent>(_EndEvent_QNAME, EndEvent.class, null, value);
	}

	/**
	 * Boundary events are members of the same group, so they are read into the same flat list as
	 * the other flow elements.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "boundaryEvent", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<BoundaryEvent> createBoundaryEvent(BoundaryEvent value) {
		return new JAXBElement<BoundaryEvent>(_BoundaryEvent_QNAME, BoundaryEvent.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "intermediateCatchEvent", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<IntermediateCatchEvent> createIntermediateCatchEvent(IntermediateCatchEvent value) {
		return new JAXBElement<IntermediateCatchEvent>(_IntermediateCatchEvent_QNAME, IntermediateCatchEvent.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "intermediateThrowEvent", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<IntermediateThrowEvent> createIntermediateThrowEvent(IntermediateThrowEvent value) {
		return new JAXBElement<IntermediateThrowEvent>(_IntermediateThrowEvent_QNAME, IntermediateThrowEvent.class, null, value);
	}

	/**
	 * Plain task is declared separately from the specific task kinds, and each maps to its own
	 * class.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "task", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<Task> createTask(Task value) {
		return new JAXBElement<Task>(_Task_QNAME, Task.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "userTask", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<UserTask> createUserTask(UserTask value) {
		return new JAXBElement<UserTask>(_UserTask_QNAME, UserTask.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "serviceTask", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<ServiceTask> createServiceTask(ServiceTask value) {
		return new JAXBElement<ServiceTask>(_ServiceTask_QNAME, ServiceTask.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "scriptTask", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<ScriptTask> createScriptTask(ScriptTask value) {
		return new JAXBElement<ScriptTask>(_ScriptTask_QNAME, ScriptTask.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "sendTask", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<SendTask> createSendTask(SendTask value) {
		return new JAXBElement<SendTask>(_SendTask_QNAME, SendTask.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "receiveTask", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<ReceiveTask> createReceiveTask(ReceiveTask value) {
		return new JAXBElement<ReceiveTask>(_ReceiveTask_QNAME, ReceiveTask.class, null, value);
	}

	/**
	 * The three gateway kinds are separate group members, so code must check the concrete class to
	 * tell them apart.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "exclusiveGateway", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<ExclusiveGateway> createExclusiveGateway(ExclusiveGateway value) {
		return new JAXBElement<ExclusiveGateway>(_ExclusiveGateway_QNAME, ExclusiveGateway.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "inclusiveGateway", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<InclusiveGateway> createInclusiveGateway(InclusiveGateway value) {
		return new JAXBElement<InclusiveGateway>(_InclusiveGateway_QNAME, InclusiveGateway.class, null, value);
	}

	@XmlElementDecl(namespace = BPMN_NS, name = "parallelGateway", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<ParallelGateway> createParallelGateway(ParallelGateway value) {
		return new JAXBElement<ParallelGateway>(_ParallelGateway_QNAME, ParallelGateway.class, null, value);
	}

	/**
	 * Sequence flows are also group members, so they appear in the same flowElement list as the
	 * nodes, in document order.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "sequenceFlow", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<SequenceFlow> createSequenceFlow(SequenceFlow value) {
		return new JAXBElement<SequenceFlow>(_SequenceFlow_QNAME, SequenceFlow.class, null, value);
	}

	/**
	 * subProcess is a group member whose own flowElement list uses this same group, which is how
	 * nested elements are read.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "subProcess", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<SubProcess> createSubProcess(SubProcess value) {
		return new JAXBElement<SubProcess>(_SubProcess_QNAME, SubProcess.class, null, value);
	}

	/**
	 * callActivity is read with its calledElement attribute, and its content is not followed.
	 */
	@XmlElementDecl(namespace = BPMN_NS, name = "callActivity", substitutionHeadNamespace = BPMN_NS, substitutionHeadName = "flowElement")
	public JAXBElement<CallActivity> createCallActivity(CallActivity value) {
		return new JAXBElement<CallActivity>(_CallActivity_QNAME, CallActivity.class, null, value);
	}

}
