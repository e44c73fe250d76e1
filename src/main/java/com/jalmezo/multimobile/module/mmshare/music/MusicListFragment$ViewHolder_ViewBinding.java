/*
 * Fills a list row holder's image and two text fields by looking up their ids in the row view, and
 * unbind clears them again. Utils.findRequiredViewAsType requires each view to exist with the
 * named type, and fails with the quoted field name otherwise.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

public class MusicListFragment$ViewHolder_ViewBinding implements Unbinder {
	private MusicListFragment.ViewHolder target;

	public MusicListFragment$ViewHolder_ViewBinding(MusicListFragment.ViewHolder target, View source) {
		this.target = target;

		target.imageView = Utils.findRequiredViewAsType(source, R.id.album_image, "field 'imageView'", ImageView.class);
		target.songName = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songName'", TextView.class);
		target.artistName = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artistName'", TextView.class);
	}

	@Override
	public void unbind() {
		MusicListFragment.ViewHolder target = this.target;
		// A second unbind is refused because the first one already set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imageView = null;
		target.songName = null;
		target.artistName = null;
	}
}
