/*
 * Holds the app's shared constants, in this class and in nested groups: preference key names,
 * storage folder names, codes for activity results, bundle keys for passing models between
 * screens, size limits and screen size defaults, and server endpoint strings built from one base
 * address. Mixed in are a few mutable static fields that act as process-wide shared state, such as
 * the cropped bitmaps and their flags. Final fields with constant values are inlined by the
 * compiler into their users, while the non-final ones can be reassigned at runtime and every
 * reader then sees the new value.
 */
package cn.fenvotor.zhantu.common;

import android.graphics.Bitmap;

/**
 * APP常量
 * 
 */
public class AppConst {

	/**
	 * Final, unlike the key strings that follow, which are plain public statics that any code can
	 * reassign; a key changed between a write and a later read would look up a different entry.
	 */
	public static final String PREFS_NAME = "zhantu";

	/**
	 * APP名称
	 */
	public static String APP_NAME = "zhantu";

	/**
	 * 用户编码SharedPreferences Key
	 */
	public static String USERID_KEY = "UserId";

	/**
	 * 用户名SharedPreferences Key
	 */
	public static String LOGINNAME_KEY = "LoginName";

	/**
	 * 密码SharedPreferences Key
	 */
	public static String PASSWORD_KEY = "Password";

	/**
	 * 用户真实姓名SharedPreferences Key
	 */
	public static String USERTRUENAME_KEY = "UserTrueName";

	/**
	 * 当前用户公司编码SharedPreferences Key
	 */
	public static String COMPNAYID_KEY = "CurrentCompnayId";

	/**
	 * 当前用户公司名称SharedPreferences Key
	 */
	public static String COMPNAYNAME_KEY = "CurrentCompnayName";

	/**
	 * 当前用户公司用户号SharedPreferences Key
	 */
	public static String COMPANYUSERID_KEY = "CurrentCompanyUserId";

	/**
	 * 用户标题SharedPreferences Key
	 */
	public static String TITLE_KEY = "Title";

	/**
	 * 电子邮箱SharedPreferences Key
	 */
	public static String EMAIL_KEY = "Email";

	/**
	 * 电话SharedPreferences Key
	 */
	public static String PHONE_KEY = "Phone";

	/**
	 * 头像编码SharedPreferences Key
	 */
	public static String AVATARID_KEY = "AvatarId";

	/**
	 * 头像地址SharedPreferences Key
	 */
	public static String AVATARURL_KEY = "AvatarUrl";

	/**
	 * 备注SharedPreferences Key
	 */
	public static String MEMO_KEY = "Memo";

	/**
	 * 用户注册标记
	 * 0:未注册任何公司
	 * 1:已注有公司
	 */
	public static int haveCompany = 0;
	
	/**
	 * These are folder names, not full paths; ImageSelectTool passes STORAGE_IMAGE_CAMERA to
	 * StorageUtils.getFolderPath to get the directory it writes camera photos into.
	 */
	public static final class StorageKeys {
		/**
		 * 录音储存文件夹
		 */
		public static String STORAGE_VOICE_RECORDER = "voice_records";
		
		/**
		 * 相机储存文件夹
		 */
		public static String STORAGE_IMAGE_CAMERA = "image_camera";
		
		/**
		 * 临时文件储存文件夹
		 */
		public static String STORAGE_FILE_TMP = "file_cache";
	}
	
	/**
	 * Holds only SUCCESS; being a compile-time constant it can be used as a switch case label.
	 */
	public static final class ResultCode{
		/**
		 * 成功执行
		 */
		public static final int SUCCESS = 200;
	}
	/**
	 * 获取UI界面数据请求码
	 * 
	 * 用于Activity交互数据请求
	 */
	public static final class RequestCode{
		/**
		 * 获取地图位置
		 */
		public static final int Find_Map_Position = 101;
		/**
		 * 打开选项
		 */
		public static final int Open_Item = 111;
		/**
		 * 添加选项
		 */
		public static final int Add_Item = 112;
		/**
		 * 编辑选项
		 */
		public static final int Edit_Item = 113;
	}
	/**
	 * Keys for extras placed in bundles or intents. Each value is distinct, so several models can
	 * travel in one bundle without one key overwriting another, and sender and receiver must use
	 * the same constant.
	 */
	public static final class BundleKeys{
		/**
		 * 地址搜索选择地址完成后bundle传递的参数Key
		 */
		public static final String Address_Selected_Model = "address_selected_model";
		/**
		 * 地图回调选择数据的model
		 */
		public static final String CRM_Map_Address_Model = "crm_map_address_model";
		/**
		 * 当前系统加载跟进详细需要的参数
		 */
		public static final String CRM_Followup_Model = "crm_followup_model";
		/**
		 * 添加跟进需要的参数
		 */
		public static final String CRM_Followup_Add_Param = "crm_followup_add_param";
		/**
		 * CRM客户联系人加载详细需要的参数
		 */
		public static final String CRM_Contact_Model = "crm_contact_model";
		/**
		 * CRM客户加载详细需要的参数
		 */
		public static final String CRM_Customer_Model = "crm_customer_model";
		/**
		 * CRM销售线索加载
		 */
		public static final String CRM_SalesLeads_Model = "crm_salesleads_model";

		/**
		 * CRM销售线索操作方式，添加 编辑，查看
		 */
		public static final String CRM_SalesLeads_Open_Type = "crm_salesleads_open_type";
	}
	
	/**
	 * The three limits are final constants, while ScreenWidth and ScreenHeight are mutable and
	 * keep their 720 by 1200 defaults until some code assigns the real size, so anything reading
	 * them earlier gets the defaults.
	 */
	public static final class GlobalConfigs
	{
		/**
		 * 最大跟进评论字数
		 */
		public final static int MaxFollowUpCommentSize = 255;
		/**
		 * 最大跟进图片数
		 */
		public final static int MaxFollowUpImageSize = 3;

        /**
         * 最大跟进视频时长
         */
        public final static int MaxFollowUpVideoLength = 60;
	
		/**
		 * 屏幕宽度
		 */
		public static  int ScreenWidth = 720;
		/**
		 * 屏幕高度
		 */
		public static int ScreenHeight = 1200;
	}
	
	/**
	 * 最大上传图片的大小(KB)
	 */
	public final static int MaxImageSizeKB = 200;
	/**
	 * 默认客户距离
	 */
	public final static int DefaultCustomerDistance = 10000;
	
	/**
	 * 服务端通讯地址
	 * 
	 */
	public static final class RequestURLs {
		// 可通过系统属性 zhantu.image.url / zhantu.url 指定服务器地址
		public final static  String ImageURL_src=  System.getProperty("zhantu.image.url", "http://www.images.example");
		/**
		 * Both properties are read once, when RequestURLs is first initialized, so setting them
		 * later has no effect. Every endpoint below is URL_src plus a relative path with no
		 * leading slash, so a value given through zhantu.url must end with a slash: a base of
		 * host/ plus api/Auth/Auth gives host/api/Auth/Auth, while host without the slash gives
		 * hostapi/Auth/Auth. ImageURL adds the slash itself, so zhantu.image.url should be given
		 * without one.
		 */
		public final static String URL_src = System.getProperty("zhantu.url", "https://www.crm-service.example/");
		//图片地址（服务端返回的相对路径前加此地址）
		public static final String ImageURL = ImageURL_src + "/";

		/**
		 * These three paths end with a slash, so whatever a caller appends becomes the last path
		 * segment.
		 */
		public static final String UploadFile = URL_src + "file/Upload/";
		public static final String UploadResizeFile = URL_src + "file/UploadResize/";
		public static final String DOWNLOAD = URL_src + "file/download/";
		
		//用户注册
        public static final String UserRegister = URL_src + "api/Auth/Register";
        //获取手机验证码
        public static final String UserGetSecurityCode = URL_src + "api/Auth/GetPhoneSecurityCode";
        //验证手机验证码
        public static final String UserVerifySecurityCode = URL_src + "api/Auth/VerifySecurityCode";
        //用户登陆
        public static final String UserLogin = URL_src + "api/Auth/Auth";
        //重置密码
        public static final String UserResetPWD = URL_src + "api/Auth/ResetPassword";
        //初始化设置字典
        public static final String GetInitSettings = URL_src + "api/Auth/GetInitSettings";
        //获取用户公司信息
        public static final String CompanyGetByUid = URL_src + "api/MUser/GetCompanyByUid";
        //获取我创建的部门列表
        public static final String CompanyMyDepartments = URL_src + "api/MCompany/GetMyDepartment";
        //获取公司联系人列表
        public static final String CompanyContactsList = URL_src + "api/MCompany/GetCompanyContacts";

		
        
	   	/**
	   	 * WebShow and ShareUrl resolve to the same string, but they are separate fields, so
	   	 * changing one does not change the other.
	   	 */
	   	public static final String WebShow = URL_src + "m/s/index/";
	   	public static final String ShareUrl = URL_src + "m/s/index/";
	   	
	   	
	   	//设置用户密码
	   	public static final String UserSetPWD = URL_src + "api/MUser/SetPassword";
	   //邀请好友
	   	public static final String CompanyInviteFriends = URL_src + "api/MCompany/InviteFriends";
	   	//编辑用户信息
	   	public static final String UserEdit = URL_src + "api/MUser/EditUserInfo";
	   	//获取首页统计信息
	   	public static final String HomeStatistics = URL_src + "api/MCompany/GetStatisticsByCompany";
	   	
	   	/**
	   	 * The customer list and status endpoints below sit under api/MCustomer, separate from the
	   	 * api/MCRMCustomer group used for CRM customers further down.
	   	 */
	   	public static final String GetCompanyCustomers = URL_src + "api/MCustomer/GetCompanyCustomers";
	   	public static final String GetCustomersByType = URL_src + "api/MCustomer/GetCustomersByType";
	   	public static final String GetInterestedCustomers = URL_src + "api/MCustomer/GetInterestedCustomers";
	   	public static final String GetAskpiCustomers = URL_src + "api/MCustomer/GetAskpiCustomers";
	   	public static final String GetMyCompanyCustomers = URL_src + "api/MCustomer/GetMyCompanyCustomers";
	   	public static final String SetCustomerStatus = URL_src + "api/MCustomer/SetCustomerStatus";
	   	
	   	//可用展示列表
	   	public static final String ShowsAvailableList = URL_src + "api/MShow/GetAllAvaibleShows";
	   	
	   //设置账号开启/关闭状态
	   	public static final String UserSetActive = URL_src + "api/MUser/SetUserActive";
	   	
	   	//评论列表
	   	public static final String GetCompanyComments = URL_src + "api/MCompany/GetCompanyCommentsByCommnetId";
	   	//------------------ 客户转移 --------------
	   	public static final String TransferCustomer = URL_src + "api/MCustomer/TransferCustomer";
	   	//------------------ 跟进信息 --------------
	   	
	   	//获取跟进记录列表
	   	public static final String FollowupList = URL_src + "api/MFollowup/GetFollowupRecordsBySalesId";
	   	//创建跟进评论
	   	public static final String FollowupCommentCreate= URL_src + "api/MFollowup/CreateCommnet";
	   	//创建跟进信息
	   	public static final String FollowupCreate = URL_src + "api/MFollowup/CreateFollowupRecord";
	   	//获取跟进信息详细
	   	public static final String FollowupDetail = URL_src + "api/MFollowup/GetFollowupDetailInfo";
	   	//删除跟进信息
	   	public static final String FollowupDelete = URL_src + "api/MFollowup/";
	   //------------------ CRM客户 --------------------
	   	//添加客户
	   	public static final String CRMCustomerCreate = URL_src + "api/MCRMCustomer/CreateCRMCustomer";
	   	//查询附近的客户
	   	public static final String CRMCustomerAround=URL_src + "api/MCRMCustomer/GetNearByCustomers";
	   	//查询客户
	   	public static final String CRMCustomerSearch = URL_src+"api/MCRMCustomer/SearchCRMCustomerByCondition";
	   	//获取CRM客户详细
	   	public static final String CRMCustomerDetail = URL_src+"api/MCRMCustomer/GetCRMCustomerDetailById";
	   	
	   	//修改状态
	   	public static final String CRMCustomerStatus = URL_src+"api/MCRMCustomer/SetFollowStatus";

	   	//更新CRM客户
	   	public static final String CRMCustomerUpdate = URL_src+"api/MCRMCustomer/UpdateCRMCustomer";

	   	//删除CRM客户
	   	public static final String CRMCustomerDelete = URL_src+"api/MCRMCustomer/DeleteCRMCustomer";
	   	
	   	//转移客户
	   	public static final String CRMCustomerTransferToOther = URL_src+"api/MCRMCustomer/TransferCustomerToOther";
        //CRM Customer Contact
        //创建客户联系人
        public static final String CRMContactCreate = URL_src+"api/MCRMCustomerContacter/CreateCustomerContact";
        //根据CRM客户编码获取对应的联系人
        public static final String CRMContactByCustomer = URL_src+"api/MCRMCustomerContacter/GetContactsByCustomerId";
        //查找客户联系人
        public static final String CRMContactSearch = URL_src+"api/MCRMCustomerContacter/SearchCRMCustomerContactByCondition";
        //客户联系人详细信息
        public static final String CRMContactDetail= URL_src+"api/MCRMCustomerContacter/GetCustomerContacterDetailById";
        //更新客户联系人
        public static final String CRMContactUpdate= URL_src+"api/MCRMCustomerContacter/UpdateCustomerContact";
        //删除客户联系人
        public static final String CRMContactDelete= URL_src+"api/MCRMCustomerContacter/DeleteCRMCustomerContact";
        //线索详细
        public static final String SalesleadsDetail= URL_src+"api/MSalesLeads/GetSalesLeadsDetailById";
        //搜索线索列表
        public static final String SalesleadsSearch= URL_src+"api/MSalesLeads/SearchSalesLeadsByCondition";
        //创建线索
        public static final String SalesleadsCreate= URL_src+"api/MSalesLeads/CreateSalesLeads";
        //更新线索
        public static final String SalesleadsUpdate= URL_src+"api/MSalesLeads/UpdateSalesLeads";
        //删除线索
        public static final String SalesleadsDelete= URL_src+"api/MSalesLeads/DeleteSalesLeads";
        //转化成客户
        public static final String SalesleadsToCustomer= URL_src+"api/MSalesLeads/TransferSalesLeadsToCustomer";

        //更新线索状态
        public static final String SalesleadsSetStatus= URL_src+"api/MSalesLeads/SetTraceStatus";

	}
	
	/**
	 * 最大邀请数量
	 */
	public final static int MaxInviteLimit=5;
	
	/**
	 * A final constant, so its value is copied into each class that uses it at compile time; after
	 * a change, those classes must be rebuilt to see it.
	 */
	public final static int PageSize = 20;
	
	//用于发送邀请码的短信访问码
	public final static String SMSAccessCode = "YOUR_SMS_ACCESS_CODE";
	
	/********************** 获取图片 ************************/
	public static Bitmap cropperBitmap;
	/**
	 * Static Bitmap fields keep their bitmap reachable for the life of the process until they are
	 * reassigned or set to null, and every screen that touches them shares the same object.
	 */
	public static Bitmap returnCropperBitmap;

	/**
	 * Both flags start false and, being plain statics, carry a choice from one screen to the next
	 * only within the same process.
	 */
	public static boolean isCropperBitmap  = false;//是不是用裁剪后的图片。
	public static boolean isChangeBitmap = false;

	/** 媒体类型 */
	public static int MEDIA_TYPE_IMAGE = 1;
	/**
	 * These two type codes are non-final, so they cannot serve as switch case labels; comparisons
	 * must use if.
	 */
	public static int MEDIA_TYPE_AUDIO = 2;
	
	/**
	 * Includes the leading dot, so it is appended straight to a base name: rec plus this gives
	 * rec.mp3.
	 */
	public static String AUDIO_EXTENSION = ".mp3";

}
