/*
 * Items grouped by letter: a name to convert, plus a stored group letter.
 */
package cn.fenvotor.widget.sortlistview;

public interface ILetterSortable {
    String getSortName();
    void setSortLetter(String sortLetter);
	String getSortLetter();
}
