package com.melsatra.insta360.sdk.render.controller;

// SKELETON
public interface IPanoController {
}
