/*
 * Shows the current user's invite link as a QR code and lets the user share it through a channel
 * dialog or copy it to the clipboard. onCreate builds the link once from the configured host and
 * user id, renders it at the bound x480 size, and wires the share dialog to share(). A share with
 * status 0 is reported to the server and closes the dialog; any other status only shows a toast
 * and leaves the dialog open. The toolbar's extra text opens the invite list.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.teldalin.athena.social.ShareParams;
import com.teldalin.athena.social.SocialLogin;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.api.AppConfig;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.ShareDialog;
import com.calnotix.astraea.model.entity.Messages;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseTitleActivity {

    /**
     * mQrcode and mQrCodeSize are filled by InviteActivity_ViewBinding during ButterKnife.bind, so
     * they cannot be used before that call.
     */
    @BindView(R.id.qrcode)
    ImageView mQrcode;
    @BindDimen(R.dimen.x480)
    int mQrCodeSize;
    private ShareDialog shareDialog;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        setMoreText("\u6211\u7684\u9080\u8bf7");
        setToolbarTitle("\u9080\u8bf7");
        // The link is built once here and stays fixed for the life of this screen.
        shareUrl = "http://" + AppConfig.getHost() + "/static/share.html?userId=" + UserManager.getUser().user_id;
        shareDialog = new ShareDialog(this, channel -> share(channel));
        // This must follow ButterKnife.bind, because showQrCode reads both mQrCodeSize and
        // mQrcode.
        showQrCode(shareUrl);
    }

    private void share(int channel) {
        // Channel 10 is handled here as copy-to-clipboard and never reaches SocialLogin, so no
        // share result or recordShare follows.
        if (channel == 10) {
            //复制链接
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newUri(getContentResolver(), "\u6211\u7684\u9080\u8bf7\u94fe\u63a5", Uri.parse(shareUrl)));
            ToastUtils.show(this, "\u590d\u5236\u6210\u529f", Toast.LENGTH_SHORT);
            shareDialog.dismiss();
        } else {
            ShareParams params = new ShareParams();
            params.targetUrl = shareUrl;
            params.title = getString(R.string.share_title);
            params.summary = getString(R.string.share_summary);
            // The shared image is a fixed drawable, not the bitmap rendered on screen.
            params.image = BitmapFactory.decodeResource(getResources(), R.drawable.share_qrcode);
            // The callback captures channel, so a successful share reports the channel that was
            // used.
            SocialLogin.share(this, channel, params, (message, status) -> onShareResult(channel, message, status));
        }
    }

    /**
     * 分享结果
     *
     * @param status  0分享成功，其他分享失败
     */
    final void onShareResult(int channel, Object message, int status) {
        // Any status other than 0 shows a failure toast and keeps the dialog open, so another
        // channel can be picked.
        switch (status) {
            default:
                ToastUtils.show(this, R.string.share_failed, Toast.LENGTH_LONG);
                break;
            case 0:
                recordShare(channel);
                ToastUtils.show(this, R.string.share_success, Toast.LENGTH_LONG);
                shareDialog.dismiss();
                break;
        }
    }

    /**
     * 分享成功后的上报
     */
    private void recordShare(int channel) {
        HashMap<String, Integer> data = new HashMap<>();
        // Every share reported from this screen is sent with ope_type 101.
        data.put("ope_type", 101);
        data.put("channel", channel);
        ApiHolder.getMainApi().recordShare(data)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ bool_obj, int code) {
                    }
                });
    }

    /**
     * The ids are supplied by the binding class, which routes taps on btn_share and
     * toolbar_tv_more here.
     */
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_tv_more:
                //我的邀请列表
                startActivity(new Intent(this, MyInviteActivity.class));
                break;
            case R.id.btn_share:
                shareDialog.show();
                break;
        }
    }

    /**
     * 显示二维码
     */
    private void showQrCode(String url) {
        try {
            Bitmap qrCode = createQrBitmap(url, mQrCodeSize);
            // createQrBitmap returns null when the encoder rejects its arguments, which leaves the
            // ImageView unchanged; a WriterException is only printed.
            if (qrCode != null) {
                mQrcode.setImageBitmap(qrCode);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码位图
     *
     * @param str       二维码内容
     * @param sizeInPix 图片大小，pix
     * @return 二维码位图
     * @throws WriterException
     */
    private Bitmap createQrBitmap(String str, int sizeInPix) throws WriterException {
        // hints stays null for content with no character above 255, so the encoder uses its
        // default character set; any wider character switches it to UTF-8.
        Map<EncodeHintType, Object> hints = null;
        String encoding = detectCharset(str);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        BitMatrix result;
        try {
            // The requested size is sizeInPix on both sides, but the matrix can come back larger
            // when the code needs more modules, so width and height are read back from it.
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, sizeInPix, sizeInPix, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row: cell (x, y) goes to y * width + x, so with width 480 the
        // cell (3, 2) lands at index 963. Set modules become opaque black and the rest opaque
        // white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns UTF-8 at the first character above 255 and otherwise null; an all-ASCII share URL
     * returns null.
     */
    private static String detectCharset(CharSequence str) {
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }
}
