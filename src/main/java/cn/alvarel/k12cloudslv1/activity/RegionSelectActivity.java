/*
 * Region picker shown as a list. It downloads a route list and keeps only entries whose status is
 * not 0. The kept regions are saved through RegionManager and displayed. Tapping one clears the
 * first-use preference, rebuilds the saved regions with that name checked, opens the login screen
 * and closes this screen. The regions list is shared between the network callback and the adapter,
 * which reads it for count and names.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.k12cloudslv1.BaseTuyaActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.RegionListModel;
import cn.alvarel.k12cloudslv1.response.RegionModel;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_region_select)
public class RegionSelectActivity extends BaseTuyaActivity {

    /**
     * Assigned by RegionSelectActivity_ in onViewChanged before onViewsReady runs, so it is
     * non-null inside onViewsReady.
     */
    @ViewById(R.id.region_select_rv)
    RecyclerView recyclerView;

    /**
     * Updated in place (clear then addAll) and never replaced, so the adapter's view of it stays
     * consistent.
     */
    List<RegionModel> regions = new ArrayList<>();

    @AfterViews
    void onViewsReady() {
        // The request is asynchronous, so setupRecyclerView runs at once with an empty list; the
        // success callback sets it up again once regions arrive.
        showWaitingDialog();
        loadRegions();
        setupRecyclerView();
    }

    private void loadRegions() {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.url("https://approute.example/route.json").get(new NormalCallBack<BaseModel<RegionListModel>>() {
            @Override
            public void onSuccess(BaseModel<RegionListModel> model) {
                BaseModel<RegionListModel> baseModel = (BaseModel<RegionListModel>) model;
                dismissProgressDialog();
                // Results are built in a separate list so that regions changes only after the
                // whole response has been filtered. For example, entries with status 1, 0 and 2
                // give two regions.
                List<RegionModel> temp = new ArrayList<>();
                for (int i = 0; i < baseModel.getData().getList().size(); i++) {
                    RegionListModel.ListEntity entity = baseModel.getData().getList().get(i);
                    // 只保留状态不为 0 的区域
                    if (entity.getStatus() != 0) {
                        // Only name and url come from the response; the last two constructor
                        // arguments are fixed values.
                        RegionModel regionModel = new RegionModel(entity.getName(), entity.getUrl(), "", false);
                        temp.add(regionModel);
                    }
                }
                regions.clear();
                regions.addAll(temp);
                // Regions are persisted before being shown, so RegionManager holds the same list a
                // tap will refer to by name.
                RegionManager.getInstance().saveRegions(RegionSelectActivity.this, regions);
                // Installs a new adapter over the refreshed list instead of notifying the old one.
                setupRecyclerView();
            }

            @Override
            public void onFail(ws_ret ret) {
                dismissProgressDialog();
                // Both failure paths close the waiting dialog and offer a retry dialog; onNoData
                // behaves the same as onFail.
                showError(ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                dismissProgressDialog();
                showError(ret.getMsg());
            }
        });
    }

    private void showError(String msg) {
        new AlertDialog.Builder(this).setMessage("请求失败:" + msg).setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry calls loadRegions again without reopening the waiting dialog.
                        loadRegions();
                    }
                }).create().show();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(RegionSelectActivity.this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {
                // Position indexes regions directly, which stays valid because getItemCount
                // returns regions.size().
                viewHolder.setText(R.id.item_region_name, regions.get(position).getRegionName());
            }

            @Override
            public int getViewType(int position) {
                // One layout serves as the only view type, so every row is inflated from
                // item_region_select.
                return R.layout.item_region_select;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                // The flag is written false before navigating, so it is already stored when login
                // starts.
                SharedPrefUtils.putBoolean(RegionSelectActivity.this, "first_use_app_key", false);
                // The region is chosen by its display name.
                RegionManager.getInstance().rebuildWithChecked(RegionSelectActivity.this,
                        regions.get(position).getRegionName());
                LoginActivity_.builder(RegionSelectActivity.this).start();
                // Finishing removes the picker from the back stack, so Back from login does not
                // return here.
                finish();
            }

            @Override
            public int getItemCount() {
                return regions.size();
            }
        });
    }
}
