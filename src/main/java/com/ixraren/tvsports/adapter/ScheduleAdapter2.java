/*
 * Shows competition rounds as a focusable RecyclerView list for D-pad and, on some devices, click
 * input, and tracks which round is selected. Each row is keyed by its seasonId and roundId joined
 * as text, and that key in selectedKey is what the bind, focus and click paths share. Binding a
 * row focuses it if it is the current round and nothing is selected yet, or if its key matches the
 * stored selection. Focus and key events go first to the FocusManager and the border effect, then
 * to the ItemListener. In click mode, selectedView remembers the styled row so the next click can
 * restyle it.
 */
package com.ixraren.tvsports.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.tvsports.R;
import com.ixraren.tvsports.common.FocusBorderEffect;
import com.ixraren.tvsports.common.FocusManager;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.common.utils.SizeUtil;
import com.ixraren.tvsports.model.schedule.CompetitionModel;

import java.util.ArrayList;

public class ScheduleAdapter2 extends RecyclerView.Adapter<ScheduleAdapter2.ItemHolder> {

    private LayoutInflater inflater;

    /**
     * Adapter-owned list; initAdapter and updateItems copy the caller's elements into it, so later
     * changes to the caller's list do not reach the adapter until updateItems is called.
     */
    private ArrayList<CompetitionModel> items;
    private Context context;

    private ItemListener itemListener;
    /**
     * Key of the selected row (seasonId followed by roundId). Null means nothing is chosen yet,
     * which lets bindItemHolder pick the row whose isNowRound() is true.
     */
    private String selectedKey;
    private CompetitionModel selectedModel;
    /**
     * Gets every key event of every row before the adapter's own navigation checks, together with
     * whether the row is the last one.
     */
    private FocusBorderEffect keyHandler;

    public ScheduleAdapter2(Context context, ArrayList<CompetitionModel> items, FocusBorderEffect borderEffect) {
        initAdapter(context, items);
        keyHandler = borderEffect;
    }

    /**
     * Row view that click mode last styled as selected; moveSelection reverts its look before
     * styling the newly clicked row.
     */
    private View selectedView;

    /**
     * items is still null when called from the constructor, so the list is created here; clear()
     * keeps a second call from appending to old entries.
     */
    private void initAdapter(Context context, ArrayList<CompetitionModel> info) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(info);
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public CompetitionModel getSelectedModel() {
        return selectedModel;
    }

    public void setSelectedModel(CompetitionModel selectedModel) {
        this.selectedModel = selectedModel;
    }

    /**
     * A null selectedKey here makes the next bind select and focus the current round again;
     * notifyDataSetChanged rebinds every visible row, which reruns the focus logic.
     */
    public void updateItems(ArrayList<CompetitionModel> info, String selectedKey) {
        items.clear();
        items.addAll(info);
        this.selectedKey = selectedKey;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Rows are scaled by SizeUtil after inflation so their sizes match the screen.
     */
    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.schedule_list_item, parent, false);
        SizeUtil sizeUtil = SizeUtil.getInstance(parent.getContext());
        sizeUtil.scaleView(view);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(final ItemHolder holder, final int position) {
        final CompetitionModel model = items.get(position);
        // At least one field is text, so this concatenates: seasonId "12" and roundId "3" give the
        // key "123", which is compared with selectedKey.
        final String key = model.seasonId + model.roundId;
        holder.title.setText(model.title);


        // The tag lets code holding only the View get back to its CompetitionModel;
        // recycleItemHolder clears it.
        holder.itemView.setTag(model);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.title.setSelected(hasFocus);
                holder.focusBg.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                if (holder.focusBg != null) {
                    if (hasFocus) {
                        FocusManager.getInstance().onFocusIn(v, holder.focusBg);
                    } else {
                        FocusManager.getInstance().onFocusOut(v, holder.focusBg);
                    }
                }
                // Gaining focus is what moves the selection in D-pad use; losing focus leaves the
                // stored selection unchanged.
                if (hasFocus) {
                    selectedKey = key;
                    selectedModel = model;
                }

                if (itemListener != null) {
                    itemListener.onItemFocusChange(v, hasFocus, holder);
                }
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Uses the holder's current adapter position, not the position captured at bind
                // time, because rows can shift after binding.
                int position = holder.getAdapterPosition();
                boolean isLast = position == items.size() - 1;
                if (keyHandler != null) {
                    keyHandler.handleKeyEvent(event, v, holder.focusBg, isLast);
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Returning true consumes DOWN on the last row, so focus cannot leave the
                    // bottom of the list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position == items.size() - 1) {
                        return true;
                    }
                    // UP on the first row is reported to the listener but not consumed, so default
                    // focus search still runs after the callback.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0) {
                        if (itemListener != null) {
                            itemListener.onKeyNavigate(v, keyCode, event);
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP){
                    // On key release of UP or DOWN, the listener gets the model bound to this row.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (itemListener != null) {
                            itemListener.onKeyNavigateWithModel(v, keyCode, event, model);
                        }
                    }
                }

                // Returning false leaves all other keys to the system's normal focus handling.
                return false;
            }
        });
        // The first row that is the current round becomes the selection only while none exists.
        // After that, rebinding a row focuses it only when its key matches.
        if (selectedKey == null && model.isNowRound()) {
            selectedKey = key;
            selectedModel = model;
            holder.itemView.requestFocus();
        } else if (TextUtils.equals(selectedKey, key)) {
            holder.itemView.requestFocus();
        }
        // The persistent selected style and the click handler apply only when the device allows
        // click input; otherwise selection is shown through focus alone.
        if (DeviceUtils.isClickEnabled()) {
            applySelectionStyle(holder, key);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedKey = key;
                    selectedModel = model;
                    moveSelection(holder, key);
                    if (itemListener != null) {
                        itemListener.onItemClick(v, holder, model);
                    }
                }
            });
        }
    }

    /**
     * Hides the focus background and gives the row selected or unselected styling. The selected
     * row becomes selectedView, so a later moveSelection can undo it.
     */
    private void applySelectionStyle(ItemHolder holder, String key) {
        holder.focusBg.setVisibility(View.INVISIBLE);
        if (TextUtils.equals(selectedKey, key)) {
            holder.itemView.setSelected(true);
            holder.title.setSelected(true);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.title.setTextColor(holder.itemView.getResources().getColor(R.color.white_f2f2f2));
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            selectedView = holder.itemView;
        } else {
            holder.itemView.setSelected(false);
            holder.title.setSelected(false);
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(holder.itemView.getResources().getColor(R.color.white_f2f2f2_40));
            holder.title.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Reverts the old selectedView by looking up its arrow and text by the same ids ItemHolder
     * uses. It then applies the selected style to the clicked row and stores it as the new
     * selectedView.
     */
    private void moveSelection(ItemHolder holder, String key) {
        if (selectedView != null) {
            selectedView.findViewById(R.id.base_item_arrow).setVisibility(View.INVISIBLE);
            selectedView.setSelected(false);
            ((TextView)selectedView.findViewById(R.id.base_item_txt)).setTextColor(holder.itemView.getResources().getColor(R.color.white_f2f2f2_40));
            ((TextView)selectedView.findViewById(R.id.base_item_txt)).setTypeface(Typeface.DEFAULT);
            ((TextView)selectedView.findViewById(R.id.base_item_txt)).setSelected(false);
        }

        holder.itemView.setSelected(true);
        holder.title.setSelected(true);
        holder.focusBg.setVisibility(View.INVISIBLE);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.title.setTextColor(holder.itemView.getResources().getColor(R.color.white_f2f2f2));
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        selectedView = holder.itemView;

    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
        recycleItemHolder(holder);
    }

    /**
     * Removes the tag and every listener set in bindItemHolder, so a recycled view holds no
     * reference to its old model or holder.
     */
    public void recycleItemHolder(ItemHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.setTag(null);
        holder.itemView.setOnFocusChangeListener(null);
        holder.itemView.setOnKeyListener(null);
        // 清理点击事件监听器
        holder.itemView.setOnClickListener(null);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Lets callers replace the row treated as currently selected; moveSelection restyles whatever
     * view is stored here.
     */
    public void setSelectedView(View view) {
        this.selectedView = view;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView arrow;
        public View focusBg;

        public ItemHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.base_item_txt);
            arrow = (ImageView) itemView.findViewById(R.id.base_item_arrow);
            focusBg = itemView.findViewById(R.id.base_item_focus_bg);
        }
    }

    /**
     * Callbacks to the screen hosting the list: focus changes, clicks in click mode, UP pressed on
     * the first row, and the release of UP or DOWN together with the row's model.
     */
    public interface ItemListener {
        void onItemFocusChange(View v, boolean focus, ItemHolder holder);

        void onItemClick(View v, ItemHolder holder, CompetitionModel model);

        void onKeyNavigate(View v, int keyCode, KeyEvent event);

        void onKeyNavigateWithModel(View v, int keyCode, KeyEvent event, CompetitionModel model);
    }
}
