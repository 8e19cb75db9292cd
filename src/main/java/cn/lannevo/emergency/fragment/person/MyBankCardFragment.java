/*
 * Shows the user's saved bank card and lets them enter or change it. On view creation it loads the
 * province list and then the saved card, and bindData picks a read-only or an editable layout
 * depending on whether a card number exists. Province and city are chosen in bottom-sheet picker
 * dialogs filled from the pros and citys lists; choosing a province triggers a city lookup. Saving
 * checks five fields, posts them with the user id, broadcasts a refresh event and reloads, so the
 * screen returns through fetchData and bindData after every save or cancel.
 */
package cn.lannevo.emergency.fragment.person;

import android.app.Dialog;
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
import cn.lannevo.emergency.network.result.BankResult;
import cn.lannevo.emergency.network.result.CityBean;
import cn.lannevo.emergency.network.result.ProBean;
import cn.lannevo.wuliu.view.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:我的银行卡页面
 */

public class MyBankCardFragment extends BaseFragment {
    /**
     * Bound in onViewCreated before fetchData runs, because the network callbacks reach them
     * through bindData.
     */
    private LinearLayout llTitleLeft;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout llInfo;
    private EditText etName;
    private EditText etId;
    private EditText etBankName;
    private LinearLayout llPro;
    private TextView tvChoosePro;
    private View viewPro;
    private TextView tvPro;
    private LinearLayout llCity;
    private TextView tvChooseCity;
    private View viewCity;
    private TextView tvCity;
    private RelativeLayout rlTakePhoto;
    private TextView tvAbc;

    /**
     * Card from the last getMyBankCard response; null until one succeeds, and bindData does
     * nothing while it is null.
     */
    private BankResult result;
    /**
     * Cities of the current province, refilled by fetchCityData or by the province dialog's OK
     * button; showCity refuses to open while it is empty.
     */
    private List<CityBean> citys = new ArrayList<>();
    /**
     * Provinces, filled before the card is requested, so they are ready when the form becomes
     * editable.
     */
    private List<ProBean> pros = new ArrayList<>();

    /**
     * The bundle is empty and no argument is read back.
     */
    public static MyBankCardFragment newInstance() {
        Bundle args = new Bundle();

        MyBankCardFragment fragment = new MyBankCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_bank_card;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llTitleLeft = findViewById(R.id.ll_title_left);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        llInfo = findViewById(R.id.ll_info);
        etName = findViewById(R.id.et_name);
        etId = findViewById(R.id.et_id);
        etBankName = findViewById(R.id.et_bank_name);
        llPro = findViewById(R.id.ll_pro);
        tvChoosePro = findViewById(R.id.tv_choose_pro);
        viewPro = findViewById(R.id.view_pro);
        tvPro = findViewById(R.id.tv_pro);
        llCity = findViewById(R.id.ll_city);
        tvChooseCity = findViewById(R.id.tv_choose_city);
        viewCity = findViewById(R.id.view_city);
        tvCity = findViewById(R.id.tv_city);
        rlTakePhoto = findViewById(R.id.rl_take_photo);
        tvAbc = findViewById(R.id.tv_abc);
        // Kept hidden until bindData chooses edit mode, so nothing can be submitted before the
        // card has loaded.
        rlTakePhoto.setVisibility(View.GONE);
        setPopOrFinish();
        setTitleStr("银行卡认证");
        fetchData();
    }

    /**
     * The two requests are chained: the card is requested only after provinces succeed, so a
     * failed province call shows a toast and leaves the form unbound. Cancel and a successful save
     * both call this again to rebuild the screen.
     */
    private void fetchData() {
        addToList(Api.findProvince()
                .subscribeWith(new MyDisposableSubscriber<List<ProBean>>() {
                    @Override
                    public void onServerFail(ErrorResult errorResult) {
                        toast(errorResult.message);
                    }

                    @Override
                    public void onSuccess(List<ProBean> proBeen) {
                        // Clearing first stops repeated loads from duplicating provinces in the
                        // picker.
                        pros.clear();
                        pros.addAll(proBeen);
                        addToList(Api.getMyBankCard()
                                .subscribeWith(new MyDisposableSubscriber<BankResult>() {
                                    @Override
                                    public void onServerFail(ErrorResult errorResult) {
                                        toast(errorResult.message);
                                    }

                                    @Override
                                    public void onSuccess(BankResult bankResult) {
                                        result = bankResult;
                                        bindData();
                                    }
                                }));
                    }
                }));
    }

    /**
     * Switches the form between two modes using only whether result carries a card number.
     */
    private void bindData() {
        if (result == null) {
            return;
        }
        // TextUtils.isEmpty is true for null as well as "", so a missing card number opens the
        // editable form, with the name prefilled when the server already knows it.
        if (TextUtils.isEmpty(result.BANK_NO)) {
            // 可编辑
            if (!TextUtils.isEmpty(result.CARD_NAME)) {
                etName.setText(result.CARD_NAME);
            }
            etName.setEnabled(true);
            etBankName.setEnabled(true);
            etId.setEnabled(true);
            llPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProPickView();
                }
            });
            llCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCity();
                }
            });
            rlTakePhoto.setVisibility(View.VISIBLE);
            rlTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInfo();
                }
            });
            viewCity.setVisibility(View.VISIBLE);
            viewPro.setVisibility(View.VISIBLE);
            showDropDown(tvPro);
            showDropDown(tvCity);
        } else {
            // 不可编辑
            etName.setText(result.CARD_NAME);
            etName.setEnabled(false);
            tvChoosePro.setText("省份");
            tvChooseCity.setText("城市");

            etBankName.setText(result.CARD_BANK);
            etBankName.setEnabled(false);

            etId.setText(result.BANK_NO);
            etId.setEnabled(false);

            viewCity.setVisibility(View.GONE);
            viewPro.setVisibility(View.GONE);
            tvPro.setText(result.PROVINCE);


            // Runs after tvPro gets the saved province at 184, because fetchCityData queries with
            // that text; the loaded cities let showCity work later without choosing the province
            // again.
            fetchCityData();
            // Listeners left by an earlier edit mode stay on llPro and llCity, and clearing the
            // clickable flag is what stops them from responding to taps.
            llPro.setClickable(false);
            tvCity.setText(result.CITY);
            llCity.setClickable(false);
            rlTakePhoto.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("修改");
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changToEditMode();
                }
            });
            hideDropDown(tvPro);
            hideDropDown(tvCity);
        }
    }

    /**
     * Turns the read-only form into an editable one without reloading; the right button becomes
     * cancel, and the row listeners are attached here because the read-only path never sets them.
     */
    private void changToEditMode() {
        etName.setEnabled(true);
        etBankName.setEnabled(true);
        etId.setEnabled(true);
        tvChoosePro.setText("选择省份");
        tvChooseCity.setText("选择城市");
        llPro.setClickable(true);
        viewCity.setVisibility(View.VISIBLE);
        viewPro.setVisibility(View.VISIBLE);
        llCity.setClickable(true);
        rlTakePhoto.setVisibility(View.VISIBLE);
        tvAbc.setText("保存");
        rlTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("取消");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRight.setText("修改");
                // Cancel discards unsaved edits by reloading from the server, and bindData then
                // rebuilds the read-only form.
                fetchData();
            }
        });
        llPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProPickView();
            }
        });
        llCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCity();
            }
        });
        showDropDown(tvPro);
        showDropDown(tvCity);
    }

    /**
     * Stores the cities of the province shown in tvPro without showing them; a failed request
     * keeps the previous citys.
     */
    private void fetchCityData() {
        addToList(Api.findCity(tvPro.getText().toString().trim())
                .subscribeWith(new MyDisposableSubscriber<List<CityBean>>() {
                    @Override
                    public void onServerFail(ErrorResult errorResult) {
                        toast(errorResult.message);
                    }

                    @Override
                    public void onSuccess(List<CityBean> cityBeen) {
                        citys.clear();
                        citys.addAll(cityBeen);
                    }
                }));
    }

    /**
     * Fields are trimmed and checked in order: name, card number, bank, province, city. The first
     * empty one shows its prompt and stops before any request, so a name of "  " trims to "" and
     * fails the first check.
     */
    private void saveInfo() {
        String name=etName.getText().toString().trim();
        String cardId=etId.getText().toString().trim();
        String cardBank=etBankName.getText().toString().trim();
        String pro=tvPro.getText().toString().trim();
        String city=tvCity.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            toast("请输入开户人姓名");
            return;
        }
        if(TextUtils.isEmpty(cardId)){
            toast("请输入银行卡号");
            return;
        }
        if(TextUtils.isEmpty(cardBank)){
            toast("请输入开户银行");
            return;
        }
        if(TextUtils.isEmpty(pro)){
            toast("请选择省份");
            return;
        }
        if(TextUtils.isEmpty(city)){
            toast("请选择城市");
            return;
        }

        // The progress bar is closed in both the failure and the success callback.
        startProgressBar("提交中...");
        addToList(Api.saveMyBankCard(UserModel.getInstance().getUserId(),name,cardId,cardBank,pro,city)
                .subscribeWith(new MyDisposableSubscriber<String>() {
                    @Override
                    public void onServerFail(ErrorResult errorResult) {
                        toast(errorResult.message);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(String s) {
                        closePrograssBar();
                        // Other screens are told to refresh, then fetchData reloads the card; once
                        // it has a number, bindData shows the read-only form.
                        postEvent(EventTag.personcenterNeedRefresh);
                        fetchData();
                    }
                }));
    }


    /**
     * Recreated on every showCity call; the fields only let the button listeners reach the current
     * dialog.
     */
    Dialog cityDialog;
    PickerView cityPickView;

    /**
     * Both guards run before any dialog is built: a province must be shown and its cities must
     * have arrived.
     */
    private void showCity() {
        if (TextUtils.isEmpty(tvPro.getText().toString().trim())) {
            toast("请先选择省份");
            return;
        }
        // citys is empty until a city lookup succeeds, for example right after a province is
        // picked and its request has not yet returned.
        if (citys.size() == 0) {
            toast("网络异常，请稍后重试");
            return;
        }
        cityDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = cityDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        cityDialog.setContentView(R.layout.dialog_picker);

        // Padding is in pixels and the window width is set to the full display width so the sheet
        // spans the screen.
        window.getDecorView().setPadding(28, 0, 28, 20);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = cityDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        cityDialog.getWindow().setAttributes(lp);

        cityDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityDialog.dismiss();
            }
        });

        cityPickView = cityDialog.findViewById(R.id.pv_trap_sum);

        TextView title = cityDialog.findViewById(R.id.dialog_title);
        title.setText("选择开户城市");
        cityDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK copies the picker's text into tvCity; the cancel button leaves the
                // current city as it was.
                tvCity.setText(cityPickView.getPickerText());
                cityDialog.dismiss();
            }
        });
        String[] arrays = toArrayFromCityList(citys);
        // arrays has at least one entry because of the size check above; the picker opens on the
        // first city, not on the current tvCity value.
        cityPickView.setArray(arrays, arrays[0]);
        cityDialog.show();
    }


    /**
     * Recreated on every showProPickView call, in the same way as the city dialog.
     */
    Dialog proDialog;
    PickerView proPickView;

    private void showProPickView() {
        // This check also guarantees arrays[0] below exists.
        if (pros.size() == 0) {
            toast("请检查网络");
            return;
        }
        proDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = proDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        proDialog.setContentView(R.layout.dialog_picker);

        window.getDecorView().setPadding(28, 0, 28, 20);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = proDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        proDialog.getWindow().setAttributes(lp);

        proDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proDialog.dismiss();
            }
        });

        proPickView = proDialog.findViewById(R.id.pv_trap_sum);

        TextView title = proDialog.findViewById(R.id.dialog_title);
        title.setText("选择开户省份");
        proDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen province is written first, because the city lookup below reads it
                // back from tvPro.
                tvPro.setText(proPickView.getPickerText());
                String pro=tvPro.getText().toString().trim();
                addToList(Api.findCity(pro)
                        .subscribeWith(new MyDisposableSubscriber<List<CityBean>>() {
                            @Override
                            public void onServerFail(ErrorResult errorResult) {
                                toast(errorResult.message);
                            }

                            @Override
                            public void onSuccess(List<CityBean> cityBeen) {
                                citys.clear();
                                citys.addAll(cityBeen);
                                // The current city is kept only if it appears in the new
                                // province's list; a blank or unlisted city is replaced by the
                                // first city returned.
                                CityBean city=citys.get(0);
                                if(!TextUtils.isEmpty(tvCity.getText().toString())){
                                    if(!Arrays.asList(toArrayFromCityList(citys)).contains(tvCity.getText().toString())){
                                        tvCity.setText(city.city);
                                    }
                                }else{
                                    tvCity.setText(city.city);
                                }

                            }
                        }));

                // Dismissed at once, before the city response arrives, so tvCity updates later
                // when the request completes.
                proDialog.dismiss();
            }
        });

        String[] arrays = toArrayFromProList(pros);
        proPickView.setArray(arrays, arrays[0]);
        proDialog.show();
    }

    /**
     * Maps each ProBean to its province name, in list order, so picker positions match the order
     * of pros.
     */
    private String[] toArrayFromProList(List<ProBean> proBeans) {
        List<String> list = new ArrayList<>();
        for (ProBean proBean : proBeans) {
            list.add(proBean.province);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Maps each CityBean to its city name, in list order; it also serves the membership check on
     * the current city.
     */
    private String[] toArrayFromCityList(List<CityBean> cityBeans) {
        List<String> list = new ArrayList<>();
        for (CityBean cityBean : cityBeans) {
            list.add(cityBean.city);
        }
        return list.toArray(new String[list.size()]);
    }


}
