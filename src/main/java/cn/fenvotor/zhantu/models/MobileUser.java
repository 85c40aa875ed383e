/*
 * Holds a user's account, profile and current-company data as returned by the server, and lets the
 * user be sorted by letter. The sort name is TrueName. The sort letter is not derived here: it is
 * stored in mLetter by whoever calls setSortLetter, so getSortLetter returns null until then.
 */
package cn.fenvotor.zhantu.models;

import cn.fenvotor.widget.sortlistview.ILetterSortable;

/**
 * 这个是主要用于采集，从服务端获得的用户信息，
 * 包含了基本用户信息和目前用户所属企业
 * 不包含“展会”相关信息。
 */
public class MobileUser implements ILetterSortable {
    ///
    /// 基础信息，无论用户登录到哪个企业，都不会变的信息
    ///
    // 用户登录账号
    public String Id;

    // 是否已经激活手机号码
    public boolean IsPhoneConfirmed;

    // 用户昵称/名称
    public String TrueName;

    // 用户登录手机号码，不空白也不为-1的情况下，就是已经激活
    public String Phone;

    // 用户登录邮件地址
    public String Email;

    // 用户备注信息
    public String Memo;

    // 头像
    public String AvatarId;

    // 头像Url,通过LocalServer返回的地址
    public String AvatarUrl;

    //用户在上一次登录的企业（COMPANY的ID）
    public int CurrentCompnayId;

    //用户在上一次登录的企业（游展UID）
    public int CurrentComanyUid;

    // 用户名片上的标题
    public String Title;

    // 用户名片的企业名称
    public String CompanyName;

    /// 状态信息，和其所属公司有很大的关系。
    /// 本条记录所对应的用户激活状态（停用状态不能登录）
    /// 或者在创建时，需要登录公司的激活状态（某些公司停用情况下，即使用户激活，也不能登录）

    public boolean IsUserActive;

    @Override
    public String getSortLetter() {
        return mLetter;
    }

    @Override
    public void setSortLetter(String sortLetters) {
        mLetter = sortLetters;
    }

    @Override
    public String getSortName() {
        return TrueName;
    }

    /**
     * Backs the sort letter and is set only through setSortLetter.
     */
    private String mLetter;
}
