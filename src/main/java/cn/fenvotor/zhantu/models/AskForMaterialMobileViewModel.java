/*
 * Carries one material request: status, creation time, show and product names, a note, and the
 * requesting customer.
 */
package cn.fenvotor.zhantu.models;

public class AskForMaterialMobileViewModel {
    public int Status;
    public String CreateTime;
    public String ShowName ;
    public String ProductName ;
    public String Note ;
    public CustomerViewModel Customer;

}
