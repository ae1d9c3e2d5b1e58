/*
 * Dialog-hosted fragment that lists the schools of a RelationModel passed as the serializable
 * "model" argument. Setup runs in onActivityCreated: it reads the model, fills the kid and name
 * labels, wires the back button to dialogHost.popOrFinish and installs a one-layout list adapter.
 * Picking a row finishes the hosting activity with result code 2 and the row index as "position".
 * newInstance builds the LoginUsersFragment_ subclass, which is the class that binds the @ViewById
 * fields.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseDialogFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.RelationModel;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login_users)
public class LoginUsersFragment extends BaseDialogFragment {
    @ViewById(R.id.dialog_users_recycle)
    RecyclerView usersRecycler;
    @ViewById(R.id.dialog_users_img)
    ImageView avatarImage;
    @ViewById(R.id.dialog_users_name)
    TextView nameText;
    @ViewById(R.id.dialog_users_kid)
    TextView kidText;
    @ViewById(R.id.dialog_users_back)
    TextView backButton;

    /**
     * Set from the arguments in onActivityCreated. Every label and list row reads from it
     * afterwards.
     */
    private RelationModel relation;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialogHost.onStateChanged(false);
        relation = (RelationModel) getArguments().getSerializable("model");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHost.popOrFinish();
            }
        });
        // Shows the kid with a "Kid:" prefix, for example "Kid:1024".
        kidText.setText("Kid:" + relation.getKid());
        nameText.setText(relation.getUserName());
        // The list size depends only on relation's list, which does not change while the dialog is
        // shown.
        usersRecycler.setHasFixedSize(true);
        usersRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        usersRecycler.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int viewType) {
                return R.layout.item_login_users;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {
                TextView name = (TextView) viewHolder.findView(R.id.item_login_schoolname);
                // The row position indexes relation.getList() directly, matching getItemCount.
                name.setText(relation.getList().get(position).getSchool_name());
            }

            @Override
            public int getItemCount() {
                return relation.getList().size();
            }

            @Override
            public void onItemClick(View v, int position) {
                // Example: tapping the third school returns result code 2 with position 2, and the
                // caller maps that index back into the same list.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                getActivity().setResult(2, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Left empty because all setup happens in onActivityCreated.
     */
    @Override
    protected void lazyLoad() {

    }


    public static LoginUsersFragment_ newInstance(RelationModel model) {
        LoginUsersFragment_ fragment = new LoginUsersFragment_();
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        fragment.setArguments(args);
        return fragment;
    }
}
