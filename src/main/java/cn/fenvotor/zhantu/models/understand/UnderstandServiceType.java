/*
 * Constant names are spelled exactly like the service strings, in lower camel case.
 */
package cn.fenvotor.zhantu.models.understand;

/**
 * 语义理解结果的服务类型（对应返回Json的"service"）
 */
public enum UnderstandServiceType {
	baike, calc, greeting, mood, openQA, datetime, faq, weather, stock, website, websearch
}
