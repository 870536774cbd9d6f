package com.prinenix.assitivetouch.Model;

/**
 * Answer type of ApiList.getUpdate. Nothing in the app calls it, so it has no members.
 */
public class UpdateResult {
}
