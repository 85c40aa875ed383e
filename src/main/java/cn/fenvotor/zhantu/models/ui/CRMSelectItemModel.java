package cn.fenvotor.zhantu.models.ui;

/**
 * One row of a select list or pop menu: the shown Name, the Value handed back on selection, and
 * whether the row is the current choice.
 */
public class CRMSelectItemModel {

	public String Name;

	public String Value;

	public boolean IsSelected;

	/**
	 * Arguments follow the field order: shown name, value, then current choice.
	 */
	public CRMSelectItemModel(String name, String value, boolean isSelected) {
		Name = name;
		Value = value;
		IsSelected = isSelected;
	}
}
