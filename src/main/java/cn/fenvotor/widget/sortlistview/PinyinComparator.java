/*
 * Orders items by their stored group letter, with "@" first, "#" last and other letters in string
 * order. Items with equal letters compare as 0, so a stable sort keeps their input order.
 */
package cn.fenvotor.widget.sortlistview;

import java.util.Comparator;

/**
 * 汉字转拼音排序的比较类
 */
public class PinyinComparator implements Comparator<ILetterSortable> {


	public int compare(ILetterSortable o1, ILetterSortable o2) {
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return 0;
		} else if (o1.getSortLetter().equals("@")
				|| o2.getSortLetter().equals("#")) {
			return -1;
		} else if (o1.getSortLetter().equals("#")
				|| o2.getSortLetter().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}

}
