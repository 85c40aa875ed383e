package cn.fenvotor.zhantu.models;

/**
 * 根据Zhantu.Matters.Api提供用户信息。
 */
public class UserViewModel {
    // 用户登录账号
    public String Id;

    // 用户昵称/名称
    public String TrueName;

    // 用户登录邮件地址
    public String Email;

    // 用户登录手机号码
    public String PhoneNumber;

    // 用户最后一次登录时间
    public String LastLoginTime;

    // 头像Url
    public String AvatarUrl;

    // 用户名片上的标题
    public String Title;

    // 用户名片的企业名称
    public String CompanyName;

    //说明：创建账号的时间
    public String CreateTime;

    // 名称
    public String Name;
}
