/*
 * Fills a grid for a scrollable panel from three lists: leftItems label the rows, topItems the
 * columns and contents the cells, plus a two-string titles array for the corner. getItemViewType
 * maps (0,0) to 4 (corner), column 0 to 0 (left label), row 0 to 1 (top label) and the rest to 2
 * (cell), and onCreateViewHolder and onBindViewHolder switch on those same codes. Row 0 and column
 * 0 are header positions, so data lookups subtract one from row and column. The setters replace
 * the lists and array by reference and return this for chaining.
 */
package cn.alvarel.k12cloudslv1.widget.scrollablePanel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollablePanelAdapter extends PanelAdapter {
    private Context context;

    public ScrollablePanelAdapter(Context context) {
        this.context = context;
    }

    private List<String> leftItems = new ArrayList<>();
    private List<String> topItems = new ArrayList<>();
    private List<List<String>> contents = new ArrayList<>();
    private String[] titles = new String[2];

    @Override
    public int getRowCount() {
        // Adds header row 0: with 5 leftItems, rows 0 to 5 exist.
        return leftItems.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // No header column is added here: with 4 topItems, columns 0 to 3 exist and the top labels
        // at columns 1 to 3 read topItems 0 to 2.
        return topItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // getItemViewType here never returns 3; the default branch treats any other code as a
        // cell.
        switch (getItemViewType(row, column)) {
            case 0:
                bindLeftViewHolder(row, (LeftViewHolder) holder);
                break;
            case 1:
                bindTopViewHolder(column, (TopViewHolder) holder);
                break;
            case 2:
                bindContentViewHolder(row, column, (ContentViewHolder) holder);
                break;
            case 4:
                bindTitleViewHolder((TitleViewHolder) holder);
                break;
            default:
                bindContentViewHolder(row, column, (ContentViewHolder) holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int row, int column) {
        // For example (0,0) is the corner, (2,0) the label for leftItems[1], (0,3) the label for
        // topItems[2] and (2,3) the cell contents[1][2].
        return column == 0 && row == 0 ? 4 : column == 0 ? 0 : (row == 0 ? 1 : 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                return new LeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_info, parent, false));
            case 1:
                return new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_info, parent, false));
            case 2:
                return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_info, parent, false));
            case 4:
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
                break;
            default:
                return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_info, parent, false));
        }
        return holder;
    }

    private void bindTopViewHolder(int column, TopViewHolder holder) {
        // get runs before the column > 0 check, so column must already be at least 1; type 1 is
        // only returned for row 0 with column not 0.
        String s = topItems.get(column - 1);
        if (s != null && column > 0)
            holder.weekText.setText(s);
    }

    private void bindLeftViewHolder(int row, LeftViewHolder holder) {
        String s = leftItems.get(row - 1);
        if (s != null && row > 0)
            holder.roomName.setText(s);
    }

    public void bindTitleViewHolder(TitleViewHolder holder) {
        // Until setTitles is called the array holds two nulls.
        holder.columnTitle.setText(titles[0]);
        holder.rowTitle.setText(titles[1]);
    }

    private void bindContentViewHolder(int row, int column, ContentViewHolder holder) {
        // contents needs one inner list per left item, each with an entry for every data column.
        String s = contents.get(row - 1).get(column - 1);
        if (s != null) {
            // Empty shows -- in #4A4A4A; 0, 2 or N show icon_error in #FF2555; 1 or Y show
            // icon_correct in #11DB67; other values show as-is in #4A4A4A. A null entry leaves the
            // recycled holder's previous text and color.
            if (TextUtils.isEmpty(s)) {
                holder.contentText.setTextColor(Color.parseColor("#4A4A4A"));
                holder.contentText.setText("--");
            } else if (s.equals("0") || s.equals("2") || s.equals("N")) {
                holder.contentText.setText(context.getString(R.string.icon_error));
                holder.contentText.setTextColor(Color.parseColor("#FF2555"));
            } else if (s.equals("1") || s.equals("Y")) {
                holder.contentText.setText(context.getString(R.string.icon_correct));
                holder.contentText.setTextColor(Color.parseColor("#11DB67"));
            } else {
                holder.contentText.setTextColor(Color.parseColor("#4A4A4A"));
                holder.contentText.setText(s);
            }
        }
    }

    public ScrollablePanelAdapter setLeftItems(List<String> leftItems) {
        this.leftItems = leftItems;
        return this;
    }

    public ScrollablePanelAdapter setTopItems(List<String> topItems) {
        this.topItems = topItems;
        return this;
    }

    public ScrollablePanelAdapter setContents(List<List<String>> contents) {
        this.contents = contents;
        return this;
    }

    public ScrollablePanelAdapter setTitles(String[] titles) {
        this.titles = titles;
        return this;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView columnTitle;
        public TextView rowTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.columnTitle = (TextView) itemView.findViewById(R.id.title_column);
            this.rowTitle = (TextView) itemView.findViewById(R.id.title_row);
        }
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public View contentView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            this.contentText = (TextView) itemView.findViewById(R.id.guest_name);
        }
    }

    private static class LeftViewHolder extends RecyclerView.ViewHolder {
        public TextView roomName;

        public LeftViewHolder(View itemView) {
            super(itemView);
            this.roomName = (TextView) itemView.findViewById(R.id.room_name);
        }
    }

    private static class TopViewHolder extends RecyclerView.ViewHolder {
        public TextView weekText;

        public TopViewHolder(View itemView) {
            super(itemView);
            this.weekText = (TextView) itemView.findViewById(R.id.week);
        }
    }
}
