/*
 * A form row that shows an optional icon, a name and a value in one of two modes. Select mode
 * shows read-only value text with an optional indicator image and takes clicks on the whole row;
 * input mode shows an editable field instead. Settings come from XML attributes in readAttrs or
 * from initSelect/initInput and are held in fields, and initData pushes them onto the child views
 * found in initView. Because initData runs from the constructor and again from each init method,
 * the fields act as the row's state and every init call rebuilds the row from them. getEditValue
 * and setEditValue pick the visible widget by the current mode.
 */
package cn.fenvotor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

public class EditItemLayout extends RelativeLayout {

	/**
	 * Mode values; EDIT_TYPE_SELECT is also what the row uses when the XML gives no type.
	 */
	public static final int EDIT_TYPE_SELECT = 0;
	public static final int EDIT_TYPE_INPUT = 1;

	private int mIconResId;

	private TextView mName;
	private TextView mValueText;
	private EditText mValueInput;

	private ImageView mSelectImage;
	private ImageView mIcon;
	private View mBottomLine;
	private Drawable mIconDrawable;

	private RelativeLayout mLayout;

	private int mEditType = EDIT_TYPE_SELECT;
	private boolean mIsSelectShow = true;
	/**
	 * Name text size in pixels; -1 means not set, and initData applies only values above zero.
	 */
	private float mNameTextSize = -1;
	private int mEiditInputType = InputType.TYPE_CLASS_TEXT;

	private CharSequence mNameStr = "";
	private CharSequence mShowStr = ""; // 选择框显示 ， hint ；
	private CharSequence mEditStr = ""; // edit 显示值；

	private OnClickListener mClick;

	/**
	 * No attributes are read here, so the row starts in select mode with an empty name and value
	 * until an init method is called.
	 */
	public EditItemLayout(Context context) {
		super(context);
		initView(context);
	}

	public EditItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before initView, because initView ends in initData, which
		// renders the fields they fill.
		readAttrs(context, attrs);
		initView(context);
	}

	public EditItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this as root attaches the layout and returns this view, so mLayout is the
		// row itself and a listener set on it covers the whole row.
		mLayout = (RelativeLayout) inflate(context,
				R.layout.widget_edit_item_layout, this);

		if (mLayout != null) {

			mIcon = (ImageView) mLayout.findViewById(R.id.widget_edit_item_icon);
			mName = (TextView) mLayout.findViewById(R.id.widget_edit_item_name);
			mValueText = (TextView) mLayout
					.findViewById(R.id.widget_edit_item_value_select);
			mValueInput = (EditText) mLayout
					.findViewById(R.id.widget_edit_item_value_input);
			mSelectImage = (ImageView) mLayout
					.findViewById(R.id.widget_edit_item_select);
			mBottomLine = mLayout.findViewById(R.id.widget_edit_item_line_bottom);

			initData();
		}
	}

	/**
	 * The case labels are indexes into the EditItemLayout styleable array, not the attribute ids.
	 */
	private void readAttrs(Context context, AttributeSet attrs) {
		TypedArray types = context.obtainStyledAttributes(attrs,
				R.styleable.EditItemLayout);

		// Only attributes present in the XML are visited, so any attribute left out keeps its
		// field default.
		int count = types.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = types.getIndex(i);
			switch (attr) {
			case R.styleable.EditItemLayout_editItemShowSelect: // show select image
				mIsSelectShow = types.getBoolean(attr, true);
				break;
			case R.styleable.EditItemLayout_editItemType: // edit type
				mEditType = types.getInteger(attr, EDIT_TYPE_SELECT);
				break;
			case R.styleable.EditItemLayout_editItemName: // name
				mNameStr = types.getString(attr);
				break;
			case R.styleable.EditItemLayout_editItemValue: // value / hint
				mShowStr = types.getString(attr);
				break;
			case R.styleable.EditItemLayout_editItemIcon: // icon
				mIconDrawable = types.getDrawable(attr);
				break;
			case R.styleable.EditItemLayout_editItemNameTextSize: // name text size
				// getDimension already converts to pixels, e.g. 16dp on a 2.0-density screen gives
				// 32, which is why initData applies it as COMPLEX_UNIT_PX rather than scaling it
				// again.
				mNameTextSize = types.getDimension(attr, -1);
				break;
			default:
				break;
			}
		}

		types.recycle();
	}

	private void initData() {
		switch (mEditType) {
		case EDIT_TYPE_SELECT: {
			mValueText.setVisibility(View.VISIBLE);
			mValueInput.setVisibility(View.GONE);

			if (mIsSelectShow)
				mSelectImage.setVisibility(View.VISIBLE);
			else
				mSelectImage.setVisibility(View.GONE);

			mName.setText(mNameStr);
			if (mNameTextSize > 0)
				mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameTextSize);
			mValueText.setText(mShowStr);

			// A null listener leaves any listener set earlier on the row in place.
			if (mClick != null) {
				mLayout.setOnClickListener(mClick);
			}

			setBackgroundResource(R.drawable.button_white_bg);
		}
			break;
		case EDIT_TYPE_INPUT: {
			mValueInput.setVisibility(View.VISIBLE);
			mValueInput.setInputType(mEiditInputType);

			mValueText.setVisibility(View.GONE);
			mSelectImage.setVisibility(View.GONE);

			mName.setText(mNameStr);
			if (mNameTextSize > 0)
				mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameTextSize);
			mValueInput.setHint(mShowStr);
			mValueInput.setText(mEditStr);
		}
			break;
		// Other type values, such as 2 from XML, get the select layout but neither the click
		// listener nor the white background.
		default: {
			mValueText.setVisibility(View.VISIBLE);
			mValueInput.setVisibility(View.GONE);

			if (mIsSelectShow)
				mSelectImage.setVisibility(View.VISIBLE);
			else
				mSelectImage.setVisibility(View.GONE);

			mName.setText(mNameStr);
			if (mNameTextSize > 0)
				mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameTextSize);
			mValueText.setText(mShowStr);
		}
			break;
		}

		// A drawable from XML takes priority over the resource id passed to initSelect/initInput,
		// and this branch leaves the icon's visibility as it is.
		if (mIconDrawable != null) {
			mIcon.setImageDrawable(mIconDrawable);
		} else if (mIconResId > 0) {
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageResource(mIconResId);
		} else {
			mIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Overwrites name, value and listener and re-renders; mEditStr and the input type are kept for
	 * a later initInput.
	 */
	public void initSelect(int iconResId, CharSequence name,
			CharSequence showText, OnClickListener click) {
		mEditType = EDIT_TYPE_SELECT;
		mNameStr = name;
		mShowStr = showText;
		mClick = click;
		mIconResId = iconResId;

		initData();
	}

	/**
	 * showText becomes the input hint and editText the starting content; a listener already on the
	 * row stays attached.
	 */
	public void initInput(int iconResId, CharSequence name,
			CharSequence showText, int ediitInputType, CharSequence editText) {
		mEditType = EDIT_TYPE_INPUT;
		mNameStr = name;
		mShowStr = showText;
		mEditStr = editText;
		mEiditInputType = ediitInputType;
		mIconResId = iconResId;

		initData();
	}

	public void setOnSelectClickListener(OnClickListener click) {
		mClick = click;
		// In input mode the listener is only stored, and initSelect replaces it with its own
		// argument.
		if (mEditType == EDIT_TYPE_SELECT && mClick != null) {
			mLayout.setOnClickListener(mClick);
		}
	}

	public void showSelectImage(boolean show) {
		// Ignored in input mode; the stored flag keeps the choice across later initData runs.
		if (mEditType == EDIT_TYPE_SELECT) {
			mIsSelectShow = show;
			mSelectImage.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void showNameIcon(boolean show) {
		mIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showLine(boolean show) {
		// INVISIBLE rather than GONE keeps the line's space, so the row height does not change.
		mBottomLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public int getEditType() {
		return mEditType;
	}

	public CharSequence getName() {
		return mNameStr;
	}

	/**
	 * Reads the widgets rather than the fields, so text typed by the user or set through
	 * setEditValue is returned; the result is never null.
	 */
	public String getEditValue() {
		String str = "";
		switch (mEditType) {
		case EDIT_TYPE_SELECT:
			str = mValueText.getText().toString();
			break;
		case EDIT_TYPE_INPUT:
			str = mValueInput.getText().toString();
			break;
		default:
			str = mValueText.getText().toString();
			break;
		}

		return str;
	}

	/**
	 * Only the visible widget changes; mShowStr and mEditStr keep their old values, so a later
	 * initSelect or initInput shows its own arguments instead.
	 */
	public void setEditValue(CharSequence text) {
		switch (mEditType) {
		case EDIT_TYPE_SELECT:
			mValueText.setText(text);
			break;
		case EDIT_TYPE_INPUT:
			mValueInput.setText(text);
			break;
		default:
			mValueText.setText(text);
			break;
		}
	}
}
