/*
 * A screen that loads the user's authentication record, shows it read-only or editable, and saves
 * edits together with two photos. onViewCreated finds the views and calls fetchData, whose result
 * goes to bindData. If either photo URL is missing, bindData opens the editable form; otherwise it
 * shows a read-only form whose title-bar action calls changeToEditMode. Photos picked with request
 * codes 1001 and 1002 return through onActivityResult. The submit row runs sendRequest, which
 * uploads any newly picked photos in sequence and then calls save, which posts everything and
 * fetches again. The four jsz/xsz path fields are the state that picking, uploading and saving
 * share.
 */
package cn.lannevo.emergency.fragment.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.core.EventTag;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.AuthenResult;
import cn.lannevo.emergency.util.OssUploadUtils;
import cn.lannevo.emergency.util.common.IdcardValidator;

import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPicker;

public class MyAuthenFragment extends BaseFragment {

    private RelativeLayout rlTakePhoto;
    private TextView tvAbc;
    private LinearLayout llInfo;
    private EditText etName;
    private EditText etId;
    private EditText etCarId;
    private ImageView ivJsz;
    private ImageView ivXsz;
    private LinearLayout llTitleLeft;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    /**
     * Last record returned by the server. changeToEditMode reads it without a null check, which
     * holds because only bindData's branch for a non-null record wires that method up.
     */
    private AuthenResult result;
    /**
     * For each photo, the *Http field holds a server URL that save sends. The *Local field holds a
     * device path still to be uploaded. A photo counts as present when either one is non-empty,
     * and an empty *Local means there is nothing to upload.
     */
    private String jszHttp = "";
    private String xszHttp = "";
    private String jszLocal = "";
    private String xszLocal = "";

    public static MyAuthenFragment newInstance() {
        // The argument bundle is empty; the fragment reads no arguments.
        Bundle args = new Bundle();
        MyAuthenFragment fragment = new MyAuthenFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llTitleLeft = findViewById(R.id.ll_title_left);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);

        rlTakePhoto = findViewById(R.id.rl_take_photo);
        tvAbc = findViewById(R.id.tv_abc);
        llInfo = findViewById(R.id.ll_info);
        etName = findViewById(R.id.et_name);
        etId = findViewById(R.id.et_id);
        etCarId = findViewById(R.id.et_car_id);
        ivJsz = findViewById(R.id.iv_jsz);
        ivXsz = findViewById(R.id.iv_xsz);
        // The submit row stays hidden until bindData knows which mode to show, so nothing can be
        // submitted before data arrives.
        rlTakePhoto.setVisibility(View.GONE);
        setPopOrFinish();
        setTitleStr("个人认证");
        // Runs after every view lookup, because the async result feeds bindData, which touches all
        // these views.
        fetchData();
    }

    private void fetchData() {

        addToList(Api.getMyAuthentication().subscribeWith(new MyDisposableSubscriber<AuthenResult>() {
            @Override
            public void onServerFail(ErrorResult result) {
                // On a server failure only a toast appears, so on first load the form stays empty
                // and the submit row stays hidden.
                toast(result.message);
            }

            @Override
            public void onSuccess(AuthenResult result) {
                bindData(result);
            }
        }));
    }

    private void bindData(AuthenResult result) {
        // A null result is stored but changes no view.
        this.result = result;
        if (this.result != null) {
            // This branch does not copy either record URL into jszHttp or xszHttp, and it resets
            // both images to add_photo. If only one URL exists, the user must still pick both
            // photos before sendRequest passes its photo checks.
            if (TextUtils.isEmpty(this.result.JSZ_URL) || TextUtils.isEmpty(this.result.XSZ_URL)) { //用户没有认证过
                rlTakePhoto.setVisibility(View.VISIBLE);
                tvAbc.setText("认证");
                ivJsz.setImageResource(R.drawable.add_photo);
                ivJsz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1001 sends the picked path to the jsz slot in
                        // onActivityResult, and 1002 (below) to the xsz slot. Only one photo can
                        // be chosen, with nothing preselected.
                        PhotoPicker.builder()
                                .setPhotoCount(1)
                                .setGridColumnCount(3)
                                .setSelected(new ArrayList<String>())
                                .setPreviewEnabled(false)
                                .startCode(getHostActivity(),
                                        1001);
                    }
                });
                etName.setEnabled(true);
                // Only the name is prefilled here; the ID and card-number fields keep whatever
                // text they already hold.
                if (!TextUtils.isEmpty(this.result.DRIVER_NAME))
                    etName.setText(this.result.DRIVER_NAME);
                etId.setEnabled(true);
                etCarId.setEnabled(true);
                ivXsz.setImageResource(R.drawable.add_photo);
                ivXsz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoPicker.builder()
                                .setPhotoCount(1)
                                .setGridColumnCount(3)
                                .setSelected(new ArrayList<String>())
                                .setPreviewEnabled(false)
                                .startCode(getHostActivity(),
                                        1002);
                    }
                });
                // The submit row is the save button, and tvAbc is its label, "认证" here and "保存" in
                // edit mode.
                rlTakePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendRequest();
                    }
                });
            } else {
                rlTakePhoto.setVisibility(View.GONE);
                etName.setText(this.result.DRIVER_NAME);
                etName.setEnabled(false);
                etId.setText(this.result.DRIVER_SFZ);
                etId.setEnabled(false);
                etCarId.setText(this.result.DRIVER_JSZ_NO);
                etCarId.setEnabled(false);
                // Keeping the server URLs lets sendRequest pass the photo checks and re-send the
                // existing photos when the user changes only the text fields. Paths picked before
                // are dropped, so they are not uploaded again.
                jszHttp = this.result.JSZ_URL;
                xszHttp = this.result.XSZ_URL;
                jszLocal = "";
                xszLocal = "";
                // thumbnail(0.5f) shows a half-resolution version first, and ic_holder covers both
                // loading and failure.
                Glide.with(getHostActivity()).load(jszHttp).centerCrop()
                        .dontAnimate().thumbnail(0.5f).placeholder(R.drawable.ic_holder)
                        .error(R.drawable.ic_holder).into(ivJsz);
                Glide.with(getHostActivity()).load(xszHttp).centerCrop()
                        .dontAnimate().thumbnail(0.5f).placeholder(R.drawable.ic_holder)
                        .error(R.drawable.ic_holder).into(ivXsz);
                // In read-only mode a tap previews the server image instead of opening the picker.
                // The URL is read when the tap happens.
                ivJsz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(jszHttp);
                        PhotoPagerActivity.startMySelf(getHostActivity(), 0, list, false);

                    }
                });
                ivXsz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(xszHttp);
                        PhotoPagerActivity.startMySelf(getHostActivity(), 0, list, false);
                    }
                });
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText("修改");
                // The title-bar action is the only way from read-only mode into edit mode.
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeToEditMode();
                    }
                });
            }
        }
    }

    //变成可以编辑的状态
    private void changeToEditMode() {
        // This edits the read-only form in place. The photos keep showing the server images, and
        // jszHttp/xszHttp still hold those URLs, so saving without picking new photos sends the
        // existing ones.
        tvRight.setText("取消");
        rlTakePhoto.setVisibility(View.VISIBLE);
        rlTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
        tvAbc.setText("保存");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling fetches again. When the record still has both URLs, bindData's
                // read-only branch restores the fields, clears the local paths and points the
                // title action back to changeToEditMode. The label is set right away because the
                // fetch finishes later.
                fetchData();
                tvRight.setText("修改");
            }
        });
        ivJsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(new ArrayList<String>())
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(),
                                1001);
            }
        });
        etName.setEnabled(true);
        if(!TextUtils.isEmpty(result.DRIVER_NAME))
            etName.setText(result.DRIVER_NAME);
        etId.setEnabled(true);
        etCarId.setEnabled(true);
        ivXsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(new ArrayList<String>())
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(),
                                1002);
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure with a toast: three non-empty fields,
     * a valid ID number, then a photo for each slot from either a local pick or an existing URL.
     */
    private void sendRequest() {
        String name = etName.getText().toString().trim();
        String idCard = etId.getText().toString().trim();
        String carId = etCarId.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            toast("请输入身份证号");
            return;
        }
        if (TextUtils.isEmpty(carId)) {
            toast("请输入驾驶证号");
            return;
        }
        IdcardValidator validator = new IdcardValidator();
        if (!validator.isValidatedAllIdcard(idCard)) {
            toast("请输入正确的身份证号");
            return;
        }
        if (TextUtils.isEmpty(jszLocal) && TextUtils.isEmpty(jszHttp)) {
            toast("请选择一张驾驶证图片");
            return;
        }
        if (TextUtils.isEmpty(xszLocal) && TextUtils.isEmpty(xszHttp)) {
            toast("请选择一张行驶证图片");
            return;
        }
        // If both photos are local, jsz uploads first and xsz uploads from its success callback,
        // so save runs once both URLs are stored. If one is local, only it uploads. If neither is,
        // save runs with the existing URLs.
        if (!TextUtils.isEmpty(jszLocal)) {
            startProgressBar("发送图片中...");
            addToList(OssUploadUtils.sendIamge(jszLocal).subscribe(new Consumer<String>() {
                @Override
                public void accept(String jszUrl) throws Exception {
                    // Overwriting jszHttp before save is what makes save send the new URL.
                    // jszLocal is not cleared, so a retry after a failed xsz upload uploads both
                    // photos again.
                    jszHttp = jszUrl;
                    if (!TextUtils.isEmpty(xszLocal)) {
                        addToList(OssUploadUtils.sendIamge(xszLocal).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String xszUrl) throws Exception {
                                xszHttp = xszUrl;
                                save();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // On any upload failure the progress bar opened above is closed
                                // and save is skipped, leaving the form as it was so the user can
                                // retry.
                                closePrograssBar();
                                toast("上传图片失败!请检查网络");
                            }
                        }));
                    } else {
                        save();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    closePrograssBar();
                    toast("上传图片失败!请检查网络");
                }
            }));
        } else if (!TextUtils.isEmpty(xszLocal)) {
            startProgressBar("发送图片中...");
            addToList(OssUploadUtils.sendIamge(xszLocal).subscribe(new Consumer<String>() {
                @Override
                public void accept(String xszUrl) throws Exception {
                    xszHttp = xszUrl;
                    save();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    closePrograssBar();
                    toast("上传图片失败!请检查网络");
                }
            }));
        } else {
            save();
        }
    }

    private void save() {
        // This opens a second progress message on top of the upload one when uploads came first;
        // both success and server failure close it.
        startProgressBar("保存中...");
        // The text fields are read again here, trimmed, alongside the current user id from
        // UserModel and whatever jszHttp and xszHttp hold after any uploads.
        addToList(Api.saveMyAuthentication(UserModel.getInstance().getUserId(),
                etName.getText().toString().trim(),
                etId.getText().toString().trim(),
                etCarId.getText().toString().trim(),
                jszHttp, xszHttp).subscribeWith(new MyDisposableSubscriber<String>() {
            @Override
            public void onServerFail(ErrorResult result) {
                toast(result.message);
                closePrograssBar();
            }

            @Override
            public void onSuccess(String response) {
                toast("保存成功!");
                // Fetching again lets bindData redraw from the saved record, and the event tells
                // listeners for personcenterNeedRefresh to reload.
                fetchData();
                //发个事件告诉个人中心需要更新
                postEvent(EventTag.personcenterNeedRefresh);
                closePrograssBar();
            }
        }));
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_authen;
    }

    /**
     * Only RESULT_OK replies for 1001 or 1002 change state. A null intent or a missing
     * "SELECTED_PHOTOS" extra leaves the slot as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> photos = null;
        if (requestCode == 1001
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                photos = data
                        .getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null) {
                // Since setPhotoCount(1) limits the pick, the first entry is the chosen path.
                // Clearing jszHttp makes the new local file the photo that sendRequest uploads and
                // save sends, in place of the old server URL.
                jszLocal = photos.get(0);
                jszHttp = "";
                // Glide shows the local file right away as a preview before any upload.
                Glide.with(getHostActivity()).load(jszLocal).centerCrop().dontAnimate()
                        .thumbnail(0.5f).placeholder(R.drawable.ic_holder)
                        .error(R.drawable.ic_holder).into(ivJsz);
            }
        }
        if (requestCode == 1002
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                photos = data
                        .getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null) {
                // Same as the jsz slot: the picked path replaces xszHttp, so the next save uploads
                // and sends this file.
                xszLocal = photos.get(0);
                xszHttp = "";
                Glide.with(getHostActivity()).load(xszLocal).centerCrop().dontAnimate()
                        .thumbnail(0.5f).placeholder(R.drawable.ic_holder)
                        .error(R.drawable.ic_holder).into(ivXsz);
            }
        }
    }
}
