/*
 * Carries one easy-touch menu shortcut (title, package, class, display index and lock flag) across
 * a Parcel. writeToParcel writes the five fields in a fixed order, and both createFromParcel and
 * readFromParcel read them back in that same order, so adding or reordering a field means changing
 * all three together.
 */
package com.brirara.apiservice.aidl.easytouch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Easy touch shortcut information.<p>
 *
 */
public class ETShortcutInfo implements Parcelable {
	/** Menu title.*/
	public String menuTitle;
	/** Package name.*/
	public String packageName;
	/** Class name.*/
	public String className;
	/** Display order in the menu.*/
	public int showIndex;
	/** Whether locked.*/
	public boolean lock;

	public String getClassName() {
		return className;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getShowIndex() {
		return showIndex;
	}

	public boolean isLock() {
		return lock;
	}

	/**
	 * Fills this existing instance in place instead of creating a new one, so its reads must match
	 * the order used by writeToParcel.
	 */
	public void readFromParcel(Parcel source) {
		menuTitle = source.readString();
		packageName = source.readString();
		className = source.readString();
		showIndex = source.readInt();
		// Only the value 1 gives true; any other int, such as 2, reads as false.
		lock = source.readInt() == 1 ? true : false;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setShowIndex(int showIndex) {
		this.showIndex = showIndex;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(menuTitle);
		dest.writeString(packageName);
		dest.writeString(className);
		dest.writeInt(showIndex);
		// The boolean is stored as the int 1 or 0, which the readers turn back into a boolean.
		dest.writeInt(lock ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ETShortcutInfo> CREATOR = new Parcelable.Creator<ETShortcutInfo>() {

		@Override
		public ETShortcutInfo createFromParcel(Parcel source) {
			// Builds a new instance through the setters, reading in the same order as
			// readFromParcel.
			ETShortcutInfo shortcutInfo = new ETShortcutInfo();
			shortcutInfo.setMenuTitle(source.readString());
			shortcutInfo.setPackageName(source.readString());
			shortcutInfo.setClassName(source.readString());
			shortcutInfo.setShowIndex(source.readInt());
			shortcutInfo.setLock(source.readInt() == 1 ? true : false);
			return shortcutInfo;
		}

		@Override
		public ETShortcutInfo[] newArray(int size) {
			return new ETShortcutInfo[size];
		}
	};
}
