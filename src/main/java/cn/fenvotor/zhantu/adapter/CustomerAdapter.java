/*
 * Backs a ListView of customer records in which each row shows the show name, the customer name,
 * the product name, a status label chosen by the record's Source code, a time field and the user's
 * avatar. Rows are recycled through the ShowInfo holder kept in the row view's tag. Avatars come
 * from AsyncImageLoader, either at once from its return value or later through a callback. The
 * callback finds its row again by a tag made of the position plus the URL.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.utils.AsyncImageLoader;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.CustomerViewModel;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {

	/**
	 * Holds the show_ly of the most recently inflated row only.
	 */
	public RelativeLayout ly;
	private Context context;
	private LayoutInflater layoutInflater;
	private List<CustomerViewModel> data;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public CustomerAdapter(Context context, List<CustomerViewModel> data, ListView listView){
		this.context = context;
		this.data = data;
		this.listView = listView;
		this.layoutInflater = LayoutInflater.from(context);
		this.asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowInfo info = null;
		if(convertView == null){
			info = new ShowInfo();
			convertView = layoutInflater.inflate(R.layout.list_customer, null);
			info.image = (ImageView)convertView.findViewById(R.id.show_iv);
			info.title = (TextView)convertView.findViewById(R.id.title_tv);
			info.name = (TextView)convertView.findViewById(R.id.username_tv);
			info.des = (TextView)convertView.findViewById(R.id.productname_tv);
			info.status = (TextView)convertView.findViewById(R.id.status_tv);
			info.time = (TextView)convertView.findViewById(R.id.time_tv);
			info.show_ly = (RelativeLayout)convertView.findViewById(R.id.show_ly);
			this.ly = info.show_ly;
			convertView.setTag(info);
		}else{
			info = (ShowInfo)convertView.getTag();
		}
		info.title.setText(data.get(position).Show.Name);
		info.name.setText(data.get(position).Name);
		info.des.setText(data.get(position).Product.Name);

		// Source codes 0 to 5 each map to a fixed label. Any other code leaves the status text as
		// it was, which on a recycled row is the previous record's label.
		switch(data.get(position).Source){
			case 0:
				info.status.setText("录入");
				break;
			case 1:
				info.status.setText("签到");
				break;
			case 2:
				info.status.setText("联系我");
				break;
			case 3:
				info.status.setText("评论");
				break;
			case 4:
				info.status.setText("反馈");
				break;
			case 5:
				info.status.setText("索要资料");
				break;
			default:
				break;
		}
		// Both branches set empty text, whatever CreateTime holds.
		if(this.data.get(position).User != null && this.data.get(position).User.CreateTime != null) {
			info.time.setText("");
		}else{
			info.time.setText("");
		}

		// A recycled row drops the previous avatar and its tag; without a user or avatar URL it
		// stays empty.
		info.image.setImageDrawable(null);
		info.image.setTag(null);
		if(this.data.get(position).User != null && this.data.get(position).User.AvatarUrl != null){
			// The avatar URL is ImageURL plus the relative AvatarUrl.
			final String imageUrl = AppConst.RequestURLs.ImageURL + this.data.get(position).User.AvatarUrl;
			final ImageView imageView = info.image;
			// Tag includes the position so rows sharing an avatar are told apart
			final String flag = String.valueOf(position) + imageUrl;
			// Example: position 3 with URL u gives the tag "3" + u.
			imageView.setTag(flag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// If the row has been recycled to another position, its tag no longer
							// matches, and the drawable is dropped instead of landing on the wrong
							// record.
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(flag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A drawable returned at once is used directly; otherwise the row waits for the
			// callback.
			if (cachedImage != null)
				imageView.setImageDrawable(cachedImage);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ShowInfo {
		public ImageView image;
		public TextView title;
		public TextView name;
		public TextView des;
		public TextView status;
		public TextView time;
		public RelativeLayout show_ly;
	}
}
