/*
 * Picks one mailbox from a list and reports its id. newInstance clears the inherited static
 * selection state, loads labels and values from array resources and preselects an index.
 * setMailboxes can then replace the items with four index-aligned lists built from sorted
 * mailboxes.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;

import com.android.email.R;
import com.android.email.repository.MailboxDao.SortedMailbox;

import java.util.ArrayList;
import java.util.List;

public class MailboxListDialog extends SelectionListDialog {
	/**
	 * Told the id of the mailbox the user chose.
	 */
	public abstract static class Callback extends DialogCallback {
		public abstract void onMailboxSelected(long mailboxId);

		@Override
		public void onPositive() {
			// setMailboxes stores mailbox ids as decimal strings, so parsing gives the id back; a
			// value that is not numeric throws NumberFormatException.
			onMailboxSelected(Long.parseLong(getSelectedValue()));
		}
	}

	public static MailboxListDialog newInstance(Context context, Fragment fragment, 
    		DialogCallback ownCallback, String title, int labelsResId, int valuesResId, int selectIdx,
			boolean defaultLayout) {
    	sharedDialog = new MailboxListDialog();
    	MailboxListDialog dialog = (MailboxListDialog) createDialog(context, sharedDialog, 
    			fragment, ownCallback, null, R.layout.expanded_actionlist, false, true);
    	
    	// Reset before loading, so that nothing from an earlier list survives into this one.
    	entries = null;
    	values = null;
    	pendingValue = null;
    	selectedValue = null;
    	indentLevels = null;
    	
    	setItemsFromResource(context, labelsResId);
        setValuesFromResource(context, valuesResId);
        selectIndex(selectIdx);
        useDefaultLayout = defaultLayout;
    	
    	return dialog;
    }
	
	public static void setMailboxes(List<SortedMailbox> sortedMailboxList) {
		// A null or empty list leaves the current items as they are.
		if ((sortedMailboxList == null) || (sortedMailboxList.size() == 0)) {
			return;
		}

		List<String> labels = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		List<Integer> depths = new ArrayList<Integer>();
		List<Boolean> flags = new ArrayList<Boolean>();

		// Each mailbox adds one entry to every list, so index i of labels, ids, depths and flags
		// describes the same row.
		for (SortedMailbox sortedMailbox : sortedMailboxList) {
			ids.add(String.valueOf(sortedMailbox.mailbox.mId));
			labels.add(sortedMailbox.folderName);
			depths.add(sortedMailbox.depth);
			flags.add(sortedMailbox.movable);
		}

		setItemList(labels);
		setValueList(ids);
		setIndentLevels(depths);
		setEnabledFlags(flags);
	}
}
