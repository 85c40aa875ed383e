/*
 * Basic company record with ids, name, poster URL and whether the current user's account is
 * active.
 */
package cn.fenvotor.zhantu.models;

/**
 * 企业的基本信息
 */

public class CompanyViewModel
{
    public int CompanyId;

    public int ComanyUid;

    public String Name;

    public String PosterUrl;

    /** 当前用户账号是否激活*/
    public boolean IsUserActive;


}
