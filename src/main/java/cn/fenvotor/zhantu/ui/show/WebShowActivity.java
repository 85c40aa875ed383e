/*
 * Shows one show's page in a WebView with JavaScript enabled. The id comes from the intent extra,
 * defaulting to 1, and is appended to the WebShow base URL. loadUrl starts the load, opens a modal
 * progress dialog and reloads. Each time a page finishes, a background thread waits two seconds
 * and then dismisses that dialog. Analytics are told when the screen resumes and pauses.
 */
package cn.fenvotor.zhantu.ui.show;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;

import com.umeng.analytics.MobclickAgent;

public class WebShowActivity extends Activity {

    private WebView show_wv = null;
    private ImageView goback_iv;
    private int id;
    ProgressDialog dialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshow);
        goback_iv=(ImageView)findViewById(R.id.goback_iv);
        goback_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        show_wv=(WebView)findViewById(R.id.show_wv);
        // With a load followed by a reload, this can fire more than once, each time starting its
        // own timer thread.
        show_wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                new Thread(new Runnable(){

                    @Override
                    public void run() {

                        try {

                            Thread.sleep(2000);

                            dialog.dismiss();

                        } catch (InterruptedException e) {

                            e.printStackTrace();

                        }

                    }}).start();

            }
        });
        show_wv.getSettings().setJavaScriptEnabled(true);
        // Missing extra falls back to id 1.
        id=getIntent().getIntExtra("id",1);
        loadUrl(AppConst.RequestURLs.WebShow+id);

    }
    public void loadUrl(String url){
        if(show_wv!=null){
            show_wv.loadUrl(url);
            // Assigned in this same main-thread call, before any page-finished callback can run,
            // so the timer thread sees it set.
            dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
            show_wv.reload();

        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with MobclickAgent.onPause below for analytics to measure time on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog goes with the window, so a later dismiss finds it closed.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
