/*
 * Backs a ListView of material requests in which each row shows the product name, the customer
 * name, the show name, a send-status label, the creation time and the customer's avatar. Rows are
 * recycled through the ShowInfo holder kept in the row view's tag. Avatars come from
 * AsyncImageLoader, either at once from its return value or later through a callback. The callback
 * finds the row by a tag made of the position plus the URL, so a drawable arriving after the row
 * has been recycled is discarded.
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
import cn.fenvotor.zhantu.models.AskForMaterialMobileViewModel;

import java.util.List;

public class DatumAdapter extends BaseAdapter {

	/**
	 * Holds the show_ly of the most recently inflated row only.
	 */
	public RelativeLayout ly;
	private Context context;
	private LayoutInflater layoutInflater;
	private List<AskForMaterialMobileViewModel> data;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public DatumAdapter(Context context, List<AskForMaterialMobileViewModel> data, ListView listView){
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
			convertView = layoutInflater.inflate(R.layout.list_datum, null);
			info.image = (ImageView)convertView.findViewById(R.id.show_iv);
			info.title = (TextView)convertView.findViewById(R.id.title_tv);
			info.name = (TextView)convertView.findViewById(R.id.name_tv);
			info.des = (TextView)convertView.findViewById(R.id.show_tv);
			info.status = (TextView)convertView.findViewById(R.id.status_tv);
			info.time = (TextView)convertView.findViewById(R.id.time_tv);
			info.show_ly = (RelativeLayout)convertView.findViewById(R.id.show_ly);
			this.ly = info.show_ly;
			convertView.setTag(info);
		}else{
			info = (ShowInfo)convertView.getTag();
		}
		info.title.setText(data.get(position).ProductName);
		// A request without a customer shows no name, as the avatar check below allows.
		info.name.setText(data.get(position).Customer == null ? "" : data.get(position).Customer.Name);
		info.des.setText(data.get(position).ShowName);

		// Status codes 0 to 2 each map to a fixed label. Any other code leaves the status text
		// unchanged, so a recycled row keeps its earlier label.
		switch(data.get(position).Status){
			case 0:
				info.status.setText("资料未发送");
				break;
			case 1:
				info.status.setText("资料发送成功");
				break;
			case 2:
				info.status.setText("资料发送失败");
				break;
			default:
				break;
		}
		// CreateTime is shown as given, with no formatting.
		if(this.data.get(position).CreateTime != null){
			info.time.setText(this.data.get(position).CreateTime);
		}else{
			info.time.setText("");
		}
		// A recycled row drops the previous avatar and its tag before this row's is looked up.
		info.image.setImageDrawable(null);
		info.image.setTag(null);
		// Customer, User and AvatarUrl are each checked in turn, so any missing link leaves the
		// avatar blank instead of throwing.
		if(this.data.get(position).Customer!= null&& this.data.get(position).Customer.User != null && this.data.get(position).Customer.User.AvatarUrl != null){
			final String imageUrl = AppConst.RequestURLs.ImageURL + data.get(position).Customer.User.AvatarUrl;
			// Tag includes the position so rows sharing an avatar are told apart
			final String flag = String.valueOf(position) + imageUrl;
			final ImageView imageView = info.image;
			// Example: position 2 with URL u gives the tag "2" + u, which differs from the tag of
			// any other row showing the same avatar.
			imageView.setTag(flag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// The lookup succeeds only while some view still carries this exact
							// position-plus-URL tag.
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(flag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A drawable returned at once is set directly; otherwise the callback sets it later.
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			}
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
