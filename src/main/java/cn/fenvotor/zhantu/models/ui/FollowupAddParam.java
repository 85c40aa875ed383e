/*
 * Parameters for the add-followup screen, turned into a Json string by toJson and rebuilt by
 * fromJson through JsonSerializeHelper.
 */
package cn.fenvotor.zhantu.models.ui;

import cn.fenvotor.utils.JsonSerializeHelper;

/**
 * 添加跟进页面的参数（通过Intent的"crm_followup_add_param"以Json传递）
 */
public class FollowupAddParam {
	/** 类型：0 线索，1 客户 */
	public int Type;
	/** 线索或客户编号 */
	public int Id;
	/** 线索或客户名称 */
	public String Name;
	/** 状态：线索为ENUM-TRACESTATUS编码，客户为ENUM-FOLLOWSTATUS编码 */
	public int Status;

	public FollowupAddParam() {
	}

	public FollowupAddParam(int type, int id, String name, int status) {
		Type = type;
		Id = id;
		Name = name;
		Status = status;
	}

	public String toJson() {
		return JsonSerializeHelper.JsonSerializer(this);
	}

	public static FollowupAddParam fromJson(String json) {
		// A null or empty string yields null rather than an exception, so callers must check for a
		// missing parameter.
		if (json == null || json.isEmpty())
			return null;
		return (FollowupAddParam) JsonSerializeHelper.JsonDeserialize(json, FollowupAddParam.class);
	}
}
