/*
 * One follow-up on a sales lead, holding its comment, type, media, address, coordinates, user info
 * and user comments. The constructor gives both lists empty instances, and JSON conversion goes
 * through JsonSerializeHelper.
 */
package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.zhantu.models.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售机会的跟进信息，包括跟进类型/内容/多媒体文件/经度/纬度等
 *
 */

///
///	FollowupRecord
/// 销售机会的跟进信息，包括跟进类型/内容/多媒体文件/经度/纬度等
///

public class FollowupRecord extends BaseData {

    ///
    /// 所跟进的销售机会ID
    ///
    public int ESalesLeadsId;

    ///
    /// 跟进内容
    ///
    public String  Comment;

    ///
    /// 跟进类型
    ///
    public int Type;

    /**
     * Starts empty from the constructor; each entry is a FollowupRecordMedia carrying an
     * EFollowupRecordId.
     */
    public List<FollowupRecordMedia> Medias;

    ///
    /// 跟进地址
    ///
    public String Address;

	/**
	 * Boxed Double, so it can be null when no coordinate is set.
	 */
	public Double latitude ;

    public Double longtitude;

    public String FollowupUserName;

    ///
    /// 用户头像,跟进人员头像，服务器返回头像Url
    ///
    public String FollowupUserAvater;
    

    ///
    /// 评论总数
    ///
    public int CommentCount;
    
    ///
    /// 评论信息
    ///
    /// 
    public List<CommentForFollowup> UserComments ;
    
    public FollowupRecord() {
    	
    	Medias = new ArrayList<FollowupRecordMedia>();
    	
    	UserComments = new ArrayList<CommentForFollowup>();
    }


    ///
    /// toJson
    ///
    /// <returns></returns>
    public String toJson() {
    	
        return JsonSerializeHelper.JsonSerializer(this);
    }

    ///
    /// fromJson
    ///
    /// <param name="json"></param>
    /// <returns></returns>
    public static FollowupRecord fromJson(String json) {

		// Null or empty input returns null without calling the helper, so callers must handle
		// null.
		if (json == null || json.isEmpty()) {
						
			return null;
		} else {
			
			return (FollowupRecord) JsonSerializeHelper.JsonDeserialize(json, FollowupRecord.class);
		}
    }
}
