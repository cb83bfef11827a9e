package com.melsatra.arveditor.strategy;

// SKELETON
public class StrategyCapture {
}
