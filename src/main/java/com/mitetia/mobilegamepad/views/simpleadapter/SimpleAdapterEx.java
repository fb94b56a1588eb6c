package com.mitetia.mobilegamepad.views.simpleadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetia.mobilegamepad.R;

import java.util.List;

/**
 * Lists SimpleAdapterItems as icon and text rows and reports taps with the row's position.
 */
public class SimpleAdapterEx extends RecyclerView.Adapter<SimpleAdapterEx.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<SimpleAdapterItem> items;
    private ItemClickListener clickListener;

    public SimpleAdapterEx(Context context, List<SimpleAdapterItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.view_simple_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SimpleAdapterItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.text.setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SimpleAdapterItem getItem(int position) {
        return items.get(position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView text;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.simple_adapter_item_icon);
            text = view.findViewById(R.id.simple_adapter_item_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
