/*
 * Builds a horizontal row of text tabs from a list of TopMenuModel items and reports taps to a
 * listener. setMenus stores the list and rebuilds one TextView per item, so child index i belongs
 * to list item i, which highlightItem and resetHighlight rely on. The clicked flag on each model
 * records the selected tab: a tap or setClickPosition notifies the listener, and restyles the tabs
 * only when that item was not already selected.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.TopMenuModel;

import java.util.List;

/**
 * 顶部功能导航栏
 */
public class TopMenuLayout extends LinearLayout {
    private Context context;
    private List<TopMenuModel> menuModels;

    /**
     * While this is null, taps and setClickPosition do nothing at all, including the highlight.
     */
    public MenuClickListener menuClickListener;

    /**
     * This constructor sets up the layout like the two-argument one, including the context field
     * that rebuildMenus and highlightItem both use.
     */
    public TopMenuLayout(Context context) {
        this(context, null);
    }

    public TopMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(this.context, R.color._ffffff));
    }

    public void setOnMenuClick(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setMenus(List<TopMenuModel> menuModels) {
        this.menuModels = menuModels;
        // A null list throws here, before rebuildMenus can check it.
        this.setWeightSum(menuModels.size());
        rebuildMenus();
    }

    private LinearLayout.LayoutParams getMargins() {
        //设置菜单项之间的间距
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins and the tab padding below are raw pixels, not dp.
        layoutParams.setMargins(5, 0, 5, 0);
        return layoutParams;
    }

    private void rebuildMenus() {
        if (menuModels == null || menuModels.size() == 0) {
            throw new NullPointerException("菜单数据不能为空");
        }
        // Old tabs are removed so child indexes match list indexes again.
        if (this.getChildCount() != 0) {
            this.removeAllViews();
        }
        for (int i = 0; i < menuModels.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(menuModels.get(i).getTabName());
            textView.setPadding(15, 10, 15, 10); //贴边的话太难看了，增加内边距
            // The single-argument setTextSize takes sp units.
            textView.setTextSize(14); //进行设置文本内容尺寸
            textView.setTextColor(Color.parseColor("#FF3B30")); //设置显示的内容文字颜色
            final int position = i; //final型
            //这里设置点击监听
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        // The listener is called either way; only an unselected item moves the
                        // highlight, so tapping the selected tab again keeps its style.
                        if (!menuModels.get(position).isClicked()) {
                            menuClickListener.onMenuClick(menuModels.get(position), position);
                            highlightItem(position);
                        } else {
                            menuClickListener.onMenuClick(menuModels.get(position), position);
                        }
                    }
                }
            });

            this.addView(textView, getMargins());
        }
    }

    /**
     * Acts like a tap on the tab at position; it needs setMenus first and a position inside the
     * list.
     */
    public void setClickPosition(int position) {
        if (menuClickListener != null) {
            if (!menuModels.get(position).isClicked()) {
                menuClickListener.onMenuClick(menuModels.get(position), position);
                highlightItem(position);
            } else {
                menuClickListener.onMenuClick(menuModels.get(position), position);
            }
        }
    }

    private void highlightItem(int position) {
        // Walks the children and leaves exactly one clicked flag true: the chosen tab gets white
        // text and the menu background, every other tab the unselected text colour and no
        // background.
        for (int i = 0; i < getChildCount(); i++) {
            if (position == i) {
                TextView textView = (TextView) getChildAt(position);
                textView.setTextColor(ContextCompat.getColor(context, R.color._ffffff)); //设置文字颜色
                textView.setBackgroundResource(R.drawable.top_menu_bg); //设置被选中后的效果
                menuModels.get(position).setClicked(true);
            } else {
                TextView textView = (TextView) getChildAt(i);
                textView.setTextColor(ContextCompat.getColor(context, R.color._ff3b30)); //未选中时的文字颜色
                textView.setBackgroundResource(0);
                menuModels.get(i).setClicked(false);
            }
        }
    }

    /**
     * 恢复未选中状态
     */
    public void resetHighlight() {
        // Does nothing before menus are set; otherwise clears every flag and style, so the next
        // tap on any tab highlights it.
        if (menuModels == null || menuModels.size() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setTextColor(ContextCompat.getColor(context, R.color._ff3b30)); //未选中时的文字颜色
            textView.setBackgroundResource(0);
            menuModels.get(i).setClicked(false);
        }
    }

    /**
     * 菜单点击回调接口
     */
    public interface MenuClickListener {
        public void onMenuClick(TopMenuModel topMenuModel, int position);
    }

}
