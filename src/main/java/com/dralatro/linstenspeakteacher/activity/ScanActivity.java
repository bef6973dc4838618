/*
 * Shows a camera scanner for codes and returns a scanned link from a fixed domain to the activity
 * that started it. start() launches the scanner for a result and passes a task id. onCreate builds
 * a square scan window centred on the screen, creates the scanning view, wires its light and
 * result callbacks, and the lifecycle overrides forward each stage to that view. Codes from the
 * camera and from gallery pictures both go to handleResult, which sends the first code's text to
 * parsedUrl. parsedUrl pauses scanning, then either returns the link and task id and finishes, or
 * resumes scanning and shows a tip.
 */
package com.dralatro.linstenspeakteacher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.dralatro.linstenspeakteacher.BaseActivity;
import com.dralatro.linstenspeakteacher.R;
import com.dralatro.linstenspeakteacher.databinding.ActivityScanBinding;
import com.dralatro.linstenspeakteacher.utils.PermissionUtils;
import com.dralatro.linstenspeakteacher.utils.TextUtil;
import com.dralatro.linstenspeakteacher.utils.ToastUtil;
import com.dralatro.linstenspeakteacher.utils.UrlUtils;

import java.io.IOException;
import java.util.List;

public class ScanActivity extends BaseActivity<ActivityScanBinding> {

    public static final String TAG = ScanActivity.class.getName();

    //启动 ScanActivity 的请求码
    public static final int SCAN_REQUEST_CODE = 10001;

    //扫描结果
    public static final String SCAN_RESULT = "scanResult";

    //扫描框尺寸 单位dp
    final int SCAN_FRAME_SIZE = 219;

    //屏幕宽高
    int mScreenWidth;
    /**
     * Screen size in pixels, read in onCreate and used only to centre the scan rectangle.
     */
    int mScreenHeight;

    /**
     * Container that receives the scanning view, which is sized to fill it.
     */
    private FrameLayout rim;
    // 扫描区域
    private RelativeLayout scanArea;
    // 识别图片
    private RelativeLayout imgBtn;
    //返回按钮
    private LinearLayout backBtn;
    // 闪光灯
    private ImageView flashBtn;
    // 华为扫描组件
    private RemoteView remoteView;

    /**
     * Task id from the launching intent, returned unchanged with a successful scan so the caller
     * can tell which task it belongs to.
     */
    private String scanTaskId;

    // 从图库选择图片启动系统图库请求码
    public static final int REQUEST_CODE_PHOTO = 0X1113;

    // 闪光灯图片资源
    private final int[] flashIcons = {R.mipmap.flashlight_on, R.mipmap.flashlight_off};

    /**
     * The caller gets the outcome in its onActivityResult under SCAN_REQUEST_CODE, with the extras
     * set in parsedUrl.
     */
    public static void start(Activity activity, String taskId) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("taskId", taskId);
        activity.startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the caller set no task id, and that null is then sent
        // back in the result.
        scanTaskId = getIntent().getStringExtra("taskId");
        //1. 获取屏幕密度，方便坐标系转换
        float density = getResources().getDisplayMetrics().density;
        //2. 获取屏幕的宽高
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        //3. 将扫描框尺寸转换为具体尺寸
        int scanFrameSize = (int) (SCAN_FRAME_SIZE * density);
        //4. 设置扫描区域
        Rect rect = new Rect();
        // Centres the square on the screen. With a density of 3.0, scanFrameSize is 657, and half
        // of it is 328 by integer division. On a 1080 by 2340 screen this gives left 212, right
        // 868, top 842 and bottom 1498, so the box is 656 px wide, one pixel less than the frame.
        rect.left = mScreenWidth / 2 - scanFrameSize / 2;
        rect.right = mScreenWidth / 2 + scanFrameSize / 2;
        rect.top = mScreenHeight / 2 - scanFrameSize / 2;
        rect.bottom = mScreenHeight / 2 + scanFrameSize / 2;

        // 5. 设置扫描区域蒙版
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scanArea.getLayoutParams();
        // The visible scan-area overlay is given the same pixel size as the bounding box, so the
        // drawn frame matches the region where codes are decoded. scanArea must already be
        // assigned by init at this point.
        layoutParams.height = scanFrameSize;
        layoutParams.width = scanFrameSize;
        scanArea.setLayoutParams(layoutParams);

        // The bounding box limits decoding to the centred square; the format value is passed to
        // the scanner as it is given.
        remoteView = new RemoteView.Builder()
                .setContext(ScanActivity.this)
                .setBoundingBox(rect)//此属性为可选参数
                //设置扫描码格式，必填
                .setFormat(8191)
                .build();

        // The flash button is shown only when the scanner reports the light as usable and the
        // device has a camera flash.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // 闪光灯可见状态发生变化时的回调
                if (visible && hasFlash()) {
                    flashBtn.setVisibility(View.VISIBLE);
                } else {
                    flashBtn.setVisibility(View.GONE);
                }
            }
        });

        // 扫码结果回调
        remoteView.setOnResultCallback(new OnResultCallback() {
            // Every camera decode goes through the same handling as gallery pictures.
            @Override
            public void onResult(HmsScan[] result) {
                handleResult(result);

            }
        });

        //6. 生命周期方法配置
        // 载入界面
        remoteView.onCreate(savedInstanceState);

        // The scanning view is created and given its saved state before it is attached, and it
        // fills the rim container.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rim.addView(remoteView, layoutParam);
    }

    @Override
    protected void init() {
        // Binds the views and their click listeners. onCreate reads scanArea after super.onCreate,
        // so these assignments must already have run by then.
        rim = findViewById(R.id.rim);
        scanArea = findViewById(R.id.scan_area);
        flashBtn = findViewById(R.id.flush_btn);
        imgBtn = findViewById(R.id.img_btn);
        backBtn = findViewById(R.id.back_btn);
        setBackOperation();
        setPictureScanOperation();
        setFlashOperation();
    }

    /**
     * 申请读取手机内存权限
     */
    private void requestImagePermission() {
        // If the user grants access, the gallery picker opens at once. A denial does nothing here
        // beyond what the helper does itself.
        PermissionUtils.INSTANCE.requestPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                "访问存储空间授权告知",
                "小郎英语听说需要访问图片识别",
                true,
                new PermissionUtils.OnRequestResultListener() {
                    @Override
                    public void onResult(boolean granted, List<String> grantedList, List<String> deniedList) {
                        if (granted) {
                            remoteView.selectPictureFromLocalFile();
                        }
                    }
                }
        );
    }

    /**
     * Opens the system details page for this app's own package.
     */
    private void jumpAppDetailSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    //在 onActivityResult 直接解析相册扫码结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results for REQUEST_CODE_PHOTO are decoded. A cancelled pick or any
        // other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
            try {
                //获取bitmap
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), intent.getData());
                // 以图片模式识别 Bitmap 中的码
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(ScanActivity.this, bitmap,
                        new HmsScanAnalyzerOptions.Creator()
                                .setPhotoMode(true)
                                .create());
                // Photo mode decodes a still image rather than camera frames. A picture without a
                // code sends null or an empty array, which leads to the not-found tip.
                handleResult(hmsScans);
            } catch (IOException e) {
                e.printStackTrace();
                // A picture that can't be read has no code either; the user is told so.
                handleResult(null);
            }
        }
    }

    private void handleResult(HmsScan[] result) {
        // Only the first code is used. A first result with an empty value gets the empty-data tip.
        if (result != null && result.length > 0 && result[0] != null) {
            // The raw decoded text is used as the link.
            String value = result[0].getOriginalValue();
            Log.d(TAG, "handleResult: " + value);
            if (!TextUtil.isEmpty(value)) {
                parsedUrl(value);
            } else {
                ToastUtil.showShortTip("数据错误，空数据");
            }
        } else {
            Log.d(TAG, "未找到对应的二维码");
            ToastUtil.showLongTip("未找到对应的二维码");
        }
    }

    /**
     * 解析二维码
     *
     * @param codeUrl 二维码解析的链接
     */
    private void parsedUrl(String codeUrl) {
        // Continuous scanning is paused first, so no further camera results arrive while this code
        // is checked. Each failing branch below resumes it.
        remoteView.pauseContinuouslyScan();
        Log.d(TAG, "parsedUrl: " + codeUrl);
        // The link must belong to the expected domain and must carry a non-empty code query
        // parameter before it is accepted.
        if (UrlUtils.matchesDomain(codeUrl, "https://listen-speak.example")) {
            String codeStr = UrlUtils.getQueryParam(codeUrl, "code");
            if (!TextUtil.isEmpty(codeStr)) {
                Intent intent = new Intent();
                intent.putExtra("url", codeUrl);
                intent.putExtra("taskId", scanTaskId);
                // The whole link is returned, not only the code, and the caller reads it from the
                // url extra.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                remoteView.resumeContinuouslyScan();
                Log.d(TAG, "parsedUrl: code is empty");
                ToastUtil.showShortTip("请正确扫描报纸/练习上的二维码");
            }
        } else {
            remoteView.resumeContinuouslyScan();
            ToastUtil.showLongTip("请正确扫描报纸/练习上的二维码");
        }

    }

    /**
     * 设置图库识别
     */
    private void setPictureScanOperation() {
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "权限申请情况: " + checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
                Log.d(TAG, "权限有没有被拒绝: " + shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE));
                // Without read access the helper asks for it first; otherwise the picker opens
                // directly.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 申请存储权限
                    requestImagePermission();
                } else {
                    remoteView.selectPictureFromLocalFile();
                }
            }
        });
    }

    /**
     * 设置开关闪灯
     */
    private void setFlashOperation() {
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set after each switch, so it shows the new state. flashIcons index 1
                // stands for light off and index 0 for light on.
                if (remoteView.getLightStatus()) {
                    //切换开关灯
                    remoteView.switchLight();
                    flashBtn.setImageResource(flashIcons[1]);
                } else {
                    remoteView.switchLight();
                    flashBtn.setImageResource(flashIcons[0]);
                }
            }
        });
    }

    /**
     * 使用单击返回
     */
    private void setBackOperation() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 判断是否有闪光灯
     *
     * @return boolean
     */
    private boolean hasFlash() {
        // This is a device feature check only; whether the light is on comes from the scanning
        // view.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Each lifecycle stage is passed on to the scanning view after the activity's own handling.
     * The view must exist by then, which onCreate ensures.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //7. 启动预览
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //8. 恢复扫描
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //9. 暂停扫描
        remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //10. 销毁扫描
        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected ActivityScanBinding createBinding(LayoutInflater layoutInflater) {
        return ActivityScanBinding.inflate(layoutInflater);
    }

    /**
     * This screen does not register for the event bus.
     */
    @Override
    protected boolean needEventBus() {
        return false;
    }

    /**
     * Network state changes need no action on this screen.
     */
    @Override
    protected void onNetworkStateChange(boolean isAvailable) {

    }
}
