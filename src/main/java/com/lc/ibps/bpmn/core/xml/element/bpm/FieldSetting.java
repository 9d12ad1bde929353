/*
 * Binds one field setting: fieldName and an optional description as attributes, with the setting
 * value as child element content. The empty type name makes it an anonymous type that is defined
 * inline within its enclosing element.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Title: FieldSetting</p>
 * <p>Description: 字段设置（数据初始化时字段的取值脚本）</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "setting"
})
public class FieldSetting implements Serializable {
    // The setting field has no annotation, so field access maps it to a child element named
    // setting, the only entry in propOrder.
    private static final long serialVersionUID = -6432458216547925611L;
    /**
     * 设置（取值脚本）
     */
    protected String setting;
    /**
     * 字段名
     */
    @XmlAttribute(name = "fieldName", required = true)
    protected String fieldName;
    /**
     * 描述
     */
    @XmlAttribute(name = "description")
    protected String description;

    public String getSetting() {
        return setting;
    }

    public void setSetting(String value) {
        this.setting = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
