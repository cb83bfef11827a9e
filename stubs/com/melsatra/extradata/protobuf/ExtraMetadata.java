package com.melsatra.extradata.protobuf;

// SKELETON
public class ExtraMetadata {
}
