package cn.fenvotor.zhantu.models;

/**
 * Show, Company and Product are RefViewModel pairs of Id and Name only, so they can be null when
 * absent.
 */
public class CustomerViewModel
{
    /** 客户ID */
    public int Id;

    /** 所属展会信息*/
    public RefViewModel Show;

    /** 所属向导信息*/
    public UserViewModel User;

    /** 所属企业展会信息*/
    public RefViewModel Company;

    /** 所属产品信息*/
    public RefViewModel Product;

    /** 来源信息 */
    public int Source;

    /** 角色信息 */
    public int Role;

    /** 姓名*/
    public String Name;

    /** 电子邮箱*/
    public String Email;

    /** 移动电话*/
    public String PhoneNumber;

    /** 企业*/
    public String CustomerCompanyName;

    /** 职务*/
    public String CustomerTitle;


    // 冗余
    public String CreatorName;


    // 备注
    public String Description;

    /** 客户状态*/
    public int Status;
}
