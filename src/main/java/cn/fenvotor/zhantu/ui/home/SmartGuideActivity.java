/*
 * Runs a chat-style assistant screen: typed text appears as a right-hand bubble and is sent to the
 * iFlytek text understander, and the JSON it returns becomes left-hand replies. initViews builds
 * the layout, wires the back and send buttons, and then creates the understander, whose init
 * callback posts a welcome line or an error alert. send cancels any pending understanding before
 * starting a new one. mTextUnderstanderListener forwards each result string to reply, which reads
 * the JSON 'service' field to choose the form of the reply: answer text, a web page in a WebView,
 * a link, or the raw JSON. onDestroy cancels and destroys the understander.
 */
package cn.fenvotor.zhantu.ui.home;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.understand.UnderstandResponse;
import cn.fenvotor.zhantu.models.understand.UnderstandServiceType;
import cn.fenvotor.zhantu.models.understand.UnderstandSlotResponse;
import cn.fenvotor.zhantu.models.understand.WebsearchSlot;
import cn.fenvotor.zhantu.models.understand.WebsiteSlot;
import cn.fenvotor.zhantu.ui.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SmartGuideActivity extends BaseActivity{

    ScrollView mScrollView;
    LinearLayout mConentLayout;
    EditText mInputText;
    TextUnderstander mTextUnderstander;
    /**
     * One LayoutParams instance is shared by every bubble added to mConentLayout, giving each
     * bubble full width and the height of its content.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running understanding is cancelled before destroy, the same order send follows before
        // it starts a new request.
        if( null != mTextUnderstander ){
            // 退出时释放连接
            if(mTextUnderstander.isUnderstanding()){
                mTextUnderstander.cancel();
            }
            mTextUnderstander.destroy();
        }
    }

    @Override
    public void initViews(){
        this.setContentView(R.layout.activity_home_smart_guide);

        this.mScrollView = (ScrollView)findViewById(R.id.home_smart_guide_scroll);
        this.mConentLayout = (LinearLayout)findViewById(R.id.home_smart_guide_content_layout);
        this.mInputText = (EditText)findViewById(R.id.home_smart_guide_send_input);

        findViewById(R.id.actionbar_home).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        findViewById(R.id.home_smart_guide_send_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send();
                    }
                });

        // Created last, after mConentLayout and mScrollView are found, because the onInit welcome
        // reply adds a view to them.
        this.initUnderstands();
    }

    void initUnderstands(){
        mTextUnderstander = TextUnderstander.createTextUnderstander(this, new InitListener() {

            @Override
            public void onInit(int code) {
                // Only a success code shows the welcome text; any other code is shown in an alert,
                // and mTextUnderstander is kept either way, so later sends still call into it.
                if(code==ErrorCode.SUCCESS){
                    replyText(getString(R.string.home_guide_welcome));
                }else{
                    alert("机器人初始化失败,错误码："+code);
                }
            }
        });
    }

    void send(){
        String message = mInputText.getText().toString();
        // Empty input does nothing: no bubble is added, no request is made and the field is not
        // cleared.
        if(null==message || message.isEmpty())
            return;

        View view = getLayoutInflater().inflate(
                R.layout.list_item_smart_guide_right, null);
        ImageView avatar = (ImageView)view.findViewById(R.id.chat_avatar);
        TextView text = (TextView)view.findViewById(R.id.chat_text);

        // Picasso loads the user's avatar and resizes it to a square whose side is the follow-up
        // avatar height dimension in pixels.
        String avatarUrl = new PreferencesUtil().getUserAvatarUrl(mContext);
        int avatarHeight = getResources().getDimensionPixelSize(R.dimen.follow_up_avatar_height);
        Picasso.with(mContext).load(avatarUrl).resize(avatarHeight,avatarHeight).into(avatar);

        text.setText(message);

        mConentLayout.addView(view, lp);
        // Posting delays the scroll until the new bubble has been laid out, so fullScroll reaches
        // the real bottom; the keyboard is hidden in the same step.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                SoftInputHelper.hideTemporarily(mContext,mInputText);
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        //开始语义理解
        if(mTextUnderstander.isUnderstanding()){
            mTextUnderstander.cancel();
        }
        int ret = mTextUnderstander.understandText(message,mTextUnderstanderListener);
        // A failure code is shown in an alert, but the user's bubble stays in the chat and the
        // input is still cleared below.
        if(ret != ErrorCode.SUCCESS){
            alert("语义理解失败,错误码:"+ ret);
        }

        //清空用户输入
        mInputText.setText("");
    }

    /**
     * The message is parsed as HTML markup, which is how reply shows clickable links; null or
     * empty text adds no bubble.
     */
    void replyText(String message){
        if(null==message || message.isEmpty())return;

        View view = getLayoutInflater().inflate(
                R.layout.list_item_smart_guide_left, null);
        TextView text = (TextView)view.findViewById(R.id.chat_text);
        //使用HTML的形式渲染
        text.setText(Html.fromHtml(message));
        //添加链接点击事件
        text.setClickable(true);
        text.setMovementMethod(LinkMovementMethod.getInstance());

        mConentLayout.addView(view, lp);
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Each call adds a new WebView bubble that loads the given address; null or empty addresses
     * are ignored.
     */
    void replyWeb(String url){
        if(null==url || url.isEmpty())return;

        View view = getLayoutInflater().inflate(
                R.layout.list_item_smart_guide_result, null);
        WebView web = (WebView)view.findViewById(R.id.smart_guide_result_web);
        web.loadUrl(url);

        mConentLayout.addView(view, lp);
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Any failure while handling the result, including a service name that is not an
     * UnderstandServiceType constant (valueOf then throws IllegalArgumentException), falls into
     * the catch and shows the fixed confused reply.
     */
    void reply(String understandText){
        if(null==understandText || understandText.isEmpty())return;

        try{
            JSONObject jsonObj = new JSONObject(understandText);
            // JSON with no 'service' field gets the fixed reply that the question was not
            // understood.
            if(!jsonObj.has("service")){
                this.replyText("你说什么，我不懂喽..");
            }else{
                String serviceName = jsonObj.getString("service");
                UnderstandServiceType serviceType = UnderstandServiceType.valueOf(serviceName);
                // These services carry their reply in answer.text; if answer is absent, nothing is
                // shown.
                if(serviceType == UnderstandServiceType.baike
                    || serviceType == UnderstandServiceType.calc
                    || serviceType == UnderstandServiceType.greeting
                    || serviceType == UnderstandServiceType.mood
                    || serviceType == UnderstandServiceType.openQA
                    || serviceType == UnderstandServiceType.datetime
                    || serviceType == UnderstandServiceType.faq){
                    UnderstandResponse answerResp = (UnderstandResponse)
                        JsonSerializeHelper.JsonDeserialize(understandText, UnderstandResponse.class);
                    if(null != answerResp.answer){
                        this.replyText(answerResp.answer.text);
                    }
                }else if(serviceType == UnderstandServiceType.weather || serviceType==UnderstandServiceType.stock) {
                    UnderstandResponse webResp = (UnderstandResponse)
                        JsonSerializeHelper.JsonDeserialize(understandText, UnderstandResponse.class);
                    if (null != webResp.webPage) {
                        this.replyWeb(webResp.webPage.url);
                    }
                }else{
                    switch (serviceType){
                        //打开网站
                        case website:
                            // The TypeToken carries the generic slot type so the helper can build
                            // WebsiteSlot slots; if any link in the chain is null, no reply is
                            // added.
                            UnderstandSlotResponse<WebsiteSlot> siteResp = (UnderstandSlotResponse<WebsiteSlot>)
                                JsonSerializeHelper.JsonDeserialize(
                                    understandText,new TypeToken<UnderstandSlotResponse<WebsiteSlot>>(){}.getType());
                            if(null!=siteResp && null!=siteResp.semantic && null!=siteResp.semantic.slots){
                                // The slot url becomes the href and the slot name the visible
                                // text, so url u and name n give <a href='u'>n</a>.
                                this.replyText("您要打开的是：  <a href='"
                                        +siteResp.semantic.slots.url
                                        +"'>"+siteResp.semantic.slots.name+"</a>");
                            }
                            break;
                        //网络搜索
                        case websearch:
                            // A missing semantic or slots object throws here and is handled by the
                            // catch, as is the checked exception that URLEncoder.encode declares.
                            UnderstandSlotResponse<WebsearchSlot> searchResp = (UnderstandSlotResponse<WebsearchSlot>)
                                JsonSerializeHelper.JsonDeserialize(
                                    understandText,new TypeToken<UnderstandSlotResponse<WebsearchSlot>>(){}.getType());
                            // The keywords are URL-encoded in the link and HTML-escaped in its
                            // text. For example, keywords "天气" give href ...s?wd=%E5%A4%A9%E6%B0%94.
                            this.replyText("您要搜索的是：  <a href='http://www.baidu.com/s?wd="
                                    +URLEncoder.encode(searchResp.semantic.slots.keywords, "UTF-8")+"'>"
                                    +TextUtils.htmlEncode(searchResp.semantic.slots.keywords)+"</a>");
                            break;
                        default:
                            // Any other known service shows the raw JSON string itself, still
                            // passed through the HTML renderer.
                            this.replyText(understandText);
                            break;
                    }
                }
            }
        }catch (Exception ex){
            // The stack trace is printed and the chat shows a fixed confused reply, so a bad
            // result does not end the conversation.
            ex.printStackTrace();
            this.replyText("啊啊，我已经混乱了...");
        }
    }
    /**
     * 语义理解回调。
     */
    private TextUnderstanderListener mTextUnderstanderListener = new TextUnderstanderListener() {
        @Override
        public void onResult(final UnderstanderResult result) {
            if (null != result) {
                // 显示
                String text = result.getResultString();
                // A non-null result with an empty string adds no reply at all, while a null result
                // gets the no-result text.
                if (!TextUtils.isEmpty(text)) {
                    SmartGuideActivity.this.reply(text);
                }
            } else {
                SmartGuideActivity.this.replyText("抱歉，没有相关结果！");
            }
        }
        @Override
        public void onError(SpeechError error) {
            // Errors are reported inside the chat rather than in an alert, with the numeric error
            // code appended to the no-result text.
            SmartGuideActivity.this.replyText("抱歉，没有相关结果！ onError Code："+error.getErrorCode());
        }
    };
}
