/*
 * Describes one stored file by ID, size, name and upload time, with Code and Error fields.
 */
package cn.fenvotor.zhantu.models;

import java.util.Date;

public class FileInfo {
    public String FileID;

    public long FileSize;

    /// <summary>
    /// 文件名
    /// </summary>
    public String FileName;

    public Date UploadTime;

    public int Code;

    public String Error;
}
