// Stand-in for the share service SDK (not served): the content shared to one platform.
package com.umeng.socialize.media;

public class QQShareContent extends ShareContent {
}
