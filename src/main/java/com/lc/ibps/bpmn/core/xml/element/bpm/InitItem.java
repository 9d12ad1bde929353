/*
 * JAXB binding for an initItem element, which carries a parentDefKey attribute and two child
 * elements, prevSetting and saveSetting. The empty propOrder leaves those child elements
 * unordered. PrevSetting and SaveSetting have the same shape: each wraps a list of fieldSetting
 * elements.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Title: InitItem</p>
 * <p>Description: 数据初始化</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "initItem", propOrder = {

})
@XmlRootElement(name = "initItem")
public class InitItem implements Serializable {
    private static final long serialVersionUID = 1148043614063674559L;
    // This is null when the prevSetting element is absent; unlike the nested lists, it is not
    // created on access.
    protected PrevSetting prevSetting;
    protected SaveSetting saveSetting;
    /**
     * 父流程定义Key
     */
    @XmlAttribute(name = "parentDefKey")
    protected String parentDefKey;

    public PrevSetting getPrevSetting() {
        return prevSetting;
    }

    public void setPrevSetting(PrevSetting value) {
        this.prevSetting = value;
    }

    public SaveSetting getSaveSetting() {
        return saveSetting;
    }

    public void setSaveSetting(SaveSetting value) {
        this.saveSetting = value;
    }

    public String getParentDefKey() {
        return parentDefKey;
    }

    public void setParentDefKey(String value) {
        this.parentDefKey = value;
    }

    // Maps the prevSetting element, whose list is reachable only through getFieldSetting.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "fieldSetting"
    })
    public static class PrevSetting implements Serializable {
        private static final long serialVersionUID = -2486953377698734679L;
        @XmlElement(required = true)
        protected List<FieldSetting> fieldSetting;

        public List<FieldSetting> getFieldSetting() {
            // Creates the list on first access, so this never returns null. There is no setter, so
            // callers change the returned live list in place.
            if (fieldSetting == null) {
                fieldSetting = new ArrayList<FieldSetting>();
            }
            return this.fieldSetting;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "fieldSetting"
    })
    public static class SaveSetting implements Serializable {
        private static final long serialVersionUID = -1537884377025041401L;
        @XmlElement(required = true)
        protected List<FieldSetting> fieldSetting;

        // Follows the same lazy-list rule as PrevSetting.getFieldSetting.
        public List<FieldSetting> getFieldSetting() {
            if (fieldSetting == null) {
                fieldSetting = new ArrayList<FieldSetting>();
            }
            return this.fieldSetting;
        }

    }

}
