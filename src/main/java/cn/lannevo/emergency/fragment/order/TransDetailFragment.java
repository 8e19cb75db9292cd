/*
 * Shows the details of one waybill and lets the user attach photos to it or delete them.
 * newInstance stores the waybill in the fragment arguments, and onViewCreated reads it back, binds
 * the views, sets up a three-column photo grid and calls fetchData. fetchData queries the detail
 * by waybill ID. bindData then fills the header, goods rows and date rows, and refills the shared
 * photoArrData list that PhotoAdapter reads. A picked photo returns through onActivityResult under
 * request code 1001, is uploaded and recorded against the waybill, and a confirmed delete in the
 * grid removes it; both end by calling fetchData again, and every network subscription is
 * registered through addToList.
 */
package cn.lannevo.emergency.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.TransDetailResult;
import cn.lannevo.emergency.network.result.TransResult;
import cn.lannevo.emergency.util.OssUploadUtils;
import cn.lannevo.emergency.util.logger.MyLog;
import cn.lannevo.wuliu.view.InfoView;

import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPicker;

/**
 * @description 运单明细
 */
public class TransDetailFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the waybill and onViewCreated reads it back.
     */
    private static final String TRANSRESULT = "TRANSRESULT";
    private LinearLayout llTitleLeft;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private RelativeLayout head;
    private TextView tvFrom;
    private TextView tvState;
    private TextView tvArrive;
    private TextView tvDanhaoTip;
    private TextView tvTop1;
    private TextView tvTop2;
    private TextView tvGoodTip;
    private LinearLayout llInfos;
    private InfoView info1;
    private InfoView info2;
    private InfoView info3;
    private InfoView info4;
    private InfoView info5;
    private InfoView info6;
    private InfoView info7;
    private InfoView info8;
    private InfoView info9;
    private InfoView info10;
    private InfoView info11;
    private InfoView info12;
    private RecyclerView recycle;
    private RelativeLayout rlTakePhoto;

    /**
     * Waybill passed in through the arguments. Its ID keys the detail query and the photo insert,
     * which also sends its DRIVER_NAME and COM_ID.
     */
    private TransResult transResult;
    private PhotoAdapter adapter;
    /**
     * Photos from the last load. PhotoAdapter reads its item count, image URLs and delete IDs from
     * this list, and bindData refills it in place so the adapter keeps the same reference.
     */
    private List<TransDetailResult.PhotoArrDataBean> photoArrData = new ArrayList<>();
    public ArrayList<String> localPics = new ArrayList<>();


    /**
     * Puts the waybill into the arguments rather than passing it to a constructor, so the
     * framework can recreate the fragment with the same waybill; TransResult must therefore be
     * Serializable.
     */
    public static TransDetailFragment newInstance(TransResult item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRANSRESULT, item);
        TransDetailFragment fragment = new TransDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_transdetail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created through newInstance, because fetchData and the upload path
        // both read transResult.ID.
        transResult = (TransResult) getArguments().getSerializable(TRANSRESULT);
        llTitleLeft = findViewById(R.id.ll_title_left);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        head = findViewById(R.id.head);
        tvFrom = findViewById(R.id.tv_from);
        tvState = findViewById(R.id.tv_state);
        tvArrive = findViewById(R.id.tv_arrive);
        tvDanhaoTip = findViewById(R.id.tv_danhao_tip);
        tvTop1 = findViewById(R.id.tv_top_1);
        tvTop2 = findViewById(R.id.tv_top_2);
        tvGoodTip = findViewById(R.id.tv_good_tip);
        llInfos = findViewById(R.id.ll_infos);
        info1 = findViewById(R.id.info1);
        info2 = findViewById(R.id.info2);
        info3 = findViewById(R.id.info3);
        info4 = findViewById(R.id.info4);
        info5 = findViewById(R.id.info5);
        info6 = findViewById(R.id.info6);
        info7 = findViewById(R.id.info7);
        info8 = findViewById(R.id.info8);
        info9 = findViewById(R.id.info9);
        info10 = findViewById(R.id.info10);
        info11 = findViewById(R.id.info11);
        info12 = findViewById(R.id.info12);
        recycle = findViewById(R.id.recycle);
        rlTakePhoto = findViewById(R.id.rl_take_photo);

        // Three columns, the same count the picker grid uses. Nested scrolling is turned off so
        // the grid takes no part of scroll gestures on its own.
        recycle.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        recycle.setNestedScrollingEnabled(false);
        adapter = new PhotoAdapter();
        recycle.setAdapter(adapter);

        setPopOrFinish();
        setTitleStr("运单详情");
        // Opens the picker for exactly one photo, with nothing preselected and no preview; the
        // chosen path is expected back in onActivityResult under request code 1001.
        rlTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(new ArrayList<String>())
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(), 1001);
            }
        });
        // The first load happens only after every view and the adapter above are in place, since
        // bindData writes to all of them.
        fetchData();
    }

    /**
     * Each call reloads the whole detail and rebinds every view, so after an upload or delete the
     * screen shows the server's state. A server failure only shows its message and leaves the
     * current views unchanged.
     */
    private void fetchData() {
        addToList(Api.transDetailSearch(transResult.ID)
                .subscribeWith(new MyDisposableSubscriber<TransDetailResult>() {
                    @Override
                    public void onServerFail(ErrorResult result) {
                        toast(result.message);
                    }

                    @Override
                    public void onSuccess(TransDetailResult transDetailResult) {
                        bindData(transDetailResult);
                    }
                }));
    }

    private void bindData(TransDetailResult transDetailResult) {
        // The state text is wrapped in parentheses, so a value X shows as "(X)".
        tvState.setText("(" + transDetailResult.TRANS_STATE_DICT + ")");
        tvTop1.setText(transDetailResult.TRANS_NO);
        tvTop2.setText(transDetailResult.TRANS_ORDERNO);
        tvFrom.setText(transDetailResult.TRANS_B_CITY);
        tvArrive.setText(transDetailResult.TRANS_E_CITY);
        // goodsArrData must be non-null here. An empty list hides the goods heading and adds no
        // rows.
        // Goods rows are added to llInfos. fetchData runs again after every upload and delete, so
        // the rows of the previous load are removed first.
        llInfos.removeAllViews();
        if(transDetailResult.goodsArrData.size() > 0){
            tvGoodTip.setVisibility(View.VISIBLE);
            for (TransDetailResult.GoodsArrDataBean goodsArrDataBean : transDetailResult.goodsArrData) {
                InfoView goodsInfo = new InfoView(getHostActivity());
                // Each goods row is labelled with the goods name, and its value joins count,
                // weight and volume with units; for example 3, 1.5 and 2 give "3件     1.5吨
                // 2立方米".
                goodsInfo.setData(goodsArrDataBean.GOODS_NAME,goodsArrDataBean.GOODS_NUM+"件     "+  goodsArrDataBean.GOODS_WEIGHT + "吨     " + goodsArrDataBean.GOODS_VOL+ "立方米");
                llInfos.addView(goodsInfo);
            }
        }else{
            tvGoodTip.setVisibility(View.GONE);
        }

        info3.setData("收货地址",transDetailResult.TRANS_E_ADDR);
        // The contact row gets the receiver name followed directly by the phone only when both are
        // non-null; if either one is missing, null is passed instead.
        info4.setData("联系人信息",(transDetailResult.TRANS_E_RECIEVER!= null && transDetailResult.TRANS_E_RECIEVER_PHONE != null) ? transDetailResult.TRANS_E_RECIEVER + transDetailResult.TRANS_E_RECIEVER_PHONE :null);
        info5.setData("发车时间",formatTime(transDetailResult.TRANS_DEPART));
        // info6 is hidden on every bind and gets no data.
        info6.setVisibility(View.GONE);
        info7.setData("要求提货时间",formatTime(transDetailResult.TRANS_ARRTIME_EXP));
        info8.setData("要求到达日期",formatTime(transDetailResult.TRANS_REACH_EXP));
        info9.setData("要求回单日期",formatTime(transDetailResult.TRANS_RECEIPT_EXP));
        info10.setData("实际提货时间",formatTime(transDetailResult.TRANS_ARRTIME));
        info11.setData("实际到达日期",formatTime(transDetailResult.TRANS_REACH));
        info12.setData("实际回单日期",formatTime(transDetailResult.TRANS_SIGN));

        // Clearing and refilling keeps the list object the adapter holds; photoArrData in the
        // result must be non-null for addAll.
        photoArrData.clear();
        photoArrData.addAll(transDetailResult.photoArrData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with request code 1001 and RESULT_OK are handled; a cancelled pick
        // does nothing. The picker returns its paths under the extra "SELECTED_PHOTOS".
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = null;
            if (data != null) {
                list = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (list != null) {
                startProgressBar("上传中...");
                // sendIamges uploads the local paths and emits a list of strings. When that list
                // holds exactly one entry, which matches the single photo the picker allows, the
                // entry is sent to insertPhotoData as the photo for this waybill, together with
                // the current user ID.
                addToList(OssUploadUtils.sendIamges(list).subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        if (strings.size() == 1) {
                            addToList(Api.insertPhotoData(transResult.ID, strings.get(0),
                                    UserModel.getInstance().getUserId(), transResult.DRIVER_NAME, transResult.COM_ID)
                                    .subscribeWith(new MyDisposableSubscriber<String>() {
                                        @Override
                                        public void onServerFail(ErrorResult result) {
                                            closePrograssBar();
                                            toast(result.message);
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            // The progress bar opened before the upload is closed
                                            // here and in both failure callbacks, so every
                                            // completed request clears it.
                                            toast("上传成功");
                                            closePrograssBar();
                                            fetchData();
                                        }
                                    }));
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors raised by the upload stream close the progress bar and show a
                        // network hint instead of a server message.
                        closePrograssBar();
                        toast("上传失败，请检查网络");
                        throwable.printStackTrace();
                    }
                }));
            }
            MyLog.d(localPics);
        }
    }

    /**
     * Each cell of the photo grid shows one entry of photoArrData. Tapping the image opens a
     * full-screen pager, and the delete icon asks for confirmation before removing that photo on
     * the server.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {

        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.adapter_photo_pick, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            final TransDetailResult.PhotoArrDataBean item = photoArrData.get(holder.getAdapterPosition());
            // Glide loads the stored URL at half size first as a thumbnail, skips the fade-in, and
            // shows ic_holder both while loading and on error.
            Glide.with(getHostActivity())
                    .load(item.PHOTO_OSS_URL)
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.ic_holder)
                    .error(R.drawable.ic_holder)
                    .into(holder.iv);
            // The delete icon is shown for every photo in this screen.
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL list is rebuilt from photoArrData on each tap, so the pager index
                    // matches the grid position; for example, tapping the third cell opens the
                    // pager at index 2 of the same list.
                    ArrayList<String> images = new ArrayList<>();
                    for (TransDetailResult.PhotoArrDataBean arrDataBean : photoArrData) {
                        images.add(arrDataBean.PHOTO_OSS_URL);
                    }
                    PhotoPagerActivity.startMySelf(getHostActivity(), holder.getAdapterPosition(), images, false);
                }
            });
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirming dialog runs the delete for this cell's photo ID, which was
                    // captured when the cell was bound. On success fetchData reloads the detail
                    // and rebinds the grid.
                    showErrorDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startProgressBar("删除中....");
                            addToList(Api.deletePhotoData(item.ID)
                                    .subscribeWith(new MyDisposableSubscriber<String>() {
                                        @Override
                                        public void onServerFail(ErrorResult result) {
                                            closePrograssBar();
                                            toast(result.message);
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            toast("删除成功");
                                            closePrograssBar();
                                            fetchData();
                                        }
                                    }));
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return photoArrData.size();
        }
    }

    /**
     * Holds the image view and the delete icon of one adapter_photo_pick cell, so binding needs no
     * repeated view lookups.
     */
    class PhotoVH extends RecyclerView.ViewHolder {

        ImageView iv;
        ImageView ivDelete;

        public PhotoVH(View view) {
            super(view);
            iv = view.findViewById(R.id.iv);
            ivDelete = view.findViewById(R.id.iv_delete);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
