/*
 * Pairs a Name with a FullName, both given to the constructor.
 */
package cn.fenvotor.network;

public class UploadFileModel{
	public String Name;
	public String FullName;
	
	public UploadFileModel(String name, String fullName){
		Name = name;
		FullName = fullName;
	}
}
