/*
 * Backs a ListView of companies in which each row shows a company's name, its poster and a check
 * mark for the selected company. The selection is held in currentCompanyId, which is read from
 * PreferencesUtil when the adapter is built. Both getView and getCheckedPosition compare against
 * it, so rows already on screen keep their old check image until getView runs for them again. Rows
 * are recycled through a ShowInfo holder stored as the row view's tag. Posters come from
 * AsyncImageLoader and are matched back to rows by tagging each ImageView with its full URL.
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
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.CompanyViewModel;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {

    /**
     * Holds the show_ly of the most recently inflated row and is overwritten on each new
     * inflation, so it belongs to no particular position.
     */
    public RelativeLayout ly;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<CompanyViewModel> data;
    private ListView listView;
    private AsyncImageLoader asyncImageLoader;

    /**
     * Zero or below means no saved company; in that case getView checks row 0.
     */
    public int currentCompanyId = 0;

    public CompanyAdapter(Context context, List<CompanyViewModel> data,
                          ListView listView) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.listView = listView;

        this.asyncImageLoader = new AsyncImageLoader();

        // Read once here; a row tapped in the list sets it, so that rows laid out later check that one.
        currentCompanyId = new PreferencesUtil().getCurCompanyId(context);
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
        // Ids are plain positions, so an id names whatever item sits at that index at the moment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowInfo info = null;
        if (convertView == null) {
            info = new ShowInfo();
            convertView = layoutInflater.inflate(R.layout.list_company, null);
            info.image = (ImageView) convertView.findViewById(R.id.show_iv);
            info.title = (TextView) convertView.findViewById(R.id.name_tv);
            info.check = (ImageView) convertView.findViewById(R.id.check_iv);
            info.show_ly = (RelativeLayout) convertView.findViewById(R.id.show_ly);
            this.ly = info.show_ly;
            convertView.setTag(info);
        } else {
            info = (ShowInfo) convertView.getTag();
        }
        info.title.setText(data.get(position).Name);

        // With no saved company, the first entry is shown as selected
        if(currentCompanyId<=0){
            if(position == 0) {
                info.check.setImageResource(R.drawable.c_check);
            }else{
                info.check.setImageResource(R.drawable.c_uncheck);
            }
        }else{
            // Example: with currentCompanyId 7, only the row whose CompanyId is 7 gets c_check; if
            // no row has 7, every row is unchecked here, while getCheckedPosition still returns 0.
            if(data.get(position).CompanyId == currentCompanyId){
                info.check.setImageResource(R.drawable.c_check);
            }else{
                info.check.setImageResource(R.drawable.c_uncheck);
            }
        }

        // A recycled row drops the previous poster and its tag; with no poster URL it stays empty.
        info.image.setImageDrawable(null);
        info.image.setTag(null);
        if (data.get(position).PosterUrl != null) {
            // The full URL is ImageURL_src plus the relative PosterUrl, and it also serves as the
            // view's tag for the callback's lookup.
            final String imageUrl = AppConst.RequestURLs.ImageURL_src + data.get(position).PosterUrl;
            final ImageView imageView = info.image;
            imageView.setTag(imageUrl);
            Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable,
                                                String imageUrl) {
                            // The callback can fire after this row has been recycled. The lookup
                            // by URL tag hands the drawable only to a view still tagged with this
                            // URL, and drops it when there is none. findViewWithTag returns the
                            // first match.
                            ImageView imageViewByTag = (ImageView) listView
                                    .findViewWithTag(imageUrl);
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            // A drawable returned at once is set directly; otherwise the row stays blank until the
            // callback fires.
            if (cachedImage != null)
                imageView.setImageDrawable(cachedImage);
        }
        return convertView;
    }

    /**
     * The row to preselect: the one shown checked, or the first when none is.
     */
    public int getCheckedPosition() {
        // Example: with currentCompanyId 0 and no company whose id is 0, nothing matches and 0 is
        // returned, which agrees with getView checking the first row.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).CompanyId == currentCompanyId) return i;
        }
        return 0;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public final class ShowInfo {
        public ImageView image;
        public TextView title;
        public ImageView check;
        public RelativeLayout show_ly;
    }
}
