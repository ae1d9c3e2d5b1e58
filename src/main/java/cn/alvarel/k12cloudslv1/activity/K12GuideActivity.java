/*
 * Shows a swipeable first-run guide of four full-screen images and a start button. After the
 * library binds the pager and button, init builds the image views and hands them to an adapter
 * that adds and removes those same view objects. A page transformer fades and shrinks the page
 * being left, and a scroll listener shows the start button only on the last page. Tapping the
 * button opens region selection and closes the guide.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_k12_guide_layout)
public class K12GuideActivity extends BaseActivity {

    /**
     * Filled from the layout by the annotation library before init runs; init dereferences it, so
     * the id must exist.
     */
    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById(R.id.k12_start_app)
    ImageView startAppButton;

    private NormalPagerAdapter pagerAdapter;
    /**
     * Holds the page views, which are created once and reused; the adapter keeps a reference to
     * this same list.
     */
    private List<ImageView> guideImages = new ArrayList<>();

    /**
     * Runs after the views are bound, and creating the images must come before the adapter is
     * built, since getCount reads the list size.
     */
    @AfterViews
    void init() {

        createGuideImages();
        setupViewPager();
    }

    @Click(R.id.k12_start_app)
    void onStartAppClicked(View view) {

        switch (view.getId()) {

            case R.id.k12_start_app: {

                // Starting the next screen and then calling finish removes the guide from the back
                // stack, so Back does not return to it.
                RegionSelectActivity_.getIntentBuilder(this).start();
                finish();
                break;
            }
        }

    }

    /**
     * 创建引导页图片
     */
    private void createGuideImages() {

        // Each page is a plain ImageView with its picture set as the background, so the picture
        // stretches to the page size.
        ImageView guideImageOne = new ImageView(this);
        guideImageOne.setBackgroundResource(R.mipmap.k12_guide_1);

        ImageView guideImageTwo = new ImageView(this);
        guideImageTwo.setBackgroundResource(R.mipmap.k12_guide_2);

        ImageView guideImageThree = new ImageView(this);
        guideImageThree.setBackgroundResource(R.mipmap.k12_guide_3);

        ImageView guideImageFour = new ImageView(this);
        guideImageFour.setBackgroundResource(R.mipmap.k12_guide_4);

        guideImages.add(guideImageOne);
        guideImages.add(guideImageTwo);
        guideImages.add(guideImageThree);
        guideImages.add(guideImageFour);

    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {

        // The adapter reads the list at count time, so it now reports four pages.
        pagerAdapter = new NormalPagerAdapter(guideImages);

        viewPager.setAdapter(pagerAdapter);

        // Passing true makes the pager draw pages from last to first, which puts the page sliding
        // left on top of the fading page behind it.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {

                int pageWidth = page.getWidth();

                // position is the page's offset from centre in page widths: 0 is fully shown, and
                // -1 or 1 is one page off to either side.
                if (position < -1) { // [-Infinity,-1)

                    // This page is way off-screen to the left.
                    page.setAlpha(0);
                } else if (position <= 0) { // [-1,0]

                    // Use the default slide transition when moving to the left page
                    page.setAlpha(1);
                    // Pages at or left of centre are reset to their normal state, because a reused
                    // view can keep alpha and scale from an earlier frame.
                    page.setTranslationX(0);
                    page.setScaleX(1);
                    page.setScaleY(1);
                } else if (position <= 1) { // (0,1]

                    // Fade the page out.
                    page.setAlpha(1 - position);

                    // Counteract the default slide transition
                    page.setTranslationX((float) pageWidth * (-position));

                    // Scale the page down (between 0.75 and 1)
                    float scaleFactor = 0.75f + 0.25f * (1 - Math.abs(position));
                    // Example at position 0.5: scale is 0.75 + 0.25 × 0.5 = 0.875, alpha is 0.5
                    // and translationX is minus half the width. The page therefore shrinks in
                    // place instead of sliding right.
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                } else { // (1,+Infinity]

                    // This page is way off-screen to the right.
                    page.setAlpha(0);
                }
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the index of the leftmost visible page. With four images the button
                // shows only at index 3, so while swiping from page 2 to 3 it stays hidden until
                // page 3 is leftmost. INVISIBLE keeps the button's layout space.
                if (position == guideImages.size() - 1) {
                    startAppButton.setVisibility(View.VISIBLE);
                } else {
                    startAppButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * ViewPager 适配器
     */
    public class NormalPagerAdapter extends PagerAdapter {

        /**
         * Same list instance the activity filled; the adapter never copies it.
         */
        private List<ImageView> images;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The returned view doubles as the page key, which is why isViewFromObject compares
            // the view itself.
            return addPageView(container, position);
        }

        public NormalPagerAdapter(List<ImageView> images) {

            this.images = images;
        }

        @Override
        public int getCount() {

            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view.equals(object);
        }

        /**
         * Detaching is required because the same ImageView is added again when the page comes
         * back, and Android rejects adding a view that still has a parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((ImageView) object);
        }

        public ImageView addPageView(ViewGroup container, int position) {

            // Adds the prebuilt view for this index; the index must lie within the list's four
            // entries.
            container.addView(images.get(position));
            return images.get(position);
        }

    }

}
