/*
 * Slot for a web search: the keywords read from the Json keywords field.
 */
package cn.fenvotor.zhantu.models.understand;

/**
 * 网络搜索的语义槽
 */
public class WebsearchSlot {
	public String keywords;
}
