/*
 * JAXB-bound enumeration of the form kinds that a bpm:form type attribute may carry. Each constant
 * keeps its XML token, and fromValue maps a token back to its constant.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Title: FormCategory</p>
 * <p>Description: 表单类型（bpm:form 的 type 属性值）</p>
 */
@XmlType(name = "formCategory")
@XmlEnum
public enum FormCategory {

    /**
     * 在线表单
     */
    @XmlEnumValue("inner")
    INNER("inner"),
    /**
     * URL表单（iframe）
     */
    @XmlEnumValue("frame")
    FRAME("frame"),
    /**
     * URL加载表单
     */
    @XmlEnumValue("urlLoad")
    URL_LOAD("urlLoad"),
    /**
     * 无表单
     */
    @XmlEnumValue("none")
    NONE("none");

    /**
     * The XML token for this constant, returned as-is by value() and matched by fromValue.
     */
    private final String value;

    FormCategory(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the four constants and compares tokens with equals, so matching is case-sensitive:
     * "urlLoad" returns URL_LOAD, while "urlload" falls through to the exception.
     */
    public static FormCategory fromValue(String v) {
        for (FormCategory c : FormCategory.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any unmatched token, including null, throws with the rejected token as the message.
        throw new IllegalArgumentException(v);
    }

}
