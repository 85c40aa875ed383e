/*
 * One configurable option value, inheriting Id and Name from BaseData. SettingKey picks its group
 * and SortOrder gives its position.
 */
package cn.fenvotor.zhantu.models;

public class SettingItemModel extends BaseData
{

    /**
     * 分组 区域:1，产品行业：2，客户来源：3，客户状态：4，客户角色：5，企业类型：6，联系人职位：7,客户分类：8，跟进方式：9
     */
    public int SettingKey;

    /** 取值说明*/
    public String ValueDescription;

    /** 排序序号*/
    public int SortOrder;

    /** 分组编码 **/
    public String GroupKeyCode;

    /** 分组名称*/
    public String GroupName;
}
