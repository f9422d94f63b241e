// Stand-in for the UC game SDK (sign-in and billing), which no registry serves: see README.md.
package cn.uc.gamesdk.open;

public enum UCOrientation {
	LANDSCAPE
}
