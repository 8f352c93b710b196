/* Stand-in for the Umeng share SDK (a share and sign-in service that cannot be had here): only what this module and its tests call. */
package com.umeng.socialize.shareboard;

/** The board entry that was picked. */
public class SnsPlatform {
}
