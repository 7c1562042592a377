package com.galnelia.autils.recyclerview;

import android.view.View;

/**
 * Clicks on the rows' touchable children.
 */
public interface OnRecyclerViewAdapterListener {
	void onClick(View v);

	void onLongClick(View v);
}
