/*
 * A generic wrapper, so one class parses semantic.slots for any service, with T chosen per
 * service.
 */
package cn.fenvotor.zhantu.models.understand;

/**
 * 带语义槽的理解结果，T 为具体服务的槽类型
 */
public class UnderstandSlotResponse<T> {
	public Semantic<T> semantic;

	public static class Semantic<T> {
		public T slots;
	}
}
