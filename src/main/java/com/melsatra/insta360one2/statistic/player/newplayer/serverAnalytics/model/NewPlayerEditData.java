/*
 * Holds player editing analytics in public fields and turns them into org.json objects through
 * toJSON. The outer toJSON writes its scalar fields, then walks mOpterationList and calls each
 * element's own toJSON into a JSONArray, and nests the Funtionalities object under its own key.
 * Numeric fields use -1 and reference fields use null to mean unset, and unset fields are left out
 * of the JSON rather than written. Apart from the base Operation, each toJSON catches
 * JSONException, prints it and returns whatever it had built so far. Callers assign the fields
 * directly; nothing has to be called before toJSON.
 */
package com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPlayerEditData implements INewPlayerEditData {

    /**
     * mFileLocation is a plain String, so these values are not enforced; toJSON copies whatever
     * was assigned, and the same holds for the exit-type pair below and mExitType.
     */
    public static final String FILE_LOCATION_BOTH = "both";
    public static final String FILE_LOCATION_SD_CARD = "sd";
    public static final String FILE_LOCATION_PHONE = "phone";

    public static final String EXIT_TYPE_SHARE = "shareBtn";
    public static final String EXIT_TYPE_EXIT = "exit";

    public String mCameraID;
    /**
     * -1 is the unset sentinel for every numeric field in this class: toJSON omits the key, so a
     * real value of -1 can never be sent, while 0 is sent as "userIDUser":0.
     */
    public int mUserIDUser = -1;
    public long mStartTime = -1;
    public long mEndTime = -1;
    /**
     * Serialized in list order; null omits the key entirely, while an empty list still writes an
     * empty opterationList array.
     */
    public List<Operation> mOpterationList;
    public String mExitType;
    public long mVideoDuration = -1;
    public String mPhoneType;
    public String mFileIdentifier;
    public String mFileLocation;
    public String mChangeMultiView;

    /**
     * Nested under the funtionalities key only when non-null; its own defaults decide which inner
     * keys appear.
     */
    public Funtionalities mFuntionalities;

    /**
     * Builds the object key by key, adding a key only when its field differs from the sentinel:
     * mStartTime = 0 gives "startTime":0, while the default -1 gives no startTime key at all. Key
     * strings are emitted exactly as spelled here.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mCameraID != null) {
                jsonObject.put("cameraID", mCameraID);
            }
            if (mUserIDUser != -1) {
                jsonObject.put("userIDUser", mUserIDUser);
            }
            if (mStartTime != -1) {
                jsonObject.put("startTime", mStartTime);
            }
            if (mEndTime != -1) {
                jsonObject.put("endTime", mEndTime);
            }
            if (mOpterationList != null) {
                JSONArray operationListJSONArray = new JSONArray();
                // Each element's own toJSON decides its shape, so mixed Operation subclasses
                // produce differently keyed objects inside one array.
                for (int i = 0; i < mOpterationList.size(); i++) {
                    operationListJSONArray.put(mOpterationList.get(i).toJSON());
                }
                jsonObject.put("opterationList", operationListJSONArray);
            }
            if (mExitType != null) {
                jsonObject.put("exitType", mExitType);
            }
            if (mVideoDuration != -1) {
                jsonObject.put("videoDuration", mVideoDuration);
            }
            if (mPhoneType != null) {
                jsonObject.put("phoneType", mPhoneType);
            }
            if (mFileIdentifier != null) {
                jsonObject.put("fileIdentifier", mFileIdentifier);
            }
            if (mFileLocation != null) {
                jsonObject.put("fileLocation", mFileLocation);
            }
            if (mChangeMultiView != null) {
                jsonObject.put("changeMultiView", mChangeMultiView);
            }
            if (mFuntionalities != null) {
                jsonObject.put("funtionalities", mFuntionalities.toJSON());
            }
        } catch (JSONException e) {
            // If a put throws, every field after it is skipped and the partly filled object is
            // still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Unlike the outer class, only the first three ints use the -1 sentinel; the remaining fields
     * are always written.
     */
    public static class Funtionalities implements INewPlayerEditData {
        public int mLookHere = -1;
        public int mSmartTrack = -1;
        public int mFreeCapture = -1;
        public float mAccelerate = 1;
        public String mHasFilter = "";
        public String mHasMusic = "";
        public String mHasCorp = "";
        public boolean mHasTrim = false;
        public int mHasBeauty = 0;

        @Override
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (mLookHere != -1) {
                    jsonObject.put("LookHere", mLookHere);
                }
                if (mSmartTrack != -1) {
                    jsonObject.put("SmartTrack", mSmartTrack);
                }
                if (mFreeCapture != -1) {
                    jsonObject.put("FreeCapture", mFreeCapture);
                }

                // Always written, starting at 1. A NaN or infinite value makes org.json's put
                // throw, which skips the hasFilter to hasBeauty keys that follow.
                jsonObject.put("Accelerate", mAccelerate);

                // Written even at their initial values, so these five keys appear in every
                // Funtionalities object unless an earlier put threw.
                jsonObject.put("hasFilter", mHasFilter);
                jsonObject.put("hasMusic", mHasMusic);
                jsonObject.put("hasCorp", mHasCorp);
                jsonObject.put("hasTrim", mHasTrim);
                jsonObject.put("hasBeauty", mHasBeauty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Common base for elements of mOpterationList; the OPERATION_ strings are the operationType
     * values its subclasses write.
     */
    public static class Operation implements INewPlayerEditData {

        public static final String OPERATION_LOOK_HERE = "LookHere";
        public static final String OPERATION_SMART_TRACK = "SmartTrack";
        public static final String OPERATION_FREE_CAPTURE = "FreeCapture";
        public static final String OPERATION_DELETE = "Delete";
        public static final String OPERATION_PREVIEW = "Preview";

        /**
         * Returns null; each subclass below overrides it with its own object.
         */
        @Override
        public JSONObject toJSON() {
            return null;
        }
    }

    /**
     * Carries only a start time; operationType is written even when the start time is unset, so
     * the entry is never an empty object.
     */
    public static class LookHereOperation extends Operation {
        public long mOperationStartTime = -1;

        @Override
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operationType", OPERATION_LOOK_HERE);
                if (mOperationStartTime != -1) {
                    jsonObject.put("operationStartTime", mOperationStartTime);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Same shape as LookHereOperation, differing only in the operationType value it writes.
     */
    public static class PreviewOperation extends Operation {
        public long mOperationStartTime = -1;

        @Override
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operationType", OPERATION_PREVIEW);
                if (mOperationStartTime != -1) {
                    jsonObject.put("operationStartTime", mOperationStartTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Start and end are checked independently, so either can appear without the other.
     */
    public static class SmartTrackOperation extends Operation {
        public long mOperationStartTime = -1;
        public long mOperationEndTime = -1;

        @Override
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operationType", OPERATION_SMART_TRACK);
                if (mOperationStartTime != -1) {
                    jsonObject.put("operationStartTime", mOperationStartTime);
                }
                if (mOperationEndTime != -1) {
                    jsonObject.put("operationEndTime", mOperationEndTime);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * mDuration is a separate field and is not derived from start and end; toJSON emits whichever
     * of the four are set.
     */
    public static class FreeCaptureOperation extends Operation {
        /**
         * Values for mOperationResult, which toJSON copies without checking.
         */
        public static final String FREE_CAPTURE_OPERATION_RESULT_SUCCESS = "success";
        public static final String FREE_CAPTURE_OPERATION_RESULT_CANCEL = "cancel";

        public long mOperationStartTime = -1;
        public long mOperationEndTime = -1;
        public String mOperationResult;
        public long mDuration = -1;

        @Override
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operationType", OPERATION_FREE_CAPTURE);
                if (mOperationStartTime != -1) {
                    jsonObject.put("operationStartTime", mOperationStartTime);
                }
                if (mOperationEndTime != -1) {
                    jsonObject.put("operationEndTime", mOperationEndTime);
                }
                if (mOperationResult != null) {
                    jsonObject.put("operationResult", mOperationResult);
                }
                if (mDuration != -1) {
                    jsonObject.put("duration", mDuration);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * These three strings equal the Operation constants of the same names, but differ from the
     * DELETE_OPERATION_ values NewPlayerUmengAnalytics sends: both name a LOOK_HERE constant, yet
     * this one is LookHere and that one pivotPoint.
     */
    public static class DeleteOperation extends Operation {
        public static final String DELETE_OPERATION_LOOK_HERE = "LookHere";
        public static final String DELETE_OPERATION_SMART_TRACK = "SmartTrack";
        public static final String DELETE_OPERATION_FREE_CAPTURE = "FreeCapture";

        public String mDeleteOperation;
        public long mOperationStartTime = -1;

        @Override
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operationType", OPERATION_DELETE);
                if (mDeleteOperation != null) {
                    jsonObject.put("deleteOperation", mDeleteOperation);
                }
                if (mOperationStartTime != -1) {
                    jsonObject.put("operationStartTime", mOperationStartTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }
}
