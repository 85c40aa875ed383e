/*
 * Department entity on BaseData, tied to a company by ECompanyId, with a nullable ParentId.
 */
package cn.fenvotor.zhantu.models;

public class Department extends BaseData {

    public int ECompanyId;
    public Integer ParentId;
}
