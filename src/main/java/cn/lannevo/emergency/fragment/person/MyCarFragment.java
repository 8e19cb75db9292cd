/*
 * Shows and edits the signed-in user's vehicle record: plate number, type, length, load and a body
 * photo. On view creation it requests the saved record and three option lists in parallel. The
 * record drives bindData, which picks a read-only display mode when a photo URL exists and an edit
 * mode otherwise. In edit mode, tapping a row opens a bottom picker dialog filled from one of the
 * lists, and the chosen name is written into that row's text view. Saving checks the fields,
 * uploads a newly picked photo first if there is one, maps the shown names back to IDs and
 * submits, then refetches so the screen returns to display mode.
 */
package cn.lannevo.emergency.fragment.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import cn.lannevo.emergency.network.result.CarResult;
import cn.lannevo.emergency.network.result.TruckTypeBean;
import cn.lannevo.emergency.util.OssUploadUtils;
import cn.lannevo.wuliu.view.PickerView;

import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPicker;

/**
 * Car authentication
 */
public class MyCarFragment extends BaseFragment {
    private LinearLayout llTitleLeft;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvAbc;
    private LinearLayout llInfo;
    private EditText etName;
    private LinearLayout llCarType;
    private TextView tvChooseCarType;
    private View viewCarType;
    private TextView tvCarType;
    private LinearLayout llCarLength;
    private TextView tvChooseCarLength;
    private View viewCatLength;
    private TextView tvCarLength;
    private LinearLayout llCarWight;
    private TextView tvChooseCarWight;
    private View viewCatWight;
    private TextView tvCarWight;
    private RelativeLayout rlTakePhoto;
    private ImageView icCar;
    /**
     * Last record from the server. It is null until the first request succeeds, and bindData does
     * nothing while it is null.
     */
    private CarResult result;
    /**
     * Option lists filled by fetchData. The pickers refuse to open while their list is empty, and
     * save looks IDs up in them by displayed name.
     */
    private List<TruckTypeBean> carTypes = new ArrayList<>();
    private List<TruckTypeBean> carLengths = new ArrayList<>();
    private List<TruckTypeBean> carWights = new ArrayList<>();
    /**
     * Local path of a photo that was picked but not yet uploaded, or empty when there is none.
     * prepare uploads it whenever it is non-empty.
     */
    private String carLocal = "";
    /**
     * Remote URL of the body photo that save submits. It is set from the record in display mode or
     * from the upload result. It is cleared when a new photo is picked, so the old URL is not
     * submitted alongside it.
     */
    private String carHttp = "";

    public static MyCarFragment newInstance() {
        Bundle bundle = new Bundle();
        MyCarFragment fragment = new MyCarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override protected int getLayoutResId() {
        return R.layout.fragment_mycar;
    }

    /**
     * Every view is bound before fetchData runs, because its callbacks and bindData write to these
     * fields.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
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
        llCarType = findViewById(R.id.ll_car_type);
        tvChooseCarType = findViewById(R.id.tv_choose_car_type);
        viewCarType = findViewById(R.id.view_car_type);
        tvCarType = findViewById(R.id.tv_car_type);
        llCarLength = findViewById(R.id.ll_car_length);
        tvChooseCarLength = findViewById(R.id.tv_choose_car_length);
        viewCatLength = findViewById(R.id.view_cat_length);
        tvCarLength = findViewById(R.id.tv_car_length);
        llCarWight = findViewById(R.id.ll_car_wight);
        tvChooseCarWight = findViewById(R.id.tv_choose_car_wight);
        viewCatWight = findViewById(R.id.view_cat_wight);
        tvCarWight = findViewById(R.id.tv_car_wight);
        icCar = findViewById(R.id.ic_car);
        setPopOrFinish();
        setTitleStr("车辆认证");
        fetchData();
    }

    /**
     * Fires four independent requests whose callbacks may arrive in any order, each registered
     * with addToList. It runs again after a successful save and when an edit is cancelled, so each
     * list is cleared before refilling; otherwise the options would be duplicated.
     */
    private void fetchData() {
        addToList(Api.getMyCar().subscribeWith(new MyDisposableSubscriber<CarResult>() {
            @Override public void onSuccess(CarResult carResult) {
                result = carResult;
                bindData();
            }

            @Override public void onServerFail(ErrorResult errorResult) {
                toast(errorResult.message);
            }
        }));

        //车辆类型
        addToList(Api.findTruckType().subscribeWith(new MyDisposableSubscriber<List<TruckTypeBean>>() {
            @Override public void onServerFail(ErrorResult errorResult) {
                toast(errorResult.message);
            }

            @Override public void onSuccess(List<TruckTypeBean> list) {
                carTypes.clear();
                carTypes.addAll(list);
            }
        }));
        //车辆长度
        addToList(Api.findTruckLengthOrLoad("35")
                .subscribeWith(new MyDisposableSubscriber<List<TruckTypeBean>>() {
                    @Override public void onServerFail(ErrorResult errorResult) {
                        toast(errorResult.message);
                    }

                    @Override public void onSuccess(List<TruckTypeBean> list) {
                        carLengths.clear();
                        carLengths.addAll(list);
                    }
                }));

        //车辆载重       货车载重吨位
        addToList(Api.findTruckLengthOrLoad("40")
                .subscribeWith(new MyDisposableSubscriber<List<TruckTypeBean>>() {
                    @Override public void onServerFail(ErrorResult errorResult) {
                        toast(errorResult.message);
                    }

                    @Override public void onSuccess(List<TruckTypeBean> list) {
                        carWights.clear();
                        carWights.addAll(list);
                    }
                }));
    }

    /**
     * Chooses the mode from CS_URL. A null value means no vehicle photo is on record, so the form
     * opens for entry; otherwise the fields are filled and locked.
     */
    private void bindData() {
        if (result == null) {
            return;
        }
        if (result.CS_URL == null) {//编辑模式
            etName.setEnabled(true);
            rlTakePhoto.setVisibility(View.VISIBLE);
            viewCarType.setVisibility(View.VISIBLE);
            viewCatLength.setVisibility(View.VISIBLE);
            viewCatWight.setVisibility(View.VISIBLE);
            llCarType.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showCarTypePickView();
                }
            });
            llCarLength.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showCarLengthPickView();
                }
            });
            llCarWight.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showCarWigthPickView();
                }
            });
            // The add-photo image opens a single-photo picker. Request code 1001 is matched again
            // in onActivityResult.
            icCar.setImageResource(R.drawable.add_photo);
            icCar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setGridColumnCount(3)
                            .setSelected(new ArrayList<String>())
                            .setPreviewEnabled(false)
                            .startCode(getHostActivity(), 1001);
                }
            });
            showDropDown(tvCarType);
            showDropDown(tvCarLength);
            showDropDown(tvCarWight);

            // Tapping the photo area runs prepare, the only path that leads to saving.
            rlTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    prepare();
                }
            });
        } else {//显示模式
            etName.setText(result.TRUCK_CODE);
            etName.setEnabled(false);
            viewCarType.setVisibility(View.GONE);
            viewCatLength.setVisibility(View.GONE);
            viewCatWight.setVisibility(View.GONE);
            tvChooseCarType.setText("车型");
            tvChooseCarLength.setText("车长");
            tvChooseCarWight.setText("载重");
            // Clearing clickable after an earlier edit mode has set listeners stops the rows from
            // opening pickers, since views only dispatch clicks while clickable. changeToEditMode
            // turns it back on.
            llCarWight.setClickable(false);
            llCarLength.setClickable(false);
            llCarType.setClickable(false);

            tvCarType.setText(result.TRUCK_TYPE_DICT);
            tvCarLength.setText(result.TRUCK_LENGTH_DICT);
            tvCarWight.setText(result.TRUCK_LOAD_DICT);
            carHttp = result.CS_URL;
            // A photo picked before is dropped, so it is not uploaded again.
            carLocal = "";
            Glide.with(getHostActivity())
                    .load(carHttp)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.ic_holder)
                    .error(R.drawable.ic_holder)
                    .into(icCar);
            // In display mode the photo opens a full-screen viewer on the remote URL instead of
            // the picker.
            icCar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ArrayList<String> s = new ArrayList<String>();
                    s.add(carHttp);
                    PhotoPagerActivity.startMySelf(getHostActivity(), 0, s, false);
                }
            });
            rlTakePhoto.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("修改");
            // The top-right action switches to edit mode, and changeToEditMode replaces this
            // listener with a cancel one.
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    changeToEditMode();
                }
            });
            hideDropDown(tvCarType);
            hideDropDown(tvCarLength);
            hideDropDown(tvCarWight);
        }
    }

    /**
     * Only reached from display mode, so result is non-null here. Unlike the first-time edit
     * branch, it keeps the current values in the rows and in carHttp. Saving without picking a new
     * photo therefore resubmits the stored URL.
     */
    private void changeToEditMode() {
        tvRight.setText("取消");
        rlTakePhoto.setVisibility(View.VISIBLE);
        viewCarType.setVisibility(View.VISIBLE);
        viewCatLength.setVisibility(View.VISIBLE);
        tvChooseCarType.setText("选择车型");
        tvChooseCarLength.setText("选择车长");
        tvChooseCarWight.setText("选择载重");
        viewCatWight.setVisibility(View.VISIBLE);
        rlTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                prepare();
            }
        });
        tvAbc.setText("保存");
        // Cancel restores the label and refetches. The fresh record then rebinds display mode,
        // which discards unsaved edits in the views and clears carLocal.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tvRight.setText("修改");
                fetchData();
            }
        });
        icCar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(new ArrayList<String>())
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(), 1001);
            }
        });
        etName.setEnabled(true);
        if (!TextUtils.isEmpty(result.TRUCK_CODE)) {
            etName.setText(result.TRUCK_CODE);
        }
        // The rows are made clickable again to undo the display-mode lock before their picker
        // listeners are attached.
        llCarType.setClickable(true);
        llCarLength.setClickable(true);
        llCarWight.setClickable(true);
        llCarType.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCarTypePickView();
            }
        });
        llCarLength.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCarLengthPickView();
            }
        });
        llCarWight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCarWigthPickView();
            }
        });
        showDropDown(tvCarType);
        showDropDown(tvCarLength);
        showDropDown(tvCarWight);
    }

    /**
     * Checks run in field order and stop at the first failure with a toast. A photo is required,
     * either as a local pick or an existing URL. For example, editing without picking a new photo
     * leaves carLocal empty and carHttp at the stored URL, so save runs directly.
     */
    private void prepare() {
        String carNumber = etName.getText().toString().trim();
        String carTypeName = tvCarType.getText().toString().trim();
        String carLengthName = tvCarLength.getText().toString().trim();
        String carWighName = tvCarWight.getText().toString().trim();

        if (TextUtils.isEmpty(carNumber)) {
            toast("请输入车牌号");
            return;
        }
        if (TextUtils.isEmpty(carTypeName)) {
            toast("请选择车型");
            return;
        }
        if (TextUtils.isEmpty(carLengthName)) {
            toast("请选择车长");
            return;
        }
        if (TextUtils.isEmpty(carWighName)) {
            toast("请选择载重");
            return;
        }
        if (TextUtils.isEmpty(carLocal) && TextUtils.isEmpty(carHttp)) {
            toast("请选择一张车身照片");
            return;
        }
        // A pending local photo takes priority: it is uploaded, and the returned URL becomes
        // carHttp before save runs. If that save then fails, carLocal is still set, so the next
        // attempt uploads again.
        if (!TextUtils.isEmpty(carLocal)) {
            startProgressBar("发送图片中...");
            addToList(OssUploadUtils.sendIamge(carLocal).subscribe(new Consumer<String>() {
                @Override public void accept(String s) throws Exception {
                    carHttp = s;
                    save();
                }
            }, new Consumer<Throwable>() {
                // On upload failure carHttp stays empty from the pick, so nothing is saved and
                // carLocal is kept for a retry.
                @Override public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    closePrograssBar();
                    toast("上传图片失败!请检查网络");
                }
            }));
        } else {
            save();
        }
    }

    /**
     * Sends the IDs that match the texts in the three rows. A name missing from its list, for
     * instance when that list never loaded, is sent as an empty ID. The progress bar is closed in
     * both callbacks.
     */
    private void save() {
        startProgressBar("保存中...");
        addToList(Api.saveMyCarMessage(UserModel.getInstance().getUserId(), etName.getText()
                        .toString()
                        .trim(), getIdFromName(tvCarType.getText().toString(), carTypes),
                getIdFromName(tvCarLength.getText().toString(), carLengths),
                getIdFromName(tvCarWight.getText().toString(), carWights), carHttp).subscribeWith(new MyDisposableSubscriber<String>() {
            @Override public void onServerFail(ErrorResult errorResult) {
                toast(errorResult.message);
                closePrograssBar();
            }

            // Refetching after success lets bindData show the saved record and clear carLocal when
            // the record comes back with a photo URL. The posted event lets other screens refresh.
            @Override public void onSuccess(String o) {
                closePrograssBar();
                postEvent(EventTag.personcenterNeedRefresh);
                toast("保存成功");
                fetchData();
            }
        }));
    }

    /**
     * Handles the picker started with request code 1001. Other codes and cancelled picks leave the
     * photo state unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null) {
                // Only the first path is used, since the picker is limited to one photo.
                carLocal = photos.get(0);

                // Clearing the remote URL forces prepare to upload this pick rather than submit
                // the previous photo.
                carHttp = "";
                Glide.with(getHostActivity())
                        .load(carLocal)
                        .centerCrop()
                        .dontAnimate()
                        .thumbnail(0.5f)
                        .placeholder(R.drawable.ic_holder)
                        .error(R.drawable.ic_holder)
                        .into(icCar);
            }
        }
    }

    /**
     * Each picker creates a new dialog on every tap and stores it here, so its button listeners
     * can dismiss it and read the picker.
     */
    Dialog carTypeDialog;
    PickerView carTypePickView;
    Dialog carLengthDialog;
    PickerView carLengthPickView;
    Dialog carWigthDialog;
    PickerView carWigthPickView;

    /**
     * An empty list means its request failed or has not returned yet, so the dialog is not shown.
     * This check also keeps strings[0] below in range.
     */
    private void showCarTypePickView() {
        if (carTypes.size() == 0) {
            toast("请检查网络");
            return;
        }
        carTypeDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = carTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        carTypeDialog.setContentView(R.layout.dialog_picker);
        // A bottom-anchored sheet stretched to the display width, with 28 px side padding and 20
        // px bottom padding on the decor view.
        window.getDecorView().setPadding(28, 0, 28, 20);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = carTypeDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        carTypeDialog.getWindow().setAttributes(lp);

        carTypeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                carTypeDialog.dismiss();
            }
        });

        carTypePickView = carTypeDialog.findViewById(R.id.pv_trap_sum);
        ((TextView) carTypeDialog.findViewById(R.id.dialog_title)).setText("车辆类型");
        // OK copies the picker's current text into the row. save later converts that text back to
        // an ID through getIdFromName.
        carTypeDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tvCarType.setText(carTypePickView.getPickerText());
                carTypeDialog.dismiss();
            }
        });
        String[] strings = toArrayFromBeanList(carTypes);
        carTypePickView.setArray(strings, strings[0]);
        carTypeDialog.show();
    }

    /**
     * Same layout and flow as the type picker, but over carLengths and writing into tvCarLength.
     */
    private void showCarLengthPickView() {
        if (carLengths.size() == 0) {
            toast("请检查网络");
            return;
        }
        carLengthDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = carLengthDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        carLengthDialog.setContentView(R.layout.dialog_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = carLengthDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        carLengthDialog.getWindow().setAttributes(lp);

        carLengthDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                carLengthDialog.dismiss();
            }
        });

        carLengthPickView = carLengthDialog.findViewById(R.id.pv_trap_sum);
        ((TextView) carLengthDialog.findViewById(R.id.dialog_title)).setText("车辆长度");
        carLengthDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tvCarLength.setText(carLengthPickView.getPickerText());
                carLengthDialog.dismiss();
            }
        });
        String[] strings = toArrayFromBeanList(carLengths);
        carLengthPickView.setArray(strings, strings[0]);
        carLengthDialog.show();
    }

    /**
     * Same layout and flow as the type picker, but over carWights and writing into tvCarWight.
     */
    private void showCarWigthPickView() {
        if (carWights.size() == 0) {
            toast("请检查网络");
            return;
        }
        carWigthDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = carWigthDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        carWigthDialog.setContentView(R.layout.dialog_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = carWigthDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        carWigthDialog.getWindow().setAttributes(lp);

        carWigthDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                carWigthDialog.dismiss();
            }
        });

        carWigthPickView = carWigthDialog.findViewById(R.id.pv_trap_sum);
        ((TextView) carWigthDialog.findViewById(R.id.dialog_title)).setText("车辆载重");
        carWigthDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tvCarWight.setText(carWigthPickView.getPickerText());
                carWigthDialog.dismiss();
            }
        });
        String[] strings = toArrayFromBeanList(carWights);
        carWigthPickView.setArray(strings, strings[0]);
        carWigthDialog.show();
    }

    /**
     * Keeps list order, so each picker position matches its index in the list.
     */
    private String[] toArrayFromBeanList(List<TruckTypeBean> list) {
        List<String> strings = new ArrayList<String>();
        for (TruckTypeBean t : list) {
            strings.add(t.DICT_ITEM_NAME);
        }
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Linear scan for an exact name match; when names repeat, the first entry's ID wins. It
     * returns an empty string when nothing matches, which is immediate for an empty list.
     */
    private String getIdFromName(String name, List<TruckTypeBean> list) {
        for (TruckTypeBean t : list) {
            if (name.equals(t.DICT_ITEM_NAME)) {
                return t.DICT_ITEM_ID;
            }
        }
        return "";
    }
}
