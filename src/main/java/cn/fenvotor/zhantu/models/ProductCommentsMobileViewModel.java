/*
 * Holds one product comment: its id, Ponit, time, product and show names, content and author.
 */
package cn.fenvotor.zhantu.models;

public class ProductCommentsMobileViewModel {
    public int id;
    public int Ponit;
    public String CreateTime;
    public String ProductName ;
    public String ShowName ;
    public String Content;
    public MobileUser User;
}
