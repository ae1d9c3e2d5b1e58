/*
 * Shows the answer pictures held in fastView.parentModel as image tiles, with one extra "add" tile
 * at the end while there are fewer than nine. Both the tile count and the choice of tile content
 * come from getAnswerPicCount, which reads that shared list each time. Tapping a real picture
 * opens TuyaActivity_ on that file, and the delete handler removes from the same list and then
 * refreshes the whole recycler.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

class LianXiMainFragment$FastLianXiView$11 extends BaseAdapter {
    LianXiMainFragment.FastLianXiView fastView;
    RecyclerView recycler;

    @Override
    public int getViewType(int position) {
        return R.layout.item_select_img;
    }

    @Override
    public void onBindItem(final BaseViewHolder holder, final int position) {
        ImageView removeBt = (ImageView) holder.findView(R.id.delete_self);
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.simple_image);
        ViewGroup.LayoutParams lp = draweeView.getLayoutParams();
        draweeView.setLayoutParams(lp);
        // Picks the add tile. Example: with 3 pictures there are 4 items, and position 3 fails the
        // "picture" test because 3 >= 3.
        if (getAnswerPicCount() < 9 && position >= getAnswerPicCount()) {
            removeBt.setVisibility(View.GONE);
            // Fresco loads a local drawable through a "res" URI whose path is the resource id
            // written as a decimal string.
            Uri uri = new Uri.Builder().scheme("res").path(R.mipmap.add_img + "").build();
            draweeView.setImageURI(uri);
        } else {
            removeBt.setVisibility(View.VISIBLE);
            Utils.loadImageAuto(draweeView, "file://" + fastView.parentModel.getAnswerPics().get(position));
        }
        // The delete button is hidden for every tile, whichever branch ran above.
        removeBt.setVisibility(View.GONE);
        removeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the bound position and then redraws everything, because every later
                // index shifts down by one.
                fastView.parentModel.getAnswerPics().remove(position);
                recycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 9 pictures give 9 items and no add tile, while 8 give 9 items with the add tile
        // last.
        return getAnswerPicCount() < 9 ? getAnswerPicCount() + 1 : getAnswerPicCount();
    }

    public int getAnswerPicCount() {
        return fastView.parentModel.getAnswerPics().size();
    }

    @Override
    public boolean isClickEnabled() {
        return true;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only real pictures react to a tap, so tapping the add tile does nothing here.
        if (getAnswerPicCount() >= 9 || position < getAnswerPicCount()) {
            String key = "file://" + fastView.parentModel.getAnswerPics().get(position);
            // post_file is true when the key is not in the application's pendingKeys, and
            // post_file_name is always its inverse.
            boolean postFile = !K12Application.getInstance().pendingKeys.contains(key);
            TuyaActivity_.intentBuilder(fastView.fragment.getActivity())
                    .extra("files", key)
                    .extra("from", 5)
                    .extra("resource_type", 0)
                    .extra("post_file", postFile)
                    .extra("post_file_name", postFile ? false : true)
                    .start();
        }

    }
}
