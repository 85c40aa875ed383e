/*
 * Slot for opening a website: its name and url, read from Json fields of the same names.
 */
package cn.fenvotor.zhantu.models.understand;

/**
 * 打开网站的语义槽
 */
public class WebsiteSlot {
	public String name;
	public String url;
}
