/* Stand-in for the React Native bridge (the host program, which cannot run on a JVM): only what this module, its example and its tests call. */
package com.facebook.react.uimanager;

/**
 * Has no members or type parameters, unlike React Native's generic ViewManager.
 */
public abstract class ViewManager {
}
