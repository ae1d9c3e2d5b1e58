/*
 * Builds and drives a vertical RecyclerView editor for a quiz outline: setItems puts a title row
 * at index 0, followed by question rows (types 0 to 2), big-question rows (type 5), a blank
 * placeholder row (type 4) when there is nothing else, and at times a temporary insertion-marker
 * row. Call createRecyclerView first and setItems next, because nearly every other method goes
 * through the view's adapter. A caller reports a location array to onLocationChanged, which picks
 * an index with findInsertPosition and shows the marker there; addQuestion then replaces the
 * marker with a real question. The class is also its own ItemTouchHelper callback, so long-press
 * drags reorder rows. Count, score and removal changes all go through updateTotals, which
 * recomputes the totals from the list and reports them to the listener.
 */
package cn.alvarel.k12cloudslv1.widget.fast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.FastCeYanTiXingModel;
import cn.alvarel.k12cloudslv1.utils.SingleToast;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// 题型: 0 选择题, 1 判断题, 2 主观题, 3 标题, 4 空白占位, 5 大题
public class CeYanRecyclerViewHelper extends ItemTouchHelper.Callback {

    private RecyclerView recyclerView;
    /**
     * Fields are initialized in declaration order, so getTitle sees title still null here. It
     * stores the default text (the prefix plus the current time in yyyyMMdd HH:mm format), and
     * this initializer then assigns that same string.
     */
    protected String title = getTitle();
    private ViewGroup parent;
    /**
     * Running sums that updateTotals adjusts by deltas and removeItem sets to zero; the listener
     * never receives these values, because updateTotals recomputes its own totals from the list.
     */
    private int totalCount = 0;
    private int totalScore = 0;
    /**
     * Index of the insertion-marker row while one is shown, or -1 when there is none;
     * insertAddingItem uses it to skip a repeated insert at the same spot, and addQuestion uses it
     * as the place for the new question.
     */
    private int addingPosition = -1;
    public RecyclerViewHelper.CountScoreListener listener;

    /**
     * Set by onLocationChanged to drop reentrant calls; it is cleared there after the marker is
     * inserted, or later by clearAddingState.
     */
    private boolean isBusy = false;
    public List<FastCeYanTiXingModel> items = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;

    public CeYanRecyclerViewHelper(ViewGroup parent) {
        this.parent = parent;
    }

    public void setListener(RecyclerViewHelper.CountScoreListener listener) {

        this.listener = listener;
    }

    public static CeYanRecyclerViewHelper create(ViewGroup parent) {
        return new CeYanRecyclerViewHelper(parent);
    }


    public RecyclerView createRecyclerView() {

        // The helper owns this view and attaches itself as the drag callback; no layout manager or
        // adapter is set until setItems runs.
        recyclerView = new RecyclerView(parent.getContext());
        itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setItems(List<FastCeYanTiXingModel> list) {
        // Rebuilds the list from scratch: the title row goes first, then either the caller's
        // models or a single blank placeholder when the list is null. A new adapter is installed
        // on every call, so existing view holders are discarded.
        items.clear();
        items.add(new FastCeYanTiXingModel(3,0));
        if (list == null) {
            items.add(new FastCeYanTiXingModel(4,0));
        } else {
            items.addAll(list);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(new MyAdapter());
    }

    public void reset() {
        // Passing null makes setItems leave only the title row and the blank placeholder.
        setItems((List<FastCeYanTiXingModel>) null);
    }


    public void insertAddingItem(int position) {
        // Negative positions, including the -1 that findInsertPosition returns when views are not
        // laid out, are ignored.
        if (addingPosition == position || position < 0) {
            return;
        }// 若已显示在该位置则直接返回

        // Clears any earlier marker and the lone blank placeholder first, so only one marker
        // exists. For example, with [title, blank], inserting at 1 leaves [title, marker].
        cancelAdding();

        items.add(position, new FastCeYanTiXingModel(true));
        addingPosition = position;
        recyclerView.getAdapter().notifyItemInserted(position);
    }

    private void showTitleDialog() {
        // Single-line title input of at most 30 characters, prefilled with the current title.
        final EditText input = new EditText(parent.getContext());
        input.setMaxLines(1);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input.setText(title);

        final AlertDialog dialog = new AlertDialog.Builder(parent.getContext())
                .setView(input)
                .setCancelable(false)
                .setTitle("请设置标题")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // This listener is left empty on purpose; the real handler is attached after
                    // show(), so that empty input can leave the dialog open instead of closing it.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // getButton only returns the button after show() has created the dialog, so this lookup
        // has to come after show(). Replacing the listener keeps the dialog open until the text is
        // valid.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = input.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast("标题不能为空");
                } else {
                    dialog.dismiss();
                    title = text.toString();
                    // The title row is always rebound from index 0, so only that row is refreshed.
                    recyclerView.getAdapter().notifyItemChanged(0);
                }

            }
        });
    }

    public void addQuestion(int type) {
        // The marker index is read before cancelAdding resets it to -1 and removes the marker, so
        // the new question takes the marker's old slot.
        int position = addingPosition;
        cancelAdding();

        if (position >= 0) {
            // For type 5 no row is added and the list is only redrawn without the marker.
            if (type == 5) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                // New questions start with count 1 and fraction 1, so the total score grows by 1,
                // matching the deltas passed next.
                items.add(position, new FastCeYanTiXingModel(type, 1,1,getTypeName(type)));
                updateTotals(1, 1);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        // Also clears isBusy, which re-enables onLocationChanged after it was left set.
        clearAddingState();
    }

    private void removeAddingItems() {
        // Steps the index back after each removal so the element that slides into slot i is still
        // checked.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isAdding()) {
                items.remove(i);
                i--;
            }
        }
    }

    public void cancelAdding() {
        addingPosition = -1;
        // A list that holds only the title and the blank placeholder drops the placeholder, so a
        // marker or new question does not sit beside it.
        if (items.size() == 2 && items.get(1).getType() == 4) {
            items.remove(1);
        }
        removeAddingItems();

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void clearAddingState() {
        isBusy = false;
        addingPosition = -1;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = "随堂测验 " + new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date());
        }
        return title;
    }

    /**
     * Called with a location array that is read at indices 1 to 3, so it needs at least four
     * elements; the value at index 3 is read but not used.
     */
    public void onLocationChanged(int[] location) {
        if (isBusy) return;

        isBusy = true;

        int left = location[1];
        int top = location[2];
        int bottom = location[3];

        // location[1] goes in as the vertical coordinate that is compared with row edges, and
        // location[2] as the second argument that is checked only against the first visible row's
        // bottom.
        int position = findInsertPosition(left, top, recyclerView);

        // Index 0 belongs to the title row, so a drop there is moved to just below it.
        if (position == 0) position = 1;

        // When the only row is a marker, isBusy stays true and further location reports are
        // ignored until clearAddingState runs.
        if (items.size() == 1 && items.get(0).isAdding()) {
            // 刚刚删掉题型的情况
            ;
        } else {
            insertAddingItem(position);
            isBusy = false;
        }
    }

    /**
     * Gives the index of the first visible row whose pair with the next row spans y. For example,
     * with rows 0 to 100, 100 to 200 and 200 to 300 and y = 250, the step for i = 0 fails (bottom
     * 200 is not above 250) and i = 1 matches, so adjustPosition(2) is returned. It returns -1
     * when a needed row view is not laid out.
     */
    private int findInsertPosition(int top, int x, RecyclerView recyclerView) {
        if (items == null || items.size() == 0) return 0;

        int y = top;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(first);

        if (firstView == null) {
            return -1;
        } else {
            // When y lies above the first visible row, the insert goes at that row's index.
            if (firstView.getTop() > y && firstView.getBottom() > x) {
                // 第一个Item已经超出了y
                return adjustPosition(first);
            } else {
                // Stops at size - 1 so that i + 1 always names an existing row.
                for (int i = first; i < items.size() - 1; i++) {
                    View current = layoutManager.findViewByPosition(i);
                    View next = layoutManager.findViewByPosition(i + 1);

                    if (current == null || next == null) return -1;

                    int currentTop = current.getTop();
                    int nextBottom = next.getBottom();

                    if (nextBottom > y && currentTop < y) {
                        return adjustPosition(i + 1);
                    }
                }

                // Used when y is below every checked pair: the slot just after the first visible
                // row.
                return adjustPosition(first+1);
            }
        }
    }

    /**
     * When the row just above the slot is a type 5 row, the slot moves one further down. For
     * example, with [title, q, type 5, q2] and position 3, the result is 4. Position equal to the
     * list size is left unchanged, because adding 1 there would go past the end of the list.
     */
    private int adjustPosition(int position) {
        if (position != 0
                && position != 1
                && position != items.size()
                && items.get(position - 1).getType() == 5) {
            return position + 1;
        } else return position;
    }

    /**
     * The first source index and the latest target index of the current drag; clearView reads them
     * and resets both to -1 when the drag ends.
     */
    int dragFromPosition = -1;
    int dragToPosition = -1;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();

        // The title row cannot be dragged; every other row gets up and down drag flags as long as
        // the layout manager is linear. Swipe flags are always 0, so no row is swiped even though
        // swiping is reported as enabled.
        if (items.get(position).getType() == 3) {
            return 0;
        } else if (items.get(position).getType() == 4) {
            return makeMovementFlags(ItemTouchHelper.DOWN|ItemTouchHelper.UP,0);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
        } else {
            return 0;
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when a drag ends. The list is redrawn only if the row ended somewhere other than
        // where it started.
        if (dragFromPosition != -1
                && dragToPosition != -1
                && dragFromPosition != dragToPosition) {
            onItemMoved(dragFromPosition, dragToPosition);
        }

        dragFromPosition = dragToPosition = -1;
    }

    private void onItemMoved(int dragFromPosition, int dragToPosition) {
        // A full rebind is needed after a move because the number labels and click handlers
        // captured each row's position at bind time, and notifyItemMoved does not rebind them.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Keeps the title row at index 0 by never letting a dragged row take that slot.
        if (toPosition == 0) toPosition = 1;

        if (fromPosition != toPosition) {
            // Adjacent swaps carry the row to its target and shift the rows in between by one. For
            // example, moving 1 to 3 swaps (1,2) and then (2,3).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // Only the first move of a drag records its origin, so clearView compares where the
            // row started with where it ended.
            if (dragFromPosition == -1) dragFromPosition = fromPosition;
            dragToPosition = toPosition;
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        }

        return true;
    }

    /**
     * The deltas update only the fields. The shadowing locals below rebuild the listener's totals
     * from the list, counting only types other than 3, 4 and 5, with score as the sum of count
     * times fraction. For example, rows (count 2, fraction 3) and (count 1, fraction 1) give a
     * count of 3 and a score of 7. Nothing is recomputed when there is no listener.
     */
    void updateTotals(int count, int score) {
        totalCount += count;
        totalScore += score;
        if (listener != null) {
            int totalCount = 0;
            int totalScore = 0;

            for (int i = 0; i < items.size(); i++) {

                int type = items.get(i).getType();
               if (type!=5&&type!=4&&type!=3){
                   totalCount += items.get(i).getCount();
                   totalScore+=items.get(i).getCount()*items.get(i).getFraction();

               }
            }

            listener.onCountChanged(totalCount);
            listener.onScoreChanged(totalScore);
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getViewType(int position) {
            // The layout resource id doubles as the view type, and the marker check comes first so
            // a marker row never uses its model type.
            return items.get(position).isAdding() ? R.layout.fast_adding :
                    items.get(position).getType() == 3 ? R.layout.fast_item_title :
                            items.get(position).getType() == 4 ? R.layout.fast_item_empty :
                                    items.get(position).getType() == 5 ? R.layout.fast_ceyan_item_dati:
                            R.layout.fast_ceyan_tixing_item;
        }


        @Override
        public boolean isClickEnabled() {
            return false;
        }

        @Override
        public int getItemCount() {
            // Every row, including the title, placeholder and marker, is counted.
            return items.size();
        }

        @Override
        public void onBindItem(BaseViewHolder holder, final int position) {

            //正在添加的不再刷新
            if (items.get(position).isAdding ())
                return;

            //获取类型
            int type = items.get(position).getType();
            // The whole title row is clickable and opens the title dialog; it is rebound through
            // notifyItemChanged(0).
            if (type == 3) {
                holder.getView().setBackgroundColor(Color.parseColor("#ffffff"));
                holder.setText(R.id.fast_new_title, title);
                holder.getView().setClickable(true);
                holder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTitleDialog();
                    }
                });
            } else if (type == 4) {// 底部空白项
                // do nothing
            } else if (type == 5) {//大题

                holder.getView().setBackgroundColor(Color.parseColor("#ffffff"));

                // The label comes from the adapter position, so the first row under the title gets
                // 1. This is why moves and removals redraw the whole list.
                String chinese = getNumberLabel(position);
                TextView tv =((TextView) holder.findView(R.id.fast_ceyan_number));
                tv.setText(chinese + "、");

                TextView textv = ((TextView) holder.findView(R.id.fast_ceyan_title));

                String title = items.get(position).getDatiTitle();
                // An empty name shows prompt text in a lighter color; the model itself keeps its
                // empty name.
                if (TextUtils.isEmpty(title)){
                    title = "添加大题名称";
                    textv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color._757575));
                }else {
                    textv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color._4a4a4a));
                }
                textv.setText(title);

                ImageView fast_ceyan_dati_delete = (ImageView) holder.findView(R.id.fast_ceyan_dati_delete);
                fast_ceyan_dati_delete.setClickable(true);
                fast_ceyan_dati_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time is used here, and removeItem redraws
                        // all rows, so the handlers are rebuilt for the new positions.
                        removeItem(position, false);
                    }
                });

                textv.setClickable(true);
                textv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatiNameDialog(position, items.get(position).getDatiTitle());
                    }
                });

            } else {//选择判断主观

                // Question rows share the number, name, delete and rename handling with type 5
                // rows, and add the type, count and score controls below.
                String chinese = getNumberLabel(position);
                        ((TextView) holder.findView(R.id.fast_ceyan_number)).setText(chinese + "、");

                TextView textv = ((TextView) holder.findView(R.id.fast_ceyan_title));
                String title = items.get(position).getDatiTitle();
                if (TextUtils.isEmpty(title)){
                    title = "添加大题名称";
                    textv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color._757575));
                }else{
                    textv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color._4a4a4a));

                }

                textv.setText(title);

                ImageView fast_ceyan_dati_delete = (ImageView) holder.findView(R.id.fast_ceyan_dati_delete);
                fast_ceyan_dati_delete.setClickable(true);
                fast_ceyan_dati_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeItem(position, false);
                    }
                });
                textv.setClickable(true);
                textv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatiNameDialog(position, items.get(position).getDatiTitle());
                    }
                });

                holder.getView().setBackgroundColor(Color.parseColor("#f7f7f9"));
                //下面部分
                final int count = items.get(position).getCount();

                holder.setText(R.id.title, getTypeName(type));

                ImageView iconView = (ImageView) holder.findView(R.id.fast_item_icon);

                int icon = getTypeIcon(type);

                iconView.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), icon));

                // 设置道数
                final TextView countView = (TextView) holder.findView(R.id.fast_count);
                // Tapping the count opens a dialog for typing it in; the plus and minus buttons
                // below step it by one.
                countView.setText(count + "");
                countView.setClickable(true);
                countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCountDialog(position, items.get(position).getCount());
                    }
                });

                ImageView addView = (ImageView) holder.findView(R.id.fast_add);
                ImageView reduceView = (ImageView) holder.findView(R.id.fast_reduce);
                // The plus button is hidden at 100 and the minus button at 1, so stepping keeps
                // the count within 1 to 100.
                if (count >= 100) {
                    addView.setVisibility(View.GONE);
                } else {
                    addView.setVisibility(View.VISIBLE);
                    addView.setClickable(true);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Raising the count by one raises the score by one fraction. For
                            // example, count 3 and fraction 2 becomes count 4 and the score goes
                            // from 6 to 8.
                            items.get(position).setCount(count + 1);
                            updateTotals(1, items.get(position).getFraction());
                            notifyItemChanged(position);
                        }
                    });
                }

                if (count <= 1) {
                    reduceView.setVisibility(View.GONE);
                } else {
                    reduceView.setVisibility(View.VISIBLE);
                    reduceView.setClickable(true);
                    reduceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Lowering the count by one passes -1 as the count delta but the
                            // positive fraction as the score delta; the listener's values are
                            // recomputed from the list anyway.
                            items.get(position).setCount(count - 1);
                            updateTotals(-1, items.get(position).getFraction());
                            notifyItemChanged(position);
                        }
                    });
                }

                // 设置小题分
                final int fraction = items.get(position).getFraction();
                final TextView fractionCount = (TextView) holder.findView(R.id.fast_count2);
                fractionCount.setText(fraction + "");
                fractionCount.setClickable(true);
                fractionCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFractionDialog(position, items.get(position).getFraction());
                    }
                });

                ImageView fractionAdd = (ImageView) holder.findView(R.id.fast_add2);
                ImageView fractionReduce = (ImageView) holder.findView(R.id.fast_reduce2);
                // The fraction is stepped within 1 to 100 by the buttons, while the dialog accepts
                // at most 99.
                if (fraction >= 100) {
                    fractionAdd.setVisibility(View.GONE);
                } else {
                    fractionAdd.setVisibility(View.VISIBLE);
                    fractionAdd.setClickable(true);
                    fractionAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            items.get(position).setFraction(fraction + 1);
                            // Raising the fraction by one adds one point per question, so the
                            // score delta is the count. For example, count 3 and fraction 2 goes
                            // from 6 to 9.
                            updateTotals(0, items.get(position).getCount());
                            notifyItemChanged(position);
                        }
                    });
                }

                if (fraction <= 1) {
                    fractionReduce.setVisibility(View.GONE);
                } else {
                    fractionReduce.setVisibility(View.VISIBLE);
                    fractionReduce.setClickable(true);
                    fractionReduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            items.get(position).setFraction(fraction - 1);
                            // Lowering the fraction removes one point per question, so the count
                            // is passed negated.
                            updateTotals(0, items.get(position).getCount() * -1);
                            notifyItemChanged(position);
                        }
                    });
                }
            }

        }
    }

    private String getNumberLabel(int position) {

        // Positions past the end return a fixed text instead of calling the converter.
        if (position >= items.size()) {
            return "发现了个bug";
        }

        return Utils.toChineseNumber(position);
    }

    public void refresh() {
        if (recyclerView != null
                && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void scrollToPosition(int position) {
        // Does nothing until the view and adapter exist, or when the position is out of range.
        if (recyclerView != null
                && recyclerView.getAdapter() != null
                && position < items.size()) {
            recyclerView.smoothScrollToPosition(position);
        }
    }


    private void showFractionDialog(final int position, final int oldFraction) {
        final EditText input = new EditText(parent.getContext());
        // Numeric keypad input of at most three digits, so a typed minus sign or overflow is
        // unlikely, but the parse is still wrapped in a try block.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input.setText(oldFraction + "");

        final AlertDialog dialog = new AlertDialog.Builder(parent.getContext())
                .setView(input)
                .setCancelable(false)
                .setTitle("请设置小题分")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = input.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast("小题分不能为空");
                } else {
                    try {
                        int value = Integer.valueOf(text.toString());
                        // Accepts 1 to 99. The score delta is (new - old) x count. For example,
                        // changing the fraction from 2 to 5 with 3 questions adds 9.
                        if (value < 0) {
                            showToast("小题分不能小于0");
                        } else if (value == 0) {
                            showToast("小题分不能为0");
                        } else if (value > 99) {
                            showToast("小题分不能超过99");
                        } else {
                            items.get(position).setFraction(value);
                            updateTotals(0, (value - oldFraction) * items.get(position).getCount());
                            dialog.dismiss();
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }

                    } catch (Exception e) {
                        // A parse failure keeps the dialog open and shows a toast.
                        showToast("题数不合法");
                    }
                }

            }
        });
    }

    private void showDatiNameDialog(final int position, String text) {
        final EditText input = new EditText(parent.getContext());

        // Names are limited to 10 characters; any non-empty text is accepted and stored on the
        // model at the bound position.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input.setText(text);

        final AlertDialog dialog = new AlertDialog.Builder(parent.getContext())
                .setView(input)
                .setCancelable(false)
                .setTitle("请设置大题名称")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = input.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast("名称不能为空");
                } else {
                    try {
                        String name = text.toString();

                        items.get(position).setDatiTitle(name);
                        dialog.dismiss();
                        recyclerView.getAdapter().notifyItemChanged(position);
                    } catch (Exception e) {
                        showToast("名称不合法");
                    }
                }
            }
        });
    }

    /**
     * The recursion flag only controls whether the single-row removal is announced, and the
     * callers shown pass false. The full refresh further down covers the change either way.
     */
    private void removeItem(int position, boolean recursion) {

        int count = items.get(position).getCount();
        int fraction = items.get(position).getFraction();

        items.remove(position);
        if (recursion)
            recyclerView.getAdapter().notifyItemRemoved(position);

        // 判断是否少了空白占位项
        if (items.size() == 1) {
            items.add(new FastCeYanTiXingModel(4,0));
            recyclerView.getAdapter().notifyItemInserted(1);
        }

        recyclerView.getAdapter().notifyDataSetChanged();
        if (listener != null) {
            // Once the list is back to the title and the placeholder, both fields are zeroed and
            // updateTotals(0, 0) recomputes zero totals. Otherwise the removed row's share is
            // subtracted: count 4 and fraction 2 gives deltas -4 and -8.
            if (items.size() == 2 && items.get(1).getType() == 4) {
                totalCount = totalScore = 0;
                updateTotals(totalCount,totalScore*totalCount);
            } else {
                updateTotals(count * -1, count * (fraction * -1));
            }

        }
    }

    private void showCountDialog(final int position, int oldCount) {
        final EditText input = new EditText(parent.getContext());
        // Numeric input of at most three digits; values from 1 to 100 are accepted.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input.setText(oldCount + "");

        final AlertDialog dialog = new AlertDialog.Builder(parent.getContext())
                .setView(input)
                .setCancelable(false)
                .setTitle("请设置题数")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = input.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast("题数不能为空");
                } else {
                    try {
                        int age = Integer.valueOf(text.toString());
                        if (age < 0) {
                            showToast("题数不能小于0");
                        } else if (age == 0) {
                            showToast("题数不能为0");
                        } else if (age > 100) {
                            showToast("题数不能超过100");
                        } else {
                            // The count is stored before the delta is computed, so getCount here
                            // returns the new value; the listener still receives totals recomputed
                            // from the list.
                            items.get(position).setCount(age);
                            updateTotals(age - oldCount, (age - oldCount) * items.get(position).getCount());
                            dialog.dismiss();
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        showToast("题数不合法");
                    }
                }
            }
        });
    }

    private void showToast(String msg) {
        // The single-toast instance is obtained with the parent's context before the static
        // showMessage call.
        SingleToast.getInstance(parent.getContext());
        SingleToast.showMessage(msg);
    }
    /**
     * Types 0 and 1 get their own icons; every other type falls back to the icon assigned first.
     */
    int getTypeIcon(int type) {
        int icon = R.mipmap.fast_zhuguan_icon;
        switch (type) {
            case 0:
                icon = R.mipmap.fast_xuanze_icon;
                break;
            case 1:
                icon = R.mipmap.fast_panduan_icon;
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Types 0 to 2 get their own names; any other type, including 5, gets the default name.
     */
    String getTypeName(int type) {
        String name;
        switch (type) {
            case 0:
                name = "选择题";
                break;
            case 1:
                name = "判断题";
                break;
            case 2:
                name = "主观题";
                break;
            default:
                name = "大题";
                break;
        }
        return name;
    }
}
