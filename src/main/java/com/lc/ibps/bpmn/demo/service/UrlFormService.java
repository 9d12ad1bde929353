/*
 * Reads the business data of a workflow action command into a UrlFormPo and saves it through the
 * injected UrlForm domain object. save writes nothing when the command carries no business data.
 */
package com.lc.ibps.bpmn.demo.service;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.demo.domain.UrlForm;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UrlFormService{
	private UrlForm urlForm;

	@Autowired
	public void setUrlForm(UrlForm urlForm) {
		this.urlForm = urlForm;
	}

	public void save(ActionCmd actionCmd) {
		UrlFormPo po = getData(actionCmd);
		if(BeanUtils.isEmpty(po)) {
			return;
		}
		urlForm.save(po);
	}

	private UrlFormPo getData(ActionCmd cmd) {
		String busData = cmd.getBusData();
		if(BeanUtils.isEmpty(busData)) {
			return null;
		}
		UrlFormPo po = new UrlFormPo();
		po = po.getFromJson(busData);
		// The record id comes from the command's business key, and is set after the JSON is
		// parsed, so it replaces any id the JSON held.
		po.setId(cmd.getBusinessKey());
		return po;
	}

}
