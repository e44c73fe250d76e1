/*
 * Fills the fragment's musicListView from the inflated layout by id, failing if that view is
 * missing or not a ListView; unbind clears it and throws when called a second time.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

public class MusicListFragment_ViewBinding implements Unbinder {
	private MusicListFragment target;

	public MusicListFragment_ViewBinding(MusicListFragment target, View source) {
		this.target = target;

		target.musicListView = Utils.findRequiredViewAsType(source, R.id.list_view_music, "field 'musicListView'", ListView.class);
	}

	@Override
	public void unbind() {
		MusicListFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.musicListView = null;
	}
}
