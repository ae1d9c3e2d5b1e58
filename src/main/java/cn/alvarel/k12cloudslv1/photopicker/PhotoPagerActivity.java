/*
 * Full-screen pager that shows image paths starting at a chosen page, with a page counter and a
 * back button. initViews runs once the annotated views are bound. It takes the paths and start
 * page either from intent extras or from a k12tob data URI, sizes the pager, installs
 * SamplePagerAdapter and keeps the counter in step with page changes. The adapter creates one
 * PhotoView per page from photoPaths.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import android.support.v4.view.ViewPager;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_photoview)
public class PhotoPagerActivity extends BaseActivity {

    @ViewById(R.id.photo_view_pager)
    HackyViewPager viewPager;
    @ViewById(R.id.pic_count_tv)
    TextView picCountView;
    @ViewById(R.id.photo_pager_topbar_left)
    IconTextView backButton;

    private ArrayList<String> photoPaths;
    private int currentPosition;

    private String picCountFormat;

    @AfterViews
    void initViews() {
        picCountFormat = getResources().getString(R.string.pic_count);

        //方式数据
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unless both a scheme and a data string are present, the paths come from the files extra
        // and the start page from position, which defaults to 0.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(dataString)) {
            photoPaths = getIntent().getStringArrayListExtra("files");
            currentPosition = getIntent().getIntExtra("position", 0);
        } else {

            if (scheme.equals("k12tob")) {
                // The query is a list of &-separated parts: all but the last are image paths, and
                // the last is a 1-based page number. Example: a.jpg&b.jpg&2 gives paths [a.jpg,
                // b.jpg] and currentPosition 1.
                String query = getIntent().getData().getQuery();
                String[] keySet = query.split("&");
                List<String> keySetList = Arrays.asList(keySet);
                currentPosition = Integer.parseInt(keySetList.get(keySetList.size() - 1));
                currentPosition -= 1;

                photoPaths = new ArrayList<>();
                for (int i = 0; i < keySetList.size() - 1; i++) {
                    photoPaths.add(keySetList.get(i));
                }
            }

        }
        int[] screenSize = DisplayUtil.getScreenSize(this);
        int width = screenSize[0];
        // The pager gets the full screen width and the screen height minus 148dp; the adapter
        // sizes each page from these layout params.
        int height = screenSize[1] - DisplayUtil.dpToPx(this, 148.0F);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);

        viewPager.setAdapter(new SamplePagerAdapter());
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOffscreenPageLimit(0);


        // The counter format receives the 1-based page and the total, so page index 1 of 3 passes
        // 2 and 3.
        picCountView.setText(String.format(picCountFormat, currentPosition + 1, photoPaths.size()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                picCountView.setText(String.format(picCountFormat, position + 1, photoPaths.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }



    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(PhotoPagerActivity.this);
            // Each page is a new PhotoView sized from the container's layout params. An empty path
            // leaves the page blank, but the page is still returned and counted.
            container.addView(photoView, container.getLayoutParams().width, container.getLayoutParams().height);

            if (!TextUtils.isEmpty(photoPaths.get(position)))
                photoView.setImageUri(DisplayUtil.toUri(container.getContext(),photoPaths.get(position)),
                        photoView.getLayoutParams().width, photoView.getLayoutParams().height
                );
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == o;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }



}
