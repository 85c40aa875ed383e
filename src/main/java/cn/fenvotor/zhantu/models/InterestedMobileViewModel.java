package cn.fenvotor.zhantu.models;

/**
 * 收藏店铺对象
 */
public class InterestedMobileViewModel {
    //状态 收藏->0,取消收藏->-1
    public int Status;
    //创建时间
    public String CreateTime;
    //展会名称：收藏时提交的店铺名称
    public String ShowName ;
    ///收藏的的客户
    public CustomerViewModel Customer;

}
