/*
 * Json shape of an understanding result, with a nested text answer and a nested web page url.
 */
package cn.fenvotor.zhantu.models.understand;

/**
 * 语义理解返回结果（字段名与返回Json一致）
 */
public class UnderstandResponse {
	public Answer answer;
	public WebPage webPage;

	public static class Answer {
		public String text;
	}

	public static class WebPage {
		public String url;
	}
}
