/*
 * Declares operations for controlling a list of items by integer position: per-item enabled,
 * visible, flag, alpha and checked state, bulk and range selection, ordering, removal, reload and
 * refresh.
 */
package com.android.pba.view;

public interface PopupControl {

	void setItemEnabled(int position, boolean enabled);

	void setItemVisible(int position, boolean visible);

	void setItemFlag(int position, boolean flag);

	void setItemAlpha(int position, float alpha);

	void setItemChecked(int position, boolean checked);

	void invertSelection();

	void reloadItems();

	void refreshItems();

	void setItemOrder(int[] itemsOrder);

	void selectAll();

	void clearSelection();

	void setSelectedIndex(int index);

	void removeItem(int index);

	int getItemState(int index);

	void setItemRange(int start, int count, boolean state);

}
