package com.melsatra.insta360.dashboard;

// SKELETON
public class DashBoardTrackView {
}
