/*
 * Shows a region picker dialog. The constructor loads a province, city and area tree from a JSON
 * asset, and initViews wires a two-entry country spinner, three linked NumberPickers and the
 * dialog buttons. The spinner and picker listeners keep four index fields up to date, and the
 * positive button reads only those fields to build the names it passes to OnCitySelectListener.
 * Each display method rebuilds one picker's range and labels for the current parent indices, so a
 * change at one level redraws every level below it. Choosing the spinner's second entry hides the
 * pickers, and only the country name is reported.
 */
package cn.fenvotor.zhantu.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import cn.fenvotor.utils.AssetResourceHelper;
import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.models.ui.ProvinceSelectModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CitySelectDialogFragment extends BaseDialogFragment {

	NumberPicker mProvincePicker;
	NumberPicker mCityPicker;
	NumberPicker mAreaPicker;

	Spinner mSpinner;
	LinearLayout mPickerLayout;

	OnCitySelectListener mListener;
	public void setOnCitySelectListener(OnCitySelectListener listener) {
		this.mListener = listener;
	}

	/**
	 * The current row at each level. Each starts at 0, which is the row the pickers show once
	 * their range is set. Each lower index is set back to 0 whenever a level above it changes.
	 */
	int mCountryIndex = 0;
	int mProvinceIndex = 0;
	int mCityIndex = 0;
	int mAreaIndex = 0;

	/**
	 * Position 0 enables the province pickers. Position 1 reports this second name with an empty
	 * province, city and area.
	 */
	String[] countryArr = new String[]{ "中国", "其他国家" };

	/**
	 * The parsed province tree. If it is null, initPickers attaches no listeners and fills no
	 * picker.
	 */
	List<ProvinceSelectModel> mProvinceList;

	public CitySelectDialogFragment(Activity activity) {
		super(activity, R.layout.dialog_city_select);
		String json = AssetResourceHelper.getJsonFromAssets(mActivity, "json/city.json");
		// A TypeToken is needed because the generic element type is erased at runtime, and Gson
		// uses it to build ProvinceSelectModel objects.
		Type type = new TypeToken<List<ProvinceSelectModel>>(){}.getType();
		mProvinceList = (List<ProvinceSelectModel>) JsonSerializeHelper.JsonDeserialize(json, type);
	}

	@Override
	protected void initViews(View layout) {
		mSpinner = (Spinner) layout.findViewById(R.id.country_spinner);
		mPickerLayout = (LinearLayout) layout.findViewById(R.id.picker_layout);
		mProvincePicker = (NumberPicker) layout.findViewById(R.id.picker_province);
		mCityPicker = (NumberPicker) layout.findViewById(R.id.picker_city);
		mAreaPicker = (NumberPicker) layout.findViewById(R.id.picker_area);

		// With wrapping off, scrolling stops at the first and last rows instead of cycling.
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// raising the keyboard.
		mProvincePicker.setWrapSelectorWheel(false);
		mProvincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mCityPicker.setWrapSelectorWheel(false);
		mCityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mAreaPicker.setWrapSelectorWheel(false);
		mAreaPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		initSpinner();
		initPickers();

		mBuilder.setTitle("选择地区")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed first. The names are then rebuilt from the stored
				// indices, not read from the picker widgets.
				dismiss();
				if (mListener != null) {
					String country, province, city, area;
					// Levels without data stay empty strings. Example: if the chosen city has an
					// empty areaList, the listener gets (country, that province's name, "", ""). A
					// province with no cities gives only the country.
					province = city = area = "";
					if (mCountryIndex == 0) {
						country = countryArr[0];
						ProvinceSelectModel p = mProvinceList.get(mProvinceIndex);
						if (p != null && p.cityList != null && p.cityList.size() > 0) {
							province = p.name;
							ProvinceSelectModel.CitySelectModel c = p.cityList.get(mCityIndex);
							if (c != null && c.areaList != null && c.areaList.size() > 0) {
								city = c.name;
								area = c.areaList.get(mAreaIndex);
							}
						}
					} else {
						// Province, city and area keep the empty strings set above.
						country = countryArr[1];
					}
					mListener.onCitySelect(country, province, city, area);
				}
			}
		});
	}

	/**
	 * Gets the confirmed selection. Levels that were not chosen arrive as empty strings, not null.
	 */
	public interface OnCitySelectListener {
		public void onCitySelect(String country, String province, String city, String area);
	}

	private void initSpinner() {
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, countryArr);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(countryAdapter);
		// Position 0 is selected before the listener is attached, which matches the mCountryIndex
		// default of 0.
		mSpinner.setSelection(0, true);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCountryIndex = position;
				if (position == 0) {
					mPickerLayout.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					// INVISIBLE, not GONE, keeps the pickers' space, so the dialog does not change
					// size when the country changes.
					mPickerLayout.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {}
		});
	}

	private void initPickers() {
		if (mProvinceList != null) {
			mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Changing province resets city and area to 0 before redrawing, so the old
					// indices never point past the new, shorter lists; the pickers show row 0 too.
					mProvinceIndex = newVal;
					mCityIndex = 0;
					mAreaIndex = 0;
					displayCities(mProvinceIndex);
					displayAreas(mProvinceIndex, mCityIndex);
					mCityPicker.setValue(mCityIndex);
					mAreaPicker.setValue(mAreaIndex);
				}
			});
			mCityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Only the area level depends on the city, so only the area picker is redrawn
					// here, back at row 0.
					mCityIndex = newVal;
					mAreaIndex = 0;
					displayAreas(mProvinceIndex, mCityIndex);
					mAreaPicker.setValue(mAreaIndex);
				}
			});
			mAreaPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					mAreaIndex = newVal;
				}
			});
			// The first fill uses province 0 and city 0, taken from the index fields' defaults.
			displayProvinces();
			displayCities(mProvinceIndex);
			displayAreas(mProvinceIndex, mCityIndex);
		}
	}

	/**
	 * Copies the province names into the picker's labels. With an empty list, the picker still
	 * gets one blank row, so its range stays 0..0.
	 */
	private void displayProvinces() {
		if (mProvinceList != null && mProvinceList.size() > 0) {
			int length = mProvinceList.size();
			String[] provinceArray = new String[length];
			for (int i=0; i<length; ++i) {
				ProvinceSelectModel p = mProvinceList.get(i);
				provinceArray[i] = p.name;
			}
			//max = min = 0时，需要先置displayedValue为null；
			mProvincePicker.setDisplayedValues(null);
			// With the labels cleared, min and max can change freely. The new label array is set
			// only once the range matches its length, which is what NumberPicker checks against.
			mProvincePicker.setMinValue(0);
			mProvincePicker.setMaxValue(length-1);
			mProvincePicker.setDisplayedValues(provinceArray);
		} else {
			//max = min = 0时，需要先置displayedValue为null；
			mProvincePicker.setDisplayedValues(null);
			mProvincePicker.setMinValue(0);
			mProvincePicker.setMaxValue(0);
			mProvincePicker.setDisplayedValues(new String[]{""});
		}
	}

	/**
	 * Rebuilds the city picker for the given province. hasDisplay records whether real names were
	 * set; if not, the picker falls back to a single blank row.
	 */
	private void displayCities(int provinceIndex) {
		boolean hasDisplay = false;
		if (mProvinceList != null) {
			ProvinceSelectModel p = mProvinceList.get(provinceIndex);
			if (p != null && p.cityList != null && p.cityList.size() > 0) {
				int length = p.cityList.size();
				String[] cityArray = new String[length];
				for (int i=0; i<length; ++i) {
					cityArray[i] = p.cityList.get(i).name;
				}
				//max = min = 0时，需要先置displayedValue为null；
				mCityPicker.setDisplayedValues(null);
				mCityPicker.setMinValue(0);
				mCityPicker.setMaxValue(length-1);
				mCityPicker.setDisplayedValues(cityArray);
				hasDisplay = true;
			}
		}
		if (hasDisplay == false) {
			//max = min = 0时，需要先置displayedValue为null；
			mCityPicker.setDisplayedValues(null);
			mCityPicker.setMinValue(0);
			mCityPicker.setMaxValue(0);
			mCityPicker.setDisplayedValues(new String[]{""});
		}
	}

	/**
	 * Looks up cityIndex inside the given province. The value listeners reset cityIndex to 0
	 * before a province change reaches here, so the lookup stays within the new list.
	 */
	private void displayAreas(int provinceIndex, int cityIndex) {
		boolean hasDisplay = false;
		if (mProvinceList != null) {
			ProvinceSelectModel p = mProvinceList.get(provinceIndex);
			if (p != null && p.cityList != null && p.cityList.size() > 0) {
				ProvinceSelectModel.CitySelectModel c = p.cityList.get(cityIndex);
				if (c != null && c.areaList != null && c.areaList.size() > 0) {
					int length = c.areaList.size();
					String[] areaArray = new String[length];
					for (int i=0; i<length; ++i) {
						areaArray[i] = c.areaList.get(i);
					}
					//max = min = 0时，需要先置displayedValue为null；
					mAreaPicker.setDisplayedValues(null);
					mAreaPicker.setMinValue(0);
					mAreaPicker.setMaxValue(length-1);
					mAreaPicker.setDisplayedValues(areaArray);
					hasDisplay = true;
				}
			}
		}
		if (hasDisplay == false) {
			//max = min = 0时，需要先置displayedValue为null；
			mAreaPicker.setDisplayedValues(null);
			mAreaPicker.setMinValue(0);
			mAreaPicker.setMaxValue(0);
			mAreaPicker.setDisplayedValues(new String[]{""});
		}
	}
}
