/*
 * Lets the signed-in user report another user, whose id and the report source come in as the
 * "user_id" and "source" extras; without both, the screen closes. The reasons list is fetched
 * first behind a spinner that cannot be cancelled. Only when it arrives are the photo grid, the
 * reason list and the free-text "other" footer built. Submitting checks that at least one reason
 * is given, then either calls submitReport straight away or first compresses and uploads each
 * picked photo, calling it once every upload has succeeded. Three request slots are kept: 0 for
 * compression, 1 for the reasons call and 2 for the report; cancelling the spinner or destroying
 * the screen stops them and any uploads.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.adapter.listener.OnItemClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ImageCompressor;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.feed.views.GalleryActivity;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.ReportInfo;
import com.calnotix.astraea.model.entity.ReportReason;
import com.calnotix.astraea.publish.adapter.PublishPhotoAdapter;
import com.calnotix.astraea.publish.view.PhotoPreviewActivity;
import com.calnotix.astraea.usercenter.adapter.ReportReasonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportActivity extends BaseTitleActivity {

    private ReportReasonAdapter reasonAdapter;
    private PublishPhotoAdapter photoAdapter;
    /**
     * Set only by setupReasonFooter; this and the next three fields belong to the "other reason"
     * footer.
     */
    private CheckBox otherCheckBox;
    private EditText remarkEdit;
    private TextView limitText;
    private View editArea;

    @BindView(R.id.rv_reason)
    RecyclerView mRvReason;
    @BindView(R.id.rv_pic)
    RecyclerView mRvPic;

    /**
     * Pixel sizes for the photo grid: the spacing between cells and the side of each photo cell.
     */
    @BindDimen(R.dimen.x8)
    int mGridSpacing;
    @BindDimen(R.dimen.x249)
    int mItemSize;
    @BindDimen(R.dimen.x490)
    int mCoverSize;

    /**
     * Id of the user being reported, taken from the "user_id" extra.
     */
    private String causeUserId;
    private String source;
    /**
     * Index passed to each upload, incremented per photo and reset to 0 whenever an upload run
     * fails or is cancelled.
     */
    private int uploadIndex;
    private ProgressDialog loadingDialog;
    private OssUploader imageUploader;

    /**
     * Photos picked in the gallery; onActivityResult replaces the whole list with the one
     * returned.
     */
    private ArrayList<PhotoEntry> selectedPhotos = new ArrayList<>();
    /**
     * URL and size of each photo uploaded in the current run, in the order the uploads finish; its
     * size reaching the number of paths is what triggers submission.
     */
    private final List<ImageInfo> uploadedImages = new ArrayList<>();
    /**
     * Paths of selectedPhotos, captured at the start of uploadPhotos.
     */
    private List<String> imagePaths;
    private final rx.Subscription[] requests = new rx.Subscription[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        causeUserId = getIntent().getStringExtra("user_id");
        source = getIntent().getStringExtra("source");
        if (TextUtils.isEmpty(causeUserId) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_report);
        findViewById(R.id.toolbar_iv_back).setVisibility(View.GONE);
        setToolbarTitle("举报");
        ButterKnife.bind(this);

        imageUploader = new OssUploader(this);

        // This spinner cannot be cancelled, so the user waits for the reasons before anything else
        // appears; showLoading dismisses it when the result comes in.
        showLoadingDialog(true, "请稍等...", false);

        // Asks for the reasons on behalf of the signed-in user.
        requests[1] = ApiHolder.getMainApi()
                .getReportReasons(UserManager.getUser().user_id)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.REPORT_OBJ>() {
                    @Override
                    public void onResult(Messages.REPORT_OBJ result, int id) {
                        showLoading(false, "");
                        if (result != null) {
                            if (result.data != null && result.data.result != null
                                    && result.data.result.cause_list != null) {
                                // setupPhotoList also creates reasonAdapter, so it must run before
                                // the reasons are set and before the footer is added to that
                                // adapter.
                                setupPhotoList();
                                reasonAdapter.setNewData(result.data.result.cause_list);
                                setupReasonFooter();
                            } else if (result.code == 80001) {
                                showAlreadyReportedDialog(result.message);
                            } else {
                                showToast(result.message, Toast.LENGTH_SHORT);
                                finish();
                            }
                        } else {
                            showToast(getString(R.string.network_error_msg), Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });
    }

    private void showAlreadyReportedDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("已举报过了")
                .setMessage(msg)
                .setPositiveButton("我知道了", this::onAlreadyReportedConfirmed)
                .show();
    }

    private void onAlreadyReportedConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void setupPhotoList() {
        // The add button is the photo adapter's footer, so it stays after the last picked photo
        // and opens the gallery when tapped.
        ImageView addBtn = new ImageView(this);
        addBtn.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        addBtn.setImageResource(R.drawable.publish_add_pic);
        addBtn.setOnClickListener(this::openGallery);

        photoAdapter = new PublishPhotoAdapter(R.layout.item_publish, selectedPhotos, mItemSize);
        photoAdapter.setDeletable(true);
        photoAdapter.addFooterView(addBtn);
        photoAdapter.setSpanSizeLookup(ReportActivity::getPhotoSpanSize);
        photoAdapter.setSpanSizeLookupEffectFooterHeader(true);
        // A delete icon removes the tapped photo; tapping a photo opens the preview at that
        // position.
        mRvPic.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.publish_iv_del:
                        photoAdapter.remove(position);
                        break;
                    case R.id.publish_sdv_photo:
                        Intent intent = new Intent(ReportActivity.this, PhotoPreviewActivity.class);
                        intent.putExtra("page_id", 3);
                        // The photo list reaches the preview through SelectedPhotos, not through
                        // intent extras.
                        GalleryActivity.SelectedPhotos.getInstance().setPhotos(selectedPhotos);
                        intent.putExtra("index", position);
                        ReportActivity.this.startActivity(intent);
                        break;
                }
            }
        });
        // Four columns; getPhotoSpanSize gives every cell one column, and the lookup is also
        // applied to the add-button footer.
        mRvPic.setLayoutManager(new GridLayoutManager(this, 4));
        mRvPic.addItemDecoration(new GridSpacingItemDecoration(mGridSpacing, mGridSpacing, true, true, true));
        mRvPic.setAdapter(photoAdapter);

        // Created empty; the reasons arrive through setNewData once the request returns.
        reasonAdapter = new ReportReasonAdapter(null);
        mRvReason.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvReason.setAdapter(reasonAdapter);
        mRvReason.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.cb:
                        ((CheckBox) view).toggle();
                        break;
                }
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping anywhere on a row toggles its box, which relies on the row's layout
                // keeping the CheckBox as the first child of its first child group.
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) view).getChildAt(0);
                CheckBox cb = (CheckBox) viewGroup.getChildAt(0);
                cb.toggle();
            }
        });

    }

    /**
     * Passes the current selection so the gallery can show it as picked, with at most 8 photos;
     * the result comes back under request code 101.
     */
    private void openGallery(View view) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putParcelableArrayListExtra("image_list", selectedPhotos);
        intent.putExtra("max_photos", 8);
        startActivityForResult(intent, 101);
    }

    /**
     * Every item spans one of the four columns.
     */
    static int getPhotoSpanSize(GridLayoutManager manager, int position) {
        return 1;
    }

    /**
     * The footer holds the "other" checkbox and a remark box, which is shown only while that box
     * is checked.
     */
    private void setupReasonFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_report, mRvReason, false);
        otherCheckBox = footer.findViewById(R.id.cb);
        remarkEdit = footer.findViewById(R.id.et);
        limitText = footer.findViewById(R.id.tv_limit);
        editArea = footer.findViewById(R.id.edit_area);
        footer.findViewById(R.id.other).setOnClickListener(this::toggleOtherReason);
        otherCheckBox.setOnCheckedChangeListener(this::toggleEditArea);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the running length against 300, e.g. "42/300" after 42 characters.
                limitText.setText(String.format(Locale.getDefault(), "%d/300", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        reasonAdapter.addFooterView(footer);
    }

    /**
     * Tapping the whole "other" row flips the checkbox, which then shows or hides the remark area
     * through toggleEditArea.
     */
    private void toggleOtherReason(View view) {
        otherCheckBox.setChecked(!otherCheckBox.isChecked());
    }

    private void toggleEditArea(CompoundButton buttonView, boolean isChecked) {
        editArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * start uploading photos
     */
    private void uploadPhotos() {
        // Each run starts from a clean count so the success check in uploadPhoto compares only
        // this run's uploads.
        showLoading(true, "正在上传...");
        uploadIndex = 0;
        uploadedImages.clear();
        // With no scheduler this chain runs synchronously, so imagePaths is set before the
        // compressor below reads it.
        rx.Observable.from(selectedPhotos)
                .map(ReportActivity::getPhotoPath)
                .toList()
                .subscribe(this::setImagePaths,
                        error -> {
                        });

        RxUtil.unsubscribe(requests[0]);
        // The compressor emits one File per path at level 3, delivered on the main thread; each
        // File goes to uploadPhoto, and an error ends the run through onUploadFailed.
        requests[0] = ImageCompressor.with(this)
                .load(imagePaths)
                .setLevel(3)
                .asObservable()
                .compose(RxUtil.ioMainTransformer())
                .subscribe(this::uploadPhoto,
                        this::onUploadFailed);
    }

    private static String getPhotoPath(PhotoEntry entry) {
        return entry.path;
    }

    private void setImagePaths(List imagePaths) {
        this.imagePaths = imagePaths;
    }


    private void uploadPhoto(final File file) {
        final String path = file.getAbsolutePath();
        // The suffix keeps the dot, e.g. "/cache/a1.jpg" gives ".jpg".
        String fileSuffix = path.substring(path.lastIndexOf("."));
        imageUploader.upload(fileSuffix, uploadIndex++, new OssUploader.UploadData(path),
                new OssUploader.UploadListener() {
                    @Override
                    public void onUploadSuccess(String imageUrl, PutObjectRequest object, PutObjectResult result) {
                        // Width and height are read from the compressed file that was uploaded.
                        int[] wh = ImageCompressor.getImageSize(file.getAbsolutePath());
                        uploadedImages.add(new ImageInfo(wh[0], wh[1], imageUrl));
                        // The report is sent only when the last upload lands: with three photos,
                        // the third success brings the count to 3 and calls submitReport.
                        if (uploadedImages.size() == imagePaths.size()) {
                            showLoading(false, "");
                            submitReport();
                        }
                        // remove the compressed copy
                        if (file.getAbsolutePath().contains("com.calnotix.astraea/cache/luban_disk_cache/"))
                            file.delete();
                    }

                    @Override
                    public void onUploadFailure(PutObjectRequest object, ClientException clientException, ServiceException serviceException) {
                        // One failed upload abandons the whole run: the compression stream and
                        // every other upload are cancelled and the count is reset, so the next
                        // submit starts over.
                        showLoading(false, "");
                        showToast("上传图片失败", Toast.LENGTH_LONG);
                        RxUtil.unsubscribe(requests[0]);
                        imageUploader.cancelAll();
                        uploadIndex = 0;
                        uploadedImages.clear();
                        if (file.getAbsolutePath().contains("com.calnotix.astraea/cache/luban_disk_cache/"))
                            file.delete();

                    }
                });
    }

    /**
     * Runs when compression itself fails; it resets the same state as a failed upload.
     */
    private void onUploadFailed(Throwable e) {
        showLoading(false, "");
        imageUploader.cancelAll();
        showToast("上传图片失败", Toast.LENGTH_LONG);
        uploadIndex = 0;
        uploadedImages.clear();
    }

    @OnClick(R.id.tv_submit)
    public void onViewClicked() {
        // Does nothing until the reasons have loaded, since reasonAdapter and the footer are only
        // created then.
        if (reasonAdapter != null) {
            boolean reasonExist = false;
            for (ReportReason reason : reasonAdapter.getData()) {
                if (reason.isChecked) {
                    reasonExist = true;
                    break;
                }
            }
            // Passes when any listed reason is checked, or when "other" is checked with a remark
            // that is not blank; e.g. only "other" checked with "   " as the remark is rejected.
            if ((!otherCheckBox.isChecked() || remarkEdit.getText().toString().trim().length() == 0) && !reasonExist) {
                showToast("请至少选择1条原因", Toast.LENGTH_SHORT);
                return;
            }

            // Without photos the report goes out at once and the upload step is skipped.
            if (selectedPhotos.size() > 0)
                uploadPhotos();
            else
                submitReport();
        }
    }

    /**
     * Sends the report built from the current form; success closes the screen, code 80001 shows
     * the already-reported dialog, and other failures only show a toast so the user can submit
     * again.
     */
    private void submitReport() {
        showLoading(true, "请稍后...");
        RxUtil.unsubscribe(requests[2]);
        requests[2] = ApiHolder.getMainApi()
                .report(buildReportInfo())
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int id) {
                        showLoading(false, "");
                        if (result != null) {
                            if (result.data != null && result.data.result != null && result.data.result) {
                                showToast("举报成功", Toast.LENGTH_SHORT);
                                finish();
                            } else if (result.code == 80001) {
                                showAlreadyReportedDialog(result.message);
                            } else
                                showToast(result.message, Toast.LENGTH_SHORT);
                        } else
                            showToast(getString(R.string.network_error_msg), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Collects the key of every checked reason; the remark is sent only while "other" is checked,
     * and images are whatever the upload callbacks gathered.
     */
    private ReportInfo buildReportInfo() {
        ReportInfo info = new ReportInfo();
        // user_id is the reported user, cause_user_id the reporter.
        info.user_id = causeUserId;
        info.cause_user_id = UserManager.getUser().user_id;
        info.source = source;
        info.cause = new ArrayList<>();
        for (ReportReason reason : reasonAdapter.getData())
            if (reason.isChecked)
                info.cause.add(reason.key);
        if (otherCheckBox.isChecked())
            info.remark = remarkEdit.getText().toString().trim();
        info.images = uploadedImages;

        return info;
    }

    public void showToast(String toast, int duration) {
        ToastUtils.show(this, toast, duration);
    }

    public void showLoading(boolean show, String txt) {
        showLoadingDialog(show, txt, true);
    }

    /**
     * Showing builds a new dialog each time; hiding dismisses the current one and clears the
     * field, so hiding when nothing is shown does nothing.
     */
    public void showLoadingDialog(boolean show, String txt, boolean cancellable) {
        if (show) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(txt);
            loadingDialog.setOwnerActivity(this);
            loadingDialog.setCancelable(cancellable);
            // Cancelling this dialog stops all pending work through onLoadingCancelled.
            loadingDialog.setOnCancelListener(this::onLoadingCancelled);
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Stops the compression, reasons and report requests and all uploads, and resets the upload
     * count so the next submit starts clean.
     */
    public void onLoadingCancelled(DialogInterface dialog) {
        for (rx.Subscription request : requests)
            RxUtil.unsubscribe(request);
        RxUtil.unsubscribe(requests[0]);
        uploadIndex = 0;
        uploadedImages.clear();
        imageUploader.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // imageUploader is null when onCreate returned early because an extra was missing.
        if (imageUploader != null)
            imageUploader.cancelAll();
        RxUtil.unsubscribeAll(requests);
        // Dismisses any spinner still showing as the activity goes away.
        showLoading(false, "");
    }

    /**
     * Replaces the grid contents with the given photos and keeps load-more off for the grid.
     */
    public void showPhotos(ArrayList<PhotoEntry> photos) {
        photoAdapter.setNewData(photos);
        photoAdapter.setEnableLoadMore(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the full new selection, which replaces the old list
                    // rather than adding to it.
                    selectedPhotos = data.getParcelableArrayListExtra("image_list");
                    showPhotos(selectedPhotos);
                }
        }
    }
}
