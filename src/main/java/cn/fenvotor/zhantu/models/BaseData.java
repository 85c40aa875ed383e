/*
 * Abstract base for entities, giving each an Id, a Name, and who created and last changed it and
 * when.
 */
package cn.fenvotor.zhantu.models;

import java.util.Date;

/**
 * 这是一个实体类的基础
 * 它含有所有实体类基础特征和字段
 *
 */
public abstract class BaseData
{
    public int Id;

    public Date CreateTime;

    public String CreatorId;
    public UserViewModel Creator;



    public String Name;

    public Date LastModifyTime;


    public String LastModifierId;
    public UserViewModel LastModifier;
}
