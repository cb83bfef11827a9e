// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject (not served): the text of a
// Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
