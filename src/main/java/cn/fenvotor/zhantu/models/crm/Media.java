package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.zhantu.models.BaseData;

////
//// 媒体信息
////
public class Media extends BaseData {

	///
	/// 媒体类型
	/// 目前支持： 1 图片 2 Video 3 Comments
	///
    public int MType;

    ///
    /// 文件ID
    ///
    public String LocalServerUrlId;

    /// <summary>
    /// 远程服务器上面的Url，
    /// 如果当媒体是图片类型的话，返回大尺寸的图片Url
    /// </summary>
    public String LocalServerUrl;
    
    public Media() {
    	
    }

	/**
	 * Sets only the file id and type; the Url stays null until filled.
	 */
	public Media(String mediaServiceId, int mType ) {
    	
    	LocalServerUrlId = mediaServiceId;
    	MType = mType;
    }
}//end class
