/*
 * Pairs an Id with a Name to refer to another record.
 */
package cn.fenvotor.zhantu.models;

public class RefViewModel
{
    public int Id;
    public String Name;
}
