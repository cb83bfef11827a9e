/*
 * Realm accessor pairs for a tutorial record in which title, subTitle, type, coverImage, url and
 * webView are TutorialDBString links, not plain strings, alongside long id and categoryId and the
 * like and isNew booleans.
 */
package io.realm;

import com.melsatra.insta360.tutorial.db.model.TutorialDBString;

public interface DBTutorialRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public TutorialDBString realmGet$title();
    public void realmSet$title(TutorialDBString value);
    public boolean realmGet$like();
    public void realmSet$like(boolean value);
    public boolean realmGet$isNew();
    public void realmSet$isNew(boolean value);
    public TutorialDBString realmGet$subTitle();
    public void realmSet$subTitle(TutorialDBString value);
    public TutorialDBString realmGet$type();
    public void realmSet$type(TutorialDBString value);
    public TutorialDBString realmGet$coverImage();
    public void realmSet$coverImage(TutorialDBString value);
    /**
     * categoryId is a plain long rather than a link, so any join to a category is made by value.
     */
    public long realmGet$categoryId();
    public void realmSet$categoryId(long value);
    public TutorialDBString realmGet$url();
    public void realmSet$url(TutorialDBString value);
    public TutorialDBString realmGet$webView();
    public void realmSet$webView(TutorialDBString value);
}
