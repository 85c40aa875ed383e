package cn.fenvotor.zhantu.models;

/**
 * 统计信息
 * 根据展会id，游展uid和时间段进行统计
 * 统计客户，销售机会和跟进数
 */
public class StatisticsMobileViewModel {

    // 新客户数
    public int IncrementalCustomerCount;

    // 新销售机会数
    public int IncrementalSalesLeadsCount;

    // 新跟进数
    public int IncrementalFollowCount;
}
