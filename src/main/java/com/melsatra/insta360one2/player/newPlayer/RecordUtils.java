/*
 * Saves and restores a work's player state, and turns recorded camera-view records into playback
 * states and media timelines. saveRecord turns PlayerSaveData into JSON with Gson, gzips it,
 * Base64-encodes it and writes it to a file per work name. resumeRecord undoes those steps in
 * reverse order and hands the serializer a view-mode list for reading. preparePlayStateList copies
 * and smooths the records, trims them to a time window, rescales them to the target view mode,
 * adds pivot or transition states between neighbours and merges consecutive pivots.
 * prepareVideoMediaItem builds speed sections over the video, and prepareBgmMediaItemList lays
 * background-music clips over those sections.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.arvmedia.MediaItem;
import com.melsatra.arvmedia.MediaSpeedSection;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.Record;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.ViewMode;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.playstate.PivotPointState;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.SmartTrackState;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformUtils;
import com.melsatra.insta360.playstate.TransitionState;
import com.melsatra.insta360.playstate.ViewFinderState;
import com.melsatra.insta360one2.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360one2.player.newPlayer.data.PlayerSaveDataSerializer;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordUtils {

    private static final Logger sLogger = Logger.getLogger(RecordUtils.class);

    /**
     * Returns silently on a null work. Any exception while serializing, compressing or writing is
     * caught and only logged, so the caller gets no sign of failure. The serializer is built with
     * null here, whereas resumeRecord passes it a view-mode list.
     */
    public static void saveRecord(IWork work, PlayerSaveData playerSaveData) {
        if (work == null) {
            return;
        }
        // The order is JSON, then gzip, then Base64, so resumeRecord must Base64-decode before it
        // decompresses.
        try {
            // create gson
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(PlayerSaveData.class, new PlayerSaveDataSerializer(null))
                    .create();
            // convert to json string
            String json = gson.toJson(playerSaveData);
            sLogger.d("saveRecord: " + json);
            // compress
            byte[] compress = GZipUtils.compress(json);
            // convert to base64 string
            String base64Json = Base64.encodeToString(compress, Base64.DEFAULT);
            // write file
            FileUtils.saveToFile(getRecordFile(work.getName()), base64Json);
        } catch (Exception e) {
            sLogger.e("saveRecord fail!!!");
            sLogger.e(e.getMessage());
        }
    }

    /**
     * Returns null for a null work, for file content that is null or empty, and for any exception
     * while decoding, decompressing or parsing.
     */
    public static PlayerSaveData resumeRecord(IWork work) {
        if (work == null) {
            return null;
        }
        String base64Json = FileUtils.readFromFile(getRecordFile(work.getName()));
        if (TextUtils.isEmpty(base64Json)) {
            return null;
        }
        try {
            // create gson
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(PlayerSaveData.class, new PlayerSaveDataSerializer(ViewModeUtils.getViewModeListForConvertVersion2(work)))
                    .create();
            // decode base64
            byte[] decodeBase64 = Base64.decode(base64Json, Base64.DEFAULT);
            // decompress
            byte[] decompress = GZipUtils.decompress(decodeBase64);
            // convert to json string
            String json = new String(decompress);
            sLogger.d("resumeRecord: " + json);
            // to object
            PlayerSaveData playerSaveData = gson.fromJson(json, PlayerSaveData.class);
            return playerSaveData;
        } catch (Exception e) {
            sLogger.e("resumeRecord fail!!!");
            sLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the same path that saveRecord writes and resumeRecord reads, which comes from the
     * project path for the work name.
     */
    public static void deleteRecordFile(String workName) {
        FileUtils.fullDelete(getRecordFile(workName));
    }

    private static File getRecordFile(String workName) {
        return new File(One2PathUtils.getProjectPath(workName));
    }

    /**
     * Builds the ordered PlayState list for playback. Records are copied and trimmed to
     * [trimStartTime, trimEndTime], then converted to viewMode. Each pair of neighbouring records
     * is then joined by pivot or transition states, whose length T comes from
     * getMinTransitionTime(recommendStateTime). Lead-in and tail states are also added at the
     * window edges.
     */
    public static List<PlayState> preparePlayStateList(List<Record> recordList, long trimStartTime, long trimEndTime, double recommendStateTime, ViewMode viewMode) {
        // 拷贝数据
        List<Record> statePointCopiedRecordList = new ArrayList<>();
        // Each point is cloned before smoothing, so smoothing and the later conversion work on
        // copies rather than on the caller's records. Only SMARTTRACK and VIEWFINDER records are
        // smoothed.
        for (Record record : recordList) {
            List<StatePoint> newStatePointList = new ArrayList<>();
            for (StatePoint statePoint : record.getPointList()) {
                newStatePointList.add(statePoint.clone());
            }
            if (record.getType() == Record.Type.SMARTTRACK || record.getType() == Record.Type.VIEWFINDER) {
                TransformUtils.smoothStatePoints(newStatePointList);
            }
            Record newRecord = new Record(record.getId(), record.getType(), record.getViewModeName(), newStatePointList);
            statePointCopiedRecordList.add(newRecord);
        }
        // Trimming runs before conversion, so only records kept by the window are rescaled.
        List<Record> processedTrimRecordList = getRecordListAfterScreenRatioConvert(getRecordListAfterTrim(statePointCopiedRecordList, trimStartTime, trimEndTime), viewMode);
        List<PlayState> result = new ArrayList<>();
        // The index starts at -1 and runs to size, so n records give n+1 pairs. The first pair is
        // (null, first), which adds a lead-in, and the last is (last, null), which adds a tail.
        // With an empty list the single pair is (null, null) and nothing is added.
        for (int index = -1; index < processedTrimRecordList.size(); index++) {
            Record lastRecord = getRecord(processedTrimRecordList, index);
            Record nextRecord = getRecord(processedTrimRecordList, index + 1);
            if (lastRecord != null && nextRecord != null) {
                // Each pair adds only the earlier record's state; the last record's state is added
                // in the (last, null) branch, so each record appears once.
                result.add(getPlayState(lastRecord));
                // For two pivots in a row nothing goes between them, because mergePoints later
                // folds them into one pivot state.
                if (lastRecord.getType() == Record.Type.PIVOTPOINT && nextRecord.getType() == Record.Type.PIVOTPOINT) {
                    // 都是定点，跳过
                    continue;
                } else if (lastRecord.getType() == Record.Type.PIVOTPOINT && nextRecord.getType() != Record.Type.PIVOTPOINT) {
                    // 定点，普通点
                    if (getDurationTime(lastRecord, nextRecord) > getMinTransitionTime(recommendStateTime)) {
                        // 添加过渡点
                        result.add(buildTranState(getFrontStatePoint(result, nextRecord.getFirstPoint().getTime() - getMinTransitionTime(recommendStateTime)), nextRecord.getFirstPoint()));
                    } else {
                        // 修剪
                        // 创建新的定点
                        PlayState pivotPointState = new PivotPointState();
                        // A pivot followed by a normal record takes this branch when the gap is at
                        // most T, so playback jumps to the next record's first pose as a pivot.
                        // With a longer gap, a transition is added instead. It holds the preceding
                        // pose until T before the next record and then moves to its first point.
                        // For example, with T=1000, the pivot at 2000 and the next record at 5000,
                        // the transition runs from 4000 to 5000.
                        pivotPointState.addPoint(nextRecord.getFirstPoint());
                        result.add(pivotPointState);
                    }
                } else if (lastRecord.getType() != Record.Type.PIVOTPOINT && nextRecord.getType() == Record.Type.PIVOTPOINT) {
                    // 普通点，定点
                    PlayState pivotPointState = new PivotPointState();
                    // Here a normal record is followed by a pivot. Only a VIEWFINDER record with a
                    // gap longer than T gets a tail that eases to a default pose. In every other
                    // case the new pivot just holds the record's last point.
                    if (getDurationTime(lastRecord, nextRecord) > getMinTransitionTime(recommendStateTime)) {
                        // 添加拖尾点
                        if (lastRecord.getType() == Record.Type.VIEWFINDER) {
                            // Example: T=1000, the viewfinder ends at 3000 and the pivot starts at
                            // 6000. The tail transition runs from 3000 to 4000, and the pivot gets
                            // its point at 4000.
                            long transEndTime = lastRecord.getLastPoint().getTime() + getMinTransitionTime(recommendStateTime);
                            StatePoint transEndPoint = buildViewFinderTranEndPoint(lastRecord.getLastPoint(), transEndTime, viewMode);
                            result.add(buildTranState(lastRecord.getLastPoint(), transEndPoint));
                            // getFrontStatePoint finds the tail transition just added, because its
                            // last point is at transEndTime, so the pivot copies that end pose.
                            pivotPointState.addPoint(getFrontStatePoint(result, transEndTime));
                            result.add(pivotPointState);
                        } else {
                            pivotPointState.addPoint(lastRecord.getLastPoint());
                            result.add(pivotPointState);
                        }
                    } else {
                        // 修剪
                        pivotPointState.addPoint(lastRecord.getLastPoint());
                        result.add(pivotPointState);
                    }
                } else {
                    // 都是普通点
                    long needDuration = 0;
                    // needDuration is T, or 2T when the earlier record is a viewfinder, which
                    // needs room for both its tail and the lead-in to the next record.
                    if (lastRecord.getType() == Record.Type.VIEWFINDER) {
                        needDuration += getMinTransitionTime(recommendStateTime);
                    }
                    needDuration += getMinTransitionTime(recommendStateTime);
                    // Example: T=1000, a viewfinder ends at 3000 and the next record starts at
                    // 6000. The need is 2000, which is less than the 3000 gap, so a tail runs from
                    // 3000 to 4000, then a transition runs from 5000 to 6000. That transition
                    // starts from the tail's end pose, held from 4000. With a 1500 gap, a single
                    // transition runs from 3000 to 4500 instead.
                    if (getDurationTime(lastRecord, nextRecord) > needDuration) {
                        // 添加补充点
                        if (lastRecord.getType() == Record.Type.VIEWFINDER) {
                            // 后半段补充点
                            long transEndTime = lastRecord.getLastPoint().getTime() + getMinTransitionTime(recommendStateTime);
                            StatePoint transEndPoint = buildViewFinderTranEndPoint(lastRecord.getLastPoint(), transEndTime, viewMode);
                            result.add(buildTranState(lastRecord.getLastPoint(), transEndPoint));
                        }
                        // 前半段补充点
                        StatePoint supplementStartPoint = getFrontStatePoint(result, nextRecord.getFirstPoint().getTime() - getMinTransitionTime(recommendStateTime));
                        StatePoint supplementEndPoint = nextRecord.getFirstPoint();
                        result.add(buildTranState(supplementStartPoint, supplementEndPoint));
                    } else {
                        // 不修剪
                        result.add(buildTranState(lastRecord.getLastPoint(), nextRecord.getFirstPoint()));
                    }
                }
            } else if (lastRecord == null && nextRecord != null) {
                // This is the lead-in before the first record, added only when the record starts
                // after trimStartTime. The result is still empty on this first pass.
                if (nextRecord.getFirstPoint().getTime() > trimStartTime) {
                    switch (nextRecord.getType()) {
                        case PIVOTPOINT:
                            // 往前添加直至起始时间的一个点
                            PlayState pivotPointState = new PivotPointState();
                            // A pivot record gets a default-pose pivot at trimStartTime.
                            pivotPointState.addPoint(buildNormalPoint(trimStartTime, viewMode));
                            result.add(0, pivotPointState);
                            break;
                        case SMARTTRACK:
                        case VIEWFINDER:
                            // 往前添加一段过渡点，过渡时间大小为 裁剪时间 和 过渡时间 的较小者
                            result.add(0, buildTranState(buildNormalPoint(Math.max(nextRecord.getFirstPoint().getTime() - getMinTransitionTime(recommendStateTime), trimStartTime), viewMode), nextRecord.getFirstPoint()));
                            break;
                        default:
                            break;
                    }
                }
            } else if (lastRecord != null && nextRecord == null) {
                // This is the tail after the last record. Only a VIEWFINDER that ends before
                // trimEndTime gets extra states.
                result.add(getPlayState(lastRecord));
                if (lastRecord.getLastPoint().getTime() < trimEndTime) {
                    switch (lastRecord.getType()) {
                        case PIVOTPOINT:
                            // Nothing to do
                            break;
                        case SMARTTRACK:
                            // Nothing to do
                            break;
                        case VIEWFINDER:
                            // 补充拖尾点
                            long transEndTime = Math.min(lastRecord.getLastPoint().getTime() + getMinTransitionTime(recommendStateTime), trimEndTime);
                            StatePoint transEndPoint = buildViewFinderTranEndPoint(lastRecord.getLastPoint(), transEndTime, viewMode);
                            result.add(buildTranState(lastRecord.getLastPoint(), transEndPoint));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // 连续定点合并
        result = mergePoints(result);
        return result;
    }

    /**
     * Keeps every record that overlaps the window: those starting inside [startTime, endTime] and
     * those starting earlier but ending at or after startTime. Kept records stay whole; their
     * points outside the window are not cut off.
     */
    private static List<Record> getRecordListAfterTrim(List<Record> originList, long startTime, long endTime) {
        List<Record> result = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            Record record = originList.get(i);
            if ((record.getStartTime() >= startTime && record.getStartTime() <= endTime) || (record.getStartTime() <= startTime && record.getEndTime() >= startTime)) {
                result.add(originList.get(i));
            }
        }
        return result;
    }

    private static List<Record> getRecordListAfterScreenRatioConvert(List<Record> originList, ViewMode viewMode) {
        List<Record> result = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            Record convertedRecord = convertRecordByScreenRatio(originList.get(i), viewMode);
            result.add(convertedRecord);
        }
        return result;
    }

    /**
     * Rescales a record's fov and distance for the target view mode, keeping angles, times and
     * position values. Pivot and smart-track points take the target's default fov and distance.
     * Viewfinder points keep their relative place in the fov range.
     */
    private static Record convertRecordByScreenRatio(Record record, ViewMode viewMode) {
        List<StatePoint> pointList = record.getPointList();
        List<StatePoint> targetPointList = new ArrayList<>();
        switch (record.getType()) {
            case PIVOTPOINT:
            case SMARTTRACK:
                for (int i = 0; i < pointList.size(); i++) {
                    StatePoint targetPoint = convertSmartTrackAndPivotPointStatePointByScreenRatio(pointList.get(i), viewMode.getDefaultFov(), viewMode.getDefaultDistance());
                    targetPointList.add(targetPoint);
                }
                break;
            case VIEWFINDER:
                // The ratio is the point's place within the origin mode's fov range, applied to
                // both the fov and distance ranges of the target. For example, origin fov 60..120
                // at 90 gives 0.5. A target fov of 80..100 then gives 90, and a distance of 0..2
                // gives 1. The ratio is not clamped.
                ViewMode originViewMode = ViewModeUtils.getViewModeByName(record.getViewModeName());
                float originMinFov = originViewMode.getMinFov();
                float originMaxFov = originViewMode.getMaxFov();
                float targetMinFov = viewMode.getMinFov();
                float targetMaxFov = viewMode.getMaxFov();
                float targetMinDistance = viewMode.getMinDistance();
                float targetMaxDistance = viewMode.getMaxDistance();
                // If any fov bound is not positive, the record is returned unchanged, still
                // carrying its original view-mode name.
                if (originMinFov <= 0 || originMaxFov <= 0 || targetMinFov <= 0 || targetMaxFov <= 0) {
                    return record;
                }
                sLogger.d("convert record, type is " + record.getType() + ", view mode from " + originViewMode + " to " + viewMode);
                for (int i = 0; i < pointList.size(); i++) {
                    StatePoint originPoint = pointList.get(i);
                    StatePoint targetPoint = convertViewFinderStatePointByScreenRatio(originPoint, targetMinFov, targetMaxFov, targetMinDistance, targetMaxDistance, (originPoint.getFov() - originMinFov) * 1.0f / (originMaxFov - originMinFov));
                    targetPointList.add(targetPoint);
                }
                break;
        }
        // Converted records are relabelled with the target view-mode name.
        return new Record(record.getId(), record.getType(), viewMode.getViewModeName(), targetPointList);
    }

    private static StatePoint convertViewFinderStatePointByScreenRatio(StatePoint origin, float targetMinFov, float targetMaxFov, float targetMinDistance, float targetMaxDistance, float ratio) {
        StatePoint target = new StatePoint();
        target.setFov(targetMinFov + (targetMaxFov - targetMinFov) * ratio);
        target.setDistance(targetMinDistance + (targetMaxDistance - targetMinDistance) * ratio);
        target.setPitch(origin.getPitch());
        target.setRoll(origin.getRoll());
        target.setYaw(origin.getYaw());
        target.setTime(origin.getTime());
        target.setPositionValues(origin.getPositionValues());
        sLogger.d("state point's fov is converted from " + origin.getFov() + " to " + target.getFov() + " (" + ratio + "%)");
        return target;
    }

    private static StatePoint convertSmartTrackAndPivotPointStatePointByScreenRatio(StatePoint origin, float sourceFov, float sourceDistance) {
        StatePoint target = new StatePoint();
        target.setFov(sourceFov);
        target.setDistance(sourceDistance);
        target.setPitch(origin.getPitch());
        target.setRoll(origin.getRoll());
        target.setYaw(origin.getYaw());
        target.setTime(origin.getTime());
        target.setPositionValues(origin.getPositionValues());
        return target;
    }

    /**
     * Returns null outside the list's bounds, which the pairing loop in preparePlayStateList uses
     * to detect the first and last records.
     */
    private static Record getRecord(List<Record> recordList, int index) {
        if (index < 0 || index >= recordList.size()) {
            return null;
        }
        return recordList.get(index);
    }

    /**
     * A pivot state holds only the record's first point, while viewfinder and smart-track states
     * get the record's point list. Any other type yields null.
     */
    private static PlayState getPlayState(Record record) {
        PlayState playState = null;
        switch (record.getType()) {
            case PIVOTPOINT:
                playState = new PivotPointState();
                playState.addPoint(record.getPointList().get(0));
                break;
            case VIEWFINDER:
                playState = new ViewFinderState();
                playState.setPointList(record.getPointList());
                break;
            case SMARTTRACK:
                playState = new SmartTrackState();
                playState.setPointList(record.getPointList());
                break;
        }
        return playState;
    }

    /**
     * This is the gap from the left record's last point to the right record's first point; it is
     * negative when they overlap.
     */
    private static long getDurationTime(Record leftRecord, Record rightRecord) {
        return rightRecord.getFirstPoint().getTime() - leftRecord.getLastPoint().getTime();
    }

    /**
     * Stores clones of both endpoints rather than the points themselves.
     */
    private static TransitionState buildTranState(StatePoint start, StatePoint end) {
        TransitionState transitionState = new TransitionState();
        transitionState.addPoint(start.clone());
        transitionState.addPoint(end.clone());
        return transitionState;
    }

    /**
     * Converts to a time, truncated toward zero by the int cast. For example, 2.0 gives 1000 and
     * 1.5 gives 750.
     */
    private static int getMinTransitionTime(double recommendStateTime) {
        return (int) (recommendStateTime * 500.0);
    }

    /**
     * Builds the default pose: zero yaw, roll and pitch, with the view mode's default distance and
     * fov.
     */
    private static StatePoint buildNormalPoint(long time, ViewMode viewMode) {
        StatePoint statePoint = new StatePoint();
        statePoint.setYaw(0);
        statePoint.setRoll(0);
        statePoint.setPitch(0);
        statePoint.setTime(time);
        statePoint.setDistance(viewMode.getDefaultDistance());
        statePoint.setFov(viewMode.getDefaultFov());
        return statePoint;
    }

    /**
     * Walks the result from its newest state backwards and picks the first state whose last point
     * is at or before time. It returns a copy of that point's fov, distance and angles, stamped
     * with time, so the pose is held up to that moment. Position values are not copied. It returns
     * null if every state ends after time.
     */
    private static StatePoint getFrontStatePoint(List<PlayState> result, long time) {
        for (int i = result.size() - 1; i >= 0; i--) {
            PlayState playState = result.get(i);
            int pointCount = playState.getPointList().size();
            StatePoint statePoint = playState.getPointList().get(pointCount - 1);
            if (time < statePoint.getTime()) {
                continue;
            }
            StatePoint tempStatePoint = new StatePoint();
            tempStatePoint.setFov(statePoint.getFov());
            tempStatePoint.setDistance(statePoint.getDistance());
            tempStatePoint.setTime(time);
            tempStatePoint.setPitch(statePoint.getPitch());
            tempStatePoint.setRoll(statePoint.getRoll());
            tempStatePoint.setYaw(statePoint.getYaw());
            return tempStatePoint;
        }
        return null;
    }

    /**
     * Builds the end pose of a viewfinder tail: it keeps the yaw, zeroes pitch and roll, and uses
     * the view mode's default fov and distance.
     */
    private static StatePoint buildViewFinderTranEndPoint(StatePoint origin, long transEndTime, ViewMode viewMode) {
        StatePoint targetPoint = new StatePoint();
        targetPoint.setRoll(0);
        targetPoint.setYaw(origin.getYaw());
        targetPoint.setPitch(0);
        targetPoint.setTime(transEndTime);
        targetPoint.setFov(viewMode.getDefaultFov());
        targetPoint.setDistance(viewMode.getDefaultDistance());
        return targetPoint;
    }

    /**
     * Folds each run of consecutive PivotPointStates into the first one by appending each later
     * pivot's first point to it. A point with the same time as the held last point replaces that
     * point. For example, pivots [2000] then [5000] become one pivot [2000, 5000]. The first pivot
     * of each run is taken from originList and changed in place.
     */
    private static List<PlayState> mergePoints(List<PlayState> originList) {
        // 合并连续的定点
        List<PlayState> mergedResult = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            PlayState state = originList.get(i);
            if (state instanceof PivotPointState) {
                if (mergedResult.size() <= 0) {
                    mergedResult.add(originList.get(i));
                    continue;
                }
                PlayState lastPlayState = mergedResult.get(mergedResult.size() - 1);
                if (lastPlayState instanceof PivotPointState) {
                    // 两个点时间相同时，移除旧点
                    int oldPointCount = lastPlayState.getPointList().size();
                    StatePoint newCurrentPoint = state.getPointList().get(0);
                    if (newCurrentPoint.getTime() == lastPlayState.getPointList().get(oldPointCount - 1).getTime()) {
                        lastPlayState.getPointList().remove(oldPointCount - 1);
                    }
                    lastPlayState.addPoint(state.getPointList().get(0));
                } else {
                    mergedResult.add(originList.get(i));
                }
            } else {
                mergedResult.add(originList.get(i));
            }
        }
        return mergedResult;
    }

    /**
     * The media item's start and end use the trim bounds only when isClip is set and the bound
     * lies within [0, videoDuration]; otherwise they are 0 and videoDuration.
     */
    public static MediaItem prepareVideoMediaItem(String[] sourceUrlList, long videoDuration, List<SpeedSection> speedSectionList, float videoDefaultSpeed, long trimStartTime, long trimEndTime, boolean isClip) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.fileUrl = sourceUrlList;
        mediaItem.startTime = isClip && trimStartTime >= 0 && trimStartTime <= videoDuration ? trimStartTime : 0;
        mediaItem.endTime = isClip && trimEndTime >= 0 && trimEndTime <= videoDuration ? trimEndTime : videoDuration;
        List<MediaSpeedSection> rawMediaSpeedSectionList = new ArrayList<>();
        // 准备原始数据
        if (speedSectionList == null || speedSectionList.size() == 0) {
            rawMediaSpeedSectionList.add(createMediaSpeedSection(0, videoDuration, videoDefaultSpeed));
        } else {
            // Sections are taken in list order. Default-speed sections fill any gap before a
            // section and after the last one. For example, duration 10000 with [2000-4000 at 2x]
            // gives [0-2000 at 1x], [2000-4000 at 2x] and [4000-10000 at 1x].
            long currentTime = 0;
            for (int i = 0; i < speedSectionList.size(); i++) {
                if (speedSectionList.get(i).getStartTime() > currentTime) {
                    rawMediaSpeedSectionList.add(createMediaSpeedSection(currentTime, speedSectionList.get(i).getStartTime(), videoDefaultSpeed));
                }
                rawMediaSpeedSectionList.add(createMediaSpeedSection(speedSectionList.get(i).getStartTime(), speedSectionList.get(i).getEndTime(), speedSectionList.get(i).getSpeed()));
                currentTime = speedSectionList.get(i).getEndTime();
            }
            if (currentTime < videoDuration) {
                rawMediaSpeedSectionList.add(createMediaSpeedSection(currentTime, videoDuration, videoDefaultSpeed));
            }
        }
        // 如需要，裁剪
        List<MediaSpeedSection> clippedMediaSpeedSectionList = trimMediaSpeedSectionList(rawMediaSpeedSectionList, videoDuration, trimStartTime, trimEndTime);
        if (isClip) {
            Iterator<MediaSpeedSection> iteratorVideoSpeedSection = clippedMediaSpeedSectionList.iterator();
            while (iteratorVideoSpeedSection.hasNext()) {
                MediaSpeedSection mediaSpeedSection = iteratorVideoSpeedSection.next();
                if (mediaSpeedSection.startTime >= mediaItem.endTime || mediaSpeedSection.endTime <= mediaItem.startTime) {
                    iteratorVideoSpeedSection.remove();
                }
            }
        }
        mediaItem.speedSections = new MediaSpeedSection[clippedMediaSpeedSectionList.size()];
        clippedMediaSpeedSectionList.toArray(mediaItem.speedSections);
        return mediaItem;
    }

    private static MediaSpeedSection createMediaSpeedSection(long startTime, long endTime, double speed) {
        MediaSpeedSection mediaSpeedSection = new MediaSpeedSection();
        mediaSpeedSection.startTime = startTime;
        mediaSpeedSection.endTime = endTime;
        mediaSpeedSection.speed = speed;
        return mediaSpeedSection;
    }

    /**
     * Bounds outside [0, videoDuration] are reset to 0 and videoDuration. A section is split only
     * where a bound falls strictly inside it, so it yields at most three pieces. A bound on a
     * section edge leaves it whole, and unsplit sections are the source objects themselves.
     */
    private static List<MediaSpeedSection> trimMediaSpeedSectionList(List<MediaSpeedSection> sourceList, long videoDuration, long clipStartTime, long clipEndTime) {
        // 校正clip值
        if (clipStartTime < 0 || clipStartTime > videoDuration) {
            clipStartTime = 0;
        }
        if (clipEndTime < 0 || clipEndTime > videoDuration) {
            clipEndTime = videoDuration;
        }
        List<MediaSpeedSection> result = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i).startTime < clipStartTime && clipStartTime < sourceList.get(i).endTime) {
                // 需要分割
                if (sourceList.get(i).startTime < clipEndTime && clipEndTime < sourceList.get(i).endTime) {
                    // 需要分割clip左右2刀
                    result.add(createMediaSpeedSection(sourceList.get(i).startTime, clipStartTime, sourceList.get(i).speed));
                    result.add(createMediaSpeedSection(clipStartTime, clipEndTime, sourceList.get(i).speed));
                    result.add(createMediaSpeedSection(clipEndTime, sourceList.get(i).endTime, sourceList.get(i).speed));
                } else {
                    // 只需要分割左clip的1刀
                    result.add(createMediaSpeedSection(sourceList.get(i).startTime, clipStartTime, sourceList.get(i).speed));
                    result.add(createMediaSpeedSection(clipStartTime, sourceList.get(i).endTime, sourceList.get(i).speed));
                }
            } else {
                // 不需要分割clip的最左那刀
                if (sourceList.get(i).startTime < clipEndTime && clipEndTime < sourceList.get(i).endTime) {
                    // 只需要分割右clip的那1刀
                    result.add(createMediaSpeedSection(sourceList.get(i).startTime, clipEndTime, sourceList.get(i).speed));
                    result.add(createMediaSpeedSection(clipEndTime, sourceList.get(i).endTime, sourceList.get(i).speed));
                } else {
                    // 不需要分割clip任意一刀
                    result.add(sourceList.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Produces audio items that follow the video sections in order, each lasting that section's
     * playback time, which is its length divided by its speed. Sections outside the trim window
     * get a silent item. For sections inside, the music plays on from startTime and loops back to
     * 0 at bgmDuration. A section faster than recommendSpeed is muted, but the music position
     * still advances through it.
     */
    public static List<MediaItem> prepareBgmMediaItemList(MediaItem videoMediaItem, long videoDuration, long trimStartTime, long trimEndTime, String bgmPath, long bgmDuration, long startTime, double recommendSpeed) {
        // 校正trimEndTime值
        if (trimStartTime < 0) {
            trimStartTime = 0;
        }
        if (trimEndTime < 0 || trimEndTime > videoDuration) {
            trimEndTime = videoDuration;
        }
        List<MediaItem> audioPlayer = new ArrayList<>();
        for (int index = 0; index < videoMediaItem.speedSections.length; index++) {
            // Silent items for sections outside the window do not advance startTime.
            if (videoMediaItem.speedSections[index].endTime <= trimStartTime || videoMediaItem.speedSections[index].startTime >= trimEndTime) {
                // 与裁剪区间无交集，添加空audio，跳过
                MediaItem emptyAudioMediaItem = createBgmMediaItem(null, 0,
                        (long) ((videoMediaItem.speedSections[index].endTime - videoMediaItem.speedSections[index].startTime) / videoMediaItem.speedSections[index].speed));
                audioPlayer.add(emptyAudioMediaItem);
                continue;
            }
            MediaSpeedSection curSpeedSection = videoMediaItem.speedSections[index];
            // 与裁剪区间有交集，添加bgm引用
            long bgmRealDuration = (long) ((curSpeedSection.endTime - curSpeedSection.startTime) / curSpeedSection.speed);
            long remainDuration = bgmRealDuration;
            // Example: bgmDuration 30000, startTime 25000, and a section 0-20000 at 2x, which
            // plays for 10000. This gives a clip 25000-30000, then 0-5000, and startTime becomes
            // 5000 for the next section.
            while (remainDuration + startTime > bgmDuration) {
                MediaItem bgmMediaItem = createBgmMediaItem(curSpeedSection.speed <= recommendSpeed ? bgmPath : null, startTime, bgmDuration);
                audioPlayer.add(bgmMediaItem);
                remainDuration -= bgmDuration - startTime;
                startTime = 0;
            }
            MediaItem bgmMediaItem = createBgmMediaItem(curSpeedSection.speed <= recommendSpeed ? bgmPath : null, startTime, remainDuration + startTime);
            audioPlayer.add(bgmMediaItem);
            startTime += remainDuration;
        }
        return audioPlayer;
    }

    // bgmPath为null时为静音片段
    private static MediaItem createBgmMediaItem(String bgmPath, long startTime, long endTime) {
        // The item gets one speed section over its own range at speed 1.0, so the music plays at
        // normal rate whatever the video section's speed.
        MediaItem mediaItem = new MediaItem();
        mediaItem.fileUrl = bgmPath == null ? null : new String[]{bgmPath};
        mediaItem.startTime = startTime;
        mediaItem.endTime = endTime;
        MediaSpeedSection speedSection = new MediaSpeedSection();
        speedSection.startTime = startTime;
        speedSection.endTime = endTime;
        speedSection.speed = 1.0;
        mediaItem.speedSections = new MediaSpeedSection[]{speedSection};
        return mediaItem;
    }

}
