// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model): the common type of what a dialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
