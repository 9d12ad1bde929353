// Stand-in for the platform form module's BO data service API (not part of this project).
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.vo.DataObjectVo2;

/**
 * 业务数据服务。
 */
public interface IBoInstanceService {

	/** 由JSON构建（未保存的）业务数据模型 */
	APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo);

	/** 构建空的业务数据模型 */
	APIResult<DataObjectModel> createDataObject(String boCode, Integer boVersion);

	/**
	 * 读取已保存的业务数据。
	 *
	 * @param saveMode instance 或 table
	 * @param bizKey 业务主键
	 * @param boCode 业务对象编码
	 * @param boVersion 业务对象版本
	 */
	APIResult<DataObjectModel> getDataObject(String saveMode, String bizKey, String boCode, Integer boVersion);

	APIResult<DataObjectModel> getDataObject(DataObjectVo2 dataObjectVo);

	/** 把模型的新数据（newData）合并到数据（data）中，原地修改并返回该模型 */
	APIResult<DataObjectModel> mergeDataObject(DataObjectModel dataObject);

	/** 保存业务数据（新增或更新） */
	APIResult<BoResultVo> save(DataObjectModel dataObject);
}
