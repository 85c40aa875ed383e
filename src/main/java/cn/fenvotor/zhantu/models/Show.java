/*
 * Show data from the server: id, name, description, poster and QR image URLs, and view and follow
 * counts.
 */
package cn.fenvotor.zhantu.models;

/**
 * 展会信息，服务器返回的关于展会信息
 * 包括二维码Url,浏览量，关注量，说明和别名等
 */
public class Show
{
    public int Id;
    public String PosterUrl;
    public String Name;
    public String Description;
    public int ViewCount;
    public int TotalFollowCount;
    public String QRImageUrl;

}
