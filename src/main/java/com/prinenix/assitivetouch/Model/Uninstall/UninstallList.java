package com.prinenix.assitivetouch.Model.Uninstall;

/**
 * Answer type of ApiList.getUnistallApp. Nothing in the app calls it, so it has no members.
 */
public class UninstallList {
}
