/*
 * Shows a list through data binding: each data row inflates layoutId and binds its item to the
 * binding variable variableId. When the list is null or empty, the adapter reports one row of the
 * empty type and inflates list_empty instead, whose holder has no binding and no listener. Holders
 * for data rows send clicks on their touchable views, and long presses on the row, to the adapter
 * listener.
 */
package com.galnelia.autils.recyclerview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelia.autils.R;

import java.util.List;

public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
	private OnRecyclerViewAdapterListener listener;
	
	private static final int VIEW_TYPE_EMPTY = -1;
	private List<T> items;
	private int layoutId;
	private int variableId;

	public RecyclerViewAdapter(List<T> list, int layoutId, int variableId) {
		this.items = list;
		this.layoutId = layoutId;
		this.variableId = variableId;
	}
	
	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// Empty-state holders use the one-argument constructor, so they never react to taps.
		if (viewType == VIEW_TYPE_EMPTY) {
			View v = inflater.inflate(R.layout.list_empty, parent, false);
			return new RecyclerViewHolder(v);
		}

		ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, parent, false);
		// The listener is captured now, so one set later reaches only holders created after that.
		RecyclerViewHolder holder = new RecyclerViewHolder(binding.getRoot(), listener);
		holder.setBinding(binding);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		// Skips binding for the empty-state row, whose holder has a null binding.
		if (items == null || items.size() <= 0) {
			return;
		}

		holder.binding.setVariable(variableId, items.get(position));
		holder.binding.executePendingBindings();
		
		// Stores the adapter position on the row view as its tag.
		holder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		// An empty or null list still counts as one row so that the empty view appears: 0 items
		// gives 1, and 3 items gives 3.
		return items != null && items.size() > 0 ? items.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return items == null || items.size() <= 0 ? VIEW_TYPE_EMPTY : super.getItemViewType(position);
	}

	public void setOnRecyclerViewAdapterListener(OnRecyclerViewAdapterListener listener) {
		this.listener = listener;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public List<T> getItems() {
		return items;
	}

	static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private ViewDataBinding binding;
		private OnRecyclerViewAdapterListener listener;

		public RecyclerViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Every view returned by getTouchables gets this holder as its click listener; the
		 * long-press listener is set only when at least one touchable view exists.
		 */
		public RecyclerViewHolder(View itemView, OnRecyclerViewAdapterListener listener) {
			super(itemView);
			this.listener = listener;
			List<View> touchables = itemView.getTouchables();
			if(touchables != null && touchables.size() > 0) {
				for (View v : touchables) {
					try {
						v.setOnClickListener(this);
					} catch (Exception e) {
						Log.e("autils", e.getMessage());
					}
				}

				itemView.setOnLongClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClick(v);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				listener.onLongClick(v);
			}
			// Returning false reports the long press as not handled.
			return false;	
		}

		public void setBinding(ViewDataBinding binding) {
			this.binding = binding;
		}

		public ViewDataBinding getBinding() {
			return binding;
		}
	}
}
