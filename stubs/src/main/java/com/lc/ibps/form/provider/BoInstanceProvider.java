// Stand-in for the platform form module's BO data service (not part of this project): keeps one JSON document per business key in IBPS_BO_DATA of stubs-schema.sql.
package com.lc.ibps.form.provider;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.vo.DataObjectVo2;

/**
 * 业务数据服务。"instance" 与 "table" 两种保存模式都按业务主键存一个JSON文档。
 */
@Service
public class BoInstanceProvider implements IBoInstanceService {

	private BoStore boStore;

	@Autowired
	public void setBoStore(BoStore boStore) {
		this.boStore = boStore;
	}

	@Override
	public APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo) {
		return APIResult.call(() -> {
			BoDefPo boDef = boStore.getBoDef(dataObjectVo.getBoCode(), dataObjectVo.getVersion());
			if (boDef == null) {
				return notFound(dataObjectVo.getBoCode(), dataObjectVo.getVersion());
			}
			DataObjectModel model = newModel(boDef, dataObjectVo.getData());
			Object pk = model.get(boDef.getPkAttr().getCode());
			if (pk != null && !String.valueOf(pk).isEmpty()) {
				model.setId(String.valueOf(pk));
			}
			return APIResult.success(model);
		});
	}

	@Override
	public APIResult<DataObjectModel> createDataObject(String boCode, Integer boVersion) {
		return APIResult.call(() -> {
			BoDefPo boDef = boStore.getBoDef(boCode, boVersion);
			if (boDef == null) {
				return notFound(boCode, boVersion);
			}
			return APIResult.success(newModel(boDef, null));
		});
	}

	@Override
	public APIResult<DataObjectModel> getDataObject(String saveMode, String bizKey, String boCode, Integer boVersion) {
		return APIResult.call(() -> {
			BoDefPo boDef = boStore.getBoDef(boCode, boVersion);
			if (boDef == null) {
				return notFound(boCode, boVersion);
			}
			DataObjectModel model = newModel(boDef, boStore.getData(boCode, bizKey));
			model.setId(bizKey);
			model.setSaveMode(saveMode);
			if (model.get(boDef.getPkAttr().getCode()) == null) {
				model.set(boDef.getPkAttr().getCode(), bizKey);
			}
			return APIResult.success(model);
		});
	}

	@Override
	public APIResult<DataObjectModel> getDataObject(DataObjectVo2 dataObjectVo) {
		return APIResult.call(() -> {
			return getDataObject(dataObjectVo.getSaveMode(), dataObjectVo.getBizId(), dataObjectVo.getBoCode(), dataObjectVo.getBoVersion());
		});
	}

	@Override
	public APIResult<DataObjectModel> mergeDataObject(DataObjectModel dataObject) {
		return APIResult.call(() -> {
			String newData = dataObject.getNewData();
			if (newData != null && !newData.trim().isEmpty()) {
				Map<String, Object> newMap = JacksonUtil.toMap(newData);
				if (newMap != null) {
					dataObject.getDataMap().putAll(newMap);
				}
			}
			return APIResult.success(dataObject);
		});
	}

	@Override
	public APIResult<BoResultVo> save(DataObjectModel dataObject) {
		return APIResult.call(() -> {
			BoDefPo boDef = dataObject.getBoDef();
			if (boDef == null) {
				return APIResult.failure(APIResult.FAILURE, "业务数据没有业务对象定义");
			}
			String pkCode = boDef.getPkAttr().getCode();
			String id = dataObject.getId();
			if (id == null || id.trim().isEmpty()) {
				Object pk = dataObject.get(pkCode);
				id = pk == null || String.valueOf(pk).trim().isEmpty() ? UniqueIdUtil.getId() : String.valueOf(pk);
			}
			dataObject.setId(id);
			dataObject.set(pkCode, id);
			String action;
			if (boStore.exists(id)) {
				boStore.update(id, boDef.getVersion(), dataObject.getSaveMode(), dataObject.getData());
				action = "update";
			} else {
				boStore.insert(id, boDef.getCode(), boDef.getVersion(), dataObject.getSaveMode(), dataObject.getData(), dataObject.getCurUserId());
				action = "add";
			}
			return APIResult.success(new BoResultVo(action, id, boDef.getCode()));
		});
	}

	private DataObjectModel newModel(BoDefPo boDef, String data) {
		DataObjectModel model = new DataObjectModel(boDef, data);
		model.setBoName(boDef.getCode());
		return model;
	}

	private <T> APIResult<T> notFound(String boCode, Integer boVersion) {
		return APIResult.failure(APIResult.FAILURE, "业务对象不存在：" + boCode + (boVersion == null ? "" : " v" + boVersion));
	}
}
