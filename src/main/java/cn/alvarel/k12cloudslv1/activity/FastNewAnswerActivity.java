/*
 * Lets the user collect up to nine answer images in a four-column grid and returns their file
 * paths to the caller in the "list" result extra. setupViews reads the starting paths and the mode
 * from the intent, wires the finish and exit controls, and installs the adapter. The adapter and
 * onActivityResult share the images list. The camera picker (request 101) appends paths to it, and
 * each delete button removes one; both are followed by a full grid refresh. Leaving with images
 * already chosen goes through a confirmation dialog, and finishing requires at least one image.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.photopicker.PhotoPagerActivity_;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fast_new_addimg)
public class FastNewAnswerActivity extends BaseActivity {

    @ViewById(R.id.fast_new_answer_timu)
    TextView timuView;
    @ViewById(R.id.fast_new_answer_title)
    TextView titleView;
    @ViewById(R.id.fast_new_answer_finish)
    TextView finishView;
    @ViewById(R.id.fast_new_answer_rv)
    RecyclerView recyclerView;

    /**
     * Side length in pixels of each grid cell, one sixth of the screen width. It is set in
     * setupViews before the adapter binds any item.
     */
    private int itemSize;
    private int answerType;//1 练习  其他 测验


    @AfterViews
    void setupViews() {
        // Paths passed in by the caller replace the list created at the field declaration. If the
        // extra is missing, the line below puts in an empty list, so later size checks never meet
        // null.
        images = getIntent().getStringArrayListExtra("image");

        if (images == null) images = new ArrayList<>();

        itemSize = getResources().getDisplayMetrics().widthPixels / 6;

        // Defaults to 2 when the caller sends no "type", and getModeName treats 2 as quiz mode.
        answerType = getIntent().getIntExtra("type", 2);

        finishView.setClickable(true);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result is refused, so the caller only ever gets RESULT_OK together with
                // at least one path.
                if (images.size() == 0) {
                    showToast("至少选择一张图片");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("list", images);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        timuView.setClickable(true);
        timuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        titleView.setText("添加" + getModeName() + "答案");
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new BaseAdapter() {

            @Override
            public int getViewType(int index) {
                return R.layout.item_select_img;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, final int position) {

                //加号位打开相机选图，其余位置放大查看图片
                if (images.size() < 9 && position >= images.size()) {
                    // The slot past the last image exists only while fewer than nine are chosen.
                    // The camera picker is limited to the remaining room, e.g. 6 images give
                    // MAX_COUNT 3, and its result comes back to onActivityResult as request 101.
                    CameraMainActivity_.intent(FastNewAnswerActivity.this)
                            .extra("MAX_COUNT", (9 - images.size()))
                            .extra("enter_type", 1)
                            .startForResult(101);
                    return;
                }

                // Any other slot is an image, and the pager opens on that image's index within the
                // full list.
                PhotoPagerActivity_.intentBuilder(FastNewAnswerActivity.this)
                        .extra("files", images)
                        .extra("position", position)
                        .start();

            }

            @Override
            public int getItemCount() {
                // One extra cell holds the add button until the limit is reached: 3 images give 4
                // cells, while 9 images give exactly 9 cells.
                return images.size() >= 9 ? images.size() : images.size() + 1;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {

                View contentView = holder.getView();
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // Every cell is forced square at itemSize, whatever size the item layout declares.
                params.width = itemSize;
                params.height = itemSize;
                contentView.setLayoutParams(params);

                ImageView deleteView = (ImageView) holder.findView(R.id.delete_self);
                SimpleDraweeView imageView = (SimpleDraweeView) holder.findView(R.id.simple_image);
                // Same test as in onItemClick, so the add cell never shows a delete button.
                // Instead it shows a bundled drawable loaded through a res: URI.
                if (images.size() < 9 && position >= images.size()) {
                    deleteView.setVisibility(View.GONE);

                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(R.mipmap.add_img))
                            .build();
                    imageView.setImageURI(uri);

                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    Utils.loadImageAuto(imageView, "file://" + images.get(position));
                }
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured at bind time, then redraws the whole
                        // grid. The redraw rebinds every cell with fresh positions and brings the
                        // add cell back once the count drops below nine.
                        images.remove(position);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

            }
        });
    }

    ArrayList<String> images = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:

                    if (data == null) return;

                    ArrayList<String> paths = data
                            .getStringArrayListExtra("SELECTED_PHOTOS");

                    // Only a non-empty selection changes the list; an empty pick leaves it as it
                    // is.
                    if (paths != null && paths.size() > 0) {
                        images.addAll(paths);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    break;
            }
        }
    }

    private String getModeName() {
        return this.answerType == 1 ? "练习" : "测验";
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Both the back key and the top text view lead here. With nothing chosen the screen closes at
     * once; otherwise only the dialog's positive button finishes, and the negative one just
     * dismisses it.
     */
    private void confirmExit() {
        if (this.images.size() == 0) {
            finish();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("退出后，设置的" + getModeName() + "答案将不会被保存?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FastNewAnswerActivity.this.finish();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();

    }
}
