/*
 * Stores the play position for each class type in that type's preference. A separate examine flag
 * lives in the local preference; it is loaded once when the instance is created and written
 * through on each set.
 */
package com.elrotro.mgarden.utils.datautil;

import com.badlogic.gdx.Preferences;

public class PlayManager {

	private static PlayManager instance;
	private boolean isExamine;

	public static PlayManager get() {
		if (instance == null) {

			instance = new PlayManager();
			instance.isExamine = PrefManager.get().prefLocal.getBoolean("isExamine", false);
		}
		return instance;
	}

	public int getCurrentPlay(ClassManager.ClassType type) {
		// libGDX returns 0 when "currentPlay" has never been set.
		return PrefManager.get().getPref(type).getInteger("currentPlay");
	}

	public void setCurrentPlay(ClassManager.ClassType type, int index) {
		Preferences pref = PrefManager.get().getPref(type);
		pref.putInteger("currentPlay", index);
		pref.flush();
	}

	public boolean isExamine() {
		return isExamine;
	}

	public void setExamine(boolean examine) {
		// The field and the stored value are updated together, so the value read on the next start
		// matches this one.
		isExamine = examine;
		Preferences pref = PrefManager.get().prefLocal;
		pref.putBoolean("isExamine", examine);
		pref.flush();
	}
}
