/*
 * Shows the PCs that PcInfoBus reports while UdpBoardcastService runs, and lets the user pick one
 * to connect to. onResume starts the service and subscribes to the bus once, and every list it
 * delivers goes to showPcList, which builds the RecyclerView adapter on the first list and only
 * refreshes it after that. Tapping a row copies that PC's address and ports into SocketService's
 * static fields, posts a ResultBundle event and starts the host ConnectActivity's timer. onPause
 * stops the service, drops the subscription reference and resets the bus, so discovery runs only
 * while the fragment is resumed.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.ConnectActivity;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.PcInfoModel;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.service.UdpBoardcastService;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.PcInfoBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_auto_connect)
public class AutoConnectFragment extends BaseFragment {

    /**
     * These view fields are filled after the view is created and set to null in the subclass's
     * onDestroyView, so they are null outside the view's lifetime.
     */
    @ViewById(R.id.no_pc_connect_lt)
    LinearLayout noPcLayout;
    @ViewById(R.id.has_pc_connect_lt)
    LinearLayout hasPcLayout;
    @ViewById(R.id.connect_pc_rv)
    RecyclerView pcListView;

    /**
     * Created lazily in showPcList and null until the first list arrives. It survives pause and
     * resume, so later visits reuse it.
     */
    private BaseAdapter pcAdapter;
    /**
     * Replaced by each new list. The adapter reads through this field, so swapping the reference
     * and notifying is what updates the rows.
     */
    private List<PcInfoModel> pcItems;
    /**
     * Non-null once onResume has started the service; onPause checks it before stopping anything.
     */
    private Intent serviceIntent;
    /**
     * Null means not subscribed. subscribePcList subscribes only while it is null, and onPause
     * sets it back to null.
     */
    private Disposable discoverySubscription;

    public static AutoConnectFragment_ newInstance() {
        Bundle args = new Bundle();
        AutoConnectFragment_ fragment = new AutoConnectFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The running flag is raised before the service starts and lowered in onPause before it
        // stops.
        UdpBoardcastService.setRunning(true);
        serviceIntent = new Intent(getActivity(), UdpBoardcastService.class);
        getActivity().startService(serviceIntent);
        // Because of the null guard in subscribePcList, resuming again without a pause adds no
        // second subscriber.
        subscribePcList();
        // Refreshes rows for an adapter kept from an earlier resume, before any new list arrives.
        if (this.pcAdapter != null) {
            this.pcAdapter.notifyDataSetChanged();
        }
    }

    private void subscribePcList() {
        if (discoverySubscription == null) {
            PcInfoBus.getProcessor();
            discoverySubscription = PcInfoBus.subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object object) {
                    // Each emission is cast to List<PcInfoModel> unchecked, so the bus must only
                    // carry such lists or this line throws ClassCastException.
                    showPcList((List<PcInfoModel>) object);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showPcList(final List<PcInfoModel> pcList) {
        // The adapter and layout manager are set up once, on the first list, and the adapter reads
        // the latest list. Later calls only notify a change.
        this.pcItems = pcList;
        if (this.pcAdapter == null) {
            this.pcAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // Each row shows only the host name of the PC at its position.
                    final TextView pcNameText = (TextView) holder.findView(R.id.item_pc_name);
                    pcNameText.setText(pcItems.get(position).getHostName());
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_pc_name;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // The count comes from the current pcItems on every call, so a new list plus
                    // notifyDataSetChanged changes the number of rows.
                    return pcItems.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // The dialog shown here is dismissed in the catch if any step throws,
                    // including the cast of getActivity() to ConnectActivity.
                    showWaitingDialog();
                    try {
                        // All four static fields are set before the event is posted and the timer
                        // started.
                        SocketService.serverAddress = pcItems.get(position).getIp();
                        SocketService.serverPort = pcItems.get(position).getPort();
                        SocketService.pendingFolderPath = pcItems.get(position).getIp();
                        SocketService.pendingPicPath = pcItems.get(position).getlPort();
                        sendConnectEvent();
                        ((ConnectActivity) getActivity()).startTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            };
            // A vertical, non-reversed list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            this.pcListView.setLayoutManager(layoutManager);
            this.pcListView.setAdapter(this.pcAdapter);
        } else {
            this.pcAdapter.notifyDataSetChanged();
        }
    }

    private void sendConnectEvent() {
        LogUtil.logVerbose("sendConnectEventBus");
        // Posted on the default EventBus, so it reaches any subscriber registered there for
        // ResultBundle.
        EventBus.getDefault().post(new ResultBundle(402));
    }

    @Override
    public void onPause() {
        // A null intent means onResume never ran, so there is no service to stop and no
        // subscription to drop.
        if (serviceIntent != null) {
            UdpBoardcastService.setRunning(false);
            getActivity().stopService(serviceIntent);
            if (pcAdapter != null) {
                pcAdapter.notifyDataSetChanged();
            }
            // Clearing the reference lets the next onResume subscribe again.
            discoverySubscription = null;
            PcInfoBus.reset();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
