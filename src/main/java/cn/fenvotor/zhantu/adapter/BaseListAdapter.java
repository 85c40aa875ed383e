package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's own list: a row is inflated from the layout once, its views are
 * kept in the ViewHolder made by initViewHolder, and doViewHolder binds each item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDataList;

	private int mLayoutResId;
	private LayoutInflater mInflater;

	public BaseListAdapter(Context context, int layoutResId, List<T> dataList) {
		mContext = context;
		mLayoutResId = layoutResId;
		mDataList = dataList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView assume a non-null list once the count
		// is positive.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent but not attached, so the row gets the list's layout params.
			convertView = mInflater.inflate(mLayoutResId, parent, false);
			holder = initViewHolder(convertView);
			// The holder lives in the tag; a recycled row reuses it, so doViewHolder must set or
			// reset every view it uses.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		doViewHolder(holder, position, mDataList.get(position));
		return convertView;
	}

	protected abstract ViewHolder initViewHolder(View view);

	protected abstract void doViewHolder(ViewHolder holder, int position, T data);

	public class ViewHolder {
	}
}
