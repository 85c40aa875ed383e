/*
 * Per-file upload result: an int Code plus error, file id, name, size and upload-time strings.
 */
package cn.fenvotor.network;

public class UploadFileRespItem{
	public String Error;
	public int Code;
	public String FileID;
	public String FileName;
	public String FileSize;
	public String UploadTime;
}
