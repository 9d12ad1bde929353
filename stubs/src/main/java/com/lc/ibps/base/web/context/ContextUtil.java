// Stand-in for the platform web layer's context utility (not part of this project).
package com.lc.ibps.base.web.context;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 当前线程的用户上下文：用户、账号、组织、岗位、角色、访问令牌、系统。
 * <p>
 * 调用方用 {@link #setCurrentUser(User)} 或 {@link #setCurrentUserId(String)} 设定当前用户；只给了用户ID时，
 * 用户对象、账号、组织、岗位、角色在第一次读取时从组织服务（IPartyUserService、IPartyEntityService）取得。
 * 工作线程用 {@link #getContextVo()}/{@link #setContextVo(ContextModelVo)} 传递快照，结束时 {@link #cleanAll()}。
 */
public class ContextUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContextUtil.class);

	private static final ThreadLocal<State> STATE = new ThreadLocal<State>();

	private ContextUtil() {
	}

	private static final class State {
		private User user;
		private String userId;
		private String account;
		private String orgId;
		private String positionId;
		private List<?> roles;
		private String accessToken;
		private String systemId;
		/** 是否已从组织服务补全过。 */
		private boolean loaded;
	}

	private static State state(boolean create) {
		State state = STATE.get();
		if (state == null && create) {
			state = new State();
			STATE.set(state);
		}
		return state;
	}

	// ---------------------------------------------------------------- getters

	public static User getCurrentUser() {
		State state = loadedState();
		return state == null ? null : state.user;
	}

	public static String getCurrentUserId() {
		State state = state(false);
		if (state == null) {
			return null;
		}
		if (state.userId != null) {
			return state.userId;
		}
		return state.user == null ? null : state.user.getUserId();
	}

	public static String getCurrentUserAccount() {
		State state = loadedState();
		return state == null ? null : state.account;
	}

	public static String getCurrentUserFullName() {
		User user = getCurrentUser();
		return user == null ? null : user.getFullname();
	}

	public static String getCurrentOrgId() {
		State state = loadedState();
		return state == null ? null : state.orgId;
	}

	public static String getCurrentPositionId() {
		State state = loadedState();
		return state == null ? null : state.positionId;
	}

	/** 当前用户的角色（角色实体列表，各带 getId()）。 */
	public static List<?> getCurrentRole() {
		State state = loadedState();
		return state == null ? null : state.roles;
	}

	public static String getCurrentAccessToken() {
		State state = state(false);
		return state == null ? null : state.accessToken;
	}

	public static String getCurrentSystemId() {
		State state = state(false);
		return state == null ? null : state.systemId;
	}

	public static boolean isSuper() {
		User user = getCurrentUser();
		return user != null && user.isSuper();
	}

	/** 当前状态；有用户ID而未补全时，先从组织服务补全用户、账号、组织、岗位、角色。 */
	private static State loadedState() {
		State state = state(false);
		if (state == null || state.loaded) {
			return state;
		}
		state.loaded = true;
		String userId = state.userId != null ? state.userId : (state.user == null ? null : state.user.getUserId());
		if (userId == null) {
			return state;
		}
		try {
			IPartyUserService userService = AppUtil.getBean(IPartyUserService.class);
			if (state.user == null && userService != null) {
				APIResult<PartyUserPo> result = userService.get(userId);
				if (result != null && result.isSuccess() && result.getData() != null) {
					state.user = result.getData();
					if (state.account == null) {
						state.account = result.getData().getAccount();
					}
				}
			}
			IPartyEntityService entityService = AppUtil.getBean(IPartyEntityService.class);
			if (entityService != null && (state.orgId == null || state.positionId == null || state.roles == null)) {
				APIResult<List<PartyEntityPo>> result = entityService.findAllByUserId(userId);
				if (result != null && result.isSuccess() && result.getData() != null) {
					fillParties(state, result.getData());
				}
			}
		} catch (RuntimeException e) {
			LOGGER.warn("Could not load the context of user {}: {}", userId, e.getMessage());
		}
		return state;
	}

	private static void fillParties(State state, List<PartyEntityPo> entities) {
		String orgId = null;
		String positionId = null;
		List<DefaultPartyRolePo> roles = new ArrayList<DefaultPartyRolePo>();
		for (PartyEntityPo entity : entities) {
			if (entity == null) {
				continue;
			}
			String type = entity.getPartyType();
			if ("org".equals(type) && orgId == null) {
				orgId = entity.getId();
			} else if ("position".equals(type) && positionId == null) {
				positionId = entity.getId();
			} else if ("role".equals(type)) {
				roles.add(entity instanceof DefaultPartyRolePo ? (DefaultPartyRolePo) entity
						: new DefaultPartyRolePo(entity.getId(), entity.getName(), entity.getAlias()));
			}
		}
		if (state.orgId == null) {
			state.orgId = orgId;
		}
		if (state.positionId == null) {
			state.positionId = positionId;
		}
		if (state.roles == null) {
			state.roles = roles;
		}
	}

	// ---------------------------------------------------------------- setters

	/** 设定当前用户（用户ID取自 user.getUserId()）。 */
	public static void setCurrentUser(User user) {
		State state = state(true);
		state.user = user;
		state.userId = user == null ? null : user.getUserId();
		state.loaded = false;
	}

	/** 设定当前用户及其账号。 */
	public static void setCurrentUser(User user, String account) {
		setCurrentUser(user);
		state(true).account = account;
	}

	/** 只设定当前用户ID（没有用户对象时，如定时任务）。 */
	public static void setCurrentUserId(String userId) {
		State state = state(true);
		if (userId == null || !userId.equals(state.userId)) {
			state.user = null;
		}
		state.userId = userId;
		state.loaded = false;
	}

	public static void setCurrentUserAccount(String account) {
		state(true).account = account;
	}

	public static void setCurrentOrgId(String orgId) {
		state(true).orgId = orgId;
	}

	public static void setCurrentPositionId(String positionId) {
		state(true).positionId = positionId;
	}

	public static void setCurrentRole(List<?> roles) {
		state(true).roles = roles;
	}

	public static void setCurrentAccessToken(String accessToken) {
		state(true).accessToken = accessToken;
	}

	public static void setCurrentSystemId(String systemId) {
		state(true).systemId = systemId;
	}

	// ---------------------------------------------------------------- snapshot

	/** 当前上下文的快照（含当前租户）。 */
	public static ContextModelVo getContextVo() {
		State state = loadedState();
		if (state == null) {
			return new ContextModelVo(null, null, null, null, null, null, TenantContext.getCurrentTenantId(), null, null);
		}
		return new ContextModelVo(state.user, getCurrentUserId(), state.account, state.orgId, state.positionId, state.roles,
				TenantContext.getCurrentTenantId(), state.accessToken, state.systemId);
	}

	/** 用快照恢复上下文（null 时清空）。 */
	public static void setContextVo(ContextModelVo vo) {
		if (vo == null) {
			cleanAll();
			return;
		}
		State state = new State();
		state.user = vo.getUser();
		state.userId = vo.getUserId();
		state.account = vo.getAccount();
		state.orgId = vo.getOrgId();
		state.positionId = vo.getPositionId();
		state.roles = vo.getRoles();
		state.accessToken = vo.getAccessToken();
		state.systemId = vo.getSystemId();
		state.loaded = true;
		STATE.set(state);
		if (vo.getTenantId() != null) {
			TenantContext.setCurrentTenantId(vo.getTenantId());
		}
	}

	/** 清除当前线程的用户上下文。 */
	public static void cleanAll() {
		STATE.remove();
	}

}
