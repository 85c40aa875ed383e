/*
 * Binds Show items to list_show rows and drives sharing. Posters load through one AsyncImageLoader
 * owned by the adapter. Because rows are recycled, the callback finds its target ImageView in the
 * ListView by a position-plus-URL tag instead of holding the row. Sharing sets the Umeng
 * controller's text to the show name and page URL; each platform button in ShareDialog then posts
 * it and shows the result in a toast.
 */
package cn.fenvotor.zhantu.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.utils.AsyncImageLoader;
import cn.fenvotor.widget.dialog.ShareDialog;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.Show;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.List;

/**
 * Adapts the company's shows to list rows (poster, name, description, view and follow counts). A
 * row's share action opens ShareDialog and shares the show's page through the Umeng controller.
 */
public class ShowAdapter extends BaseListAdapter<Show> {

	/**
	 * Used only to find a row's ImageView by tag when a poster arrives after the row may have been
	 * reused.
	 */
	private ListView listView;
	private UMSocialService mController;
	/**
	 * One loader per adapter, so its soft cache serves both the posters and the QR images of this
	 * list.
	 */
	private AsyncImageLoader asyncImageLoader;

	public ShowAdapter(Activity context, List<Show> data, ListView listView, UMSocialService mController){
		super(context, R.layout.list_show, data);
		this.listView = listView;
		this.mController = mController;
		this.asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	protected ViewHolder initViewHolder(View view) {
		ShowInfo info = new ShowInfo();
		info.image = (ImageView)view.findViewById(R.id.show_iv);
		info.name = (TextView)view.findViewById(R.id.name_tv);
		info.des = (TextView)view.findViewById(R.id.des_tv);
		info.view = (TextView)view.findViewById(R.id.view_tv);
		info.follow = (TextView)view.findViewById(R.id.follow_tv);
		info.share = (TextView)view.findViewById(R.id.share_tv);
		return info;
	}

	@Override
	protected void doViewHolder(ViewHolder holder, int position, final Show show) {
		ShowInfo info = (ShowInfo)holder;
		info.name.setText(show.Name);
		info.des.setText(show.Description);
		info.view.setText(mContext.getString(R.string.shows_view_count, show.ViewCount));
		info.follow.setText(mContext.getString(R.string.shows_follow_count, show.TotalFollowCount));
		// A new listener is set on every bind, so a recycled row shares the show it now displays.
		info.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(show);
			}
		});

		// A recycled row drops the previous poster; the tag holds the position so rows sharing a
		// poster are told apart when the image arrives.
		info.image.setImageDrawable(null);
		info.image.setTag(null);
		if(show.PosterUrl != null){
			final String imageUrl = AppConst.RequestURLs.ImageURL_src + show.PosterUrl;
			// Tag example: position 3 with URL U gives "3U". If that row has been rebound by the
			// time the image arrives, findViewWithTag returns null and the drawable is dropped.
			final String flag = String.valueOf(position) + imageUrl;
			info.image.setTag(flag);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(flag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// On a cache hit the image is set at once and no callback follows. On a miss the slot
			// stays empty until the callback runs.
			if (cachedImage != null) {
				info.image.setImageDrawable(cachedImage);
			}
		}
	}

	/**
	 * Opens the share sheet for a show: its QR image (hidden when the show has none) and the
	 * platforms, each of which shares the show's page and closes the sheet.
	 */
	private void share(Show show) {
		final ShareDialog dialog = new ShareDialog(mContext);
		if (show.QRImageUrl != null) {
			final ImageView qrImage = dialog.getQRImage();
			// The QR callback writes straight to the dialog's ImageView, whether or not the sheet
			// is still open.
			Drawable cachedImage = asyncImageLoader.loadDrawable(AppConst.RequestURLs.ImageURL_src + show.QRImageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							qrImage.setImageDrawable(imageDrawable);
						}
					});
			if (cachedImage != null) {
				qrImage.setImageDrawable(cachedImage);
			}
		} else {
			dialog.getQRLayout().setVisibility(View.GONE);
		}
		// The content is set on the shared controller before the sheet opens; each platform button
		// posts what it holds when tapped.
		mController.setShareContent(show.Name + " " + AppConst.RequestURLs.ShareUrl + show.Id);
		dialog.setOnWeixinListener(shareTo(dialog, SHARE_MEDIA.WEIXIN));
		dialog.setOnPyquanListener(shareTo(dialog, SHARE_MEDIA.WEIXIN_CIRCLE));
		dialog.setOnQQListener(shareTo(dialog, SHARE_MEDIA.QQ));
		dialog.setOnSinaListener(shareTo(dialog, SHARE_MEDIA.SINA));
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialogWindow.setWindowAnimations(R.style.downshowstyle);
		dialog.show();
	}

	private View.OnClickListener shareTo(final ShareDialog dialog, final SHARE_MEDIA platform) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mController.postShare(mContext, platform, new SnsPostListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode) {
						// Any code other than the success code is shown raw in the failure toast.
						String s = eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享失败，错误码：" + eCode;
						Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}

	/**
	 * Holds one row's views; initViewHolder finds them once and doViewHolder casts the holder
	 * back.
	 */
	private class ShowInfo extends ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView des;
		public TextView view;
		public TextView follow;
		public TextView share;
	}
}
