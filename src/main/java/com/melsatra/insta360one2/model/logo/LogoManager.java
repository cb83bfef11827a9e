/*
 * Keeps one app-wide set of logos in three lists (built-in, custom and none-type) plus the
 * selected logo, and persists both in shared preferences. Custom logos are stored as a single
 * string of Logo JSON texts, each followed by "-". That string is parsed once in the private
 * constructor, then kept in step by addCustomLogo, updateCustomLogo and deleteCustomLogo, which
 * each rewrite it by text replacement. The selected id is saved on every setCurrentLogo call and
 * resolved through getLogo at startup, falling back to the black insta360 logo.
 */
package com.melsatra.insta360one2.model.logo;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoManager {

    /**
     * Created eagerly when the class is initialised, so preferences are read the first time the
     * class is used.
     */
    private static LogoManager sInstance = new LogoManager();

    private Logger sLogger = Logger.getLogger(LogoManager.class, true);

    /**
     * The built-in and none-type lists come from Arrays.asList and are fixed-size; only the custom
     * list is an ArrayList that grows and shrinks.
     */
    private List<Logo> mInstaLogoList;
    private List<Logo> mCustomLogoList;
    private List<Logo> mNoneLogoList;

    private Logo mCurrentLogo;

    public static final String DEFAULT_LOGO_NONE = "default_logo_none";
    public static final String DEFAULT_LOGO_BLACK_INSTA360 = "default_logo_black_insta360";
    public static final String DEFAULT_LOGO_WHITE_INSTA360 = "default_logo_white_insta360";
    public static final String DEFAULT_LOGO_BLACK = "default_logo_black";
    public static final String DEFAULT_LOGO_WHITE = "default_logo_white";
    public static final String DEFAULT_LOGO_BABY = "default_logo_baby";
    public static final String DEFAULT_LOGO_CAMERA = "default_logo_camera";

    public static LogoManager getInstance() {
        return sInstance;
    }

    /**
     * All three lists must be filled before the current logo is resolved, because getLogo searches
     * every list.
     */
    private LogoManager() {
        // insta logo
        mInstaLogoList = Arrays.asList(
                new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_BLACK_INSTA360),
                new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_WHITE_INSTA360),
                new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_BABY),
                new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_CAMERA)
        );

        // none logo
        mNoneLogoList = Arrays.asList(
                new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_BLACK),
                new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_WHITE),
                new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_NONE));

        // customized logo
        mCustomLogoList = new ArrayList<>();
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        sLogger.d("allLogoJsonStr " + allLogoJsonStr);

        // Splits only on a "-" that follows "}" and comes before "{" or the end of the string, so
        // "{a}-{b}-" gives {a} and {b}, and the trailing empty piece is dropped.
        String[] logoJsonStrs = allLogoJsonStr.split("(?<=\\})-(?=\\{|$)");
        for (String logoJsonStr : logoJsonStrs) {
            // An empty preference splits into a single empty string, which is skipped here.
            if (!logoJsonStr.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(logoJsonStr);
                    Logo customLogo = new Logo(Logo.LogoType.CUSTOM, jsonObject);

                    // 文件存在则入列表，否则删除
                    if ((new File(customLogo.getLogoId())).exists()) {
                        mCustomLogoList.add(customLogo);
                    } else {
                        // An entry whose file no longer exists is removed from the stored string,
                        // and the string is saved back at once.
                        allLogoJsonStr = allLogoJsonStr.replace(logoJsonStr + "-", "");
                        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // current logo
        String currentLogoId = SharedPreferenceUtils.getString("setting_current_logo", "");
        // An unset id, or one no longer in any list (for example a custom logo whose file was
        // removed), falls back to the default.
        if (currentLogoId.equals("") || (getLogo(currentLogoId) == null)) {
            currentLogoId = getDefaultLogo();
        }
        setCurrentLogo(getLogo(currentLogoId));
    }

    /**
     * Returns the manager's own list rather than a copy, so a caller that changes it changes the
     * manager's state.
     */
    public List<Logo> getLogoList(Logo.LogoType type) {
        switch (type) {
            case CUSTOM:
                return mCustomLogoList;
            case INSTA:
                return mInstaLogoList;
            case NONE:
                return mNoneLogoList;
            default:
                return null;
        }
    }

    /**
     * The order is built-in, custom, none; getLogo returns the first logo with a matching id.
     */
    private List<Logo> getAllLogoList() {
        List<Logo> allLogoList = new ArrayList<>();
        allLogoList.addAll(mInstaLogoList);
        allLogoList.addAll(mCustomLogoList);
        allLogoList.addAll(mNoneLogoList);
        return allLogoList;
    }

    public Logo getCurrentLogo() {
        return mCurrentLogo;
    }

    /**
     * The logo must not be null, since its id is read at once; only the id is persisted.
     */
    public void setCurrentLogo(Logo logo) {
        mCurrentLogo = logo;
        SharedPreferenceUtils.setString("setting_current_logo", logo.getLogoId());
    }

    public Logo getLogo(String logoId) {
        sLogger.d("getLogo() " + logoId);
        for (Logo logo : getAllLogoList()) {
            if (logo.getLogoId().equals(logoId)) {
                return logo;
            }
        }
        return null;
    }

    /**
     * Adds the logo at the front of both the list and the stored string, so the order after a
     * reload matches the order in memory.
     */
    public void addCustomLogo(Logo logo) {
        mCustomLogoList.add(0, logo);

        // re-save customized logo list in sp
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        allLogoJsonStr = logo.toString() + "-" + allLogoJsonStr;
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
    }

    public void deleteCustomLogo(Logo logo) {
        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");

        // 删除自定义logo
        if (logo == mCurrentLogo) {
            // Deleting the selected logo moves the selection to the entry before it, or to the new
            // first entry when it was first. For example, deleting index 2 of four selects the
            // former index 1, and deleting index 0 selects the former index 1. With no custom
            // logos left, the default is chosen.
            int currentIndex = mCustomLogoList.indexOf(mCurrentLogo);

            mCustomLogoList.remove(logo);
            if (mCustomLogoList.size() > 0) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                setCurrentLogo(mCustomLogoList.get(currentIndex));
            } else {
                setCurrentLogo(getLogo(getDefaultLogo()));
            }
        } else {
            mCustomLogoList.remove(logo);
        }

        // re-save customized logo list in sp
        allLogoJsonStr = allLogoJsonStr.replace(logo.toString() + "-", "");
        // The entry is found by the logo's current JSON text, so that text must match what was
        // stored.
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);

        // 删除logo文件
        new File(logo.getLogoId()).delete();
    }

    public void updateCustomLogo(Logo logo, int angle, int rotation, float alpha) {
        // Captured before the setters run, because the stored entry still holds the old values and
        // is found by this text.
        String oldStr = logo.toString() + "-";

        // re-save customized logo list in sp
        logo.setAngle(angle);
        logo.setRotation(rotation);
        logo.setAlpha(alpha);

        String allLogoJsonStr = SharedPreferenceUtils.getString("setting_customized_logo_list", "");
        allLogoJsonStr = allLogoJsonStr.replace(oldStr, logo.toString() + "-");
        SharedPreferenceUtils.setString("setting_customized_logo_list", allLogoJsonStr);
    }

    /**
     * Only the DEFAULT_LOGO_NONE id counts as off; the black and white entries of the none-type
     * list still count as on.
     */
    public boolean isLogoOn() {
        return !getCurrentLogo().getLogoId().equals(DEFAULT_LOGO_NONE);
    }

    /**
     * Used both at startup and after the last custom logo is deleted.
     */
    private String getDefaultLogo() {
        return DEFAULT_LOGO_BLACK_INSTA360;
    }

}
