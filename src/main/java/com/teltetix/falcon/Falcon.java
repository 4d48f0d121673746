/*
 * Keeps a projector's parameter Bundle and one boolean flag together so they can pass between
 * Android components as a Parcel.
 */
package com.teltetix.falcon;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Falcon {

	/*
	 * The projector's parameters (hostname, srcvers, deviceid, ...) and its flag.
	 */
	public static class ProjectorInfo implements Parcelable {
		private final Bundle parameters;
		private final boolean flag;

		public ProjectorInfo(Bundle parameters, boolean flag) {
			this.parameters = parameters;
			this.flag = flag;
		}

		public String getParameter(String key) {
			// Gives null for a key that is absent, as Bundle.getString does.
			return parameters.getString(key);
		}

		public boolean getFlag() {
			return flag;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeBundle(parameters);
			// The flag is written as the int 1 or 0, and createFromParcel must read the bundle
			// first and then the int, in this same order.
			out.writeInt(flag ? 1 : 0);
		}

		public static final Parcelable.Creator<ProjectorInfo> CREATOR = new Parcelable.Creator<ProjectorInfo>() {
			public ProjectorInfo createFromParcel(Parcel in) {
				return new ProjectorInfo(in.readBundle(ProjectorInfo.class.getClassLoader()), in.readInt() != 0);
			}

			public ProjectorInfo[] newArray(int size) {
				return new ProjectorInfo[size];
			}
		};
	}
}
