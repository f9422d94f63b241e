// Stand-in for the UC game SDK (sign-in and billing), which no registry serves: see README.md.
package cn.uc.gamesdk.even;

/** Receives the SDK's events through its methods marked {@link Subscribe}. */
public abstract class SDKEventReceiver {
}
