/*
 * JAXB binding for one button element in process definition XML. With field access, beforeScript
 * and afterScript are written as child elements in that order. Every other field becomes an
 * attribute of the button element. The accessors only read and write the fields, so unmarshalling
 * fills the fields directly and callers get the raw attribute text with no conversion.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Title: Button</p>
 * <p>Description: 流程按钮</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "beforeScript",
        "afterScript"
})
@XmlRootElement(name = "button")
public class Button implements Serializable {
    // Changing this value makes instances serialized under the old value fail to deserialize.
    private static final long serialVersionUID = 4315441304512106313L;
    /**
     * 前置脚本
     */
    protected String beforeScript;
    /**
     * 后置脚本
     */
    protected String afterScript;
    /**
     * 按钮名称
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * 按钮别名
     */
    @XmlAttribute(name = "alias", required = true)
    protected String alias;
    /**
     * 按钮代码
     */
    @XmlAttribute(name = "code")
    protected String code;
    /**
     * 自定义弹层
     */
    @XmlAttribute(name = "customPrompt")
    protected String customPrompt;
    /**
     * 消息提示
     */
    @XmlAttribute(name = "promptMessage")
    protected String promptMessage;
    /**
     * 表单校验
     */
    @XmlAttribute(name = "formValidate")
    protected String formValidate;
    /**
     * 审批模式
     */
    @XmlAttribute(name = "approveMode")
    protected String approveMode;
    /**
     * 是否启用操作次数
     */
    @XmlAttribute(name = "enableOperationTimes")
    protected String enableOperationTimes;
    /**
     * 操作次数
     */
    @XmlAttribute(name = "operationTimes")
    protected Integer operationTimes;
    /**
     * 是否必须填写意见
     */
    @XmlAttribute(name = "opinionRequired")
    protected String opinionRequired;

    // Holds the text of the beforeScript child element, or null when that element is absent.
    public String getBeforeScript() {
        return beforeScript;
    }

    public void setBeforeScript(String value) {
        this.beforeScript = value;
    }

    public String getAfterScript() {
        return afterScript;
    }

    public void setAfterScript(String value) {
        this.afterScript = value;
    }

    // The required flag on name and alias is not checked on unmarshal without schema validation,
    // so this can still be null.
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getCustomPrompt() {
        return customPrompt;
    }

    public void setCustomPrompt(String value) {
        this.customPrompt = value;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public void setPromptMessage(String value) {
        this.promptMessage = value;
    }

    // The method name differs from the field, but field access binds by field, so the XML
    // attribute stays formValidate whatever these accessors are called.
    public String getFormValidation() {
        return formValidate;
    }

    public void setFormValidation(String value) {
        this.formValidate = value;
    }

    public String getApproveMode() {
        return approveMode;
    }

    public void setApproveMode(String value) {
        this.approveMode = value;
    }

    // This is kept as the raw attribute string; any yes or no meaning is left to the caller.
    public String getEnableOperationTimes() {
        return enableOperationTimes;
    }

    public void setEnableOperationTimes(String value) {
        this.enableOperationTimes = value;
    }

    // This is an Integer rather than an int, so a missing operationTimes attribute leaves null
    // instead of 0, and callers must check for null before unboxing.
    public Integer getOperationTimes() {
        return operationTimes;
    }

    public void setOperationTimes(Integer value) {
        this.operationTimes = value;
    }

    public String getOpinionRequired() {
        return opinionRequired;
    }

    public void setOpinionRequired(String value) {
        this.opinionRequired = value;
    }

}
