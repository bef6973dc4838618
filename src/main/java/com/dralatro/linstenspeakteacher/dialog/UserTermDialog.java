/*
 * Shows a consent dialog whose body carries three tappable agreement links and two black-coloured
 * passages, and opens the matching page in WebActivity when a link is tapped. The page addresses
 * come from a WebUrl record held in the volatile webUrl field. Construction loads the cached
 * record and starts a background refresh when the record is missing, incomplete or more than a day
 * old. A tap uses the record when haveWebUrl accepts it; otherwise it requests the record again
 * and opens the page from the reply, or from whatever is cached if the request fails. Replies with
 * errno 0 are written back to shared preferences.
 */
package com.dralatro.linstenspeakteacher.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.dralatro.linstenspeakteacher.activity.WebActivity;
import com.dralatro.linstenspeakteacher.beans.BackData;
import com.dralatro.linstenspeakteacher.beans.WebUrl;
import com.dralatro.baselibrary.retrofit.Converter.CustomGsonConverterFactory;
import com.dralatro.linstenspeakteacher.net.SpeakListenApi;
import com.dralatro.linstenspeakteacher.network.SpeakRetrofit;
import com.dralatro.linstenspeakteacher.utils.AppSharedPreferencesHelper;
import com.dralatro.linstenspeakteacher.utils.Constant;
import com.dralatro.linstenspeakteacher.utils.NetWorkUtil;
import com.dralatro.linstenspeakteacher.utils.TextUtil;
import com.dralatro.linstenspeakteacher.utils.ToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UserTermDialog extends TipsDialog {
    public static final String TAG = "UserTermDialog";

    // Written by the request's io thread and read on the main thread.
    private volatile WebUrl webUrl;

    /**
     * Both constructors run init, so a refresh can already be in flight before the dialog is
     * shown.
     */
    public UserTermDialog(Context context) {
        super(context);
        init();

    }

    private void init() {
        // This may be null; haveWebUrl then fails first, so the age check never reads a null
        // record. The limit is 1000*60*60*24 = 86,400,000 ms, which fits in an int and is widened
        // to long for the comparison.
        webUrl = AppSharedPreferencesHelper.INSTANCE.getWebUrl();
        // refresh when nothing is cached or the cached urls are older than one day
        if (!haveWebUrl() || ((System.currentTimeMillis() - webUrl.getUpDateTime()) > 1000 * 60 * 60 * 24)) {
            requestWebUrl();
        }
    }

    public UserTermDialog(Context context, String tips) {
        super(context, tips);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户隐私政策概要");
        setTips("请您充分阅读并理解《用户服务协议》及《用户隐私政策》\n" +
                "1、请您在浏览使用时，我们会收集您的设备信息、操作日志等用户平台安全风控，并申请存储权限用于下载及缓存。\n" +
                "在您使用扫码等服务时，我们需要获取您相册、存储空间等权限但该等权限需要经您明示授权才会为实现功能或服务使用。\n" +
                "您可以在相关页面访问、修改、删除您的个人信息或管理您的授权。");
        setPositive("同意并继续");
        setNegative("不同意");
        // The spanned text built here replaces the view's text below. Click indexes 0, 1 and 2
        // match the three branches in toWebViewActivity.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("请您充分阅读并理解");
        // The builder holds 9 characters at this point, so this 6-character link gets a span from
        // 9 to 15.
        addClickSpan("《使用条款》",builder,0);
        builder.append("、");
        addClickSpan("《隐私协议》",builder,1);
        builder.append("和");
        addClickSpan("《儿童隐私政策》",builder,2);
        builder.append("。\n");
        builder.append("1、请您在浏览使用时，");
        addColorSpan("我们会收集您的设备信息、操作日志等用户平台安全风控，并申请存储权限用于下载及缓存。",
                builder,0xff000000);
        builder.append("\n");
        builder.append("2、在您使用扫码等服务时，");
        addColorSpan("我们需要获取您相册、存储空间等权限但该等权限需要经您明示授权才会为实现功能或服务使用。",
                builder,0xff000000);
        builder.append("\n");
        builder.append("您可以在相关页面访问、修改、删除您的个人信息或管理您的授权。");
        // ClickableSpan.onClick only fires when the view uses LinkMovementMethod; without it,
        // tapping the links does nothing.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setTextColor(0xFF888888);
        tipsView.setText(builder);
        tipsView.setTextSize(16);
        tipsView.setGravity(Gravity.START);
        // A transparent highlight stops the tapped link from showing a coloured background.
        tipsView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(18);
    }

    /**
     * The length is read before and after appending, so the span covers exactly the new text and
     * nothing appended later.
     */
    private void addClickSpan(String text, SpannableStringBuilder builder, int index){


        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        builder.setSpan(new MyClickableSpan(index), start, end, 0);
    }
    /**
     * Uses the same start/end pattern as addClickSpan. The color is ARGB, so 0xff000000 is opaque
     * black.
     */
    private void addColorSpan(String text, SpannableStringBuilder builder, int color){


        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(color), start, end,
                0);

    }

    /**
     * This is an inner, non-static class so that onClick can read webUrl and call the dialog's
     * private methods. pos selects which agreement opens.
     */
    public class MyClickableSpan extends ClickableSpan {
        private final int pos;


        public MyClickableSpan(int pos) {
            this.pos = pos;

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Set after super, so this colour overrides the default link colour while the
            // underline is kept.
            ds.setColor(Color.parseColor("#3FA0FF"));
            ds.setUnderlineText(true);
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {

            // Without a network neither a request nor a page is started; only the toast appears.
            if (!NetWorkUtil.INSTANCE.isNetworkAvailable()){
                ToastUtil.showShortTip("未连接网络，请连接网络后再试");
                return;
            }
            // When the record is complete, the page opens at once without any request.
            if (haveWebUrl()) {
                toWebViewActivity(pos);
            } else {
                requestWebUrl(backData -> {
                    // Only errno 0 is treated as success; any other errno shows the server's message
                    // and opens no page.
                    if (backData.getErrno() == 0) {
                        webUrl = backData.getData();
                        toWebViewActivity(pos);
                        AppSharedPreferencesHelper.INSTANCE.saveWebUrl(backData.getData());
                    } else {
                        ToastUtil.showShortTip(backData.getErrmsg());
                    }
                }, throwable -> {
                    Log.i(TAG, "onError: " + throwable.getMessage());
                    // Runs for any failed request and opens the tapped link with what is cached.
                    toWebViewActivity(pos);
                });
            }
        }
    }

    /**
     * If webUrl is null or index is outside 0–2, url and title stay empty strings and the activity
     * is still started with them.
     */
    private void toWebViewActivity( int index) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        String url = "";
        String title = "";
        if (webUrl != null) {
            if (index == 0) {
                url = webUrl.getTeacher_useragreement();
                title = "用户协议";

            } else if (index == 1) {
                url = webUrl.getTeacher_privacy_policy();
                title = "隐私协议";
            } else if (index ==2){
                url = webUrl.getChildren_privacy();
                title = "儿童协议";
            }
        }

        intent.putExtra("url", url);
        intent.putExtra("title", title);
        getContext().startActivity(intent);
    }

    private boolean haveWebUrl() {
        // A record counts as usable only with a nonzero update time and all three addresses
        // non-empty. A partial record therefore triggers a refetch both at construction and on
        // tap.
        return webUrl != null && webUrl.getUpDateTime() != 0
                && !TextUtil.isEmpty(webUrl.getChildren_privacy())
                && !TextUtil.isEmpty(webUrl.getTeacher_useragreement())
                && !TextUtil.isEmpty(webUrl.getTeacher_privacy_policy());
    }

    /**
     * A new OkHttpClient and Retrofit instance is built on every call. Because of
     * observeOn(Schedulers.io()), both consumers run on an io thread.
     */
    private void requestWebUrl(Consumer<BackData<WebUrl>> onSuccessNote, Consumer<Throwable> onError) {
        //打印网络请求
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

            @Override
            public void log(String message) {
                Log.i(TAG, "OkHttp====Message:111  " + message);
            }
        });

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        //连接池 最大保持32个连接，最长活动时常为5min
        builder.connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES));
        //设置拦截器
        builder.addInterceptor(logging);
        //错误重连
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();

        // The signature is fetched again for each request rather than stored.
        Map<String, Object> authSignature = SpeakRetrofit.getAuthSignature();
        SpeakListenApi speakListenApi = new Retrofit.Builder()
                .baseUrl(Constant.INSTANCE.getSPEAK_LISTEN_URL())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .client(client)
                .build().create(SpeakListenApi.class);
        speakListenApi.getWebUrl(authSignature)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(onSuccessNote, onError);
    }

    private void requestWebUrl() {
        // Unlike the tap path, a non-zero errno here is ignored without any message, and the old
        // record is kept.
        requestWebUrl(backData -> {
            if (backData.getErrno() == 0) {
                webUrl = backData.getData();
                AppSharedPreferencesHelper.INSTANCE.saveWebUrl(backData.getData());
            }
        }, throwable -> {
            // A failed silent refresh is only logged; the tap path has its own fallback.
            Log.i(TAG, "onError: " + throwable.getMessage());
        });
    }


}
