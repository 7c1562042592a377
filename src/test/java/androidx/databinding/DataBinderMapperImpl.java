package androidx.databinding;

import android.view.View;

import com.galnelia.autils.recyclerview.ItemBinding;

/**
 * Written by hand for the list example, in place of the mapper that the data-binding compiler
 * generates for a caller: it maps the example's item layout to its binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == android.R.layout.simple_list_item_1 ? new ItemBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == ItemBinding.BR_ITEM ? "item" : null;
    }
}
