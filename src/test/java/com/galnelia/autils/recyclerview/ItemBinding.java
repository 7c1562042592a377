package com.galnelia.autils.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Written by hand for the list example, in place of the binding that the data-binding compiler
 * generates for an item layout whose clickable TextView shows the variable "item".
 */
public class ItemBinding extends ViewDataBinding {
	public static final int BR_ITEM = 1;
	private Object item;
	private boolean dirty;

	public ItemBinding(DataBindingComponent component, View root) {
		super(component, root, 0);
		// The layout's android:clickable="true".
		root.setClickable(true);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		if (variableId != BR_ITEM) {
			return false;
		}
		item = value;
		dirty = true;
		return true;
	}

	@Override
	protected void executeBindings() {
		((TextView) getRoot()).setText(String.valueOf(item));
		dirty = false;
	}

	@Override
	public boolean hasPendingBindings() {
		return dirty;
	}

	@Override
	public void invalidateAll() {
		dirty = true;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
