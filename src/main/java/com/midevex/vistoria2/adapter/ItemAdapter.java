/*
 * Renders cursor rows as ItemAmbiente entries. Top-level items are bold, indented 15dp, white and
 * have an add button. Items with a parent item are indented 30dp on a translucent blue background,
 * with no add button. Tapping add passes the row's _id and ordem to the Callback given at
 * construction. Delete mode, switched with changeDelete, shows a check icon and greys selected
 * rows. idsDelete holds that selection; putId toggles it, addItem and deleteItem set or clear one
 * id, and getIdsString exports it.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.entity.ItemAmbiente;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends CursorAdapter {

    private Context context;

    private boolean delete = false;
    private List<Long> idsDelete = new ArrayList<>();

    Callback callback;


    public ItemAdapter(Context context, Cursor cursor, int flags, Callback callback) {
        super(context, cursor, flags);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_simple, parent, false);
        view.setTag(new ViewHolder(view)); // for performance
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // Read here so the add button can pass this row's order to the callback.
        final Integer ordem = cursor.getInt(cursor.getColumnIndex("ordem"));

        // Built from the cursor's current row, which supplies the text and the parent id.
        ItemAmbiente itemAmbiente = new ItemAmbiente(cursor);

        holder.tvDescricao.setText(itemAmbiente.getTextoCompleto());

        Resources r = context.getResources();

        // Views are recycled, so each branch resets the background, add button, indent and text
        // style that the other branch changes.
        if (itemAmbiente.getIdItemPai()!=null){
            holder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.light_blue_translucid));
            holder.ivAdd.setVisibility(View.GONE);

            //Create a params object for applying new margin
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.tvDescricao.getLayoutParams();

            //Set the new margin in pixels to the layoutParams
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
            // applyDimension converts dp to px for the screen density: 30dp at density 2.0 gives
            // 60 px. The cast truncates any fraction.
            layoutParams.leftMargin = pixels;

            // The setTextAppearance overload taking only a style exists from API 23 (M); older
            // devices need the one with a Context.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                holder.tvDescricao.setTextAppearance(context, R.style.label);
            } else {
                holder.tvDescricao.setTextAppearance(R.style.label);
            }

        }else{
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.tvDescricao.getLayoutParams();
            holder.tvDescricao.setTypeface(null, Typeface.BOLD);
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
            layoutParams.leftMargin = pixels;
            holder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.ivAdd.setVisibility(View.VISIBLE);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                holder.tvDescricao.setTextAppearance(context, R.style.labelBold);
            } else {
                holder.tvDescricao.setTextAppearance(R.style.labelBold);
            }
        }

        if(!delete){
            holder.ivCheck.setVisibility(View.GONE);
        }else{
            // Delete mode hides the add button on every row. Unselected rows keep the background
            // chosen above, blue or white.
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.GONE);
            if(idsDelete.contains(id)){
                holder.ivCheck.setImageResource(R.drawable.ic_concluido);
                holder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.grey2));
            }else{
                holder.ivCheck.setImageResource(R.drawable.ic_nao_concluido);
            }
        }

        // Set again on every bind so a recycled view calls back with this row's id and ordem, not
        // its previous row's.
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.addSubitem(id, ordem);
            }
        });

        view.invalidate();
    }

    /**
     * Toggles membership. Because id is a Long, remove(Object) drops the matching value, not the
     * element at that index.
     */
    public void putId(Long id){
        if(idsDelete.contains(id)){
            idsDelete.remove(id);
        }else{
            idsDelete.add(id);
        }
    }

    public boolean idsContains(Long id){
        return idsDelete.contains(id);
    }

    /**
     * Adds at most once, so repeated calls keep a single entry; deleteItem does nothing for an
     * absent id.
     */
    public void addItem(Long id){
        if(!idsDelete.contains(id)) {
            idsDelete.add(id);
        }
    }

    public void deleteItem(Long id){
        idsDelete.remove(id);
    }

    public int getIdSize(){
        return idsDelete.size();
    }

    /**
     * Joins ids with commas: ids 4 and 9 give "4,9"; an empty selection gives "".
     */
    public String getIdsString(){
        return TextUtils.join(",", idsDelete);
    }

    public static class ViewHolder {
        public final TextView tvDescricao;
        public final ImageView ivCheck;
        public final ImageView ivAdd;
        public final RelativeLayout rlSimpleList;


        public ViewHolder(View view) {
            tvDescricao = view.findViewById(R.id.tv_descricao);
            ivCheck = view.findViewById(R.id.iv_check);
            ivAdd = view.findViewById(R.id.iv_add);
            rlSimpleList = view.findViewById(R.id.rl_simple_list);
        }
    }

    public boolean getDelete() {
        return delete;
    }

    /**
     * Flips the mode, always starts an empty selection and returns the new mode.
     */
    public boolean changeDelete() {
        delete = !delete;
        idsDelete = new ArrayList<>();
        return delete;
    }

    public interface Callback{
        public void addSubitem(Long id, Integer ordem);
    }
}
