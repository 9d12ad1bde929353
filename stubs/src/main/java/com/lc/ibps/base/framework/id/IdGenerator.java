// Stand-in for the platform framework's id generator interface (not part of this project).
package com.lc.ibps.base.framework.id;

/**
 * 主键生成器。
 */
public interface IdGenerator {

	String getId();

}
