package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.zhantu.models.BaseData;

///
/// 跟进记录评论信息
///
public class CommentForFollowup extends BaseData {
	
	///
    /// 所回复的记录ID
    ///
    public int EFollowupRecordId;

    ///
    /// 评论内容
    ///
    public String CommentContent;

    ///
    /// 评论图片/视频
    ///
    public Integer MediaId;

    ///
    /// 媒体类型，指定统一类型，这里指定为文本类型:3
    ///
    public int MType;

    ///
    /// 用户名字
    ///
    public String CommentUserName;

    
    ///
    /// 文件ID
    ///
    public String LocalServerUrlId;
    
    /// <summary>
    /// 远程服务器上面的Url，
    /// 如果当媒体是图片类型的话，返回大尺寸的图片Url
    /// </summary>
    public String LocalServerUrl;
}
