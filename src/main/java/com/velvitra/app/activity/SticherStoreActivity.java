/*
 * Lists sticker store entries in a pull-to-refresh list. onCreate fills the list from a saved
 * preference string or, when that is empty, from a bundled asset, parsing either one as a JSON
 * list of ApkEntity. It then attaches the adapter and triggers a refresh. onRefresh replaces the
 * list with the server's list only when that list is non-empty, and ends the refresh indicator on
 * every outcome.
 */
package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.app.adapter.StickerStoreAdapter;
import com.velvitra.network.ApiManager;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.AssetFileUtils;
import com.velvitra.utils.PrefUtils;
import com.faceswap.sticker.R;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SticherStoreActivity extends AppCompatActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    @BindView(R.id.pullLoadMoreRecyclerView)
    PullLoadMoreRecyclerView mStorePullLoadView;

    private List<ApkEntity> apkList;
    private StickerStoreAdapter apkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticher_store);
        ButterKnife.bind(this);
        mStorePullLoadView.setLinearLayout();
        mStorePullLoadView.setOnPullLoadMoreListener(this);
        // Push loading is disabled, which matches onLoadMore doing nothing.
        mStorePullLoadView.setPushRefreshEnable(false);

        apkList = new ArrayList<>();

        // Saved store list first, bundled asset as fallback
        String localSavedApk = PrefUtils.getString("key_sticker_store", "");
        if (TextUtils.isEmpty(localSavedApk)) {
            localSavedApk = AssetFileUtils.readAsset(getApplicationContext(), "apk.json");
        }
        // If both sources are empty, or parsing returns null, the list starts empty.
        if (!TextUtils.isEmpty(localSavedApk)) {
            // The TypeToken keeps the generic List<ApkEntity> type, so the parser builds entities
            // instead of plain maps.
            List<ApkEntity> localStore = ApiManager.getInstance().fromJson(localSavedApk, new TypeToken<List<ApkEntity>>() {
            }.getType());
            if (localStore != null) {
                apkList.clear();
                apkList.addAll(localStore);
            }
        }
        apkAdapter = new StickerStoreAdapter(apkList);
        mStorePullLoadView.setAdapter(apkAdapter);
        // refresh runs after the adapter is attached, so the locally loaded entries are already in
        // place.
        mStorePullLoadView.refresh();
    }

    @Override
    public void onRefresh() {
        ApiManager.getInstance().fetchApkList()
                .enqueue(new Callback<List<ApkEntity>>() {
                    @Override
                    public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                        // Retrofit gives a null body for non-success HTTP responses, so those
                        // responses also keep the current list.
                        List<ApkEntity> serverList = response.body();
                        // A null or empty server response keeps the current list.
                        if (serverList != null && !serverList.isEmpty()) {
                            apkList.clear();
                            apkList.addAll(serverList);
                            apkAdapter.notifyDataSetChanged();
                        }
                        // Completion is signalled on both success and failure, so the refresh
                        // indicator always stops.
                        mStorePullLoadView.setPullLoadMoreCompleted();
                    }

                    @Override
                    public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                        mStorePullLoadView.setPullLoadMoreCompleted();
                    }
                });
    }

    @Override
    public void onLoadMore() {

    }

    @OnClick(R.id.btn_back)
    void clickBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every row is re-bound each time the activity returns to the foreground.
        apkAdapter.notifyDataSetChanged();
    }
}
